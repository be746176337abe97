package com.lorlaria.core.net;

import android.content.Context;

import java.util.List;

/**
 * Asks the ad server ("reload" under the server address) for a fresh advert cache list once the
 * held one has expired, through CacheRequester's request; its answer has no androidId.
 */
public final class CacheReloader {

	public CacheReloader(Context ctx) {
		this.context = ctx;
	}

	public final void reload(final String appKey, final String deviceId, final String channel,
			final ReloadListener listener) {
		new CacheRequester(this.context).request("reload", appKey, deviceId, channel, new InitListener() {
			@Override
			public void onInitResult(int code, int initCode, String initInfo, String androidId, List unitList) {
				listener.onReloadResult(code, initCode, initInfo, unitList);
			}
		});
	}

	private Context context;
}
