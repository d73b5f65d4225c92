package com.didi.unifylogin.utils;

/**
 * Whether the user went to the identity check (CertificationLauncher) and has not been handled
 * back yet.
 */
public final class IdentityUtil {
    private static volatile boolean identityBack;

    private IdentityUtil() {
    }

    public static boolean isIdentityBack() {
        return identityBack;
    }

    public static void setIdentityBack(boolean back) {
        identityBack = back;
    }
}
