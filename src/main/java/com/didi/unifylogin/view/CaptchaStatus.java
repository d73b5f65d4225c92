package com.didi.unifylogin.view;

/**
 * Whether the last picture captcha was passed.
 */
public final class CaptchaStatus {
    public static boolean verified;

    private CaptchaStatus() {
    }
}
