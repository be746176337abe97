/*
 * A full-screen activity that plays the current advert's video from AdManager, may then show the
 * advert's unzipped HTML page, and reports progress as numbered messages and events. onCreate
 * reads the intent extras and builds a root layout holding a video container and the overlay
 * control. It then runs AdvertLoadTask when the cached video file is missing, or otherwise posts
 * AdvertStartTask. showAdvert creates the web view and VideoPlayer and starts playback. After
 * that, the MediaPlayer callbacks, key handling and back handling move the flags videoFinished,
 * playbackPending and prepared, which the static accessors expose to package tasks.
 */
package com.lorlaria.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lorlaria.sdk.model.Advert;
import com.lorlaria.video.util.StringUtil;

import java.io.File;

/**
 * 视频播放页，具体执行播放视频任务
 */
public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnTouchListener
{
	private Context context;
	AdManager	adManager;
	private VideoAdView webView;
	private PlayerMessageHandler messageHandler;
    /**
     * A value of 1 hides the back control. Any nonzero value also makes onBackPressed ignore back
     * while the video plays or once the web page is available.
     */
    private int hideCloseBtn = 0;  //是否隐藏关闭按钮
	private VideoPlayer videoPlayer;
	private RelativeLayout rootLayout;
	private RelativeLayout videoContainer;
	private boolean noVideo = false;
	private String interruptTips;  //视频播放中断提示
	private String rewardTips; //广告完整播放提示
	private PromptDialog promptDialog;
	private Handler handler;
	private AnimatedOverlayView controlView;
	/**
	 * Set in onCreate and cleared by hide, by onPrepared's failure path and by onDestroy, which
	 * clears it only if it still points at this activity.
	 */
	public static VideoActivity current = null;
	private final int requestCodeMain = 1001;
	private final int webViewId = 1002;
	/**
	 * Used when the intent has no webCloseTime extra. A value of zero or less, such as -1, makes
	 * showWebView skip the countdown.
	 */
	private final long defaultWebCloseTime = 6000L; //6000毫秒,6秒
	private long webCloseTime = defaultWebCloseTime;
	/**
	 * Becomes true only after startPlayback returns true. It is cleared on completion, on error,
	 * by the skip key and by finishPlayback. Key and back handling read it together with
	 * videoFinished.
	 */
	private boolean playbackPending = false;
	private long lastPosition = 0;
	private boolean videoFinished = false;
	private boolean dismissAllowed = false;
	private boolean preparedReported = false; //是否已上报开始播放，避免重复上报
	private boolean prepared = false;
	private boolean webAvailable = true; //webview是否可用，根据本地zip包的index文件判断
	/**
	 * Lets onDestroy skip message 4 after onError has already sent message 0.
	 */
	private boolean errorOccurred = false; //视频播放是否出错
    private View.OnClickListener dialogClickListener = new DialogClickListener(this);
    private View.OnClickListener activityClickListener = new ActivityClickListener(VideoActivity.this);

    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }


    protected void onCreate(Bundle savedInstanceState)
    {
    	current = this;
        // Window features must be requested before setContentView, so this call comes ahead of the
        // layout code below.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);  //全屏，隐藏状态栏
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        dismissAllowed = false;
        videoFinished = false;
        preparedReported = false;
        context = this;
        // Built outside the try, so the calls after the layout block still have an overlay if
        // building the layout fails.
        controlView = new AnimatedOverlayView(context);
        controlView.setBackClickListener(activityClickListener);
    	try
    	{
			adManager = AdManager.getInstance();
            messageHandler = adManager.handler;

            final Intent i = getIntent();
            noVideo = i.getIntExtra("noVideo", 0) != 0;
            interruptTips = i.getStringExtra("interruptTips");
            rewardTips = i.getStringExtra("rewardTips");
            hideCloseBtn = i.getIntExtra("isHideCloseBtn", 0);
            webCloseTime = i.getLongExtra("webCloseTime", defaultWebCloseTime);
            try
            {
    		    rootLayout = new RelativeLayout(context);
    		    rootLayout.setGravity(Gravity.CENTER);
    		    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    		    rootLayout.setLayoutParams(lp);
                rootLayout.setBackgroundColor(Color.parseColor("#0F0F1E"));
    		    controlView.setOnTouchListener(this);
    		    videoContainer = new RelativeLayout(context);
    		    RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    		    rootLayout.addView(videoContainer, containerParams);
    		    rootLayout.addView(controlView.getView());
                controlView.setVisibility(View.GONE);
    		    setContentView(rootLayout);
            }
            catch(Exception e){ /* Do nothing */ }
            controlView.setBackHidden(hideCloseBtn == 1);
    		if(!NetworkUtil.isNetworkAvailable(context))  //如果没网，显示没网的对话框
            {
    			showPromptDialog(2); //2断网
    		}

            controlView.setVisibility(View.VISIBLE);
    		Advert advert = adManager.getCurrentAdvert();
    		try
    		{
                DebugTrace.traceV();
                // A null video path makes the File constructor throw, and the catch below then
                // closes the page.
                File file = new File(adManager.getVideoPath());
                if (!file.exists())
                {
                    // With no cached file, the advert is loaded through AdvertLoadTask, and
                    // AdvertStartTask is not posted from here.
                    TaskRunner.execute(new AdvertLoadTask(this, advert));
                    return;
                }
                DebugTrace.traceV();
                // Posted to the main looper, so it runs after onCreate has returned and the
                // content view is set.
                new Handler(Looper.getMainLooper()).post(new AdvertStartTask(this, advert));
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    			hide(); // nothing can play: the page closes
    		}
    	}
    	catch(Exception e)  //任何位置发生异常都关闭视频页面
    	{
    		hide();
    		return;
    	}
    }

    /**
     * Static, so tasks holding an activity can call it. It sends message 5 and prepares the web
     * view when the advert path is a zip whose unzipped folder has index.html. It then creates the
     * VideoPlayer with this activity as its listener and starts playback, or shows dialog 2 when
     * offline, or dialog 3 when the video path is empty on a network type other than 100.
     * Exceptions are swallowed, leaving the page open without playback.
     */
    static void showAdvert(VideoActivity video, Advert advert) {
        try {
            video.messageHandler.sendEmptyMessage(5);
            String path = AdManager.getAdvertPath(advert);
            // A length above 4 keeps the substring in range: "ad/v.zip" gives ".zip", while a bare
            // ".zip" is skipped. A non-zip advert leaves webAvailable at its default of true, with
            // no web view.
            if (path != null && path.length() > 4) {
                String ext = path.substring(path.length() - 4, path.length());
                if (ext.equals(".zip")) {
                    String indexPath = video.adManager.getUnzipPath();
                    indexPath = indexPath + "/index.html";
                    File indexFile = new File(indexPath);
                    // A missing index.html marks the web page as unavailable, which changes how
                    // back and key presses are handled later.
                    if (!indexFile.exists()) {
                        video.webAvailable = false;
                    } else {
                        video.webAvailable = true;
                        video.webView = new VideoAdView(video.context.getApplicationContext(), "file://" + indexPath, "");
                        video.webView.setId(video.webViewId);
                        video.webView.setActivity(video);
                    }
                }
            }

            video.videoPlayer = new VideoPlayer(video.context, video.videoContainer, video.controlView);
            video.videoPlayer.getVideoView().setOnCompletionListener(video);
            video.videoPlayer.getVideoView().setOnErrorListener(video);
            video.videoPlayer.getVideoView().setOnPreparedListener(video);
            if(!NetworkUtil.isNetworkAvailable(video.context))  //检查网络状态
            {
                video.videoPlayer.setVisibility(View.GONE);
                video.showPromptDialog(2);  //显示没有网络的对话框
            }
            else
            {
                if(video.videoPlayer != null)
                {
                    if(StringUtil.isNull(video.adManager.getVideoPath())
                            && NetworkUtil.getNetworkType(video.context) != 100)
                    {
                        try
                        {
                            if(video.videoPlayer != null)
                                video.videoPlayer.setVisibility(View.GONE);
                            if(video.rootLayout != null)
                                video.rootLayout.setBackgroundColor(Color.TRANSPARENT);

                            video.showPromptDialog(3);
                        }
                        catch(Exception ex){ /* Do nothing */ }
                    }
                    else
                    {
                        if(video.videoPlayer.startPlayback())
                        {
                            video.playbackPending = true;
                        }
                    }
                }
            }
        } catch(Exception ex){ /* Do nothing */ }
    }

    /**
     * Returning false leaves the touch unconsumed, so the overlay's own touch handling still runs.
     */
    public boolean onTouch(View view, MotionEvent event)
    {
    	return false;
	}
    /**
	 * 显示网页广告，并安排网页关闭倒计时
	 */
	private void showWebView()
    {
		try
		{
			if(webView != null)
			{
				webView.postAction(View.VISIBLE, 0);
				// The web view is looked up by its id, 1002, so a second call does not add it
				// twice.
				if(videoContainer.findViewById(webView.getId()) == null)
                {
					videoContainer.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				}
				// Event 8 is posted only while videoFinished is false. The skip key and
				// onCompletion both set that flag after calling this method, so only a first call
				// posts the event.
				if(!videoFinished)
					postEvent(8);
			}

			prepared = false;
			if (webCloseTime > 0)
			{
				scheduleWebClose(webCloseTime);
			}
			if (videoPlayer != null)
			{
				videoPlayer.getVideoView().postDelayed(new HideAdTask(VideoActivity.this), 500);
			}
		}
		catch(Exception e){ /* Do nothing */ }
	}

	/**
	 * The main-looper handler is created once and reused. The first CountdownTask runs one second
	 * later and carries the full delay, for example 6000 ms.
	 */
	private void scheduleWebClose(final long delay) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.postDelayed(new CountdownTask(VideoActivity.this, delay), 1000);
	}

	static void scheduleModeTask(VideoActivity activity) {
        new Handler(activity.getMainLooper()).post(new ActivityModeTask(activity, 1));
	}

	static void scheduleCountdown(VideoActivity activity, long delay) {
		activity.scheduleWebClose(delay);
	}

	/**
	 * The back control asks before leaving only while the video is still playing, as the back key
	 * does.
	 */
	static boolean isPlaying(VideoActivity activity) {
		return !activity.videoFinished && activity.playbackPending;
	}

	static void showExitPrompt(VideoActivity activity) {
		activity.showPromptDialog(1);
	}

	static AnimatedOverlayView getControlView(VideoActivity activity) {
		return activity.controlView;
	}

	static PromptDialog getPromptDialog(VideoActivity activity) {
		return activity.promptDialog;
	}

	static VideoPlayer getVideoPlayer(VideoActivity activity) {
		return activity.videoPlayer;
	}

	static PlayerMessageHandler getHandler(VideoActivity activity) {
		return activity.messageHandler;
	}

	/**
	 * Also stops the page's countdown: showWebView clears it before scheduling one.
	 */
	static boolean isPrepared(VideoActivity activity) {
		return activity.prepared;
	}

	static void finishPlayback(VideoActivity activity) {
		activity.playbackPending = false;
	}

	/**
	 * Reports the advert's end to the callback now (message 1), as onDestroy does after playback.
	 */
	static void finishAdvert(VideoActivity activity) {
		if (activity.messageHandler != null)
			activity.messageHandler.sendEmptyMessage(1);
	}

	/**
	 * Loads the current advert again and shows it, as onCreate does.
	 */
	static void reloadAdvert(VideoActivity activity) {
		TaskRunner.execute(new AdvertLoadTask(activity, activity.adManager.getCurrentAdvert()));
	}

	static void setLastShowTime(VideoActivity activity, long time) {
		activity.adManager.setLastShowTime(time);
	}

	/**
	 * Also retries startPlayback. playbackPending becomes true only if that call returns true.
	 */
	public final void markPrepared() {  //已准备好开始播放的标记
		this.prepared = true;
		if (videoPlayer != null) {
			if(videoPlayer.startPlayback())
                playbackPending = true;
		}
	}


	public boolean dispatchKeyEvent(android.view.KeyEvent event) {
		// After the video ends, with a web page and nothing playing, each key press is passed to
		// the page's keyEvent script. For example, the back key produces keyEvent(4).
		if(videoFinished && webAvailable
            && !playbackPending
            && webView != null)
		{
			if(event.getAction() == KeyEvent.ACTION_DOWN) {
				webView.loadUrl("javascript:keyEvent(" + event.getKeyCode() + ");");
			}
		}
		// Releasing the centre key while playing skips the advert, but only for type 1 with skip
		// flag 1. The end is recorded once, the web view is shown and the video is marked
		// finished. The key event still reaches super afterwards.
		if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
            && event.getAction() == KeyEvent.ACTION_UP) {
			if(playbackPending)
            {
				Advert advert = adManager.getCurrentAdvert();
				if(advert != null)
                {
					if(advert.getType() == 1 && advert.getSkipFlag() == 1)
					{
						if (videoPlayer != null) {
						 	playbackPending = false;
						 	if(!videoFinished) {
								adManager.setLastShowTime(System.currentTimeMillis());
								postEvent(10);
						 	}
							showWebView();
						}
						if(controlView != null)
                        {
							controlView.hide();
						}
					    videoFinished = true;
					}
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}



	public final void dismissOverlay() { //关闭dialog
		// Dropping the reference makes the next showPromptDialog call build a fresh dialog.
		if(promptDialog != null) {
			promptDialog.dismiss();
			promptDialog = null;
		}
		if(webView != null) {
			webView.postAction(1004, 0);
		}
	}

    public final void hide() {
		// Dismissing first keeps the dialog from outliving the finished activity's window.
		if(promptDialog != null && promptDialog.isShowing()) {
			promptDialog.dismiss();
		}
		finish();
		current = null;
	}

    protected final void postEvent(int type) {
		// Type 1 also marks the page as prepared. Callers post 8 from showWebView, 10 when
		// playback ends or is skipped, and 15 on the first prepare. Each event runs as an
		// EventTask through TaskRunner.
		if(type == 1)
			prepared = true;

		TaskRunner.execute(new EventTask(VideoActivity.this, type));
	}

	/**
	 * Any existing dialog is dismissed and replaced, so each call shows a new dialog for the given
	 * mode. Modes passed in this class are 1 (back), 2 (offline), 3 (empty video path) and 6 (end
	 * with no web view). Mode 1 also pauses the video, and any failure closes the page.
	 */
	public final void showPromptDialog(int selectMode) {
		try {
			if(promptDialog != null) {
				if(promptDialog.isShowing())
					promptDialog.dismiss();
				promptDialog = null;
			}
			if(promptDialog == null) {
				promptDialog = new PromptDialog(context, selectMode, interruptTips,
                        rewardTips, dialogClickListener); //创建新的对话框,参数传入context，mode，提示语，监听器
			}

			if(!promptDialog.isShowing()) {
				promptDialog.show();
				if(selectMode == 1)
                {
					if (videoPlayer != null && videoPlayer.getVideoView() != null) {
						videoPlayer.pausePlayback();
					}
				}
			}
		} catch(Exception ex) {
			hide();
            return;
		}
	}

	public void onBackPressed() {
		try
		{
			// With the close button hidden, back is ignored while the video plays or after it ends
			// with a web page; otherwise back finishes the page. With the close button shown, back
			// during playback asks through dialog 1 if ResourceLoader.showControls is set, and
			// otherwise leaves only when there is no web page. So a finished video with
			// webAvailable true keeps the page open.
			if ((hideCloseBtn != 0 && NetworkUtil.getNetworkType(context) == 100) || hideCloseBtn != 0) {
				if((videoFinished && webAvailable) || playbackPending)
                {
					return;
				}
				else
					super.onBackPressed();
			}
			else if(!videoFinished && playbackPending
                    && ResourceLoader.showControls)
            {
				showPromptDialog(1);
			}
			else if(!webAvailable)
            {
				super.onBackPressed();
			}
		}
		catch(Exception ex){ /* Do nothing */ }
	}

	protected void onDestroy()
    {
		if (current == this) current = null;
		try
		{
			// An unfinished video reports message 4 unless onError has already sent 0. A finished
			// video reports 1.
			if(!videoFinished) {
				if(!errorOccurred) {
					if(messageHandler != null)
						messageHandler.sendEmptyMessage(4);
				}
				errorOccurred = false;
			} else {
				if(messageHandler != null)
					messageHandler.sendEmptyMessage(1);
			}

			// The inner WebView is destroyed before the layouts are emptied and the player is
			// released. super.onDestroy runs even if any of this throws.
			if(webView != null)
            {
				webView.getWebView().removeAllViews();
				webView.getWebView().destroy();
				webView.removeAllViews();
			}
			videoContainer.removeAllViews();
			rootLayout.removeAllViews();
			if(videoPlayer != null)
			{
				videoPlayer.release(); //释放videoview
			}

			rootLayout = null;
			videoContainer = null;
			videoPlayer = null;
			webView = null;
			prepared = true;

			promptDialog = null;
		}
		catch(Exception e){ /* Do nothing */ }
		super.onDestroy();
	}

	/**
	 * Records the end once (last show time and event 10), unless the skip key already did. Type 1
	 * adverts close the page. Others show the web page, or dialog 6 when there is no web view.
	 * videoFinished is set last.
	 */
	public void onCompletion(MediaPlayer mediaplayer)
    {
		try
		{
			if (videoPlayer != null)
			{
				playbackPending = false;
				if (!videoFinished)
				{
					adManager.setLastShowTime(System.currentTimeMillis());
					postEvent(10);
				}

				Advert advert = adManager.getCurrentAdvert();
                if (webView == null)
                {
                    if(advert.getType() == 1)
                        hide();
                    else
                        showPromptDialog(6);
                }
                else
                {
                    if(advert.getType() == 1) {
                        hide();
                    }
                    else
                    {
                        showWebView();
                    }
                }
			}
			if(controlView != null)
			{
				controlView.hide();
			}
       		videoFinished = true;
		}
		catch(Exception e){ /* Do nothing */ }
	}

	/**
	 * Sends message 0, marks the error for onDestroy and deletes the cached video, so a later
	 * onCreate with the same path takes the AdvertLoadTask route. Returning false lets MediaPlayer
	 * also call onCompletion after a real player error.
	 */
	public boolean onError(MediaPlayer mediaplayer, int errorCode, int errorExtra)
	{
		try
		{
			if(messageHandler != null)
				messageHandler.sendEmptyMessage(0);
			errorOccurred = true;

			DebugTrace.trace();
			// This pair is what onPrepared passes for a zero or negative duration, and here it
			// only adds a trace.
			if(errorCode == -2098 && errorExtra == -1) {
				DebugTrace.trace();
			}
			File file = new File(adManager.getVideoPath()); //删除已缓存的视频文件
			if(file.exists())
				file.delete();
			playbackPending = false;
		}
		catch(Exception e){ /* Do nothing */ }

		hide();
		return false;
	}

	public void onPrepared(MediaPlayer mediaplayer)
	{
		try
		{
			// Without a player, the page reports message 0 and finishes, and the duration check
			// below is then skipped.
			if(videoPlayer == null)
            {
				if(messageHandler != null)
					messageHandler.sendEmptyMessage(0);
				finish();
		        current = null;
			}
			else
			{
				videoPlayer.startProgressPolling();
				if(promptDialog != null && promptDialog.isShowing())
				{
					promptDialog.dismiss();
				}
			}

			if(!videoFinished)
            {
				// Event 15 is posted only once per activity, even if prepare runs again.
				if(!preparedReported)
				{
					postEvent(15);
					preparedReported = true;
				}
			}

			// 时长无效时按播放失败处理
			if(videoPlayer != null && videoPlayer.getVideoView().getDuration() <= 0)
			{
				// An unknown duration, such as -1, is routed through onError with -2098 and -1,
				// which closes the page.
				onError(null, -2098, -1);
			}
		}
		catch(Exception e){ /* Do nothing */ }
	}

	protected void onPause()
	{
		if(videoPlayer != null)
		{
			videoPlayer.suspendPlayback();
		}
		super.onPause();
	}

	protected void onResume()
	{
		if(videoPlayer != null)
		{
			videoPlayer.seekAndResume();
		}
		super.onResume();
	}
}
