// Stand-in for OneHybrid's FusionConfigBuilder.
package com.didi.onehybrid.config;

import com.didi.onehybrid.a_2;

public class FusionConfigBuilder {
    private a_2 ticketConfig;

    public FusionConfigBuilder setTicketConfig(a_2 ticketConfig) {
        this.ticketConfig = ticketConfig;
        return this;
    }

    public FusionConfig build() {
        return new FusionConfig(ticketConfig);
    }
}
