/*
 * Handles the answer to one visit check: code 100 marks the advert visited and sends message 20 to
 * AdManager, and any other code schedules a retry unless the checker was cancelled.
 */
package com.lorlaria.ads;

import com.lorlaria.sdk.report.VisitResultCallback;
import com.lorlaria.video.AdManager;

final class VisitCheckListener implements VisitResultCallback {

	VisitCheckListener(AdVisitChecker owner) {
		this.owner = owner;
	}

	@Override
	public final void onVisitResult(int result_code) {
		if (result_code == 100) {
			this.owner.advertisement.setVisited(true);
			AdManager.getInstance().sendMessage(20);
		} else {
			if (!this.owner.cancelled) {
				// index is already incremented when this runs. After the 12th check it is 13, so
				// the wait grows from 5 s to 10 s; after the 20th it is 21, and the loop ends with
				// message 21.
				int waiting = 5000;
				if (this.owner.index > 12) {
					waiting = 10000;
				}
				if (this.owner.index > 20) {
					AdManager.getInstance().sendMessage(21);
				} else {
					this.owner.handler.sendEmptyMessageDelayed(0, waiting);
				}
			}
		}
	}

	final AdVisitChecker owner;
}
