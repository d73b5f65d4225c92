// Stand-in for the maker's download client: downloads each request over HTTP with OkHttp 3 into
// the file DownloadFileManager names for its url (through a ".tmp" file), reporting start,
// progress, success and failure to the request's callback on a worker thread.
package com.didichuxing.download.engine;

import com.didichuxing.download.engine.base.DownloadCallback;
import com.didichuxing.download.engine.base.DownloadFileManager;
import com.didichuxing.download.engine.base.DownloadRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadClient {

    private static final int ERROR_IO = -1;

    private final OkHttpClient client;
    private volatile boolean released;

    DownloadClient(OkHttpClient client) {
        this.client = client;
    }

    public void enqueue(final DownloadRequest request) {
        client.dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
    }

    /** Cancels the downloads under way; later requests fail at once. */
    public void release() {
        released = true;
        client.dispatcher().cancelAll();
    }

    private void download(DownloadRequest request) {
        DownloadCallback callback = request.getListener();
        callback.onStart();
        File target = DownloadFileManager.getInstance().getTargetFile(request.getUrl());
        if (target == null) {
            callback.onError(new IOException("no file to download " + request.getUrl() + " to"), ERROR_IO);
            return;
        }
        if (released) {
            callback.onError(new IOException("client released"), ERROR_IO);
            return;
        }
        String md5 = request.getMd5();
        if (md5 != null && !md5.isEmpty() && target.isFile() && md5.equalsIgnoreCase(md5Of(target))) {
            callback.onProgress(target.length(), target.length());
            callback.onSuccess(target);
            return;
        }
        File temp = new File(target.getPath() + ".tmp");
        Call call = client.newCall(new Request.Builder().url(request.getUrl()).build());
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                callback.onError(new IOException("HTTP " + response.code() + " for " + request.getUrl()), response.code());
                return;
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            int steps = request.getNotifyProgress();
            long written = 0;
            long nextReport = 0;
            long reported = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    written += n;
                    if (steps <= 0 || total <= 0 || written >= nextReport) {
                        callback.onProgress(written, total);
                        reported = written;
                        if (steps > 0 && total > 0) {
                            nextReport = written + Math.max(1, total / steps);
                        }
                    }
                }
            }
            if (reported != written) {
                callback.onProgress(written, total);
            }
            if (total > 0 && written != total) {
                throw new IOException("got " + written + " of " + total + " bytes");
            }
            if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                throw new IOException("can't move the download to " + target);
            }
            callback.onSuccess(target);
        } catch (IOException e) {
            temp.delete();
            callback.onError(e, ERROR_IO);
        }
    }

    private static String md5Of(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
