package com.didi.thanos.weex.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static file and stream helpers. The private constructor keeps the class from being instantiated.
 */
public class FileUtils {
    private FileUtils(){

    }

    /**
     * Moves a directory.
     * <p>
     * When the destination directory is on another file system, do a "copy and delete".
     *
     * @param srcDir  the directory being moved
     * @param destDir the destination directory
     * @throws IOException if src or dest is invalid
     */
    public static void moveDirectory(File srcDir, File destDir) throws IOException {
        // renameTo can fail, for example across file systems. The fallback then copies everything
        // and deletes the source.
        if (!srcDir.renameTo(destDir)) {
            copyFiles(srcDir, destDir);
            deleteDirectory(srcDir);
            // A source that survives the delete leaves two copies. Report it instead of returning
            // as if the move succeeded.
            if (srcDir.exists()) {
                throw new IOException("Failed to delete original directory '" + srcDir
                        + "' after copy to '" + destDir + "'");
            }
        }
    }

    /**
     * Replaces any existing content of destFile.
     */
    public static void copyFile(File srcFile, File destFile) throws Exception{
        FileInputStream inputStream = new FileInputStream(srcFile);
        FileOutputStream outputStream = new FileOutputStream(destFile);
        copyFile(inputStream, outputStream);
        inputStream.close();
        outputStream.close();
    }

    /**
     * Copies until end of stream. Neither stream is closed here; the caller owns both.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n = 0;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /**
     * Returns false without throwing when the zip is missing or not a file, or when the
     * destination cannot be created. Otherwise returns true, even if entries were filtered out or
     * skipped.
     */
    public static boolean unzip(File inputZip, File destinationDirectory, @Nullable UnZipFilter unZipFilter) throws IOException {
        if (!inputZip.exists()) {
            return false;
        }
        if (!inputZip.isFile()) {
            return false;
        }
        if (!destinationDirectory.exists()) {
            if (!destinationDirectory.mkdirs()) {
                return false;
            }
        }
        ZipFile zf = new ZipFile(inputZip);
        try {
            Enumeration<? extends ZipEntry> allEntries = zf.entries();
            while(allEntries.hasMoreElements()) {
                ZipEntry entry = allEntries.nextElement();
                // The filter sees the raw entry name. Returning false skips the entry.
                if(unZipFilter != null && !unZipFilter.filter(entry.getName())) {
                    continue;
                }
                File output = new File(destinationDirectory, entry.getName());
                // skip entries that would resolve outside the destination directory
                if (!output.getCanonicalPath().startsWith(destinationDirectory.getCanonicalPath() + File.separator)) {
                    continue;
                }
                // Only parent directories are created. A directory entry with nothing under it
                // therefore produces no directory.
                output.getParentFile().mkdirs();
                if(!entry.isDirectory()) {
                    InputStream is = zf.getInputStream(entry);
                    BufferedInputStream bis = null;
                    BufferedOutputStream bos = null;

                    try {
                        bis = new BufferedInputStream(is);
                        // An existing file at the output path is overwritten.
                        bos = new BufferedOutputStream(new FileOutputStream(output));
                        StreamUtils.copyStream(bis, bos);
                    } finally {
                        StreamUtils.closeQuietly(bis);
                        StreamUtils.flushAndCloseStream(bos);
                    }
                }
            }
        } finally {
            zf.close();
        }
        return true;
    }

    public interface UnZipFilter {
        boolean filter(String name);
    }

    /**
     * Does nothing if inputDir is missing. Entry names are relative to inputDir and use '/', and
     * the root directory itself gets no entry.
     */
    public static void jar(File inputDir, File outputJarFile) throws Exception {
        if (!inputDir.exists()) {
            return;
        }
        if (!outputJarFile.exists()) {
            outputJarFile.createNewFile();
        }
        JarOutputStream out = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(outputJarFile)));
        // Favours speed over archive size.
        out.setLevel(Deflater.BEST_SPEED);
        jarInner(out, inputDir, "");
        out.close();
    }

    private static void jarInner(JarOutputStream out, File inputDir, String path) throws Exception {
        if (!inputDir.isDirectory()) {
            JarEntry entry = new JarEntry(path);
            entry.setTime(inputDir.lastModified());
            out.putNextEntry(entry);
            FileInputStream fis = new FileInputStream(inputDir);
            BufferedInputStream bis = new BufferedInputStream(fis);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bis.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
            bis.close();
            fis.close();
            out.closeEntry();
        } else {
            File[] list = inputDir.listFiles();
            // An empty directory gets an explicit "name/" entry so that it still appears when the
            // jar is extracted.
            if (list.length == 0) {
                JarEntry entry = new JarEntry(path + "/");
                out.putNextEntry(entry);
            }
            String childPath;
            for (int i = 0; i < list.length; i++) {
                childPath = list[i].getName();
                // Top-level children keep their bare name, while deeper ones get the parent
                // prefix. For example, inputDir/a/b.txt becomes "a/b.txt".
                if (path != null && !path.equals("")) {
                    childPath = path + "/" + list[i].getName();
                }
                jarInner(out, list[i], childPath);
            }
        }
    }

    /**
     * Hashes the stream bytes followed by the UTF-8 bytes of additionalData, when that is
     * non-empty. Returns 32 lowercase hex characters, or "" on any exception. The stream is always
     * closed.
     */
    public static String getMD5(InputStream is, String additionalData) {
        String md5 = "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while (-1 != (len = is.read(buffer))) {
                md.update(buffer, 0, len);
            }

            if (!TextUtils.isEmpty(additionalData)) {
                md.update(additionalData.getBytes("utf-8"));
            }

            StringBuffer md5StrBuff = new StringBuffer();
            byte[] byteDigest = md.digest();
            for(int i = 0; i < byteDigest.length; ++i) {
                int hashInt = byteDigest[i] & 255;
                // Zero-pads each byte to two characters, so 0x0a gives "0a" and not "a". This
                // keeps the result at 32 characters.
                if (hashInt < 16) {
                    md5StrBuff.append("0");
                }
                md5StrBuff.append(Integer.toHexString(hashInt));
            }

            md5 = md5StrBuff.toString();
        } catch (Exception ex) {
        } finally {
            if(null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return md5;
    }

    /**
     * The content is decoded with the platform default charset.
     */
    public static String readFile(File file) throws IOException {
        ByteArrayOutputStream outBuf = new ByteArrayOutputStream();
        FileInputStream fis = new FileInputStream(file);
        byte[] buffer = new byte[1024];
        int len;
        // read returns 0 only for a zero-length buffer, so "> 0" ends the loop at end of file just
        // like "!= -1".
        while ((len = fis.read(buffer)) > 0) {
            outBuf.write(buffer, 0, len);
        }
        outBuf.flush();
        byte[] bytes = outBuf.toByteArray();
        outBuf.close();
        fis.close();
        return new String(bytes);
    }

    /**
     * Decodes with the platform default charset and closes the caller's stream.
     */
    public static String readStreamAsString(InputStream inputStream) throws IOException {
        return new String(readStreamAsBytes(inputStream));
    }

    public static byte[] readStreamAsBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outBuf = new ByteArrayOutputStream();
        int len;
        byte[] buffer = new byte[1024];
        while ((len = inputStream.read(buffer)) > 0) {
            outBuf.write(buffer, 0, len);
        }
        outBuf.flush();
        byte[] bytes = outBuf.toByteArray();
        outBuf.close();
        // Closes the stream it was given, so callers must not reuse it.
        inputStream.close();
        return bytes;
    }

    /**
     * A null outFile is a no-op, and an existing file is overwritten. A FileNotFoundException is
     * printed and swallowed; other IOExceptions reach the caller.
     */
    public static void writeFile(byte[] bytes, File outFile) throws IOException {
        if (outFile == null) {
            return;
        }
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(outFile));
            os.write(bytes);
        } catch (FileNotFoundException fileEx) {
            fileEx.printStackTrace();
        } finally {
            if (os != null) {
                os.flush();
                os.close();
            }
        }
    }

    /**
     * Returns the entry's bytes, or null if reading fails.
     */
    public static byte[] getJarEntry(JarEntry entry, JarFile file) {
        try {
            InputStream inputStream = file.getInputStream(entry);
            ByteArrayOutputStream outBuf = new ByteArrayOutputStream();
            int len;
            byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) > 0) {
                outBuf.write(buffer, 0, len);
            }
            outBuf.flush();
            byte[] bytes = outBuf.toByteArray();
            outBuf.close();
            inputStream.close();
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies only when the target is absent, so an existing file is kept as is. The absolute path
     * is returned either way.
     */
    public static String copyAsset(Context context, String assetName, File targetTopDir) throws IOException {
        File targetFile = new File(targetTopDir, assetName);
        try {
            if (!targetFile.exists()) {
                // assetName may contain subdirectories, which are created under targetTopDir.
                targetFile.getParentFile().mkdirs();
                InputStream inputStream = context.getAssets().open(assetName);
                OutputStream outputStream = new FileOutputStream(targetFile);
                copyFile(inputStream, outputStream);
                inputStream.close();
                outputStream.close();
            }
        } catch (IOException e) {
            // A partially written target is removed before the error is rethrown. A later call
            // will then copy again instead of keeping a truncated file.
            targetFile.delete();
            throw e;
        }
        return targetFile.getAbsolutePath();
    }

    /**
     * Copies a file or a directory recursively to the target; a target created here
     * is removed again if the copy fails.
     *
     * @param source
     * @param target
     * @throws IOException
     */
    public static boolean copyFiles(File source, File target) throws IOException {
        // A null argument or a missing source raises IllegalArgumentException, not IOException.
        if (source == null || target == null || !source.exists()) {
            throw new IllegalArgumentException();
        }
        boolean result = true;
        // Records whether this call created the target. Only a target created here is removed on
        // failure, so a directory that already existed is never deleted.
        boolean existed = true;
        try {
            if (source.isDirectory()) {
                // A plain file sitting where the directory should go is replaced.
                if (target.exists() && !target.isDirectory()) {
                    deleteFile(target);
                }

                if (!target.exists()) {
                    target.mkdirs();
                    existed = false;
                }

                File[] files = source.listFiles();
                if (files != null) {
                    for (File file : files) {
                        result = copyFiles(file, new File(target, file.getName()));
                        // Stops at the first child that reports failure.
                        if (!result) {
                            break;
                        }
                    }
                }
            } else {
                // A file target always counts as created here, because any old file is deleted
                // first.
                existed = false;
                deleteFile(target);
                target.getParentFile().mkdirs();
                target.createNewFile();
                result = copy(source, target);
            }
        } finally {
            if (!existed && !result && target.exists()) {
                deleteFile(target);
            }
        }

        return result;
    }

    /**
     * Copies a single file by reading its whole content into memory.
     *
     * @param source
     * @param target
     * @return
     * @throws IOException
     */
    public static boolean copy(File source, File target) throws IOException {
        if (source == null || target == null || source.isDirectory() || target.isDirectory()) {
            throw new IllegalArgumentException();
        }
        DataInputStream dis = null;
        DataOutputStream dos = null;
        try {
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(source)));
            byte[] data = new byte[dis.available()];
            dis.read(data);
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(target)));
            dos.write(data);
        } finally {
            StreamUtils.closeQuietly(dis);
            StreamUtils.closeQuietly(dos);
        }
        return true;
    }

    /**
     * Best-effort recursive delete that ignores individual failures and never throws. A null or
     * missing file is a no-op.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        String[] children = file.list();
        // An empty directory, or one whose contents cannot be listed, is deleted directly.
        if (children == null || children.length == 0) {
            file.delete();
            return;
        }
        File[] files = file.listFiles();
        if (files == null) {
            file.delete();
            return;
        }
        for (int i = 0; i < files.length; i++) {
            deleteFile(files[i]);
            files[i].delete();
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns null for a null, missing or directory argument, and for any read failure.
     */
    public static byte[] readAsBytes(File file) {
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return StreamUtils.copyStreamToByteArray(inputStream);
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Returns null for a null, missing or directory argument, and for any read failure.
     */
    public static String readAsString(File file) {
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return StreamUtils.copyStreamToString(inputStream);
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
    }

    /** {@link #write(String, File, boolean)} */
    public static void write(String content, File file) throws IOException {
        write(content, file, false);
    }

    /** {@link #write(byte[], File, boolean)} */
    public static void write(String content, File file, boolean append) throws IOException {
        // Strings are always written as UTF-8, whatever the platform charset.
        write(content.getBytes("utf-8"), file, append);
    }

    /** {@link #write(String, String, boolean)} */
    public static void write(String content, String path) throws IOException {
        write(content, path, false);
    }

    /** {@link #write(byte[], String, boolean)} */
    public static void write(String content, String path, boolean append) throws IOException {
        write(content.getBytes("utf-8"), path, append);
    }

    /** {@link #write(byte[], String, boolean)} */
    public static void write(byte[] content, String path) throws IOException {
        write(content, path, false);
    }

    /** {@link #write(byte[], File, boolean)} */
    public static void write(byte[] content, String path, boolean append) throws IOException {
        write(content, new File(path), append);
    }

    /** {@link #write(byte[], File, boolean)} */
    public static void write(byte[] content, File file) throws IOException {
        write(content, file, false);
    }

    /**
     * Writes a byte[] to a file creating the file if it does not exist.
     *
     * @param file   the file to write to
     * @param append if {@code true}, then bytes will be added to the end of the file rather than overwriting
     * @throws IOException in case of an I/O error
     */
    public static void write(byte[] content, File file, boolean append) throws IOException {
        // The stream is closed even if writing fails; close errors are ignored.
        OutputStream out = null;
        try {
            out = openOutputStream(file, append);
            write(content, out);
        } finally {
            closeQuietly(out);
        }
    }

    /** {@link #openOutputStream(File, boolean)} */
    public static OutputStream openOutputStream(File file) throws IOException {
        return openOutputStream(file, false);
    }

    /**
     * Opens a buffered {@link FileOutputStream} for the specified file, checking and
     * creating the parent directory if it does not exist.
     * <p>
     * At the end of the method either the stream will be successfully opened, or an exception will have been thrown.
     * <p>
     * The file will be created if it does not exist.
     * <p>
     * An exception is thrown if the file object exists but is a directory.
     * An exception is thrown if the file exists but cannot be written to.
     * An exception is thrown if the parent directory cannot be created.
     *
     * @param file   the file to open for output, must not be {@code null}
     * @param append if {@code true}, then bytes will be added to the end of the file rather than overwriting
     * @return a new buffered output stream for the specified file
     * @throws IOException              if the file object is a directory
     * @throws IOException              if the file cannot be written to
     * @throws IOException              if a parent directory needs creating but that fails
     */
    public static OutputStream openOutputStream(File file, boolean append) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            }
            if (file.canWrite() == false) {
                throw new IOException("File '" + file + "' cannot be written to");
            }
        } else {
            File parent = file.getParentFile();
            // mkdirs also returns false when the directory already exists. The isDirectory check
            // separates that case from a real failure.
            if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
                throw new IOException("Directory '" + parent + "' could not be created");
            }
        }
        return new BufferedOutputStream(new FileOutputStream(file, append));
    }

    public static void write(byte[] content, OutputStream output) throws IOException {
        output.write(content);
    }

    /**
     * Ignores null and any IOException from close.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Deletes a directory recursively.
     *
     * @param directory directory to delete
     * @throws IOException in case deletion is unsuccessful
     */
    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            // do nothing
            return;
        }

        cleanDirectory(directory);
        if (!directory.delete()) {
            String message =
                    "Unable to delete directory " + directory + ".";
            throw new IOException(message);
        }
    }

    /**
     * Cleans a directory without deleting it.
     *
     * @param directory directory to clean
     * @throws IOException              in case cleaning is unsuccessful
     * @throws IllegalArgumentException if {@code directory} does not exist or is not a directory
     */
    public static void cleanDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            String message = directory + " does not exist";
            throw new IllegalArgumentException(message);
        }

        if (!directory.isDirectory()) {
            String message = directory + " is not a directory";
            throw new IllegalArgumentException(message);
        }

        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("Failed to list contents of " + directory);
        }

        IOException exception = null;
        // Keeps deleting after a failure so that as much as possible is removed. Only the last
        // exception is rethrown.
        for (File file : files) {
            try {
                forceDelete(file);
            } catch (IOException ioe) {
                exception = ioe;
            }
        }

        if (null != exception) {
            throw exception;
        }
    }

    /**
     * <p>Deletes the file or directory specified by the given
     * {@code File} object. If {@code file} represents a directory, it is
     * deleted recursively.</p>
     *
     * @param file the {@code File} to be deleted.
     * @throws IOException if {@code file} could not be deleted.
     */
    public static void forceDelete(File file) throws IOException {
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else {
            // A missing non-directory raises FileNotFoundException, whereas deleteDirectory treats
            // a missing path as done.
            if (!file.exists()) {
                throw new FileNotFoundException("File does not exist: " + file);
            }
            if (!file.delete()) {
                String message =
                        "Unable to delete file: " + file;
                throw new IOException(message);
            }
        }
    }

    /**
     * A null or empty path gives false.
     */
    public static boolean isFileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }
}
