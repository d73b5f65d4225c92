/*
 * Shows and hides one dialog for the Activity passed in, and outside touches do not close it. Both
 * calls quietly do nothing when the context is null, is not an Activity, or is finishing.
 */
package com.didi.aam.common.log;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.didi.aam.R;

public class LoadingDialog {

    private Dialog dialog;
    private Context context;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public void show() {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // Built on first show and reused afterwards, so hide and a later show act on the same
        // dialog.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.page_loading_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.business_dialog_page_loading);
        }
        dialog.show();
    }

    public void hide() {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // Hide is harmless before any show, because only a dialog that has been built and is
        // visible gets dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
