// Stand-in for Omega's WebChromeClient: records a "OMGWebPageLoad" event when a page finishes
// loading; everything else is the plain WebChromeClient.
package com.didichuxing.omega.sdk.analysis;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.didichuxing.omega.sdk.common.record.Event;
import com.didichuxing.omega.sdk.init.OmegaSDK;

public class OmegaWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress >= 100 && view != null) {
            Event event = new Event("OMGWebPageLoad");
            event.putAttr("url", view.getUrl());
            OmegaSDK.trackEvent(event);
        }
    }
}
