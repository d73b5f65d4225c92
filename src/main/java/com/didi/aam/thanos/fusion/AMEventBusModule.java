/*
 * Lets a hybrid page publish and subscribe to named events over the app's LocalBroadcastManager.
 * registerEventListener stores the page's JsCallbacks per event name and attaches one shared
 * receiver with an IntentFilter for that name. fireEvent, or native code such as PrinterModule,
 * sends a local broadcast whose action is the event name and whose "data" extra is the payload.
 * The receiver looks the action up in eventListeners and hands the payload, as text, to each
 * stored callback. When a FragmentActivity host is destroyed, the receiver is detached and all
 * listeners are dropped.
 */
package com.didi.aam.thanos.fusion;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.bridge.JsCallback;
import com.didi.onehybrid.bridge.JsExport;
import com.didi.onehybrid.container.HybridableContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 混合页面的事件总线插件
 */

public class AMEventBusModule extends BaseHybridModule {

    /**
     * Maps an event name to the page callbacks waiting for it, in registration order; a callback
     * stays here and can be called many times until unregisterEventListener or the activity's
     * destruction.
     */
    private Map<String, List<JsCallback>> eventListeners = new HashMap<>();
    /**
     * One receiver serves every event; registerLocalReceiver adds one filter per event name to it.
     */
    private FusionBroadcastReceiver broadcastReceiver = new FusionBroadcastReceiver();
    /**
     * The events the receiver is attached to, so each gets its filter once.
     */
    private Set<String> receiverEvents = new HashSet<>();

    private LifecycleListener lifecycleListener = new LifecycleListener();

    public AMEventBusModule(HybridableContainer hybridContainer) {
        super(hybridContainer);
        // Only a FragmentActivity exposes a Lifecycle here; under any other activity the
        // ON_DESTROY cleanup never runs and the receiver stays attached.
        if (mHybridContainer.getActivity() != null && mHybridContainer.getActivity() instanceof FragmentActivity) {
            ((FragmentActivity) mHybridContainer.getActivity()).getLifecycle().addObserver(lifecycleListener);
        }
    }

    private class FusionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            // Actions with no page listener are dropped here, such as an event attached only
            // through registerBroadcast; intents without extras are dropped below even when
            // listeners exist.
            List<JsCallback> jsCallbacks = eventListeners.get(action);
            if (jsCallbacks == null) {
                return;
            }
            if (intent.getExtras() == null) {
                return;
            }
            // The page gets "data" as text: a String as it is, the booleans PrinterModule sends as
            // "true" or "false".
            Object data = intent.getExtras().get("data");
            // Example: fireEvent with data {"a":1} puts the JSON text into the intent, so each
            // listener gets that text unchanged.
            String json = data == null ? null : String.valueOf(data);
            List<JsCallback> callbacks = eventListeners.get(action);
            if (callbacks == null) {
                return;
            }
            for (JsCallback callback : callbacks) {
                callback.onCallBack(json);
            }
        }
    }

    @JsExport(name = "registerEventListener")
    public void registerEventListener(final JSONObject object, final JsCallback callback) {
        // The map is changed on the UI thread, the same thread LocalBroadcastManager delivers to
        // the receiver on, so updates do not race the receiver's lookups.
        mHybridContainer.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (object == null) {
                    return;
                }
                try {
                    // A missing "event" key reads as "", so the listener is filed under the empty
                    // name.
                    String event = object.optString("event");
                    List<JsCallback> jsCallbacks = eventListeners.get(event);
                    // The receiver is attached to the event unless it already is. Later listeners
                    // are appended to the list, and duplicates are appended again.
                    registerLocalReceiver(event);
                    if (jsCallbacks == null) {
                        List<JsCallback> callbacks = new ArrayList<>();
                        callbacks.add(callback);
                        eventListeners.put(event, callbacks);
                    } else {
                        eventListeners.get(event).add(callback);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @JsExport(name = "unregisterEventListener")
    public void unregisterEventListener(final JSONObject object, final JsCallback callback) {
        mHybridContainer.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (object == null) {
                    return;
                }
                String event = object.optString("event");
                // Drops every callback for the event, not only the one passed; the receiver keeps
                // its filter for the event and, finding no list, ignores later broadcasts for it.
                eventListeners.remove(event);
            }
        });

    }

    @JsExport(name = "fireEvent")
    public void fireEvent(JSONObject object, final JsCallback callback) {
        if (object == null) {
            return;
        }

        String event = object.optString("event");
        String data = object.optString("data");

        // The event name becomes the Intent action, which is what both the receiver's IntentFilter
        // and its eventListeners lookup match on; the "event" extra is not read by the receiver.
        Intent intent = new Intent(event);
        intent.putExtra("event", event);
        intent.putExtra("data", data);

        LocalBroadcastManager.getInstance(mHybridContainer.getActivity()).sendBroadcast(intent);
    }

    private void registerLocalReceiver(String event) {
        // receiverEvents.add returns false for a name already present, which stops a second filter
        // for the same event; with no activity nothing is recorded, so a later call can still
        // attach.
        if (mHybridContainer.getActivity() == null || !receiverEvents.add(event)) {
            return;
        }

        LocalBroadcastManager.getInstance(mHybridContainer.getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(event));
    }

    private void unregisterLocalReceiver() {
        if (mHybridContainer.getActivity() == null) {
            return;
        }

        // Detaches the receiver from all its filters at once; clearing receiverEvents lets
        // registerLocalReceiver attach it again later, while the listener lists are kept.
        LocalBroadcastManager.getInstance(mHybridContainer.getActivity()).unregisterReceiver(broadcastReceiver);
        receiverEvents.clear();
    }

    @JsExport(name = "registerBroadcast")
    public void registerBroadcast(JSONObject object, final JsCallback callback) {
        // Attaches the receiver without adding a listener, so broadcasts for the event are ignored
        // until registerEventListener adds one; the callback is answered with no value even when
        // object is null.
        if (object != null) {
            String event = object.optString("event");
            registerLocalReceiver(event);
        }

        callback.onCallBack();
    }

    @JsExport(name = "unregisterBroadcast")
    public void unregisterBroadcast(JSONObject object, final JsCallback callback) {
        // Detaches from every event, whatever object names, and never answers the callback.
        unregisterLocalReceiver();
    }

    private class LifecycleListener implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onDestroy(LifecycleOwner owner) {
            // Detaching first stops later broadcasts from reaching the callbacks that are about to
            // be cleared.
            unregisterLocalReceiver();
            for (List list : eventListeners.values()) {
                if (list != null) {
                    list.clear();
                }
            }
            eventListeners.clear();

            // Removing the observer keeps the destroyed activity's Lifecycle from holding this
            // module.
            owner.getLifecycle().removeObserver(lifecycleListener);
        }
    }
}
