// Stand-in for the download engine's request: the url, the expected MD5 (a file already saved with
// that MD5 is not fetched again), how many progress reports to give, and the callback.
package com.didichuxing.download.engine.base;

public final class DownloadRequest {

    private final String url;
    private final String md5;
    private final int notifyProgress;
    private final DownloadCallback listener;

    private DownloadRequest(Builder builder) {
        this.url = builder.url;
        this.md5 = builder.md5;
        this.notifyProgress = builder.notifyProgress;
        this.listener = builder.listener;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    /** At most this many progress reports over the whole file; 0 reports every chunk read. */
    public int getNotifyProgress() {
        return notifyProgress;
    }

    public DownloadCallback getListener() {
        return listener;
    }

    public static final class Builder {
        private String url;
        private String md5;
        private int notifyProgress;
        private DownloadCallback listener;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder setNotifyProgress(int notifyProgress) {
            this.notifyProgress = notifyProgress;
            return this;
        }

        public Builder setListener(DownloadCallback listener) {
            this.listener = listener;
            return this;
        }

        public DownloadRequest build() {
            if (url == null || listener == null) {
                throw new IllegalStateException("url and listener are required");
            }
            return new DownloadRequest(this);
        }
    }
}
