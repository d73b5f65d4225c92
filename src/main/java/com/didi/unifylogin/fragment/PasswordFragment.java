/*
 * Password entry for the cell held by the flow's messenger, driven by a PasswordPresenter through
 * its InputView methods. initData shows the formatted cell as the subtitle and disables the
 * button. initListener enables the button whenever the field has text and sends that text on a
 * tap. The two links call the presenter's switch to code login and its forgotten-password path.
 * retryAfterCaptcha is called on every resume, and the presenter can write to the field through
 * setPassword.
 */
package com.didi.unifylogin.fragment;

import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.base.view.AbsLoginBaseFragment;
import com.didi.unifylogin.contract.ResetPwdView;
import com.didi.unifylogin.presenter.PasswordPresenter;
import com.didi.unifylogin.presenter.view.InputView;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.customview.LoginNextButton;
import com.didi.unifylogin.utils.phone.PhoneUtils;
import com.didi.unifylogin.utils.watcher.SimpleTextWatcher;

/**
 * The password page of the flow's cell, with a switch to code login and one to a forgotten password.
 */
public class PasswordFragment extends AbsLoginBaseFragment implements ResetPwdView {
    EditText passwordEdit;
    LoginNextButton nextButton;
    TextView codeLoginView;
    TextView forgetPasswordView;

    @Override
    protected LoginBasePresenter onCreatePresenter() {
        return new PasswordPresenter(this, context);
    }

    /**
     * Every presenter call goes through this cast, so PasswordPresenter has to implement InputView
     * or each tap throws ClassCastException.
     */
    private InputView input() {
        return (InputView) presenter;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_password, container, false);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        subTitleView = (TextView) view.findViewById(R.id.tv_sub_title);
        passwordEdit = (EditText) view.findViewById(R.id.et_password);
        nextButton = (LoginNextButton) view.findViewById(R.id.btn_next);
        codeLoginView = (TextView) view.findViewById(R.id.tv_code_login);
        forgetPasswordView = (TextView) view.findViewById(R.id.tv_forget_pwd);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // The subtitle shows the messenger's cell after PhoneUtils.formatPhone.
        setSubTitleText(PhoneUtils.formatPhone(messenger.getCell()));
        // The button stays disabled until the watcher below sees at least one character.
        nextButton.setEnabled(false);
    }

    @Override
    public void initListener() {
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any single character enables the button, with no minimum length, unlike
                // SetPasswordFragment.MIN_LENGTH. Typing "a" enables it, and deleting back to ""
                // disables it again.
                nextButton.setEnabled(s.length() > 0);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is read from the field at click time and passed as an argument; it
                // is not kept in the fragment.
                input().loginByPassword(passwordEdit.getText().toString());
            }
        });
        codeLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input().switchToCodeLogin();
            }
        });
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input().forgetPassword();
            }
        });
    }

    /** Back from the captcha page, the password is sent again if the captcha was passed. */
    @Override
    public void onResume() {
        super.onResume();
        // This is called on each resume, the first display included, not only on return from the
        // captcha page; what the call does when no retry is pending is up to the presenter.
        input().retryAfterCaptcha();
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_PASSWORD;
    }

    /** Sets the password field (the presenter empties it after a failure). */
    @Override
    public void setPassword(String password) {
        // setText fires the text watcher, so setting an empty password also disables the next
        // button.
        passwordEdit.setText(password);
    }
}
