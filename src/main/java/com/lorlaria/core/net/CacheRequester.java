package com.lorlaria.core.net;

import android.content.Context;

import com.lorlaria.ads.AdCache;
import com.lorlaria.api.ApiClient;
import com.lorlaria.sdk.net.ConfigStore;
import com.lorlaria.video.TaskRunner;
import com.lorlaria.video.util2.MainThreadPoster;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the ad server ("init" under the server address) for the advert cache list through a signed
 * ApiClient request on a pool thread. The signed response_params hold code, initCode, initInfo,
 * androidId and cacheList, the list in the form AdCache stores.
 */
public final class CacheRequester {

	public CacheRequester(Context ctx) {
		this.context = ctx;
	}

	public final void request(final String appKey, final String deviceId, final String channel,
			final InitListener listener) {
		request("init", appKey, deviceId, channel, listener);
	}

	/** The signed request to this page under the server address; CacheReloader's "reload" too. */
	final void request(String page, final String appKey, final String deviceId, final String channel,
			final InitListener listener) {
		final String url = ConfigStore.getServerUrl(this.context) + page;
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				int initCode = -1;
				String initInfo = "";
				String androidId = "";
				List unitList = null;
				try {
					ApiClient client = new ApiClient();
					client.put("appkey", appKey);
					client.put("deviceid", deviceId);
					client.put("channel", channel);
					JSONObject params = client.request(url);
					initCode = params.optInt("initCode");
					initInfo = params.optString("initInfo");
					androidId = params.optString("androidId");
					unitList = parseCacheList(params);
					code = params.getInt("code");
				} catch (Exception e) {
					e.printStackTrace();
					code = -1;
					initInfo = e.getMessage();
				}
				final int resultCode = code;
				final int resultInitCode = initCode;
				final String resultInfo = initInfo;
				final String resultId = androidId;
				final List resultList = unitList;
				MainThreadPoster.getInstance().post(new Runnable() {
					@Override
					public void run() {
						listener.onInitResult(resultCode, resultInitCode, resultInfo, resultId, resultList);
					}
				});
			}
		});
	}

	/**
	 * The adverts of response_params' cacheList, read as AdCache.loadFromStore reads its store.
	 */
	static List parseCacheList(JSONObject params) throws JSONException {
		List list = new ArrayList();
		if (params.isNull("cacheList"))
			return list;
		JSONArray jsonArray = params.getJSONArray("cacheList");
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(AdCache.parseAdvert(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	private Context context;
}
