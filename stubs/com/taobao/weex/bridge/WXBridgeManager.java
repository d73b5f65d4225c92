// Stand-in for Weex's WXBridgeManager: a page's call to a module method is dispatched through
// WXModuleManager; what goes back to the page (callbacks) is written to the log, since no
// JavaScript runs.
package com.taobao.weex.bridge;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

public class WXBridgeManager {

    private static final String TAG = "WXBridgeManager";
    private static final WXBridgeManager sInstance = new WXBridgeManager();

    private WXBridgeManager() {
    }

    public static WXBridgeManager getInstance() {
        return sInstance;
    }

    public Object callModuleMethod(String instanceId, String moduleStr, String methodStr, JSONArray args) {
        return WXModuleManager.callModuleMethod(instanceId, moduleStr, methodStr, args);
    }

    public void callback(String instanceId, String callbackId, Object data) {
        callback(instanceId, callbackId, data, false);
    }

    public void callback(String instanceId, String callbackId, Object data, boolean keepAlive) {
        Log.i(TAG, "callback " + instanceId + " " + callbackId + (keepAlive ? " keepAlive " : " ")
                + (data instanceof String ? data : JSON.toJSONString(data)));
    }
}
