/*
 * Shows the account's email state from an EmailInfoPresenter and runs a resend countdown on the
 * main thread. initData asks for loadEmailInfo. The presenter answers through showEmailInfo and
 * startTimer, and through resetTimer after a resend. countdown resets secondsLeft and calls
 * showResend, which reposts tick every second while time remains. Each countdown removes the
 * pending tick first, so at most one is queued, and onDestroyView removes it. The button's target
 * follows the messenger's hidden email, which showEmailInfo clears when nothing is bound.
 */
package com.didi.unifylogin.fragment;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.base.view.AbsLoginBaseFragment;
import com.didi.unifylogin.contract.CountdownView;
import com.didi.unifylogin.presenter.EmailInfoPresenter;
import com.didi.unifylogin.presenter.view.ProgressView;
import com.didi.unifylogin.utils.LoginState;

/**
 * The account's email: its hidden address and whether it is activated; the activation mail may
 * be sent again a minute after the last one. The button binds an email, or changes the bound one.
 */
public class PreSetEmailFragment extends AbsLoginBaseFragment implements CountdownView {
    /** The email status the server gives: none bound, not activated, activated. */
    static final int STATUS_NONE = 0;
    /**
     * There is no constant for not activated: showEmailInfo shows the not-activated text for any
     * status other than STATUS_ACTIVATED.
     */
    static final int STATUS_ACTIVATED = 2;
    /**
     * Gap between activation mails; used as a full wait by startTimer and resetTimer, and
     * shortened by time already passed in showEmailInfo.
     */
    static final int RESEND_SECONDS = 60;

    TextView emailView;
    TextView statusView;
    TextView resendView;
    Button nextButton;
    /**
     * Bound to the main looper so tick runs on the UI thread, where it updates resendView.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The count drops before showResend, which posts tick again only while secondsLeft
            // stays above zero.
            secondsLeft--;
            showResend();
        }
    };

    @Override
    protected LoginBasePresenter onCreatePresenter() {
        return new EmailInfoPresenter(this, context);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_pre_set_email, container, false);
        emailView = (TextView) view.findViewById(R.id.tv_email);
        statusView = (TextView) view.findViewById(R.id.tv_email_status);
        resendView = (TextView) view.findViewById(R.id.tv_resend);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        return view;
    }

    @Override
    protected void initData() {
        // The email info is requested after the base setup; the page is filled when the presenter
        // calls showEmailInfo.
        super.initData();
        ((ProgressView) presenter).loadEmailInfo();
    }

    @Override
    public void initListener() {
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProgressView) presenter).resendActivationEmail();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null hidden email leads to binding, anything else to the email
                // action page. showEmailInfo clears the hidden email when nothing is bound, so the
                // choice follows the last loaded status.
                presenter.transform(TextUtils.isEmpty(messenger.getHideEmail())
                        ? LoginState.STATE_BIND_EMAIL : LoginState.STATE_EMAIL_ACTION);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The pending tick is removed before the view goes away, so it cannot run against a
        // destroyed view.
        handler.removeCallbacks(tick);
        super.onDestroyView();
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_PRE_SET_EMAIL;
    }

    /** The email could not be read: the resend offer waits a full minute. */
    @Override
    public void startTimer() {
        countdown(RESEND_SECONDS);
    }

    /** An activation mail went out. */
    @Override
    public void resetTimer() {
        ToastHelper.showResToast(context, R.string.login_unify_activate_mail_sent);
        // The toast goes first, then the wait restarts at a full minute, whatever time was left.
        countdown(RESEND_SECONDS);
    }

    @Override
    public void showEmailInfo(int status, long activationTime) {
        // Bound needs both a non-zero status and a non-empty hidden email; status 2 with an empty
        // email still counts as unbound.
        boolean bound = status != STATUS_NONE && !TextUtils.isEmpty(messenger.getHideEmail());
        emailView.setText(bound ? messenger.getHideEmail() : getString(R.string.login_unify_email_none));
        // The status text is set even when the view is hidden just below for an unbound email.
        statusView.setText(status == STATUS_ACTIVATED ? R.string.login_unify_email_activated
                : R.string.login_unify_email_not_activated);
        statusView.setVisibility(bound ? View.VISIBLE : View.GONE);
        nextButton.setText(bound ? R.string.login_unify_change_email : R.string.login_unify_bind_email);
        if (!bound) {
            // Clearing the hidden email sends the button's tap to STATE_BIND_EMAIL.
            messenger.setHideEmail(null);
        }
        if (bound && status != STATUS_ACTIVATED) {
            // activationTime is compared with System.currentTimeMillis, so it is taken as epoch
            // milliseconds. A mail sent 45 s ago gives passed = 45 and a countdown of 15; one sent
            // 90 s ago gives max(0, -30) = 0 and an enabled link at once. A time 10 s in the
            // future gives passed = -10 and a countdown of 70.
            long passed = (System.currentTimeMillis() - activationTime) / 1000;
            countdown((int) Math.max(0, RESEND_SECONDS - passed));
        } else {
            // When the email is activated or nothing is bound, any running countdown stops and the
            // resend link is hidden.
            handler.removeCallbacks(tick);
            resendView.setVisibility(View.GONE);
        }
    }

    private void countdown(int seconds) {
        // Removing the pending tick before restarting keeps a single tick queued even when a new
        // countdown starts partway through an old one.
        handler.removeCallbacks(tick);
        secondsLeft = seconds;
        showResend();
    }

    private void showResend() {
        resendView.setVisibility(View.VISIBLE);
        // The link can be tapped only once the count reaches zero or below.
        resendView.setEnabled(secondsLeft <= 0);
        if (secondsLeft > 0) {
            resendView.setText(getString(R.string.login_unify_resend_mail_countdown, secondsLeft));
            // Each tick posts the next one a second later, so a count of 60 runs about a minute.
            handler.postDelayed(tick, 1000);
        } else {
            resendView.setText(R.string.login_unify_resend_mail);
        }
    }
}
