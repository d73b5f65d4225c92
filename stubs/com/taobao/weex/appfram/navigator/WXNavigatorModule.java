// Stand-in for Weex's navigator module: push opens the URL with a VIEW intent, pop finishes the
// page's activity. No navigation-bar setter is installed, so the nav-bar calls report failure
// unless a subclass handles them.
package com.taobao.weex.appfram.navigator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXModule;

public class WXNavigatorModule extends WXModule {

    private static final String MSG_SUCCESS = "WX_SUCCESS";
    private static final String MSG_FAILED = "WX_FAILED";

    @JSMethod
    public void push(String param, JSCallback callback) {
        String result = MSG_FAILED;
        try {
            String url = JSON.parseObject(param).getString("url");
            if (!TextUtils.isEmpty(url)) {
                // Unlike Weex's module, which adds its own Weex intent category to this intent,
                // the stub sends a bare VIEW intent, so any app that handles the URL may open it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (!(mWXSDKInstance.getContext() instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mWXSDKInstance.getContext().startActivity(intent);
                result = MSG_SUCCESS;
            }
        } catch (Exception e) {
            // bad options or no activity for the url
        }
        reply(callback, result);
    }

    @JSMethod
    public void pop(String param, JSCallback callback) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            reply(callback, MSG_SUCCESS);
            ((Activity) mWXSDKInstance.getContext()).finish();
        } else {
            reply(callback, MSG_FAILED);
        }
    }

    @JSMethod
    public void setNavBarHidden(String param, String callbackId) {
        WXBridgeManager.getInstance().callback(mWXSDKInstance.getInstanceId(), callbackId, MSG_FAILED);
    }

    @JSMethod
    public void setNavBarTitle(String param, JSCallback callback) {
        reply(callback, MSG_FAILED);
    }

    @JSMethod
    public void setNavBarRightItem(String param, JSCallback callback) {
        reply(callback, MSG_FAILED);
    }

    @JSMethod
    public void clearNavBarRightItem(String param, JSCallback callback) {
        reply(callback, MSG_FAILED);
    }

    private static void reply(JSCallback callback, String result) {
        if (callback != null) {
            callback.invoke(result);
        }
    }
}
