/*
 * Downloads an upgrade file, then verifies it and hands the listener a ready APK. start builds a
 * download client and request; the download callbacks post numbered messages to a main-looper
 * handler, which updates the downloading flag and forwards each event to the listener. On a
 * finished download, verifyAndRename either checks a full APK's MD5 or, for a patch, checks the
 * patch, checks free space, applies the patch to the installed APK, checks the result and renames
 * it. One shared instance keeps the context, listener and client of the latest start call.
 */
package com.didichuxing.upgrade.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.didichuxing.download.engine.DownloadClient;
import com.didichuxing.download.engine.DownloadClientBuilder;
import com.didichuxing.download.engine.base.DownloadCallback;
import com.didichuxing.download.engine.base.DownloadFileManager;
import com.didichuxing.download.engine.base.DownloadRequest;
import com.didichuxing.patch.PatchLoader;
import com.didichuxing.upgrade.bean.DownloadEntity;
import com.didichuxing.upgrade.util.FileUtil;
import com.didichuxing.upgrade.util.Logger;

import java.io.File;

public class UpdateDownloader {

    private Context context;
    private DownloadListener listener;
    private DownloadClient downloadTask;
    private boolean downloading = false;
    private static UpdateDownloader instance;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 start, 2 progress (arg1 percent), 3 stop, 4 download error (arg1
            // code, obj message), 5 verifying, 6 verify error (arg1 code), 7 success (obj file).
            // Only codes 1 to 4 change the downloading flag.
            switch (msg.what) {
                case 1:
                    downloading = true;
                    if (listener != null) {
                        listener.onStart();
                    }
                    break;
                case 2:
                    downloading = true;
                    if (listener != null) {
                        listener.onProgress(msg.arg1);
                    }
                    break;
                case 3:
                    downloading = false;
                    if (listener != null) {
                        listener.onStop();
                    }
                    break;
                case 4:
                    downloading = false;
                    if (listener != null) {
                        listener.onError(msg.arg1, (String) msg.obj);
                    }
                    break;
                case 5:
                    if (listener != null) {
                        listener.onVerifying();
                    }
                    break;
                case 6:
                    if (listener != null) {
                        listener.onVerifyError(msg.arg1);
                    }
                    break;
                case 7:
                    if (listener != null) {
                        File apkFile = (File) msg.obj;
                        listener.onSuccess(apkFile);
                        // The path is cached only after onSuccess and only when a listener is set.
                        FileUtil.cacheApkPath(context, apkFile.getAbsolutePath());
                    }
                    break;
            }
        }
    };

    private UpdateDownloader(){}

    /**
     * Lazily creates the one shared instance, so all callers share its listener, context and
     * downloading state.
     */
    public static UpdateDownloader getInstance() {
        if (instance == null) {
            synchronized (UpdateDownloader.class) {
                if (instance == null)
                    instance = new UpdateDownloader();
            }
        }
        return instance;
    }

    /**
     * Stays false during verification, because code 3 clears it before codes 5 to 7 arrive.
     */
    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Each call replaces the stored context and listener, so later messages go to the newest
     * listener only.
     */
    public void start(Context context, final DownloadEntity entity, final DownloadListener listener) {
        this.context = context;
        this.listener = listener;
        downloadTask = new DownloadClientBuilder(context).build();

        DownloadRequest request = new DownloadRequest.Builder().setListener(new DownloadCallback() {
            @Override
            public void onProgress(long written, long fileSize) {
                // Gives a whole percent, e.g. written 512 of 2048 gives 100.0*512/2048 = 25; a
                // fileSize below 1 reports 100 and so never divides by zero.
                int progress = (fileSize < 1) ? 100 : (int) (100.0 * written / fileSize);
                sendMessage(2, progress, null);
            }

            @Override
            public void onError(Throwable throwable, int code) {
                String msg = throwable != null ? throwable.getMessage() : "";
                sendMessage(4, code, msg);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                // Stop is posted before verification starts, so the listener sees onStop before
                // onVerifying and the verification result.
                sendState(3);
                downloadTask.release();
                verifyAndRename(entity, file);
            }
        })
                .setNotifyProgress(100)
                .setUrl(entity.downloadUrl)
                .setMd5(entity.apkMD5)
                .build();

        // Posted before enqueue, so the start message is queued ahead of any progress message.
        sendState(1);
        downloadTask.enqueue(request);
    }

    private void verifyAndRename(final DownloadEntity entity, final File file) {
        sendState(5);

        // A full APK is only MD5-checked; on a mismatch arg1 is 7, the same code used for a
        // patched APK that fails its check.
        if (entity.isApk) {
            if (FileUtil.checkMd5(entity.apkMD5, file)) {
                sendMessage(7, 0, file);
            } else {
                sendMessage(6, 7, null);
            }
            return;
        }

        // Patch path: a patch whose MD5 mismatches reports code 6.
        if (!FileUtil.checkMd5(entity.patchMD5, file)) {
            Logger.log("UpgradeSDK_DownLoad", "patch md5 = ");
            sendMessage(6, 6, null);
            return;
        }

        // Needs free space of at least the full APK size, else code 5 and the patch is deleted.
        if (FileUtil.getAvailableSpace() < entity.apkSize) {
            sendMessage(6, 5, null);
            FileUtil.deleteFile(file);
            Logger.log("UpgradeSDK_DownLoad","文件空间不足");
            return;
        }

        // The installed APK of this app is the base that the patch is applied to.
        String origin = FileUtil.getApkPath(context, context.getPackageName());
        final DownloadFileManager downloader = DownloadFileManager.getInstance();
        File apkFile = FileUtil.createApkFile(context, "upgrade.apk");
        if (apkFile == null) {
            Logger.log("UpgradeSDK_DownLoad","文件创建失败");
            sendMessage(6, 9, null);
            return;
        }

        // Clears whatever sits at that path so the patcher writes its output to a fresh file.
        FileUtil.deleteFile(apkFile);
        PatchLoader patcher = new PatchLoader();
        // Arguments are base APK, output path, patch file; a nonzero result reports code 8 and
        // removes both files.
        int result = patcher.getPatcher().patch(origin, apkFile.getAbsolutePath(), file.getAbsolutePath());
        if (result != 0) {
            sendMessage(6, 8, null);
            FileUtil.deleteFile(file);
            FileUtil.deleteFile(apkFile);
            return;
        }

        if (!FileUtil.checkMd5(entity.apkMD5, apkFile)) {
            Logger.log("UpgradeSDK_DownLoad","apk 文件md5 校验失败");
            sendMessage(6, 7, null);
            FileUtil.deleteFile(file);
            return;
        }

        // If no target file is returned, the rename targets apkFile itself.
        File realApkFile = downloader.getTargetFile("");
        if (realApkFile == null) {
            realApkFile = apkFile;
        }
        boolean renamed = apkFile.renameTo(realApkFile);
        // A failed rename reports code 4.
        if (!renamed) {
            Logger.log("UpgradeSDK_DownLoad","apk 重新命名失败");
            sendMessage(6, 4, null);
            return;
        }

        sendMessage(7, 0, realApkFile);
    }

    private void sendState(int state) {
        handler.sendEmptyMessage(state);
    }

    /**
     * Carries a code plus an int and object payload; sendState posts the codes that carry no
     * payload.
     */
    private void sendMessage(int what, int arg1, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        handler.sendMessage(msg);
    }
}
