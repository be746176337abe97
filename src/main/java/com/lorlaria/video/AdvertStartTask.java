/*
 * Runnable that calls VideoActivity.showAdvert for its advert with no error handling, so an
 * exception propagates to whatever runs it.
 */
package com.lorlaria.video;

import com.lorlaria.sdk.model.Advert;

final class AdvertStartTask implements Runnable {

    final VideoActivity activity;
    private final Advert advert;

    AdvertStartTask(VideoActivity activity,Advert advert) {
        this.activity = activity;
        this.advert = advert;
    }

    public final void run() {
        VideoActivity.showAdvert(this.activity,this.advert);
    }

}
