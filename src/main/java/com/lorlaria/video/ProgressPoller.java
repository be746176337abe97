/*
 * One tick of the countdown loop. It caches the video duration while still -1 and computes whole
 * seconds left. Unless playback is paused for resume, it updates the controller's countdown, then
 * reschedules itself through startProgressPolling. The loop ends when the position is within 500
 * ms of the end, when the duration is still unknown or not positive, or when the video view is
 * gone.
 */
package com.lorlaria.video;

final class ProgressPoller implements Runnable {
    final VideoPlayer owner;

    ProgressPoller(VideoPlayer owner) {
        this.owner= owner;
    }
    @Override
    public final void run() {
        try {
            if(VideoPlayer.getVideoViewOf(this.owner)!=null){
                if(VideoPlayer.getDuration(this.owner)==-1){
                    VideoPlayer.setDuration( this.owner, VideoPlayer.getVideoViewOf(this.owner).getDuration());
                }

                int nowTime = VideoPlayer.getVideoViewOf(this.owner).getCurrentPosition();
                if(nowTime<VideoPlayer.getDuration(this.owner)-500&&VideoPlayer.getDuration(this.owner)>0){
                    // Example: duration 15000 and position 9400 give 5600 / 1000 = 5 seconds,
                    // since integer division truncates.
                    int secondsLeft=(VideoPlayer.getDuration(this.owner)-nowTime)/1000;
                    // While pause or suspend has set resumeNeeded, the countdown text is left as
                    // it was.
                    if(!VideoPlayer.isResumeNeeded(this.owner)){
                        VideoPlayer.getController(this.owner).updateCountdown(secondsLeft);
                    }
                    try{
                        this.owner.startProgressPolling();
                    }catch (Exception e){

                    }
                }
            }

        }catch(Exception e){

        }
    }
}
