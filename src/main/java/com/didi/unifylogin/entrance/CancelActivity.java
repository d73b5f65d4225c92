/*
 * Ends the account-cancel flow and reports its outcome to the cancel listener in
 * LoginListenerRegistry. On success it shows a toast and clears stored login info and local data.
 * Two seconds later it calls the listener's onSuccess, sets the result and closes the page. On any
 * other result it calls onFailure and closes at once. The scene and initial state returned here
 * pick the cancel flow, and onDestroy clears the registered listener.
 */
package com.didi.unifylogin.entrance;

import android.app.Activity;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.UiThreadHandler;
import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.view.AbsLoginBaseActivity;
import com.didi.unifylogin.listener.LoginListenerRegistry;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.LogUtil;
import com.didi.unifylogin.utils.LoginState;

public class CancelActivity extends AbsLoginBaseActivity {

    @Override
    public void onFlowFinish(int result, FragmentMessenger messenger) {
        LogUtil.log(tag + " onFlowFinish result: " + result);

        // With no cancel listener registered, this method does nothing beyond the log: no cache
        // clearing, no result and no finish.
        if (LoginListenerRegistry.getCancelListener() != null) {
            if (result == Activity.RESULT_OK) {
                //注销成功,清除缓存
                ToastHelper.showResToast(this, R.string.login_unify_cancel_success);
                // The login info is cleared before local data, and both are cleared before the
                // delayed callback, so the listener already sees a logged-out store.
                LoginStore.getInstance().clearLoginInfo();
                LoginStore.getInstance().clearLocalData();

                // 延迟2秒后回调并关闭页面
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is checked again because onDestroy sets it to null, and the
                        // page may be destroyed during the 2000 ms wait.
                        if (LoginListenerRegistry.getCancelListener() != null) {
                            LoginListenerRegistry.getCancelListener().onSuccess(CancelActivity.this);
                        }
                        setResult(result);
                        finish();
                    }
                }, 2000);
            } else {
                LoginListenerRegistry.getCancelListener().onFailure();
                setResult(result);
                finish();
            }
        }

    }

    @Override
    public void onCancel() {
        LogUtil.log(tag + " onCancel");

        if (LoginListenerRegistry.getCancelListener() != null) {
            // Only the failure callback runs here; the activity is neither finished nor given a
            // result by this method.
            LoginListenerRegistry.getCancelListener().onFailure();
        }
    }


    @Override
    public LoginScene getLoginScene() {
        return LoginScene.SCENE_CANCEL;
    }

    @Override
    public LoginState getInitState() {
        return LoginState.STATE_CANCEL;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once this is cleared, a delayed callback that is still pending reaches the null check
        // and skips onSuccess, but still sets the result and finishes.
        LoginListenerRegistry.setCancelListener(null);
    }
}
