// Stand-in for React Native's ModuleSpec: a module class and the provider that makes it.
package com.facebook.react.bridge;

import javax.inject.Provider;

public class ModuleSpec {

    private final Class<? extends NativeModule> type;
    private final Provider<? extends NativeModule> provider;

    public ModuleSpec(Class<? extends NativeModule> type, Provider<? extends NativeModule> provider) {
        this.type = type;
        this.provider = provider;
    }

    public Class<? extends NativeModule> getType() {
        return type;
    }

    public Provider<? extends NativeModule> getProvider() {
        return provider;
    }
}
