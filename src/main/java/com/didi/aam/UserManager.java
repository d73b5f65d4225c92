package com.didi.aam;

import android.content.Context;

import com.didi.unifylogin.api.LoginApi;

/**
 * The logged-in user's session.
 */
public class UserManager {

    /**
     * Ends the session and, given a screen, returns from it to the login page (LoginHelper.logout).
     */
    public void logout(Context context) {
        App.getInstance().getLoginManager().logout(context);
    }

    /**
     * Opens the login module's change-password page.
     */
    public void changePassword() {
        LoginApi.openChangePasswordPage(App.getInstance().getContext());
    }

    /**
     * Forgets the business the user was logged in to (its id, login URL and bundle URL), so the
     * next start asks for a login again.
     */
    public void clearSession(Context context) {
        context.getSharedPreferences("app_businesses", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
