/*
 * Sends analytics events for page load times and Weex JavaScript exceptions. The load-time reports
 * strip the query string from the bundle URL and send through OmegaSDK.trackEvent, and
 * reportJSException sends the raw exception fields the same way. trackJSError looks up the Weex
 * instance by id and, when its context is a ThanosContainer, the page view with that id. It then
 * sends through an OmegaTH built from that page's versions and URL. trackThanosException goes
 * through OmegaSDK.trackError instead.
 */
package com.didi.thanos.weex.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.didi.thanos.weex.IOmegaThanosPage;
import com.didi.thanos.weex.ThanosContainer;
import com.didichuxing.omega.sdk.analysis.OmegaTH;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.common.WXJSExceptionInfo;

import java.util.HashMap;

/**
 * 页面加载耗时及 JS 异常的埋点上报
 */
public final class ThanosRecorder {

    private static final String OMEGA_KEY_PAGE_URL = "page_url";
    private static final String OMEGA_KEY_TOTAL_TIME = "total_time";
    private static final String OMEGA_KEY_STATE = "state";

    private ThanosRecorder() {

    }

    /**
     * 去掉 URL 中的查询参数
     * @param dirtyBundleUrl bundle
     * @return string
     */
    private static String getPrimaryUrl(String dirtyBundleUrl) {
        // Cuts at the first '?'. For example, "a/b.js?x=1&y=2" becomes "a/b.js". The argument must
        // not be null; both public callers check for empty first.
        if (dirtyBundleUrl.contains("?")) {
            return dirtyBundleUrl.substring(0, dirtyBundleUrl.indexOf("?"));
        } else {
            return dirtyBundleUrl;
        }
    }
    /**
     * @param bundleUrl String
     * @param timeLength String
     * @param state String
     */
    public static void reportLoadTime(String bundleUrl, String timeLength, String state) {
        // Null or empty URLs are dropped here, which also keeps getPrimaryUrl from receiving null.
        if (TextUtils.isEmpty(bundleUrl)) {
            return;
        }
        String event = "driver_page_load_time_from_thanos";
        HashMap<String, Object> infoMap = new HashMap<>();
        infoMap.put(OMEGA_KEY_PAGE_URL, getPrimaryUrl(bundleUrl));
        infoMap.put(OMEGA_KEY_TOTAL_TIME, timeLength);
        // The state key is the only difference from reportLoadTimeFromJSBridge, which sends the
        // same event name without it.
        infoMap.put(OMEGA_KEY_STATE, state);
        OmegaSDK.trackEvent(event, infoMap);
    }

    /**
     * 对外提供，只需将timeLength以String形式即可。
     * @param bundleUrl String
     * @param timeLength String
     */
    public static void reportLoadTimeFromJSBridge(String bundleUrl, String timeLength) {
        if (TextUtils.isEmpty(bundleUrl)) {
            return;
        }
        String event = "driver_page_load_time_from_thanos";
        HashMap<String, Object> infoMap = new HashMap<>();
        infoMap.put(OMEGA_KEY_PAGE_URL, getPrimaryUrl(bundleUrl));
        infoMap.put(OMEGA_KEY_TOTAL_TIME, timeLength);
        // Same event as reportLoadTime, but the map has only the page URL and total time.
        OmegaSDK.trackEvent(event, infoMap);
    }
    /**
     * @param info WXJSExceptionInfo
     */
    public static void reportJSException(WXJSExceptionInfo info) {
        // A null info is ignored and nothing is sent.
        if (info != null) {
            String event = "thanos_js_exception_info";
            HashMap<String, Object> infoMap = new HashMap<>();
            infoMap.put("instanceId", info.getInstanceId());
            infoMap.put("bundleUrl", info.getBundleUrl());
            infoMap.put("errorCode", info.getErrCode());
            infoMap.put("functionName", info.getFunction());
            infoMap.put("exception", info.getException());
            infoMap.put("sdkVersion", info.getWeexVersion());
            infoMap.put("jsfmVersion", info.getJsFrameworkVersion());
            OmegaSDK.trackEvent(event, infoMap);
        }
    }

    public static void trackJSError(WXJSExceptionInfo info) {
        if (info != null) {
            // If no instance is found for the exception's id, nothing is reported.
            WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(info.getInstanceId());
            if (instance == null) return;
            IOmegaThanosPage thanosPage = getOmegaThanosPage(instance);
            // Errors from pages not hosted in a ThanosContainer, or with no matching view, are
            // also dropped.
            if (thanosPage == null) return;
            // A new OmegaTH per error carries the page's thanos version, module id, module version
            // and module URL alongside the event.
            OmegaTH omegaTH = new OmegaTH(thanosPage.getThanosVersion(), thanosPage.getModuleId(),
                    thanosPage.getModuleVersion(), thanosPage.getModuleUrl());
            String event = "OMGThJsError";
            HashMap<String, Object> infoMap = new HashMap<>();
            infoMap.put("errorCode", info.getErrCode());
            infoMap.put("functionName", info.getFunction());
            infoMap.put("sdkVersion", info.getWeexVersion());
            infoMap.put("jsfmVersion", info.getJsFrameworkVersion());
            infoMap.put("errorMsg", info.getException());
            // errorName is fixed to the same string that reportJSException uses as its event name.
            infoMap.put("errorName", "thanos_js_exception_info");
            omegaTH.trackEvent(event, infoMap);
        }
    }

    @Nullable
    private static IOmegaThanosPage getOmegaThanosPage(@NonNull WXSDKInstance instance) {
        Context context = instance.getContext();
        IOmegaThanosPage thanosPage = null;
        // Only a ThanosContainer context can map an instance id to a page; any other context,
        // including null, makes this return null.
        if (context instanceof ThanosContainer) {
            thanosPage = ((ThanosContainer) context).getThanosViewById(instance.getInstanceId());
        }
        return thanosPage;
    }

    public static void trackThanosException(String errorName, String errCode, String errMsg) {
        HashMap<String, Object> infoMap = new HashMap<>();
        infoMap.put("errCode", errCode);
        infoMap.put("msg", errMsg);
        // The first two strings are fixed, errorName is passed as the third argument and the
        // fourth is null.
        OmegaSDK.trackError("thanos",
            "thanos_js_exception_info", errorName, null, infoMap);
    }
}
