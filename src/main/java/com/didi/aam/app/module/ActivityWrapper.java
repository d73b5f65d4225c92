package com.didi.aam.app.module;

import android.app.Activity;

/**
 * The ActivityModule a BaseActivity hands out for its own screen.
 */
public class ActivityWrapper extends ActivityModule {
    public ActivityWrapper(Activity activity) {
        super(activity);
    }
}
