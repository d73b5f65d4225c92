/*
 * Two Java methods tagged for the JavaScript bridge with JavaInterface4JS, with Param names on
 * their arguments and a JsCallback for the result. openWebView checks its url and asks the
 * Navigator to open a page, using the stored Activity as the context. setAppConfig copies four
 * values from the page into the shared DeviceInfo. Each method reports a ResponseStatus through
 * the callback it is given.
 */
package com.didi.aam.common.ui.util;

import android.app.Activity;
import android.text.TextUtils;

import com.didi.aam.common.jsbridge.annotation.JavaInterface4JS;
import com.didi.aam.common.jsbridge.annotation.Param;
import com.didi.aam.common.jsbridge.annotation.ParamCallback;
import com.didi.aam.common.ui.util.jsbridge.JsCallback;
import com.didi.aam.common.ui.util.jsbridge.ResponseStatus;
import com.didi.aam.core.event.EventBus;
import com.didi.aam.common.log.DeviceInfo;
import com.didi.aam.common.log.Navigator;

public class JsBridgeApi {
    private Navigator navigator;
    private Activity activity;
    private EventBus eventBus;
    private DeviceInfo deviceInfo;

    public JsBridgeApi(Navigator navigator,
                       Activity activity,
                       EventBus eventBus,
                       DeviceInfo deviceInfo) {
        this.navigator = navigator;
        this.activity = activity;
        this.eventBus = eventBus;
        this.deviceInfo = deviceInfo;
    }

    /**
     * 打开二级页面
     */
    @JavaInterface4JS(value = "openWebview")
    public void openWebView(@Param("url") String url, @Param("title") String title,
                            @ParamCallback JsCallback callback) {
        // TextUtils.isEmpty covers both null and empty, so either one reports FAILED_PARAM_ERROR
        // and returns before any navigation.
        if (TextUtils.isEmpty(url)) {
            callback.onResult(ResponseStatus.FAILED_PARAM_ERROR);
            return;
        }
        // Title comes before url in this call, and the last two arguments are passed as null.
        navigator.openWebView(activity, title, url, null, null);
        callback.onResult(ResponseStatus.OK);
    }


    /**
     * js传递的配置信息
     */
    @JavaInterface4JS(value = "setAppConfig")
    public void setAppConfig(@Param("big_uid") String uid,
                             @Param("city_id") String cityId,
                             @Param("store_id") String storeId,
                             @Param("store_name") String storeName,
                             @ParamCallback JsCallback callback) {
        // Values are mapped by position, not by name: city_id becomes the channel, store_id the
        // app key, store_name the source and big_uid the user token. Each is passed on as
        // received, nulls included.
        deviceInfo.setChannel(cityId);
        deviceInfo.setAppKey(storeId);
        deviceInfo.setSource(storeName);
        deviceInfo.setUserToken(uid);
        // A missing callback is allowed here; the four values are stored either way.
        if (callback != null) {
            callback.onResult(ResponseStatus.OK);
        }
    }
}
