/*
 * Writes a hybrid page's "content" string to Logcat under the tag "ThanosLog", with one exported
 * method per level (verbose, error, info, debug, warn). Each method then answers the callback with
 * no value once the line is written.
 */
package com.didi.aam.thanos.fusion;

import android.util.Log;

import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.bridge.JsCallback;
import com.didi.onehybrid.bridge.JsExport;
import com.didi.onehybrid.container.HybridableContainer;

import org.json.JSONObject;

public class LogModule extends BaseHybridModule {

    public LogModule(HybridableContainer hybridContainer) {
        super(hybridContainer);
    }

    @JsExport(name = "logv")
    public void logv(final JSONObject object, final JsCallback callback) {
        // A missing "content" key logs an empty line; a null object throws before anything is
        // logged or answered.
        String content = object.optString("content");
        Log.v("ThanosLog", content);
        callback.onCallBack();
    }

    @JsExport(name = "loge")
    public void loge(final JSONObject object, final JsCallback callback) {
        String content = object.optString("content");
        Log.e("ThanosLog", content);
        callback.onCallBack();
    }

    @JsExport(name = "logi")
    public void logi(final JSONObject object, final JsCallback callback) {
        String content = object.optString("content");
        Log.i("ThanosLog", content);
        callback.onCallBack();
    }

    @JsExport(name = "logd")
    public void logd(final JSONObject object, final JsCallback callback) {
        String content = object.optString("content");
        Log.d("ThanosLog", content);
        callback.onCallBack();
    }

    @JsExport(name = "logw")
    public void logw(final JSONObject object, final JsCallback callback) {
        String content = object.optString("content");
        Log.w("ThanosLog", content);
        callback.onCallBack();
    }
}
