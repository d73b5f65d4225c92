/*
 * init clears the shared verified flag and then fetches a picture for the model's captcha cell.
 * verify sends the typed text for the same cell. A refusal fetches a new picture, and a pass sets
 * the flag before reporting error code 0 to the view.
 */
package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.CaptchaParam;
import com.didi.unifylogin.base.net.pojo.response.BaseResponse;
import com.didi.unifylogin.base.net.pojo.response.CaptchaResponse;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.fragment.CaptchaFragment;
import com.didi.unifylogin.utils.callback.BaseCallback;
import com.didi.unifylogin.view.CaptchaStatus;

/**
 * The picture captcha of the flow's captcha cell. A passed one is marked in CaptchaStatus and
 * the page is left, so the page that asked for it can go on.
 */
public class CaptchaPresenter extends LoginBasePresenter<CaptchaFragment> {

    public CaptchaPresenter(@NonNull CaptchaFragment view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void init() {
        // Cleared first, so that a pass from an earlier captcha cannot count for this one.
        CaptchaStatus.verified = false;
        refresh();
    }

    /** Asks for a new picture. */
    public void refresh() {
        CaptchaParam param = new CaptchaParam(context, getScene()).setCell(model.getCaptchaCell());
        LoginModel.getNet(context).getCaptcha(param, new BaseCallback<CaptchaResponse>(view) {
            @Override
            protected boolean handleResponse(CaptchaResponse response) {
                // On a nonzero errno the callback returns false, which leaves the error handling
                // to BaseCallback and keeps the current picture.
                if (response.errno != 0) {
                    return false;
                }
                view.showCaptcha(response.image);
                return true;
            }
        });
    }

    public void verify(String captcha) {
        view.showLoading(null);
        CaptchaParam param = new CaptchaParam(context, getScene()).setCell(model.getCaptchaCell()).setCaptcha(captcha);
        LoginModel.getNet(context).verifyCaptcha(param, new BaseCallback<BaseResponse>(view) {
            @Override
            protected boolean handleResponse(BaseResponse response) {
                if (response.errno != 0) {
                    // After a wrong answer, the next try is made against a new picture.
                    refresh();
                    return false;
                }
                CaptchaStatus.verified = true;
                view.showErrorCode(0);
                return true;
            }
        });
    }
}
