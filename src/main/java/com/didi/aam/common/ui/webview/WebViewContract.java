/*
 * Contract between the web view screen and its presenter, plus the intent extra keys URL and TITLE
 * that EmptyWebViewActivity writes in start and reads back in parseIntent.
 */
package com.didi.aam.common.ui.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.didi.aam.common.jsbridge.SimpleJavaJsBridge;
import com.didi.aam.core.base.mvp.BasePresenter;
import com.didi.aam.core.base.mvp.BaseView;

public interface WebViewContract {

    String URL = "url";
    String TITLE = "title";

    interface View2 extends BaseView {

        WebView getWebView();

        WebChromeClient getWebChromeClient();

        void addJsBridge(SimpleJavaJsBridge bridge);
    }

    interface Presenter extends com.didi.aam.core.base.mvp.Presenter<View2> {
    }

}
