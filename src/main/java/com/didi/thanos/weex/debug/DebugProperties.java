/*
 * Static accessors that persist the debug environment and a refresh-button flag through
 * SharedPreferencesUtils under fixed keys.
 */
package com.didi.thanos.weex.debug;

import android.content.Context;

import com.didi.thanos.weex.util.SharedPreferencesUtils;

public class DebugProperties {

    private static final String KEY_ENV = "thanos_env";
    /**
     * Values stored under KEY_ENV; DebugActivity maps each of them to one radio button.
     */
    public static final int ENV_RELEASE = 0;
    public static final int ENV_PRE = 1;
    public static final int ENV_TEST = 2;

    private static final String KEY_REFRESH_BTN = "thanos_refresh_btn";

    public static void setEnv(Context context, int env) {
        SharedPreferencesUtils.with(context).put(KEY_ENV, env);
    }

    public static int getEnv(Context context) {
        // Returns ENV_RELEASE until an environment has been saved.
        return SharedPreferencesUtils.with(context).getInt(KEY_ENV, ENV_RELEASE);
    }

    public static void setRefreshBtnShow(Context context, boolean show) {
        SharedPreferencesUtils.with(context).putBoolean(KEY_REFRESH_BTN, show);
    }

    public static boolean getRefreshBtnShow(Context context) {
        // Defaults to false until a value has been saved.
        return SharedPreferencesUtils.with(context).getBoolean(KEY_REFRESH_BTN, false);
    }

}
