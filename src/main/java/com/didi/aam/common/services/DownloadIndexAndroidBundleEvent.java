/*
 * Bus message reporting a bundle download's success with its file path, or failure.
 */
package com.didi.aam.common.services;

public class DownloadIndexAndroidBundleEvent {
    public enum DownloadStatus {
        downloading, downloadFailed, downloadSuccess
    }
    public DownloadStatus status;
    public String filePath;
}
