/*
 * Sends analytics events through an optional SDK found by reflection, so this code runs whether or
 * not that class is on the classpath. The lookup happens once in the private constructor; if it
 * fails, sdkClass stays null, so track and trackWithParams do nothing and omegaId returns an empty
 * string.
 */
package com.didichuxing.upgrade.omega;

import com.didichuxing.upgrade.common.ReflectUtil;

import java.util.Map;

public class OmegaTracker {

    private Class<?> sdkClass;

    private OmegaTracker() {
        try {
            sdkClass = Class.forName("com.didichuxing.omega.sdk.init.OmegaSDK");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static OmegaTracker getInstance() {
        return OmegaTracker.InstanceHolder.INSTANCE;
    }

    public void track(String eventName) {
        if (null != sdkClass) {
            ReflectUtil.invokeMethod(sdkClass, "trackEvent", new Class[]{String.class}, new Object[]{eventName});
        }
    }

    public void trackWithParams(String eventName, Map<String, Object> params) {
        if (null != sdkClass) {
            ReflectUtil.invokeMethod(sdkClass, "trackEvent", new Class[]{String.class, Map.class}, new Object[]{eventName, params});
        }
    }

    public String omegaId() {
        if (null != sdkClass) {
            return (String) ReflectUtil.invokeMethod(sdkClass, "getOmegaId", null, null);
        }
        return "";
    }

    /**
     * The holder class is initialized on first getInstance, so the lookup runs lazily and only
     * once.
     */
    private static class InstanceHolder {
        public static final OmegaTracker INSTANCE = new OmegaTracker();
    }
}
