/*
 * Click listener that hides the owning overlay view's mute button whenever the attached view is
 * tapped.
 */
package com.lorlaria.video;

import android.view.View;

final class ControlClickListener implements View.OnClickListener {
    final VideoOverlayView owner;

    /* package */ControlClickListener(VideoOverlayView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.muteButton.hide();
    }
}
