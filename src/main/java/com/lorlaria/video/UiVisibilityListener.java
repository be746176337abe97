/*
 * Tracks system UI flags for a VideoPlayer and shows the overlay controller when the navigation
 * bar comes back. XOR with the previous flags finds the bits that changed. For example, if
 * HIDE_NAVIGATION was set and is now cleared, delta has that bit while visibility lacks it, so the
 * controller is shown.
 */
package com.lorlaria.video;

import android.view.View;

final class UiVisibilityListener
        implements
        View.OnSystemUiVisibilityChangeListener {

    final VideoPlayer owner;

    /* package */UiVisibilityListener(VideoPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        int delta = VideoPlayer.getLastUiFlags(this.owner) ^ visibility;
        VideoPlayer.setLastUiFlags(this.owner, visibility);
        if (((delta & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0)
                && ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)) {
            VideoPlayer.getController(this.owner).show();
        }
    }

}
