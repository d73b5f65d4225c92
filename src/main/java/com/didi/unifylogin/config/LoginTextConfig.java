package com.didi.unifylogin.config;

/**
 * Texts the host app may put on the login pages; it sets none, so the pages keep their own.
 */
public final class LoginTextConfig {

    private LoginTextConfig() {
    }

    /** The code page's subtitle; null keeps "code sent to ...". */
    public static String getVerifyCodeHint() {
        return null;
    }
}
