/*
 * Member injector for WebViewActivity. It runs the BaseActivity injector first, then sets
 * toastHelper from its provider with a fresh get() on each injectMembers call.
 */
package com.didi.aam.common.ui.webview;

import com.didi.aam.common.ui.util.ToastHelper;
import com.didi.aam.core.base.view.BaseActivity;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class WebViewActivity_MembersInjector implements MembersInjector<WebViewActivity> {

    private final MembersInjector<BaseActivity> baseInjector;
    private final Provider<ToastHelper> toastHelperProvider;


    public WebViewActivity_MembersInjector(
            MembersInjector<BaseActivity> baseInjector,
            Provider<ToastHelper> toastHelperProvider) {
        // The asserts check only when assertions are enabled; otherwise a null provider fails at
        // the first injection.
        assert toastHelperProvider != null;
        this.toastHelperProvider = toastHelperProvider;
        assert baseInjector != null;
        this.baseInjector = baseInjector;
    }


    public static MembersInjector<WebViewActivity> create(
            MembersInjector<BaseActivity> baseInjector,
                    Provider<ToastHelper> toastHelperProvider) {
        return new WebViewActivity_MembersInjector(baseInjector, toastHelperProvider);
    }


    @Override
    public void injectMembers(WebViewActivity instance) {
        // A null activity throws at once, before the base injector is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        this.baseInjector.injectMembers(instance);
        instance.toastHelper = this.toastHelperProvider.get();

    }
}
