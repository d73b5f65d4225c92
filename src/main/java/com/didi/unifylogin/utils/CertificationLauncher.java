/*
 * Builds the identity check URL by appending the session's token, language and cell as query
 * parameters. It marks the identity flow as entered, then hands the URL to the host app's web view
 * listener from the login config. Without a config or listener it only logs and returns.
 */
package com.didi.unifylogin.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.didi.unifylogin.api.LoginConfig;
import com.didi.unifylogin.base.api.ConfigHolder;
import com.didi.unifylogin.listener.model.WebViewModel;

/**
 * Opens the server's identity check page in the host app's web view (the config's web view
 * listener), for the session's token, language and cell.
 */
public final class CertificationLauncher {
    static final String TITLE = "身份认证";

    private CertificationLauncher() {
    }

    public static void launch(Context context, String url, String token, String lang, String cell) {
        LoginConfig config = ConfigHolder.getConfig();
        if (config == null || config.webViewListener == null) {
            LogUtil.log("CertificationLauncher no web view to open " + url);
            return;
        }
        // Each null argument is left out of the query rather than sent as an empty value.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (token != null) {
            builder.appendQueryParameter("token", token);
        }
        if (lang != null) {
            builder.appendQueryParameter("lang", lang);
        }
        if (cell != null) {
            builder.appendQueryParameter("cell", cell);
        }
        // Set only after the config checks pass, so a launch that could not open a page leaves the
        // flag as it was.
        IdentityUtil.setIdentityBack(true);
        // Passes the context only when it is an Activity and null otherwise, so the listener must
        // cope without an Activity.
        config.webViewListener.onWebView(new WebViewModel(
                context instanceof Activity ? (Activity) context : null, TITLE, builder.build().toString()));
    }
}
