/*
 * Parses the server's JSON reply into a ThanosConfig holding a status code, an error message, a
 * repeat key with its update flag, and a list of DataBean module entries. parseFromJsonStr is the
 * entry point; it fills the object through the setters and addData. Callers then read getData for
 * the modules to handle.
 */
package com.didi.thanos.weex.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对接thanos服务端返回的实体类
 */

public class ThanosConfig {

    private int mCode;
    private String mErrMsg;
    private String mRepeatKey;
    private boolean mRepeatKeyUpdate;
    /**
     * Created empty in the constructor and only grown by addData, so getData never returns null.
     */
    private List<DataBean> mData;

    public ThanosConfig() {
        mData = new ArrayList<DataBean>(10);
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public String getErrmsg() {
        return mErrMsg;
    }

    public void setErrmsg(String errmsg) {
        this.mErrMsg = errmsg;
    }

    public String getRepeatKey() {
        return mRepeatKey;
    }

    public void setRepeatKey(String repeatKey) {
        this.mRepeatKey = repeatKey;
    }

    public boolean isRepeatKeyUpdate() {
        return mRepeatKeyUpdate;
    }

    public void setRepeatKeyUpdate(boolean repeatKeyUpdate) {
        this.mRepeatKeyUpdate = repeatKeyUpdate;
    }

    /**
     * A string that is not a JSON object makes the JSONObject constructor throw, and that
     * exception reaches the caller. Missing top-level fields fall back to the opt defaults: code
     * 0, errmsg and repeat_key as "", and repeat_key_update as false.
     */
    public static ThanosConfig parseFromJsonStr(String jsonStr) throws Exception {
        JSONObject jObj = new JSONObject(jsonStr);

        ThanosConfig thanosConfig = new ThanosConfig();

        thanosConfig.setCode(jObj.optInt("code"));
        thanosConfig.setErrmsg(jObj.optString("errmsg"));
        thanosConfig.setRepeatKey(jObj.optString("repeat_key"));
        thanosConfig.setRepeatKeyUpdate(jObj.optBoolean("repeat_key_update"));

        // A missing or non-array "data" field leaves the list empty rather than failing the parse.
        JSONArray jArr = jObj.optJSONArray("data");
        if (jArr != null) {
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject jdataJson = jArr.optJSONObject(i);

                // Array items that are not objects are skipped instead of aborting the loop.
                if(jdataJson == null) {
                    continue;
                }

                String moduleCode = jdataJson.optString("module_code");
                String bundleVersion = jdataJson.optString("bundle_version");
                String url = jdataJson.optString("url");
                // An entry needs both module_code and bundle_version, while url may be empty and
                // is still kept. For example {"module_code":"a","url":"u"} is dropped because
                // bundle_version resolves to "".
                if (TextUtils.isEmpty(moduleCode)
                        || TextUtils.isEmpty(bundleVersion)) {
                    continue;
                }

                ThanosConfig.DataBean data = new ThanosConfig.DataBean();
                data.setModuleCode(moduleCode);
                data.setBundleVersion(bundleVersion);
                data.setUrl(url);
                thanosConfig.addData(data);
            }
        }
        return thanosConfig;
    }

    /**
     * Returns the field itself, not a copy.
     */
    @NonNull
    public List<DataBean> getData() {
        return mData;
    }

    public void addData(DataBean data) {
        this.mData.add(data);
    }

    @Override
    public String toString() {
        return "ThanosConfig{" +
                "mCode=" + mCode +
                ", mErrMsg='" + mErrMsg + '\'' +
                ", mRepeatKey='" + mRepeatKey + '\'' +
                ", mRepeatKeyUpdate=" + mRepeatKeyUpdate +
                ", mData=" + mData +
                '}';
    }

    public static class DataBean {
        private String mModuleCode;
        private String mBundleVersion;
        private String mUrl;
        /**
         * Not filled by parsing; starts at 0 and only grows through retry().
         */
        private int mRetryCount;

        @Override
        public String toString() {
            return "DataBean{" +
                    "mModuleCode='" + mModuleCode + '\'' +
                    ", mBundleVersion='" + mBundleVersion + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    ", mRetryCount=" + mRetryCount +
                    '}';
        }

        public String getModuleCode() {
            return mModuleCode;
        }

        public void setModuleCode(String moduleCode) {
            this.mModuleCode = moduleCode;
        }

        public String getBundleVersion() {
            return mBundleVersion;
        }

        public void setBundleVersion(String bundleVersion) {
            this.mBundleVersion = bundleVersion;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            this.mUrl = url;
        }

        public int getRetryCount() {
            return mRetryCount;
        }

        /**
         * Adds one per call with no upper bound; comparing getRetryCount against a limit is left
         * to the caller.
         */
        public void retry() {
            this.mRetryCount++;
        }
    }
}
