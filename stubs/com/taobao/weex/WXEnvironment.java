// Stand-in for Weex's WXEnvironment: the static settings the callers read and write, and the
// custom options handed to the engine. No JavaScript framework exists; initialize marks it ready.
package com.taobao.weex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXEnvironment {

    public static final String WXSDK_VERSION = "stand-in";

    public static volatile boolean JsFrameworkInit = false;

    public static boolean SETTING_FORCE_VERTICAL_SCREEN = false;

    public static String sRemoteDebugProxyUrl = "";

    public static boolean sDebugServerConnectable = false;

    private static final Map<String, String> sCustomOptions = new ConcurrentHashMap<>();

    static void addCustomOptions(String key, String value) {
        if (key != null && value != null) {
            sCustomOptions.put(key, value);
        }
    }

    public static Map<String, String> getCustomOptions() {
        return sCustomOptions;
    }
}
