/*
 * Lets a hybrid page lower the stored count of fire or risk-car warnings. Each call decreases the
 * count through ReactBridge using the page's activity, then passes the count read back afterwards
 * to OilVoiceHelper. The callback is never answered.
 */
package com.didi.aam.thanos.fusion;

import android.content.Context;

import com.didi.aam.common.log.OilVoiceHelper;
import com.didi.aam.common.log.ReactBridge;
import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.bridge.JsCallback;
import com.didi.onehybrid.bridge.JsExport;
import com.didi.onehybrid.container.HybridableContainer;

import org.json.JSONObject;

public class PreWarningUtilsModule extends BaseHybridModule {

    private Context context;

    public PreWarningUtilsModule(HybridableContainer hybridContainer) {
        super(hybridContainer);
        context = hybridContainer.getActivity();
    }

    @JsExport(name = "decreaseFireWarningCount")
    public void decreaseFireWarningCount(JSONObject object, JsCallback callback) {
        ReactBridge.decreaseFireWarningCount(context);
        // Reading after the decrease means the notified value already includes this call's change.
        OilVoiceHelper.notifyFire(ReactBridge.getFireWarningCount(context));
    }

    @JsExport(name = "decreaseRiskCarWarningCount")
    public void decreaseRiskCarWarningCount(JSONObject object, JsCallback callback) {
        ReactBridge.decreaseRiskCarWarningCount(context);
        OilVoiceHelper.notifyRiskCar(ReactBridge.getRiskCarWarningCount(context));
    }
}
