/*
 * Draws the waveform left to right across the rect, centred vertically, as n-1 joined segments.
 * The point buffer is reused across frames. The highest absolute sample of the frame decides
 * whether the same segments are drawn a second time with the flash paint.
 */
package com.talmevio.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** The waveform as a line through the middle of the rect; loud frames are drawn again with the flash paint. */
public class LineRenderer extends Renderer {

	private Paint mPaint;
	private Paint mFlashPaint;
	private boolean mCycleColor;
	private float[] mPoints;

	public LineRenderer(Paint paint, Paint flashPaint, boolean cycleColor) {
		mPaint = paint;
		mFlashPaint = flashPaint;
		mCycleColor = cycleColor;
	}

	@Override
	void render(Canvas canvas, AudioData data, Rect rect) {
		if (mCycleColor) {
			cycleColor(mPaint);
		}
		int n = data.bytes.length;
		// Fewer than two samples make no segment. Returning here also avoids dividing by n-1 = 0
		// below. The colour has already stepped at this point.
		if (n < 2) {
			return;
		}
		if (mPoints == null || mPoints.length != (n - 1) * 4) {
			mPoints = new float[(n - 1) * 4];
		}
		float peak = 0;
		for (int i = 0; i < n; i++) {
			float s = sample(data.bytes, i);
			peak = Math.max(peak, Math.abs(s));
			// The first sample lands on rect.left and the last on rect.right. With n = 1024 and a
			// width of 1023, x equals i.
			float x = rect.left + rect.width() * i / (n - 1f);
			// Byte 0 (sample -1) lands on the top edge and byte 128 on the centre line. Byte 255
			// (127/128) lands just above the bottom edge.
			float y = rect.exactCenterY() + s * rect.height() / 2;
			if (i < n - 1) {
				mPoints[i * 4] = x;
				mPoints[i * 4 + 1] = y;
			}
			if (i > 0) {
				mPoints[i * 4 - 2] = x;
				mPoints[i * 4 - 1] = y;
			}
		}
		canvas.drawLines(mPoints, mPaint);
		// Byte 16 gives |(16-128)/128| = 0.875, which is above 0.75, so the flash paint draws over
		// the frame.
		if (peak > 0.75f) {
			canvas.drawLines(mPoints, mFlashPaint);
		}
	}
}
