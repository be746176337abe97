package com.talmevio.visualizer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws captured audio into a rect. Waveform bytes are unsigned 8-bit samples centred on 128;
 * FFT bytes are [DC, Nyquist, re1, im1, re2, im2, ...] as android.media.audiofx.Visualizer gives.
 */
public abstract class Renderer {

	private float colorCounter;

	void render(Canvas canvas, AudioData data, Rect rect) {
	}

	void render(Canvas canvas, FFTData data, Rect rect) {
	}

	/** Sample i of the waveform in [-1, 1). */
	static float sample(byte[] bytes, int i) {
		return ((bytes[i] & 0xff) - 128) / 128f;
	}

	/** Loudness of FFT bin k (1 .. length/2-1) in [0, 1]. */
	static float level(byte[] bytes, int k) {
		float magnitude = (float) Math.hypot(bytes[2 * k], bytes[2 * k + 1]);
		if (magnitude < 1) {
			return 0;
		}
		// 20*log10(128*sqrt(2)) is about 45 dB, the loudest a bin can be.
		return Math.min(1f, (float) (20 * Math.log10(magnitude)) / 45f);
	}

	/** Moves the paint's colour a step along a slow rainbow, keeping its alpha. */
	void cycleColor(Paint paint) {
		int r = (int) (127.5 * (Math.sin(colorCounter) + 1));
		int g = (int) (127.5 * (Math.sin(colorCounter + 2.09) + 1));
		int b = (int) (127.5 * (Math.sin(colorCounter + 4.19) + 1));
		paint.setColor(Color.argb(paint.getAlpha(), r, g, b));
		colorCounter += 0.03f;
	}
}
