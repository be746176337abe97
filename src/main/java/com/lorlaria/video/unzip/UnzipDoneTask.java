/*
 * Runnable that Unzipper posts to the main thread when extraction ends, carrying the zip's entry
 * count and failure count, and reading the owner's listener.
 */
package com.lorlaria.video.unzip;

final class UnzipDoneTask implements Runnable {

	final Unzipper owner;

	final int total;

	final int failed;

	UnzipDoneTask(Unzipper unzipper, int total, int failed) {

		owner = unzipper;

		this.total = total;

		this.failed = failed;
	}

	@Override
	public final void run() {

		if (Unzipper.getListener(owner) != null) {

			Unzipper.getListener(owner);
		}
	}
}
