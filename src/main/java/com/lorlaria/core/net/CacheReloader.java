package com.lorlaria.core.net;

import android.content.Context;

import com.lorlaria.api.ApiClient;
import com.lorlaria.sdk.net.ConfigStore;
import com.lorlaria.video.TaskRunner;
import com.lorlaria.video.util2.MainThreadPoster;

import java.util.List;

import org.json.JSONObject;

/**
 * Asks the ad server ("reload" under the server address) for a fresh advert cache list once the
 * held one has expired; the request and answer are those of CacheRequester, without androidId.
 */
public final class CacheReloader {

	public CacheReloader(Context ctx) {
		this.context = ctx;
	}

	public final void reload(final String appKey, final String deviceId, final String channel,
			final ReloadListener listener) {
		final String url = ConfigStore.getServerUrl(this.context) + "reload";
		TaskRunner.execute2(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				int initCode = -1;
				String initInfo = "";
				List unitList = null;
				try {
					ApiClient client = new ApiClient();
					client.put("appkey", appKey);
					client.put("deviceid", deviceId);
					client.put("channel", channel);
					JSONObject params = client.request(url);
					initCode = params.optInt("initCode");
					initInfo = params.optString("initInfo");
					unitList = CacheRequester.parseCacheList(params);
					code = params.getInt("code");
				} catch (Exception e) {
					e.printStackTrace();
					code = -1;
					initInfo = e.getMessage();
				}
				final int resultCode = code;
				final int resultInitCode = initCode;
				final String resultInfo = initInfo;
				final List resultList = unitList;
				MainThreadPoster.getInstance().post(new Runnable() {
					@Override
					public void run() {
						listener.onReloadResult(resultCode, resultInitCode, resultInfo, resultList);
					}
				});
			}
		});
	}

	private Context context;
}
