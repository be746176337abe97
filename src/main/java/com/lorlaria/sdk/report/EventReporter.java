package com.lorlaria.sdk.report;

import android.content.Context;

import com.lorlaria.api.ApiClient;
import com.lorlaria.sdk.net.ConfigStore;
import com.lorlaria.video.TaskRunner;
import com.lorlaria.video.util2.MainThreadPoster;

/**
 * Reports an advert's events to the ad server ("event" under the server address) through a signed
 * ApiClient request on a pool thread. The server's code reaches the callback, if any, on the main
 * thread.
 */
public final class EventReporter {

	public EventReporter(Context ctx) {
		this.context = ctx;
	}

	public final void report(String appKey, String deviceId, String channel, int advertId, String event,
			VisitResultCallback callback) {
		reportAction(appKey, deviceId, channel, advertId, event, callback);
	}

	public final void reportAction(final String appKey, final String deviceId, final String channel,
			final int aid, final String action, final VisitResultCallback callback) {
		final String url = ConfigStore.getServerUrl(this.context) + "event";
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				try {
					ApiClient client = new ApiClient();
					client.put("appkey", appKey);
					client.put("deviceid", deviceId);
					client.put("channel", channel);
					client.put("aid", aid);
					client.put("action", action);
					code = client.request(url).getInt("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (callback != null) {
					final int resultCode = code;
					MainThreadPoster.getInstance().post(new Runnable() {
						@Override
						public void run() {
							callback.onVisitResult(resultCode);
						}
					});
				}
			}
		});
	}

	private Context context;
}
