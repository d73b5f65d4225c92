/*
 * Builds an agent string that joins app version, channel, screen size, device and OS fields with
 * underscores.
 */
package com.didi.aam.common.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

public class UserAgent {

    /**
     * Shape: _sampleapp_channel_width_height_model-device_SDK_release_versionName_versionCode,
     * with a leading underscore. If the package lookup throws, both version fields stay empty.
     */
    public static String buildUserAgent(Context context, String channel) {
        String versionName = "", versionCode = "";

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    versionName = packageInfo.versionName;
                    versionCode = packageInfo.versionCode + "";
                }
            }
        } catch (Exception e) {
            versionName = versionName == null ? "" : versionName;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        StringBuffer sb = new StringBuffer();
        sb.append("_sampleapp").append("_");
        // The channel is appended exactly as given, so a null channel prints as null.
        sb.append(channel).append("_");
        sb.append(width).append("_");
        sb.append(height).append("_");
        // '_' separates the fields, so spaces and '_' in the device name become '-'
        sb.append((Build.MODEL + "-" + Build.DEVICE).replace(' ', '-').replace('_', '-')).append("_");
        sb.append(Build.VERSION.SDK).append("_");
        sb.append(Build.VERSION.RELEASE).append("_");
        sb.append(versionName).append("_");
        sb.append(versionCode);

        return sb.toString();
    }

}
