/*
 * Runs on its own thread, started by the VideoAdView constructor. It sleeps for the owner's delay,
 * then posts a WebViewDestroyTask to the main thread only if the delay is still positive and the
 * owner is not marked destroyed.
 */
package com.lorlaria.video;

import android.os.Handler;
import android.os.Looper;

final class DelayedDestroyTask implements Runnable {
    final VideoAdView owner;

    DelayedDestroyTask(VideoAdView view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        try {
            // Negative delays become 0, since Thread.sleep throws on a negative argument.
            if (VideoAdView.getDelay(owner) <= 0) VideoAdView.resetDelay(owner);
            try {
                Thread.sleep(VideoAdView.getDelay(owner));
            } catch (Throwable ignored) {
            }
            // Read again after the sleep, because postAction or detaching may have marked the
            // owner destroyed meanwhile.
            if (VideoAdView.getDelay(owner) > 0 && !VideoAdView.isDestroyed(owner)) {
                new Handler(Looper.getMainLooper()).post(new WebViewDestroyTask(this));
            }
        } catch (Throwable ignored) {
        }
    }
}
