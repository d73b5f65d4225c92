package com.didi.unifylogin.api;

import com.didi.unifylogin.base.net.LoginEnvironment;
import com.didi.unifylogin.base.net.LoginEnvironmentProvider;
import com.didi.unifylogin.listener.LoginListeners;

/**
 * What the host app sets up the login module with (LoginApi.init).
 */
public class LoginConfig {
    /** Sent with every request. */
    public final int appId;
    /** Which server to use; release when null or when it gives null. */
    public LoginEnvironmentProvider environmentProvider;
    /** Opens the web pages the login pages link to (the user agreement). */
    public LoginListeners.WebViewListener webViewListener;
    /** Gets the module's log lines while the log is on (LoginApi.setLogEnabled). */
    public LoginListeners.MessageListener logListener;

    public LoginConfig(int appId) {
        this.appId = appId;
    }

    public LoginEnvironment getEnvironment() {
        LoginEnvironment environment = environmentProvider == null ? null : environmentProvider.getEnvironment();
        return environment == null ? LoginEnvironment.RELEASE : environment;
    }
}
