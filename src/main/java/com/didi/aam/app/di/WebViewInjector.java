/*
 * Declares member injection for a WebViewFragment through a single method.
 */
package com.didi.aam.app.di;

import com.didi.aam.common.ui.webview.WebViewFragment;

public interface WebViewInjector {
    void injectWebView(WebViewFragment webViewFragment);
}
