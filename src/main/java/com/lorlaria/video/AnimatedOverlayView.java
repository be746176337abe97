/*
 * Adds a fade-in to the overlay's show step: hide() arms a flag, and the next show() clears it
 * and, if the bottom bar is then visible, animates the bar's alpha from 0 to 1. Construction
 * passes mode 2 to the base view.
 */
package com.lorlaria.video;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;

/**
 * 带有动画效果的广告图层
 */
public final class AnimatedOverlayView extends VideoOverlayView {
    private final Handler handler;
    private boolean pendingShow;

    public AnimatedOverlayView(Context context) {
        super(context, false, 2);
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * 隐藏控件
     */
    @Override
    public final void hide() {
        // Arms the fade, so only a show() that follows a hide() animates; the first show() after
        // construction does not.
        this.pendingShow = true;
        super.hide();
    }

    /**
     * 显示控件
     */
    @Override
    public final void show() {
        try {
            if (pendingShow) {
                this.pendingShow = false;
                super.show();
                final View overlay = this.overlay;
                if (overlay != null && overlay.getVisibility() == VISIBLE) {
                    // ObjectAnimator on the alpha property runs the 400 ms fade only on API 14 and
                    // above; older devices show the bar at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        ObjectAnimator.ofFloat(overlay, "alpha", 0.0F, 1.0F).setDuration(400L).start();
                    }
                }
            } else {
                super.show();
            }
        } catch (Exception ignore) {
        }
    }

    private VideoPlayer listener;

    public void setListener(VideoPlayer videoPlayer) {
        this.listener = videoPlayer;
    }

    private Context context;
}
