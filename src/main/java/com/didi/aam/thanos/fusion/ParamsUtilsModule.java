/*
 * Hands the hybrid page two values held in OilVoiceHelper, the store id and the user's real name,
 * each wrapped in a one-key JSON object. The callback is always answered, even if building the
 * object failed.
 */
package com.didi.aam.thanos.fusion;

import com.didi.aam.common.log.OilVoiceHelper;
import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.bridge.JsCallback;
import com.didi.onehybrid.bridge.JsExport;
import com.didi.onehybrid.container.HybridableContainer;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsUtilsModule extends BaseHybridModule {

    public ParamsUtilsModule(HybridableContainer hybridContainer) {
        super(hybridContainer);
    }

    @JsExport(name = "getStoreId")
    public void getStoreId(JSONObject object, JsCallback callback) {
        JSONObject result = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a null storeId returns an
            // empty object.
            result.put("storeId", OilVoiceHelper.storeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onCallBack(result);
    }

    @JsExport(name = "getRealName")
    public void getRealName(JSONObject object, JsCallback callback) {
        JSONObject result = new JSONObject();
        try {
            result.put("realName", OilVoiceHelper.realName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onCallBack(result);
    }
}
