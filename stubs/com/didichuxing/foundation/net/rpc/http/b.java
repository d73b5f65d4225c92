// Stand-in for the maker's foundation form serializer (scrambled name kept): a map as an
// application/x-www-form-urlencoded body, UTF-8, null values left out.
package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.codec.AbstractSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.FormBody;
import okio.Buffer;

public class b extends AbstractSerializer<Map<String, ?>> {
    public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    public InputStream a(Map<String, ?> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        Buffer buffer = new Buffer();
        form.build().writeTo(buffer);
        return buffer.inputStream();
    }

    @Override
    public InputStream serialize(Map<String, ?> params) throws IOException {
        return a(params);
    }
}
