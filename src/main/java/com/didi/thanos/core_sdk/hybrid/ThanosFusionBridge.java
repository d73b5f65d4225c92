package com.didi.thanos.core_sdk.hybrid;

import com.didi.onehybrid.bridge.FusionRequest;
import com.didi.onehybrid.bridge.HybridBridge;
import com.didi.onehybrid.bridge.JsCallback;
import com.didi.onehybrid.container.HybridableContainer;

import org.json.JSONException;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The Fusion bridge of a Weex page: a page's call reaches the Fusion module method named in the
 * request, with the page's callback behind a ThanosFusionCallbackToJS.
 */
public class ThanosFusionBridge extends HybridBridge {

    private static final AtomicLong sNextTrace = new AtomicLong();

    public ThanosFusionBridge(HybridableContainer container) {
        super(container);
    }

    public Object invokeNativeMethodForThanos(FusionRequest request, JsCallback callback) throws JSONException {
        String traceId = request.getClassName() + "." + request.getMethodName() + "#" + sNextTrace.incrementAndGet();
        return invokeNativeMethod(request, new ThanosFusionCallbackToJS(this, callback, traceId));
    }
}
