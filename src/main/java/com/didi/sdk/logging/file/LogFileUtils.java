package com.didi.sdk.logging.file;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.didichuxing.foundation.util.ContextUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the app's log files lie: the "logs" folder of its files, one sub-folder per day (yyyy-MM-dd).
 */
public class LogFileUtils {

    public static File getRootDir(Context context) {
        return context == null ? null : new File(context.getFilesDir(), "logs");
    }

    public static File getLogDir() {
        return getRootDir(ContextUtils.getContext());
    }

    public static String getLogSubPath(Date day) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day);
    }

    /** The plain files of dir/subPath; empty when there are none. */
    public static File[] listLogFiles(File dir, String subPath) {
        File[] files = dir == null ? null : new File(dir, subPath).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile();
            }
        });
        return files == null ? new File[0] : files;
    }

    /** Whether there are logs to send: the app is known and its log folder exists. */
    public static boolean isAvailable(Application application) {
        return application != null && getRootDir(application).isDirectory();
    }

    /** The kind of connection the logs go up over (e.g. "WIFI"), "none" when offline. */
    public static String getNetworkType(Application application) {
        try {
            ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected() ? info.getTypeName() : "none";
        } catch (Exception e) {
            return "unknown";
        }
    }
}
