/*
 * Persists SDK bookkeeping in private shared preferences: upload and request timestamps plus
 * per-key version markers in the tts file, and a TTS handle in a separate tts_handle file. Each
 * setter writes one key with apply, and each getter reads it back with a default when it is
 * absent.
 */
package com.didi.speechsynthesizer.publicutility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferencesUtils {
    public static final String IS_KEY_FIRST_VERSION = "is_key_first_version";

    public static final String FIRST_COPY_ASSERTS_VERSION = "first_copy_asserts_version";

    public static void setLastUploadStatTime(Context context, long time) {
        SharedPreferences share = context.getSharedPreferences("tts", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        //FIXME apply() run in a different background thread
        editor.putLong("last_upload_stat_time", time);
        // apply updates the in-memory preferences at once, so a getter called right after already
        // sees the new time before the disk write ends.
        editor.apply();
    }

    public static long getLastUploadStatTime(Context context) {
        SharedPreferences share = context.getSharedPreferences("tts", Context.MODE_PRIVATE);
        // 0 when no upload time was ever stored.
        return share.getLong("last_upload_stat_time", 0);
    }

    public static long getLastRequestStatTime(Context context) {
        SharedPreferences share = context.getSharedPreferences("tts", Context.MODE_PRIVATE);
        return share.getLong("last_request_stat_time", 0);
    }

    public static void setLastRequestStatTime(Context context, long time) {
        SharedPreferences share = context.getSharedPreferences("tts", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        //FIXME apply() run in a different background thread
        editor.putLong("last_request_stat_time", time);
        editor.apply();
    }

    /**
     * @param context Context
     * @return true 为首次安装  false 表示更新
     */
    public static boolean isFirstByVersion(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences("tts", Context.MODE_PRIVATE);
        String cacheVersionCode = share.getString(key, "");
        return !"2.0.9.1".equals(cacheVersionCode);
    }

    /**
     * Stores the same marker that isFirstByVersion compares against, so the two methods must be
     * called with the same key.
     */
    public static void setFirstInstall(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences("tts", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        //FIXME apply() run in a different background thread
        editor.putString(key, "2.0.9.1");
        editor.apply();
    }

    public static void setTTsHandle(Context context, int handle) {
        SharedPreferences share = context.getSharedPreferences("tts_handle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        //FIXME apply() run in a different background thread
        editor.putInt("tts_handle", handle);
        editor.apply();
    }

    public static int getTTsHandle(Context context) {
        SharedPreferences share = context.getSharedPreferences("tts_handle", Context.MODE_PRIVATE);
        // Stored apart from the tts file, in tts_handle; 0 when never set.
        return share.getInt("tts_handle", 0);
    }
}
