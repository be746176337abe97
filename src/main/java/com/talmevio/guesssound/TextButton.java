/*
 * Button that draws a text string centred over its bitmap and ignores drawing and touch while
 * hidden.
 */
package com.talmevio.guesssound;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

import com.talmevio.util.DisplayUtil;

public class TextButton extends BaseButton {

    String text;
    boolean visable = true;

    public TextButton(Bitmap bitmap, float fx, float fy, float width,
	    float height, String str) {
	super(bitmap, fx, fy, width, height);
	text = str;
    }

    public TextButton(Bitmap bitmap, float fx, float fy, String str) {
	super(bitmap, fx, fy);
	text = str;
    }

    public String getText() {
	return text;
    }

    public void setText(String text) {
	this.text = text;
    }

    public boolean isVisable() {
	return visable;
    }

    public void setVisable(boolean visable) {
	this.visable = visable;
    }

    public void onPaint(android.graphics.Canvas canvas,
	    android.graphics.Paint paint) {
	if (visable) {
	    super.onPaint(canvas, paint);
	    if (text.length() > 0) {
		// A width or height of 0 falls back to the bitmap's own size, so the text is centred in
		// the bitmap area.
		float width = m_width == 0 ? bitmap.getWidth() : m_width;
		float height = m_height == 0 ? bitmap.getHeight() : m_height;
		RectF rectf = new RectF(m_x, m_y, m_x + width, m_y + height);
		DisplayUtil.drawText(rectf, text, paint, Paint.Align.CENTER, 0,
			canvas);
	    }
	}

    }

    /**
     * Hidden buttons report the touch as not handled.
     */
    public boolean onTouchEvent(float fx, float fy, int action) {
	if (!visable)
	    return false;
	return super.onTouchEvent(fx, fy, action);
    }

}
