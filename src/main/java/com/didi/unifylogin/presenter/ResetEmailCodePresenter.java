/*
 * Finishes an email change once the user enters a verification code. submit copies the typed code
 * into the shared model and sends it with the cell, new email, session token and code type to the
 * reset-email endpoint. A nonzero errno cancels the view. Otherwise the new email is saved in the
 * login store, and the flow closes with RESULT_OK only when the user presses the button on the
 * confirmation dialog.
 */
package com.didi.unifylogin.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.ResetEmailParam;
import com.didi.unifylogin.base.net.pojo.response.SetEmailResponse;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.callback.BaseCallback;
import com.didi.unifylogin.contract.SettingView;

public class ResetEmailCodePresenter extends BasePresenter {
    public ResetEmailCodePresenter(@NonNull SettingView view, @NonNull Context context) {
        super(view, context);
    }


    @Override
    public void submit() {
        view.showLoading(null);
        // The code is written into the model first so that the request below reads it back from
        // there, as it does for the cell and the new email.
        model.setCode(view.getCode());
        ResetEmailParam resetEmailParam = new ResetEmailParam(context, getScene())
                .setCell(model.getCell())
                .setCode(model.getCode())
                .setNewEmail(model.getNewEmail())
                .setToken(LoginStore.getInstance().getToken())
                .setCodeType(getNewCodeType());
        LoginModel.getNet(context).resetEmail(resetEmailParam, new BaseCallback<SetEmailResponse>(view) {
            @Override
            protected boolean handleResult(SetEmailResponse response) {
                // Any nonzero errno cancels the view and returns false to BaseCallback, and the
                // login store is left as it was.
                if (response.errno != 0) {
                    view.onCancel();
                    return false;
                }
                LoginStore.getInstance().setEmail(response.email);
                view.showInfoDialog(context.getString(R.string.login_unify_activated_dialog_title),
                        context.getString(R.string.login_unify_activated_dialog_msg),
                        context.getString(R.string.login_unify_str_know_btn), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The flow ends only from this button, so the screen stays open
                                // while the dialog is showing.
                                view.onFlowFinish(Activity.RESULT_OK);
                            }
                        });
                return true;
            }
        });
    }
}
