package com.didichuxing.upgrade.bean;

import android.text.TextUtils;

/**
 * What the downloader fetches for an update: the patch when the server offers one, else the full APK.
 */
public class DownloadEntity {
    public String downloadUrl;
    public String apkMD5;
    public String patchMD5;
    public boolean isApk;
    public long apkSize;

    public static DownloadEntity parseResponseToEntity(UpdateResponse response) {
        DownloadEntity entity = new DownloadEntity();
        entity.isApk = TextUtils.isEmpty(response.patchUrl);
        entity.downloadUrl = entity.isApk ? response.apkUrl : response.patchUrl;
        entity.apkMD5 = response.apkMD5;
        entity.patchMD5 = response.patchMD5;
        entity.apkSize = response.apkSize;
        return entity;
    }
}
