/*
 * Turns log-catch requests into uploads or deletions, each run on its own new thread. Both upload
 * entry points first need LogFileUtils to report the log system available and the remote toggle,
 * named by the bundled asset, to allow it; deleteFiles checks only the toggle. A catch request
 * gathers either listed paths or the last N days of logs, zips them into the cache dir, hands the
 * zip to LogUploader and deletes it. A report task instead sends every top-level entry of the log
 * root as one file batch.
 */
package com.didi.sdk.logging.file.catchlog;

import android.app.Application;
import android.text.TextUtils;

import com.didi.sdk.logging.file.LogFileUtils;
import com.didi.sdk.logging.file.RollingCalendar;
import com.didichuxing.apollo.sdk.ApolloSdk;
import com.didichuxing.foundation.util.ContextUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 负责捕捉日志的上传
 */
public class CatchLogUploader {
    /**
     * Built eagerly when the class loads, so CatchLogHelper.getApplication() runs at that moment
     * and its result is kept for the singleton's lifetime.
     */
    public static final CatchLogUploader instance = new CatchLogUploader();
    private Application application;
    private UploadLogReceiver receiver;

    private CatchLogUploader() {
        this.application = CatchLogHelper.getApplication();
        this.receiver = new UploadLogReceiver();
    }

    public void upload(CatchLogRequest request) {
        if(!LogFileUtils.isAvailable(this.application)) return;
        if(!isApolloEnabled()) return;

        uploadAsync(request);
    }

    public void upload(ReportTask report) {
        if(!LogFileUtils.isAvailable(this.application)) return;
        if(!isApolloEnabled()) return;

        uploadReportAsync(report);
    }

    private boolean isApolloEnabled() {
        // The toggle name is read from the asset again on every call, not cached.
        return ApolloSdk.getToggle(CatchLogHelper.getCatchLogToggle()).allow();
    }

    private void uploadAsync(final CatchLogRequest request) {
        // Requests without a task id are dropped before any thread is started.
        if(request == null || !request.hasTaskId()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = CatchLogHelper.getPhone();
                // Without a phone number there is no user id to upload under, so the work ends
                // quietly.
                if(TextUtils.isEmpty(userId)) {
                    return;
                }
                String networkType = LogFileUtils.getNetworkType(CatchLogUploader.this.application);
                int type = request.getLogType();
                List<File> needUploadFiles = new ArrayList<File>();
                // Type -1 with operate 0 means the caller named the files; any other type is read
                // as a day count, e.g. logType 1 gives 7 days and 0 gives 1.
                if(type == -1 && request.getOperate() == 0) {
                    // 如果是自定义的日志回溯
                    List<File> files = new ArrayList<File>();

                    File[] logFiles = request.getLogFiles();
                    if(logFiles != null && logFiles.length > 0) {
                        for(File file : logFiles) {
                            // Each named path adds itself if it is a file, or its direct child
                            // files if it is a directory.
                            files.addAll(collectFiles(file));
                        }
                    }
                    needUploadFiles = files;
                } else {
                    // 获取上传的新日志
                    int reportType = request.getReportType();
                    needUploadFiles = collectRecentLogs(reportType);
                }
                // Nothing to send means no zip is created.
                if(needUploadFiles.isEmpty()) return;
                File zip = zipLogs(needUploadFiles);
                LogUploader.uploadLogFile(request.getTaskId(), userId, zip, networkType, request.getLogType());
                // The temporary zip is removed once uploadLogFile returns.
                if(zip.exists()) zip.delete();
            }
        }).start();
    }

    /**
     * Does not recurse: subdirectories inside a named directory are skipped, and a missing path
     * yields an empty list.
     */
    private List<File> collectFiles(File file) {
        List<File> files = new ArrayList<File>();
        if(file.exists()) {
            if(file.isFile()) {
                files.add(file);
            } else if(file.isDirectory()) {
                File[] children = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        return f.isFile();
                    }
                });

                if(children != null && children.length > 0) {
                    for(File f : children) {
                        files.add(f);
                    }
                }
            }
        }
        return files;

    }

    private List<File> collectRecentLogs(int reportType) {
        List<File> logFiles = new ArrayList<File>();
        File logDir = LogFileUtils.getLogDir();
        Date today = new Date();
        RollingCalendar cal = new RollingCalendar();
        // i = 0 is today and each step goes one day back, so reportType 7 covers today plus the
        // six days before it; a count of zero or less collects nothing.
        for(int i = 0; i < reportType; i ++) {
            Date day = cal.getRelativeDate(today, -i);
            String logSubPath = LogFileUtils.getLogSubPath(day);
            File[] logs = LogFileUtils.listLogFiles(logDir, logSubPath);
            logFiles.addAll(Arrays.asList(logs));
        }
        return logFiles;
    }

    private File zipLogs(List<File> recentLogs) {
        File zip;
        // Falls back to the external cache when the internal cache dir is null. The random UUID
        // name under catchlog keeps concurrent requests from sharing a file.
        File cacheDir = application.getCacheDir();
        if(cacheDir == null) {
            cacheDir = application.getExternalCacheDir();
        }
        File dir = new File(cacheDir, "catchlog");
        if(!dir.exists()) {
            dir.mkdirs();
        }
        zip = new File(dir, UUID.randomUUID().toString());
        ZipUtils.zipFiles(recentLogs, zip);
        return zip;
    }

    private void uploadReportAsync(final ReportTask report) {
        if(report == null || !report.hasTaskId()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = CatchLogHelper.getPhone();
                if(TextUtils.isEmpty(userId)) {
                    return;
                }
                String networkType = LogFileUtils.getNetworkType(CatchLogUploader.this.application);
                File logDir = LogFileUtils.getRootDir(ContextUtils.getContext());
                if (logDir != null && logDir.exists()) {
                    FileBatch fileBatch = new FileBatch();
                    // Only direct children of the root are listed; each becomes a FileEntry in the
                    // single batch passed to uploadFileTree.
                    for (File file : logDir.listFiles()) {
                        fileBatch.add(new FileEntry(file));
                    }
                    LogUploader.uploadFileTree(report.getTaskId(), userId, networkType, fileBatch);
                }
            }
        }).start();
    }

    public void deleteFiles(final CatchLogRequest request) {
        if(!isApolloEnabled()) return;
        // 操作类型为 1 时删除指定的日志文件
        if(request.getOperate() == 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    File[] logFiles = request.getLogFiles();
                    if(logFiles != null && logFiles.length > 0) {
                        for(File file : logFiles) {
                            // Only regular files are deleted, and getLogFiles has already limited
                            // them to paths inside the log root.
                            if(file.isFile() && file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }
            }).start();
        }
    }
}
