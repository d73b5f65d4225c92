package com.didi.unifylogin.base.presenter;

import android.content.Context;

import com.didi.unifylogin.base.view.ability.IView;

/**
 * A presenter whose page ends in a login.
 */
public class LoginSuccessPresenter<V extends IView> extends LoginBasePresenter<V> {

    public LoginSuccessPresenter(V view, Context context) {
        super(view, context);
    }
}
