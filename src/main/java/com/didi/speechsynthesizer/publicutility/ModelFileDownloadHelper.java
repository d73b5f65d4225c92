/*
 * Keeps a speaker's front and back model files in the tts cache directory up to date and reports
 * whether both are usable. For each configured entry of the speaker, downloadModelFile records
 * both target paths and clears the ready flags. It then marks a file ready when its local hash
 * already matches the expected checksum, or starts a download whose listener re-hashes the file
 * and sets the flag only on a match. The path getters and canUseModelFile read this state of the
 * one shared instance, so FileCacheUtils.init must have run first.
 */
package com.didi.speechsynthesizer.publicutility;

import com.didi.speechsynthesizer.config.ModelFileConfig;
import com.didi.speechsynthesizer.data.bean.ModelFileInfo;
import com.didi.speechsynthesizer.download.DownloadException;
import com.didi.speechsynthesizer.download.DownloadListener;
import com.didi.speechsynthesizer.download.DownloadManager;
import com.didi.speechsynthesizer.download.DownloadRequest;
import com.didi.speechsynthesizer.download.util.FileHashUtil;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class ModelFileDownloadHelper {

    private static ModelFileDownloadHelper instance;

    private boolean backReady;
    private boolean frontReady;

    private String cacheFilePathFront;
    private String cacheFilePathBack;

    /**
     * Lazily creates the single instance; the second null test stops two threads that both passed
     * the first test from each creating one.
     */
    public static ModelFileDownloadHelper getInstance() {
        if (instance == null) {
            synchronized (ModelFileDownloadHelper.class) {
                if (instance == null) {
                    instance = new ModelFileDownloadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 下载人声模型文件
     */
    public void download(String speaker) {

        List<ModelFileInfo> modelFileList = ModelFileConfig.getModelFileList();
        // With no configured models nothing changes, so earlier paths and flags stay as they were.
        if (modelFileList == null || modelFileList.size() == 0) {
            return;
        }

        SpeechLogger.logD(modelFileList.toString());

        for (int i = 0; i < modelFileList.size(); i++) {
            ModelFileInfo info = modelFileList.get(i);

            // speaker must not be null, since equals is called on it; when several entries match,
            // each later one overwrites the paths and flags set by the one before.
            if (speaker.equals(info.getSpeaker())) {
                downloadModelFile(info);
            }
        }
    }

    private ModelFileDownloadHelper() {

    }

    public String getCacheFilePathFront() {
        return cacheFilePathFront;
    }

    public String getCacheFilePathBack() {
        return cacheFilePathBack;
    }

    /**
     * True only once both files of the last processed entry were found matching or passed
     * verification after download.
     */
    public boolean canUseModelFile() {
        return (backReady && frontReady);
    }


    private void downloadModelFile(final ModelFileInfo info) {

        File file = new File(FileCacheUtils.getModelFilePath());

        if (file != null && !file.exists()) {
            file.mkdirs();
        }

        // These paths use the same folder and file names given to the download requests below, so
        // the listeners hash the file the request is told to write.
        cacheFilePathFront = FileCacheUtils.getModelFilePath() + "/" + info.getFrontFileName();
        cacheFilePathBack = FileCacheUtils.getModelFilePath() + "/" + info.getBackFileName();
        frontReady = false;
        backReady = false;

        try {
            String checkSumFront =
                    FileHashUtil.getFileHash(new File(cacheFilePathFront));
            // A local file whose hash equals the expected checksum needs no download; a null
            // expected checksum throws here and is caught below.
            if (info.getFrontChecksum().equals(checkSumFront)) {
                SpeechLogger.logE(" ------- 前端文件已经有最新的了 -------");
                frontReady = true;
            } else {
                // 前端文件下载
                SpeechLogger.logE(" ------- 开始下载前端文件 -------");
                DownloadRequest request = new DownloadRequest.DownloadRequestBuilder()
                        .setName(info.getFrontFileName())
                        .setUri(info.getFrontUrl())
                        .setFolder(file)
                        .build();

                DownloadManager.getInstance().download(request, info.getFrontFileName(),
                        new ChecksumDownloadListener(cacheFilePathFront, info.getFrontChecksum()) {
                    @Override
                    protected void onVerified() {
                        frontReady = true;
                    }
                });
            }

            // Any exception in the front branch jumps to the catch and skips this back check,
            // leaving backReady false.
            String checkSumBack =
                    FileHashUtil.getFileHash(new File(cacheFilePathBack));
            if (info.getBackChecksum().equals(checkSumBack)) {
                SpeechLogger.logE(" ------- 后端文件已经有最新的了 -------");
                backReady = true;
            } else {
                // 后端文件下载
                SpeechLogger.logE(" ------- 开始下载后端文件 -------");
                DownloadRequest request = new DownloadRequest.DownloadRequestBuilder().setName(info.getBackFileName()).setUri(info.getBackUrl()).setFolder(file).build();
                DownloadManager.getInstance().download(request, info.getBackFileName(), new ChecksumDownloadListener(cacheFilePathBack, info.getBackChecksum()) {
                    @Override
                    protected void onVerified() {
                        backReady = true;
                    }
                });
            }

        } catch (Exception e) {
            // Errors are only printed, so the affected flag and canUseModelFile stay false.
            e.printStackTrace();
        }
    }

    /**
     * Download callback bound to one target path and expected hash; only completion and failure
     * act, and every other callback does nothing.
     */
    private static class ChecksumDownloadListener implements DownloadListener {
        private String filePath;
        private String expectedHash;

        public ChecksumDownloadListener(String path, String hash) {
            filePath = path;
            expectedHash = hash;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(long finished, long total, int progress) {

        }

        @Override
        public void onConnected(long total, boolean isRangeSupport) {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onDownloadComplete() {
            try {
                File targetFile = new File(filePath);
                String actualHash = FileHashUtil.getFileHash(targetFile);
                // On a match the subclass hook runs; on a mismatch the file is deleted so a later
                // check finds no bad copy. The completion log is written in both cases.
                if (expectedHash.equals(actualHash)) {
                    // checksum matches
                    onVerified();
                } else {
                    // checksum mismatch, discard the file
                    targetFile.delete();
                    SpeechLogger.logE("downLoad delete : " + filePath);
                }
                SpeechLogger.logE("downLoad completed ..." + filePath);
            } catch (NoSuchAlgorithmException e) {
                // A hashing error skips both onVerified and deletion, so the file stays on disk
                // unverified and its flag stays false.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Hook run only after the downloaded file's hash equals expectedHash; the default does
         * nothing.
         */
        protected void onVerified() {

        }

        @Override
        public void onFailure(DownloadException e) {
            // A failed download removes any partial file, so the next hash comparison starts from
            // a missing file.
            File targetFile = new File(filePath);
            if (targetFile.exists()) {
                targetFile.delete();
            }
        }

        @Override
        public void onStop() {

        }
    }
}
