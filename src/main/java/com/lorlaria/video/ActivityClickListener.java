/*
 * Handles clicks for a VideoActivity, and only a view with id 1001 reacts. While the video plays
 * and ResourceLoader.showControls is set, it shows the exit prompt; otherwise it hides the
 * activity. Every exception is swallowed, so a click never crashes the UI.
 */
package com.lorlaria.video;

import android.view.View;

final class ActivityClickListener implements View.OnClickListener {
    final VideoActivity activity;

    /* package */ ActivityClickListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        try {
            if (v.getId() == 1001) {
                if (VideoActivity.isPlaying(this.activity) && ResourceLoader.showControls) {
                    VideoActivity.showExitPrompt( this.activity);
                } else {
                    try{
                        this.activity.hide();
                    }catch (Exception e){
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
