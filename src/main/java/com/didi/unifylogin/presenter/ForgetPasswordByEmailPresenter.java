/*
 * Handles the forgot-password step where the user enters a registered email. performAction checks
 * the input and stores the email in the shared login info. It then sends the forgot-password
 * request with the cell, code and code type from earlier steps. The BaseCallback reply handler
 * acts only on errno 41004, which moves the flow on to setting a new password. Every other errno
 * returns false to BaseCallback.
 */
package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.TextUtil;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.ForgetPasswordParam;
import com.didi.unifylogin.base.net.pojo.response.BaseLoginSuccessResponse;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.presenter.view.ActionView;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.callback.BaseCallback;
import com.didi.unifylogin.contract.AvatarView;

/**
 * 忘记密码-输入注册邮箱
 *
 */
public class ForgetPasswordByEmailPresenter extends LoginBasePresenter<AvatarView> implements ActionView {

    public ForgetPasswordByEmailPresenter(@NonNull AvatarView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void performAction() {
        // The check only requires a non-empty value that contains an at sign. For example, "a@b"
        // passes, while "ab" is rejected and no request is sent.
        String email = view.getEmail();
        if (TextUtil.isEmpty(email) || !email.contains("@")) {
            view.showErrorMessage(context.getString(R.string.login_unify_input_right_email));
            return;
        }
        view.showLoading(null);
        // The email is stored before the param is built, because the setEmail call below reads it
        // back from loginInfo.
        loginInfo.setEmail(view.getEmail());
        ForgetPasswordParam param = new ForgetPasswordParam(context, getScene())
                .setCell(loginInfo.getCell())
                .setCode(loginInfo.getCode())
                .setCodeType(loginInfo.getCodeType())
                .setEmail(loginInfo.getEmail());
        LoginModel.getNet(context).forgetPassword(param, new BaseCallback<BaseLoginSuccessResponse>(view) {
            @Override
            protected boolean handleResponse(BaseLoginSuccessResponse response) {
                // Returning false leaves the reply to BaseCallback's own handling.
                switch (response.errno) {
                    case 41004:
                        navigateTo(LoginState.STATE_SET_PWD);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }
}
