// Stand-in for React Native's OkHttpClientProvider: holds the shared OkHttp client, made on first use
// and replaceable by the app.
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public final class OkHttpClientProvider {

    private static OkHttpClient client;

    private OkHttpClientProvider() {
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static synchronized void replaceOkHttpClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }
}
