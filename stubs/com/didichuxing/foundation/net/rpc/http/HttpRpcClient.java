// Stand-in for the maker's foundation HTTP rpc client: a request passes the interceptors in order, then
// goes out over OkHttp; asynchronous calls run on OkHttp's dispatcher threads and report there.
package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.net.c;
import com.didichuxing.foundation.net.http.e;
import com.didichuxing.foundation.rpc.Rpc;
import com.didichuxing.foundation.rpc.f;
import com.didichuxing.foundation.rpc.i;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Okio;

public final class HttpRpcClient implements com.didichuxing.foundation.rpc.c<g, h> {
    private final OkHttpClient http;
    private final List<f<g, h>> interceptors;

    public HttpRpcClient(OkHttpClient http) {
        this(http, Collections.<f<g, h>>emptyList());
    }

    private HttpRpcClient(OkHttpClient http, List<f<g, h>> interceptors) {
        this.http = http;
        this.interceptors = interceptors;
    }

    @Override
    public a_2<g, h> d() {
        return new Builder(this);
    }

    @Override
    public d a(g request) {
        return new Call(request);
    }

    Executor executor() {
        return http.dispatcher().executorService();
    }

    private h execute(g request) throws IOException {
        try {
            return new Chain(0, request).a(request);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    private h send(g request) throws IOException {
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if ("GET".equals(request.getMethod())) {
            builder.get();
        } else {
            builder.method(request.getMethod(), body(request.getEntity()));
        }
        return new h(request, http.newCall(builder.build()).execute());
    }

    private static RequestBody body(e entity) throws IOException {
        if (entity == null) {
            return RequestBody.create(null, new byte[0]);
        }
        try {
            c type = entity.getContentType();
            MediaType mediaType = type == null ? null : type.toMediaType();
            InputStream in = entity.getContent();
            byte[] bytes = in == null ? new byte[0] : Okio.buffer(Okio.source(in)).readByteArray();
            return RequestBody.create(mediaType, bytes);
        } finally {
            entity.close();
        }
    }

    private final class Chain implements f.a_2<g, h> {
        private final int index;
        private final g request;

        Chain(int index, g request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public g b() {
            return request;
        }

        @Override
        public h a(g request) throws IOException {
            if (index == interceptors.size()) {
                return send(request);
            }
            f<g, h> interceptor = interceptors.get(index);
            i reply = interceptor.b(new Chain(index + 1, request));
            if (!(reply instanceof h)) {
                throw new IOException(interceptor.getClass().getName() + " returned no HTTP reply");
            }
            return (h) reply;
        }
    }

    private final class Call implements d {
        private final g request;

        Call(g request) {
            this.request = request;
        }

        @Override
        public h b() throws IOException {
            return execute(request);
        }

        @Override
        public void a(final Rpc.Callback<g, h> callback) {
            executor().execute(new Runnable() {
                @Override
                public void run() {
                    h response;
                    try {
                        response = execute(request);
                    } catch (IOException e) {
                        callback.onFailure(request, e);
                        return;
                    }
                    callback.onSuccess(response);
                }
            });
        }
    }

    private static final class Builder implements a_2<g, h> {
        private final OkHttpClient http;
        private final List<f<g, h>> interceptors;

        Builder(HttpRpcClient client) {
            http = client.http;
            interceptors = new ArrayList<>(client.interceptors);
        }

        @Override
        public a_2<g, h> addInterceptor(f<g, h> interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        @Override
        public HttpRpcClient b() {
            return new HttpRpcClient(http, Collections.unmodifiableList(new ArrayList<>(interceptors)));
        }
    }
}
