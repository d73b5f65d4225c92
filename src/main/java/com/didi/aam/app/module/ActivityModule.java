package com.didi.aam.app.module;

import android.app.Activity;

import dagger.Module;
import dagger.Provides;

/**
 * Hands the screen's Activity to the presenter and activity components.
 */
@Module
public class ActivityModule {
    private final Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }

    @Provides
    public Activity provideActivity() {
        return activity;
    }
}
