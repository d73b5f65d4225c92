package com.didi.thanos.weex.manager;

import android.content.Context;

/**
 * Starts the pulls of module bundles: the local ones are registered, then the update server is asked
 * for newer ones (DownloadService).
 */
public class PullManager {

    private final Context mContext;

    public PullManager(Context context) {
        mContext = context;
    }

    public void forceStartPull() {
        DownloadService.startDownload(mContext);
    }
}
