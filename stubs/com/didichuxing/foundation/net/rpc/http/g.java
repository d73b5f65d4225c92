// Stand-in for the maker's foundation HTTP rpc request (scrambled name kept): method, URL, headers and
// body; i() gives a builder holding a copy, a_2 builds one (b(url) GET, a(url, body) POST,
// b(name, value) sets a header, a() builds).
package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.net.http.e;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class g {
    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final e entity;

    private g(a_2 builder) {
        method = builder.method;
        url = builder.url;
        headers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.headers));
        entity = builder.entity;
    }

    public a_2 i() {
        a_2 builder = new a_2();
        builder.method = method;
        builder.url = url;
        builder.headers.putAll(headers);
        builder.entity = entity;
        return builder;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public e getEntity() {
        return entity;
    }

    @Override
    public String toString() {
        return method + " " + url;
    }

    public static class a_2 {
        private String method = "GET";
        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private e entity;

        /** Sets a header, replacing one of the same name in any case; a null value removes it. */
        public a_2 b(String name, String value) {
            headers.keySet().removeIf(name::equalsIgnoreCase);
            if (value != null) {
                headers.put(name, value);
            }
            return this;
        }

        public a_2 b(String url) {
            this.method = "GET";
            this.url = url;
            this.entity = null;
            return this;
        }

        public a_2 a(String url, e entity) {
            this.method = "POST";
            this.url = url;
            this.entity = entity;
            return this;
        }

        public g a() {
            if (url == null) {
                throw new IllegalStateException("request has no URL");
            }
            return new g(this);
        }
    }
}
