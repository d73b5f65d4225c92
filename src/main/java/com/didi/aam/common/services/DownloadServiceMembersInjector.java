/*
 * Fills the injected fields of a download service from providers. The constructor stores a
 * members-injector for the IntentService base and three providers. injectMembers first runs the
 * base injector, then pulls a factory, an executor and a bus from the providers and assigns them
 * to the service's package-private fields. create is a static factory that only calls the
 * constructor.
 */
package com.didi.aam.common.services;

import android.app.IntentService;

import com.didi.aam.core.event.EventBus;
import com.didi.aam.core.executor.BackgroundExecutor;
import com.didi.aam.core.model.net.ApiServiceFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadServiceMembersInjector implements MembersInjector<DownloadService> {
    private final MembersInjector<IntentService> intentServiceInjector;
    private final Provider<ApiServiceFactory> apiServiceFactoryProvider;
    private final Provider<BackgroundExecutor> threadSchedulerProvider;
    private final Provider<EventBus> rxBusProvider;

    public DownloadServiceMembersInjector(MembersInjector<IntentService> intentServiceInjector, Provider<ApiServiceFactory> apiServiceFactoryProvider, Provider<BackgroundExecutor> threadSchedulerProvider, Provider<EventBus> rxBusProvider) {
        // These asserts run only when the JVM has assertions enabled; otherwise null arguments are
        // stored without complaint.
        assert intentServiceInjector != null;
        this.intentServiceInjector = intentServiceInjector;
        assert apiServiceFactoryProvider != null;
        this.apiServiceFactoryProvider = apiServiceFactoryProvider;
        assert threadSchedulerProvider != null;
        this.threadSchedulerProvider = threadSchedulerProvider;
        assert rxBusProvider != null;
        this.rxBusProvider = rxBusProvider;
    }

    /**
     * Each call asks every provider again, so whether instances are shared depends on how the
     * providers are scoped.
     */
    public void injectMembers(DownloadService instance) {
        if(instance == null) {
            // A null target fails here, before any field is written.
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            this.intentServiceInjector.injectMembers(instance);
            instance.apiServiceFactory = this.apiServiceFactoryProvider.get();
            instance.threadScheduler = this.threadSchedulerProvider.get();
            instance.rxBus = this.rxBusProvider.get();
        }
    }

    /**
     * Static factory that takes the same arguments as the constructor.
     */
    public static MembersInjector<DownloadService> create(MembersInjector<IntentService> intentServiceInjector, Provider<ApiServiceFactory> apiServiceFactoryProvider, Provider<BackgroundExecutor> threadSchedulerProvider, Provider<EventBus> rxBusProvider) {
        return new DownloadServiceMembersInjector(intentServiceInjector, apiServiceFactoryProvider, threadSchedulerProvider, rxBusProvider);
    }
}
