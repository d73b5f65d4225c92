/*
 * Wraps one android.hardware.Camera opened in the constructor. Failures to open, to attach a
 * preview target or to start the preview become checked CameraControllerExceptions, while stopping
 * and focusing swallow their RuntimeExceptions and zoom is skipped when unsupported. The camera
 * info read at open is kept to work out the display rotation, which getDisplayOrientation reports
 * to code computing frame geometry. After release the camera must not be used again.
 */
package com.didi.thanos.debug.qr.camera3.cameracontroller;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * One open camera (android.hardware.Camera) and its preview.
 */
public class CameraController {

    private final Camera mCamera;
    private final Camera.CameraInfo mInfo = new Camera.CameraInfo();
    private int mDisplayOrientation;

    public CameraController(int cameraId) throws CameraControllerException {
        try {
            // The info is read before the open, so a bad id fails here before any camera is held.
            Camera.getCameraInfo(cameraId, mInfo);
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new CameraControllerException(e);
        }
        // A null camera is refused as well, so mCamera is never null once the constructor returns.
        if (mCamera == null) {
            throw new CameraControllerException("camera " + cameraId + " cannot be opened");
        }
    }

    /**
     * The first back-facing camera, else the first camera; -1 when the device has none.
     */
    public static int findCameraId() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return count > 0 ? 0 : -1;
    }

    public void setPreviewDisplay(SurfaceHolder holder) throws CameraControllerException {
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            throw new CameraControllerException(e);
        }
    }

    public void setPreviewTexture(SurfaceTexture texture) throws CameraControllerException {
        try {
            mCamera.setPreviewTexture(texture);
        } catch (IOException | RuntimeException e) {
            throw new CameraControllerException(e);
        }
    }

    public void startPreview() throws CameraControllerException {
        try {
            mCamera.startPreview();
        } catch (RuntimeException e) {
            throw new CameraControllerException(e);
        }
    }

    public void stopPreview() {
        try {
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            // not previewing
        }
    }

    /**
     * Sets the clockwise rotation of the preview for a display rotated by displayRotation degrees.
     */
    public void setDisplayOrientation(int displayRotation) {
        int degrees;
        if (mInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the sum is negated: for sensor 270 and display 90,
            // (270+90)%360 = 0, then (360-0)%360 = 0.
            degrees = (360 - (mInfo.orientation + displayRotation) % 360) % 360;
        } else {
            // For a back camera with sensor 90, display 0 gives 90 and display 270 gives
            // (90-270+360)%360 = 180.
            degrees = (mInfo.orientation - displayRotation + 360) % 360;
        }
        mCamera.setDisplayOrientation(degrees);
        // Kept because Camera has no getter for it; Preview reads it to tell whether frames are
        // shown rotated.
        mDisplayOrientation = degrees;
    }

    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    public Camera.Size getPreviewSize() {
        return mCamera.getParameters().getPreviewSize();
    }

    /**
     * The next preview frame (NV21 bytes) goes to callback, once.
     */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        mCamera.setOneShotPreviewCallback(callback);
    }

    public int getZoom() {
        Camera.Parameters parameters = mCamera.getParameters();
        return parameters.isZoomSupported() ? parameters.getZoom() : 0;
    }

    /**
     * Clamps to the camera's zoom range; false when the camera has no zoom.
     */
    public boolean setZoom(int zoom) {
        Camera.Parameters parameters = mCamera.getParameters();
        if (!parameters.isZoomSupported()) {
            return false;
        }
        // For example, with a max zoom of 30 a request of 35 sets 30, and a negative request sets
        // 0.
        parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
        mCamera.setParameters(parameters);
        return true;
    }

    public void autoFocus() {
        try {
            mCamera.autoFocus(null);
        } catch (RuntimeException e) {
            // no focus while not previewing, or a fixed-focus camera
        }
    }

    public void release() {
        // The frame callback is detached first, then the camera is freed.
        mCamera.setPreviewCallback(null);
        mCamera.release();
    }
}
