/*
 * Reads device identifiers and properties: IMEI, IMSI, SIM serial, Android ID, model, a user-agent
 * string, storage state and GPS presence. Most values are cached in volatile static fields with
 * double-checked locking on DeviceUtil.class. An empty string counts as not yet computed, so an
 * empty result is looked up again on the next call. When the telephony service yields no IMEI or
 * IMSI, both fall back to the same string built from Build fields by getIMEIFromBuild.
 */
package com.didi.thanos.weex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * 设备信息工具类，用于获取设备相关的信息
 */
public final class DeviceUtil {

    private DeviceUtil() {

    }

    private static volatile String sIMEI = null;

    private static volatile String sIMSI = null;

    private static volatile String sSimSerialNumber = null;

    private static volatile String sAndroidId = null;

    private static volatile String sModel = null;

    private static volatile String sUA = null;

    private static volatile String sCpuNo = null;

    private static volatile String sSDCardId = null;


    /**
     * 获取IMEI
     */
    public static String getIMEI(Context ctx) {
        if (TextUtils.isEmpty(sIMEI)) {
            synchronized (DeviceUtil.class) {
                if (TextUtils.isEmpty(sIMEI)) {
                    try {
                        TelephonyManager tm = (TelephonyManager) ctx.
                                getSystemService(Context.TELEPHONY_SERVICE);
                        // Any Throwable, including one from a null TelephonyManager, is swallowed
                        // so that the fallback below runs.
                        sIMEI = tm.getDeviceId();
                    } catch (Throwable ex) {
                    }
                    // The literal text "null" is treated like an empty result.
                    if (TextUtils.isEmpty(sIMEI) || "null".equalsIgnoreCase(sIMEI)) {
                        sIMEI = getIMEIFromBuild();
                    }
                }
            }
        }
        return sIMEI;
    }

    /**
     * 获取IMSI
     */
    public static String getIMSI(Context ctx) {
        if (TextUtils.isEmpty(sIMSI)) {
            synchronized (DeviceUtil.class) {
                if (TextUtils.isEmpty(sIMSI)) {
                    try {
                        TelephonyManager tm = (TelephonyManager) ctx.
                                getSystemService(Context.TELEPHONY_SERVICE);
                        sIMSI = tm.getSubscriberId();
                    } catch (Throwable ex) {
                    }
                    if (TextUtils.isEmpty(sIMSI) || "null".equalsIgnoreCase(sIMSI)) {
                        // Uses the same Build-derived value as getIMEI, so IMSI and IMEI are
                        // identical on a device where both fall back.
                        sIMSI = getIMEIFromBuild();
                    }
                }
            }
        }
        return sIMSI;
    }

    /**
     * 从Build.*属性生成设备号
     */
    private static String getIMEIFromBuild() {
        // Produces 15 characters: "35" followed by 13 digits, each the length of one Build field
        // modulo 10. For example, a BRAND of length 6 contributes 6 and a HOST of length 12
        // contributes 2. The result is the same for every device with identical Build fields.
        StringBuilder buff = new StringBuilder(35);
        buff.append("35");
        buff.append(Build.BOARD.length() % 10);
        buff.append(Build.BRAND.length() % 10);
        buff.append(Build.CPU_ABI.length() % 10);
        buff.append(Build.DEVICE.length() % 10);
        buff.append(Build.DISPLAY.length() % 10);
        buff.append(Build.HOST.length() % 10);
        buff.append(Build.ID.length() % 10);
        buff.append(Build.MANUFACTURER.length() % 10);
        buff.append(Build.MODEL.length() % 10);
        buff.append(Build.PRODUCT.length() % 10);
        buff.append(Build.TAGS.length() % 10);
        buff.append(Build.TYPE.length() % 10);
        buff.append(Build.USER.length() % 10);
        return buff.toString();
    }

    @SuppressLint("HardwareIds")
    public static String getSimSerialNumber(Context ctx) {
        if (TextUtils.isEmpty(sSimSerialNumber)) {
            synchronized (DeviceUtil.class) {
                if (TextUtils.isEmpty(sSimSerialNumber)) {
                    // A SecurityException leaves the field unchanged, and other failures store "".
                    // Both outcomes stay empty, so later calls retry.
                    try {
                        TelephonyManager tm = (TelephonyManager) ctx
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        sSimSerialNumber = tm.getSimSerialNumber();
                    } catch (SecurityException se) {

                    } catch (Throwable ex) {
                        sSimSerialNumber = "";
                    }
                }
            }
        }
        return sSimSerialNumber;
    }

    /**
     * 获取 AndroidID
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context ctx) {
        if (TextUtils.isEmpty(sAndroidId)) {
            synchronized (DeviceUtil.class) {
                if (TextUtils.isEmpty(sAndroidId)) {
                    try {
                        // A failure stores "", which is retried on the next call.
                        sAndroidId = Settings.Secure.getString(
                                ctx.getContentResolver(),
                                Settings.Secure.ANDROID_ID
                        );
                    } catch (Throwable ex) {
                        sAndroidId = "";
                    }
                }
            }
        }
        return sAndroidId;
    }

    public static boolean isSdcardMounted() {
        try {
            String state = Environment.getExternalStorageState();
            // Mounted, still-checking and read-only states all count as mounted; any exception
            // reports false.
            return Environment.MEDIA_MOUNTED.equalsIgnoreCase(state) ||
                    Environment.MEDIA_CHECKING.equalsIgnoreCase(state)
                    || Environment.MEDIA_MOUNTED_READ_ONLY.equalsIgnoreCase(state);
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * 手机是否为小米
     */
    public static boolean isMIPhone() {
        // True when the manufacturer matches ignoring case, or when the model starts with "MI" or
        // "mi"; mixed case such as "Mi" fails the model test.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) ||
                Build.MODEL.startsWith("MI") || Build.MODEL.startsWith("mi");
    }


    /**
     * 获取手机型号
     *
     * @return 手机型号
     */
    public static String getModel() {
        if (TextUtils.isEmpty(sModel)) {
            synchronized (DeviceUtil.class) {
                if (TextUtils.isEmpty(sModel)) {
                    sModel = Build.MODEL;
                }
            }
        }
        return sModel;
    }

    /**
     * 获取UA
     */
    public static String getUA(Context ctx) {
        if (TextUtils.isEmpty(sUA)) {
            synchronized (DeviceUtil.class) {
                if (TextUtils.isEmpty(sUA)) {
                    String versionName = "";
                    String versionCode = "";
                    try {
                        PackageInfo pi = AppUtil.getPackageInfo(ctx);
                        if (pi != null) {
                            versionName = pi.versionName;
                            versionCode = String.valueOf(pi.versionCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The whole string is built once and cached, so a later screen rotation does
                    // not change the width and height order. The format is "_didigsui_" width "_"
                    // height "_" model-device "_" SDK "_" release "_" versionName "_" versionCode.
                    // Only the model-device part has spaces and underscores turned into hyphens:
                    // model "Ab C" and device "x_y" become "Ab-C-x-y", keeping "_" as the
                    // separator there.
                    DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
                    sUA = "_didigsui_" + dm.widthPixels + "_" + dm.heightPixels
                            + "_" + (android.os.Build.MODEL + "-" + android.os.Build.DEVICE)
                            .replace(' ', '-').replace('_', '-') + "_" +
                            android.os.Build.VERSION.SDK + "_" +
                            android.os.Build.VERSION.RELEASE + "_" + versionName +
                            "_" + versionCode;
                }
            }
        }
        return sUA;
    }


    /**
     * 判断有无GPS设备
     *
     * @return 存在返回true，不存在返回false
     */
    public static boolean hasGPSDevice(Context ctx) {
        LocationManager mgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null) {
            return false;
        }
        // A null manager or provider list reports false. Otherwise the result is true when the GPS
        // provider is in the list, whether or not that provider is enabled.
        List<String> providers = mgr.getAllProviders();
        if (providers == null) {
            return false;
        }
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

}
