/*
 * Builds analytics events: an EventBuilder collects an id and attributes in insertion order, and
 * build gives each TrackEvent its own copy of the attribute map, so puts made on the builder
 * afterwards don't reach events already built.
 */
package com.didi.speechsynthesizer.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An analytics event of the speech SDK: its id and attributes, sent by the event tracker.
 */
public final class TrackEvent {

    private final String eventId;
    private final Map<String, Object> attrs;

    private TrackEvent(String eventId, Map<String, Object> attrs) {
        this.eventId = eventId;
        this.attrs = attrs;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public static final class EventBuilder {
        private String eventId;
        private final Map<String, Object> attrs = new LinkedHashMap<>();

        public EventBuilder setEvent(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public EventBuilder put(String key, Object value) {
            attrs.put(key, value);
            return this;
        }

        public TrackEvent build() {
            // The LinkedHashMap copy keeps the insertion order and lets one builder be reused for
            // several events.
            return new TrackEvent(eventId, new LinkedHashMap<>(attrs));
        }
    }
}
