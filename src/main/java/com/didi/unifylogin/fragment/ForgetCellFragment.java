/*
 * A static page for the forgot-cell state. It inflates a fixed layout, uses the default presenter
 * and registers no listeners of its own.
 */
package com.didi.unifylogin.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.presenter.DefaultLoginPresenter;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.base.view.AbsLoginBaseFragment;
import com.didi.unifylogin.utils.LoginState;

public class ForgetCellFragment extends AbsLoginBaseFragment {
    @Override
    protected LoginBasePresenter onCreatePresenter() {
        return new DefaultLoginPresenter<>(this, context);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.login_unify_fragment_forget_cell, container, false);
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_FORGET_CELL;
    }

    @Override
    public void initListener() {

    }
}
