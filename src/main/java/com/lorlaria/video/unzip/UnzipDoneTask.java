package com.lorlaria.video.unzip;

/**
 * Posted after the zip is closed. It carries the entry count and the number of failures.
 */
final class UnzipDoneTask implements Runnable {

	final Unzipper owner;

	final int total;

	final int failed;

	UnzipDoneTask(Unzipper unzipper, int t, int f) {

		owner = unzipper;

		total = t;

		failed = f;
	}

	@Override
	public final void run() {

		if (Unzipper.getListener(owner) != null) {

			Unzipper.getListener(owner);
		}
	}
}
