/*
 * Checks whether a phone number belongs to an account. lookUpIdentity saves the entered number as
 * the cell and sends it with the scene number. Errno 41009 opens a not-found dialog and logs an
 * event. Any other non-zero errno shows the server's message, and zero moves the flow on to
 * entering a new phone. A null reply or a transport failure shows the generic network error.
 */
package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.TextUtil;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.GetIdentityParam;
import com.didi.unifylogin.base.net.pojo.response.BaseResponse;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.presenter.view.ContentView;
import com.didi.unifylogin.utils.EventTracker;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.contract.NicknameView;
import com.didichuxing.foundation.rpc.RpcClient;

import java.io.IOException;

/**
 * 根据手机号获取身份信息
 *
 */
public class GetIdentityPresenter extends LoginBasePresenter<NicknameView> implements ContentView {
    public GetIdentityPresenter(@NonNull NicknameView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void lookUpIdentity() {
        view.showLoading(null);
        // The value from getPhone is stored as the cell first, so the request and later steps use
        // what was just entered.
        loginInfo.setCell(view.getPhone());
        // The scene number here comes from loginInfo.getSceneNum, while the other presenters shown
        // pass getScene().
        GetIdentityParam param = new GetIdentityParam(context, loginInfo.getSceneNum()).setCell(loginInfo.getCell());
        LoginModel.getNet(context).getIdentity(param, new RpcClient.Callback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                view.hideLoading();
                if (response == null) {
                    view.showErrorMessage(context.getString(R.string.login_unify_net_error));
                    return;
                }
                // This check runs before the general non-zero test, so 41009 gets its dialog
                // instead of the plain error message.
                if (41009 == response.errno) {
                    view.showDialog(context.getString(R.string.login_unify_verify_dialog_not_find_account_title),
                            context.getString(R.string.login_unify_verify_dialog_not_find_account_message),
                            context.getString(R.string.login_unify_verify_dialog_know_button), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Closing the dialog reports error code 0 to the view.
                                    view.showErrorCode(0);
                                }
                            });
                    new EventTracker("tone_p_x_phoecheck_noid_sw").send();
                } else if (0 != response.errno) {
                    view.showErrorMessage(
                            TextUtil.isEmpty(response.error) ? context.getString(R.string.login_unify_net_error) : response.error);
                } else {
                    // Only errno 0 reaches this branch.
                    navigateTo(LoginState.STATE_NEW_PHONE);
                }
            }

            @Override
            public void onFailure(IOException e) {
                view.hideLoading();
                view.showErrorMessage(context.getString(R.string.login_unify_net_error));
            }
        });
    }
}
