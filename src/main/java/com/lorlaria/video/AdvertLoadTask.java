/*
 * Prepares the advert about to play and stores its paths. It then queues pre-caching of the next
 * advert and posts an AdvertShowTask to the main looper.
 */
package com.lorlaria.video;

import android.os.Handler;
import android.os.Looper;

import com.lorlaria.sdk.model.Advert;

final class AdvertLoadTask implements Runnable {
    final VideoActivity activity;
    private final Advert advert;

    AdvertLoadTask(VideoActivity activity,Advert advert) {
        this.activity = activity;
        this.advert = advert;
    }
    public final void run() {
        DebugTrace.traceV();
        this.activity.adManager.prepareAdvert(advert,"",VideoOverlayView.mainHandler,true);
        this.activity.adManager.loadAdvert(this.activity.adManager.getNextAdvert());
        // Posting only after prepareAdvert returns means videoPath is already set, or left empty,
        // when showAdvert runs on the UI thread.
        new Handler(Looper.getMainLooper()).post(new AdvertShowTask(this,advert));
    }
}
