/*
 * Thin static wrapper over the analytics SDK that chooses the realtime or normal tracking call by
 * a flag; trackMemInfo builds a memory-info event under a fixed key and sends it the same way.
 */
package com.didi.aam.common.ui.util;

import com.didichuxing.omega.sdk.common.record.Event;
import com.didichuxing.omega.sdk.init.OmegaSDK;

public class OmegaTracker {

    public static void trackEvent(boolean realtime, Event event) {
        if (realtime) {
            OmegaSDK.trackRealtimeEvent(event);
        } else {
            OmegaSDK.trackEvent(event);
        }
    }

    public static void trackMemInfo(boolean realtime) {
        Event memInfoEvent = new Event("event_mem_info_key");
        memInfoEvent.putMemInfo();
        trackEvent(realtime, memInfoEvent);
    }
}
