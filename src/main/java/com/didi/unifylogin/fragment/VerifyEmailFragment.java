/*
 * Shows a masked email taken from the messenger and accepts an email typed by the user. The next
 * button runs performAction on the presenter chosen by scene: the forgot-password scene uses
 * ForgetPasswordByEmailPresenter, and every other scene uses EmailLoginPresenter. The button is
 * enabled only while the input is non-empty. getEmail returns the raw typed text, untrimmed.
 */
package com.didi.unifylogin.fragment;

import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.TextUtil;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.base.view.AbsLoginBaseFragment;
import com.didi.unifylogin.contract.AvatarView;
import com.didi.unifylogin.presenter.ForgetPasswordByEmailPresenter;
import com.didi.unifylogin.presenter.EmailLoginPresenter;
import com.didi.unifylogin.presenter.view.ActionView;
import com.didi.unifylogin.utils.EventTracker;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.customview.LoginNextButton;
import com.didi.unifylogin.utils.watcher.SimpleTextWatcher;

public class VerifyEmailFragment extends AbsLoginBaseFragment implements AvatarView {
    EditText emailEdit;
    LoginNextButton nextButton;
    TextView hideEmailView;

    @Override
    protected LoginBasePresenter onCreatePresenter() {
        // The ActionView is cast to LoginBasePresenter, which throws if createPresenter returns an
        // object that is not also one.
        return (LoginBasePresenter) createPresenter();
    }

    /**
     * The forget-password scene uses the forget-password presenter. Every other scene uses the
     * login email presenter. Both must implement ActionView, because the click handler
     * casts to it.
     */
    protected ActionView createPresenter() {
        switch (messenger.getScene()) {
            case SCENE_FORGETPWD:
                return new ForgetPasswordByEmailPresenter(this, context);
            default:
                return new EmailLoginPresenter(this, context);
        }
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_verify_email, container, false);
        emailEdit = (EditText) view.findViewById(R.id.et_email);
        nextButton = (LoginNextButton) view.findViewById(R.id.btn_next);
        hideEmailView = (TextView) view.findViewById(R.id.tv_hide_email);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // The masked email is set with no empty check. A null value leaves the view blank.
        hideEmailView.setText(messenger.getHideEmail());
    }

    @Override
    public void initListener() {
        emailEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Rechecked after every edit, so clearing the field disables the button again.
                nextButton.setEnabled(!TextUtil.isEmpty(s.toString()));
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActionView) presenter).performAction();
                new EventTracker("tone_p_x_login_confm_ck").send();
            }
        });
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_VERIFY_EMAIL;
    }

    @Override
    public String getEmail() {
        if (emailEdit != null) {
            // The text is returned untrimmed, unlike the certification getters. The result is null
            // only before inflateView.
            return emailEdit.getText().toString();
        }
        return null;
    }
}
