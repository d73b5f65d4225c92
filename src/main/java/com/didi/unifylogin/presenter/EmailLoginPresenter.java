/*
 * Completes a code login that also asks for an email. performAction checks the email from the view
 * and stores it in the model. It then signs in again with the cell, code and code type already in
 * the model, plus that email. Errno 0 finishes the login through onLoginSuccess.
 */
package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.TextUtil;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.SignInByCodeParam;
import com.didi.unifylogin.base.net.pojo.response.BaseLoginSuccessResponse;
import com.didi.unifylogin.base.presenter.LoginStatePresenter;
import com.didi.unifylogin.contract.AvatarView;
import com.didi.unifylogin.presenter.view.EmailSubmitView;
import com.didi.unifylogin.utils.callback.BaseCallback;

/**
 * 登录中输入邮箱
 */
public class EmailLoginPresenter extends LoginStatePresenter<AvatarView> implements EmailSubmitView {
    public EmailLoginPresenter(@NonNull AvatarView view, @NonNull Context context) {
        super(view, context);
    }

    /**
     * The email is read from getEmail. It must be non-empty and contain "@", the only format
     * check made, or nothing is sent.
     */
    @Override
    public void performAction() {
        if (TextUtil.isEmpty(view.getEmail()) || !view.getEmail().contains("@")) {
            view.showError(context.getString(R.string.login_unify_input_right_email));
            return;
        }

        view.showLoading(null);
        // Every param field is read from the model, so the email is stored there first. Cell, code
        // and code type must already have been set by an earlier step.
        model.setEmail(view.getEmail());

        SignInByCodeParam param = new SignInByCodeParam(context, getScene())
                .setCell(model.getCell())
                .setCode(model.getCode())
                .setCodeType(model.getCodeType())
                .setEmail(model.getEmail());

        LoginModel.getNet(context).signInByCode(param, new BaseCallback<BaseLoginSuccessResponse>(view, true) {
            @Override
            protected boolean handleResponse(BaseLoginSuccessResponse response) {
                // Any nonzero errno hides loading and returns false, with no state change.
                switch (response.errno) {
                    case 0:
                        onLoginSuccess(response);
                        return true;
                    default:
                        view.hideLoading();
                        return false;
                }
            }
        });
    }
}
