/*
 * Resolves the cache and temp cache root directories once per process and builds per-module paths
 * under them. Roots prefer app-specific external storage and fall back to the internal files
 * directory, and module paths use the context held by ThanosManager.
 */
package com.didi.thanos.weex.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.didi.thanos.weex.manager.ThanosManager;
import com.didi.thanos.weex.model.ThanosConfig;

import java.io.File;

public final class PathUtils {
    private PathUtils() {
    }

    public static final String THANOS_CACHE_DIR = "thanos";
    public static final String THANOS_TEMP_CACHE_DIR = "thanos_temp";

    private static String sThanosCacheDir;
    private static String sThanosTempCacheDir;

    public static String getCachePath(Context context) {
        // Computed on the first call and cached in a static field, so later calls return it
        // whatever context is passed.
        if (sThanosCacheDir == null) {
            File thanosCacheDir = context.getExternalFilesDir(THANOS_CACHE_DIR);
            // getExternalFilesDir returns null when shared storage is unavailable; unlike it, this
            // fallback path is not created on disk here.
            if (thanosCacheDir == null) {
                thanosCacheDir = new File(context.getFilesDir(), THANOS_CACHE_DIR);
            }
            sThanosCacheDir = thanosCacheDir.getAbsolutePath();
        }
        return sThanosCacheDir;
    }

    public static String getTempCachePath(Context context) {
        if (sThanosTempCacheDir == null) {
            File thanosCacheDir = context.getExternalFilesDir(THANOS_TEMP_CACHE_DIR);
            if (thanosCacheDir == null) {
                thanosCacheDir = new File(context.getFilesDir(), THANOS_TEMP_CACHE_DIR);
            }
            sThanosTempCacheDir = thanosCacheDir.getAbsolutePath();
        }
        return sThanosTempCacheDir;
    }

    public static File getModuleCacheDir(@NonNull ThanosConfig.DataBean bean) {
        return getModuleCacheDir(bean.getModuleCode());
    }

    public static File getModuleTempDir(@NonNull ThanosConfig.DataBean bean) {
        return getModuleTempDir(bean.getModuleCode());
    }

    public static File getModuleTempDir(String moduleCode) {
        return new File(getTempCachePath(ThanosManager.getInstance().getContext()), moduleCode);
    }

    /**
     * Only builds a File and creates nothing; for module code "m1" the result is <cache root>/m1.
     */
    public static File getModuleCacheDir(@NonNull String moduleCode) {
        return new File(getCachePath(ThanosManager.getInstance().getContext()),
                moduleCode);
    }
}
