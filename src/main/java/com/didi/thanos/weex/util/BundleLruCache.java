package com.didi.thanos.weex.util;

import android.util.LruCache;

/**
 * Bundle texts by bundle url, the least recently used dropped first once their size (two bytes a
 * char) passes the limit. LruCache is thread-safe.
 */
public class BundleLruCache extends LruCache<String, String> {

    public BundleLruCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, String value) {
        return value.length() * 2;
    }
}
