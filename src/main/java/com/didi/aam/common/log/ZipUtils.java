/*
 * Extracts a zip archive in one streaming pass, writing each entry under a canonical target folder
 * and rejecting any entry whose resolved path escapes it.
 */
package com.didi.aam.common.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Unpacks every entry of the zip file into destDir, keeping the entries' folders. A file that
     * holds no zip entry, or an entry that would land outside destDir, fails the unzip.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        // Canonical form resolves "..", "." and links, so the prefix test below compares real
        // locations.
        File dest = new File(destDir).getCanonicalFile();
        InputStream in = new FileInputStream(zipPath);
        try {
            ZipInputStream zip = new ZipInputStream(in);
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            int entries = 0;
            while ((entry = zip.getNextEntry()) != null) {
                entries++;
                File file = new File(dest, entry.getName()).getCanonicalFile();
                // The trailing separator keeps "/data/app2/x" from passing for dest "/data/app".
                // An entry such as "../app2/x" resolves outside dest and fails. An entry that
                // resolves to dest itself also fails.
                if (!file.getPath().startsWith(dest.getPath() + File.separator)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Archives may list a file without a separate entry for its folder, so missing
                // parents are made here.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int count;
                    // On a ZipInputStream, read returns -1 at the end of the current entry, not
                    // the whole archive.
                    while ((count = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
            // A non-zip input yields no entries rather than an error from the stream, so an empty
            // count is what marks it.
            if (entries == 0) {
                throw new IOException("not a zip file: " + zipPath);
            }
        } finally {
            in.close();
        }
    }
}
