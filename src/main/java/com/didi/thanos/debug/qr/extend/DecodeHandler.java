/*
 * Receives preview frames as byte arrays on its looper thread, turns each into a luminance source
 * through the Preview, and tries to read a barcode with ZXing. It reports decode_succeeded,
 * decode_failed or decode_points to the activity's handler. With at least four processors, each
 * frame goes to a three-thread pool as one task per binarizer, and each task has its own reader.
 * Otherwise the frame is decoded inline with the shared reader, trying two binarizers in turn. A
 * quit message stops handling, shuts down the pool and quits the looper.
 */
package com.didi.thanos.debug.qr.extend;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.didi.thanos.debug.R;
import com.didi.thanos.debug.qr.CaptureExtendActivity;
import com.didi.thanos.debug.qr.camera3.preview.Preview;
import com.didi.thanos.debug.qr.extend.common.DodoBinarizer;
import com.didi.thanos.debug.qr.extend.common.LocalBlockBinarizer;
import com.didi.thanos.debug.qr.extend.common.advanced.rowedge.RowEdgeDetectorBinarizer;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.detector.Detector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Decodes preview frames and reports the results to the activity's handler.
 */
public final class DecodeHandler extends Handler {
    private static final String TAG = DecodeHandler.class.getSimpleName();

    private final CaptureExtendActivity mActivity;
    private final Preview mPreview;
    private final MultiFormatReader mMultiFormatReader;

    private final ThreadPoolExecutor mEnhancedDecodeExecutor;

    private boolean mRunning;
    private final Map<DecodeHintType, ?> mHints;

    /**
     * A zoom is requested when the diagonal of the detected code, scaled into the framing
     * rectangle, is under 40% of that rectangle's diagonal.
     */
    private static final float MAX_ZOOM_SCALE = 0.40f; // 最小的自动变焦比率  暂定 0.4
    /**
     * The number of failed frames before decodeParallel tasks begin checking finder points for a
     * zoom request.
     */
    public static final int MAX_DECTEDPOINTS_COUNTS = 30; // 定位点计数超过多少时，触发自动变焦  暂定 30 次?
    private static final int DEFAULT_WIDTH = 800;
    private static final int DEFAULT_HEIGHT = 800;

    /**
     * Incremented on the handler thread for each parallel frame, and reset to zero by a successful
     * inline decode or by a pool task that requests a zoom. It is volatile because pool tasks read
     * and write it.
     */
    private volatile int mDecodeCounts; // 当前识别失败的次数

    /**
     * Each task sets it at the start of call and clears it at the end, so while tasks overlap it
     * reflects the latest start or finish, not a count of running tasks.
     */
    private final AtomicBoolean mIsEnhancedRunning;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    DecodeHandler(CaptureExtendActivity activity, Map<DecodeHintType, ?> hints) {
        mActivity = activity;
        mHints = hints;
        mPreview = activity.getPreview();
        mRunning = true;
        mMultiFormatReader = new MultiFormatReader();
        mMultiFormatReader.setHints(hints);
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        // Three fixed threads, one for each task submitted per frame. The queue is unbounded, so
        // no task is rejected while the pool runs and slow frames just queue up. After shutdown,
        // DiscardOldestPolicy drops new submissions without error.
        mEnhancedDecodeExecutor = new ThreadPoolExecutor(3, 3,
                                                         // corePoolSize: 3
                                                         0, TimeUnit.MILLISECONDS, workQueue,
                                                         new ThreadPoolExecutor.DiscardOldestPolicy());

        mIsEnhancedRunning = new AtomicBoolean(false);
    }

    @Override
    public void handleMessage(Message message) {
        // Messages that arrive after quit, or when there is no activity, are ignored.
        if (!mRunning || mActivity == null) {
            return;
        }
        if (message.what == R.id.decode) {
            LuminanceSource source = null;
            byte[] data = (byte[]) message.obj;
            // A null obj leaves source null, and both decode paths report that as decode_failed.
            if (data != null) {
                source = mActivity.getPreview().buildLuminanceSource(data);
            }
            // The processor count is read once when the class loads. For example, 8 cores send
            // every frame to the pool, and 2 cores decode inline.
            if (CPU_COUNT >= 4) {
                decodeParallel(source);
            }
            else {
                decode(source);
            }
        } else if (message.what == R.id.quit) {
            mRunning = false;
            // shutdown lets queued tasks finish but accepts no new ones. Quitting the looper ends
            // this thread's message loop.
            mEnhancedDecodeExecutor.shutdown();
            Looper.myLooper().quit();
        }
    }

    /**
     * Decode the data within the viewfinder rectangle with several binarizers
     * in parallel, each task with its own reader.
     *
     * @param source
     *         The YUV preview frame.
     */
    private void decodeParallel(LuminanceSource source) {
        Handler handler = mActivity.getHandler();
        if (source == null) {
            if (handler != null) {
                Message message = Message.obtain(handler, R.id.decode_failed);
                message.sendToTarget();
            }
            return;
        }
        // start the parallel decoder
        mDecodeCounts++;
        // Results are not awaited here. Each task posts its own succeeded or failed message, so
        // one frame can bring the activity up to three messages.
        List<Future<Result>> futures = new ArrayList<>(5);
        // • HybridBinarizer with image rotation
        futures.add(mEnhancedDecodeExecutor.submit(new EnhancedDecodeRunnable(new HybridBinarizer(source))));
        // • Dodo’s Binarizer
        futures.add(mEnhancedDecodeExecutor.submit(new EnhancedDecodeRunnable(new DodoBinarizer(source))));
        // • localBlockBinarizer
        futures.add(mEnhancedDecodeExecutor.submit(new EnhancedDecodeRunnable(new LocalBlockBinarizer(source))));
    }

    private void decode(LuminanceSource source) {
        Handler handler = mActivity.getHandler();
        if (source == null) {
            if (handler != null) {
                Message message = Message.obtain(handler, R.id.decode_failed);
                message.sendToTarget();
            }
            return;
        }

        // Tries HybridBinarizer first and falls back to LocalBlockBinarizer only when nothing was
        // read. This path does not retry with rotation.
        Result rawResult = decodeResult(new HybridBinarizer(source));
        if (rawResult == null) {
            rawResult = decodeResult(new LocalBlockBinarizer(source));
        }

        if (rawResult == null) {
            if (handler != null) {
                Message message = Message.obtain(handler, R.id.decode_failed);
                message.sendToTarget();
            }
        }
        else {
            if (handler != null) {
                // The failure count is reset only when a handler exists to receive the result.
                mDecodeCounts = 0;
                Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
                message.sendToTarget();
            }
        }
    }

    @Nullable
    private Result decodeResult(Binarizer binarizer) {
        BinaryBitmap bitmap = new BinaryBitmap(binarizer);
        Result rawResult = null;
        try {
            // Uses the shared reader with the hints from the constructor, so it must only run on
            // this handler's thread. A ReaderException becomes a null result, and reset in finally
            // clears the reader's state for the next frame.
            rawResult = mMultiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException ignored) {
        } finally {
            mMultiFormatReader.reset();
        }
        return rawResult;
    }

    private int detectedPoint(Handler handler, BinaryBitmap bitmap) {
        // Point detection is skipped, returning 0, until the failure count reaches the threshold.
        if (mDecodeCounts < MAX_DECTEDPOINTS_COUNTS) {
            return 0;
        }
        int pointCount = 0;

        try {
            // getBlackMatrix runs the binarizer, and Detector looks for QR finder patterns. If
            // nothing is found it throws, the catch below handles it, and the method returns 0.
            Detector detector = new Detector(bitmap.getBlackMatrix());
            DetectorResult result = detector.detect(mHints);
            ResultPoint[] points = result.getPoints();
            if(result != null){
                Rect framingRect = mPreview.getFramingRect();
                Rect framingRectInPreview = mPreview.getFramingRectInPreview();
                if (framingRect == null || framingRectInPreview == null) {
                    return pointCount;
                }

                // These factors convert point coordinates from the framing rectangle as measured
                // in the preview to the framing rectangle itself. For example, 600 px against 300
                // px gives a factor of 2.
                float scaleResultDefaultFramingWidth = (float) framingRect.width() / (float) framingRectInPreview.width();
                float scaleResultDefaultFramingHeight = (float) framingRect.height() / (float) framingRectInPreview.height();
                if (points != null && points.length > 3) {
                    // Worked example: a 600x600 framing rectangle has a diagonal of about 848.5.
                    // If points 0 and 2 scale to opposite corners 150 px apart on each axis, the
                    // diagonal is about 212.1 and the ratio 0.25 is below 0.40. That sends
                    // decode_points and resets the count.
                    double diagonalFactor = Math.sqrt(
                        Math.pow(framingRect.width(), 2) + Math.pow(framingRect.height(), 2));
                    Rect defaultPointFramingRect = new Rect(
                        (int) (points[0].getX() * scaleResultDefaultFramingWidth),
                        (int) (points[0].getY() * scaleResultDefaultFramingHeight),
                        (int) (points[2].getX() * scaleResultDefaultFramingWidth),
                        (int) (points[2].getY() * scaleResultDefaultFramingHeight));

                    double defaultPointDiagonal = Math.sqrt(Math.pow(defaultPointFramingRect.width(), 2) +
                                                            Math.pow(defaultPointFramingRect.height(), 2));
                    if (defaultPointDiagonal / diagonalFactor < MAX_ZOOM_SCALE) {
                        mDecodeCounts = 0;
                        // 发送聚焦的消息
                        Message message = Message.obtain(handler, R.id.decode_points);
                        message.sendToTarget();
                    }
                }
            }
            pointCount = points == null ? 0 : points.length;
        }
        catch (Exception e){}

        return pointCount;
    }

    /**
     * Decode an image loaded from storage.
     */
    private void decodeLocalImage(LuminanceSource source) {
        // Decodes on the calling thread with the shared reader and HybridBinarizer only. A success
        // here does not reset the failure count.
        Handler handler = mActivity.getHandler();
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result rawResult = null;
        try {
            rawResult = mMultiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException ignored) {
        } finally {
            try {
                mMultiFormatReader.reset();
            } catch (Exception ignored) {
            }
        }

        if (rawResult == null) {
            if (handler != null) {
                Message message = Message.obtain(handler, R.id.decode_failed);
                message.sendToTarget();
            }
        }
        else {
            if (handler != null) {
                Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
                message.sendToTarget();
            }
        }
    }

    /**
     * Divides each result point by the binarizer's integer zoom factor, so factor 2 maps (200,100)
     * to (100,50). The new points are written into the array returned by getResultPoints.
     */
    private static void unzoomResultPoints(Result rawResult, RowEdgeDetectorBinarizer binarizer) {
        ResultPoint[] points = rawResult.getResultPoints();
        if (points != null) {
            int zoomFactor = binarizer.getZoomFactor();
            for (int i = 0; i < points.length; i++) {
                ResultPoint oldPosition = points[i];
                points[i] = new ResultPoint(oldPosition.getX() / (float) zoomFactor,
                                            oldPosition.getY() / (float) zoomFactor);
            }
        }
    }

    /**
     * 高效率解码
     */
    private final class EnhancedDecodeRunnable implements Callable<Result> {
        private final Binarizer mBinarizer;
        /**
         * Captured when the task is built, on the handler thread as the frame arrives, and used
         * later from a pool thread.
         */
        private Handler mActivityHandler;
        // Its own reader: the tasks of one frame run at the same time, and a reader keeps state
        // between decodeWithState and reset.
        private final MultiFormatReader mReader = new MultiFormatReader();

        private EnhancedDecodeRunnable(Binarizer binarizer) {
            mBinarizer = binarizer;
            mReader.setHints(mHints);
            mActivityHandler = mActivity.getHandler();
        }

        @Override
        public Result call() throws Exception {
            mIsEnhancedRunning.set(true);

            Result rawResult;
            try {
                BinaryBitmap bitmap = new BinaryBitmap(mBinarizer);

                rawResult = null;
                try {
                    // Point detection runs before decoding on the same bitmap, so a zoom request
                    // can be sent even for a frame that then decodes.
                    detectedPoint(mActivityHandler, bitmap);
                    rawResult = mReader.decodeWithState(bitmap);
                } catch (Exception ignored) {
                } finally {
                    mReader.reset();
                }

                if (rawResult == null) {
                    // Retries with the bitmap rotated 90° counterclockwise, but only when nothing
                    // was read and the source supports rotation. The same reader is reset
                    // afterwards.
                    if (bitmap.isRotateSupported()) {
                        BinaryBitmap rotatedBitmap = bitmap.rotateCounterClockwise();
                        try {
                            rawResult = mReader.decodeWithState(rotatedBitmap);
                        } catch (Exception ignored) {
                        } finally {
                            mReader.reset();
                        }
                    }
                }

                if (mBinarizer instanceof RowEdgeDetectorBinarizer) {
                    if (rawResult != null) {
                        unzoomResultPoints(rawResult, (RowEdgeDetectorBinarizer) mBinarizer);
                    }
                }

                // Each task posts its own outcome, so for one frame the activity can get
                // decode_failed from one binarizer and decode_succeeded from another.
                if (rawResult == null) {
                    if (mActivityHandler != null) {
                        Message message = Message.obtain(mActivityHandler, R.id.decode_failed);
                        message.sendToTarget();
                    }
                } else {
                    if (mActivityHandler != null) {
                        Message message = Message.obtain(mActivityHandler, R.id.decode_succeeded, rawResult);
                        message.sendToTarget();
                    }
                }
            } finally {
                // Runs even when an exception escapes, so the flag is always cleared when a task
                // leaves call.
                mIsEnhancedRunning.set(false);
            }
            return rawResult;
        }
    }

}
