/*
 * Debug helpers that use reflection to reach the bundle manager's private static map from URL to
 * bundle. changeOfflineMode walks every registered bundle URL. It either forces offline use off,
 * backing up each URL's first-seen flag, or restores the backed-up flags. startThanosDebugActivity
 * adds a bundle for a scanned URL to the same map and opens a page activity on it. Both build map
 * keys with getKey, which drops the query, and both log and swallow any failure.
 */
package com.didi.thanos.debug;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.didi.thanos.weex.ThanosContext;
import com.didi.thanos.weex.ThanosPageActivity;
import com.didi.thanos.weex.manager.ThanosManager;
import com.didi.thanos.weex.model.ThanosBundle;
import com.didi.thanos.weex.util.ThanosConstants;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ThanosHook {
    /**
     * Holds each URL key's usesOffline value as it was the first time offline mode was closed.
     * Entries are never removed, so a later close keeps the earlier backup instead of the current
     * value.
     */
    private static HashMap<String, Integer> sOriginOfflineMap = new HashMap<>();
    /**
     * Mode last passed to changeOfflineMode; true means offline use is forced off for every known
     * URL.
     */
    static boolean sOfflineClosed;

    static void changeOfflineMode(boolean offlineClosed) {
        //通过反射将离线模式切换为在线模式
        try {
            //模式切换
            sOfflineClosed = offlineClosed;

            Class bundle = Class.forName("com.didi.thanos.weex.manager.ThanosBundleManager");
            Field field = bundle.getDeclaredField("sUrlToBundleMap");
            field.setAccessible(true);
            // The field is static, so it is read with get(null), and the returned map is edited in
            // place.
            ConcurrentHashMap<String, ThanosBundle> bundleMap = (ConcurrentHashMap<String, ThanosBundle>) field.get(null);
            Set<Map.Entry<String, ThanosBundle>> entrySet = bundleMap.entrySet();
            Iterator<Map.Entry<String, ThanosBundle>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                ThanosBundle thanosBundle = iterator.next().getValue();
                HashMap<String, ThanosBundle.BundleUrl> subMap = thanosBundle.getUrlList();
                Set<Map.Entry<String, ThanosBundle.BundleUrl>> urlEntries = subMap.entrySet();
                for (Map.Entry<String, ThanosBundle.BundleUrl> urlEntry : urlEntries) {
                    if (sOfflineClosed) {
                        //offline
                        if (!sOriginOfflineMap.containsKey(urlEntry.getKey())) {
                            //备份
                            sOriginOfflineMap.put(urlEntry.getKey(), urlEntry.getValue().getUsesOffline());
                        }
                        //开启
                        urlEntry.getValue().setUsesOffline(0);
                    } else {
                        //恢复
                        Integer originValue = sOriginOfflineMap.get(urlEntry.getKey());
                        // URLs registered after the backup was taken have no entry here and keep
                        // whatever flag they have.
                        if (originValue != null) {
                            urlEntry.getValue().setUsesOffline(originValue);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ThanosHook", "hook error", e);
        }
    }

    static void startThanosDebugActivity(Context context, String code) {
        //通过反射注册调试页面的bundle,然后跳转到指定页面
        try {
            //注册调试bundle
            Class bundle = Class.forName("com.didi.thanos.weex.manager.ThanosBundleManager");
            Field field = bundle.getDeclaredField("sUrlToBundleMap");
            field.setAccessible(true);
            ConcurrentHashMap<String, ThanosBundle> bundleMap = (ConcurrentHashMap<String, ThanosBundle>) field.get(null);
            ThanosBundle debugBundle = new ThanosBundle();
            ThanosBundle.BundleUrl debugBundleUrl = new ThanosBundle.BundleUrl();
            debugBundleUrl.setUpdatePath(code);
            debugBundle.getUrlList().put(getKey(code), debugBundleUrl);
            bundleMap.put(getKey(code), debugBundle);


            Class cls = ThanosPageActivity.class;
            ThanosContext thanosContext = ThanosManager.getInstance().getThanosContext();
            // A context may supply its own page activity class; otherwise ThanosPageActivity is
            // launched.
            if (thanosContext != null && thanosContext.getThanosActivityClass() != null) {
                cls = thanosContext.getThanosActivityClass();
            }
            Intent intent = new Intent(context, cls);
            Uri debugUri = Uri.parse(code);
            // Appends THANOS_ENABLE_KEY=1 to the scanned URL, keeping any query it already has.
            intent.setData(debugUri.buildUpon().appendQueryParameter(ThanosConstants.THANOS_ENABLE_KEY, "1").build());
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("ThanosHook", "startThanosDebugActivity error", e);
        }
    }


    /**
     * Returns the URL up to its first '?', the whole URL when there is none, and an empty string
     * for null or empty input; e.g. a?b?c gives a.
     */
    public static String getKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int pos = url.indexOf("?");
        if (pos == -1) {
            return url;
        } else {
            return url.substring(0, pos);
        }
    }
}
