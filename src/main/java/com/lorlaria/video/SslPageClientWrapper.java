/*
 * The WebViewClient that WebClients picks from FROYO on. Like PageClientWrapper, it forwards URL
 * decisions, page starts and load errors to a UrlLoadingClient. It also cancels every page load
 * whose certificate check fails. Instances come from create, which yields null if construction
 * fails.
 */
package com.lorlaria.video;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SslPageClientWrapper extends WebViewClient {
    private UrlLoadingClient pageListener;

    private SslPageClientWrapper(UrlLoadingClient listener) {
        pageListener = listener;
    }

    static SslPageClientWrapper create(UrlLoadingClient listener) {
        SslPageClientWrapper client = null;
        try {
            client = new SslPageClientWrapper(listener);
        } catch (Throwable ex) { /* Do nothing */ }
        return client;
    }

    /**
     * Cancelling the handler stops the load instead of proceeding. Neither the listener nor super
     * is called.
     */
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        try {
            handler.cancel();
        } catch (Throwable th) { /* Do nothing */ }
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Requires a non-null listener, unlike the two callbacks below.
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

    public final void onReceivedError(WebView view, int errorCode, String desc, String failingUrl) {
        super.onReceivedError(view, errorCode, desc, failingUrl);

        try {
            if (pageListener != null) {
                pageListener.onReceivedError(view, errorCode, desc, failingUrl);
            }
        } catch (Throwable th) { /* Do nothing */ }
    }
}
