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
     * TEMPORARY until login part 2 brings the login module's change-password page: it fails
     * loudly instead of opening nothing. Replace with the call that opens that page.
     */
    public void changePassword() {
        throw new UnsupportedOperationException("change-password page not in the build yet");
    }

    /**
     * Forgets the business the user was logged in to (its id, login URL and bundle URL), so the
     * next start asks for a login again.
     */
    public void clearSession(Context context) {
        context.getSharedPreferences("app_businesses", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
