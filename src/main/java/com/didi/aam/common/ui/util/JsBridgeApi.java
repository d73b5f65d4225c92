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
    private Navigator presenter;
    private Activity activity;
    private EventBus dataManager;
    private DeviceInfo store;

    public JsBridgeApi(Navigator presenter,
                       Activity activity,
                       EventBus dataManager,
                       DeviceInfo store) {
        this.presenter = presenter;
        this.activity = activity;
        this.dataManager = dataManager;
        this.store = store;
    }

    /**
     * 打开二级页面
     */
    @JavaInterface4JS(value = "openWebview")
    public void openWebView(@Param("url") String url, @Param("title") String title,
                            @ParamCallback JsCallback callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onResult(ResponseStatus.FAILED_PARAM_ERROR);
            return;
        }
        presenter.openWebView(activity, title, url, null, null);
        callback.onResult(ResponseStatus.OK);
    }


    /**
     * js传递的配置信息
     */
    @JavaInterface4JS(value = "setAppConfig")
    public void getAppConfig(@Param("big_uid") String uid,
                             @Param("city_id") String city_id,
                             @Param("store_id") String store_id,
                             @Param("store_name") String store_name,
                             @ParamCallback JsCallback callback) {
        store.setChannel(city_id);
        store.setAppKey(store_id);
        store.setSource(store_name);
        store.setUserToken(uid);
        if (callback != null) {
            callback.onResult(ResponseStatus.OK);
        }
    }
}
