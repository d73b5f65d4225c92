/*
 * Collects the old and new password for a ResetPasswordPresenter. One watcher on both fields
 * decides whether the button is enabled. A tap calls changePassword on the presenter, cast to
 * DialogView, and the presenter reads the two values back through getOldPassword and
 * getNewPassword.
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
import com.didi.unifylogin.contract.SecurityView;
import com.didi.unifylogin.presenter.ResetPasswordPresenter;
import com.didi.unifylogin.presenter.view.DialogView;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.customview.LoginNextButton;
import com.didi.unifylogin.utils.watcher.SimpleTextWatcher;

/**
 * Changing the password: the old one and the new one.
 */
public class ResetPasswordFragment extends AbsLoginBaseFragment implements SecurityView {
    EditText oldPasswordEdit;
    EditText newPasswordEdit;
    LoginNextButton nextButton;

    @Override
    protected LoginBasePresenter onCreatePresenter() {
        return new ResetPasswordPresenter(this, context);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_reset_password, container, false);
        oldPasswordEdit = (EditText) view.findViewById(R.id.et_old_password);
        newPasswordEdit = (EditText) view.findViewById(R.id.et_new_password);
        nextButton = (LoginNextButton) view.findViewById(R.id.btn_next);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // The button stays disabled until the shared watcher sees both fields filled in enough.
        nextButton.setEnabled(false);
    }

    @Override
    public void initListener() {
        // One watcher instance serves both fields. It reads both fields rather than the edited
        // Editable, so a change in either one re-checks the pair.
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The old password only needs one character, while the new one uses
                // SetPasswordFragment.MIN_LENGTH: old "x" with new "abcde" (5) stays disabled, and
                // new "abcdef" (6) enables the button. Changing that constant changes both pages.
                nextButton.setEnabled(oldPasswordEdit.length() > 0
                        && newPasswordEdit.length() >= SetPasswordFragment.MIN_LENGTH);
            }
        };
        oldPasswordEdit.addTextChangedListener(watcher);
        newPasswordEdit.addTextChangedListener(watcher);
        // The presenter is cast to DialogView on each tap, so ResetPasswordPresenter has to
        // implement it.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DialogView) presenter).changePassword();
            }
        });
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_RESET_PWD;
    }

    @Override
    public String getOldPassword() {
        // Both getters read their field when called, so the presenter gets the text as it stands
        // at that moment.
        return oldPasswordEdit.getText().toString();
    }

    @Override
    public String getNewPassword() {
        return newPasswordEdit.getText().toString();
    }
}
