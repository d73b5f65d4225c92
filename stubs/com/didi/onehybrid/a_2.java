// Stand-in for OneHybrid's ticket configuration base (scrambled name kept): which URLs a FusionWebView
// loads with a login ticket, the ticket's values, and the URL with the ticket added.
package com.didi.onehybrid;

import android.content.Context;

import java.util.Map;

public abstract class a_2 {

    public a_2(Context context) {
    }

    public abstract boolean a(Context context, String url);

    public abstract Map<String, String> a();

    public abstract String a(String originUrl);
}
