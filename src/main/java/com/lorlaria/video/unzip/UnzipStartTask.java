/*
 * Runnable posted to the main thread before extraction of a non-empty zip begins; it reads the
 * owner's listener.
 */
package com.lorlaria.video.unzip;

final class UnzipStartTask implements Runnable {

	final Unzipper owner;

	UnzipStartTask(Unzipper unzipper) {

		owner = unzipper;
	}

	@Override
	public final void run() {

		if (Unzipper.getListener(owner) != null) {

			Unzipper.getListener(owner);
		}
	}
}
