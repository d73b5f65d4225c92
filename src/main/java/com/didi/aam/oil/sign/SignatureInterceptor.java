/*
 * OkHttp interceptor that signs each request. It reads the body into bytes and signs the original
 * URL and body with RequestSigner. The signature goes in the wsgsig header, and a wsgenv query
 * parameter from RequestSigner.extractHostPath is appended. The signature covers the URL before
 * wsgenv is added.
 */
package com.didi.aam.oil.sign;

import android.text.TextUtils;

import com.didi.security.wireless.adapter.RequestSigner;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

/**
 * 签名请求拦截器
 */
public class SignatureInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

        // Process request
        Request originalRequest = chain.request();

        // step1: Origin url and body
        String originUrl = originalRequest.url().toString();
        Request copiedRequest = originalRequest.newBuilder().build();
        // Stays null for requests without a body, and is then passed to the signer as null.
        byte[] originBody = null;

        if (copiedRequest.body() != null) {
            Buffer reqBuf = new Buffer();
            copiedRequest.body().writeTo(reqBuf);
            originBody = reqBuf.readByteArray();
        }

        // step2: Generate signature and wsgenv
        String signature = RequestSigner.normalizeOrDefault(RequestSigner.sign(originUrl, originBody));
        String wsgenv = RequestSigner.extractHostPath(originUrl);

        // step3: Append wsgenv to query
        wsgenv = appendParam(originUrl, "wsgenv", wsgenv);

        // step4: Build final request
        Request signedRequest = originalRequest.newBuilder()
                .header("wsgsig", signature)
                .url(wsgenv)
                .build();

        return chain.proceed(signedRequest);
    }

    /**
     * Appends key=value verbatim, joined by '?' or '&' depending on whether the URL already has a
     * '?'. An empty key or value returns the URL unchanged. Example: "h/p" gives "h/p?wsgenv=v",
     * and "h/p?a=1" gives "h/p?a=1&wsgenv=v".
     */
    public String appendParam(String url, String paramKey, String paramValue) {
        if (TextUtils.isEmpty(paramKey) || TextUtils.isEmpty(paramValue)) {
            return url;
        }

        StringBuilder buf = new StringBuilder();
        buf.append(url);
        int separatorIndex = buf.indexOf("?", 0);

        if (separatorIndex < 0) {
            buf.append("?");
        } else {
            buf.append("&");
        }
        buf.append(paramKey).append("=").append(paramValue);

        return buf.toString();
    }
}
