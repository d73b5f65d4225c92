/*
 * Overrides submitCode, which the base submit calls. It sends the session token with the flow's
 * cell, the typed code and the code type. errno 0 ends the flow with RESULT_OK, and any other
 * errno clears the field for another try.
 */
package com.didi.unifylogin.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.DeleteAccountParam;
import com.didi.unifylogin.base.net.pojo.response.DeleteAccountResponse;
import com.didi.unifylogin.contract.SettingView;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.callback.BaseCallback;

/**
 * The last step of deleting the account: the code sent to its cell confirms the deletion.
 */
public class DeleteAccountCodePresenter extends BasePresenter {

    public DeleteAccountCodePresenter(@NonNull SettingView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void submitCode() {
        view.showLoading(null);
        // The typed code goes into the model first, because the request reads it back from there.
        model.setCode(view.getCode());
        DeleteAccountParam param = new DeleteAccountParam(context, getScene())
                .setToken(LoginStore.getInstance().getToken())
                .setCell(model.getCell())
                .setCode(model.getCode())
                .setCodeType(model.getCodeType());
        LoginModel.getNet(context).deleteAccount(param, new BaseCallback<DeleteAccountResponse>(view) {
            @Override
            protected boolean handleResponse(DeleteAccountResponse response) {
                if (response.errno != 0) {
                    view.onCancel();
                    return false;
                }
                view.onFlowFinish(Activity.RESULT_OK);
                return true;
            }
        });
    }
}
