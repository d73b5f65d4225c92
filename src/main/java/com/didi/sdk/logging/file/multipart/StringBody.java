/*
 * In-memory text part whose bytes are fixed at construction from the content type's charset,
 * falling back to US-ASCII when it has none; it is sent with "8bit" encoding and no file name.
 */
package com.didi.sdk.logging.file.multipart;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

class StringBody extends ByteArrayBody {

    /**
     * Static because it must run before the super constructor call; contentType must not be null.
     * An unknown charset name surfaces as the unchecked UnsupportedCharsetException instead of the
     * checked UnsupportedEncodingException.
     */
    private static byte[] encodeText(final String text, final ContentType contentType) {
        final Charset cs = contentType.getCharset();
        String charset = (cs != null ? cs : US_ASCII).name();

        try {
            return text.getBytes(charset);
        } catch (final UnsupportedEncodingException e) {
            throw new UnsupportedCharsetException(charset);
        }
    }

    public StringBody(final String text, final ContentType contentType) {
        super(encodeText(text, contentType), contentType, null);
    }

    @Override
    public String getTransferEncoding() {
        return "8bit";
    }

}
