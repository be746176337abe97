package com.talmevio.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Vertical FFT bars across the rect, every divisions-th bin, hanging from the top or standing on the bottom. */
public class BarGraphRenderer extends Renderer {

	private int mDivisions;
	private Paint mPaint;
	private boolean mTop;

	public BarGraphRenderer(int divisions, Paint paint, boolean top) {
		mDivisions = divisions;
		mPaint = paint;
		mTop = top;
	}

	@Override
	void render(Canvas canvas, FFTData data, Rect rect) {
		int bins = data.bytes.length / 2;
		for (int k = 1; k < bins; k += mDivisions) {
			float x = rect.left + rect.width() * (k - 0.5f) / (bins - 1);
			float h = rect.height() * level(data.bytes, k);
			if (mTop) {
				canvas.drawLine(x, rect.top, x, rect.top + h, mPaint);
			} else {
				canvas.drawLine(x, rect.bottom, x, rect.bottom - h, mPaint);
			}
		}
	}
}
