// Stand-in for the download engine's client builder: starts the engine with this context when it
// hasn't been, and makes a client with its own OkHttp 3 client.
package com.didichuxing.download.engine;

import android.content.Context;

import com.didichuxing.download.core.engine.DownloadEngine;

import okhttp3.OkHttpClient;

public class DownloadClientBuilder {

    private final Context context;

    public DownloadClientBuilder(Context context) {
        this.context = context;
    }

    public DownloadClient build() {
        DownloadEngine engine = DownloadEngine.getInstance();
        if (!engine.isInitialized()) {
            engine.init(context);
        }
        return new DownloadClient(new OkHttpClient());
    }
}
