package com.didi.unifylogin.base.presenter;

import android.content.Context;

import com.didi.unifylogin.base.view.ability.IView;

/**
 * The presenter of a page that only shows what the flow gathered.
 */
public class DefaultLoginPresenter<V extends IView> extends LoginBasePresenter<V> {

    public DefaultLoginPresenter(V view, Context context) {
        super(view, context);
    }
}
