// Stand-in for the maker's native APK patcher: applies a bsdiff patch with jbsdiff
// (io.sigpipe:jbsdiff). patch(old, new, patch) returns 0 when the new file was written, 1 when an
// input file is missing, 2 for a patch jbsdiff rejects or can't apply, 3 for an I/O failure.
package com.didichuxing.patch;

import org.apache.commons.compress.compressors.CompressorException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.InvalidHeaderException;
import io.sigpipe.jbsdiff.Patch;

public class PatchLoader {

    private final Patcher patcher = new Patcher();

    public Patcher getPatcher() {
        return patcher;
    }

    public static class Patcher {

        public int patch(String oldFile, String newFile, String patchFile) {
            if (oldFile == null || newFile == null || patchFile == null
                    || !new File(oldFile).isFile() || !new File(patchFile).isFile()) {
                return 1;
            }
            File out = new File(newFile);
            try {
                byte[] old = Files.readAllBytes(new File(oldFile).toPath());
                byte[] diff = Files.readAllBytes(new File(patchFile).toPath());
                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                    Patch.patch(old, diff, os);
                }
                return 0;
            } catch (InvalidHeaderException | CompressorException | RuntimeException e) {
                out.delete();
                return 2;
            } catch (IOException e) {
                out.delete();
                return 3;
            }
        }
    }
}
