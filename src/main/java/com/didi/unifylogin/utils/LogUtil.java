package com.didi.unifylogin.utils;

import android.util.Log;

import com.didi.unifylogin.api.LoginConfig;
import com.didi.unifylogin.base.api.ConfigHolder;

/**
 * The login module's log: while it is on, each line goes to logcat and to the config's log sink.
 */
public final class LogUtil {
    private static volatile boolean enabled;

    private LogUtil() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void log(String msg) {
        if (!enabled) {
            return;
        }
        Log.d("UnifyLogin", msg);
        LoginConfig config = ConfigHolder.getConfig();
        if (config != null && config.logListener != null) {
            config.logListener.onMessage(msg);
        }
    }
}
