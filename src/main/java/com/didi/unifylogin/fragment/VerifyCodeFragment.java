/*
 * Turns a typed code into the step of the flow's scene, using one presenter that is chosen once,
 * when the page is created. onCreate asks for the first code, and initData sets up the page from
 * the presenter's state and adds one row per choice item. The presenter then drives the page
 * through its callbacks: showCount and onRetry for the countdown view, onCancel and onFinish for
 * the code field. onDestroy stops the countdown so that pending ticks no longer reach the view.
 */
package com.didi.unifylogin.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.base.view.AbsLoginBaseFragment;
import com.didi.unifylogin.contract.SettingView;
import com.didi.unifylogin.presenter.BasePresenter;
import com.didi.unifylogin.presenter.CodeLoginPresenter;
import com.didi.unifylogin.presenter.DeleteAccountCodePresenter;
import com.didi.unifylogin.presenter.ForgetPasswordCodePresenter;
import com.didi.unifylogin.presenter.ResetEmailCodePresenter;
import com.didi.unifylogin.presenter.SetCellCodePresenter;
import com.didi.unifylogin.presenter.view.SetupView;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.choice.ChoiceItem;
import com.didi.unifylogin.utils.customview.LoginNextButton;
import com.didi.unifylogin.utils.watcher.SimpleTextWatcher;

/**
 * The code page: sends a code to the flow's cell when it opens, counts down to the resend offer,
 * and hands the typed code to the presenter of the flow's scene.
 */
public class VerifyCodeFragment extends AbsLoginBaseFragment implements SettingView {
    /**
     * The scene in effect when the presenter was created. A later choice can move the flow to
     * another scene, and this field keeps the one the page started with.
     */
    protected LoginScene preScene;
    EditText codeEdit;
    TextView countdownView;
    LoginNextButton nextButton;
    LinearLayout choicesView;

    @Override
    protected LoginBasePresenter onCreatePresenter() {
        preScene = messenger.getScene();
        return (LoginBasePresenter) createPresenter();
    }

    /**
     * Each of the four listed scenes gets its own presenter, and any other scene gets
     * CodeLoginPresenter. All five classes extend BasePresenter, so the casts in onCreatePresenter
     * and codePresenter hold for every branch.
     */
    protected SetupView createPresenter() {
        switch (messenger.getScene()) {
            case SCENE_RESET_EMAIL:
                return new ResetEmailCodePresenter(this, context);
            case SCENE_FORGETPWD:
                return new ForgetPasswordCodePresenter(this, context);
            case SCENE_SET_PHONE:
                return new SetCellCodePresenter(this, context);
            case SCENE_CANCEL:
                return new DeleteAccountCodePresenter(this, context);
            default:
                return new CodeLoginPresenter(this, context);
        }
    }

    private BasePresenter codePresenter() {
        return (BasePresenter) presenter;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_verify_code, container, false);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        subTitleView = (TextView) view.findViewById(R.id.tv_sub_title);
        codeEdit = (EditText) view.findViewById(R.id.et_code);
        countdownView = (TextView) view.findViewById(R.id.tv_countdown);
        nextButton = (LoginNextButton) view.findViewById(R.id.btn_next);
        choicesView = (LinearLayout) view.findViewById(R.id.ll_choices);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends a code each time the fragment is created, before the user does anything. A
        // successful send starts the sixty-second countdown.
        codePresenter().sendCode();
    }

    @Override
    protected void initData() {
        super.initData();
        // The button stays disabled until the text watcher sees non-blank input.
        nextButton.setEnabled(false);
        codePresenter().showHint();
        // A fresh presenter has zero seconds left, so this first shows the resend offer until a
        // send succeeds and calls setCountdown.
        codePresenter().notifyChanged();
        // getItems puts the options first and the choices after them. BasePresenter returns empty
        // lists for both, so rows appear only when a subclass adds items.
        for (final ChoiceItem item : codePresenter().getItems()) {
            TextView choice = new TextView(context);
            choice.setText(item.text);
            // setPadding takes pixels, not density-independent units.
            choice.setPadding(0, 16, 0, 16);
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    codePresenter().choose(item);
                }
            });
            choicesView.addView(choice);
        }
    }

    @Override
    public void initListener() {
        codeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming keeps whitespace-only input from enabling the button, and it matches
                // getCode, which also trims before submitting.
                nextButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
        // The countdown view is also the resend control. showCount disables it, so it responds to
        // taps only after onRetry enables it again.
        countdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codePresenter().sendCode();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes the pending tick, which would otherwise keep calling showCount on this view
        // after the page is gone.
        codePresenter().reset();
        super.onDestroy();
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_CODE;
    }

    /** Empties the code field for a new code. */
    public void refreshCodeView() {
        codeEdit.setText("");
    }

    @Override
    public void showIndex(int index) {
        // The index is capped at the text length, because setSelection rejects positions past the
        // end. For example, index 8 with four typed characters selects position 4.
        codeEdit.setSelection(Math.min(index, codeEdit.length()));
    }

    /**
     * Seconds until a code may be sent again. The send's answer may come after the page was left,
     * so the text comes from the view's own resources, not the detached fragment's.
     */
    @Override
    public void showCount(int count) {
        countdownView.setText(countdownView.getResources().getString(R.string.login_unify_code_countdown, count));
        countdownView.setEnabled(false);
    }

    /** The server refused the code: it is cleared for another try. */
    @Override
    public void onCancel() {
        refreshCodeView();
    }

    /** A code was sent. */
    @Override
    public void onConfirm() {
        ToastHelper.showResToast(context, R.string.login_unify_code_sent);
    }

    /** A code may be sent again. */
    @Override
    public void onRetry() {
        countdownView.setText(R.string.login_unify_code_resend);
        countdownView.setEnabled(true);
    }

    @Override
    public void onNext() {
        codePresenter().submit();
    }

    @Override
    public void onPrevious() {
        getActivity().onBackPressed();
    }

    @Override
    public String getCode() {
        return codeEdit.getText().toString().trim();
    }

    /** The code can no longer be used: a new one may be sent at once. */
    @Override
    public void onFinish() {
        // Clears the field, then stops the timer, then shows the resend offer. Resetting before
        // onRetry means no queued tick can replace the offer with a count.
        refreshCodeView();
        codePresenter().reset();
        onRetry();
    }
}
