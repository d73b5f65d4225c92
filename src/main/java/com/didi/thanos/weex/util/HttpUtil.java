/*
 * Lazily created singleton that sends HTTP requests through a client built at construction, and
 * either returns a response body as text or writes it to a file. Both request methods build a
 * request with g.a_2, send it through the finder from mClient.d(), and read the body only when
 * response.g() is true; postForm also attaches a form-encoded body from parsePostRequestParams.
 */
package com.didi.thanos.weex.util;

import com.didi.thanos.weex.manager.ThanosManager;
import com.didichuxing.foundation.net.http.e;
import com.didichuxing.foundation.net.rpc.http.b;
import com.didichuxing.foundation.net.rpc.http.g;
import com.didichuxing.foundation.net.rpc.http.h;
import com.didichuxing.foundation.rpc.c;
import com.didichuxing.foundation.rpc.k;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class HttpUtil {
    private static HttpUtil instance;

    /**
     * Built once, when the singleton is first created, from the context that ThanosManager holds
     * at that moment.
     */
    final c<g, h> mClient = new k(ThanosManager.getInstance().getContext()).a("http");

    private HttpUtil(){}


    public static HttpUtil getInstance() {
        // The null check takes no lock; the first caller builds the instance and every later call
        // returns that same one.
        if(instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    public String postForm(String url, Map<String, String> params) throws IOException {
        c.a_2<g, h> finder = mClient.d();
        g.a_2 requestBuilder = new g.a_2();
        // Passes the URL together with the form body; download instead calls requestBuilder.b(url)
        // and sends no body.
        requestBuilder.a(url, parsePostRequestParams(params));
        g httpRequest = requestBuilder.a();

        h response = (h) finder.b().a(httpRequest).b();
        // When g() is false this returns null rather than throwing, unlike download.
        if (response.g()) {
            InputStream inputStream = response.d().getContent();
            byte[] bytes = readInputStreamAsBytes(inputStream);
            // No charset is given, so the bytes are decoded with the platform default.
            return new String(bytes);
        }
        return null;
    }

    /**
     * Returns null for a null stream; otherwise it reads 2048-byte chunks until read returns -1.
     * The stream is left open.
     */
    private byte[] readInputStreamAsBytes(InputStream is) throws IOException {
        if(null == is) {
            return null;
        }
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 2048;
        byte[] buffer = new byte[bufferSize];
        int len;
        while((len = is.read(buffer, 0, buffer.length)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        byteBuffer.flush();
        return byteBuffer.toByteArray();
    }

    /**
     * The body reports a fixed application/x-www-form-urlencoded content type, and its content is
     * the serializer's output for the captured params map; close does nothing.
     */
    private e parsePostRequestParams(final Map<String, String> params) {
        final b formSerializer = new b();
        return new e() {
            @Override
            public com.didichuxing.foundation.net.c getContentType() {
                return com.didichuxing.foundation.net.c.a("application/x-www-form-urlencoded");
            }

            @Override
            public InputStream getContent() throws IOException {
                return formSerializer.a(params);
            }

            @Override
            public void close() throws IOException {

            }
        };
    }

    /**
     * Writes the response body to target, replacing any existing content. A reply that is not a
     * success throws and writes nothing.
     */
    public void download(String url, File target) throws Exception {
        c.a_2<g, h> finder = mClient.d();
        g.a_2 requestBuilder = new g.a_2();
        requestBuilder.b(url);
        g httpRequest = requestBuilder.a();
        h response = (h) finder.b().a(httpRequest).b();
        if (response.g()) {
            InputStream is = response.d().getContent();
            byte[] buffer = new byte[1024*4];
            int len = 0;
            OutputStream os = new FileOutputStream(target);
            // Copies in 4096-byte chunks; if a read or write throws, the exception escapes before
            // either stream is closed.
            while ((len = is.read(buffer))!= -1){
                os.write(buffer, 0, len);
            }
            // Close failures are swallowed, so a download whose bytes were all written still
            // returns normally.
            try {
                os.close();
                is.close();
            } catch(Exception e) {}
        } else {
            throw new IOException("download failed: " + response.f() + " " + response.h());
        }
    }

}
