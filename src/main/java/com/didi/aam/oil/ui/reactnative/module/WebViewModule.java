/*
 * Exposes a "WebView" module whose single method asks the app navigator to open a web page screen
 * with the given title and URL. It passes the application context rather than the current
 * activity.
 */
package com.didi.aam.oil.ui.reactnative.module;

import com.didi.aam.App;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = WebViewModule.NAME)
public class WebViewModule extends ReactContextBaseJavaModule {

    static final String NAME = "WebView";

    public WebViewModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void openWebView(String title, String url) {
        App.getInstance().getNavigator().openEmptyWebView(App.getInstance().getContext(), title, url);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
