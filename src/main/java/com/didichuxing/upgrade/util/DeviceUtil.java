/*
 * Returns the device model from Build.MODEL, or an empty string when it is null or empty.
 */
package com.didichuxing.upgrade.util;

import android.text.TextUtils;

/**
 * 设备信息 工具类
 */
public class DeviceUtil {

    public static String getModel() {
        String model = android.os.Build.MODEL;
        return TextUtils.isEmpty(model) ? "" : model;
    }
}
