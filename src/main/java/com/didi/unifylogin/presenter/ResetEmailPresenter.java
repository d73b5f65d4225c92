/*
 * Submits a replacement email and routes the reply by errno. 41000 switches to the code state,
 * 51002 sends an event, and any other errno returns false.
 */
package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.ResetEmailParam;
import com.didi.unifylogin.base.net.pojo.response.SetEmailResponse;
import com.didi.unifylogin.base.presenter.LoginStatePresenter;
import com.didi.unifylogin.contract.PhoneView;
import com.didi.unifylogin.presenter.view.ResetEmailView;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.EventTracker;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.callback.BaseCallback;

/**
 * Submits a new email, read from getNewEmail, together with the cell and the stored ticket.
 */
public class ResetEmailPresenter extends LoginStatePresenter<PhoneView> implements ResetEmailView {
    public ResetEmailPresenter(@NonNull PhoneView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void submitNewEmail() {
        view.showLoading(null);
        // The new email is stored in the model first, because the param reads it back from there
        // together with the cell.
        model.setNewEmail(view.getNewEmail());

        ResetEmailParam param = new ResetEmailParam(context, getScene())
                .setNewEmail(model.getNewEmail())
                .setCell(model.getCell())
                .setTicket(LoginStore.getInstance().getTicket());

        LoginModel.getNet(context).resetEmail(param, new BaseCallback<SetEmailResponse>(view) {
            @Override
            protected boolean handleResponse(SetEmailResponse response) {
                switch (response.errno) {
                    // Errno 51002 only records an event before returning false; the view is not
                    // changed here.
                    case 51002:
                        new EventTracker("tone_p_x_email_reg").send();
                        return false;
                    case 41000:
                        // 41000 is the only case that returns true, after switching to the code
                        // state. Loading is not hidden in this handler.
                        switchState(LoginState.STATE_CODE);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }
}
