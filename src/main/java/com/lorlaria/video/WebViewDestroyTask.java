/*
 * Destroys the owner's web view, then nulls its field, so later loadUrl, postUrl and clearHistory
 * calls return false.
 */
package com.lorlaria.video;

final class WebViewDestroyTask implements Runnable {
    final DelayedDestroyTask parent;

    WebViewDestroyTask(DelayedDestroyTask task) {
        this.parent = task;
    }

    @Override
    public final void run() {
        VideoAdView.webViewOf(this.parent.owner).destroy();
        VideoAdView.clearWebView(this.parent.owner);
    }
}
