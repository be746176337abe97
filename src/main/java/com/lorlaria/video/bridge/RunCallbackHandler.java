package com.lorlaria.video.bridge;

/**
 * Bridge call 5: runs the host's callback; its status UNSUPPORT answers 2.
 */
public final class RunCallbackHandler extends BaseHandler {

    @Override
    public final String handle(HostContext host, Callback callback, String param) {
        return callback.execute() == Status.UNSUPPORT ? buildResultString(2) : buildResultString(0);
    }
}
