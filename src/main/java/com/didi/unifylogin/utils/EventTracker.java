/*
 * Collects one tracking event's parameters in insertion order and, on send, merges them after the
 * process-wide common parameters before passing the map to Omega's trackEvent. A key present in
 * both keeps the event's own value, because its params are put last. The common map is static
 * state shared by every tracker.
 */
package com.didi.unifylogin.utils;

import com.didi.thirdpartylogin.base.ThirdPartyChannel;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One tracking event of the login pages, sent to Omega with the common parameters first.
 */
public class EventTracker {
    private static Map<String, Object> commonParams;

    private final String event;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public EventTracker(String event) {
        this.event = event;
    }

    public EventTracker(String event, ThirdPartyChannel channel) {
        this(event);
        if (channel != null) {
            params.put("channel", channel.getChannel());
        }
    }

    public static void setCommonParams(Map<String, Object> params) {
        commonParams = params;
    }

    public EventTracker add(String key, Object value) {
        return addParam(key, value);
    }

    public EventTracker addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public void send() {
        Map<String, Object> all = new LinkedHashMap<>();
        // Read once into a local, so a concurrent setCommonParams cannot swap the map between the
        // null check and putAll.
        Map<String, Object> common = commonParams;
        if (common != null) {
            all.putAll(common);
        }
        all.putAll(params);
        OmegaSDK.trackEvent(event, all);
    }
}
