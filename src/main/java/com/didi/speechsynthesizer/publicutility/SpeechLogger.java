/*
 * Writes debug and error messages to Logcat under the fixed tag unless a tag is given;
 * String.valueOf passes a null message on as the text "null".
 */
package com.didi.speechsynthesizer.publicutility;

import android.util.Log;

/**
 * The speech SDK's log, over android.util.Log.
 */
public final class SpeechLogger {

    public static final String TAG = "DiDiSpeech";

    private SpeechLogger() {
    }

    public static void logD(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
