/*
 * Binds a new phone number after the user enters the code sent to the old one. showHint keeps the
 * base hint but replaces the subtitle with a prompt for the old number's code. submit sends the
 * old cell, code and code type together with the new cell, new code and new code type in one
 * request. The new-number values are read from the model, so an earlier step must have stored
 * them. A failed reply shows an error and cancels the view, and a success finishes the flow with
 * RESULT_OK.
 */
package com.didi.unifylogin.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.SetCellParam;
import com.didi.unifylogin.base.net.pojo.response.SetCellResponse;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.contract.SettingView;
import com.didichuxing.foundation.rpc.RpcService;

import java.io.IOException;

public class SetCellCodePresenter extends BasePresenter {

    public SetCellCodePresenter(@NonNull SettingView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void showHint() {
        super.showHint();
        // This runs after super.showHint(), so it overrides any subtitle the base class set.
        view.setSubTitle(context.getString(R.string.login_unify_input_old_cell_code));
    }

    @Override
    public void submit() {
        view.showLoading(null);
        // The typed code is the old number's code. The new number's code must already be in the
        // model through setNewCode.
        model.setCode(view.getCode());
        SetCellParam setCellParam = new SetCellParam(context, getScene())
                .setCell(model.getCell())
                .setCode(model.getCode())
                .setCodeType(model.getCodeType())
                .setNewCell(model.getNewCell())
                .setNewCode(model.getNewCode())
                .setNewCodeType(model.getNewCodeType())
                .setToken(LoginStore.getInstance().getToken());

        LoginModel.getNet(context).setCell(setCellParam, new RpcService.Callback<SetCellResponse>() {
            public void onSuccess(SetCellResponse response) {
                handleResponse(response);
            }

            // 处理应答消息
            public void handleResponse(SetCellResponse response) {
                view.hideLoading();
                if (response == null) {
                    view.showError(context.getResources().getString(R.string.login_unify_net_error));
                    return;
                }
                // A rejection both shows the message and cancels the view. A null reply or a
                // transport failure only shows the error and leaves the screen open.
                if (response.errno != 0) {
                    String error = !TextUtils.isEmpty(response.error) ? response.error : context
                            .getResources().getString(R.string.login_unify_net_error);
                    view.showError(error);
                    view.onCancel();
                } else {
                    view.onFlowFinish(Activity.RESULT_OK);
                }
            }

            @Override
            public void onFailure(IOException e) {
                view.hideLoading();
                view.showError(context.getResources().getString(R.string.login_unify_net_error));
            }
        });
    }
}
