/*
 * Shows and hides one loading dialog for a hybrid page, built once from the container's activity;
 * both calls ignore their arguments and never answer the callback.
 */
package com.didi.aam.thanos.fusion;

import android.app.Activity;

import com.didi.aam.common.log.LoadingDialog;
import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.bridge.JsCallback;
import com.didi.onehybrid.bridge.JsExport;
import com.didi.onehybrid.container.HybridableContainer;

import org.json.JSONObject;

public class LoadingModule extends BaseHybridModule {

    /**
     * Created in the constructor and shared by show and hide, so repeated shows reuse one dialog.
     */
    protected LoadingDialog loadingDialog;
    private Activity activity;

    public LoadingModule(HybridableContainer hybridContainer) {
        super(hybridContainer);
        this.activity = hybridContainer.getActivity();
        this.loadingDialog = new LoadingDialog(activity);
    }

    @JsExport(name = "show")
    public void show(final JSONObject object, final JsCallback callback) {
        loadingDialog.show();
    }

    @JsExport(name = "hide")
    public void hide(final JSONObject object, final JsCallback callback) {
        loadingDialog.hide();
    }
}
