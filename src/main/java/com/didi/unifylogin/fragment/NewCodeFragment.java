/*
 * A verification-code page for the new phone number. It builds on VerifyCodeFragment with its own
 * title and state. The presenter depends on the previous scene: change-phone-with-code uses
 * VerifyCodePresenter, and any other or null scene uses NewCodePresenter. When resumed after an
 * identity check, it hands the return to the presenter and refreshes the code view.
 */
package com.didi.unifylogin.fragment;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.presenter.NewCodePresenter;
import com.didi.unifylogin.presenter.view.SetupView;
import com.didi.unifylogin.presenter.VerifyCodePresenter;
import com.didi.unifylogin.utils.IdentityUtil;
import com.didi.unifylogin.utils.LogUtil;
import com.didi.unifylogin.utils.LoginState;

public class NewCodeFragment extends VerifyCodeFragment {
    @Override
    protected LoginBasePresenter onCreatePresenter() {
        // Delegates to the parent unchanged.
        return super.onCreatePresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (IdentityUtil.isIdentityBack()) {
            LogUtil.log(tag + " onResume handleIdentityBack");
            ((SetupView)presenter).handleIdentityBack(true, false);
            refreshCodeView();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(getString(R.string.login_unify_verify_new_code));
    }

    @Override
    protected SetupView createPresenter() {
        // A null preScene is handled before the switch, because switching on a null enum throws
        // NullPointerException.
        if (preScene == null) {
            return new NewCodePresenter(this, context);
        }
        LogUtil.log(tag + " preScene: " + preScene.getSceneNum());
        switch (preScene) {

            case SCENE_CHANGE_PHONE_WITH_CODE:
                return new VerifyCodePresenter(this, context);
            default:
                return new NewCodePresenter(this, context);
        }
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_NEW_CODE;
    }
}
