/*
 * Callbacks for page load progress and document title changes in a WebView.
 */
package com.lorlaria.video;

import android.webkit.WebView;

public interface ChromeClient {
	void onProgressChanged(WebView webView, int progress);
	void onReceivedTitle(WebView webView, String title);
}
