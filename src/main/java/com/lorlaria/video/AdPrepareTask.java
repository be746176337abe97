/*
 * Background job queued by AdManager.loadAdvert. It calls prepareAdvert with an empty md5, the
 * overlay's main handler and setToPath false, so the advert is cached without changing the
 * player's paths, and errors are swallowed.
 */
package com.lorlaria.video;

import com.lorlaria.sdk.model.Advert;

final class AdPrepareTask implements Runnable {

    private final Advert advert;
    final AdManager owner;

    /* package */ AdPrepareTask(AdManager owner, Advert advert) {
        this.owner = owner;
        this.advert = advert;
    }
    public final void run() {
        try {
            this.owner.prepareAdvert(this.advert,"", VideoOverlayView.mainHandler,false);
        }catch (Exception e){

        }
    }

}
