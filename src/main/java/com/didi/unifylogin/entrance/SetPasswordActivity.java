/*
 * Runs the password flow for a signed-in user under the set-password scene, choosing its first
 * page by whether the account already has a password. A successful end updates the stored user
 * type and shows a toast; every result is passed back to the caller before finishing.
 */
package com.didi.unifylogin.entrance;

import android.app.Activity;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.unifylogin.api.UserStatus;
import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.view.AbsLoginBaseActivity;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.LogUtil;
import com.didi.unifylogin.utils.LoginState;

/**
 * The signed-in user's password: changed (old and new) when the account has one, else set.
 */
public class SetPasswordActivity extends AbsLoginBaseActivity {

    @Override
    public void onFlowFinish(int result, FragmentMessenger messenger) {
        LogUtil.log(tag + " onFlowFinish result: " + result);
        if (result == Activity.RESULT_OK) {
            // Only a successful flow sets the stored user type to 0 and shows the success toast.
            LoginStore.getInstance().setUserType(0);
            ToastHelper.showResToast(this, R.string.login_unify_set_pwd_success);
        }
        setResult(result);
        finish();
    }

    @Override
    public void onCancel() {
        LogUtil.log(tag + " onCancel");
    }

    @Override
    public LoginScene getLoginScene() {
        return LoginScene.SCENE_SET_PWD;
    }

    @Override
    public LoginState getInitState() {
        // Read during onCreate, so the password status must be known before this activity starts.
        return UserStatus.getInstance().isPasswordSet() ? LoginState.STATE_RESET_PWD : LoginState.STATE_SET_PWD;
    }
}
