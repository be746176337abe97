/*
 * Runnable that hides the activity's video player with View.GONE; when the activity has no player
 * it does nothing.
 */
package com.lorlaria.video;

import android.view.View;

final class HideAdTask implements Runnable {
    final VideoActivity activity;

    /* package */ HideAdTask(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (VideoActivity.getVideoPlayer(this.activity) != null) {
            VideoActivity.getVideoPlayer(this.activity).setVisibility(View.GONE);
        }
    }
}
