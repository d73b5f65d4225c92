/*
 * Ends the set-email flow by reporting to the page-enter listener in LoginListenerRegistry, if one
 * is registered. RESULT_OK calls onSuccess and any other result calls onFailure. The page then
 * closes without setting a result and with no delay.
 */
package com.didi.unifylogin.entrance;

import android.app.Activity;

import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.view.AbsLoginBaseActivity;
import com.didi.unifylogin.listener.LoginListenerRegistry;
import com.didi.unifylogin.utils.LogUtil;
import com.didi.unifylogin.utils.LoginState;

public class SetEmailActivity extends AbsLoginBaseActivity {

    @Override
    public void onFlowFinish(int result, FragmentMessenger messenger) {
        LogUtil.log(tag + " onFlowFinish result: " + result);

        if (LoginListenerRegistry.getPageEnterListener() != null) {
            if (result == Activity.RESULT_OK) {
                LoginListenerRegistry.getPageEnterListener().onSuccess(this);
            } else {
                LoginListenerRegistry.getPageEnterListener().onFailure();
            }
        }
        // The finish call sits outside the listener check, so the page closes even when no
        // listener is registered.
        finish();
    }

    @Override
    public void onCancel() {
        // A cancel only reports failure; it does not close the page.
        if (LoginListenerRegistry.getPageEnterListener() != null) {
            LoginListenerRegistry.getPageEnterListener().onFailure();
        }
    }

    @Override
    public LoginScene getLoginScene() {
        return LoginScene.SCENE_RESET_EMAIL;
    }

    @Override
    public LoginState getInitState() {
        return LoginState.STATE_PRE_SET_EMAIL;
    }

}
