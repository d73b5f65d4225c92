/*
 * Keeps one process-wide logger that the static log methods forward to; init sets it, installing a
 * logcat default tagged "Thanos" when given null.
 */
package com.didi.thanos.weex.util;

import android.util.Log;

import com.didi.thanos.weex.ThanosContext;

public class LogUtil {
    private static ThanosContext.Logger mLogger;

    public static void init(ThanosContext.Logger logger) {
        if(null == logger) {
            logger = new ThanosContext.Logger() {
                @Override
                public void log(String msg) {
                    // The "" + msg concatenation turns a null message into "null", so Log always
                    // receives a string.
                    Log.d("Thanos", "" + msg);
                }

                @Override
                public void log(String msg, Throwable throwable) {
                    Log.e("Thanos", "" + msg, throwable);
                }
            };
        }
        // Calling init again replaces the earlier logger.
        mLogger = logger;
    }

    public static void log(String msg) {
        // Messages logged before init are dropped silently, because mLogger is still null.
        if(null != mLogger) {
            mLogger.log(msg);
        }
    }

    public static void log(String msg, Throwable throwable) {
        if(null != mLogger) {
            mLogger.log(msg, throwable);
        }
    }
}
