/*
 * Draws an ImageView's bitmap as a circle with a thin translucent ring around it. On each draw the
 * current bitmap is stretched to the view's exact width and height, masked through a rounded
 * rectangle whose corner radius is half the width, and drawn at the origin; the ring is then
 * stroked on top. With no drawable, the normal ImageView drawing runs and the ring is still drawn.
 * Any failure along the bitmap path returns early and skips both image and ring.
 */
package com.didi.sdk.login.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DriverCirclePhoto extends ImageView {
    /**
     * Stroke width in pixels; zero turns the ring off.
     */
    private int borderWidth = 1;
    private int borderColor = Color.parseColor("#30000000");
    private Paint paint = new Paint();

    public DriverCirclePhoto(Context context) {
        super(context);
    }

    //create anti-aliasing circle bitmap
    public static Bitmap cropCircle(Bitmap bitmap, int width, int height, int radius, boolean isRecycle) {
        // A zero width or height, or a radius of zero or less, returns the input bitmap itself
        // instead of a new one.
        if (width != 0 && height != 0 && radius > 0) {
            if (bitmap == null) {
                return null;
            }

            Bitmap output = null;
            try {
                // An out-of-memory error during allocation is caught and becomes a null return.
                output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
            }
            if (output == null) {
                return null;
            }
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, width, height);
            final RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);

            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, radius, radius, paint);
            // SRC_IN keeps the bitmap's pixels only where the opaque rounded rectangle was drawn,
            // so the corners outside it stay transparent. The bitmap's top-left width-by-height
            // area is copied 1:1.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            if (isRecycle) {
                recycleBitmap(bitmap);
            }
            return output;
        } else {
            return bitmap;
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Recycling happens only on platforms older than Ice Cream Sandwich; on newer ones this
        // does nothing.
        if (bitmap != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            bitmap.recycle();
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        if (drawable != null) {
            // The cast requires a BitmapDrawable; any other drawable type throws
            // ClassCastException.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                Bitmap scaledBitmap = scaleBitmap(bitmap);
                if (scaledBitmap == null) {
                    return;
                }

                // The radius is half the width, so a square 100 by 100 view gets radius 50 and a
                // full circle.
                Bitmap roundBitmap = cropCircle(scaledBitmap, getWidth(), getHeight(), getWidth() / 2, false);
                if (roundBitmap != null) {
                    Rect rect = new Rect(0, 0, roundBitmap.getWidth(), roundBitmap.getHeight());
                    paint.reset();
                    canvas.drawBitmap(roundBitmap, rect, rect, paint);
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            super.onDraw(canvas);
        }

        drawBorder(canvas, getWidth(), getHeight());
    }

    private void drawBorder(Canvas canvas, int width, int height) {
        if (this.borderWidth != 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(this.borderColor);
            borderPaint.setStrokeWidth(this.borderWidth);
            // The shift halves the size, e.g. width 101 gives a centre x and radius of 50. The
            // radius comes from the width only.
            float radius = width >> 1;
            canvas.drawCircle(radius, height >> 1, radius, borderPaint);
        }
    }

    private Bitmap scaleBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w > 0 && h > 0) {
            int scaleWidth = getWidth();
            int scaleHeight = getHeight();
            Matrix matrix = new Matrix();
            //compute scale of width & height
            float scaleSx = ((float) scaleWidth) / ((float) w);
            float scaleSy = ((float) scaleHeight) / ((float) h);
            matrix.postScale(scaleSx, scaleSy);
            Bitmap scaled = null;
            //create new bitmap
            try {
                // Any exception while creating the scaled copy yields null, which makes onDraw
                // draw nothing.
                scaled = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            } catch (Exception e) {
            }
            return scaled;
        }
        return null;
    }

    public DriverCirclePhoto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DriverCirclePhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
