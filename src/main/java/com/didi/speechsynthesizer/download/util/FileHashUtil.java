/*
 * Computes a file's MD5 by streaming it in 8 KB chunks, so a large file is never held in memory
 * whole.
 */
package com.didi.speechsynthesizer.download.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileHashUtil {

    private FileHashUtil() {
    }

    /** The file's MD5 in lower-case hex, or null when it can't be read. */
    public static String getFileHash(File file) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each byte becomes two hex digits, high nibble first; masking with 0xf drops sign
            // extension, so the byte -91 (0xA5) gives "a5".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
