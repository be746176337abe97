/*
 * Holds the state for polling whether an advert was visited. start schedules a first check after 5
 * s, VisitCheckHandler reports it, and VisitCheckListener schedules the next one. cancel only sets
 * a flag that both check.
 */
package com.lorlaria.ads;

import android.content.Context;
import android.os.Handler;

import com.lorlaria.sdk.model.Advert;

public final class AdVisitChecker {

	public AdVisitChecker(Context ctx, Advert ad, String appKey, String deviceId, String channel) {
		this.advertisement = ad;
		this.appKey = appKey;
		this.channel = channel;
		this.deviceId = deviceId;
		this.context = ctx;
		this.cancelled = false;
	}

	public final void start() {
		this.handler.sendEmptyMessageDelayed(0, 5000);
	}

	public final void cancel() {
		this.cancelled = true;
	}

	/**
	 * Starts at 1, so the first report is check_visit1.
	 */
	int index = 1;
	boolean cancelled = false;
	Handler handler = new VisitCheckHandler(this);

	Advert advertisement = null;
	String appKey = null;
	String deviceId = null;
	String channel = null;
	Context context = null;
}
