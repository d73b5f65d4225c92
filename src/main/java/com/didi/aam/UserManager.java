package com.didi.aam;

import android.content.Context;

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
     * Forgets the business the user was logged in to (its id, login URL and bundle URL), so the
     * next start asks for a login again.
     */
    public void clearSession(Context context) {
        context.getSharedPreferences("app_businesses", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
