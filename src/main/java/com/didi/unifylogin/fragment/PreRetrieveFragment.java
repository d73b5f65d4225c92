/*
 * A static page with two exits, each asking a DefaultLoginPresenter to move the flow to another
 * state: the next button goes to STATE_CONFIRM_PHONE and the forgotten-cell link to
 * STATE_FORGET_CELL. No input is read and nothing is loaded, so both fields are plain Views with
 * only click listeners.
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

/**
 * Retrieving an account whose phone is no longer used: what it takes, then the old number; a
 * link for those who forgot it.
 */
public class PreRetrieveFragment extends AbsLoginBaseFragment {
    View nextButton;
    View forgetCellView;

    @Override
    protected LoginBasePresenter onCreatePresenter() {
        // The generic presenter is enough because only transform from the base presenter is used
        // here.
        return new DefaultLoginPresenter<>(this, context);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_pre_retrieve, container, false);
        nextButton = view.findViewById(R.id.btn_next);
        forgetCellView = view.findViewById(R.id.tv_forget_cell);
        return view;
    }

    @Override
    public void initListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flow goes on to confirming the old phone number.
                presenter.transform(LoginState.STATE_CONFIRM_PHONE);
            }
        });
        forgetCellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users without the old number leave for the forgotten-cell page instead.
                presenter.transform(LoginState.STATE_FORGET_CELL);
            }
        });
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_PRE_RETRIEVE;
    }
}
