/*
 * Changes the account's phone number. saveCell compares the current cell with the normalized new
 * number and stores the new cell. It then sends a pre-verify request with the old cell, the new
 * cell and the stored token. The reply handler hides loading first. Errno 41023 and 41018 save the
 * server's prompt data and go to the error state or the snatch-confirm state. Errno 41019 moves on
 * to entering a code for the new number. Other errno values return false to BaseCallback.
 */
package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.SetCellParam;
import com.didi.unifylogin.base.net.pojo.response.SetCellResponse;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.presenter.view.CellView;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.callback.BaseCallback;
import com.didi.unifylogin.utils.phone.PhoneUtils;
import com.didi.unifylogin.contract.EmailView;

public class SetCellPresenter extends LoginBasePresenter<EmailView> implements CellView {
    public SetCellPresenter(@NonNull EmailView view, @NonNull Context context) {
        super(view, context);
    }

    /**
     * 更改手机号
     */
    @Override
    public void saveCell() {
        // Rejects an empty current cell, or a new number equal to it after PhoneUtils.normalizePhone.
        // In both cases no request is sent.
        if (TextUtils.isEmpty(loginInfo.getCell()) || loginInfo.getCell().equals(PhoneUtils.normalizePhone(view.getPhone()))) {
            // The same warning is shown for both the empty-cell case and the same-number case.
            view.showWarning(R.string.login_unify_old_new_cell_consistent);
            return;
        }
        view.showLoading(null);
        // The normalized form is stored, so the request carries the same value the check compared.
        getLoginInfo().setNewCell(PhoneUtils.normalizePhone(view.getPhone()));

        SetCellParam param = new SetCellParam(context, getScene())
                .setPreVerify(true)
                .setCell(loginInfo.getCell())
                .setNewCell(loginInfo.getNewCell())
                .setToken(LoginStore.getInstance().getToken());
        LoginModel.getNet(context).setCell(param, new BaseCallback<SetCellResponse>(view) {
            @Override
            protected boolean handleResponse(SetCellResponse response) {
                view.hideLoading();
                switch (response.errno) {
                    case 41023:
                        // The prompt is saved before navigating, so it is already in loginInfo
                        // when the next state starts.
                        loginInfo.setPromptPageData(response.prompt);
                        navigateTo(LoginState.STATE_SETCELL_ERROR);
                        return true;
                    case 41018:
                        // Same order as the 41023 case: the prompt is stored first, then the
                        // snatch-confirm state is entered.
                        loginInfo.setPromptPageData(response.prompt);
                        navigateTo(LoginState.STATE_CONFIRM_SNATCH);
                        return true;
                    case 41019:
                        navigateTo(LoginState.STATE_NEW_CODE);
                        return true;
                    default:
                        return  false;
                }
            }
        });
    }
}
