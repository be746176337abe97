/*
 * Draws each divisions-th FFT bin as a spoke pointing outward from an inner circle a third the
 * size of the largest circle that fits the rect. Bin k sits at angle 2π(k-1)/(bins-1), so bin 1
 * points along +x. Spoke length grows with the bin's level.
 */
package com.talmevio.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** FFT bars radiating from a circle in the middle of the rect, every divisions-th bin. */
public class CircleBarRenderer extends Renderer {

	private Paint mPaint;
	private int mDivisions;
	private boolean mCycleColor;

	public CircleBarRenderer(Paint paint, int divisions, boolean cycleColor) {
		mPaint = paint;
		mDivisions = divisions;
		mCycleColor = cycleColor;
	}

	@Override
	void render(Canvas canvas, FFTData data, Rect rect) {
		if (mCycleColor) {
			cycleColor(mPaint);
		}
		int bins = data.bytes.length / 2;
		// A 300×200 rect gives outer 100 and inner about 33.3; the shorter side sets both radii so
		// the spokes stay inside the rect.
		float outer = Math.min(rect.width(), rect.height()) / 2f, inner = outer / 3;
		for (int k = 1; k < bins; k += mDivisions) {
			double angle = 2 * Math.PI * (k - 1) / (bins - 1);
			float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
			// A level of 0 leaves a zero-length spoke at the inner circle, and a level of 1
			// reaches the outer radius.
			float end = inner + (outer - inner) * level(data.bytes, k);
			canvas.drawLine(rect.exactCenterX() + inner * cos, rect.exactCenterY() + inner * sin,
					rect.exactCenterX() + end * cos, rect.exactCenterY() + end * sin, mPaint);
		}
	}
}
