/*
 * Overrides the Weex navigator module: push opens a URL as a Thanos page when possible, and the
 * nav bar methods act on the title of a ThanosPageActivity host.
 */
package com.didi.thanos.weex.extend.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.didi.thanos.weex.ThanosBridge;
import com.didi.thanos.weex.ThanosPageActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.appfram.navigator.WXNavigatorModule;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigatorModule extends WXNavigatorModule {
    private static final String URL = "url";

    @Override
    @JSMethod
    public void push(String jsonObject, JSCallback callback) {
        try {
            JSONObject object = new JSONObject(jsonObject);
            String url = object.optString(URL);
            // When routeToThanosPageWithUrl returns false, the url goes to the Bridge module's
            // openWebViewURL on the same instance; an empty url or invalid JSON does nothing.
            if (!TextUtils.isEmpty(url) && !ThanosBridge.routeToThanosPageWithUrl(mWXSDKInstance.getContext(),
                    url, null)) {
                String instanceID = mWXSDKInstance.getInstanceId();
                JSONArray args = new JSONArray();
                args.add(url);
                WXBridgeManager.getInstance().callModuleMethod(instanceID, "Bridge",
                        "openWebViewURL", args);
            }
        } catch (Exception e) {
        }
    }

    @Override
    @JSMethod
    public void setNavBarHidden(String args, String callbackId) {
        String flag = "WX_FAILED";
        try {
            JSONObject json = new JSONObject(args);
            // A missing hidden key reads as 0, which shows the title.
            int hidden = json.optInt("hidden");

            if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof ThanosPageActivity) {
                try {
                    ThanosPageActivity thanosPageActivity = (ThanosPageActivity) mWXSDKInstance.getContext();
                    // Values other than 0 or 1 change nothing.
                    switch (hidden) {
                        case 0:
                            thanosPageActivity.showTitle();
                            break;
                        case 1:
                            thanosPageActivity.hideTitle();
                            break;
                    }
                } catch (Exception e) {
                }
            }
            // Success is reported whenever args parse as JSON, even with no ThanosPageActivity
            // host or an unknown value; only a JSONException leaves WX_FAILED.
            flag = "WX_SUCCESS";
        } catch (JSONException e) {
        }
        // The result string goes back through the bridge under the given callbackId.
        WXBridgeManager.getInstance().callback(mWXSDKInstance.getInstanceId(), callbackId, flag);
    }

    @Override
    @JSMethod
    public void setNavBarTitle(String jsonObject, JSCallback callback) {
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof ThanosPageActivity) {
            try {
                ThanosPageActivity thanosPageActivity = (ThanosPageActivity) mWXSDKInstance.getContext();
                JSONObject object = new JSONObject(jsonObject);
                // A missing title throws, which is swallowed and leaves the title unchanged; a
                // host that is not a ThanosPageActivity is ignored.
                thanosPageActivity.setNaviTitle(object.getString("title"));
            } catch (Exception e) {
            }
        }
    }

}
