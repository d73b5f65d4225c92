/*
 * Drives order polling on the thread whose Looper the handler was created on: message 100 triggers
 * a fetch and re-posts itself every 5000 ms until stop removes it.
 */
package com.didi.aam.thanos.network;

import android.os.Handler;
import android.os.Message;

public class OrderPollingHandler extends Handler {

    private boolean polling = false;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 100) {
            poll();
        }
    }

    private void poll() {
        // Scheduled before the fetch, so the next round is already queued even if the fetch
        // throws.
        sendEmptyMessageDelayed(100, 5000);
        LatestOrderFetcher.getInstance().fetchLatestOrder();
    }

    public void start() {
        polling = true;
        sendEmptyMessage(100);
    }

    public void stop() {
        polling = false;
        removeMessages(100);
    }

    public boolean isPolling() {
        return polling;
    }
}
