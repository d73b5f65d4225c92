/*
 * Holds a download target filled in through DownloadRequestBuilder. build refuses a request
 * without a folder, or with a null or empty name, while the uri may stay null; DownloadManager
 * checks the uri only when the download starts.
 */
package com.didi.speechsynthesizer.download;

import java.io.File;

/**
 * What to download (uri) and where to (folder and file name).
 */
public final class DownloadRequest {

    private final String uri;
    private final File folder;
    private final CharSequence name;

    private DownloadRequest(DownloadRequestBuilder builder) {
        this.uri = builder.uri;
        this.folder = builder.folder;
        this.name = builder.name;
    }

    public String getUri() {
        return uri;
    }

    public File getFolder() {
        return folder;
    }

    public CharSequence getName() {
        return name;
    }

    public static class DownloadRequestBuilder {
        private String uri;
        private File folder;
        private CharSequence name;

        public DownloadRequestBuilder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public DownloadRequestBuilder setFolder(File folder) {
            this.folder = folder;
            return this;
        }

        public DownloadRequestBuilder setName(CharSequence name) {
            this.name = name;
            return this;
        }

        public DownloadRequest build() {
            // DownloadManager.save uses the folder and name without null checks, so build is where
            // both are enforced, by throwing IllegalArgumentException.
            if (folder == null || name == null || name.length() == 0) {
                throw new IllegalArgumentException("a download needs a folder and a file name");
            }
            return new DownloadRequest(this);
        }
    }
}
