/*
 * Runnable posted to the main thread for each zip entry, carrying the percentage of entries
 * reached and reading the owner's listener.
 */
package com.lorlaria.video.unzip;

final class UnzipProgressTask implements Runnable {

	final Unzipper owner;

	final int progress;

	UnzipProgressTask(Unzipper unzipper, int prog) {

		owner = unzipper;

		progress = prog;
	}

	@Override
	public final void run() {

		if (Unzipper.getListener(owner) != null) {

			Unzipper.getListener(owner);
		}
	}
}
