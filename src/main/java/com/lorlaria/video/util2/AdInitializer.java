package com.lorlaria.video.util2;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size for the SDK's own layouts, taken from the display metrics as in portrait: the width
 * is the short side and the height the long side, whatever the current orientation.
 */
public final class AdInitializer {

    private static AdInitializer instance;

    private final int width;
    private final int height;

    private AdInitializer(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.width = Math.min(metrics.widthPixels, metrics.heightPixels);
        this.height = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Reads the display metrics again, replacing the shared instance.
     */
    public static void init(Context context) {
        instance = new AdInitializer(context);
    }

    public static AdInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new AdInitializer(context);
        }
        return instance;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }
}
