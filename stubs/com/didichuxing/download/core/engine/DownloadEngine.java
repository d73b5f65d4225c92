// Stand-in for the maker's download engine core: init sets the folder downloads are saved in
// (the app's external files "download" folder, else its cache "download" folder).
package com.didichuxing.download.core.engine;

import android.content.Context;

import java.io.File;

public final class DownloadEngine {

    private static final DownloadEngine INSTANCE = new DownloadEngine();

    private File downloadDir;

    private DownloadEngine() {
    }

    public static DownloadEngine getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(context.getCacheDir(), "download");
        }
        downloadDir = dir;
    }

    public synchronized boolean isInitialized() {
        return downloadDir != null;
    }

    /** Null until init has run. */
    public synchronized File getDownloadDir() {
        return downloadDir;
    }
}
