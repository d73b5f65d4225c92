/*
 * Keeps files under one root folder on external storage. The root is built and created once when
 * the class loads. Every path helper except saveBitmap resolves its argument with resolvePath, so
 * callers may pass a path relative to the root, a path starting with a separator, or one already
 * starting with the root. These helpers return early when the path is empty or StorageChecker
 * reports storage unavailable.
 */
package com.didi.aam.common.log;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageUtils {
    private static String rootDir;
    private static String bundlePath;
    private static String defaultBundlePath;

    static {
        rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "sample_station" + File.separator;
        ensureDir(rootDir);
        // The first bundle path lies under the root; the default path is a bare relative
        // bundle/index.android.bundle with no root prefix.
        bundlePath = new StringBuffer(rootDir).append("bundle").append(File.separator).
                append("index.android.bundle").toString();
        defaultBundlePath = new StringBuffer("").append("bundle").append(File.separator).
                append("index.android.bundle").toString();
    }

    public static String getRootDir() {
        return rootDir;
    }

    public static String getBundlePath() {
        return bundlePath;
    }

    public static String getDefaultBundlePath() {
        return defaultBundlePath;
    }

    public static boolean isFileAvailable(String filePath) {
        if (TextUtils.isEmpty(filePath) || !StorageChecker.isAvailable()) {
            return false;
        }
        File f = new File(resolvePath(filePath));
        return f != null && f.exists();
    }

    public static File ensureFile(String filePath) {
        if (TextUtils.isEmpty(filePath) || !StorageChecker.isAvailable()) {
            return null;
        }
        File f = new File(resolvePath(filePath));
        // An IO error while creating the file is printed and the File is still returned, so a
        // non-null result does not prove the file exists.
        if (!f.exists()) {
            try {
                f.getParentFile().mkdirs();
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return f;
    }

    public static boolean deleteFile(String filePath) {
        // Returns true when there is nothing to delete, including when storage is unavailable.
        // ensureDir only resolves the path here, because the file already exists.
        if (isFileAvailable(filePath)) {
            File file = StorageUtils.ensureDir(filePath);
            return file.delete();
        }
        return true;
    }

    private static String resolvePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Example with root R: "R/a.txt" is kept as it is, "/bundle/x" becomes R plus "bundle/x",
        // and "a.txt" becomes R plus "a.txt", so an absolute path outside R ends up nested inside
        // it.
        if (path.startsWith(rootDir)) {
            return path;
        } else if (path.startsWith(File.separator)) {
            return rootDir + path.substring(File.separator.length(), path.length());
        }
        return rootDir + path;
    }

    public static File ensureDir(String dirPath) {
        if (TextUtils.isEmpty(dirPath) || !StorageChecker.isAvailable()) {
            return null;
        }
        File f = new File(resolvePath(dirPath));
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    public static File writeBytes(String path, byte[] bytes) {
        // Null or empty bytes write nothing and return null. An existing file is overwritten from
        // the start, and a write error also yields null once the stream is closed.
        if (TextUtils.isEmpty(path) || bytes == null || bytes.length <= 0) {
            return null;
        }
        File file = ensureFile(path);
        if (file == null) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    public static String saveBitmap(String name, Bitmap bitmap) {
        // Writes outside the root, into a qrcode folder at the top of external storage. PNG
        // ignores the quality of 100, and the path is returned whether or not the write succeeded.
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "qrcode");
        if (!f.exists()) {
            f.mkdir();
        }
        f = new File(f, name);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return f.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f.getAbsolutePath();
    }

}
