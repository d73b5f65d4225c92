/*
 * A plain View that lets the Preview draw onto its Canvas and size the view through
 * Preview.getMeasureSpec. A ticker started by onResume invalidates the view every getFrameRate()
 * milliseconds, so Preview.draw runs again and again until onPause removes the pending post.
 */
package com.didi.thanos.debug.qr.camera3.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;

/** Used in "Canvas" method for drawing the preview.
 */
public class CanvasView extends View {
	@SuppressWarnings("unused")
	private static final String TAG = "CanvasView";
	private final Preview mPreview;
	private final int [] mMeasureSpec = new int[2];
	/**
	 * A Handler with no argument binds to the looper of the thread that builds it, so this view
	 * has to be created on a looper thread, usually the UI thread.
	 */
	private final Handler mHandler = new Handler();
	private final Runnable mTick;

	CanvasView(final Context context, final Preview preview) {
		super(context);
		mPreview = preview;
		mTick = new Runnable() {
			public void run() {
				preview.testTickerCalled = true;
				invalidate();
				mHandler.postDelayed(this, preview.getFrameRate());
			}
		};
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		mPreview.draw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		mPreview.getMeasureSpec(mMeasureSpec, widthSpec, heightSpec);
		super.onMeasure(mMeasureSpec[0], mMeasureSpec[1]);
	}
	
	void onPause() {
		mHandler.removeCallbacks(mTick);
	}

	void onResume() {
		// Runs the first tick at once, and each tick posts the next.
		mTick.run();
	}
}
