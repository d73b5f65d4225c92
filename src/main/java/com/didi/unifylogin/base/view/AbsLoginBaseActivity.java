/*
 * Hosts one login or account flow as a stack of fragment pages in the content area. onCreate
 * builds the flow's messenger from the subclass's scene and the stored cell, then shows the
 * initial state; pages and presenters share that one messenger through getMessenger. transform
 * maps a state to a new page and swaps it in, putting it on the back stack unless it is the first
 * page. A back press asks the current page's isBackEnabled, then goes to leavePage, which cancels
 * the flow when no back stack entry remains.
 */
package com.didi.unifylogin.base.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.fragment.CancelFragment;
import com.didi.unifylogin.fragment.CaptchaFragment;
import com.didi.unifylogin.fragment.CertificationFragment;
import com.didi.unifylogin.fragment.ConfirmSnatchFragment;
import com.didi.unifylogin.fragment.EmailActionFragment;
import com.didi.unifylogin.fragment.EmailInputFragment;
import com.didi.unifylogin.fragment.ForgetCellFragment;
import com.didi.unifylogin.fragment.InputPhoneFragment;
import com.didi.unifylogin.fragment.NewCodeFragment;
import com.didi.unifylogin.fragment.NewPhoneFragment;
import com.didi.unifylogin.fragment.PasswordFragment;
import com.didi.unifylogin.fragment.PhoneFragment;
import com.didi.unifylogin.fragment.PreRetrieveFragment;
import com.didi.unifylogin.fragment.PreSetCellFragment;
import com.didi.unifylogin.fragment.PreSetEmailFragment;
import com.didi.unifylogin.fragment.ResetPasswordFragment;
import com.didi.unifylogin.fragment.SetCellErrorFragment;
import com.didi.unifylogin.fragment.SetPasswordFragment;
import com.didi.unifylogin.fragment.ThirdPartySetFragment;
import com.didi.unifylogin.fragment.VerifyCodeFragment;
import com.didi.unifylogin.fragment.VerifyEmailFragment;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.LogUtil;
import com.didi.unifylogin.utils.LoginState;

/**
 * Hosts one flow: keeps its messenger and shows one page per state, each new page on the back
 * stack. Back on the first page cancels the flow.
 */
public abstract class AbsLoginBaseActivity extends FragmentActivity {
    protected String tag = getClass().getSimpleName();
    protected FragmentMessenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The messenger must exist before transform runs below, because each page's onCreate reads
        // it from this activity; it starts with the subclass's scene and the cell the store
        // already knows.
        messenger = new FragmentMessenger().setScene(getLoginScene()).setCell(LoginStore.getInstance().getCell());
        // pages are not restored: they need the messenger of a flow that began here
        super.onCreate(null);
        // getInitState is called during onCreate, so a subclass's override must not rely on fields
        // the subclass sets after super.onCreate returns.
        transform(getInitState());
    }

    public FragmentMessenger getMessenger() {
        return messenger;
    }

    /**
     * Called by a page when its flow ends, with an Activity result code and the flow's messenger;
     * each subclass decides what to report and whether to finish.
     */
    public abstract void onFlowFinish(int result, FragmentMessenger messenger);

    /**
     * Called by leavePage just before the first page is left, that is when the user backs out of
     * the flow without finishing it.
     */
    public abstract void onCancel();

    public abstract LoginScene getLoginScene();

    /**
     * The first page shown; by default the phone input page, through getLoginState.
     */
    public LoginState getInitState() {
        return getLoginState();
    }

    public LoginState getLoginState() {
        return LoginState.STATE_INPUT_PHONE;
    }

    public void transform(LoginState state) {
        Fragment page = createPage(state);
        // A state with no page (the default branch of createPage) is only logged, and the current
        // page stays on screen.
        if (page == null) {
            LogUtil.log(tag + " no page for " + state);
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        // An empty content area means this is the flow's first page, which is kept off the back
        // stack so that back from it reaches leavePage with zero entries.
        boolean first = manager.findFragmentById(android.R.id.content) == null;
        // The state's name tags both the fragment and its back stack entry.
        FragmentTransaction transaction =
                manager.beginTransaction().replace(android.R.id.content, page, state.name());
        if (!first) {
            transaction.addToBackStack(state.name());
        }
        // commitAllowingStateLoss lets a transition started after the activity saved its state go
        // through instead of throwing, though such a transition may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Maps each state to a fresh page instance; a new state needs a case here, or transform only
     * logs it.
     */
    protected Fragment createPage(LoginState state) {
        switch (state) {
            case STATE_INPUT_PHONE:
                return new InputPhoneFragment();
            case STATE_CODE:
                return new VerifyCodeFragment();
            case STATE_PASSWORD:
                return new PasswordFragment();
            case STATE_CAPTCHA:
                return new CaptchaFragment();
            case STATE_VERIFY_EMAIL:
                return new VerifyEmailFragment();
            case STATE_CERTIFICATION:
                return new CertificationFragment();
            case STATE_SET_PWD:
                return new SetPasswordFragment();
            case STATE_RESET_PWD:
                return new ResetPasswordFragment();
            case STATE_PRE_RETRIEVE:
                return new PreRetrieveFragment();
            case STATE_CONFIRM_PHONE:
                return new PhoneFragment();
            case STATE_FORGET_CELL:
                return new ForgetCellFragment();
            case STATE_PRE_SET_CELL:
                return new PreSetCellFragment();
            case STATE_NEW_PHONE:
                return new NewPhoneFragment();
            case STATE_NEW_CODE:
                return new NewCodeFragment();
            case STATE_SETCELL_ERROR:
                return new SetCellErrorFragment();
            case STATE_CONFIRM_SNATCH:
                return new ConfirmSnatchFragment();
            case STATE_PRE_SET_EMAIL:
                return new PreSetEmailFragment();
            case STATE_EMAIL_ACTION:
                return new EmailActionFragment();
            case STATE_BIND_EMAIL:
                return new EmailInputFragment();
            case STATE_CANCEL:
                return new CancelFragment();
            case STATE_THIRD_PARTY_SET:
                return new ThirdPartySetFragment();
            default:
                return null;
        }
    }

    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A page whose isBackEnabled returns false swallows the back press; a page that is not an
        // AbsLoginBaseFragment always allows it.
        if (page instanceof AbsLoginBaseFragment && !((AbsLoginBaseFragment) page).isBackEnabled()) {
            return;
        }
        leavePage();
    }

    /** Back to the previous page; leaving the first one cancels the flow. */
    public void leavePage() {
        // Zero entries means the first page is showing, so the flow is cancelled before the
        // default handling, which then has nothing to pop and closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            onCancel();
        }
        // With entries left, this pops the top page and shows the previous one again.
        super.onBackPressed();
    }
}
