/*
 * Builds analytics parameter maps for engine-initialisation steps and page loads, and sends the
 * init ones through OmegaTH.trackEngineInit. A begin call stamps the current time under the event
 * name in a per-thread map. The matching end call on the same thread reads that stamp, removes it
 * and reports the elapsed milliseconds. The pageLoad methods only build maps and return them to
 * the caller.
 */
package com.didi.thanos.weex.util;

import com.didichuxing.omega.sdk.analysis.OmegaTH;
import com.taobao.weex.WXEnvironment;

import java.util.HashMap;
import java.util.Map;

public class ThanosOmegaReporter {

    public static final String FAILED = "failed";
    public static final String SUCCESS = "success";
    public static final String OMEGA_PAGELOAD = "OMGTHPageLoad";
    public static final String SDK_INIT_KEY = "sdk_init";
    public static final String REQUEST_UPDATE_KEY = "request_update";
    public static final String DOWNLOAD_BUNDLE_KEY = "download_bundle";
    public static final String UNZIP_BUNDLE_KEY = "unzip_bundle";
    public static final String COPY_BUNDLE_KEY = "copy_bundle";
    public static final String MERGE_INCREMENT_BUNDLE_KEY = "merge_increment_bundle";
    public static final String ROLLBACK_BUNDLE_KEY = "rollback_bundle";
    public static final String JS_SDK_INIT_KEY = "js_sdk_init";
    public static final String UPDATE_CONFIG_INFO_KEY = "update_config_info";
    public static final String EVENT_BEGIN = "start";
    public static final String EVENT_END = "end";
    public static final String EVENT_PAGE_END = "pageEnd";
    public static final String PAGE_TYPE_LOCAL = "local";
    public static final String PAGE_TYPE_REMOTE = "remote";

    /**
     * Each thread gets its own start-time map, so a begin and its end must run on the same thread
     * for the duration to be found.
     */
    public static class TimeCounter {
        public static ThreadLocal<HashMap<String, Long>> timeCounter = new ThreadLocal<HashMap<String, Long>>() {
            @Override
            protected HashMap<String, Long> initialValue() {
                return new HashMap<>();
            }
        };
    }

    public static void trackEngineInitBegin(String event) {
        // A repeated begin for the same event overwrites the earlier stamp, so timing runs from
        // the latest begin.
        TimeCounter.timeCounter.get().put(event, System.currentTimeMillis());
        Map<String, Object> params = new HashMap<>();
        params.put("event", event);
        params.put("weexVersion", WXEnvironment.WXSDK_VERSION);
        params.put("status", EVENT_BEGIN);
        // The begin event is sent at once and carries no time field.
        OmegaTH.trackEngineInit("1.4.32", params);
    }

    public static void trackEngineInitEnd(String event, String result) {
        HashMap<String, Long> timeMap = TimeCounter.timeCounter.get();
        Long beginTime = timeMap.get(event);
        Map<String, Object> params = new HashMap<>();
        params.put("event", event);
        params.put("weexVersion", WXEnvironment.WXSDK_VERSION);
        params.put("result", result);
        params.put("status", EVENT_END);
        // Without a stored start time the end event is dropped entirely, not sent without a
        // duration. For example, calling end twice for one begin reports only the first call.
        if (beginTime != null) {
            long time = System.currentTimeMillis() - beginTime;
            // Removing the stamp lets the same event name be timed again from a fresh begin.
            timeMap.remove(event);
            params.put("time", time);
            OmegaTH.trackEngineInit("1.4.32", params);
        }
    }

    /**
     * Works like the two-argument begin and adds the o_mi and o_mv values exactly as passed.
     */
    public static void trackEngineInitBegin(String event, String omegaMi, String omegaMv) {
        TimeCounter.timeCounter.get().put(event, System.currentTimeMillis());
        Map<String, Object> params = new HashMap<>();
        params.put("event", event);
        params.put("weexVersion", WXEnvironment.WXSDK_VERSION);
        params.put("o_mi", omegaMi);
        params.put("o_mv", omegaMv);
        params.put("status", EVENT_BEGIN);
        OmegaTH.trackEngineInit("1.4.32", params);
    }

    /**
     * Works like the two-argument end, with the o_mi and o_mv values added; it is likewise silent
     * when no begin was recorded on this thread.
     */
    public static void trackEngineInitEnd(String event, String result, String omegaMi, String omegaMv) {
        HashMap<String, Long> timeMap = TimeCounter.timeCounter.get();
        Long beginTime = timeMap.get(event);
        Map<String, Object> params = new HashMap<>();
        params.put("event", event);
        params.put("weexVersion", WXEnvironment.WXSDK_VERSION);
        params.put("result", result);
        params.put("o_mi", omegaMi);
        params.put("o_mv", omegaMv);
        params.put("status", EVENT_END);
        if (beginTime != null) {
            long time = System.currentTimeMillis() - beginTime;
            timeMap.remove(event);
            params.put("time", time);
            OmegaTH.trackEngineInit("1.4.32", params);
        }
    }

    /**
     * Builds begin parameters for a page load. No start time is stored here, so the duration
     * handed to pageLoadEnd has to be measured by the caller.
     */
    public static Map<String, Object> pageLoadStart(
        String id,
        String code,
        String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("moduleCode", code);
        params.put("thanosVersion", "1.4.32");
        params.put("status", EVENT_BEGIN);
        params.put("type", type);
        return params;
    }

    /**
     * Copies the given status, result, type and duration into the map. Unlike the init methods, it
     * sends nothing itself.
     */
    public static Map<String, Object> pageLoadEnd(
        String id,
        String code,
        String status,
        String result,
        String type,
        long time) {
        Map<String, Object> params = new HashMap<>();
        params.put("moduleCode", code);
        params.put("thanosVersion", "1.4.32");
        params.put("status", status);
        params.put("result", result);
        params.put("type", type);
        params.put("time", time);
        return params;
    }
}
