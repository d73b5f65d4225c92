/*
 * Forwards a hybrid page's HTTP request to the gateway through ThanosApi and returns the response
 * JSON to the page. fetch reads the target "api", the "method" and the "data" body. sendRequest
 * flattens the body into a parameter map, adds the store id and duty from OilVoiceHelper, and
 * sends it as GET or POST. Both success and failure answer the callback with a BeanThanos JSON,
 * and failures are also reported as an "on_request_failed" tracking event.
 */
package com.didi.aam.thanos.fusion;

import com.didi.aam.thanos.api.ThanosApi;
import com.didi.aam.thanos.bean.BaseBean;
import com.didi.aam.thanos.bean.BeanThanos;
import com.didi.aam.thanos.network.ApiCallback;
import com.didi.aam.thanos.network.ServiceFactory;
import com.didi.aam.common.log.OilVoiceHelper;
import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.bridge.JsCallback;
import com.didi.onehybrid.bridge.JsExport;
import com.didi.onehybrid.container.HybridableContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayRequest extends BaseHybridModule {

    public GatewayRequest(HybridableContainer hybridContainer) {
        super(hybridContainer);
    }

    @JsExport(name = "fetch")
    public void fetch(final JSONObject object, final JsCallback callback) {
        // object must not be null; absent keys read as "", so a missing method sends nothing.
        String api = object.optString("api");
        String method = object.optString("method");

        sendRequest(api, method, object.opt("data"), callback);
    }

    private void sendRequest(final String url, final String method, final Object data, final JsCallback callback) {
        JSONObject jsonData = null;
        // Any body that is not a JSON object, such as an array or a string, is replaced by an
        // empty object, so only storeId and duty are sent.
        if (data == null) {
            jsonData = new JSONObject();
        } else if (data instanceof JSONObject) {
            jsonData = (JSONObject) data;
        } else {
            jsonData = new JSONObject();
        }
        Map<String, Object> params;
        try {
            // Example: {"page":1} becomes a map of page, storeId and duty. If toMap throws, the
            // empty map sends no parameters at all, not even storeId or duty.
            params = OilVoiceHelper.toMap(jsonData);
            params.put("storeId", OilVoiceHelper.storeId);
            params.put("duty", OilVoiceHelper.duty);
        } catch (JSONException e) {
            params = new HashMap<>();
        }

        // A final copy is needed because params is assigned in both the try and the catch, and the
        // anonymous callbacks capture it.
        final Map<String, Object> requestParams = params;

        // Matched case-insensitively, so "GET" and "Get" both work; any other method sends nothing
        // and the callback is never answered.
        if ("get".equalsIgnoreCase(method)) {
            ServiceFactory.createService(ThanosApi.class,
                    url).getThanos(requestParams, new ApiCallback() {
                @Override
                public void onReqSuccess(BaseBean respBean) {
                    handleResponse((BeanThanos) respBean);
                }

                public void handleResponse(BeanThanos response) {
                    if (response == null) {
                        // A null response still answers with the JSON of a default BeanThanos.
                        callback.onCallBack(new BeanThanos().buildJson());
                    } else {
                        callback.onCallBack(response.buildJson());
                    }
                }

                @Override
                public void onReqFailure(int status, String msg) {
                    BeanThanos thanos = new BeanThanos();
                    thanos.status = status;
                    thanos.msg = msg;
                    callback.onCallBack(thanos.buildJson());

                    // putAll runs last, so a request parameter named "url" or "msg" replaces the
                    // value set above in the tracked event.
                    Map<String, Object> params = new HashMap<>();
                    params.put("errorCode", status);
                    params.put("msg", msg);
                    params.put("url", url);
                    params.putAll(requestParams);
                    OilVoiceHelper.trackEvent("on_request_failed", params);
                }
            });
        } else if ("post".equalsIgnoreCase(method)) {
            // Same handling as the GET branch, sent through postThanos.
            ServiceFactory.createService(ThanosApi.class,
                    url).postThanos(requestParams, new ApiCallback() {
                @Override
                public void onReqSuccess(BaseBean respBean) {
                    handleResponse((BeanThanos) respBean);
                }

                public void handleResponse(BeanThanos response) {
                    if (response == null) {
                        callback.onCallBack(new BeanThanos().buildJson());
                    } else {
                        callback.onCallBack(response.buildJson());
                    }
                }

                @Override
                public void onReqFailure(int status, String msg) {
                    BeanThanos thanos = new BeanThanos();
                    thanos.status = status;
                    thanos.msg = msg;
                    callback.onCallBack(thanos.buildJson());

                    Map<String, Object> params = new HashMap<>();
                    params.put("errorCode", status);
                    params.put("msg", msg);
                    params.put("url", url);
                    params.putAll(requestParams);
                    OilVoiceHelper.trackEvent("on_request_failed", params);
                }
            });
        }
    }
}
