/*
 * Loads the email status for the ticket in LoginStore and lets the user resend the activation
 * email. loadEmailInfo stores response.email in the model through setHideEmail and shows the
 * status and activation time. On a nonzero errno or a network failure it starts the view's timer
 * instead. resendActivationEmail resets that timer only when the send succeeds.
 */
package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.SimpleParam;
import com.didi.unifylogin.base.net.pojo.response.BaseResponse;
import com.didi.unifylogin.base.net.pojo.response.GetEmailInfoResponse;
import com.didi.unifylogin.base.presenter.LoginStatePresenter;
import com.didi.unifylogin.contract.CountdownView;
import com.didi.unifylogin.presenter.view.ProgressView;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.callback.BaseCallback;

import java.io.IOException;

public class EmailInfoPresenter extends LoginStatePresenter<CountdownView> implements ProgressView {

    public EmailInfoPresenter(@NonNull CountdownView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void loadEmailInfo() {
        view.showLoading(null);

        SimpleParam param = new SimpleParam(context, getScene()).setTicket(LoginStore.getInstance().getTicket());

        LoginModel.getNet(context).getEmailInfo(param, new BaseCallback<GetEmailInfoResponse>(view) {
            @Override
            protected boolean handleResponse(GetEmailInfoResponse response) {
                if (response.errno == 0) {
                    model.setHideEmail(response.email);
                    view.showEmailInfo(response.emailStatus, response.activationTime);
                    return true;
                }
                // The timer is started on an error reply too, so the countdown runs even when the
                // status could not be loaded.
                view.startTimer();
                return false;
            }

            @Override
            public void onFailure(IOException ioException) {
                view.hideLoading();
                view.startTimer();
            }
        });
    }

    @Override
    public void resendActivationEmail() {
        view.showLoading(null);

        SimpleParam param = new SimpleParam(context, getScene()).setTicket(LoginStore.getInstance().getTicket());

        LoginModel.getNet(context).sendActivateEmail(param, new BaseCallback<BaseResponse>(view) {
            @Override
            protected boolean handleResponse(BaseResponse response) {
                // Only errno 0 resets the countdown; any other errno leaves the timer untouched
                // and returns false.
                if (response.errno == 0) {
                    view.resetTimer();
                    return true;
                }
                return false;
            }
        });
    }
}
