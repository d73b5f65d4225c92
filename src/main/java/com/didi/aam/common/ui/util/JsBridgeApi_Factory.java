package com.didi.aam.common.ui.util;

import android.app.Activity;

import com.didi.aam.core.event.EventBus;
import com.didi.aam.common.log.DeviceInfo;
import com.didi.aam.common.log.Navigator;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class JsBridgeApi_Factory implements Factory<JsBridgeApi> {
    private final Provider<Navigator> presenterProvider;
    private final Provider<Activity> activityProvider;
    private final Provider<EventBus> dataManagerProvider;
    private final Provider<DeviceInfo> storeProvider;

    public JsBridgeApi_Factory(Provider<Navigator> presenterProvider, Provider<Activity> activityProvider,
                               Provider<EventBus> dataManagerProvider, Provider<DeviceInfo> storeProvider) {
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert activityProvider != null;
        this.activityProvider = activityProvider;
        assert dataManagerProvider != null;
        this.dataManagerProvider = dataManagerProvider;
        assert storeProvider != null;
        this.storeProvider = storeProvider;
    }

    @Override
    public JsBridgeApi get() {
        return new JsBridgeApi(this.presenterProvider.get(),
                this.activityProvider.get(), this.dataManagerProvider.get(), this.storeProvider.get());
    }

    public static Factory<JsBridgeApi> create(Provider<Navigator> presenterProvider,
                                              Provider<Activity> activityProvider,
                                                              Provider<EventBus> dataManagerProvider,
                                              Provider<DeviceInfo> storeProvider) {

        return new JsBridgeApi_Factory(presenterProvider, activityProvider, dataManagerProvider, storeProvider);
    }
}
