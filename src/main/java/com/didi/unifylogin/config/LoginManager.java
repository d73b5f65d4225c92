package com.didi.unifylogin.config;

/**
 * How the module runs: the app uses it in full (not the restricted mode that hides retrieving
 * accounts and failure tracking).
 */
public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public boolean isRestrictedMode() {
        return false;
    }
}
