/*
 * Factory for JsBridgeApi. It holds one provider per constructor argument and builds a new
 * JsBridgeApi on every get(). Each call therefore yields a separate instance, wired with whatever
 * the four providers return at that moment.
 */
package com.didi.aam.common.ui.util;

import android.app.Activity;

import com.didi.aam.core.event.EventBus;
import com.didi.aam.common.log.DeviceInfo;
import com.didi.aam.common.log.Navigator;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class JsBridgeApi_Factory implements Factory<JsBridgeApi> {
    private final Provider<Navigator> navigatorProvider;
    private final Provider<Activity> activityProvider;
    private final Provider<EventBus> eventBusProvider;
    private final Provider<DeviceInfo> deviceInfoProvider;

    public JsBridgeApi_Factory(Provider<Navigator> navigatorProvider, Provider<Activity> activityProvider,
                               Provider<EventBus> eventBusProvider, Provider<DeviceInfo> deviceInfoProvider) {
        // The asserts run only with assertions enabled; otherwise a null provider is kept and
        // surfaces as a NullPointerException in get().
        assert navigatorProvider != null;
        this.navigatorProvider = navigatorProvider;
        assert activityProvider != null;
        this.activityProvider = activityProvider;
        assert eventBusProvider != null;
        this.eventBusProvider = eventBusProvider;
        assert deviceInfoProvider != null;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    @Override
    public JsBridgeApi get() {
        // Providers are read in constructor order: navigator, activity, event bus, then device
        // info.
        return new JsBridgeApi(this.navigatorProvider.get(),
                this.activityProvider.get(), this.eventBusProvider.get(), this.deviceInfoProvider.get());
    }

    public static Factory<JsBridgeApi> create(Provider<Navigator> navigatorProvider,
                                              Provider<Activity> activityProvider,
                                              Provider<EventBus> eventBusProvider,
                                              Provider<DeviceInfo> deviceInfoProvider) {

        // Same result as calling the constructor, returned as the Factory type.
        return new JsBridgeApi_Factory(navigatorProvider, activityProvider, eventBusProvider, deviceInfoProvider);
    }
}
