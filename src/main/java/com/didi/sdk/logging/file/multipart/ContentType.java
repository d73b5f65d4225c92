/*
 * Immutable MIME type plus optional charset, rendered by toString as the value of a part's
 * Content-Type header. Instances come only from the two constants and fromFile, since both
 * constructors are private.
 */
package com.didi.sdk.logging.file.multipart;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public class ContentType {
    public static final ContentType OCTET_STREAM = new ContentType("application/octet-stream", (Charset)null);
    public static final ContentType PLAIN_TEXT = new ContentType("text/plain", "ISO8859-1");
    private final Charset charset;

    private final String mimeType;

    /**
     * Looks up the MIME type from the file's extension through the platform MimeTypeMap; no
     * extension, or an extension the map does not know, falls back to application/octet-stream.
     * The result carries no charset.
     */
    public static ContentType fromFile(File file){
        String fileUrl = Uri.fromFile(file).toString();
        // 获取文件的扩展名
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
        if (TextUtils.isEmpty(fileExtension)) {
            return OCTET_STREAM;
        }
        // 根据扩展名得到MIME类型
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        if (TextUtils.isEmpty(mimeType)) {
            return OCTET_STREAM;
        }
        return new ContentType(mimeType,(Charset) null);
    }

    private ContentType(final  String mimeType, final Charset charset) {
        this.mimeType = mimeType;
        this.charset = charset;
    }

    /**
     * Charset.forName throws for an unknown name, so a bad name on a constant would fail class
     * initialization.
     */
    private ContentType(final String mimeType, final String charset) throws UnsupportedCharsetException {
        this(mimeType, charset != null ? Charset.forName(charset) : null);
    }

    public Charset getCharset() {
        return this.charset;
    }

    /**
     * PLAIN_TEXT prints "text/plain; charset=ISO-8859-1", since name() returns the canonical
     * charset name, while OCTET_STREAM prints only "application/octet-stream".
     */
    public String toString(){
        StringBuilder buf = new StringBuilder();
        buf.append(this.mimeType);
        if(this.charset!= null){
            buf.append("; charset=").append(this.charset.name());
        }
        return buf.toString();
    }

}
