/*
 * Runs each download as one asynchronous OkHttp call. download checks the client and the URL,
 * registers the call under its tag and enqueues it; save then streams the response into the
 * request's folder and reports connection, progress, completion or failure. The running map is
 * shared by every caller of the singleton and holds a tag only from registration until that call's
 * callback ends, and init must have run before any download can succeed.
 */
package com.didi.speechsynthesizer.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files over HTTP(S), one OkHttp call each, reporting to a {@link DownloadListener} on
 * OkHttp's worker threads. A tag names a download: while one runs under a tag, another with the
 * same tag is not started.
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    /**
     * Maps each tag to its call in flight; entries are added on the caller's thread and removed on
     * OkHttp's threads, hence the concurrent map.
     */
    private final Map<String, Call> running = new ConcurrentHashMap<>();
    private OkHttpClient client;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** Makes the HTTP client once; later calls keep it. */
    public synchronized void init(Context context) {
        if (client == null) {
            client = new OkHttpClient();
        }
    }

    public void download(final DownloadRequest request, final String tag, final DownloadListener listener) {
        OkHttpClient http;
        // Read under the same lock init writes with, so a client made on another thread is seen
        // here.
        synchronized (this) {
            http = client;
        }
        if (http == null) {
            listener.onFailure(new DownloadException(DownloadException.ERROR_NOT_INITIALIZED, "init was not called"));
            return;
        }
        HttpUrl url = request.getUri() == null ? null : HttpUrl.parse(request.getUri());
        if (url == null) {
            listener.onFailure(new DownloadException(DownloadException.ERROR_BAD_URL, "not an http(s) url: " + request.getUri()));
            return;
        }
        final Call call = http.newCall(new Request.Builder().url(url).build());
        // putIfAbsent checks and registers in one step: a download whose tag is busy returns
        // silently, with no listener call at all, not even onStart.
        if (running.putIfAbsent(tag, call) != null) {
            return;
        }
        listener.onStart();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // remove(tag, call) drops only this call's own entry, never one that a later
                // download under the same tag registered.
                running.remove(tag, call);
                listener.onFailure(new DownloadException(DownloadException.ERROR_IO, e.toString()));
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    save(request, response, listener);
                } finally {
                    running.remove(tag, call);
                }
            }
        });
    }

    private static void save(DownloadRequest request, Response response, DownloadListener listener) {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                listener.onFailure(new DownloadException(response.code(), "HTTP " + response.code() + " for " + request.getUri()));
                return;
            }
            // contentLength is -1 when the server sends no length; that value is passed on as the
            // total.
            long total = body.contentLength();
            listener.onConnected(total, "bytes".equalsIgnoreCase(response.header("Accept-Ranges")));
            File folder = request.getFolder();
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("can't make " + folder);
            }
            File file = new File(folder, request.getName().toString());
            long finished = 0;
            // Starts at -1 so the first chunk is always reported, even at 0%.
            int reported = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    finished += n;
                    // For example, with total 20000 the first 8192 bytes give 8192*100/20000 = 40;
                    // a chunk is reported only when this percentage changes, or on every chunk
                    // when the length is unknown.
                    int progress = total > 0 ? (int) (finished * 100 / total) : 0;
                    if (total <= 0 || progress != reported) {
                        listener.onProgress(finished, total, progress);
                        reported = progress;
                    }
                }
            }
            // A stream that ends early without an IOException still ends in onFailure, not
            // onDownloadComplete.
            if (total > 0 && finished != total) {
                throw new IOException("got " + finished + " of " + total + " bytes");
            }
            listener.onDownloadComplete();
        } catch (IOException e) {
            listener.onFailure(new DownloadException(DownloadException.ERROR_IO, e.toString()));
        }
    }
}
