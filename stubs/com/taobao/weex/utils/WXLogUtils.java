// Stand-in for Weex's WXLogUtils: keeps the host's watcher of page script logs (no script runs,
// so it is given none).
package com.taobao.weex.utils;

public class WXLogUtils {

    private static JsLogWatcher sJsLogWatcher;

    public static void setJsLogWatcher(JsLogWatcher watcher) {
        sJsLogWatcher = watcher;
    }

    public interface JsLogWatcher {
        void onJsLog(int level, String log);
    }
}
