package com.lorlaria.video;

import com.lorlaria.TvAdvert;
import com.lorlaria.sdk.model.Advert;

final class AdStateUpdater implements Runnable {
    final VideoAdView owner;

    AdStateUpdater(VideoAdView view) {
        this.owner = view;
    }

    /**
     * Maps the current advert to a dialog code. Type 3 gives 10 when complete and 9 otherwise,
     * type 2 gives 6, and any other type hides the activity. With no current advert, or no
     * activity, nothing happens.
     */
    @Override
    public final void run() {
        Advert currentAd = TvAdvert.getInstance().getCurrentAdvert();
        if (currentAd != null) {
            VideoActivity videoActivity = VideoAdView.getActivity(this.owner);
            if (videoActivity == null) return; // no activity to show a dialog on or hide
            if (currentAd.getType() == 3) {
                if (currentAd.isComplete())
                    videoActivity.showPromptDialog(10);
                else
                    videoActivity.showPromptDialog(9);
            } else if (currentAd.getType() == 2) {
                videoActivity.showPromptDialog(6);
            } else if (VideoAdView.getActivity(owner) != null)
                VideoAdView.getActivity(owner).hide();

        }
    }
}
