package com.lorlaria.video.bridge;

import com.lorlaria.video.JsCallback;

/**
 * Bridge call 12: the page is done; the host ends the advert by its state (the reward dialog, or
 * closing the player).
 */
public final class FinishHandler extends BaseHandler {

    @Override
    public final String handle(HostContext host, Callback callback, String param) {
        return buildResultString(((JsCallback) callback).endAdvert());
    }
}
