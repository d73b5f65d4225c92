/*
 * Forwards events to OmegaSDK.trackEvent, either by id alone or with a TrackEvent's id and its
 * attribute map, with no buffering of its own.
 */
package com.didi.speechsynthesizer.tracker;

import com.didi.speechsynthesizer.data.TrackEvent;
import com.didichuxing.omega.sdk.init.OmegaSDK;

/**
 * Sends the speech SDK's events to Omega.
 */
public final class EventTracker {

    private EventTracker() {
    }

    public static void report(String eventId) {
        OmegaSDK.trackEvent(eventId);
    }

    public static void report(TrackEvent event) {
        OmegaSDK.trackEvent(event.getEventId(), event.getAttrs());
    }
}
