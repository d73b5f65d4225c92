/*
 * One password field whose submission goes to a presenter chosen by the flow's scene:
 * ForgetPasswordSubmitPresenter for SCENE_FORGETPWD, SetPasswordPresenter for every other scene.
 * The button is enabled from MIN_LENGTH characters on. A tap passes the field text to
 * submitPassword on the presenter, cast to ErrorView.
 */
package com.didi.unifylogin.fragment;

import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.base.view.AbsLoginBaseFragment;
import com.didi.unifylogin.contract.TipView;
import com.didi.unifylogin.presenter.ForgetPasswordSubmitPresenter;
import com.didi.unifylogin.presenter.SetPasswordPresenter;
import com.didi.unifylogin.presenter.view.ErrorView;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.customview.LoginNextButton;
import com.didi.unifylogin.utils.watcher.SimpleTextWatcher;

/**
 * The new password: after a forgotten one it logs in, elsewhere it is set for the account.
 */
public class SetPasswordFragment extends AbsLoginBaseFragment implements TipView {
    /**
     * Package-visible so ResetPasswordFragment applies the same minimum to its new password.
     */
    static final int MIN_LENGTH = 6;
    EditText passwordEdit;
    LoginNextButton nextButton;

    @Override
    protected LoginBasePresenter onCreatePresenter() {
        // The scene is read from messenger here, so messenger has to be set before the presenter
        // is created.
        switch (messenger.getScene()) {
            case SCENE_FORGETPWD:
                return new ForgetPasswordSubmitPresenter(this, context);
            // Every scene other than SCENE_FORGETPWD falls through to this presenter.
            default:
                return new SetPasswordPresenter(this, context);
        }
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_set_password, container, false);
        passwordEdit = (EditText) view.findViewById(R.id.et_password);
        nextButton = (LoginNextButton) view.findViewById(R.id.btn_next);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        nextButton.setEnabled(false);
    }

    @Override
    public void initListener() {
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled from six characters on: "abcde" leaves it disabled and
                // "abcdef" enables it.
                nextButton.setEnabled(s.length() >= MIN_LENGTH);
            }
        });
        // Both possible presenters are cast to ErrorView on a tap, so each has to implement it;
        // the text is passed as an argument rather than read back through a getter.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ErrorView) presenter).submitPassword(passwordEdit.getText().toString());
            }
        });
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_SET_PWD;
    }
}
