/*
 * Drives the identity certification step. openCertification opens the certification page through
 * CertificationLauncher, passing the stored token, a language code and the cell from the model.
 * checkIdentityStatus asks the server for the result with the same token and moves to the next
 * step when it reports status 0. The two calls share only the token in LoginStore and the view.
 */
package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.api.ConfigHolder;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.NetConfig;
import com.didi.unifylogin.base.net.pojo.request.SimpleParam;
import com.didi.unifylogin.base.net.pojo.response.IdentityStatusResponse;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.base.view.contract.LoginBaseView;
import com.didi.unifylogin.presenter.view.HintView;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.CertificationLauncher;
import com.didi.unifylogin.utils.LogUtil;
import com.didi.unifylogin.utils.callback.BaseCallback;

/**
 * 身份认证
 */
public class CertificationPresenter extends LoginBasePresenter<LoginBaseView> implements HintView {

    public CertificationPresenter(@NonNull LoginBaseView view, @NonNull Context context) {
        super(view, context);
    }

    /**
     * Time of the last accepted openCertification call, used for the 500 ms debounce.
     */
    private long lastClickTime = 0L;

    /**
     * 记录上次单击操作的时间，并防止用户短时间内多次单击
     */
    @Override
    public void openCertification(String url) {
        if (TextUtils.isEmpty(url)) {
            view.showError(R.string.login_unify_net_error);
            LogUtil.log(tag + "openCertification() url is empty");
            return;
        }
        // Debounce: a call within 500 ms of the last accepted one returns silently. With calls at
        // 1000, 1300 and 1600 ms, only the first and the third launch. An empty url is rejected
        // before this check, so it never updates lastClickTime.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        // The language defaults to "zh" only when no NetConfig is held. Otherwise longer values
        // are cut to their first two characters, so "en-US" becomes "en". A null or empty language
        // from the config is passed on as it is.
        String lan = "zh";
        NetConfig config = ConfigHolder.getNetConfig();
        if (config != null) {
            lan = config.getLanguage();
            if (!TextUtils.isEmpty(lan) && lan.length() > 2) {
                lan = lan.substring(0, 2);
            }
        }

        CertificationLauncher.launch(view.getContext(), url, LoginStore.getInstance().getToken(), lan, model.getCell());
    }

    @Override
    public void checkIdentityStatus() {
        view.showLoading(null);
        SimpleParam param = new SimpleParam(context, getScene()).setTicket(LoginStore.getInstance().getToken());

        LoginModel.getNet(context).getIdentityStatus(param, new BaseCallback<IdentityStatusResponse>(view) {
            @Override
            protected boolean handleResponse(IdentityStatusResponse response) {
                // Errno 0 with any status other than 0 returns true without navigating, so the
                // user stays on this step.
                if (response.errno == 0) {
                    //获取认证结果
                    if (response.status == 0) {
                        switchToNext();
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
