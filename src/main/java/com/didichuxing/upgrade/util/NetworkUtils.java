/*
 * Each reader except getScreenWidth catches every exception and returns a fallback: 0, "", "none"
 * or "unknown". So before init, getVersionCode gives 0 and getNetworkType gives "unknown".
 * getVersionName and getOperator use the context passed in, and the others use the static one.
 */
package com.didichuxing.upgrade.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.net.InetAddress;

/**
 * App, network and screen facts the upgrade SDK reports; the no-argument ones read the context
 * given to init.
 */
public class NetworkUtils {

    /**
     * Package-visible so ApkUtils can read it, and null until init.
     */
    static Context context;

    public static void init(Context context) {
        NetworkUtils.context = context;
    }

    public static int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNetworkType() {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // A network that exists but is not connected counts as "none", the same as having no
            // network; otherwise getTypeName gives a name such as "WIFI" or "MOBILE".
            return info != null && info.isConnected() ? info.getTypeName() : "none";
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static String getOperator(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        } catch (Exception e) {
            return "";
        }
    }

    /** The address the url's host resolves to, or "" (it looks the name up, so not on the main thread). */
    public static String getIp(String url) {
        try {
            return InetAddress.getByName(Uri.parse(url).getHost()).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getScreenWidth() {
        // widthPixels follows the current orientation, so the value changes when the screen
        // rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
