/*
 * Wraps one private preferences file; with() builds a fresh wrapper each time, but every wrapper
 * reads the same file. Writes use apply(), so a stored value can be read at once while the disk
 * write happens in the background.
 */
package com.didi.thanos.weex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Thanos settings (debug environment, refresh button, the update server's repeat key), kept in
 * one preferences file.
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "thanos_sdk";

    private final SharedPreferences mPreferences;

    private SharedPreferencesUtils(Context context) {
        mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils with(Context context) {
        return new SharedPreferencesUtils(context);
    }

    public void put(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Reading a key stored with another type throws ClassCastException rather than returning the
     * default.
     */
    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * "" when nothing is stored.
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }
}
