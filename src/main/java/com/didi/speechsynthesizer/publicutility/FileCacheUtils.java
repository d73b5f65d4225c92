/*
 * Chooses and creates the directory where model files are kept: a tts subfolder of app-specific
 * external storage, or else of the internal cache. init must run before getModelFilePath returns
 * anything but null.
 */
package com.didi.speechsynthesizer.publicutility;

import android.content.Context;

import java.io.File;

public class FileCacheUtils {
    private static String modelFilePath;

    public static void init(Context context) {
        // A null context leaves any earlier path unchanged.
        if (context == null) {
            return;
        }

        File file = context.getExternalFilesDir(null);
        if (file != null) {
            modelFilePath = file.getAbsolutePath() + "/tts";
        } else {
            file = context.getApplicationContext().getCacheDir();
            modelFilePath = file + "/tts";
        }
        //如果文件夹没有生成
        File folder = new File(modelFilePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public static String getModelFilePath() {
        return modelFilePath;
    }
}
