// Stand-in for the maker's Omega analytics SDK: nothing is uploaded; each event is written to
// android.util.Log under the tag "Omega" as "event <id> <json>" (tests read it through ShadowLog).
package com.didichuxing.omega.sdk.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.didichuxing.omega.sdk.common.record.Event;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class OmegaSDK {

    public static final String TAG = "Omega";

    private static final Map<String, Object> globalKV = new LinkedHashMap<>();
    private static Context context;
    private static String appVersion;
    private static String omegaId;

    private OmegaSDK() {
    }

    public static synchronized void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static synchronized void setAppVersion(String version) {
        appVersion = version;
    }

    /** The value is sent with every later event; a null value removes the key. */
    public static synchronized void putGlobalKV(String key, Object value) {
        if (value == null) {
            globalKV.remove(key);
        } else {
            globalKV.put(key, value);
        }
    }

    /** A random id made once per install (kept in preferences once init has run). */
    public static synchronized String getOmegaId() {
        if (omegaId == null) {
            SharedPreferences prefs = context == null ? null : context.getSharedPreferences("omega_sdk", Context.MODE_PRIVATE);
            omegaId = prefs == null ? null : prefs.getString("omega_id", null);
            if (omegaId == null) {
                omegaId = UUID.randomUUID().toString();
                if (prefs != null) {
                    prefs.edit().putString("omega_id", omegaId).apply();
                }
            }
        }
        return omegaId;
    }

    public static void trackEvent(String eventId) {
        trackEvent(new Event(eventId));
    }

    public static void trackEvent(String eventId, String label) {
        trackEvent(new Event(eventId, label));
    }

    public static void trackEvent(String eventId, Map<String, Object> attrs) {
        trackEvent(eventId, null, attrs);
    }

    public static void trackEvent(String eventId, String label, Map<String, Object> attrs) {
        Event event = new Event(eventId, label);
        event.putAttrs(attrs);
        trackEvent(event);
    }

    public static void trackEvent(Event event) {
        record("event", event);
    }

    /** Sent at once by the real SDK rather than batched; here it is recorded the same way. */
    public static void trackRealtimeEvent(Event event) {
        record("realtime", event);
    }

    public static void trackError(String module, String name, String type, String message, Map<String, Object> attrs) {
        Event event = new Event(module, message);
        event.putAttr("error_name", name);
        event.putAttr("error_type", type);
        event.putAttrs(attrs);
        record("error", event);
    }

    private static synchronized void record(String kind, Event event) {
        if (event == null || event.getEventId() == null) {
            return;
        }
        JSONObject json = event.toJson();
        try {
            json.putOpt("app_version", appVersion);
            if (!globalKV.isEmpty()) {
                json.put("global", new JSONObject(globalKV));
            }
        } catch (Exception e) {
            // keys are non-null, so nothing is thrown here
        }
        Log.i(TAG, kind + " " + event.getEventId() + " " + json);
    }
}
