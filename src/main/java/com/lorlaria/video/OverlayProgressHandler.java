/*
 * Every message on the main looper feeds its what value to VideoOverlayView.setProgress before
 * normal dispatch, so what carries a percentage.
 */
package com.lorlaria.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class OverlayProgressHandler extends Handler {
    OverlayProgressHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void dispatchMessage(Message msg) {
        VideoOverlayView.setProgress(msg.what);
        super.dispatchMessage(msg);
    }
}
