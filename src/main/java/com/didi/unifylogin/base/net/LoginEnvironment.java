package com.didi.unifylogin.base.net;

/**
 * The sign-in server an environment talks to.
 */
public enum LoginEnvironment {
    RELEASE("http://passport.example");

    public final String host;

    LoginEnvironment(String host) {
        this.host = host;
    }
}
