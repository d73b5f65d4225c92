// Stand-in for the push SDK's connection options: where PushClient connects and who it says it is.
package com.didi.sdk.push;

import android.content.Context;

public final class PushOption {
    final Context context;
    final String appId;
    final String ip;
    final int port;
    final int role;
    final String phone;
    final String token;

    private PushOption(Builder builder) {
        context = builder.context;
        appId = builder.appId;
        ip = builder.ip;
        port = builder.port;
        role = builder.role;
        phone = builder.phone;
        token = builder.token;
    }

    public static final class Builder {
        private Context context;
        private String appId;
        private String ip;
        private int port;
        private int role;
        private String phone;
        private String token;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder ip(String ip) {
            this.ip = ip;
            return this;
        }

        public Builder port(int port) {
            this.port = port;
            return this;
        }

        public Builder role(int role) {
            this.role = role;
            return this;
        }

        public Builder phone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public PushOption build() {
            return new PushOption(this);
        }
    }
}
