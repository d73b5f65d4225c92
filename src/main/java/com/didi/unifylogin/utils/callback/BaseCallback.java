package com.didi.unifylogin.utils.callback;

import android.text.TextUtils;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.net.pojo.response.BaseResponse;
import com.didi.unifylogin.base.view.ability.IView;
import com.didichuxing.foundation.rpc.RpcService;

import java.io.IOException;

/**
 * The usual answer to a login request: a null reply or a failure shows the network error; a reply
 * goes to handleResponse (or handleResult), and one it leaves unhandled shows the server's error.
 */
public class BaseCallback<T extends BaseResponse> implements RpcService.Callback<T> {
    private final IView view;
    private final boolean hideLoading;

    public BaseCallback(IView view) {
        this(view, true);
    }

    /** With hideLoading false, the handler hides the loading itself on the paths it handles. */
    public BaseCallback(IView view, boolean hideLoading) {
        this.view = view;
        this.hideLoading = hideLoading;
    }

    @Override
    public void onSuccess(T response) {
        processResponse(response);
    }

    public void processResponse(T response) {
        if (response == null) {
            view.hideLoading();
            view.showError(R.string.login_unify_net_error);
            return;
        }
        if (hideLoading) {
            view.hideLoading();
        }
        if (!handleResponse(response)) {
            view.hideLoading();
            if (TextUtils.isEmpty(response.error)) {
                view.showError(R.string.login_unify_net_error);
            } else {
                view.showError(response.error);
            }
        }
    }

    /** True when the reply was dealt with. */
    protected boolean handleResponse(T response) {
        return handleResult(response);
    }

    protected boolean handleResult(T response) {
        return false;
    }

    @Override
    public void onFailure(IOException e) {
        view.hideLoading();
        view.showError(R.string.login_unify_net_error);
    }
}
