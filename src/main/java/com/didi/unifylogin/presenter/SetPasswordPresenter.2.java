package com.didi.unifylogin.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.SetPasswordParam;
import com.didi.unifylogin.base.net.pojo.response.BaseResponse;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.presenter.view.ErrorView;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.callback.BaseCallback;
import com.didi.unifylogin.contract.TipView;

/**
 * Sets a password for the current cell using the stored token. The password arrives as the
 * argument of showToast.
 */
public class SetPasswordPresenter extends LoginBasePresenter<TipView> implements ErrorView {
    public SetPasswordPresenter(@NonNull TipView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void showToast(String msg) {
        view.showLoading(null);
        SetPasswordParam setPasswordParam = new SetPasswordParam(context, getScene())
                .setToken(LoginStore.getInstance().getToken())
                .setCell(getModel().getCell())
                .setPassword(msg);
        LoginModel.getNet(context).setPassword(setPasswordParam, new BaseCallback<BaseResponse>(view) {
            @Override
            protected boolean handleResult(BaseResponse response) {
                // Only errno 0 finishes the flow with RESULT_OK. Any other value returns false and
                // the flow does not finish here.
                if (response.errno == 0) {
                    view.onFlowFinish(Activity.RESULT_OK);
                    return true;
                }
                return false;
            }
        });
    }
}
