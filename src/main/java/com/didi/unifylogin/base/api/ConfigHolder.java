package com.didi.unifylogin.base.api;

import com.didi.unifylogin.api.LoginConfig;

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
}
