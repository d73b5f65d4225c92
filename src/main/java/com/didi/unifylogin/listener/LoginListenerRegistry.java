/*
 * Holds process-wide login callbacks in static fields, so any login screen can look them up
 * without references being passed around. Multi-subscriber events live in ConcurrentLinkedQueue
 * instances created eagerly and handed out directly, so callers iterate or change them in place.
 * Single-slot hooks and providers are plain fields, and each setter replaces the previous value.
 * Every single-slot getter returns null until something is set, so callers must check before use.
 */
package com.didi.unifylogin.listener;

import com.didi.unifylogin.listener.LoginListeners.AccountCallback;
import com.didi.unifylogin.listener.LoginListeners.ActivityHook;
import com.didi.unifylogin.listener.LoginListeners.ActivityListener;
import com.didi.unifylogin.listener.LoginListeners.ActivityMessageListener;
import com.didi.unifylogin.listener.LoginListeners.CancelListener;
import com.didi.unifylogin.listener.LoginListeners.ClearListener;
import com.didi.unifylogin.listener.LoginListeners.ExtraInfoFiller;
import com.didi.unifylogin.listener.LoginListeners.FragmentProvider;
import com.didi.unifylogin.listener.LoginListeners.LocaleProvider;
import com.didi.unifylogin.listener.LoginListeners.LoginInterceptor;
import com.didi.unifylogin.listener.LoginListeners.MessageListener;
import com.didi.unifylogin.listener.LoginListeners.OnUserTagsListener;
import com.didi.unifylogin.listener.LoginListeners.PageCallback;
import com.didi.unifylogin.listener.LoginListeners.PageEnterListener;
import com.didi.unifylogin.listener.LoginListeners.PageExitListener;
import com.didi.unifylogin.listener.LoginListeners.PageResumeListener;
import com.didi.unifylogin.listener.LoginListeners.PageStartListener;
import com.didi.unifylogin.listener.LoginListeners.SizeProvider;

import java.util.concurrent.ConcurrentLinkedQueue;

public class LoginListenerRegistry {

    private static ExtraInfoFiller extraInfoFiller;

    /**
     * Created once and not reassigned here, so the getter always returns the same queue that
     * addActivityMessageListener fills.
     */
    private static ConcurrentLinkedQueue<ActivityMessageListener> activityMessageListeners = new ConcurrentLinkedQueue<>();

    /**
     * These three have no add method here; registration happens on the queue returned by the
     * matching getter.
     */
    private static ConcurrentLinkedQueue<ActivityListener> activityListeners = new ConcurrentLinkedQueue<>();
    private static ConcurrentLinkedQueue<ClearListener> clearListeners = new ConcurrentLinkedQueue<>();
    private static ConcurrentLinkedQueue<MessageListener> messageListeners = new ConcurrentLinkedQueue<>();

    /**
     * Single slots: a later setter call overwrites the earlier listener instead of adding to it,
     * and passing null clears the slot.
     */
    private static PageStartListener pageStartListener;
    private static PageResumeListener pageResumeListener;
    private static PageExitListener pageExitListener;
    private static PageEnterListener pageEnterListener;
    private static PageCallback pageCallback;
    private static CancelListener cancelListener;

    /**
     * Providers answer queries instead of receiving events; like the listeners above, each stays
     * null until set.
     */
    private static FragmentProvider fragmentProvider;
    private static SizeProvider sizeProvider;
    private static LocaleProvider localeProvider;

    private static OnUserTagsListener onUserTagsListener;
    private static LoginInterceptor loginInterceptor;
    private static AccountCallback accountCallback;
    private static ActivityHook activityHook;

    public static ExtraInfoFiller getExtraInfoFiller() {
        return extraInfoFiller;
    }

    /**
     * ConcurrentLinkedQueue rejects null with a NullPointerException, and adding the same listener
     * twice stores it twice.
     */
    public static void addActivityMessageListener(ActivityMessageListener listener) {
        activityMessageListeners.add(listener);
    }

    /**
     * Returns the live queue, not a copy; its iteration is weakly consistent, so listeners added
     * or removed during a dispatch loop may or may not be seen, and no
     * ConcurrentModificationException is thrown.
     */
    public static ConcurrentLinkedQueue<ActivityMessageListener> getActivityMessageListeners() {
        return activityMessageListeners;
    }

    public static ConcurrentLinkedQueue<ActivityListener> getActivityListeners() {
        return activityListeners;
    }

    public static ConcurrentLinkedQueue<MessageListener> getMessageListeners() {
        return messageListeners;
    }

    public static PageStartListener getPageStartListener() {
        return pageStartListener;
    }

    public static void setPageStartListener(PageStartListener pageStartListener) {
        LoginListenerRegistry.pageStartListener = pageStartListener;
    }

    public static FragmentProvider getFragmentProvider() {
        return fragmentProvider;
    }

    public static SizeProvider getSizeProvider() {
        return sizeProvider;
    }

    public static LocaleProvider getLocaleProvider() {
        return localeProvider;
    }

    public static void setSizeProvider(SizeProvider sizeProvider) {
        LoginListenerRegistry.sizeProvider = sizeProvider;
    }

    public static void setLocaleProvider(LocaleProvider localeProvider) {
        LoginListenerRegistry.localeProvider = localeProvider;
    }

    public static LoginInterceptor getLoginInterceptor() {
        return loginInterceptor;
    }

    public static AccountCallback getAccountCallback() {
        return accountCallback;
    }

    /**
     * Keeps one AccountCallback, not a list, so a second registration drops the first.
     */
    public static void setAccountCallback(AccountCallback accountCallback) {
        LoginListenerRegistry.accountCallback = accountCallback;
    }

    public static PageResumeListener getPageResumeListener() {
        return pageResumeListener;
    }

    public static void setPageResumeListener(PageResumeListener pageResumeListener) {
        LoginListenerRegistry.pageResumeListener = pageResumeListener;
    }

    public static ConcurrentLinkedQueue<ClearListener> getClearListeners() {
        return clearListeners;
    }

    public static PageExitListener getPageExitListener() {
        return pageExitListener;
    }

    public static void setPageExitListener(PageExitListener pageExitListener) {
        LoginListenerRegistry.pageExitListener = pageExitListener;
    }

    public static ActivityHook getActivityHook() {
        return activityHook;
    }

    public static PageEnterListener getPageEnterListener() {
        return pageEnterListener;
    }

    public static void setPageEnterListener(PageEnterListener pageEnterListener) {
        LoginListenerRegistry.pageEnterListener = pageEnterListener;
    }

    public static PageCallback getPageCallback() {
        return pageCallback;
    }

    public static void setPageCallback(PageCallback pageCallback) {
        LoginListenerRegistry.pageCallback = pageCallback;
    }

    public static CancelListener getCancelListener() {
        return cancelListener;
    }

    public static void setCancelListener(CancelListener cancelListener) {
        LoginListenerRegistry.cancelListener = cancelListener;
    }

    public static OnUserTagsListener getOnUserTagsListener() {
        return onUserTagsListener;
    }
}
