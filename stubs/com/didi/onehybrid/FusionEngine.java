// Stand-in for OneHybrid's FusionEngine: the configuration and the registry of module classes by the
// names pages call them under.
package com.didi.onehybrid;

import android.content.Context;

import com.didi.onehybrid.config.FusionConfig;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FusionEngine {
    private static final Map<String, Class<?>> MODULES = new LinkedHashMap<>();
    private static Context appContext;
    private static FusionConfig config;

    private FusionEngine() {
    }

    public static synchronized void init(Context context, FusionConfig fusionConfig) {
        appContext = context.getApplicationContext();
        config = fusionConfig;
    }

    public static synchronized void registerModule(String name, Class<?> moduleClass) {
        MODULES.put(name, moduleClass);
    }

    public static synchronized Class<?> getExportModule(String name) {
        return MODULES.get(name);
    }

    public static synchronized Map<String, Class<?>> getExportModules() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(MODULES));
    }

    public static synchronized Context getAppContext() {
        return appContext;
    }

    public static synchronized FusionConfig getConfig() {
        return config;
    }
}
