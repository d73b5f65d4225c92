package com.didi.sdk.logging.file.multipart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The content of one body part.
 */
interface ContentPart {

    /** The file name sent with the part, or null for a plain field. */
    String getFileName();

    ContentType getContentType();

    String getTransferEncoding();

    void writeTo(OutputStream out) throws IOException;
}
