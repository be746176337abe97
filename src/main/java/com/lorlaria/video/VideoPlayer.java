/*
 * Wraps a VideoView, added full-size to a parent layout, and an AnimatedOverlayView controller to
 * play the file AdManager prepared. startPlayback sets the source, starts the video and configures
 * the overlay by advert type. pausePlayback or suspendPlayback save the position and set
 * resumeNeeded, which seekAndResume or restartPlayback then consume. startProgressPolling
 * schedules ProgressPoller on a main-looper handler, and the package-level static accessors let it
 * and UiVisibilityListener read and write this state. release nulls the view, after which the
 * view-guarded methods do nothing.
 */
package com.lorlaria.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorlaria.sdk.model.Advert;
import com.lorlaria.video.util.StringUtil;

import java.io.File;

public final class VideoPlayer
        implements
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnInfoListener {

    private Context context;

    private Handler handler;

    private VideoView videoView;
    private AnimatedOverlayView controller;

    /**
     * Position in ms saved by pause or suspend; only seekAndResume seeks back to it.
     */
    private int savedPosition;
    /**
     * Set by pause or suspend and cleared by either resume method.
     */
    private boolean resumeNeeded;
    private int lastUiFlags;
    /**
     * -1 means not yet known; ProgressPoller fills it from the VideoView while it is still -1.
     */
    private int duration;

    /**
     * Any exception is swallowed and leaves later fields unset. videoParent must be a ViewGroup,
     * and the centring rule only applies inside a RelativeLayout.
     */
    public VideoPlayer(
            Context context,
            View videoParent,
            AnimatedOverlayView controller) {
        try{
            this.savedPosition = 0;
            this.resumeNeeded = false;
            this.lastUiFlags = 0;
            this.duration = -1;

            this.context = context;
            // The handler uses the main looper, so ProgressPoller runs on the UI thread where the
            // VideoView may be touched.
            this.handler = new Handler(context.getMainLooper());

            this.videoView = new VideoView(this.context);
            this.controller = controller;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            ((ViewGroup) videoParent).addView(this.videoView, params);

            // A null controller is replaced with a default overlay, so later code can use it
            // without null checks.
            if (this.controller == null) {
                this.controller = new AnimatedOverlayView(
                        this.context);
            }

            // setZOrderMediaOverlay keeps the video surface below the window's own views, so the
            // overlay stays visible. setZOrderOnTop, used when skipAd is set, puts the surface
            // above the window itself.
            if(!ResourceLoader.skipAd) {
                this.videoView.setZOrderMediaOverlay(true);
            }else{
                this.videoView.setZOrderOnTop(true);
            }

            this.controller.setListener(this);

            this.videoView
                    .setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this));

        }catch(Exception e){

        }


    }

    /**
     * These static accessors expose private state to the helper runnables and listeners in this
     * package.
     */
    static int getLastUiFlags(VideoPlayer player) {
        return player.lastUiFlags;
    }

    static int setLastUiFlags(VideoPlayer player, int flags) {
        player.lastUiFlags = flags;
        return flags;
    }

    static int setDuration(VideoPlayer player, int duration) {
        player.duration = duration;
        return duration;
    }

    static AnimatedOverlayView getController(VideoPlayer player) {
        return player.controller;
    }

    static VideoView getVideoViewOf(VideoPlayer player) {
        return player.videoView;
    }

    static int getDuration(VideoPlayer player) {
        return player.duration;
    }

    static boolean isResumeNeeded(VideoPlayer player) {
        return player.resumeNeeded;
    }

    /**
     * Returns true whenever a video view exists, even when the prepared path is empty or missing;
     * the source is then left unchanged.
     */
    public final boolean startPlayback() {
        boolean result = false;

        if (this.videoView != null) {
            String dataPath = AdManager.getInstance().getVideoPath();

            if (!StringUtil.isNull(dataPath) && new File(dataPath).exists()) {
                this.videoView.setVideoPath(dataPath);
            }

            // The view becomes visible half a second later through ShowVideoTask, not immediately.
            this.videoView.postDelayed(new ShowVideoTask(this), 500);

            this.videoView.start();

            // This can be -1 before the player is prepared, in which case ProgressPoller reads it
            // later.
            this.duration = this.videoView.getDuration();

            // The mute button is shrunk, stripped of its listener and made invisible, so it takes
            // no taps.
            this.controller.muteButton.setMaxWidth(1);
            this.controller.muteButton.setOnClickListener(null);
            this.controller.muteButton.setVisibility(View.INVISIBLE);
            this.controller.titleText.setVisibility(View.VISIBLE);
            this.controller.show();
            this.controller.showDetailHint();
            this.controller.countdownText.setVisibility(View.INVISIBLE);

            TextView detailTv = this.controller.getDetailText();
            Advert currentAdvert = AdManager.getInstance().getCurrentAdvert();
            if(currentAdvert!=null){

                // Types 2 and 3 hide the detail text. Type 1 with detail mode 1 shows it and hides
                // the back control. Every other type hides both. With no current advert the
                // overlay is left as configured above.
                if(currentAdvert.getType()==2||currentAdvert.getType()==3){
                    detailTv.setVisibility(View.GONE);

                }else if(currentAdvert.getType()==1&&currentAdvert.getDetailMode()==1) {
                    detailTv.setVisibility(View.VISIBLE);
                    this.controller.setBackHidden(true);
                }else{
                    detailTv.setVisibility(View.GONE);
                    this.controller.setBackHidden(true);
                }
            }
            result = true;
        }

        return result;
    }

    /**
     * Seeks to last played position if necessary and resumes video playback.
     */
    public final void seekAndResume() {
        // Does something only after pause or suspend. It seeks to the saved position, then calls
        // resume, which reopens playback after a suspend.
        try {
            if ((this.videoView != null) && this.resumeNeeded) {
                this.videoView.seekTo(this.savedPosition);
                this.videoView.resume();
                this.resumeNeeded = false;
            }
        } catch (Exception e) {
        }
    }

    public final void restartPlayback() {
        try {
            // Unlike seekAndResume, this calls start without seeking, continuing from where the
            // view was paused.
            if ((this.videoView != null) && this.resumeNeeded) {
                this.videoView.start();
                this.resumeNeeded = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * True once the current advert's reward is earned.
     */
    public final boolean hasReward() {
        // Reads AdManager's current advert, so it reflects whichever advert show last recorded.
        Advert currentAdvert = AdManager.getInstance().getCurrentAdvert();
        return currentAdvert != null && currentAdvert.isComplete();
    }

    public final void pausePlayback() {
        try {
            if (this.videoView != null) {
                this.resumeNeeded = true;
                this.savedPosition = this.videoView.getCurrentPosition();
                this.videoView.pause();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike pause, VideoView.suspend releases the underlying player, so seekAndResume is the
     * matching call to continue.
     */
    public final void suspendPlayback() {
        try {
            if (this.videoView != null) {
                this.resumeNeeded = true;
                this.savedPosition = this.videoView.getCurrentPosition();
                this.videoView.suspend();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The null guard makes a second release a no-op; the overlay controller is released along with
     * the view.
     */
    public final void release() {
        if (this.videoView != null) {
            this.videoView.stopPlayback();
            this.videoView.destroyDrawingCache();
            this.videoView = null;
            this.controller.release();
            System.gc();
        }
    }

    @Override
    public final void onVideoSizeChanged(
            MediaPlayer mp, int width, int height) {
    }

    /**
     * Returning false reports the info event as not handled.
     */
    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    public final VideoView getVideoView() {
        return this.videoView;
    }

    /**
     * Each poll schedules the next one after 1 s, so calling this while a chain is running starts
     * a second, parallel chain.
     */
    public final void startProgressPolling(){
        if(this.handler!=null){
            this.handler.postDelayed(new ProgressPoller(this),1000);
        }
    }

    public final void setVisibility(int visibility){
        try {
            if (this.videoView != null) {
                this.videoView.setVisibility(visibility);
            }
        }catch(Exception e){

        }
    }
}
