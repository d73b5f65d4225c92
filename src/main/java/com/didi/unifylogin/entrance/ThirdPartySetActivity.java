/*
 * Hosts the third-party account settings flow. Its finish and cancel hooks only log and do not
 * close the page. It forwards every activity result to each channel that ThirdPartyLoginManager
 * returns, so a channel's login can read the result of a screen it started.
 */
package com.didi.unifylogin.entrance;

import android.content.Intent;

import com.didi.thirdpartylogin.base.ThirdPartyChannel;
import com.didi.thirdpartylogin.base.ThirdPartyLoginManager;
import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.view.AbsLoginBaseActivity;
import com.didi.unifylogin.utils.LogUtil;
import com.didi.unifylogin.utils.LoginState;

public class ThirdPartySetActivity extends AbsLoginBaseActivity {

    @Override
    public void onFlowFinish(int result, FragmentMessenger messenger) {
        LogUtil.log(tag + " onFlowFinish result: " + result);
    }

    @Override
    public void onCancel() {
        LogUtil.log(tag + " onCancel");
    }


    @Override
    public LoginScene getLoginScene() {
        // No named login scene is used here; only the initial state selects the third-party
        // settings flow.
        return LoginScene.SCENE_UNDEFINED;
    }

    @Override
    public LoginState getInitState() {
        return LoginState.STATE_THIRD_PARTY_SET;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base activity handles the result first, and the channels receive it after.
        super.onActivityResult(requestCode, resultCode, data);

        // A null channel list skips the forwarding step; otherwise each channel receives every
        // result, whatever its request code.
        if (ThirdPartyLoginManager.getChannels() != null) {
            for (ThirdPartyChannel channel: ThirdPartyLoginManager.getChannels()) {
                channel.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
