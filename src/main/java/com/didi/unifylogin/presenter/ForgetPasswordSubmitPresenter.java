/*
 * Sends the final forgot-password request. It carries the new password together with the cell,
 * code, code type, email, ID number, names and the stored token. A zero errno is passed to
 * handleLoginSuccess from the LoginSuccessPresenter base. Any other errno hides loading and sends
 * a failure tracking event with that errno unless restricted mode is on. It then returns false so
 * BaseCallback handles the rest.
 */
package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.ForgetPasswordParam;
import com.didi.unifylogin.base.net.pojo.response.BaseLoginSuccessResponse;
import com.didi.unifylogin.base.presenter.LoginSuccessPresenter;
import com.didi.unifylogin.config.LoginManager;
import com.didi.unifylogin.presenter.view.ErrorView;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.EventTracker;
import com.didi.unifylogin.utils.callback.BaseCallback;
import com.didi.unifylogin.contract.TipView;

/**
 * 忘记密码-提交修改密码请求
 *
 */
public class ForgetPasswordSubmitPresenter extends LoginSuccessPresenter<TipView> implements ErrorView {
    public ForgetPasswordSubmitPresenter(@NonNull TipView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void submitPassword(String password) {
        view.showLoading(null);
        // Email, ID number and names are read from loginInfo as they stand, whichever earlier
        // steps set them. The password comes only from the argument.
        ForgetPasswordParam param = new ForgetPasswordParam(context, getScene())
                .setCell(loginInfo.getCell())
                .setCode(loginInfo.getCode())
                .setCodeType(loginInfo.getCodeType())
                .setEmail(loginInfo.getEmail())
                .setIdNum(loginInfo.getIdNum())
                .setName(loginInfo.getName())
                .setLastName(loginInfo.getLastName())
                .setNewPassword(password)
                .setToken(LoginStore.getInstance().getToken());
        LoginModel.getNet(context).forgetPassword(param, new BaseCallback<BaseLoginSuccessResponse>(view, false) {
            @Override
            protected boolean handleResponse(BaseLoginSuccessResponse response) {
                switch (response.errno) {
                    // On success, loading is not hidden here. Only the non-zero branch hides it.
                    case 0:
                        handleLoginSuccess(response);
                        return true;
                    default:
                        // Tracking is skipped in restricted mode. The errno is attached so that
                        // different failures can be told apart.
                        if (!LoginManager.getInstance().isRestrictedMode()) {
                            new EventTracker("tone_p_x_login_fail_sw")
                                                                   .add("errno", response.errno)
                                                                   .send();
                        }
                        view.hideLoading();
                        return false;
                }
            }
        });
    }
}
