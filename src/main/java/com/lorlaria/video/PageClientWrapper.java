/*
 * A WebViewClient that forwards URL loading decisions, page starts and load errors to a
 * UrlLoadingClient, after the platform's own handling of starts and errors. Instances come only
 * from create, which returns null if construction fails. WebClients picks this class when the SDK
 * level is below FROYO.
 */
package com.lorlaria.video;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageClientWrapper extends WebViewClient {
    private UrlLoadingClient pageListener;

    private PageClientWrapper(UrlLoadingClient listener) {
        pageListener = listener;
    }

    static PageClientWrapper create(UrlLoadingClient listener) {
        PageClientWrapper client = null;
        try {
            client = new PageClientWrapper(listener);
        } catch (Throwable ex) { /* Do nothing */ }
        return client;
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Needs a non-null listener. Its answer decides whether WebView skips the URL (true) or
        // loads it (false).
        return pageListener.shouldOverrideUrlLoading(view, url);
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        try {
            if (pageListener != null) {
                pageListener.onPageStarted(view, url, favicon);
            }
        } catch (Throwable th) { /* Do nothing */ }
    }

    public final void onReceivedError(WebView view, int errCode, String desc, String failingUrl) {
        super.onReceivedError(view, errCode, desc, failingUrl);

        try {
            if (pageListener != null) {
                pageListener.onReceivedError(view, errCode, desc, failingUrl);
            }
        } catch (Throwable th) { /* Do nothing */ }
    }
}
