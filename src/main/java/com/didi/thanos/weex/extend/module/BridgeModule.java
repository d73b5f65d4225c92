/*
 * Weex module giving JS page-load statistics, a loading indicator, phone dialing, app info, event
 * tracking and a local-broadcast event bus. registerEventListener keeps JS callbacks per event id
 * in mCallbacks and, for each new id, adds an IntentFilter for that id to the single mReceiver.
 * fireEvent broadcasts an Intent whose action is the id, and the receiver hands its data extra,
 * parsed with fastjson, to every callback stored under that action. clearEventListener, also run
 * on activity destroy, detaches the receiver and empties the map; invokeOnBack gives the stored
 * "activity_back" listeners the back press.
 */
package com.didi.thanos.weex.extend.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.didi.thanos.weex.IOmegaThanosPage;
import com.didi.thanos.weex.ThanosContainer;
import com.didi.thanos.weex.ThanosPageActivity;
import com.didi.thanos.weex.ThanosView;
import com.didi.thanos.weex.util.AppUtil;
import com.didi.thanos.weex.util.ThanosRecorder;
import com.didichuxing.omega.sdk.analysis.OmegaTH;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BridgeModule extends ThanosModule implements IBridgeModule {

    /**
     * Maps event id to callbacks; unregisterEventListener can leave a list empty, and invokeOnBack
     * treats an empty list like a missing one.
     */
    private Map<String, List<JSCallback>> mCallbacks = new HashMap<>();

    @JSMethod
    public void statisticsPageLoad(String args, JSCallback callback) {
        try {
            // Missing args, or JSON without a non-empty url and loadTime, ends without reporting;
            // optString yields "" for absent keys.
            if (TextUtils.isEmpty(args)) {
                return;
            }
            JSONObject json = new JSONObject(args);
            String url = json.optString("url");
            String loadTime = json.optString("loadTime");

            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(loadTime)) {
                return;
            }

            ThanosRecorder.reportLoadTimeFromJSBridge(url, loadTime);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod
    public void showHub(String msg, JSCallback callback) {
        try {
            Context context = getContext();
            // Only a ThanosPageActivity host shows the loading view; in any other context the call
            // does nothing.
            if (context instanceof ThanosPageActivity) {
                ((ThanosPageActivity) context).showLoading(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod
    public void hideHub(JSCallback callback) {
        try {
            Context context = getContext();
            if (context instanceof ThanosPageActivity) {
                ((ThanosPageActivity) context).hideLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod
    public void call(String telephony, JSCallback callback) {
        try {
            Context context = getContext();
            if (null != context) {
                // The number is prefixed with the tel: scheme, so "123" becomes "tel:123".
                AppUtil.call(context, "tel:" + telephony);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod
    public void getAppInfo(JSCallback callback) {
        // Nothing is computed without a callback; the result looks like {"packageName": ...} and
        // invokeAndKeepAlive leaves the callback usable for later calls.
        if (callback != null) {
            try {
                String packageName = AppUtil.getPackageName(getContext());
                Map<String, String> map = new HashMap<>();
                map.put("packageName", packageName);
                callback.invokeAndKeepAlive(new JSONObject(map).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JSMethod
    public void trackEvent(String args, JSCallback callback) {
        try {
            JSONObject json = new JSONObject(args);
            String eventId = json.optString("eventId");
            JSONObject paramsJson = json.optJSONObject("params");

            Map<String, Object> paramsMap = null;
            // Every param value is converted with optString, so {"n":3} becomes n="3"; without
            // params the map stays null.
            if (paramsJson != null) {
                paramsMap = new HashMap<>();
                Iterator iterator = paramsJson.keys();
                String key;
                while (iterator.hasNext()) {
                    key = (String) iterator.next();
                    paramsMap.put(key, paramsJson.optString(key));
                }
            }
            // Nothing is tracked for an empty eventId or when no Thanos page is found; the page
            // supplies the version, module id, module version and url for the tracker.
            if (!TextUtils.isEmpty(eventId)) {
                IOmegaThanosPage omegaThanosPage = getOmegaThanosPage();
                if (omegaThanosPage != null) {
                    new OmegaTH(omegaThanosPage.getThanosVersion(), omegaThanosPage.getModuleId(), omegaThanosPage.getModuleVersion(), omegaThanosPage.getModuleUrl()).trackEvent(eventId, paramsMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod
    public void recordCustomPageEnd(JSCallback callback) {
        // Looks up the ThanosView of this Weex instance by its instance id in the container and
        // records the page end on it.
        Context context = mWXSDKInstance.getContext();
        if (context instanceof ThanosContainer) {
            ThanosView thanosView = ((ThanosContainer) context).getThanosViewById(mWXSDKInstance.getInstanceId());
            if (thanosView != null) {
                thanosView.recordPageEnd();
            }
        }
    }

    /**
     * Returns the container's ThanosView for this instance, which serves as the IOmegaThanosPage;
     * returns null outside a ThanosContainer.
     */
    private IOmegaThanosPage getOmegaThanosPage() {
        Context context = mWXSDKInstance.getContext();
        if (context instanceof ThanosContainer) {
            return ((ThanosContainer) context).getThanosViewById(mWXSDKInstance.getInstanceId());
        }
        return null;
    }

    @JSMethod
    public void registerEventListener(String eventId, JSCallback callback) {
        if (!TextUtils.isEmpty(eventId) && callback != null) {
            // Only the first callback for an id registers a broadcast filter; later ones,
            // including the same callback again, are appended and each copy is invoked.
            if (mCallbacks.get(eventId) == null) {
                registerBroadcast(eventId);
                List<JSCallback> callbacks = new ArrayList<>();
                callbacks.add(callback);
                mCallbacks.put(eventId, callbacks);
            } else {
                mCallbacks.get(eventId).add(callback);
            }
        }
    }

    @JSMethod
    public void unregisterEventListener(String eventId) {
        if (eventId != null && mCallbacks.get(eventId) != null) {
            // The receiver keeps its filter for this id, so the emptied list stays with it and a
            // later callback for the id is appended without a second filter.
            mCallbacks.get(eventId).clear();
        }
    }

    @JSMethod
    public void clearEventListener() {
        // Unregistering removes every filter held by mReceiver at once, and emptying the map
        // afterwards lets the next registerEventListener call add filters again.
        unregisterBroadcast();
        for (List<JSCallback> jsCallbacks : mCallbacks.values()) {
            if (jsCallbacks != null) {
                jsCallbacks.clear();
            }
        }
        mCallbacks.clear();
    }

    @JSMethod
    public void fireEvent(String eventId, String data) {
        try {
            // The event id is the Intent action, so only a receiver whose filter names that id
            // receives it; failures are dropped silently.
            Intent intent = new Intent(eventId);
            intent.putExtra(EVENT, eventId);
            intent.putExtra(DATA, data);
            LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Detaches the receiver when the page goes away, so it is not left registered with
        // LocalBroadcastManager.
        clearEventListener();
    }

    /**
     * One receiver instance serves all event ids; each registerBroadcast call adds another filter
     * to it.
     */
    private WeexBroadcastReceiver mReceiver = new WeexBroadcastReceiver();
    public static final String EVENT = "event";
    public static final String DATA = "data";

    private void registerBroadcast(String eventId) {
        // Without an instance or context no filter is added, although registerEventListener still
        // stores the callbacks.
        if (TextUtils.isEmpty(eventId) || mWXSDKInstance == null || mWXSDKInstance.getContext() == null) {
            return;
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mWXSDKInstance.getContext());
        localBroadcastManager.registerReceiver(mReceiver, new IntentFilter(eventId));
    }

    private void unregisterBroadcast() {
        if (mWXSDKInstance == null || mWXSDKInstance.getContext() == null) {
            return;
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mWXSDKInstance.getContext());
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

    private class WeexBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Callbacks are found by action, which equals the event id set by fireEvent.
            List<JSCallback> jsCallbacks = mCallbacks.get(action);
            if (jsCallbacks == null) {
                return;
            }
            try {
                com.alibaba.fastjson.JSONObject data = null;
                // The data extra is parsed as a fastjson object; a parse error ends delivery
                // silently for all callbacks.
                if (intent.getExtras() != null) {
                    data = JSON.parseObject(intent.getExtras().getString(DATA));
                }
                List<JSCallback> callbacks = mCallbacks.get(action);
                if (callbacks != null) {
                    for (JSCallback callback : callbacks) {
                        callback.invokeAndKeepAlive(data);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public boolean invokeOnBack() {
        List<JSCallback> callbacks = mCallbacks.get("activity_back");
        // Returns true only when at least one activity_back listener exists and was invoked.
        if (callbacks != null && !callbacks.isEmpty()) {
            for (JSCallback callback : callbacks) {
                callback.invokeAndKeepAlive(null);
            }
            return true;
        }
        return false;
    }
}
