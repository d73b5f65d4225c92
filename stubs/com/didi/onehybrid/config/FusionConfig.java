// Stand-in for OneHybrid's engine configuration, made by FusionConfigBuilder.
package com.didi.onehybrid.config;

import com.didi.onehybrid.a_2;

public class FusionConfig {
    private final a_2 ticketConfig;

    FusionConfig(a_2 ticketConfig) {
        this.ticketConfig = ticketConfig;
    }

    public a_2 getTicketConfig() {
        return ticketConfig;
    }
}
