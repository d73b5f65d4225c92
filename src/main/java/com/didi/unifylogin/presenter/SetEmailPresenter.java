/*
 * Binds an email account to the logged-in user. saveEmail sends the ticket from LoginStore with
 * the account, password and region read from the view. On errno 0 the returned email is saved in
 * LoginStore, and proceed from the LoginSuccessPresenter base continues the flow with loading
 * still shown. Any other errno hides loading and shows the server text or the generic error. Errno
 * 51002 also sends a tracking event.
 */
package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.SetEmailParam;
import com.didi.unifylogin.base.net.pojo.response.SetEmailResponse;
import com.didi.unifylogin.base.presenter.LoginSuccessPresenter;
import com.didi.unifylogin.presenter.view.ResultView;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.EventTracker;
import com.didi.unifylogin.contract.BindInfoView;
import com.didichuxing.foundation.rpc.RpcClient;

import java.io.IOException;

public class SetEmailPresenter extends LoginSuccessPresenter<BindInfoView> implements ResultView {
    public SetEmailPresenter(@NonNull BindInfoView view, @NonNull Context context) {
        super(view, context);
    }

    /**
     * 绑定邮箱
     */
    public void saveEmail() {
        view.showLoading(null);
        SetEmailParam param = new SetEmailParam(context, getScene())
                .setTicket(LoginStore.getInstance().getTicket())
                .setAccount(view.getAccount())
                .setPassword(view.getPassword())
                .setRegion(view.getRegion());
        LoginModel.getNet(context).setEmail(param, new RpcClient.Callback<SetEmailResponse>() {
            @Override
            public void onSuccess(SetEmailResponse response) {
                // Loading is hidden only on the failure paths. On success it is left in place for
                // proceed.
                if (response.errno != 0) {
                    view.hideLoading();
                    if (response.errno == 51002) {
                        new EventTracker("tone_p_x_email_reg").send();
                    }
                    view.showErrorMessage(!TextUtils.isEmpty(response.error) ? response.error
                            : context.getResources().getString(R.string.login_unify_net_error));
                    return;
                }
                LoginStore.getInstance().setEmail(response.email);
                proceed();
            }

            @Override
            public void onFailure(IOException e) {
                // A transport failure only shows the generic message and sends no tracking event.
                view.hideLoading();
                view.showErrorMessage(context.getResources().getString(R.string.login_unify_net_error));
            }
        });
    }
}
