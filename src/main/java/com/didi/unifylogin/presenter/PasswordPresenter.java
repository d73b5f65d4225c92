/*
 * Signs in with cell and password and routes the failures. Errno 0 finishes the login. Errno 41002
 * sends the user to the captcha state and marks the login as pending, and retryAfterCaptcha then
 * resends the stored password once the captcha is verified. Errno 41020 shows a dialog offering
 * code login, password reset or cancel. forgetPassword and switchToCodeLogin each set a scene and
 * then switch to the code state.
 */
package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.TextUtil;
import com.didi.sdk.view.dialog.CommonDialog;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.net.pojo.request.SignInByPasswordParam;
import com.didi.unifylogin.base.net.pojo.response.BaseLoginSuccessResponse;
import com.didi.unifylogin.base.presenter.LoginStatePresenter;
import com.didi.unifylogin.base.view.widget.DialogButton;
import com.didi.unifylogin.view.CaptchaStatus;
import com.didi.unifylogin.contract.ResetPwdView;
import com.didi.unifylogin.presenter.view.InputView;
import com.didi.unifylogin.utils.callback.BaseCallback;
import com.didi.unifylogin.utils.EventTracker;
import com.didi.unifylogin.utils.LoginState;

public class PasswordPresenter extends LoginStatePresenter<ResetPwdView> implements InputView {

    private static LoginState initialState = LoginState.STATE_PASSWORD;

    // 需要图形验证码时置为true，验证通过后用已输入的密码重新登录
    private boolean pendingPasswordLogin = false;

    public PasswordPresenter(@NonNull ResetPwdView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void forgetPassword() {
        setScene(LoginScene.SCENE_FORGETPWD);
        switchState(LoginState.STATE_CODE);
    }

    @Override
    public void retryAfterCaptcha() {
        // The retry needs all three: a pending login from errno 41002, CaptchaStatus.verified, and
        // a non-empty stored password. The flag is cleared right after the request is sent, before
        // its reply arrives, so a new 41002 reply can set it again.
        if (pendingPasswordLogin && CaptchaStatus.verified && !TextUtil.isEmpty(model.getPassword()))
            loginByPassword(model.getPassword());
        pendingPasswordLogin = false;
    }

    @Override
    public void loginByPassword(String password) {
        view.showLoading(null);
        // The scene is reset to password login on each call, because forgetPassword or
        // switchToCodeLogin may have changed it.
        setScene(LoginScene.SCENE_PWD_LOGIN);
        model.setPassword(password);

        SignInByPasswordParam param = new SignInByPasswordParam(context, getScene())
                .setCell(model.getCell())
                .setPassword(model.getPassword());

        LoginModel.getNet(context).signInByPassword(param, new BaseCallback<BaseLoginSuccessResponse>(view, false) {
            @Override
            protected boolean handleResponse(BaseLoginSuccessResponse response) {

                switch (response.errno) {
                    case 0:
                        onLoginSuccess(response);
                        return true;
                    case 41002:
                        view.hideLoading();
                        // Clears the next state and copies the cell to the captcha cell before
                        // entering the captcha state. The flag is set last so that retryAfterCaptcha
                        // knows to resend.
                        model.setNextState(null);
                        model.setCaptchaCell(model.getCell());
                        switchState(LoginState.STATE_CAPTCHA);
                        pendingPasswordLogin = true;
                        return true;
                    case 41020:
                        view.hideLoading();
                        // Only the input field is cleared; the password stored in the model by
                        // this call stays there.
                        view.setPassword("");
                        view.showDialog(
                                view.getContext(),
                                null,
                                response.error,
                                new DialogButton(context.getString(R.string.login_unify_switch_code_login), new CommonDialog.OnButtonClickListener() {
                                    @Override
                                    public void onClick(CommonDialog dialog, View which) {
                                        // Each button dismisses the dialog before acting. The
                                        // first two then change scene and state; cancel only
                                        // dismisses.
                                        dialog.dismiss();
                                        switchToCodeLogin();
                                    }
                                }),
                                new DialogButton(context.getString(R.string.login_unify_switch_forget_pwd), new CommonDialog.OnButtonClickListener() {
                                    @Override
                                    public void onClick(CommonDialog dialog, View which) {
                                        dialog.dismiss();
                                        forgetPassword();
                                    }
                                }),
                                new DialogButton(context.getString(R.string.login_unify_switch_cancel), new CommonDialog.OnButtonClickListener() {
                                    @Override
                                    public void onClick(CommonDialog dialog, View which) {
                                        dialog.dismiss();
                                    }
                                }));
                        return true;
                    default:
                        view.hideLoading();
                        // Any other errno also clears the field, records the errno in the failure
                        // event and returns false.
                        view.setPassword("");
                        new EventTracker("tone_p_x_login_fail_sw").addParam("errno", response.errno).send();
                        return false;
                }
            }
        });
    }

    @Override
    public void switchToCodeLogin() {
        setScene(LoginScene.SCENE_CODE_LOGIN);
        switchState(LoginState.STATE_CODE);
    }
}
