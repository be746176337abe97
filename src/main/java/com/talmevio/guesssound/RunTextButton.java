/*
 * Text button whose size can be scaled about its fixed centre and whose text turns grey once
 * marked used, with a lighter grey when it is not selected.
 */
package com.talmevio.guesssound;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class RunTextButton extends TextButton {

    /**
     * realSize scales both the box and the text; realX, realY, realW and realH keep the unscaled
     * box that every setSize call starts from.
     */
    float realSize = 1.0f;
    boolean mUsed = false;
    float realX, realY, realW, realH;

    public RunTextButton(Bitmap bitmap, float fx, float fy, float width,
	    float height, String str) {
	super(bitmap, fx, fy, width, height, str);

	realX = fx;
	realY = fy;
	realW = width;
	realH = height;
    }

    /**
     * Keeps the centre fixed: with realX 100, realW 200 and s 0.5, m_width becomes 100 and m_x
     * becomes 100 + 100 - 50 = 150.
     */
    public void setSize(float s) {
	realSize = s;
	m_width = realW * realSize;
	m_height = realH * realSize;
	m_x = realX + realW / 2 - m_width / 2;
	m_y = realY + realH / 2 - m_height / 2;
    }

    @Override
    public void onPaint(Canvas canvas, android.graphics.Paint paint) {
	float oldTextSize = 0;
	int oldColor = 0;
	if (paint != null) {
	    oldTextSize = paint.getTextSize();
	    // The shared paint's text size and colour are changed only for this draw and restored
	    // after super.onPaint, so other controls drawn with the same paint are unaffected.
	    paint.setTextSize(realSize * oldTextSize);

	    oldColor = paint.getColor();
	    int rgb = Color.BLACK;
	    if (m_bSel) {
		if (mUsed) {
		    rgb = 0xffaaaaaa;
		} else {
		    rgb = Color.BLACK;
		}
	    } else {
		if (mUsed) {
		    rgb = 0xffcccccc;
		} else {
		    rgb = Color.BLACK;
		}
	    }
	    paint.setColor(rgb);
	}
	super.onPaint(canvas, paint);

	if (paint != null) {
	    paint.setTextSize(oldTextSize);
	    paint.setColor(oldColor);
	}
    }

    public void setUsed(boolean b) {
	mUsed = b;
    }
}
