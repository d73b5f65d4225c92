package com.didi.thanos.weex.util;

/**
 * Every bundle, built-in or downloaded, is read through descrypt before use. The scheme that hides
 * the maker's own bundles is not written here: the bundles this project ships and serves are plain,
 * so their bytes are left as they are.
 */
public final class ConfigUtils {

    private ConfigUtils() {
    }

    public static void descrypt(byte[] bytes) {
    }
}
