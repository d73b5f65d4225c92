package com.didichuxing.upgrade.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.didichuxing.download.core.engine.DownloadEngine;
import com.didichuxing.upgrade.common.PreferenceStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtil {

    static final String KEY_APK_PATH = "key_apk_path";

    /** Remembers the verified package, so that a later check installs it instead of downloading again. */
    public static void cacheApkPath(Context context, String path) {
        PreferenceStore.getInstance(context).putString(KEY_APK_PATH, path);
    }

    public static boolean checkMd5(String md5, File file) {
        if (md5 == null || md5.isEmpty() || file == null || !file.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return md5.equalsIgnoreCase(hex.toString());
        } catch (Exception e) {
            return false;
        }
    }

    /** Free bytes where downloads are saved. */
    public static long getAvailableSpace() {
        File dir = DownloadEngine.getInstance().getDownloadDir();
        return dir == null ? 0 : dir.getUsableSpace();
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /** The installed package of pkg (the old APK a patch applies to), or null. */
    public static String getApkPath(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (Exception e) {
            return null;
        }
    }

    /** A file named name beside the downloads (not created), or null when there is no such folder. */
    public static File createApkFile(Context context, String name) {
        File dir = DownloadEngine.getInstance().getDownloadDir();
        return dir != null && (dir.isDirectory() || dir.mkdirs()) ? new File(dir, name) : null;
    }

    public static void installApk(Context context, String path) {
        try {
            context.startActivity(getInstallIntent(context, path));
        } catch (Exception e) {
            Logger.log("UpgradeSDK", "install failed: " + e.getMessage());
        }
    }

    /** Opens the package installer on path (through the app's FileProvider from Android 7). */
    public static Intent getInstallIntent(Context context, String path) {
        File apk = new File(path);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".upgrade.fileprovider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
