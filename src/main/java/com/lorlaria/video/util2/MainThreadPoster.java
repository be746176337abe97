/*
 * Lazily created singleton that wraps a Handler on the main Looper, so posted runnables run on the
 * main thread; isMainThread lets callers decide whether posting is needed.
 */
package com.lorlaria.video.util2;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadPoster {

	private Handler handler;

	private static MainThreadPoster instance;

	private MainThreadPoster() {

		handler = new Handler(Looper.getMainLooper());
	}

	public static MainThreadPoster getInstance() {

		try {

			if (instance == null) {

				instance = new MainThreadPoster();
			}

		} catch (Throwable thr) {

			// getInstance returns null if creating the Handler throws.
			instance = null;
		}

		return instance;
	}

	public static boolean isMainThread() {

		boolean main = false;

		try {

			// A thread without a Looper gets null here and so counts as not main.
			main = Looper.myLooper() == Looper.getMainLooper();

		} catch (Throwable thr) {
		}

		return main;
	}

	public final boolean post(Runnable runnable) {

		boolean ret = false;

		try {

			// A null runnable, or a throw from the handler, returns false.
			if (runnable != null) {

				ret = handler.post(runnable);
			}

		} catch (Throwable thr) {
		}

		return ret;
	}
}
