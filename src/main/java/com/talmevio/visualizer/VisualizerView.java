package com.talmevio.visualizer;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Not an Android View: keeps the latest waveform and FFT captured from a MediaPlayer's session and
 * draws them with its renderers into a fixed rect of the game's canvas.
 */
public class VisualizerView {

	private Rect mRect;
	private List<Renderer> mRenderers = new ArrayList<Renderer>();
	private Visualizer mVisualizer;
	private AudioData mAudioData;
	private FFTData mFFTData;

	public VisualizerView(Rect rect) {
		mRect = rect;
	}

	/** Captures the player's output from now on, replacing any earlier link. */
	public void link(MediaPlayer player) {
		release();
		mVisualizer = new Visualizer(player.getAudioSessionId());
		mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			@Override
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
				mAudioData = new AudioData(bytes);
			}

			@Override
			public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
				mFFTData = new FFTData(bytes);
			}
		}, Visualizer.getMaxCaptureRate() / 2, true, true);
		mVisualizer.setEnabled(true);
	}

	public void release() {
		if (mVisualizer != null) {
			mVisualizer.release();
			mVisualizer = null;
		}
		mAudioData = null;
		mFFTData = null;
	}

	public synchronized void addRenderer(Renderer renderer) {
		mRenderers.add(renderer);
	}

	public synchronized void clearRenderers() {
		mRenderers.clear();
	}

	public synchronized void onPaint(Canvas canvas) {
		AudioData audio = mAudioData;
		FFTData fft = mFFTData;
		for (Renderer renderer : mRenderers) {
			if (audio != null) {
				renderer.render(canvas, audio, mRect);
			}
			if (fft != null) {
				renderer.render(canvas, fft, mRect);
			}
		}
	}
}
