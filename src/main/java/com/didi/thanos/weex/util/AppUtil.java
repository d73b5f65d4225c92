/*
 * Static helpers for random values, system settings, call state, package metadata and a plain-text
 * crash report. Package info, version name, version code and package name are cached in volatile
 * static fields filled by double-checked locking on DeviceUtil.class, the same monitor
 * DeviceUtil's getters use. getVersionName and getVersionCode call getPackageInfo, which calls
 * getPackageName while the lock is held; Java monitors are reentrant, so this nesting does not
 * block. createCrashMessage combines getDeviceInfo with getCrashInfo for the exception and each
 * cause.
 */
package com.didi.thanos.weex.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Random;

/**
 * App 工具类，用于获取包名、版本号、版本名称等
 */
public final class AppUtil {

    private AppUtil() {
    }


    private static final String RANDOM_BASE = "abcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * 创建区间的随机数
     *
     * @param max 上限（包含）
     * @param min 下限（包含）
     */
    public static int getRandom(int max, int min) {
        Random random = new Random();
        // nextInt(max - min + 1) yields 0 to max-min, which is then shifted by min. For example
        // max 5 and min 2 give nextInt(4), so 0..3 becomes 2..5. When max < min the bound is zero
        // or negative, and Random.nextInt throws IllegalArgumentException.
        return random.nextInt(max - min + 1) + min;
    }


    /**
     * 获取一个指定长度的随机数字符串
     */
    public static String getRandomString(int length) {
        if (length < 0) {
            throw new IllegalArgumentException("length < 0");
        }

        // Each character is drawn uniformly from the 36 lowercase letters and digits; length 0
        // returns an empty string.
        Random random = new Random();
        char[] result = new char[length];

        for (int i = 0; i < result.length; i++) {
            result[i] = RANDOM_BASE.charAt(random.nextInt(RANDOM_BASE.length()));
        }

        return new String(result);
    }

    /**
     * 启用自动校准时间（时区/自动校时时间）
     */
    public static void enableAutoTime(Context context) {
        // Each setting is written in its own try, so a failure on AUTO_TIME still lets
        // AUTO_TIME_ZONE be attempted; failures are ignored and success is never reported.
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.AUTO_TIME, 1);
        } catch (Exception e) {
        }

        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.AUTO_TIME_ZONE, 1);
        } catch (Exception e) {
        }
    }

    public static boolean isCalling(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and off-hook both count as calling.
        return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }


    /**
     * 获取栈顶Activity信息
     */
    private static ComponentName getTopComponentName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the topmost task is requested; the method returns null when the list is null or
        // empty.
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);

        ComponentName topCmp = null;
        if (taskInfos != null && taskInfos.size() >= 1) {
            topCmp = taskInfos.get(0).topActivity;
        }

        return topCmp;
    }


    /**
     * 判断是否为系统类应用。
     */
    public static boolean isSystemApp(ApplicationInfo appInfo) {
        // True if either the system flag or the updated-system flag is set.
        return (appInfo.flags & (ApplicationInfo.FLAG_SYSTEM
                | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }


    private static volatile PackageInfo sPackageInfo = null;
    private static volatile String sVersionName = null;
    private static volatile int sVersionCode = 0;
    private static volatile String sPackageName = null;


    /**
     * 获取包信息
     */
    public static PackageInfo getPackageInfo(Context ctx) {
        // A failed lookup leaves the field null, so the next call tries again.
        if (sPackageInfo == null) {
            synchronized (DeviceUtil.class) {
                if (sPackageInfo == null) {
                    try {
                        sPackageInfo = ctx.getPackageManager().getPackageInfo(
                                getPackageName(ctx), PackageManager.GET_CONFIGURATIONS);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return sPackageInfo;
    }


    /**
     * 获取VersionName
     */
    public static String getVersionName(Context ctx) {
        if (TextUtils.isEmpty(sVersionName)) {
            synchronized (DeviceUtil.class) {
                if (TextUtils.isEmpty(sVersionName)) {
                    PackageInfo pinfo = getPackageInfo(ctx);
                    // A null PackageInfo caches "", which still counts as empty, so the lookup is
                    // repeated on later calls.
                    sVersionName = (pinfo == null ? "" : pinfo.versionName);
                }
            }
        }
        return sVersionName;
    }


    /**
     * 获取VersionCode
     */
    public static int getVersionCode(Context ctx) {
        if (sVersionCode == 0) {
            synchronized (DeviceUtil.class) {
                if (sVersionCode == 0) {
                    PackageInfo pinfo = getPackageInfo(ctx);
                    // A null PackageInfo caches 1, which stops further lookups. A real versionCode
                    // of 0 is looked up again on every call, because 0 marks the value as not yet
                    // computed.
                    sVersionCode = (pinfo == null ? 1 : pinfo.versionCode);
                }
            }
        }
        return sVersionCode;
    }


    /**
     * 获取包名
     */
    public static String getPackageName(Context ctx) {
        if (TextUtils.isEmpty(sPackageName)) {
            synchronized (DeviceUtil.class) {
                if (TextUtils.isEmpty(sPackageName)) {
                    sPackageName = ctx.getPackageName();
                }
            }
        }
        return sPackageName;
    }


    /**
     * 获取当前应用可用内存
     */
    public static int getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        // Returns the per-app heap limit in megabytes from getMemoryClass, not the memory
        // currently free.
        return am.getMemoryClass();
    }


    /**
     * 生成崩溃消息
     */
    public static String createCrashMessage(Context ctx, Throwable ex) {
        StringBuilder buff = new StringBuilder();
        buff.append(getDeviceInfo(ctx));
        buff.append("\n");
        // The crash time is written as epoch milliseconds, not as a formatted date.
        buff.append("crashtime: ").append(System.currentTimeMillis());
        buff.append("\n");

        buff.append("crashlog:");
        buff.append("\n");
        // The top exception passes true to omit the "Caused by: " prefix; each cause in the chain
        // passes false to add it.
        buff.append(getCrashInfo(ex, true));
        Throwable t = ex.getCause();
        while (t != null) {
            buff.append(getCrashInfo(t, false));
            t = t.getCause();
        }
        return buff.toString();
    }


    /**
     * 获取设备信息
     */
    public static String getDeviceInfo(Context ctx) {
        StringBuilder buff = new StringBuilder();
        String lineSeparator = "\n";
        buff.append("device: ").append(android.os.Build.MANUFACTURER);
        buff.append(" ").append(DeviceUtil.getModel());
        buff.append("(").append(android.os.Build.VERSION.RELEASE).append(")");
        buff.append(lineSeparator);
        // This line may hold the value built from Build fields when the telephony service yields
        // no IMEI.
        buff.append("imei: ").append(DeviceUtil.getIMEI(ctx));
        buff.append(lineSeparator);
        buff.append("app_ver: ").append(AppUtil.getVersionName(ctx));
        return buff.toString();
    }


    private static String getCrashInfo(Throwable ex, boolean isCause) {
        if (ex == null) {
            return "";
        }
        StringBuilder buff = new StringBuilder();
        String lineSeparator = "\n";
        if (!isCause) {
            buff.append("Caused by: ");
        }
        // A null localized message is appended as the text "null".
        buff.append(ex.getClass().getName()).append(": ").append(ex
                .getLocalizedMessage());
        buff.append(lineSeparator);
        StackTraceElement[] stack = ex.getStackTrace();
        if (stack != null && stack.length > 0) {
            for (StackTraceElement elem : stack) {
                // Each frame prints as "\tat: Class.method(File:line)"; a null file name is
                // appended as "null".
                buff.append("\tat: ").append(elem.getClassName());
                buff.append(".").append(elem.getMethodName());
                buff.append("(").append(elem.getFileName());
                buff.append(":").append(elem.getLineNumber());
                buff.append(")");

                buff.append(lineSeparator);
            }
        }
        return buff.toString();
    }


    /**
     * 字节反转。
     *
     * @param vals 字节数组。
     * @return 反转后的结果存储在原来的vals里面并返回引用。
     */
    public static byte[] reverse(byte[] vals) {
        // Swaps pairs from both ends toward the middle, in place. For [1,2,3], len is 1, so only
        // indices 0 and 2 swap, giving [3,2,1]; the middle byte of an odd-length array never
        // moves.
        int len = vals.length >> 1;
        byte tmp;
        for (int i = 0; i < len; i++) {
            tmp = vals[i];
            vals[i] = vals[vals.length - i - 1];
            vals[vals.length - i - 1] = tmp;
        }
        return vals;
    }

    public static void call(Context context, String phoneNo) {
        if (TextUtils.isEmpty(phoneNo)) {
            return;
        }

        try {
            // ACTION_DIAL only opens the dialer pre-filled, and phoneNo is parsed as the whole
            // data URI. If no activity handles the intent, the exception is swallowed and nothing
            // happens.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNo));
            context.startActivity(intent);
        } catch (ActivityNotFoundException nfe) {
        }
    }


    public static String getMobileOperators(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Compares the SIM's operator code against a fixed list: three codes map to "CMCC", and
        // one each maps to "CU" and "CT". Empty or unlisted codes give "UNKNOWN".
        String operator = telephonyManager.getSimOperator();
        if (!TextUtils.isEmpty(operator)) {
            switch (operator) {
                case "46000":
                case "46002":
                case "46007":
                    return "CMCC";
                case "46001":
                    return "CU";
                case "46003":
                    return "CT";
                default:
                    break;
            }
        }
        return "UNKNOWN";
    }

}
