/*
 * Picks SslPageClientWrapper or PageClientWrapper by SDK level and builds a VideoChromeClient.
 * Each factory returns null, rather than throwing, when creation fails.
 */
package com.lorlaria.video;

import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

public final class WebClients {
    public static WebViewClient createWebViewClient(UrlLoadingClient listener) {
        WebViewClient client = null;
        try {
            if (getSdkVersion() >= Build.VERSION_CODES.FROYO) {
                client = SslPageClientWrapper.create(listener);
            } else {
                client = PageClientWrapper.create(listener);
            }
        } catch (Throwable ex) { /* Do nothing */ }
        return client;
    }

    public static WebChromeClient createChromeClient(BrowserState owner) {
        WebChromeClient client = null;
        try {
            client = VideoChromeClient.create(owner);
        } catch (Throwable ex) { /* Do nothing */ }
        return client;
    }

    private static int getSdkVersion() {
        // Falls back to 1 if SDK_INT cannot be read, which selects PageClientWrapper.
        int version = 1;
        try {
            version = Build.VERSION.SDK_INT;
        } catch (Throwable th) { /* Do nothing */ }
        return version;
    }
}
