/*
 * Signs the user in with a verification code plus identity details. submitIdInfo saves the name,
 * last name and ID number in the shared login info and sends them with the cell, code and code
 * type. Errno 0 completes sign-in through handleLoginSuccess and logs a success event. Errno 41010
 * hides loading, shows the server text or the generic error, and logs a failure event. Any other
 * errno hides loading and returns false so BaseCallback handles it.
 */
package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.SignInByCodeParam;
import com.didi.unifylogin.base.net.pojo.response.BaseLoginSuccessResponse;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.presenter.view.SubmitView;
import com.didi.unifylogin.utils.EventTracker;
import com.didi.unifylogin.utils.callback.BaseCallback;
import com.didi.unifylogin.contract.AccountInfoView;

/**
 * 输入验证码及身份信息进行登录
 *
 */
public class SignInByCodePresenter extends LoginBasePresenter<AccountInfoView> implements SubmitView {
    public SignInByCodePresenter(@NonNull AccountInfoView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void submitIdInfo() {
        view.showLoading(null);
        // The values from getName, getLastName and getIdNum are stored as name, last name and id
        // number. They are then sent with the cell and code from the earlier step.
        loginInfo.setName(view.getName()).setLastName(view.getLastName()).setIdNum(view.getIdNum());

        SignInByCodeParam param = new SignInByCodeParam(context, getScene())
                .setCell(loginInfo.getCell())
                .setCode(loginInfo.getCode())
                .setCodeType(loginInfo.getCodeType())
                .setName(loginInfo.getName())
                .setLastName(loginInfo.getLastName())
                .setIdNum(loginInfo.getIdNum());
        LoginModel.getNet(context).signInByCode(param, new BaseCallback<BaseLoginSuccessResponse>(view, false) {
            @Override
            protected boolean handleResponse(BaseLoginSuccessResponse response) {
                switch (response.errno) {
                    // Loading is not hidden on success. Only the two failure branches hide it.
                    case 0:
                        handleLoginSuccess(response);
                        new EventTracker("tone_p_x_idcheck_success_sw").send();
                        return true;
                    case 41010:
                        view.hideLoading();
                        // For example, a 41010 reply with an empty error field shows the generic
                        // network message.
                        view.showErrorMessage(!TextUtils.isEmpty(response.error) ? response.error : context.getResources().getString(R.string.login_unify_net_error));
                        new EventTracker("tone_p_x_idcheck_fail_sw").send();
                        return true;
                    default:
                        view.hideLoading();
                        return false;
                }
            }
        });
    }
}
