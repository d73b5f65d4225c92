/*
 * Assembles the query map for the update check from the app's identity, the device, the network
 * and the optional providers set on DownloadConfig. A provider, when set, overrides the package
 * name or version code taken from the app itself. Channel and uid are added only when their
 * providers exist. init must run before getParams, because the package fallback and the version
 * name read the stored context.
 */
package com.didichuxing.upgrade.common;

import android.content.Context;
import android.os.Build;

import com.didichuxing.upgrade.controller.DownloadConfig;
import com.didichuxing.upgrade.util.DeviceUtil;
import com.didichuxing.upgrade.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The query of the update check: the app and the device, with what the host configured in
 * DownloadConfig.
 */
public class RequestParamsProvider {

    private static final RequestParamsProvider instance = new RequestParamsProvider();
    private Context context;

    public static RequestParamsProvider getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so this process-long singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", DownloadConfig.appId);
        params.put("package", DownloadConfig.packageNameProvider != null
                ? DownloadConfig.packageNameProvider.getPackageName() : context.getPackageName());
        params.put("version_code", String.valueOf(DownloadConfig.versionCodeProvider != null
                ? DownloadConfig.versionCodeProvider.getVersionCode() : NetworkUtils.getVersionCode()));
        params.put("version_name", NetworkUtils.getVersionName(context));
        params.put("os", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("model", DeviceUtil.getModel());
        params.put("network", NetworkUtils.getNetworkType());
        if (DownloadConfig.channelProvider != null) {
            params.put("channel", DownloadConfig.channelProvider.getChannel());
        }
        if (DownloadConfig.userIdProvider != null) {
            params.put("uid", DownloadConfig.userIdProvider.getUserId());
        }
        if (DownloadConfig.extraParams != null) {
            // Put last, so an extra key such as "os" replaces the value computed above.
            params.putAll(DownloadConfig.extraParams);
        }
        return params;
    }
}
