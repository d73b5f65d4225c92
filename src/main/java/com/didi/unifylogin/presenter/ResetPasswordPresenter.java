/*
 * Changes the account password using the old and new passwords typed in the view. changePassword
 * shows loading, sends the cell, both passwords and the session token, and then handles the reply
 * in three ways. A null reply or a transport failure shows the generic network error. A nonzero
 * errno shows the server's message, or the generic one when the server sent none, and logs an
 * event with the errno. A zero errno finishes the flow with RESULT_OK and logs a success event.
 * Each of these paths hides the loading indicator first.
 */
package com.didi.unifylogin.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.ResetPasswordParam;
import com.didi.unifylogin.base.net.pojo.response.BaseResponse;
import com.didi.unifylogin.base.presenter.LoginFlowPresenter;
import com.didi.unifylogin.presenter.view.DialogView;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.EventTracker;
import com.didi.unifylogin.contract.SecurityView;
import com.didichuxing.foundation.rpc.RpcService;

import java.io.IOException;

public class ResetPasswordPresenter extends LoginFlowPresenter<SecurityView> implements DialogView {

    public ResetPasswordPresenter(@NonNull SecurityView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void changePassword() {
        view.showLoading(null);
        // The passwords come straight from the view and are never stored in the model. Only the
        // cell and the scene number are read from shared state.
        ResetPasswordParam resetPasswordParam = new ResetPasswordParam(context, model.getSceneNum())
                .setCell(model.getCell())
                .setOldPassword(view.getOldPassword())
                .setNewPassword(view.getNewPassword())
                .setToken(LoginStore.getInstance().getToken());

        LoginModel.getNet(context).resetPassword(resetPasswordParam, new RpcService.Callback<BaseResponse>() {
            public void onSuccess(BaseResponse response) {
                handleResponse(response);
            }

            // 处理应答消息
            public void handleResponse(BaseResponse response) {

                // Loading is hidden before any branch runs, so it does not stay visible whichever
                // of the three outcomes follows.
                view.hideLoading();
                if (response == null) {
                    view.showError(context.getResources().getString(R.string.login_unify_net_error));
                    return;
                }
                if (response.errno != 0) {
                    // An empty or null server message falls back to the generic network-error
                    // string, so the user always sees some text.
                    String error = !TextUtils.isEmpty(response.error) ? response.error : context
                            .getResources().getString(R.string.login_unify_net_error);
                    view.showError(error);
                    // The failure event carries the errno, so different server rejections can be
                    // told apart in the logs.
                    new EventTracker("tone_p_x_pswdchge_old_error_sw")
                            .add("errno", response.errno).send();
                } else {
                    view.onFlowFinish(Activity.RESULT_OK);
                    new EventTracker("tone_p_x_pswdchge_success_sw").send();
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
