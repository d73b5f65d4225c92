/*
 * Bus message reporting APK download progress, success with a file path, or failure.
 */
package com.didi.aam.common.services;

public class DownloadAppEvent {
    public enum DownloadStatus {
        downloading, downloadFailed, downloadSuccess
    }
    public DownloadStatus status;
    public long bytesDownloaded;
    public long totalBytes;
    public String filePath;
}
