/*
 * Writes a list of files into one zip archive, replacing any file already at the target path. Each
 * entry is named by the file's bare name, so directory structure is flattened. Failures are
 * swallowed: a file that cannot be read is skipped after printing a stack trace, and a failure
 * opening the archive still lets the method return normally.
 */
package com.didi.sdk.logging.file.catchlog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static void zipFiles(List<File> files, File zipFile) {
        if (zipFile.exists()) {
            zipFile.delete();
        }
        FileInputStream fis = null;
        ZipOutputStream zipOutputStream = null;
        try {
            zipFile.createNewFile();
            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            if (files != null && files.size() > 0) {
                ZipEntry zipEntry = null;
                File file = null;
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies each file in 1024-byte chunks. The input stream is closed per file in the
                // inner finally, so one bad file does not stop later ones.
                for (int i = 0; i < files.size(); i++) {
                    fis = null;
                    try {
                        file = files.get(i);
                        zipEntry = new ZipEntry(file.getName());
                        zipOutputStream.putNextEntry(zipEntry);
                        fis = new FileInputStream(file);
                        while ((len = fis.read(buffer)) != -1) {
                            zipOutputStream.write(buffer, 0, len);
                        }
                        zipOutputStream.closeEntry();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                        } catch (Exception e) {

                        }
                    }

                }
            }
        } catch (Throwable e) {
        } finally {
            try {
                // Closing the zip stream also writes the archive's central directory, so it must
                // run even after an error.
                if (zipOutputStream != null) {
                    zipOutputStream.close();
                }
            } catch (IOException e) {

            }
        }
    }

}
