/*
 * A plain message posted on the app event bus by the bundle download service and consumed by
 * BundleManager. It carries the bundle id, the outcome and, on success only, the path of the
 * extracted JS bundle.
 */
package com.didi.aam.rncore;

/**
 * 下载结果事件
 */
public class DownloadBundleEvent {

    public enum DownloadStatus {
        /**
         * 下载中..
         */
        downloading,

        /**
         * 下载失败
         */
        downloadFailed,

        /**
         * 下载成功
         */
        downloadSuccess
    }

    /**
     * 业务bundleId
     */
    public String bundleId;

    /**
     * 下载状态
     */
    public DownloadStatus status;

    /**
     * 下载文件路径
     */
    public String filePath;
}
