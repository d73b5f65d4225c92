/*
 * Connects the web screen to the JavaScript bridge. The constructor fills its own fields through
 * the presenter component. attachView first makes the view build its WebView, then creates a
 * bridge on that WebView and chrome client, registers the API object, this presenter and the view
 * as objects JavaScript can call, and gives the bridge back to the view. getServerDate is one such
 * entry, answering with the current time.
 */
package com.didi.aam.common.ui.webview;

import android.app.Activity;

import com.didi.aam.app.module.ActivityModule;
import com.didi.aam.app.di.AppComponent;
import com.didi.aam.app.di.DaggerPresenterComponent;
import com.didi.aam.common.log.DeviceInfo;
import com.didi.aam.common.log.Logger;
import com.didi.aam.common.log.Navigator;
import com.didi.aam.common.jsbridge.SimpleJavaJsBridge;
import com.didi.aam.common.jsbridge.annotation.JavaInterface4JS;
import com.didi.aam.common.jsbridge.annotation.Param;
import com.didi.aam.common.jsbridge.annotation.ParamCallback;
import com.didi.aam.common.jsbridge.annotation.ParamResponseStatus;
import com.didi.aam.common.ui.util.JsBridgeApi;
import com.didi.aam.common.ui.util.jsbridge.ResponseStatus;
import com.didi.aam.core.base.mvp.BasePresenter;

public class WebViewPresenter extends BasePresenter implements WebViewContract.Presenter {
    private WebViewContract.View2 viewCallback;

    JsBridgeApi jsBridgeApi;

    DeviceInfo serverTimeProvider;

    private SimpleJavaJsBridge jsBridge;

    Activity activity;

    Navigator navigator;

    public WebViewPresenter(AppComponent appComponent, ActivityModule activityModule) {
        // Injection happens in the constructor, so jsBridgeApi and serverTimeProvider are set
        // before attachView can run.
        DaggerPresenterComponent.builder()
                .appComponent(appComponent)
                .activityModule(activityModule)
                .build().injectWebView(this);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void attachView(WebViewContract.View2 viewCallback) {
        this.viewCallback = viewCallback;
        this.viewCallback.onNoPresenters();
        jsBridge = new SimpleJavaJsBridge.Builder()
                .addJavaInterface4JS(jsBridgeApi, this, this.viewCallback)
                .setProtocol("didiam", "__QUEUE_MESSAGE__/")
                .setJSMethodName4Java("_DidiAMJsBridge._handleMessageFromNative")
                .setWebView(this.viewCallback.getWebView())
                .setDebug(Logger.debug)
                .setWebChromeClient(this.viewCallback.getWebChromeClient())
                .create();
        this.viewCallback.addJsBridge(jsBridge);
    }

    @JavaInterface4JS("getServerDate")
    public void getServerDate(@ParamCallback ServerDateCallback resultCallback) {
        if (resultCallback != null) {
            resultCallback.onResult(ResponseStatus.OK, serverTimeProvider.getCurrentTime());
        }
    }

    private interface ServerDateCallback {
        void onResult(@ParamResponseStatus ResponseStatus r, @Param("serverDate") String d);
    }
}
