/*
 * Carries Weex HTTP requests through the client that k.a("http") returns, built once per adapter.
 * sendRequest turns each WXRequest into a g request: paramMap entries become headers, and the
 * method decides whether a body is attached. Both callback paths build a WXResponse and hand it to
 * listener.onHttpFinish, with "-1" in statusCode and errorCode for I/O failures.
 */
package com.didi.thanos.weex.extend.adapter;

import android.text.TextUtils;

import com.didi.thanos.weex.manager.ThanosManager;
import com.didichuxing.foundation.net.http.e;
import com.didichuxing.foundation.net.rpc.http.d;
import com.didichuxing.foundation.net.rpc.http.g;
import com.didichuxing.foundation.net.rpc.http.h;
import com.didichuxing.foundation.rpc.c;
import com.didichuxing.foundation.rpc.k;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThanosHttpAdapter implements IWXHttpAdapter {
    final c<g, h> mClient;

    public ThanosHttpAdapter() {
        k platform = new k(ThanosManager.getInstance().getContext());
        mClient = platform.a("http");
    }

    @Override
    public void sendRequest(WXRequest wxRequest, final OnHttpListener listener) {
        final c.a_2<g, h> builder = mClient.d();
        g.a_2 requestBuilder = new g.a_2();
        addHeaders(wxRequest, requestBuilder);
        addHttpBody(wxRequest, requestBuilder);
        g httpRequest = requestBuilder.a();
        builder.b().a(httpRequest).a(new d.a_2() {
            @Override
            public void onSuccess(Object httpResponse) {
                WXResponse response = new WXResponse();
                // statusCode is the string form of f(); when g() is false the body is not read and
                // errorMsg takes h() instead.
                response.statusCode = String.valueOf(((h) httpResponse).f());
                if (!((h) httpResponse).g()) {
                    response.errorMsg = ((h) httpResponse).h();
                } else {
                    try {
                        // A read failure overrides the status with "-1" so the listener still
                        // receives one response, now marked as an error.
                        response.originalData = readInputStreamAsBytes(((h) httpResponse).d().getContent(), listener);
                    } catch (IOException e) {
                        e.printStackTrace();
                        response.statusCode = "-1";
                        response.errorCode = "-1";
                        response.errorMsg = e.getMessage();
                    }
                }
                // A null listener lets the request run with its result discarded.
                if (listener != null) {
                    listener.onHttpFinish(response);
                }
            }

            @Override
            public void onFailure(Object httpRequest, IOException e) {
                WXResponse response = new WXResponse();
                response.statusCode = "-1";
                response.errorCode = "-1";
                response.errorMsg = e.getMessage();
                if (listener != null) {
                    listener.onHttpFinish(response);
                }
            }
        });
    }

    private void addHeaders(WXRequest wxRequest, g.a_2 requestBuilder) {
        // Every paramMap entry, Content-Type included, is passed to b(key, value); a null map adds
        // nothing.
        if (wxRequest.paramMap != null) {
            for (String key : wxRequest.paramMap.keySet()) {
                requestBuilder.b(key, wxRequest.paramMap.get(key));
            }
        }
    }

    /**
     * Reads the body into memory in 2048-byte chunks, reporting the running total after each
     * chunk; a 5000-byte body read in full chunks reports 2048, 4096, then 5000. A null stream
     * gives null originalData.
     */
    private byte[] readInputStreamAsBytes(InputStream inputStream, OnHttpListener listener) throws IOException {
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buf = new byte[2048];
        int offset = 0;
        int length;
        while ((length = inputStream.read(buf, 0, buf.length)) != -1) {
            bout.write(buf, 0, length);
            offset += length;
            if (listener != null) {
                listener.onHttpResponseProgress(offset);
            }
        }
        bout.flush();
        return bout.toByteArray();
    }

    private void addHttpBody(WXRequest wxRequest, g.a_2 requestBuilder) {
        // The method must match exactly in upper case; POST, PUT and PATCH pass the url with a
        // body to a(), and anything else, including a null method, passes only the url to b().
        if ("POST".equals(wxRequest.method) || "PUT".equals(wxRequest.method) || "PATCH".equals(wxRequest.method)) {
            requestBuilder.a(wxRequest.url, parsePostRequestParams(wxRequest));
        } else {
            requestBuilder.b(wxRequest.url);
        }
    }

    private e parsePostRequestParams(final WXRequest wxRequest) {

        String contentType = null;
        if (wxRequest.paramMap != null) {
            contentType = wxRequest.paramMap.get("Content-Type");
        }

        // An empty or missing Content-Type in paramMap becomes application/x-www-form-urlencoded.
        final String finalContentType =
                TextUtils.isEmpty(contentType) ? "application/x-www-form-urlencoded" : contentType;

        return new e() {

            @Override
            public InputStream getContent() throws IOException {
                if (wxRequest.body != null) {
                    // Each call returns a new stream over the body encoded with the platform
                    // default charset; a null body returns null.
                    return new ByteArrayInputStream(wxRequest.body.getBytes());
                }
                return null;

            }

            @Override
            public com.didichuxing.foundation.net.c getContentType() {
                com.didichuxing.foundation.net.c type = com.didichuxing.foundation.net.c.a(finalContentType);
                // Falls back to the form-urlencoded type when c.a gives null for the header value.
                if (type == null) {
                    type = com.didichuxing.foundation.net.c.a("application/x-www-form-urlencoded");
                }
                return type;
            }

            @Override
            public void close() throws IOException {

            }
        };
    }

}
