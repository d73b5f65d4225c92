/*
 * Runs a looper on a thread of its own so decoding can be posted there. The constructor merges the
 * hints once; run() prepares the looper, builds the DecodeHandler, opens the latch and loops until
 * the looper quits. getHandler() waits on that latch, so it returns only once run() has set the
 * handler.
 */
package com.didi.thanos.debug.qr.extend;

import android.os.Handler;
import android.os.Looper;

import com.didi.thanos.debug.qr.CaptureExtendActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread preview frames are decoded on; its looper runs a DecodeHandler.
 */
public final class DecodeThread extends Thread {

    private final CaptureExtendActivity mActivity;
    private final Map<DecodeHintType, Object> mHints = new EnumMap<>(DecodeHintType.class);
    private final CountDownLatch mHandlerReady = new CountDownLatch(1);
    private Handler mHandler;

    /**
     * Null formats decode every format ZXing reads; a null character set lets ZXing guess.
     */
    public DecodeThread(CaptureExtendActivity activity, Collection<BarcodeFormat> decodeFormats,
                        Map<DecodeHintType, ?> baseHints, String characterSet) {
        super("DecodeThread");
        mActivity = activity;
        // Base hints go in first, so the formats and character set below replace any entry of the
        // same key.
        if (baseHints != null) {
            mHints.putAll(baseHints);
        }
        // An empty collection adds no hint, the same as null.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            mHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            mHints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
    }

    /**
     * Waits until the thread's looper runs.
     */
    public Handler getHandler() {
        try {
            mHandlerReady.await();
        } catch (InterruptedException e) {
            // If interrupted before the handler exists, the interrupt flag is restored and null is
            // returned.
            Thread.currentThread().interrupt();
        }
        return mHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = new DecodeHandler(mActivity, mHints);
        mHandlerReady.countDown();
        Looper.loop();
    }
}
