/*
 * Bends the waveform into a closed ring: sample i sits at angle 2πi/n, and its value moves the
 * radius away from two thirds of the outer radius. The ring is drawn as one batch of n line
 * segments in a point buffer that is reused across frames.
 */
package com.talmevio.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** The waveform bent into a closed ring around the middle of the rect. */
public class CircleRenderer extends Renderer {

	private Paint mPaint;
	private boolean mCycleColor;
	private float[] mPoints;

	public CircleRenderer(Paint paint, boolean cycleColor) {
		mPaint = paint;
		mCycleColor = cycleColor;
	}

	@Override
	void render(Canvas canvas, AudioData data, Rect rect) {
		if (mCycleColor) {
			cycleColor(mPaint);
		}
		int n = data.bytes.length;
		// The buffer holds 4 floats (x0, y0, x1, y1) per segment, with one segment per sample. It
		// is reallocated only when the capture size changes.
		if (mPoints == null || mPoints.length != n * 4) {
			mPoints = new float[n * 4];
		}
		float outer = Math.min(rect.width(), rect.height()) / 2f, radius = outer * 2 / 3;
		// The loop runs n+1 times. At i = n the angle is 2π and i % n reuses sample 0, so the last
		// segment ends on the first point and closes the ring.
		for (int i = 0; i <= n; i++) {
			double angle = 2 * Math.PI * i / n;
			// Samples in [-1, 1) move r from outer/3 to just under outer. With outer 100, a sample
			// of -1 gives about 33.3 and a sample of 0 gives about 66.7.
			float r = radius + (outer - radius) * sample(data.bytes, i % n);
			float x = rect.exactCenterX() + r * (float) Math.cos(angle);
			float y = rect.exactCenterY() + r * (float) Math.sin(angle);
			// Each point starts segment i and ends segment i-1. The first point has no segment
			// ending on it, and the wrap point starts none.
			if (i < n) {
				mPoints[i * 4] = x;
				mPoints[i * 4 + 1] = y;
			}
			if (i > 0) {
				mPoints[i * 4 - 2] = x;
				mPoints[i * 4 - 1] = y;
			}
		}
		canvas.drawLines(mPoints, mPaint);
	}
}
