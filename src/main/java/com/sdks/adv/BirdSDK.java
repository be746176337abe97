/*
 * Entry points for a host app: init preloads the video advert, and attachBaseContext does nothing.
 */
package com.sdks.adv;

import android.app.Activity;
import android.content.Context;

import com.lorlaria.TvAdvert;

public class BirdSDK {

    public static void attachBaseContext(Context context) {
    }

    public static void init(Activity activity) {
        TvAdvert.getInstance().preloadVideo(activity);
    }
}
