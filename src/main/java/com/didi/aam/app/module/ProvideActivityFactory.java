/*
 * Adapts an ActivityModule to Dagger's Factory interface so a component can ask it for the
 * Activity; create() is the only way to build one.
 */
package com.didi.aam.app.module;

import android.app.Activity;

import dagger.internal.Factory;

/**
 * Provides the Activity held by an ActivityModule.
 */
public final class ProvideActivityFactory implements Factory<Activity> {
    private final ActivityModule module;

    private ProvideActivityFactory(ActivityModule module) {
        this.module = module;
    }

    @Override
    public Activity get() {
        Activity activity = module.provideActivity();
        // A module built with a null Activity fails here on the first get().
        if (activity == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return activity;
    }

    public static Factory<Activity> create(ActivityModule module) {
        return new ProvideActivityFactory(module);
    }
}
