package com.didi.aam.common.log;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * The unread fire and risk-car warning counts, kept in SharedPrefs so that React Native can read
 * them at any time (Omega.getFireWarningCount / getRiskCarWarningCount), and the events that tell
 * a running React Native page about new warnings.
 */
public class ReactBridge {

    static final String FIRE_WARNING_COUNT = "fire_warning_count";
    static final String RISK_CAR_WARNING_COUNT = "risk_car_warning_count";
    public static final String EVENT_FIRE_WARNING = "event_fire_warning";
    public static final String EVENT_RISK_CAR = "event_risk_car";

    /**
     * The running React Native context; null until the Omega module is created.
     */
    public static ReactContext reactContext;

    public static void setFireCount(Context context, int count) {
        SharedPrefs.put(context, FIRE_WARNING_COUNT, count);
    }

    public static void setRiskCarCount(Context context, int count) {
        SharedPrefs.put(context, RISK_CAR_WARNING_COUNT, count);
    }

    public static int getFireWarningCount(Context context) {
        return (Integer) SharedPrefs.get(context, FIRE_WARNING_COUNT, 0);
    }

    public static int getRiskCarWarningCount(Context context) {
        return (Integer) SharedPrefs.get(context, RISK_CAR_WARNING_COUNT, 0);
    }

    /**
     * One fire warning dealt with (on a page): the kept count goes down by one, not below zero.
     */
    public static void decreaseFireWarningCount(Context context) {
        setFireCount(context, Math.max(0, getFireWarningCount(context) - 1));
    }

    public static void decreaseRiskCarWarningCount(Context context) {
        setRiskCarCount(context, Math.max(0, getRiskCarWarningCount(context) - 1));
    }

    /**
     * A pushed fire warning: the count is kept and sent to React Native.
     */
    public static void sendFireWarning(Context context, int count) {
        setFireCount(context, count);
        emit(EVENT_FIRE_WARNING, count);
    }

    /**
     * A pushed risk-car warning: the count is kept and sent to React Native.
     */
    public static void sendRiskCar(Context context, int count) {
        setRiskCarCount(context, count);
        emit(EVENT_RISK_CAR, count);
    }

    private static void emit(String event, int count) {
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event, count);
        }
    }
}
