/*
 * Static entry points that turn a url into a Thanos page, either by starting a page activity or by
 * building a ThanosView directly. Both paths first check that ThanosBundleManager maps the url to
 * a non-empty bundle url. Routing also skips a url that matches the current one apart from its
 * query, and lets a caller-supplied check veto the switch. The chosen activity receives the url
 * and its query parameters in its extras.
 */
package com.didi.thanos.weex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.didi.thanos.weex.manager.ThanosBundleManager;
import com.didi.thanos.weex.manager.ThanosManager;
import com.didi.thanos.weex.util.ThanosConstants;

import java.util.HashMap;
import java.util.Set;

public final class ThanosBridge {

    /**
     * Caller hook consulted after the bundle check; returning false vetoes the route.
     */
    public interface ISwitchCheck {
        boolean switchCheck(String url);
    }

    private ThanosBridge() {
    }

    /**
     * A url is valid when the bundle manager maps it to a non-empty bundle url.
     */
    public static boolean checkValid(String originalUrl) {
        String bundleUrl = ThanosBundleManager.getBundleUrlByUrl(originalUrl);
        return !TextUtils.isEmpty(bundleUrl);
    }

    public static boolean routeToThanosPageWithUrl(Context context, String url, ISwitchCheck checkCall) {
        return routeToThanosPageWithUrl(context, url, null, checkCall);
    }

    /**
     * Returns true only when a page was actually started. It returns false when the target is the
     * page already shown, the url has no bundle or the caller's switch check (if any) rejects it. A
     * null or empty currentUrl never counts as the same page.
     */
    public static boolean routeToThanosPageWithUrl(Context context, String originalUrl, String currentUrl, ISwitchCheck checkCall) {
        if (compareUrl(originalUrl, currentUrl)) {
            return false;
        }
        // Because of short-circuiting, the switch check runs only when a bundle exists.
        boolean isWeexUrl = checkValid(originalUrl) && (checkCall == null || checkCall.switchCheck(originalUrl));
        if (isWeexUrl) {
            return startPageInnerFromLocalBundle(context, originalUrl);
        } else {
            return false;
        }
    }

    /**
     * Compares the two urls with everything from the first '?' removed, so 'page/a?x=1' and
     * 'page/a?y=2' count as the same page. A null originalUrl throws inside the try and yields
     * false.
     */
    private static boolean compareUrl(String originalUrl, String currentUrl) {
        try {
            if (!TextUtils.isEmpty(currentUrl)) {
                int index = originalUrl.indexOf('?');
                String newOriginalUrl = (index != -1) ? originalUrl.substring(0, index) : originalUrl;

                index = currentUrl.indexOf('?');
                String newCurrentUrl = (index != -1) ? currentUrl.substring(0, index) : currentUrl;

                if (TextUtils.equals(newCurrentUrl, newOriginalUrl)) {
                    return true;
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public static ThanosView thanosViewWithOriginalURL(Context context, String originalUrl) {
        return thanosViewWithOriginalURL(context, originalUrl, null);
    }

    /**
     * Returns null when the url has no bundle; the options are handed to the view as given.
     */
    public static ThanosView thanosViewWithOriginalURL(Context context, String originalUrl, HashMap<String, String> options) {
        ThanosView thanosView = null;
        if (checkValid(originalUrl)) {
                thanosView = thanosViewWithOriginalURLInner(context, originalUrl, options);
        }
        return thanosView;
    }

    private static ThanosView thanosViewWithOriginalURLInner(Context context, String originalUrl, HashMap<String, String> options) {
        String renderUrl = parseUrl(originalUrl);
        return new ThanosView(context, renderUrl, options);
    }

    /**
     * The activity class defaults to ThanosPageActivity and is replaced by the context's class
     * when one is configured. The url goes under KEY_BUNDLE_URL, which ThanosPageActivity reads
     * back in onCreate. Any failure while building or starting the intent returns false.
     */
    private static boolean startPageInnerFromLocalBundle(Context context, String bundleUrl) {
        try {
            HashMap<String, String> params = getParams(bundleUrl);
            Class<? extends AbsThanosActivity> clazz = ThanosPageActivity.class;
            ThanosContext thanosContext = ThanosManager.getInstance().getThanosContext();
            if (thanosContext != null) {
                Class<? extends AbsThanosActivity> pageClazz = thanosContext.getThanosActivityClass();
                if (pageClazz != null) {
                    clazz = pageClazz;
                }
            }
            Intent intent = new Intent(context, clazz);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ThanosConstants.KEY_BUNDLE_PARAMS, params);
            bundle.putString(ThanosConstants.KEY_BUNDLE_URL, bundleUrl);
            intent.putExtras(bundle);
            // Starting an activity from a non-activity context, such as the application, needs a
            // new task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Collects query parameters and skips empty keys and values. For a repeated key only the first
     * value is kept, so '?a=1&b=&a=2' gives {a=1}. A parse failure yields an empty map.
     */
    private static HashMap<String, String> getParams(String url) {
        try {
            Uri uri = Uri.parse(url);
            HashMap<String, String> paramMap = new HashMap<String, String>();
            Set<String> names = uri.getQueryParameterNames();
            if (names == null) {
                return paramMap;
            }
            for (String key : names) {
                String value = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
                    paramMap.put(key, value);
                }
            }
            return paramMap;
        } catch (Exception e) {
            return new HashMap<String, String>();
        }
    }

    /**
     * Returns the url unchanged, so the render url equals the original url.
     */
    private static String parseUrl(String url) {
        return url;
    }
}
