package com.didi.unifylogin.base.presenter;

import android.content.Context;

import com.didi.unifylogin.base.view.ability.IView;

/**
 * A presenter of a page in an account flow after login.
 */
public class LoginFlowPresenter<V extends IView> extends LoginBasePresenter<V> {

    public LoginFlowPresenter(V view, Context context) {
        super(view, context);
    }
}
