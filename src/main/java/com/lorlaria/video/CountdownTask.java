package com.lorlaria.video;

/**
 * Runnable that advances the countdown by one second and updates the
 * countdown view. When the countdown reaches zero, the activity is hidden.
 */
        final class CountdownTask implements Runnable {
			final long duration;
			final VideoActivity activity;

			/**
			 * @param activity the VideoActivity that owns this task
			 * @param duration remaining countdown duration in ms
			 */
			CountdownTask(VideoActivity activity, long duration) {
                this.activity = activity;
                this.duration = duration;
            }

			@Override
			public final void run() {
				try {
					if (VideoActivity.isPrepared(this.activity)) {
						// Countdown stopped: show zero
						VideoActivity.getControlView(this.activity).updateSkipText(0);
					} else {
						long remaining = this.duration - 1000L;
						if (remaining <= 0) {
							// Countdown finished: show zero and hide
							VideoActivity.getControlView(this.activity).updateSkipText(0);
							this.activity.hide();
						} else {
							// Continue counting down
							int seconds = (int) remaining / 1000;
							VideoActivity.getControlView(this.activity).updateSkipText(seconds);
							VideoActivity.scheduleCountdown(this.activity, remaining);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
