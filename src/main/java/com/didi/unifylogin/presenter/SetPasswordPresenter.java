package com.didi.unifylogin.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.api.UserStatus;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.net.pojo.request.SetPasswordParam;
import com.didi.unifylogin.base.net.pojo.response.BaseResponse;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.contract.TipView;
import com.didi.unifylogin.presenter.view.ErrorView;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.EventTracker;
import com.didichuxing.foundation.rpc.RpcService;

import java.io.IOException;

/**
 * 设置登录密码
 */
public class SetPasswordPresenter extends LoginBasePresenter<TipView> implements ErrorView {
    public SetPasswordPresenter(@NonNull TipView view, @NonNull Context context) {
        super(view, context);
    }

    /**
     * Sets the given password using the stored token and the user's cell. Only errno 0 moves on:
     * to the next step inside a login flow, or, in the set-password flow of its own, to its end.
     */
    @Override
    public void submitPassword(String password) {
        view.showLoading(null);

        SetPasswordParam param = new SetPasswordParam(context, getScene())
                .setToken(LoginStore.getInstance().getToken())
                .setCell(getUserInfo().getCell())
                .setPassword(password);

        LoginModel.getNet(context).setPassword(param, new RpcService.Callback<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                handleResponse(baseResponse);
            }

            @Override
            public void onFailure(IOException ioException) {
                view.hideLoading();
                view.showError(context.getResources().getString(R.string.login_unify_net_error));
            }

            // A null response shows the network error. A nonzero errno shows the server message or
            // the network error, and is tracked only while the user has no password set. On
            // success, loading is not hidden here.
            public void handleResponse(BaseResponse response) {
                if (response == null) {
                    view.hideLoading();
                    view.showError(context.getResources().getString(R.string.login_unify_net_error));
                } else if (response.errno != 0) {
                    view.hideLoading();
                    view.showError(!TextUtils.isEmpty(response.error) ? response.error : context.getResources().getString(R.string.login_unify_net_error));
                    if (!UserStatus.getInstance().isPasswordSet()) {
                        new EventTracker("tone_p_x_login_fail_sw").addParam("errno", response.errno).send();
                    }
                } else if (model.getScene() == LoginScene.SCENE_SET_PWD) {
                    view.onFlowFinish(Activity.RESULT_OK);
                } else {
                    switchToNext();
                }
            }
        });
    }
}
