/*
 * Typed get and put wrapper over the private SharedPreferences file "upgrade_sdk". Each
 * getInstance call builds a new wrapper, but all of them read and write the same file.
 */
package com.didichuxing.upgrade.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The upgrade SDK's own preferences ("upgrade_sdk").
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("upgrade_sdk", Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // apply() writes asynchronously and reports no failure, so a put returns before the value
        // reaches disk, though later reads in this process already see it.
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
