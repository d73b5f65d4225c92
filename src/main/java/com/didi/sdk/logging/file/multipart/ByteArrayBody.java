/*
 * Content part backed by an in-memory byte array, written to the stream in a single call and
 * labelled with the "binary" transfer encoding; StringBody extends it and switches that label to
 * "8bit".
 */
package com.didi.sdk.logging.file.multipart;

import java.io.IOException;
import java.io.OutputStream;

class ByteArrayBody extends ContentBody {
    private final byte[] bytes;

    public ByteArrayBody(byte[] bytes, ContentType contentType,
            String fileName) {
        super(contentType,fileName);
        // The array is kept by reference, so later changes to it alter what gets written.
        this.bytes = bytes;
    }

    /*
     * @see ContentPart#writeTo(OutputStream)
     */
    public void writeTo(final OutputStream out) throws IOException {
        out.write(this.bytes);
    }

    @Override
    public String getTransferEncoding() {
        return "binary";
    }
}
