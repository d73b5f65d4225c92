/*
 * Groups the callback and provider contracts that host code implements and registers with
 * LoginListenerRegistry. Most are interfaces; ActivityHook is a class whose methods do nothing by
 * default, so a host overrides only the lifecycle points it needs. Page listeners pair a
 * no-argument call with one that gets the current Activity. Failure callbacks take no arguments,
 * except in PageCallback, which also passes a code and a message.
 */
package com.didi.unifylogin.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import com.didi.unifylogin.listener.model.LoginResult;
import com.didi.unifylogin.listener.model.WebViewModel;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LoginListeners {

    /**
     * Declares no members, so any class can implement it and be handed to
     * LoginInterceptor.intercept.
     */
    public interface LoginParams {
    }

    /**
     * Extends Serializable, so an implementation and every field it holds must be serializable for
     * Java serialization of it to succeed.
     */
    public interface LoginInterceptor extends Serializable {

        void intercept(String role, FragmentActivity context, LoginParams params);

    }

    public interface AccountCallback {

        void onAccount(LoginResult result);
    }

    public interface PageStartListener {

        void onPageStart();

        void onPageStartActivity(Activity context);
    }


    public interface PageResumeListener {
        void onResumePage();
        void onResumePageActivity(Activity context);
    }

    /**
     * Each default method body is empty, so a subclass that overrides nothing changes no
     * behaviour.
     */
    public static class ActivityHook {
        public void onCreate(FragmentActivity activity) {

        }
        public void onResume(FragmentActivity activity) {

        }
        public void onPause(FragmentActivity activity) {

        }
        public void onRestore(@Nullable Bundle savedInstanceState, FragmentActivity context) {

        }

        /**
         * The default returns the application context unchanged; an override may return another
         * Context, and that value is what the caller receives.
         */
        public Context attachContext(Context app, FragmentActivity activity) {
            return app;
        }
    }

    public interface PageExitListener {

        void onFailure();

        void onSuccess(Activity context);
    }

    public interface PageEnterListener {

        void onFailure();

        void onSuccess(Activity context);

    }

    public interface CancelListener {

        void onFailure();

        void onSuccess(Activity context);
    }

    public interface PageCallback {
        void onLoginStart();
        void onLoginSuccess(Activity context);
        void onLoginFailed(FragmentActivity context,String code, String msg);

        void onLogout();
    }

    public interface OnUserTagsListener {
        void onTagsUpdated(FragmentActivity context, List<String> tags);
    }




    public interface ExtraInfoFiller {
        void fillExtras(Map<String, Object> extra, LinearLayout container);
    }

    public interface SizeProvider {

        String getName();

        double getWidth();

        double getHeight();

        int getLayoutId();
    }

    public interface LocaleProvider {
        Locale getLocale();

        String getCountryName();
    }

    public interface FragmentProvider {

        /**
         * Maps a step number to a Fragment; the meaning of each step value is set by the caller.
         */
        Fragment createFragment(int step);

    }

    public interface TextFormatter {

        String formatTitle(Context context);

        String formatSubtitle(Context context);
    }

    public interface MessageListener {
        void onMessage(String message);
    }

    public interface WebViewListener {
        void onWebView(WebViewModel model);
    }

    public interface ActivityMessageListener {
        void onEventActivity(Activity context,String event);
        void onEvent();
    }

    public interface ActivityListener {
        void onActivity(Activity context);
    }

    public interface ClearListener {
        void onClear();
    }
}
