/*
 * Shows a reusable two-button warning dialog for a hybrid page and answers the page with which
 * button was pressed.
 */
package com.didi.aam.thanos.fusion;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.didi.aam.thanos.widget.FireWarningDialog;
import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.bridge.JsCallback;
import com.didi.onehybrid.bridge.JsExport;
import com.didi.onehybrid.container.HybridableContainer;

import org.json.JSONObject;

public class DialogModule extends BaseHybridModule {

    private Context activity;
    /**
     * Built once per module and reused, so every call reconfigures the same dialog.
     */
    private FireWarningDialog warningDialog;

    public DialogModule(HybridableContainer hybridContainer) {
        super(hybridContainer);
        this.activity = hybridContainer.getActivity();
        warningDialog = new FireWarningDialog(activity);
    }

    @JsExport(name = "removeFireWarningDialog")
    public void removeFireWarningDialog(final JSONObject object, final JsCallback callback) {
        // The id is read but its value is unused, so every call acts the same.
        object.optInt("id");
        // While the dialog is showing, a call is ignored and its callback is never answered;
        // otherwise both listeners are replaced, so only this call's callback gets the answer.
        if (!warningDialog.isShowing()) {
            warningDialog.setFirstText("我再想想").setFirstTextColor(Color.parseColor("#868A92"))
                    .setSecondText("确定解除").setSecondTextColor(Color.parseColor("#3A79CF"))
                    .setSecondClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The second button answers false and the first answers true, each
                            // before dismissing.
                            callback.onCallBack(false);
                            warningDialog.dismiss();
                        }
                    })
                    .setFirstClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            callback.onCallBack(true);
                            warningDialog.dismiss();
                        }
                    }).show();
        }
    }
}
