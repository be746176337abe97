/*
 * Routes clicks from the prompt dialog's buttons to the matching action on the video activity,
 * chosen by view id. It acts only while the activity's prompt dialog exists and is showing, so
 * clicks after dismissal do nothing. The ids are the ones PromptDialog gives its buttons.
 */
package com.lorlaria.video;

import android.view.View;

final class DialogClickListener implements View.OnClickListener {

    final VideoActivity activity;

    DialogClickListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View clickedView) {
    	if ((VideoActivity.getPromptDialog(activity) != null) && (VideoActivity.getPromptDialog(activity).isShowing())) {
	        	// 3009 is the second button of prompt type 6.
	        	if(clickedView.getId()==3009)
	        	{
	        		activity.dismissOverlay();
	        	}
	        	else if(clickedView.getId()==3008)
	        	{
	        		// 3008 is the second button of type 9. It only closes the dialog.
	        		VideoActivity.getPromptDialog(activity).dismiss();
	        	}
	        	else if ((clickedView.getId() == 3004) || (clickedView.getId() == 3003)) {
	        		// 3004 is the exit button and 3003 the single OK button. Both close the dialog
	        		// and hide the activity.
	        		VideoActivity.getPromptDialog(activity).dismiss();
	        		activity.hide();
	        	} else if (clickedView.getId() == 3005) {
	        		// 3005 is the continue button of type 1. It hides the visible control content,
	        		// then restarts playback if a video view exists.
	        		VideoActivity.getPromptDialog(activity).dismiss();
	        		if ((VideoActivity.getControlView(activity) != null) && (VideoActivity.getControlView(activity).contentLayout != null) && (VideoActivity.getControlView(activity).contentLayout.getVisibility() == View.VISIBLE)) {
	        			VideoActivity.getControlView(activity).contentLayout.setVisibility(View.GONE);
	        		}
	        		if ((VideoActivity.getVideoPlayer(activity) != null) && (VideoActivity.getVideoPlayer(activity).getVideoView() != null)) {
	        			VideoActivity.getVideoPlayer(activity).restartPlayback();
	        		}
	        	} else if (clickedView.getId() == 3006) {
		        	if(VideoActivity.getPromptDialog(activity).promptType!=6)
		        	{
		        		// 3006 is the second button for types 3 and 10. The advert is finished
		        		// only when the player holds a reward, and it is reloaded in either case.
		        		VideoActivity.getPromptDialog(activity).dismiss();
		        		if ((VideoActivity.getVideoPlayer(activity) != null) && (VideoActivity.getVideoPlayer(activity).hasReward())) {
		        			VideoActivity.finishAdvert(activity);
		        		}
		        		VideoActivity.reloadAdvert(activity);
		        	}
		        	else
		        	{
		        		activity.hide();
		        	}
	        	}
    	}
    }
}
