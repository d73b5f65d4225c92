/*
 * Content part that streams a file from disk, labelled "binary" and named after the file.
 */
package com.didi.sdk.logging.file.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class FileBody extends ContentBody {

    private final File file;

    public FileBody(final File file, final ContentType contentType) {
        // A null file gives a null file name, so no filename attribute is written.
        this(file, contentType, file == null ? null : file.getName());
    }

    private FileBody(final File file, final ContentType contentType, final String filename) {
        // A missing content type defaults to application/octet-stream.
        super(contentType != null ? contentType : ContentType.OCTET_STREAM, filename);
        this.file = file;
    }

    /*
     * @see ContentPart#writeTo(OutputStream)
     */
    public void writeTo(final OutputStream out) throws IOException {
        // The file is opened anew on every call and copied in 1024-byte reads, e.g. a 2,500-byte
        // file takes reads of 1024, 1024 and 452 bytes; an absent file throws
        // FileNotFoundException to the caller, and the input is closed even if a write fails.
        byte[] buffer = new byte[1024];
        InputStream in = new FileInputStream(this.file);
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            in.close();
        }
    }


    @Override
    public String getTransferEncoding() {
        return "binary";
    }
}
