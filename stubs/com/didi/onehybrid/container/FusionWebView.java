// Stand-in for OneHybrid's FusionWebView: a WebView that loads URLs the engine's ticket configuration
// accepts with the ticket added.
package com.didi.onehybrid.container;

import android.content.Context;
import android.webkit.WebView;

import com.didi.onehybrid.FusionEngine;
import com.didi.onehybrid.a_2;
import com.didi.onehybrid.config.FusionConfig;

public class FusionWebView extends WebView {

    public FusionWebView(Context context) {
        super(context);
    }

    @Override
    public void loadUrl(String url) {
        FusionConfig config = FusionEngine.getConfig();
        a_2 ticket = config == null ? null : config.getTicketConfig();
        super.loadUrl(ticket != null && ticket.a(getContext(), url) ? ticket.a(url) : url);
    }
}
