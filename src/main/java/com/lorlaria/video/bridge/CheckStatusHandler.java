package com.lorlaria.video.bridge;

import com.lorlaria.video.JsCallback;

/**
 * Bridge call 0: whether the sound is off, 0 for muted and 1 for not.
 */
public final class CheckStatusHandler extends BaseHandler {

    @Override
    public final String handle(HostContext host, Callback callback, String param) {
        return buildResultString(((JsCallback) callback).isMuted());
    }
}
