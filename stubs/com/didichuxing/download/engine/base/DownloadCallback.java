// Stand-in for the download engine's callback. Calls come on the engine's worker thread.
// onError's code is the HTTP status of a refused answer, or -1 for a network or file failure.
package com.didichuxing.download.engine.base;

import java.io.File;

public interface DownloadCallback {

    void onStart();

    void onProgress(long written, long fileSize);

    void onError(Throwable throwable, int code);

    void onSuccess(File file);
}
