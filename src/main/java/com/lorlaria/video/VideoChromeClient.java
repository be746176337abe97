/*
 * The chrome client built by WebClients.createChromeClient. It keeps ChromeClientWrapper's guarded
 * JS dialogs and progress and title forwarding, and adds an app cache quota rule. Its other
 * overrides only call the platform default.
 */
package com.lorlaria.video;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class VideoChromeClient extends ChromeClientWrapper {

    private VideoChromeClient(BrowserState owner) {
        super(owner);
    }

    /**
     * Returns null when construction throws, and WebClients passes that null on.
     */
    static VideoChromeClient create(BrowserState owner) {
        VideoChromeClient client = null;
        try {
            client = new VideoChromeClient(owner);
        } catch (Throwable ex) { /* Do nothing */ }
        return client;
    }

    public final Bitmap getDefaultVideoPoster() {
        return super.getDefaultVideoPoster();
    }

    public final View getVideoLoadingProgressView() {
        return super.getVideoLoadingProgressView();
    }

    public final void onHideCustomView() {
        super.onHideCustomView();
    }

    public final void onReachedMaxAppCacheSize(long spaceNeeded,
                                               long currentQuota,
                                               WebStorage.QuotaUpdater quotaUpdater) {
        // Asks for double the needed space and ignores the current quota: a spaceNeeded of 5 MB
        // requests 10 MB. If the updater throws, no quota is granted.
        long updatedQuota = 2 * spaceNeeded;
        try {
            quotaUpdater.updateQuota(updatedQuota);
        } catch (Throwable th) { /* Do nothing */ }
    }

    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        super.onShowCustomView(view, customViewCallback);
    }
}
