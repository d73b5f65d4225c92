package com.didi.unifylogin.base.api;

import com.didi.unifylogin.api.LoginConfig;
import com.didi.unifylogin.base.net.NetConfig;

/**
 * The config the host app handed to LoginApi.init; null before.
 */
public final class ConfigHolder {
    private static volatile LoginConfig config;

    private ConfigHolder() {
    }

    public static LoginConfig getConfig() {
        return config;
    }

    public static void setConfig(LoginConfig loginConfig) {
        config = loginConfig;
    }

    /** Null before LoginApi.init. */
    public static NetConfig getNetConfig() {
        return config == null ? null : new NetConfig();
    }
}
