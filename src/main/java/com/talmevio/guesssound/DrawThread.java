/*
 * Runs the render loop. After a 200 ms start delay it locks the delegate's surface, has the
 * delegate paint and posts the frame, then sleeps to aim at one frame per 30 ms. Every 20 frames
 * it publishes a frame-rate string to GameDelegateImpl.fps.
 */
package com.talmevio.guesssound;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class DrawThread extends Thread { // 为了游戏的实时更新，要通过Thread来刷新画布

	GameDelegate gameDelegate;
	boolean running = false;

	public DrawThread(GameDelegate gd) {
		this.gameDelegate = gd;
		running = true;
	}

	int sleepSpan = 30;
	long start = System.nanoTime();
	int count = 0;

	@Override
	public void run() {

		try {
			Thread.sleep(200);
		} catch (InterruptedException e1) {

			e1.printStackTrace();
		}

		Canvas canvas = null;
		while (running) {
			SurfaceHolder surfaceHolder = gameDelegate.getSurfaceHolder();
			long t1 = System.currentTimeMillis();
			// With no holder there is no surface to draw on, so the frame is skipped.
			if (surfaceHolder != null) {
				try {
					synchronized (surfaceHolder) {
						canvas = surfaceHolder.lockCanvas(null);
						if (canvas != null)
							gameDelegate.onPaint(canvas);
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
				} finally {
					if (canvas != null) {
						try {
							synchronized (surfaceHolder) {
								surfaceHolder.unlockCanvasAndPost(canvas);
							}
						} catch (Throwable ex2) {
						}
					}
				}
			}

			long dt = System.currentTimeMillis() - t1;

			count++;
			if (count == 20) {
				count = 0;

				long span;
				long tempStamp;

				tempStamp = System.nanoTime();
				span = tempStamp - start;

				start = tempStamp;

				// This counts twenty frames over span nanoseconds; for example, 800000000 ns gives
				// 25.0.
				double fps = Math.round(100 * (1000000000L / ((double) span) * 20)) / 100.;
				GameDelegateImpl.fps = "Cost:" + dt + "ms  " + "FPS:" + fps;
			}

			try {
				// A 12 ms frame sleeps 18 ms, and a frame over 30 ms does not sleep.
				long sleepTime = sleepSpan - dt;
				if (sleepTime < 0)
					sleepTime = 0;
				Thread.sleep(sleepTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
