/*
 * Turns on DOM storage and an app cache with no size limit, kept in the app's cache directory. A
 * throw at any step skips the settings after it.
 */
package com.lorlaria.video;

import android.content.Context;
import android.webkit.WebSettings;

final class WebSettingsHelper {
    static void configure(Context context, WebSettings settings) {
        try {
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setAppCacheMaxSize(Long.MAX_VALUE);
            settings.setAppCachePath(context.getCacheDir().getAbsolutePath());
        } catch (Throwable th) {
               /* Do nothing */
        }
    }
}
