// Stand-in for Omega's Thanos (Weex page) tracker: tags each event with the page's engine
// version, module id, module version and url, then records it through OmegaSDK.
package com.didichuxing.omega.sdk.analysis;

import com.didichuxing.omega.sdk.common.record.Event;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.Map;

public class OmegaTH {

    private final String thanosVersion;
    private final String moduleId;
    private final String moduleVersion;
    private final String moduleUrl;

    public OmegaTH(String thanosVersion, String moduleId, String moduleVersion, String moduleUrl) {
        this.thanosVersion = thanosVersion;
        this.moduleId = moduleId;
        this.moduleVersion = moduleVersion;
        this.moduleUrl = moduleUrl;
    }

    public void trackEvent(String eventId, Map<String, Object> params) {
        Event event = new Event(eventId);
        event.putAttr("th_v", thanosVersion);
        event.putAttr("th_mi", moduleId);
        event.putAttr("th_mv", moduleVersion);
        event.putAttr("th_url", moduleUrl);
        event.putAttrs(params);
        OmegaSDK.trackEvent(event);
    }

    public static void trackEngineInit(String thanosVersion, Map<String, Object> params) {
        Event event = new Event("OMGTHEngineInit");
        event.putAttr("th_v", thanosVersion);
        event.putAttrs(params);
        OmegaSDK.trackEvent(event);
    }
}
