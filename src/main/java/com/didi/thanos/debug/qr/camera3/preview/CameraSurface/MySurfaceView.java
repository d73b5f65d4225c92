/*
 * Wraps a SurfaceView as the camera preview surface and hands surface lifecycle callbacks,
 * touches, drawing and measuring to the Preview passed in. The Preview is registered as the
 * holder's callback in the constructor, so it hears when the surface is created. setPreviewDisplay
 * then passes the holder to a camera controller. A main-looper ticker, started by onResume and
 * stopped by onPause, invalidates the view at the preview's frame rate, and each resulting onDraw
 * calls Preview.draw.
 */
package com.didi.thanos.debug.qr.camera3.preview.CameraSurface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.didi.thanos.debug.qr.camera3.cameracontroller.CameraController;
import com.didi.thanos.debug.qr.camera3.cameracontroller.CameraControllerException;
import com.didi.thanos.debug.qr.camera3.preview.Preview;

/** Provides support for using a SurfaceView instance for the camera preview.
 */
public class MySurfaceView extends SurfaceView implements CameraSurface {
	@SuppressWarnings("unused")
	private static final String TAG = "MySurfaceView";

	private final Preview mPreview;
	private final int [] mMeasureSpec = new int[2];
	/**
	 * Bound to the main looper, so the ticker's invalidate calls run on the UI thread whichever
	 * thread builds the view.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTick;

	public MySurfaceView(final Context context, final Preview preview) {
		super(context);
		mPreview = preview;
		getHolder().addCallback(preview);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The ticker reschedules itself: each run flags the preview, asks for a redraw and posts
		// itself again after getFrameRate() milliseconds, and it keeps going until onPause removes
		// it.
		mTick = new Runnable() {
			public void run() {
				preview.testTickerCalled = true;
				invalidate();
				mHandler.postDelayed(this, preview.getFrameRate());
			}
		};
	}

	public void setPreviewDisplay(CameraController cameraController) {
		try {
			cameraController.setPreviewDisplay(this.getHolder());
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
	public void onDraw(Canvas canvas) {
		mPreview.draw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// The preview writes the width and height specs to use into mMeasureSpec, and the same
		// array is reused on every measure pass.
		mPreview.getMeasureSpec(mMeasureSpec, widthSpec, heightSpec);
		super.onMeasure(mMeasureSpec[0], mMeasureSpec[1]);
	}
	
	@Override
	public void setTransform(Matrix matrix) {
		// Any call throws a RuntimeException, whatever the matrix.
		throw new RuntimeException();
	}
	public void onPause() {
		mHandler.removeCallbacks(mTick);
	}
	public void onResume() {
		// Runs one tick at once, and that tick posts the next one. removeCallbacks in onPause
		// removes every pending post of this runnable.
		mTick.run();
	}
	
	public View getView() {
		return this;
	}
}
