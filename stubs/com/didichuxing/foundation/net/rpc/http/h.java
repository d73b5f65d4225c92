// Stand-in for the maker's foundation HTTP rpc reply (scrambled name kept): f() status, g() 2xx,
// h() reason, d() body; built over an OkHttp response.
package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.net.c;
import com.didichuxing.foundation.net.http.e;
import com.didichuxing.foundation.rpc.i;

import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Wraps an OkHttp Response: f(), g(), h() and getHeader read it directly, and d() gives an entity
 * whose close() closes the whole response, and that entity's content is null without a body.
 */
public class h implements i {
    private final g request;
    private final Response response;
    private final e entity;

    h(g request, final Response response) {
        this.request = request;
        this.response = response;
        final ResponseBody body = response.body();
        entity = new e() {
            @Override
            public InputStream getContent() {
                return body == null ? null : body.byteStream();
            }

            @Override
            public c getContentType() {
                MediaType type = body == null ? null : body.contentType();
                return type == null ? null : c.a(type.toString());
            }

            @Override
            public void close() {
                response.close();
            }
        };
    }

    public g getRequest() {
        return request;
    }

    public int f() {
        return response.code();
    }

    public boolean g() {
        return response.isSuccessful();
    }

    public String h() {
        return response.message();
    }

    public String getHeader(String name) {
        return response.header(name);
    }

    public e d() {
        return entity;
    }
}
