/*
 * Member injector for MainActivity. The constructor, or create, stores one base injector and four
 * providers. injectMembers first lets the base injector fill BaseActivity's fields, then sets
 * navigator, toastHelper, eventBus and mainThreadExecutor from a fresh get() on each provider.
 * Because the fields are assigned directly, they must stay visible to this package.
 */
package com.didi.aam.common.ui.main;

import com.didi.aam.common.ui.util.ToastHelper;
import com.didi.aam.core.base.view.BaseActivity;
import com.didi.aam.core.event.EventBus;
import com.didi.aam.core.executor.MainThreadExecutor;
import com.didi.aam.common.log.Navigator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
    private final MembersInjector<BaseActivity> baseInjector;
    private final Provider<Navigator> navigatorProvider;

    private final Provider<ToastHelper> toastHelperProvider;

    private final Provider<EventBus> eventBusProvider;
    private final Provider<MainThreadExecutor> mainThreadExecutorProvider;

    public MainActivity_MembersInjector(
            MembersInjector<BaseActivity> baseInjector,
            Provider<Navigator> navigatorProvider,
            Provider<ToastHelper> toastHelperProvider,
            Provider<EventBus> eventBusProvider,
            Provider<MainThreadExecutor> mainThreadExecutorProvider) {
        // These asserts run only when assertions are enabled; without them a null provider is
        // stored and fails later, at its first get() inside injectMembers.
        assert eventBusProvider != null;
        this.eventBusProvider = eventBusProvider;
        assert toastHelperProvider != null;
        this.toastHelperProvider = toastHelperProvider;
        assert mainThreadExecutorProvider != null;
        this.mainThreadExecutorProvider = mainThreadExecutorProvider;
        assert baseInjector != null;
        this.baseInjector = baseInjector;
        assert navigatorProvider != null;
        this.navigatorProvider = navigatorProvider;

    }

    public static MembersInjector<MainActivity> create(
            MembersInjector<BaseActivity> baseInjector,
            Provider<Navigator> navigatorProvider,
            Provider<ToastHelper> toastHelperProvider,
            Provider<EventBus> eventBusProvider,
            Provider<MainThreadExecutor> mainThreadExecutorProvider) {
        return new MainActivity_MembersInjector(
                baseInjector, navigatorProvider, toastHelperProvider, eventBusProvider, mainThreadExecutorProvider
                );
    }


    @Override
    public void injectMembers(MainActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Base fields go first, so whatever BaseActivity's injector sets is in place before this
        // class's fields are assigned.
        this.baseInjector.injectMembers(instance);
        // Every injection asks each provider again; whether the same instance comes back depends
        // on that provider.
        instance.navigator = this.navigatorProvider.get();
        instance.toastHelper = this.toastHelperProvider.get();
        instance.eventBus = this.eventBusProvider.get();
        instance.mainThreadExecutor = this.mainThreadExecutorProvider.get();
    }
}
