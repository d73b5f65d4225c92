/*
 * Loads bundle text by URL, either from the app assets when the URL starts with the built-in asset
 * prefix or from a file path otherwise. The raw bytes are passed through ConfigUtils.descrypt, and
 * the resulting strings are kept in a BundleLruCache so repeat requests skip the read.
 */
package com.didi.thanos.weex.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.didi.thanos.weex.util.BundleLruCache;
import com.didi.thanos.weex.util.ConfigUtils;
import com.didi.thanos.weex.util.FileUtils;
import com.didi.thanos.weex.util.ThanosConstants;

import java.io.File;
import java.io.IOException;

class CacheManager {

    private Context mContext;

    private BundleLruCache mBundleCache;

    CacheManager(@NonNull Context context) {
        // The cache is built with a capacity argument of 6 * 1024 * 1024 = 6,291,456.
        this.mBundleCache = new BundleLruCache(6 * 1024 * 1024);
        mContext = context;
    }

    String getBundle(String bundleUrl) {
        String bundleStr = mBundleCache.get(bundleUrl);
        // Only a non-empty cached value counts as a hit; an empty string falls through and is
        // reloaded.
        if (!TextUtils.isEmpty(bundleStr)) {
            return bundleStr;
        }
        if (bundleUrl == null) {
            return null;
        }
        String result;
        if (bundleUrl.startsWith(ThanosConstants.ASSET_BUILT_IN_FILE_PRE)) {
            result = getBundleFromAsset(bundleUrl);
        } else {
            result = getBundleFromFile(bundleUrl);
        }
        // Failed loads return null and are not cached, so the next call for the same URL tries the
        // read again.
        if (result != null) {
            mBundleCache.put(bundleUrl, result);
            return result;
        } else {
            return null;
        }
    }

    private String getBundleFromAsset(String url) {
        String fileName = url.substring(ThanosConstants.ASSET_BUILT_IN_FILE_PRE.length());
        AssetManager assetManager = ThanosManager.getInstance().getContext().getAssets();
        try {
            byte[] encrypted = FileUtils.readStreamAsBytes(assetManager.open(fileName));
            ConfigUtils.descrypt(encrypted);
            return new String(encrypted);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private String getBundleFromFile(String fullPath) {
        File file = new File(fullPath);
        try {
            byte[] encrypted = FileUtils.readAsBytes(file);
            ConfigUtils.descrypt(encrypted);
            return new String(encrypted);
        } catch (Exception e) {
        }
        return null;
    }
}
