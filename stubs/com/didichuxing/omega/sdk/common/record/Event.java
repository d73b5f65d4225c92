// Stand-in for the Omega SDK's event record: an event id, an optional label and its attributes.
package com.didichuxing.omega.sdk.common.record;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Event {

    private final String eventId;
    private final String label;
    private final Map<String, Object> attrs = new LinkedHashMap<>();

    public Event(String eventId) {
        this(eventId, null);
    }

    public Event(String eventId, String label) {
        this.eventId = eventId;
        this.label = label;
    }

    public String getEventId() {
        return eventId;
    }

    public void putAttr(String key, Object value) {
        if (key != null) {
            attrs.put(key, value);
        }
    }

    public void putAttrs(Map<String, ?> values) {
        if (values != null) {
            for (Map.Entry<String, ?> entry : values.entrySet()) {
                putAttr(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Adds the Java heap figures of this process, in bytes. */
    public void putMemInfo() {
        Runtime runtime = Runtime.getRuntime();
        putAttr("mem_max", runtime.maxMemory());
        putAttr("mem_total", runtime.totalMemory());
        putAttr("mem_free", runtime.freeMemory());
    }

    /** The event as JSON: {"label":..., "attrs":{...}}, with an absent label left out. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("label", label);
            JSONObject attrJson = new JSONObject();
            for (Map.Entry<String, Object> entry : attrs.entrySet()) {
                Object value = entry.getValue() == null ? JSONObject.NULL : JSONObject.wrap(entry.getValue());
                attrJson.put(entry.getKey(), value != null ? value : String.valueOf(entry.getValue()));
            }
            json.put("attrs", attrJson);
        } catch (Exception e) {
            // keys are non-null and values wrapped, so nothing is thrown here
        }
        return json;
    }
}
