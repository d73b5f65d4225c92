/*
 * Ends the change-phone flow. On RESULT_OK it clears stored login info, saves the new phone number
 * from the messenger, shows a toast and sends a tracking event. Two seconds later it notifies the
 * page-exit listener, sets the result and finishes. Any other result notifies onFailure and
 * finishes at once. The starting state depends on whether the old phone must be verified first,
 * and onDestroy clears the exit listener.
 */
package com.didi.unifylogin.entrance;

import android.app.Activity;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.UiThreadHandler;
import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.view.AbsLoginBaseActivity;
import com.didi.unifylogin.config.CellStateHelper;
import com.didi.unifylogin.listener.LoginListenerRegistry;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.EventTracker;
import com.didi.unifylogin.utils.LogUtil;
import com.didi.unifylogin.utils.LoginState;

public class SetPhoneActivity extends AbsLoginBaseActivity {

    @Override
    public void onFlowFinish(final int result, FragmentMessenger messenger) {
        LogUtil.log(tag + " onFlowFinish result: " + result);

        if (result == Activity.RESULT_OK) {
            // 更新用户绑定手机号
            LoginStore.getInstance().clearLoginInfo();
            // The new number comes from the messenger filled in by the flow, and it replaces the
            // login info cleared just above.
            LoginStore.getInstance().setCell(messenger.getNewCell());

            ToastHelper.showTextToast(getApplicationContext(), getString(R.string.login_unify_set_cell_success));

            // 延迟2秒后回调并关闭页面
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The listener is checked again because onDestroy nulls it, and the page may
                    // already be gone when the delay ends.
                    if (LoginListenerRegistry.getPageExitListener() != null) {
                        LoginListenerRegistry.getPageExitListener().onSuccess(SetPhoneActivity.this);
                    }

                    setResult(result);
                    finish();
                }
            }, 2000);

            // The event is sent right away, not after the 2000 ms delay.
            new EventTracker("tone_p_x_phoechge_sc").send();

            // 绑定成功后埋点
        } else {
            if (LoginListenerRegistry.getPageExitListener() != null) {
                LoginListenerRegistry.getPageExitListener().onFailure();
            }

            setResult(result);
            finish();
        }
    }

    @Override
    public void onCancel() {
        LogUtil.log(tag + " onCancel");

        // A cancel only reports failure; the page is neither finished nor given a result here.
        if (LoginListenerRegistry.getPageExitListener() != null) {
            LoginListenerRegistry.getPageExitListener().onFailure();
        }
    }

    @Override
    public LoginScene getLoginScene() {
        return LoginScene.SCENE_SET_PHONE;
    }

    @Override
    public LoginState getInitState() {
        // 添加旧手机号判断
        if (CellStateHelper.shouldVerifyOldCell()) {
            // When CellStateHelper asks for the old phone to be checked, the flow starts with that
            // step; otherwise it goes straight to entering the new phone.
            return LoginState.STATE_PRE_SET_CELL;
        }
        return LoginState.STATE_NEW_PHONE;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginListenerRegistry.setPageExitListener(null);
    }

}
