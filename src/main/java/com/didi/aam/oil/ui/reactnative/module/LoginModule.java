/*
 * Exposes login, logout and password-change actions to React Native JavaScript under the module
 * name "Login". Each action is forwarded to a manager taken from the AppManager singleton. Scripts
 * can also write the station id and user name into static fields of OilVoiceHelper.
 */
package com.didi.aam.oil.ui.reactnative.module;

import android.app.Activity;

import com.didi.aam.AppManager;
import com.didi.aam.common.log.OilVoiceHelper;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = LoginModule.NAME)
public class LoginModule extends ReactContextBaseJavaModule {
    static final String NAME = "Login";

    public LoginModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void login() {
        // The current activity is null when no activity hosts React Native at that moment, and it
        // is passed on as is.
        Activity activity = getCurrentActivity();
        AppManager.getInstance().getLoginManager().login(activity);
    }

    @ReactMethod
    public void logout() {
        Activity activity = getCurrentActivity();
        AppManager.getInstance().getUserManager().logout(activity);
    }

    @ReactMethod
    public void toChangePasswordView() {
        AppManager.getInstance().getUserManager().changePassword();

    }

    /**
     * 保存站名ID
     */
    @ReactMethod
    public void saveLoginStoreId(String stationId) {
        try {
            // This is a plain static assignment. The catch covers anything thrown while the
            // OilVoiceHelper class is first initialized.
            OilVoiceHelper.storeId = stationId;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存用户名
     */
    @ReactMethod
    public void saveLoginUserName(String userName) {
        try {
            OilVoiceHelper.realName = userName;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
