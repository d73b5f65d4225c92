package com.didi.unifylogin.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.didi.unifylogin.base.api.ConfigHolder;
import com.didi.unifylogin.entrance.CancelActivity;
import com.didi.unifylogin.entrance.OneLoginActivity;
import com.didi.unifylogin.entrance.SetEmailActivity;
import com.didi.unifylogin.entrance.SetPasswordActivity;
import com.didi.unifylogin.entrance.SetPhoneActivity;
import com.didi.unifylogin.entrance.ThirdPartySetActivity;
import com.didi.unifylogin.entrance.VerifyCodeActivity;
import com.didi.unifylogin.listener.LoginListenerRegistry;
import com.didi.unifylogin.listener.LoginListeners;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.LogUtil;

/**
 * The login module as the host app sees it: set it up, open its pages, hear of logins, and read
 * the session.
 */
public final class LoginApi {

    private LoginApi() {
    }

    /** Sets the module up and loads the kept session; call once before any other call. */
    public static void init(Context context, LoginConfig config) {
        ConfigHolder.setConfig(config);
        LoginStore.getInstance().init(context);
    }

    /**
     * The listener hears onEventActivity(login page, business id of the chosen role) when a login
     * succeeds, and onEvent() when the user leaves the login page without logging in.
     */
    public static void addLoginListener(LoginListeners.ActivityMessageListener listener) {
        LoginListenerRegistry.addActivityMessageListener(listener);
    }

    /** Turns the module's log (logcat and the config's log sink) on or off. */
    public static void setLogEnabled(boolean enabled) {
        LogUtil.setEnabled(enabled);
    }

    /** Opens the login page (phone entry), in a new task when the context is no Activity. */
    public static void openLoginPage(Context context) {
        open(context, OneLoginActivity.class);
    }

    /** Opens the signed-in user's password page: change it, or set one when the account has none. */
    public static void openChangePasswordPage(Context context) {
        open(context, SetPasswordActivity.class);
    }

    /** Opens the email page (bind, activate, change); the listener hears how it ended. */
    public static void openEmailPage(Context context, LoginListeners.PageEnterListener listener) {
        LoginListenerRegistry.setPageEnterListener(listener);
        open(context, SetEmailActivity.class);
    }

    /** Opens changing the phone; the listener hears how it ended (the new phone is kept). */
    public static void openChangePhonePage(Context context, LoginListeners.PageExitListener listener) {
        LoginListenerRegistry.setPageExitListener(listener);
        open(context, SetPhoneActivity.class);
    }

    /**
     * Opens checking a new phone by its code; the callback hears onLoginFailed(page, key of the
     * checked code, new phone) when it passed (see VerifyCodeActivity).
     */
    public static void openVerifyNewPhonePage(Context context, LoginListeners.PageCallback callback) {
        LoginListenerRegistry.setPageCallback(callback);
        open(context, VerifyCodeActivity.class);
    }

    /** Opens deleting the account; nothing ends it but the listener (required) hearing the result. */
    public static void openCancelAccountPage(Context context, LoginListeners.CancelListener listener) {
        LoginListenerRegistry.setCancelListener(listener);
        open(context, CancelActivity.class);
    }

    /** Opens the third-party accounts bound to the account. */
    public static void openThirdPartyPage(Context context) {
        open(context, ThirdPartySetActivity.class);
    }

    private static void open(Context context, Class<? extends Activity> page) {
        Intent intent = new Intent(context, page);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the login page like openLoginPage, telling the listener first (onPageStart) and again
     * when the page is created (onPageStartActivity). The listener stays for later login pages.
     */
    public static void startLogin(Context context, LoginListeners.PageStartListener listener) {
        LoginListenerRegistry.setPageStartListener(listener);
        if (listener != null) {
            listener.onPageStart();
        }
        openLoginPage(context);
    }

    /** Ends the session (the phone is kept to prefill the next login) and tells the clear listeners. */
    public static void logout(Context context) {
        LoginStore.getInstance().clearLoginInfo();
        for (LoginListeners.ClearListener listener : LoginListenerRegistry.getClearListeners()) {
            listener.onClear();
        }
    }

    public static boolean isLoginNow() {
        return LoginStore.getInstance().isLoginNow();
    }

    /** The signed-in phone number; null when nobody is logged in. */
    public static String getPhone() {
        return isLoginNow() ? LoginStore.getInstance().getCell() : null;
    }

    /** The session's ticket; null when nobody is logged in. */
    public static String getToken() {
        return LoginStore.getInstance().getToken();
    }

    /** The signed-in user; null when nobody is logged in. */
    public static UserInfo getUserInfo() {
        return isLoginNow() ? new UserInfo(getPhone(), getToken()) : null;
    }

    public static final class UserInfo {
        private final String phone;
        private final String token;

        UserInfo(String phone, String token) {
            this.phone = phone;
            this.token = token;
        }

        public String getPhone() {
            return phone;
        }

        public String getToken() {
            return token;
        }
    }
}
