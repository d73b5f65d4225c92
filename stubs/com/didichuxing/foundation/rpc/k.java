// Stand-in for the maker's foundation rpc service factory (scrambled name kept): a(scheme) gives the
// HTTP client, a(Class, baseUrl) a proxy of an annotated RpcService interface; requests go over OkHttp.
package com.didichuxing.foundation.rpc;

import android.content.Context;

import com.didichuxing.foundation.net.rpc.http.HttpRpcClient;
import com.didichuxing.foundation.net.rpc.http.HttpRpcServiceHandler;
import com.didichuxing.foundation.net.rpc.http.g;
import com.didichuxing.foundation.net.rpc.http.h;

import okhttp3.OkHttpClient;

public class k {
    private static final OkHttpClient HTTP = new OkHttpClient();

    public k(Context context) {
    }

    public c<g, h> a(String scheme) {
        return client(scheme);
    }

    public <T extends j> T a(Class<T> service, String baseUrl) {
        int colon = baseUrl.indexOf(':');
        return HttpRpcServiceHandler.create(service, baseUrl, client(colon > 0 ? baseUrl.substring(0, colon) : ""));
    }

    private static HttpRpcClient client(String scheme) {
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            throw new IllegalArgumentException("no rpc client for scheme " + scheme);
        }
        return new HttpRpcClient(HTTP);
    }
}
