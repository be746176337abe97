/*
 * Receives page-start and load-error notifications from a WebView, with signatures matching
 * WebViewClient's.
 */
package com.lorlaria.video;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebEventListener {
	void onPageStarted(WebView webView, String url, Bitmap favicon);
	void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);
}
