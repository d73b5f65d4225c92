package com.didi.aam.common.log;

import android.util.Log;

/**
 * App-wide log switch over android.util.Log. Nothing is written while enabled is false; debug
 * marks a debug build (the web bridge and bundle loading read it).
 */
public class Logger {
    public static boolean enabled = true;
    public static boolean debug = false;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void logWarning(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
