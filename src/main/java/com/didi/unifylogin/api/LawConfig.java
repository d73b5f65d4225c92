package com.didi.unifylogin.api;

import com.didi.unifylogin.base.net.LoginEnvironment;

/**
 * The user agreement the phone page asks the user to accept.
 */
public final class LawConfig {

    private LawConfig() {
    }

    public static String getLawName() {
        return "用户服务协议";
    }

    public static String getLawUrl(LoginEnvironment environment) {
        return environment.host + "/login/law";
    }
}
