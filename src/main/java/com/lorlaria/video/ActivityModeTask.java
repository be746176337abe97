/*
 * Runnable that, when run, asks the activity to show its prompt dialog for the mode captured at
 * construction.
 */
package com.lorlaria.video;

final class ActivityModeTask implements Runnable {

    private final VideoActivity activity;
    private final int mode;

    /* package */ ActivityModeTask(VideoActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public final void run() {
        this.activity.showPromptDialog(this.mode);
    }

}
