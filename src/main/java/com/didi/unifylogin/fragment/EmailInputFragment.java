/*
 * Email page used for binding and, through a subclass reporting the email-action state, for
 * changing the email. onCreatePresenter picks the presenter from getNowState, and initData sets
 * the title and whether the password field shows from that presenter's type. On next the input is
 * checked locally: a failure shows the warning line, a pass hides it and hands off to the
 * presenter. The presenters are given this page, which offers the email, password and region
 * through its getters.
 */
package com.didi.unifylogin.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.base.view.AbsLoginBaseFragment;
import com.didi.unifylogin.contract.BindInfoView;
import com.didi.unifylogin.contract.PhoneView;
import com.didi.unifylogin.country.CountryManager;
import com.didi.unifylogin.presenter.ResetEmailPresenter;
import com.didi.unifylogin.presenter.SetEmailPresenter;
import com.didi.unifylogin.presenter.view.ResetEmailView;
import com.didi.unifylogin.utils.LoginState;

/**
 * Binding an email to the account, confirmed with the account's password (SetEmailPresenter).
 * The email-action page (a subclass) takes a new email in place of the bound one instead.
 */
public class EmailInputFragment extends AbsLoginBaseFragment implements BindInfoView, PhoneView {
    protected TextView descView;
    protected TextView warnView;
    protected TextView hintView;
    protected TextView otherWayView;
    protected EditText emailEdit;
    protected EditText passwordEdit;
    protected View nextButton;

    @Override
    protected LoginBasePresenter onCreatePresenter() {
        // getNowState is overridable, so a subclass returning STATE_EMAIL_ACTION gets
        // ResetEmailPresenter here; this runs in onCreate, before any views exist.
        if (getNowState() == LoginState.STATE_EMAIL_ACTION) {
            return new ResetEmailPresenter(this, context);
        }
        return new SetEmailPresenter(this, context);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_email_input, container, false);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        descView = (TextView) view.findViewById(R.id.tv_desc);
        warnView = (TextView) view.findViewById(R.id.tv_warn);
        hintView = (TextView) view.findViewById(R.id.tv_hint);
        otherWayView = (TextView) view.findViewById(R.id.tv_other_way);
        emailEdit = (EditText) view.findViewById(R.id.et_email);
        passwordEdit = (EditText) view.findViewById(R.id.et_password);
        nextButton = view.findViewById(R.id.btn_next);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // Binding is told by presenter type, not by state, so the title and password field follow
        // whichever presenter onCreatePresenter built.
        boolean bind = presenter instanceof SetEmailPresenter;
        setTitleText(getString(bind ? R.string.login_unify_bind_email : R.string.login_unify_change_email));
        // Hiding the password field also drops the password from the check in isInputValid.
        passwordEdit.setVisibility(bind ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input shows the warning and sends nothing; a layout may lack warnView,
                // hence the null checks.
                if (!isInputValid()) {
                    if (warnView != null) {
                        warnView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                if (warnView != null) {
                    warnView.setVisibility(View.GONE);
                }
                // The change path is chosen when the presenter is a ResetEmailView; any other
                // presenter is cast to SetEmailPresenter.
                if (presenter instanceof ResetEmailView) {
                    ((ResetEmailView) presenter).submitNewEmail();
                } else {
                    ((SetEmailPresenter) presenter).saveEmail();
                }
            }
        });
        if (otherWayView != null) {
            otherWayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The other-way link leaves the page with code 0, going back one page or
                    // cancelling the flow from its first page.
                    showErrorCode(0);
                }
            });
        }
    }

    /** An address with an "@", and the password when binding. */
    protected boolean isInputValid() {
        String email = getAccount();
        // Only an "@" is checked, so "a@" passes and "user.mail.com" fails; when binding, the
        // untrimmed password must also be non-empty, so a single space counts.
        return email.contains("@") && (passwordEdit.getVisibility() != View.VISIBLE || getPassword().length() > 0);
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_BIND_EMAIL;
    }

    @Override
    public String getAccount() {
        return emailEdit.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    /** The country the email is bound in (ISO 3166 numeric). */
    @Override
    public String getRegion() {
        // The current country's numeric code as text, "156" for the one country CountryManager
        // offers.
        return String.valueOf(CountryManager.getInstance().getCurrentCountry().country_id);
    }

    /** The new email (on the email-action page). */
    @Override
    public String getNewEmail() {
        // The same trimmed text as getAccount, since the page has one email field.
        return getAccount();
    }
}
