package com.didi.unifylogin.base.presenter;

import android.content.Context;

import com.didi.unifylogin.base.view.ability.IView;

/**
 * A presenter whose page moves the flow between states.
 */
public class LoginStatePresenter<V extends IView> extends LoginBasePresenter<V> {

    public LoginStatePresenter(V view, Context context) {
        super(view, context);
    }
}
