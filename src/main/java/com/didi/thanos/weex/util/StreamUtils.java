/*
 * Small stream helpers: copying, reading a whole stream into bytes or UTF-8 text, and closing
 * while swallowing IOException. The read helpers build on copyStream and leave the input open for
 * the caller.
 */
package com.didi.thanos.weex.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Copies until the end of the input; neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at the end, so a zero-byte read just loops again.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    public static void flushAndCloseStream(OutputStream out) {
        if (out != null) {
            try {
                // Flushing first pushes buffered bytes out before close; a failed flush still lets
                // the stream be closed.
                out.flush();
            } catch (IOException e) {
                // closed below anyway
            }
            closeQuietly(out);
        }
    }

    public static byte[] copyStreamToByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        return out.toByteArray();
    }

    public static String copyStreamToString(InputStream in) throws IOException {
        // Bytes that are not valid UTF-8 become replacement characters rather than an error.
        return new String(copyStreamToByteArray(in), StandardCharsets.UTF_8);
    }
}
