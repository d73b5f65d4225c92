/*
 * Base class that gives presenters no-op versions of every lifecycle callback, plus onNoPresenters
 * and detachView, so a subclass overrides only the ones it needs.
 */
package com.didi.aam.core.base.mvp;

import android.content.Context;

import com.didi.aam.core.event.EventBus;
import com.didi.aam.core.executor.BackgroundExecutor;
import com.didi.aam.core.executor.MainThreadExecutor;
import com.didi.aam.core.model.net.ApiServiceFactory;

/**
 * Base of the presenters: the shared objects that BaseActivity_MembersInjector fills, and empty
 * lifecycle callbacks for subclasses to override.
 */
public abstract class BasePresenter implements LifecycleListener {
    /**
     * These fields have no initial values and nothing here sets them, so they are null while a
     * subclass constructor runs and until injection has happened.
     */
    protected BackgroundExecutor executor;
    protected MainThreadExecutor mainExecutor;
    protected Context context;
    protected ApiServiceFactory apiFactory;
    protected EventBus eventBus;

    public void onNoPresenters() {
    }

    public void detachView() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onStart() {
    }
}
