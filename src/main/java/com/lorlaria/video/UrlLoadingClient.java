/*
 * WebView listener that also decides whether navigation to a URL is overridden.
 */
package com.lorlaria.video;

import android.webkit.WebView;

public interface UrlLoadingClient extends WebEventListener {
	boolean shouldOverrideUrlLoading(WebView webView, String url);
}
