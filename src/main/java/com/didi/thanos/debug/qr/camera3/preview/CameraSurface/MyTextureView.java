/*
 * Wraps a TextureView as the camera preview surface, registers the Preview as its
 * SurfaceTextureListener and forwards touches and measuring to it. setPreviewDisplay hands the
 * current SurfaceTexture to the camera controller, so it should come after the listener reports
 * the texture as available. There is no redraw ticker, so onPause and onResume do nothing, and
 * setTransform applies the matrix through TextureView.
 */
package com.didi.thanos.debug.qr.camera3.preview.CameraSurface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.didi.thanos.debug.qr.camera3.cameracontroller.CameraController;
import com.didi.thanos.debug.qr.camera3.cameracontroller.CameraControllerException;
import com.didi.thanos.debug.qr.camera3.preview.Preview;

/** Provides support for using a TextureView instance for the camera preview.
 */
public class MyTextureView extends TextureView implements CameraSurface {
	@SuppressWarnings("unused")
	private static final String TAG = "MyTextureView";

	private final Preview mPreview;
	private final int [] mMeasureSpec = new int[2];

	public MyTextureView(final Context context, Preview preview) {
		super(context);
		mPreview = preview;
		setSurfaceTextureListener(preview);
	}

	public void setPreviewDisplay(CameraController cameraController) {
		try {
			// getSurfaceTexture returns null until the texture is available. Controller exceptions
			// are printed and not rethrown.
			cameraController.setPreviewTexture(this.getSurfaceTexture());
		} catch (CameraControllerException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mPreview.touchEvent(event);
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// The preview decides the final specs and writes them into the reused two-element array
		// before the superclass measures with them.
		mPreview.getMeasureSpec(mMeasureSpec, widthSpec, heightSpec);
		super.onMeasure(mMeasureSpec[0], mMeasureSpec[1]);
	}

	@Override
	public void setTransform(Matrix matrix) {
		super.setTransform(matrix);
	}

	public void onPause() {

	}

	public void onResume() {

	}

	public View getView() {
		return this;
	}
}
