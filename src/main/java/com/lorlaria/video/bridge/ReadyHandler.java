package com.lorlaria.video.bridge;

/**
 * Bridge call 1: the page is ready, so it becomes the first entry of the view's history.
 */
public final class ReadyHandler extends BaseHandler {

    @Override
    public final String handle(HostContext host, Callback callback, String param) {
        return buildResultString(callback.clearHistory());
    }
}
