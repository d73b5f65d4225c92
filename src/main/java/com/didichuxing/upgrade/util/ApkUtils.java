package com.didichuxing.upgrade.util;

import android.content.Context;

import com.didichuxing.download.engine.base.DownloadFileManager;
import com.didichuxing.upgrade.common.PreferenceStore;

import java.io.File;

/**
 * A package downloaded and verified earlier for an APK url.
 */
public class ApkUtils {

    public static boolean isApkExist(String url) {
        return verifiedApk(url) != null;
    }

    /** checked: the caller has just seen isApkExist(url) true, so it is not looked up again. */
    public static void installApk(Context context, String url, boolean checked) {
        File apk = checked ? DownloadFileManager.getInstance().getTargetFile(url) : verifiedApk(url);
        if (apk != null) {
            FileUtil.installApk(context, apk.getAbsolutePath());
        }
    }

    private static File verifiedApk(String url) {
        File file = DownloadFileManager.getInstance().getTargetFile(url);
        if (file == null || !file.isFile() || NetworkUtils.context == null) {
            return null;
        }
        String cached = PreferenceStore.getInstance(NetworkUtils.context).getString(FileUtil.KEY_APK_PATH, "");
        return file.getAbsolutePath().equals(cached) ? file : null;
    }
}
