package com.didi.speechsynthesizer.download;

/**
 * A download's progress as {@link DownloadManager} reports it, on its worker thread: onStart, then
 * onConnected, onProgress while bytes come in, and onDownloadComplete; or onFailure at any point.
 * onPause, onResume and onStop belong to downloads paused or stopped by their owner.
 */
public interface DownloadListener {

    void onStart();

    void onConnected(long total, boolean isRangeSupport);

    void onProgress(long finished, long total, int progress);

    void onPause();

    void onResume();

    void onStop();

    void onDownloadComplete();

    void onFailure(DownloadException exception);
}
