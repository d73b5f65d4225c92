package com.didi.aam;

import android.app.Activity;

import com.didi.unifylogin.api.LoginApi;

/**
 * Starts a login.
 */
public class LoginManager {

    /**
     * Opens the login page, from the app when no screen is given; the login broadcast follows
     * once the user has logged in.
     */
    public void login(Activity activity) {
        LoginApi.openLoginPage(activity != null ? activity : App.getInstance().getContext());
    }
}
