/*
 * Wraps a JsCallback and forwards each onCallBack to it with the arguments unchanged, doing
 * nothing when the wrapped callback is null. The constructor also keeps the bridge, the trace id
 * and the bridge's runtime info in fields.
 */
package com.didi.thanos.core_sdk.hybrid;

import com.didi.onehybrid.bridge.HybridBridge;
import com.didi.onehybrid.bridge.JsCallback;
import com.didi.onehybrid.devmode.FusionRuntimeInfo;

/**
 * 对JSCallback代理类
 */
public class ThanosFusionCallbackToJS implements JsCallback {

    private JsCallback callbackFunction;

    public ThanosFusionCallbackToJS(HybridBridge bridge, JsCallback callback, String traceId) {
        this.callbackFunction = callback;
        this.bridge = bridge;
        this.traceId = traceId;
        fusionRuntimeInfo = bridge.getFusionRuntimeInfo();
    }

    private HybridBridge bridge;
    private String traceId;
    private FusionRuntimeInfo fusionRuntimeInfo;

    @Override
    public void onCallBack(Object... v) {
        if (callbackFunction != null) {
            callbackFunction.onCallBack(v);
        }

    }
}
