/*
 * Handles the forgot-password step where the user confirms identity with a name, last name and ID
 * number. submitIdInfo stores these and sends them in a forgot-password request. The BaseCallback
 * reply handler moves on to setting a new password on 41004. On 41010 it shows the server message.
 * Each of these two cases also sends a success or failure tracking event. Every other errno
 * returns false to BaseCallback.
 */
package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.ForgetPasswordParam;
import com.didi.unifylogin.base.net.pojo.response.BaseLoginSuccessResponse;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.presenter.view.SubmitView;
import com.didi.unifylogin.utils.EventTracker;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.callback.BaseCallback;
import com.didi.unifylogin.contract.AccountInfoView;

/**
 * 忘记密码-输入身份信息，包括姓名，身份证号，
 *
 */
public class ForgetPasswordIdPresenter extends LoginBasePresenter<AccountInfoView> implements SubmitView {

    public ForgetPasswordIdPresenter(@NonNull AccountInfoView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void submitIdInfo() {
        view.showLoading(null);
        // The values from getName, getLastName and getIdNum are stored as name, last name and id
        // number. They are then sent with the cell and code from the earlier step.
        loginInfo.setName(view.getName()).setLastName(view.getLastName()).setIdNum(view.getIdNum());

        ForgetPasswordParam param = new ForgetPasswordParam(context, getScene())
                .setCell(loginInfo.getCell())
                .setCode(loginInfo.getCode())
                .setCodeType(loginInfo.getCodeType())
                .setName(loginInfo.getName())
                .setLastName(loginInfo.getLastName())
                .setIdNum(loginInfo.getIdNum());
        LoginModel.getNet(context).forgetPassword(param, new BaseCallback<BaseLoginSuccessResponse>(view) {
            @Override
            protected boolean handleResponse(BaseLoginSuccessResponse response) {
                switch (response.errno) {
                    case 41004:
                        navigateTo(LoginState.STATE_SET_PWD);
                        // This event is sent right after navigation is requested, and only on
                        // 41004.
                        new EventTracker("tone_p_x_idcheck_success_sw").send();
                        return true;
                    case 41010:
                        // An empty error text falls back to the generic network message, and the
                        // view stays on this step so the details can be corrected.
                        view.showErrorMessage(!TextUtils.isEmpty(response.error) ? response.error : context.getResources().getString(R.string.login_unify_net_error));
                        new EventTracker("tone_p_x_idcheck_fail_sw").send();
                        return true;
                    default:
                        // Returning false hands any other errno back to BaseCallback.
                        return false;
                }
            }
        });
    }
}
