/*
 * Stores the current wall-clock time in milliseconds through SharePreferencesUtils; the context is
 * only passed on.
 */
package com.didi.speechsynthesizer.stat;

import android.content.Context;

import com.didi.speechsynthesizer.publicutility.SharePreferencesUtils;

public final class StatDbHelper {

    private StatDbHelper() {
    }

    /** Notes when statistics were last written (preference "last_request_stat_time"). */
    public static void save(Context context) {
        SharePreferencesUtils.setLastRequestStatTime(context, System.currentTimeMillis());
    }
}
