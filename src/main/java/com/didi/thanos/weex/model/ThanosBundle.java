/*
 * Holds the local record of one downloaded module: its identifier, module name, base directory, a
 * switch name, an increment flag and a map from key strings to BundleUrl entries. Callers fill it
 * through the setters and addBundleUrl. They then resolve a page url to an entry with
 * getBundleByUrl or getLocalBundleByUrl, both of which treat a map key as a substring of the url.
 */
package com.didi.thanos.weex.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ThanosBundle {

    private long mThanosIdentifier;
    private String mModuleName;
    /**
     * Keyed by a fragment that lookups search for inside a url; created in the constructor, so it
     * is never null.
     */
    private HashMap<String, BundleUrl> mUrlList;
    private String mSwitchName;
    private File mBaseDir;
    private int mIsIncrement;


    public ThanosBundle() {
        mUrlList = new HashMap<>();
    }

    public long getThanosIdentifier() {
        return mThanosIdentifier;
    }

    @Nullable
    public void setThanosIdentifier(long thanosIdentifier) {
        this.mThanosIdentifier = thanosIdentifier;
    }

    @Nullable
    public String getModuleName() {
        return mModuleName;
    }

    public void setModuleName(String moduleName) {
        this.mModuleName = moduleName;
    }

    /**
     * A key already present is overwritten, so each key maps to at most one BundleUrl.
     */
    public void addBundleUrl(@NonNull String key, @NonNull BundleUrl bundleUrl) {
        mUrlList.put(key, bundleUrl);
    }

    /**
     * Returns the field itself, so changes the caller makes to the map affect later lookups.
     */
    public HashMap<String, BundleUrl> getUrlList() {
        return mUrlList;
    }

    /**
     * Scans the entries and stops at the first key that occurs anywhere in url; for example key
     * "home/index.js" matches "a/home/index.js?x=1". It returns that entry's local path, or null
     * when no key matches or the path is unset. When several keys match, which one is returned
     * depends on HashMap iteration order.
     */
    @Nullable
    public String getLocalBundleByUrl(@NonNull String url) {
        BundleUrl resultBundleUrl = null;
        for (Map.Entry<String, BundleUrl> entry : mUrlList.entrySet()) {
            if (url.contains(entry.getKey())) {
                resultBundleUrl = entry.getValue();
                break;
            }
        }

        return resultBundleUrl != null ? resultBundleUrl.mLocalPath : null;
    }

    /**
     * Uses the same substring match as getLocalBundleByUrl but returns the whole entry instead of
     * only its local path.
     */
    @Nullable
    public BundleUrl getBundleByUrl(@NonNull String url) {

        for (Map.Entry<String, BundleUrl> entry : mUrlList.entrySet()) {
            if (url.contains(entry.getKey())) {
                return entry.getValue();
            }
        }

        return null;
    }

    /**
     * Per-url record; every field starts null or zero except mParams, which starts as an empty
     * map.
     */
    public static class BundleUrl {
        private String mRemotePath;
        private String mLocalPath;
        private String mSignature;
        private String mUpdatePath;
        private HashMap<String, String> mParams = new HashMap<>();
        private int mUsesOffline;
        private int mIsShortLink;


        public String getRemotePath() {
            return mRemotePath;
        }

        public void setRemotePath(String remotePath) {
            this.mRemotePath = remotePath;
        }

        public String getSignature() {
            return mSignature;
        }

        public void setSignature(String signature) {
            this.mSignature = signature;
        }

        public String getLocalPath() {
            return mLocalPath;
        }

        public void setLocalPath(String path) {
            this.mLocalPath = path;
        }

        public String getUpdatePath() {
            return mUpdatePath;
        }

        public void setUpdatePath(String updatePath) {
            this.mUpdatePath = updatePath;
        }

        public HashMap<String, String> getParams() {
            return mParams;
        }

        public void addParams(String key, String value) {
            mParams.put(key, value);
        }

        public int getUsesOffline() {
            return mUsesOffline;
        }

        public void setUsesOffline(int usesOffline) {
            this.mUsesOffline = usesOffline;
        }

        public int getIsShortLink() {
            return mIsShortLink;
        }

        public void setIsShortLink(int isShortLink) {
            this.mIsShortLink = isShortLink;
        }
    }

    public String getSwitchName() {
        return mSwitchName;
    }

    public void setSwitchName(String switchName) {
        this.mSwitchName = switchName;
    }

    public File getBaseDir() {
        return mBaseDir;
    }

    public void setBaseDir(File baseDir) {
        this.mBaseDir = baseDir;
    }

    public int getIsIncrement() {
        return mIsIncrement;
    }

    public void setIsIncrement(int isIncrement) {
        this.mIsIncrement = isIncrement;
    }
}
