/*
 * Dagger factory that builds a new ApiServiceFactory on each get, reading the Context from the
 * provider at that moment. Separate get calls therefore yield separate instances, each with its
 * own service cache.
 */
package com.didi.aam.core.model.net;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiServiceFactory_Factory implements Factory<ApiServiceFactory> {

    private final Provider<Context> contextProvider;

    public ApiServiceFactory_Factory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public ApiServiceFactory get() {
        return new ApiServiceFactory( contextProvider.get());
    }

    public static Factory<ApiServiceFactory> create(Provider<Context> contextProvider) {
        return new ApiServiceFactory_Factory(contextProvider);
    }

}
