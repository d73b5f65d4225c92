package com.didi.thanos.weex.util;

import android.util.Log;

import com.didi.thanos.weex.ThanosContext;

public class LogUtil {
    private static ThanosContext.Logger mLogger;

    public static void init(ThanosContext.Logger logger) {
        // A null logger installs a default that writes to Logcat under the tag "Thanos".
        if(null == logger) {
            logger = new ThanosContext.Logger() {
                @Override
                public void log(String s) {
                    // The "" + s concatenation turns a null message into "null", so Log always
                    // receives a string.
                    Log.d("Thanos", "" + s);
                }

                @Override
                public void log(String s, Throwable throwable) {
                    Log.e("Thanos", "" + s, throwable);
                }
            };
        }
        mLogger = logger;
    }

    /**
     * Messages logged before init are dropped.
     */
    public static void log(String s) {
        if(null != mLogger) {
            mLogger.log(s);
        }
    }

    public static void log(String s, Throwable throwable) {
        if(null != mLogger) {
            mLogger.log(s, throwable);
        }
    }
}
