package com.didi.speechsynthesizer.publicutility;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Utils {

    private Utils() {
    }

    /**
     * Copies the asset to destDir (made when missing) under its own name; a file already there is
     * kept unless overwrite is set. A failed copy leaves no file behind.
     */
    public static void copyBigDataToSD(Context context, String destDir, String assetName, boolean overwrite) {
        if (assetName == null || assetName.isEmpty()) {
            return;
        }
        File target = new File(destDir, assetName);
        if (target.exists() && !overwrite) {
            return;
        }
        if (!copyAsset(context, assetName, target)) {
            SpeechLogger.logE("copy failed: " + assetName);
        }
    }

    /**
     * Copies a model asset into the SDK's model folder and gives the copy's path, which is what the
     * engine's model-file parameters take; "" when the asset can't be copied.
     */
    public static String AssetsFileToString(Context context, String assetName) {
        if (FileCacheUtils.getModelFilePath() == null) {
            FileCacheUtils.init(context);
        }
        File target = new File(FileCacheUtils.getModelFilePath(), assetName);
        return copyAsset(context, assetName, target) ? target.getAbsolutePath() : "";
    }

    private static boolean copyAsset(Context context, String assetName, File target) {
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File temp = new File(target.getPath() + ".tmp");
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            temp.delete();
            return false;
        }
        target.delete();
        return temp.renameTo(target);
    }
}
