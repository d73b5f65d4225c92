/*
 * Callbacks for an upgrade flow: the check result, precheck, download start, progress, stop and
 * error, then verification and its outcome. UpdateDownloader calls all of them except
 * onUpdateCheck and onPrecheck, always through a main-looper handler.
 */
package com.didichuxing.upgrade.controller;

import com.didichuxing.upgrade.bean.UpdateResponse;

import java.io.File;

public interface DownloadListener {
    /**
     * 开始下载
     */
    void onStart();

    /**
     * 检查升级接口
     */
    void onUpdateCheck(boolean manual, UpdateResponse data);

    /**
     * 添加升级预检查
     */
    void onPrecheck(int errorCode);

    /**
     * 升级进度
     */
    void onProgress(int progress);

    /**
     * 下载停止
     */
    void onStop();

    /**
     * 校验中
     */
    void onVerifying();

    /**
     * 校验失败
     */
    void onVerifyError(int errorCode);

    /**
     * 校验成功
     */
    void onSuccess(File apk);

    /**
     * 下载错误
     */
    void onError(int errorCode, String message);

}
