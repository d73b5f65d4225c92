/*
 * Hosts the change-phone-with-code flow in an activity and passes its lifecycle and flow result to
 * the page callback held in LoginListenerRegistry. The callback is looked up fresh at each point
 * rather than cached. Every use is skipped when no callback is registered. The scene and state
 * getters tell the base activity which flow and state this page runs.
 */
package com.didi.unifylogin.entrance;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.view.AbsLoginBaseActivity;
import com.didi.unifylogin.listener.LoginListenerRegistry;
import com.didi.unifylogin.listener.LoginListeners;
import com.didi.unifylogin.utils.EventTracker;
import com.didi.unifylogin.utils.LogUtil;
import com.didi.unifylogin.utils.LoginState;

public class VerifyCodeActivity extends AbsLoginBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The success callback fires as soon as the activity is created, once the base onCreate
        // has finished.
        LoginListeners.PageCallback pageCallback = LoginListenerRegistry.getPageCallback();
        if (pageCallback != null) {
            pageCallback.onLoginSuccess(this);
        }
    }

    @Override
    public void onFlowFinish(int resultType, FragmentMessenger messenger) {
        LogUtil.log(tag + " onFlowFinish result: " + resultType);
        // Common tracking parameters are reset to null as soon as the flow ends, before any
        // callback runs.
        EventTracker.setCommonParams(null);
        // RESULT_OK goes to onLoginFailed with the messenger's verify-code key and new cell. Any
        // other value reports a start.
        if (resultType == Activity.RESULT_OK) {
            LoginListeners.PageCallback pageCallback = LoginListenerRegistry.getPageCallback();
            if(pageCallback != null) {
               pageCallback.onLoginFailed(this, messenger.getVerifyCodeKey(), messenger.getNewCell());
            }
        } else {
            LoginListeners.PageCallback pageCallback = LoginListenerRegistry.getPageCallback();
            if (pageCallback != null) {
                pageCallback.onLoginStart();
            }
        }
        // The activity finishes on every result, and only after the callback has been told.
        finish();

    }

    @Override
    public void onCancel() {
        // Cancelling only logs. The activity stays open and no callback is told.
        LogUtil.log(tag + " onCancel");
    }

    @Override
    public LoginScene getLoginScene() {
        return LoginScene.SCENE_CHANGE_PHONE_WITH_CODE;
    }

    @Override
    public LoginState getLoginState() {
        return LoginState.STATE_NEW_PHONE;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The logout callback runs on every destroy, including the one that follows finish() in
        // onFlowFinish.
        LoginListeners.PageCallback pageCallback = LoginListenerRegistry.getPageCallback();
        if(pageCallback != null) {
            pageCallback.onLogout();
        }
    }
}
