/*
 * Shared charset constants; ContentBody implements this interface so its subclasses can name
 * US_ASCII directly.
 */
package com.didi.sdk.logging.file.multipart;

import java.nio.charset.Charset;

public interface Charsets {
    Charset US_ASCII = Charset.forName("US-ASCII");
    Charset UTF_8 = Charset.forName("UTF-8");
}
