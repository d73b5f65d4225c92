package com.didi.aam.app.di;

import com.didi.aam.common.ui.webview.WebViewActivity;
import com.didi.aam.di.component.DaggerActivityComponent;
import com.didi.aam.oil.ui.bp.SmallTicketSettingActivity;
import com.didi.aam.oil.ui.login.LoginActivity;
import com.didi.aam.oil.ui.main.OilMainActivity;

/**
 * Injects the screens: their presenters from an ActivityPresenterModule, their Activity from an
 * ActivityModule and the shared objects from the AppComponent. Also injects the WebViewFragment
 * inside a screen.
 */
public interface ActivityComponent extends WebViewInjector {
    void inject(SmallTicketSettingActivity activity);

    void inject(WebViewActivity activity);

    void inject(LoginActivity activity);

    void inject(OilMainActivity activity);

    static DaggerActivityComponent.Builder builder() {
        return DaggerActivityComponent.builder();
    }
}
