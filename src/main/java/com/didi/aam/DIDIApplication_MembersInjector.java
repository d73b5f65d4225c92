package com.didi.aam;

import android.app.Application;

import com.didi.aam.core.event.EventBus;
import com.didi.aam.core.model.net.ApiServiceFactory;
import com.didi.aam.oil.ui.login.LoginHelper;
import com.didi.aam.common.log.DeviceInfo;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Fills the package-private fields of DIDIApplication from their providers.
 */
public final class DIDIApplication_MembersInjector implements MembersInjector<DIDIApplication> {
    private static final boolean $assertionsDisabled;
    private final MembersInjector<Application> applicationProvider;
    private final Provider<DeviceInfo> appInfoProvider;
    private final Provider<ApiServiceFactory> apiServiceFactoryProvider;
    private final Provider<EventBus> coreComponentProvider;
    private final Provider<LoginHelper> loginManagerProvider;

    public DIDIApplication_MembersInjector(MembersInjector<Application> applicationProvider, Provider<DeviceInfo> appInfoProvider, Provider<ApiServiceFactory> apiServiceFactoryProvider, Provider<EventBus> coreComponentProvider, Provider<LoginHelper> loginManagerProvider) {
        // $assertionsDisabled is fixed to true in the static block, so every null check here
        // passes. A null provider only fails later, with a NullPointerException in injectMembers.
        if ($assertionsDisabled || applicationProvider != null) {
            this.applicationProvider = applicationProvider;
            if ($assertionsDisabled || appInfoProvider != null) {
                this.appInfoProvider = appInfoProvider;
                if ($assertionsDisabled || apiServiceFactoryProvider != null) {
                    this.apiServiceFactoryProvider = apiServiceFactoryProvider;
                    if ($assertionsDisabled || coreComponentProvider != null) {
                        this.coreComponentProvider = coreComponentProvider;
                        if ($assertionsDisabled || loginManagerProvider != null) {
                            this.loginManagerProvider = loginManagerProvider;
                            return;
                        }
                        throw new AssertionError();
                    }
                    throw new AssertionError();
                }
                throw new AssertionError();
            }
            throw new AssertionError();
        }
        throw new AssertionError();
    }

    @Override
    public void injectMembers(DIDIApplication instance) {
        // A null target fails before any field is assigned.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Application members are injected first, then each field is assigned from its provider's
        // get().
        this.applicationProvider.injectMembers(instance);
        instance.appInfo = this.appInfoProvider.get();
        instance.apiServiceFactory = this.apiServiceFactoryProvider.get();
        instance.coreComponent = this.coreComponentProvider.get();
        instance.loginManager = this.loginManagerProvider.get();
    }

    /**
     * Equivalent to calling the constructor with the same providers.
     */
    public static MembersInjector<DIDIApplication> create(MembersInjector<Application> applicationProvider, Provider<DeviceInfo> appInfoProvider, Provider<ApiServiceFactory> apiServiceFactoryProvider, Provider<EventBus> coreComponentProvider, Provider<LoginHelper> loginManagerProvider) {
        return new DIDIApplication_MembersInjector(applicationProvider, appInfoProvider, apiServiceFactoryProvider, coreComponentProvider, loginManagerProvider);
    }

    static {
        $assertionsDisabled = true;
    }
}
