/*
 * Keeps overlay state for the preview: whether a picture is being taken, whether the front screen
 * flash is on, and whether continuous focus is moving and since when. The activity supplies the
 * display density, which sets the width of the paint's round-capped stroke, and the Preview, which
 * tells photo mode from video mode. The drawing methods have empty bodies, so this state is
 * recorded but nothing is drawn.
 */
package com.didi.thanos.debug.qr.camera3.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.didi.thanos.debug.qr.CaptureExtendActivity;

/** Handles the GUI overlay when previewing.
 */
public class DrawPreview {
	private static final String TAG = "DrawPreview";

	private final CaptureExtendActivity mMainActivity;
	private boolean mTakingPicture;
	private boolean mFrontScreenFlash;
	private boolean mContinuousFocusMoving;
	private long mContinuousFocusMovingMs;
	
	private final Paint mPaint = new Paint();
	private final float mScale;
	private final float mStrokeWidth;
	public static final float DENSITY_PLUS = 0.5f;
	
	public DrawPreview(CaptureExtendActivity mainActivity) {
		this.mMainActivity = mainActivity;

		mPaint.setAntiAlias(true);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

		this.mScale = getContext().getResources().getDisplayMetrics().density;
		// One density-independent pixel plus half a pixel. For example, density 2.0 gives a 2.5 px
		// stroke and density 1.0 gives 1.5 px.
		this.mStrokeWidth  = (1.0f * mScale + DENSITY_PLUS);
		mPaint.setStrokeWidth(mStrokeWidth);
	}

	public void onDrawPreview(Canvas canvas) {
	}

	public void cameraInOperation(boolean inOperation) {
		// Starting an operation in video mode falls into the else branch and clears both flags,
		// just as ending an operation does.
		if( inOperation && !mMainActivity.getPreview().isVideo() ) {
			// only mark a picture as being taken when not in video mode
			mTakingPicture = true;
		}
		else {
			mTakingPicture = false;
			mFrontScreenFlash = false;
		}
	}
	
	public void onContinuousFocusMove(boolean start) {
		// Only the first start is timestamped, and later start calls keep that time. start=false
		// changes nothing here, because clearing is done by clearContinuousFocusMove.
		if( start && !mContinuousFocusMoving ) {
			mContinuousFocusMoving = true;
			mContinuousFocusMovingMs = System.currentTimeMillis();
		}
	}

	public void clearContinuousFocusMove() {
		if( mContinuousFocusMoving ) {
			mContinuousFocusMoving = false;
			mContinuousFocusMovingMs = 0;
		}
	}
	
	private void doFocusAnimation(Canvas canvas, long timeMs) {
	}

	private Context getContext() {
		return this.mMainActivity;
	}

	public void onDestroy() {
	}
}
