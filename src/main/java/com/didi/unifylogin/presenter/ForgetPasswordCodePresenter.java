/*
 * Handles the forgot-password step where the user enters a verification code. submitCode stores
 * the code and sends the forgot-password request with the cell, code and code type. It then routes
 * the flow by the reply's errno. getOptions adds a retrieve choice to the base option list unless
 * restricted mode is on or retrieval is disabled. It builds the list once and keeps it in options.
 */
package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.TextUtil;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.ForgetPasswordParam;
import com.didi.unifylogin.base.net.pojo.response.BaseLoginSuccessResponse;
import com.didi.unifylogin.config.CellStateHelper;
import com.didi.unifylogin.config.LoginManager;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.choice.ChoiceItem;
import com.didi.unifylogin.contract.SettingView;
import com.didichuxing.foundation.rpc.RpcClient;

import java.io.IOException;
import java.util.List;

/**
 * 忘记密码-输入验证码
 *
 */
public class ForgetPasswordCodePresenter extends BasePresenter {

    public ForgetPasswordCodePresenter(@NonNull SettingView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void submitCode() {
        view.showLoading(null);
        // The code is saved in the shared login info so that later forgot-password requests, such
        // as the one that submits the new password, can send it again.
        loginInfo.setCode(view.getCode());
        ForgetPasswordParam param = new ForgetPasswordParam(context, getScene())
                .setCell(loginInfo.getCell())
                .setCode(loginInfo.getCode())
                .setCodeType(loginInfo.getCodeType());
        LoginModel.getNet(context).forgetPassword(param, new RpcClient.Callback<BaseLoginSuccessResponse>() {
            @Override
            public void onSuccess(BaseLoginSuccessResponse response) {
                view.hideLoading();
                // A null body is handled like a network failure, and the view stays on this step.
                if (response == null) {
                    view.showErrorMessage(R.string.login_unify_net_error);
                    return;
                }
                // 41004 goes to set password, 41012 to email verification, 41011 to the ID-info
                // page, 41006 to the status dialog, and 41015 finishes the view. Any other errno shows the server text or
                // the generic network error, then cancels the view.
                switch (response.errno) {
                    case 41004:
                        navigateTo(LoginState.STATE_SET_PWD);
                        break;
                    case 41012:
                        navigateTo(LoginState.STATE_VERIFY_EMAIL);
                        break;
                    case 41011:
                        navigateTo(LoginState.STATE_CERTIFICATION);
                        break;
                    case 41006:
                        showStatusException();
                        break;
                    case 41015:
                        view.onFinish();
                        break;
                    default:
                        view.showErrorMessage(
                                TextUtil.isEmpty(response.error) ? context.getString(R.string.login_unify_net_error) : response.error);
                        view.onCancel();
                        break;
                }
            }

            @Override
            public void onFailure(IOException e) {
                // A transport failure only shows the generic error. Unlike an unknown errno, it
                // does not cancel the view.
                view.hideLoading();
                view.showErrorMessage(R.string.login_unify_net_error);
            }
        });
    }

    @Override
    public List<ChoiceItem> getOptions() {
        // The list is built on the first call and reused after that, so later changes to
        // restricted mode or the retrieval setting do not change it.
        if (options == null) {
            options = super.getOptions();
            if (!LoginManager.getInstance().isRestrictedMode() && !CellStateHelper.isRetrieveDisabled()) {
                options.add(new ChoiceItem(2, context.getString(R.string.login_unify_choice_retrieve)));
            }
        }
        return options;
    }

    /**
     * Shows a one-button dialog for errno 41006. Tapping the button sends error code 0 to the
     * view.
     */
    private void showStatusException() {
        view.showDialog(context.getString(R.string.login_unify_verify_dialog_status_exception_title),
                context.getString(R.string.login_unify_verify_dialog_status_exception_message),
                context.getString(R.string.login_unify_verify_dialog_know_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.showErrorCode(0);
                    }
                });
    }
}
