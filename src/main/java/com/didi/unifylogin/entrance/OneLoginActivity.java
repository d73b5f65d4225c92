package com.didi.unifylogin.entrance;

import android.os.Bundle;

import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.view.AbsLoginBaseActivity;
import com.didi.unifylogin.listener.LoginListenerRegistry;
import com.didi.unifylogin.listener.LoginListeners;
import com.didi.unifylogin.utils.LogUtil;
import com.didi.unifylogin.utils.LoginState;

/**
 * The login flow: phone, then the code or password page its role asks for. A login ends it;
 * leaving its first page tells the login listeners that no one logged in.
 */
public class OneLoginActivity extends AbsLoginBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginListeners.PageStartListener listener = LoginListenerRegistry.getPageStartListener();
        if (listener != null) {
            listener.onPageStartActivity(this);
        }
    }

    @Override
    public void onFlowFinish(int result, FragmentMessenger messenger) {
        LogUtil.log(tag + " onFlowFinish result: " + result);
        finish();
    }

    @Override
    public void onCancel() {
        LogUtil.log(tag + " onCancel");
        for (LoginListeners.ActivityMessageListener listener : LoginListenerRegistry.getActivityMessageListeners()) {
            listener.onEvent();
        }
    }

    @Override
    public LoginScene getLoginScene() {
        return LoginScene.SCENE_UNDEFINED;
    }

    @Override
    public LoginState getInitState() {
        return LoginState.STATE_INPUT_PHONE;
    }
}
