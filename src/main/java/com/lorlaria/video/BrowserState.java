/*
 * Holds the state of one embedded browser page: page URL, referer, the chrome and URL-loading
 * clients, a controller callback and the host that supplies the Activity. It is a plain holder
 * with no synchronization, and callers read and replace each piece through its accessor.
 */
package com.lorlaria.video;

import android.app.Activity;

import com.lorlaria.video.bridge.Callback;
import com.lorlaria.video.bridge.HostContext;

public final class BrowserState {
	/**
	 * Starts at 0, and activate() moves it to 1; nothing in this class moves it back.
	 */
	private int state = 0;
	private String pageUrl;
	private String referer;
	private ChromeClient chromeClient;
	private UrlLoadingClient webClient;
	private Callback controller;
	private HostContext activityHost;

	/* ---------- accessors ---------- */

	public final void setController(Callback callback) {
		this.controller = callback;
	}

	public final void setActivityHost(HostContext host) {
		this.activityHost = host;
	}

	public final HostContext getActivityHost() {
		return this.activityHost;
	}

	public final void activate() {
		this.state = 1;
	}

	public final Callback getController() {
		return this.controller;
	}

	public final int getState() {
		return this.state;
	}

	public final String getReferer() {
		return this.referer;
	}

	public final String getPageUrl() {
		return this.pageUrl;
	}

	public final ChromeClient getChromeClient() {
		return this.chromeClient;
	}

	public final UrlLoadingClient getWebClient() {
		return this.webClient;
	}

	public final void setWebClient(UrlLoadingClient client) {
		this.webClient = client;
	}

	public final void setReferer(String referer) {
		this.referer = referer;
	}

	public final Activity getActivity() {
		Activity activity = null;
		// Returns null when no host is set or when the host's getActivity throws, so callers must
		// handle a missing Activity.
		try {
			HostContext host = this.activityHost;
			if (host != null) {
				activity = host.getActivity();
			}
		} catch (Throwable t) {
			// swallow
		}
		return activity;
	}
}
