/*
 * Ties the camera to the screen's life: onResume opens a camera, onPause closes it, and surface
 * callbacks set mHasSurface. The preview starts only once both a camera and a surface exist,
 * whichever comes second. Frame requests from the decoder are kept until the preview runs, then
 * served one frame at a time. getFramingRect gives the viewfinder in view pixels; draw shades
 * around it, and getFramingRectInPreview maps it into the unrotated frame that
 * buildLuminanceSource crops. All state is in plain fields, with no locking.
 */
package com.didi.thanos.debug.qr.camera3.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.didi.thanos.debug.qr.camera3.MyApplicationInterface;
import com.didi.thanos.debug.qr.camera3.cameracontroller.CameraController;
import com.didi.thanos.debug.qr.camera3.cameracontroller.CameraControllerException;
import com.didi.thanos.debug.qr.camera3.preview.CameraSurface.CameraSurface;
import com.didi.thanos.debug.qr.camera3.preview.CameraSurface.MySurfaceView;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The camera preview of the scanning screen: it opens the camera while the screen is resumed, shows
 * the preview in a surface with the viewfinder drawn over it, and hands preview frames to a decoder.
 * The viewfinder is a centred square; frames are cut to it before decoding.
 */
public class Preview implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {

    private static final String TAG = "Preview";
    /**
     * Zoom units added by each increaseZoom call.
     */
    private static final int ZOOM_STEP = 5;

    /**
     * Set each time the overlay's ticker runs.
     */
    public volatile boolean testTickerCalled;

    private final MyApplicationInterface mApplicationInterface;
    private final Context mContext;
    private final CameraSurface mCameraSurface;
    private final CanvasView mCanvasView;
    private final Paint mPaint = new Paint();

    /**
     * Null while no camera is open; the callers below test for this before using it.
     */
    private CameraController mCameraController;
    /**
     * mHasSurface and mPreviewStarted together decide when startPreview may run: it needs both a
     * camera and a live surface.
     */
    private boolean mHasSurface;
    private boolean mPreviewStarted;
    /**
     * A pending frame request, kept when it comes before the preview runs and cleared once handed
     * to the camera.
     */
    private Handler mFrameHandler;
    private int mFrameWhat;

    public Preview(MyApplicationInterface applicationInterface, ViewGroup parent) {
        mApplicationInterface = applicationInterface;
        mContext = applicationInterface.getContext();
        mCameraSurface = new MySurfaceView(mContext, this);
        mCanvasView = new CanvasView(mContext, this);
        // The camera surface is added first, so the overlay canvas lies on top of it.
        parent.addView(mCameraSurface.getView());
        parent.addView(mCanvasView);
    }

    public void onResume() {
        // The camera opens first; if the surface survived the pause, openCamera starts the preview
        // at once, otherwise onSurfaceReady does so later.
        openCamera();
        mCameraSurface.onResume();
        mCanvasView.onResume();
    }

    public void onPause() {
        // The reverse of onResume: the overlay and the surface pause before the camera is
        // released.
        mCanvasView.onPause();
        mCameraSurface.onPause();
        closeCamera();
    }

    public void onDestroy() {
        closeCamera();
    }

    private void openCamera() {
        if (mCameraController != null) {
            return;
        }
        // The remembered id comes first, so a restored screen reopens the same camera; -1 falls
        // back to findCameraId.
        int cameraId = mApplicationInterface.getCameraIdPref();
        if (cameraId < 0) {
            cameraId = CameraController.findCameraId();
        }
        if (cameraId < 0) {
            Log.w(TAG, "no camera");
            return;
        }
        try {
            mCameraController = new CameraController(cameraId);
        } catch (CameraControllerException e) {
            Log.e(TAG, "cannot open camera " + cameraId, e);
            return;
        }
        // Stored only after the open succeeds, so MyApplicationInterface can save it across a
        // restart.
        mApplicationInterface.setCameraIdPref(cameraId);
        // Set before the preview starts, because the geometry methods read the orientation back.
        setCameraDisplayOrientation();
        if (mHasSurface) {
            startPreview();
        }
    }

    private void closeCamera() {
        if (mCameraController != null) {
            // Only a running preview is stopped; the camera is released either way, and the flag
            // is reset even when no camera was open.
            if (mPreviewStarted) {
                mCameraController.stopPreview();
            }
            mCameraController.release();
            mCameraController = null;
        }
        mPreviewStarted = false;
    }

    private void startPreview() {
        // The surface is attached before startPreview; a failed start leaves mPreviewStarted
        // false, so a later surface callback tries again.
        mCameraSurface.setPreviewDisplay(mCameraController);
        try {
            mCameraController.startPreview();
        } catch (CameraControllerException e) {
            Log.e(TAG, "cannot start preview", e);
            return;
        }
        mPreviewStarted = true;
        // A frame asked for while the preview was off is requested now.
        if (mFrameHandler != null) {
            requestPreviewFrame(mFrameHandler, mFrameWhat);
        }
    }

    public void setCameraDisplayOrientation() {
        if (mCameraController == null) {
            return;
        }
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Surface rotation constants become degrees, e.g. ROTATION_90 gives 90; any other value
        // counts as 0.
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        mCameraController.setDisplayOrientation(degrees);
    }

    /**
     * The next preview frame goes to handler as message what with the frame's bytes as obj. Asked
     * before the preview runs, the frame is sent once it does.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        mFrameHandler = handler;
        mFrameWhat = what;
        // Without a running preview the request stays in mFrameHandler and mFrameWhat for
        // startPreview to serve.
        if (mCameraController == null || !mPreviewStarted || handler == null) {
            return;
        }
        mCameraController.requestPreviewFrame(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // The byte array reaches the handler's thread as msg.obj; the callback is
                // one-shot, so the decoder has to ask again for each frame.
                handler.obtainMessage(what, data).sendToTarget();
            }
        });
        // Cleared so a later startPreview doesn't request a frame that was already asked for.
        mFrameHandler = null;
    }

    /**
     * The viewfinder's part of an NV21 preview frame; null when no camera is open.
     */
    public LuminanceSource buildLuminanceSource(byte[] data) {
        Rect rect = getFramingRectInPreview();
        Camera.Size size = getPreviewSize();
        // Both are null when no camera is open, and the decoder then gets null.
        if (rect == null || size == null) {
            return null;
        }
        // false means the crop is not mirrored horizontally; the luminance is read from the
        // frame's Y plane.
        return new PlanarYUVLuminanceSource(data, size.width, size.height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    private Camera.Size getPreviewSize() {
        return mCameraController == null ? null : mCameraController.getPreviewSize();
    }

    /**
     * The viewfinder on screen: a centred square of 5/8 of the preview's shorter side.
     */
    public Rect getFramingRect() {
        int[] size = getViewSize();
        // For example, a 1080×1920 view gives side 1080*5/8 = 675, left (1080-675)/2 = 202 and top
        // (1920-675)/2 = 622.
        int side = Math.min(size[0], size[1]) * 5 / 8;
        int left = (size[0] - side) / 2;
        int top = (size[1] - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * The viewfinder in the coordinates of a preview frame, which the camera delivers unrotated.
     */
    public Rect getFramingRectInPreview() {
        Camera.Size size = getPreviewSize();
        if (size == null) {
            return null;
        }
        Rect rect = getFramingRect();
        int[] view = getViewSize();
        // A rotation that is an odd multiple of 90 degrees means the frame's width runs up the
        // screen.
        boolean rotated = mCameraController.getDisplayOrientation() % 180 != 0;
        // the frame as shown on screen, then back to the frame's own axes
        int shownWidth = rotated ? size.height : size.width;
        int shownHeight = rotated ? size.width : size.height;
        // For example, a 1920×1080 frame rotated 90 in a 1080×1920 view with a 675 square is shown
        // as 1080×1920, giving width 675*1080/1080 = 675 and height 675*1920/1920 = 675, which
        // stay 675×675 after the swap.
        int width = rect.width() * shownWidth / view[0];
        int height = rect.height() * shownHeight / view[1];
        if (rotated) {
            int swap = width;
            width = height;
            height = swap;
        }
        // Centred like the viewfinder: in that example left is (1920-675)/2 = 622 and top is
        // (1080-675)/2 = 202.
        int left = (size.width - width) / 2;
        int top = (size.height - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    private int[] getViewSize() {
        View view = mCameraSurface.getView();
        // Before layout the view reports 0×0, so the screen size is used instead.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            return new int[]{view.getWidth(), view.getHeight()};
        }
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public void zoomTo(int zoom) {
        if (mCameraController != null) {
            mCameraController.setZoom(zoom);
        }
    }

    public void increaseZoom() {
        if (mCameraController != null) {
            // For example, zoom 28 with a maximum of 30 becomes min(33, 30) = 30; a camera without
            // zoom reports 0 and ignores the set.
            mCameraController.setZoom(mCameraController.getZoom() + ZOOM_STEP);
        }
    }

    public boolean isVideo() {
        return false;
    }

    /**
     * A tap focuses the camera.
     */
    public boolean touchEvent(MotionEvent event) {
        // Focus runs when the finger lifts, and only while the preview runs; the event is consumed
        // in every case.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mCameraController != null && mPreviewStarted) {
            mCameraController.autoFocus();
        }
        return true;
    }

    /**
     * Shades what lies outside the viewfinder and outlines it, then draws the overlay.
     */
    public void draw(Canvas canvas) {
        Rect frame = getFramingRect();
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        mPaint.setStyle(Paint.Style.FILL);
        // Four rectangles cover the areas above, left of, right of and below the viewfinder, so
        // the square itself stays unshaded.
        mPaint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
        canvas.drawRect(0, frame.bottom, width, height, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.GREEN);
        canvas.drawRect(frame, mPaint);
        mApplicationInterface.onDrawPreview(canvas);
    }

    /**
     * Gives the preview the aspect of the camera's frames inside the space offered.
     */
    public void getMeasureSpec(int[] spec, int widthSpec, int heightSpec) {
        spec[0] = widthSpec;
        spec[1] = heightSpec;
        Camera.Size size = getPreviewSize();
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);
        // With no camera, or a dimension of size 0, the specs pass through unchanged.
        if (size == null || width == 0 || height == 0) {
            return;
        }
        boolean rotated = mCameraController.getDisplayOrientation() % 180 != 0;
        // The aspect is width over height as shown, e.g. a 1920×1080 frame rotated 90 gives
        // 1080/1920 = 0.5625.
        double aspect = rotated ? (double) size.height / size.width : (double) size.width / size.height;
        // The dimension with room to spare is shrunk: in a 1080×2200 space, 1080 > 2200*0.5625 =
        // 1237 is false, so height becomes 1080/0.5625 = 1920.
        if (width > height * aspect) {
            width = (int) (height * aspect);
        } else {
            height = (int) (width / aspect);
        }
        spec[0] = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        spec[1] = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
    }

    /**
     * Milliseconds between overlay redraws.
     */
    public long getFrameRate() {
        return mPreviewStarted ? 100 : 500;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // SurfaceView and TextureView callbacks lead to the same two handlers, so either kind of
        // surface drives the preview.
        onSurfaceReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        onSurfaceGone();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        onSurfaceReady();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        onSurfaceGone();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void onSurfaceReady() {
        mHasSurface = true;
        // Starts the preview only if resume has already opened a camera; otherwise openCamera
        // starts it later.
        if (mCameraController != null && !mPreviewStarted) {
            startPreview();
        }
    }

    private void onSurfaceGone() {
        mHasSurface = false;
        // The camera stays open without a surface; setting mPreviewStarted to false lets
        // onSurfaceReady restart the preview.
        if (mCameraController != null && mPreviewStarted) {
            mCameraController.stopPreview();
            mPreviewStarted = false;
        }
    }
}
