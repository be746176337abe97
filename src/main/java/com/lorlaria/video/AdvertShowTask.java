/*
 * Main-looper step that hands the prepared advert to VideoActivity.showAdvert; if that throws, the
 * activity is hidden instead of left half-shown.
 */
package com.lorlaria.video;

import com.lorlaria.sdk.model.Advert;

final class AdvertShowTask implements Runnable {
    final AdvertLoadTask parent;
    private final Advert advert;

    AdvertShowTask(AdvertLoadTask parent,Advert advert) {
        this.parent = parent;
        this.advert = advert;
    }

    public final void run() {
        try {
            DebugTrace.traceV();
            VideoActivity.showAdvert(this.parent.activity,this.advert);
        }catch (Exception e){
            this.parent.activity.hide();
        }
    }
}
