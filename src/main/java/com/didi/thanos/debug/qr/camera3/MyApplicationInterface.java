package com.didi.thanos.debug.qr.camera3;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;

import com.didi.thanos.debug.qr.CaptureExtendActivity;
import com.didi.thanos.debug.qr.camera3.ui.DrawPreview;

/**
 * What the preview needs from the scanning screen: its context, the overlay drawing and the camera
 * chosen, which is kept across a restart of the screen.
 */
public class MyApplicationInterface {

    private static final String STATE_CAMERA_ID = "thanos_scan_camera_id";

    private final CaptureExtendActivity mActivity;
    private final DrawPreview mDrawPreview;
    private int mCameraId;

    public MyApplicationInterface(CaptureExtendActivity activity, Bundle savedInstanceState) {
        mActivity = activity;
        mDrawPreview = new DrawPreview(activity);
        mCameraId = savedInstanceState == null ? -1 : savedInstanceState.getInt(STATE_CAMERA_ID, -1);
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * -1 until a camera has been opened.
     */
    public int getCameraIdPref() {
        return mCameraId;
    }

    public void setCameraIdPref(int cameraId) {
        mCameraId = cameraId;
    }

    public void onDrawPreview(Canvas canvas) {
        mDrawPreview.onDrawPreview(canvas);
    }

    public void onSaveInstanceState(Bundle state) {
        state.putInt(STATE_CAMERA_ID, mCameraId);
    }

    public void onDestroy() {
        mDrawPreview.onDestroy();
    }
}
