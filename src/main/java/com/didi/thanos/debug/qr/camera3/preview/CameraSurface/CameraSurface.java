/*
 * Abstracts the preview view: Preview adds getView to the layout, hands it the open camera as its
 * preview target, and passes on pause and resume.
 */
package com.didi.thanos.debug.qr.camera3.preview.CameraSurface;

import android.graphics.Matrix;
import android.view.View;

import com.didi.thanos.debug.qr.camera3.cameracontroller.CameraController;

/**
 * The view the camera preview is shown in.
 */
public interface CameraSurface {

    View getView();

    void setPreviewDisplay(CameraController cameraController);

    void setTransform(Matrix matrix);

    void onPause();

    void onResume();
}
