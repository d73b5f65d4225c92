/*
 * Keeps the current business id and URL in one private SharedPreferences file, along with the
 * current bundle URL and a flag saying whether that bundle must be downloaded. Writes use apply(),
 * so later reads through these preferences see them at once while the disk write happens
 * asynchronously. saveCurBundleUrl reads the stored bundle URL before overwriting it, and that
 * comparison sets the download flag. saveCurBusinessBundleNeedDownload sets the flag directly.
 */
package com.didi.aam.oil.model.manager;

import android.content.Context;
import android.text.TextUtils;

import com.didi.aam.common.model.entity.CurBusinessInfoEntity;

public class AppBusinessesManager {

    private static final String SHARE_APP_BUSINESS_FILE_NAME = "app_businesses";

    private static final String KEY_CUR_BUSINESS_ID = "cur_bus_id";
    private static final String KEY_CUR_BUSINESS_URL = "cur_bus_url";
    private static final String KEY_CUR_BUSINESS_BUNDLE_URL = "cur_bundle_url";
    private static final String KEY_CUR_BUSINESS_BUNDLE_NEED_DOWNLOAD = "cur_bundle_need_download";

    private Context mContext;

    public AppBusinessesManager(Context context) {
        this.mContext = context;
    }

    /**
     * 保存当前业务信息
     */
    public void saveCurBusinessInfo(CurBusinessInfoEntity businessInfoEntity) {
        // A null entity writes nothing, so the earlier id and URL stay in place.
        if (businessInfoEntity != null) {
            mContext.getSharedPreferences(SHARE_APP_BUSINESS_FILE_NAME,
                    Context.MODE_PRIVATE).edit()
                    .putString(KEY_CUR_BUSINESS_ID,
                            businessInfoEntity.getData().getBusiness_id())
                    .putString(KEY_CUR_BUSINESS_URL,
                            businessInfoEntity.getData().getApp_url()).apply();
        }
    }

    /**
     * 保存当前bundle的url,区分需不需要更新
     */
    public void saveCurBundleUrl(String businessBundleUrl) {
        // Null or empty input leaves both the stored URL and the download flag unchanged.
        if (!TextUtils.isEmpty(businessBundleUrl)) {
            //去掉后面的参数
            int endIndex = businessBundleUrl.indexOf('?');
            if (endIndex != -1) {
                businessBundleUrl = businessBundleUrl.substring(0, endIndex);
            }
            // Must be read before the edit below. Example: with "a/b.zip" stored, the input
            // "a/b.zip?t=2" is trimmed to "a/b.zip", which equals the old value, so the flag
            // becomes false. With nothing stored yet, oldUrl is null and the flag becomes true.
            String oldUrl = getCurBundleUrl();
            mContext.getSharedPreferences(SHARE_APP_BUSINESS_FILE_NAME,
                    Context.MODE_PRIVATE).edit().putString(KEY_CUR_BUSINESS_BUNDLE_URL,
                    businessBundleUrl).putBoolean(KEY_CUR_BUSINESS_BUNDLE_NEED_DOWNLOAD,
                    !businessBundleUrl.equals(oldUrl)).apply();
        }
    }

    /**
     * 取出旧的bundle的url
     */
    public String getCurBundleUrl() {
        // Returns null rather than an empty string when nothing has been saved. Any query part was
        // already stripped on save.
        return mContext.getSharedPreferences(SHARE_APP_BUSINESS_FILE_NAME,
                Context.MODE_PRIVATE)
                .getString(KEY_CUR_BUSINESS_BUNDLE_URL, null);
    }

    /**
     * 取出当前业务id
     */
    public String getCurBusinessId() {
        return mContext.getSharedPreferences(SHARE_APP_BUSINESS_FILE_NAME,
                Context.MODE_PRIVATE)
                .getString(KEY_CUR_BUSINESS_ID, "");
    }

    /**
     * 取出当前业务url
     */
    public String getCurBusinessUrl() {
        return mContext.getSharedPreferences(SHARE_APP_BUSINESS_FILE_NAME,
                Context.MODE_PRIVATE)
                .getString(KEY_CUR_BUSINESS_URL, "");
    }

    /**
     * 保存当前bundle是否需要下载
     */
    public void saveCurBusinessBundleNeedDownload(boolean needDownload){
        mContext.getSharedPreferences(SHARE_APP_BUSINESS_FILE_NAME, Context.MODE_PRIVATE).edit().
                putBoolean(KEY_CUR_BUSINESS_BUNDLE_NEED_DOWNLOAD, needDownload).apply();
    }

    /**
     *  当前bundle否需要下载
     */
    public boolean getCurBusinessBundleNeedDownload(){
        return mContext.getSharedPreferences(SHARE_APP_BUSINESS_FILE_NAME, Context.MODE_PRIVATE).
                getBoolean(KEY_CUR_BUSINESS_BUNDLE_NEED_DOWNLOAD, false);
    }
}
