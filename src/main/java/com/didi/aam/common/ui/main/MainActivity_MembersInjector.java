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
    private final Provider<Navigator> presenterProvider;

    private final Provider<ToastHelper> toastHelperProvider;

    private final Provider<EventBus> dataManagerProvider;
    private final Provider<MainThreadExecutor> navigatorProvider;

    public MainActivity_MembersInjector(
            MembersInjector<BaseActivity> baseInjector,
            Provider<Navigator> presenterProvider,
            Provider<ToastHelper> toastHelperProvider,
            Provider<EventBus> eventBusProvider,
            Provider<MainThreadExecutor> navigatorProvider) {
        assert eventBusProvider != null;
        this.dataManagerProvider = eventBusProvider;
        assert toastHelperProvider != null;
        this.toastHelperProvider = toastHelperProvider;
        assert navigatorProvider != null;
        this.navigatorProvider = navigatorProvider;
        assert baseInjector != null;
        this.baseInjector = baseInjector;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;

    }

    public static MembersInjector<MainActivity> create(
            MembersInjector<BaseActivity> baseInjector,
            Provider<Navigator> presenterProvider,
            Provider<ToastHelper> toastHelperProvider,
            Provider<EventBus> eventBusProvider,
            Provider<MainThreadExecutor> navigatorProvider) {
        return new MainActivity_MembersInjector(
                baseInjector, presenterProvider, toastHelperProvider, eventBusProvider, navigatorProvider
                );
    }


    @Override
    public void injectMembers(MainActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        this.baseInjector.injectMembers(instance);
        instance.presenter = this.presenterProvider.get();
        instance.toastHelper = this.toastHelperProvider.get();
        instance.dataManager = this.dataManagerProvider.get();
        instance.navigator = this.navigatorProvider.get();
    }
}
