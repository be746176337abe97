/*
 * Runs each scheduled visit check. On message 0, unless the checker was cancelled or has no
 * advert, it reports check_visitN for the advert's aid, increments index and passes a
 * VisitCheckListener that decides whether to schedule the next check.
 */
package com.lorlaria.ads;

import android.os.Handler;
import android.os.Message;

import com.lorlaria.sdk.report.EventReporter;

final class VisitCheckHandler extends Handler {

	VisitCheckHandler(AdVisitChecker owner) {
		this.owner = owner;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (this.owner.advertisement != null && !this.owner.cancelled) {
				final String action = "check_visit" + Integer.toString(this.owner.index);
				this.owner.index++;
				new EventReporter(this.owner.context).reportAction(this.owner.appKey,
						this.owner.deviceId,
						this.owner.channel,
						this.owner.advertisement.getAid(), action,
						new VisitCheckListener(this.owner));
			}
			break;
		}
	}

	final AdVisitChecker owner;
}
