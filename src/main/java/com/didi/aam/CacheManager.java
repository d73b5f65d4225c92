package com.didi.aam;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * The session data the app keeps between requests: the HTTP cookies of the API client (kept in
 * the "cookies" preferences by OKHttpFactory) and those of the web pages.
 */
public class CacheManager {
    private final Context context;

    public CacheManager(Context context) {
        this.context = context;
    }

    /**
     * Forgets every stored cookie, so the next requests start without a session.
     */
    public void clearCache() {
        context.getSharedPreferences("cookies", Context.MODE_PRIVATE).edit().clear().commit();
        CookieManager.getInstance().removeAllCookies(null);
    }
}
