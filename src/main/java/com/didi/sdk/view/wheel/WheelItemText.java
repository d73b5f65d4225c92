/*
 * Holds one wheel row's text and position and draws it, cutting the text down with a trailing
 * "..." when it is wider than the item width minus padding. The owner sets paint, text, x, y and
 * baseline offset before calling draw, which needs non-null paint and text.
 */
package com.didi.sdk.view.wheel;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Wheel item text container
 */
public class WheelItemText {

	private int index;
	private String text;
	private float x;
	private float y;
	private float width;
	private int padding;

	private float baselineOffset;
	private Paint paint;

	public WheelItemText(int width, int index, int padding) {
		this.width = width;
		this.index = index;
		this.padding = padding;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}	

    
    public void setX(float x) {
		this.x = x;
	}
    
    public void setBaselineOffset(float baselineOffset) {
		this.baselineOffset = baselineOffset;
	}

	public int getIndex() {
		return index;
	}

	public float getY() {
		return y;
	}

	public void setY(final float y) {
		this.y = y;
	}

	public void draw(Canvas canvas) {
		String drawText = text;
		float textWidth = paint.measureText(drawText);
		int length = drawText.length();
		float maxWidth = width - padding;
		// Each pass keeps one character fewer of the original text and appends "...", stopping
		// once it fits or nothing is left. For example, "Beijing" in a narrow slot may become
		// "Beij...", and a slot narrower than the ellipsis still draws "..." alone.
		while (textWidth > maxWidth) { // ellipsize the text
			length--;
			drawText = drawText.substring(0, length) + "...";
			textWidth = paint.measureText(drawText);
			if (textWidth <= maxWidth || length <= 0) {
				break;
			}
		}
		// The baseline offset moves the text from the row's y position down to its baseline.
		canvas.drawText(drawText, x, y + baselineOffset, paint);
	}
}
