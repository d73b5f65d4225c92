/*
 * Signs in with a verification code. signInByCode copies the code from the view into the model,
 * sends it with the cell and code type held in the model, and routes the reply by errno. Errno 0
 * hands off to onLoginSuccess. Three specific errnos switch to the email verification state,
 * switch to the certification state or finish the view. Any other errno shows an error, cancels
 * the view and sends a failure event.
 */
package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.SignInByCodeParam;
import com.didi.unifylogin.base.net.pojo.response.BaseLoginSuccessResponse;
import com.didi.unifylogin.contract.SettingView;
import com.didi.unifylogin.utils.EventTracker;
import com.didi.unifylogin.utils.LoginState;
import com.didichuxing.foundation.rpc.RpcService;

import java.io.IOException;

/**
 * 验证码登录presenter
 */
public class CodeLoginPresenter extends BasePresenter {

    public CodeLoginPresenter(@NonNull SettingView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void signInByCode() {
        view.showLoading(null);
        // The code must reach the model before the param is built, because the param reads it back
        // through model.getCode().
        model.setCode(view.getCode());

        SignInByCodeParam param = new SignInByCodeParam(context, getScene())
                .setCell(model.getCell())
                .setCodeType(model.getCodeType())
                .setCode(model.getCode());

        LoginModel.getNet(context).signInByCode(param, new RpcService.Callback<BaseLoginSuccessResponse>() {

            @Override
            public void onSuccess(BaseLoginSuccessResponse baseResponse) {
                handleResponse(baseResponse);
            }

            @Override
            public void onFailure(IOException ioException) {
                // A transport failure only hides loading and shows the network error; unlike the
                // default errno branch, it does not call onCancel.
                view.hideLoading();
                view.showError(R.string.login_unify_net_error);
            }

            public void handleResponse(BaseLoginSuccessResponse response) {
                if (response == null) {
                    view.hideLoading();
                    view.showError(context.getResources().getString(R.string.login_unify_net_error));
                    return;
                }
                switch (response.errno) {
                    case 0:
                        // Loading stays shown on success, while every other branch hides it first.
                        onLoginSuccess(response);
                        break;
                    case 41012:
                        view.hideLoading();
                        switchState(LoginState.STATE_VERIFY_EMAIL);
                        break;
                    case 41011:
                        view.hideLoading();
                        switchState(LoginState.STATE_CERTIFICATION);
                        break;
                    case 41015:
                        view.hideLoading();
                        view.onFinish();
                        break;
                    default:
                        view.hideLoading();
                        // Falls back to the local network error text when the server sends no
                        // message. The errno is attached to the failure event.
                        view.showError(!TextUtils.isEmpty(response.error) ? response.error : context.getResources().getString(R.string.login_unify_net_error));
                        view.onCancel();
                        new EventTracker("tone_p_x_login_fail_sw").addParam("errno", response.errno).send();
                        break;
                }
            }
        });
    }
}
