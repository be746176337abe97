/*
 * Plays a video full screen in landscape from the path and type passed in the launching intent's
 * extras, with a progress dialog shown until the player is prepared. The type picks one of two
 * media controllers: for "mp4" a normal controller that needs two back key events before it asks
 * to quit, and otherwise one whose hide re-shows it and which asks on each back key press.
 * Playback ends the activity on completion, on error, or when the user confirms the exit prompt.
 * Start and pause follow onResume and onStop.
 */
package com.talmevio.guesssound;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.talmevio.util.GameUtils;

public class MediaPlayActivity extends Activity {

	private VideoView                       mVideoView;
	private MediaController                 mMediaController;
	/**
	 * Set by the mp4 controller on the first back key event it sees and cleared by onKeyDown when
	 * the controller is re-shown, so the exit prompt needs a later back event.
	 */
	private boolean                         mCanShowExit;
	/**
	 * Non-null only while loading; onPrepared nulls it, and onKeyDown uses that to tell loading
	 * from playback.
	 */
	private Dialog                          dialog;
	private String                          path = "";
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.videoview);

		Bundle bundle = this.getIntent().getExtras();
		
		DisplayMetrics dm = new DisplayMetrics();  
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		String type = bundle.getString("type");
		path = bundle.getString("url");
		Log.e("TAG", "video path:"+path);
		
		dialog = ProgressDialog.show(MediaPlayActivity.this, "加载中...", "请您稍候");
		dialog.setCancelable(true);

		mVideoView = (VideoView) findViewById(R.id.video_view);
		mVideoView.setVideoPath(path);// 设置视频文件的路径名
		
		// Any value other than "mp4", in any letter case, takes the second controller.
		if (type.toLowerCase().equals("mp4")) {
			mMediaController = new MediaController(MediaPlayActivity.this){
				@Override
				public void setMediaPlayer(MediaPlayerControl player) {
					super.setMediaPlayer(player);
					show();
				}
				@Override
				public boolean dispatchKeyEvent(KeyEvent event) {
					boolean ret = true;
					// The key action is not checked, so the down and up events of one press each
					// pass here: the first sets the flag and the next shows the prompt.
					if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
						if (mCanShowExit) {
							showExit();
						} else {
							mCanShowExit = true;
						}
					} else {
						ret = super.dispatchKeyEvent(event);
					}
					return ret;
				}	
			};
		} else {
			mMediaController = new MediaController(this) {
				@Override
				public void hide() {
					// Showing instead of hiding keeps the control bar on screen for the whole
					// playback.
					super.show();
				}
				
				@Override
				public void setMediaPlayer(MediaPlayerControl player) {
					super.setMediaPlayer(player);
					show();
				}
				
				@Override
				public boolean dispatchKeyEvent(KeyEvent event) {
					boolean ret = false;
					if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
						if (event.getAction() == KeyEvent.ACTION_DOWN) showExit();
						ret = true;
					} else {
						ret = super.dispatchKeyEvent(event);
					}
					return ret;
				}
			};
		}
		
		mVideoView.setMediaController(mMediaController);// 设置媒体控制条
		mMediaController.setAnchorView(mVideoView);
		mMediaController.setKeepScreenOn(true);
		mVideoView.requestFocus();

		mVideoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Alpha 0 makes the view's background transparent once frames are ready.
				mVideoView.setBackgroundColor(Color.argb(0, 0, 255, 0));
				dialog.dismiss();
				dialog = null;
			}
		});

		mVideoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				MediaPlayActivity.this.finish();
			}
		});
		mVideoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(MediaPlayActivity.this, "播放失败("+what+")", Toast.LENGTH_LONG).show();
				if (dialog != null) dialog.dismiss();
				MediaPlayActivity.this.finish();
				// Returning true marks the error as handled, so the completion listener is not
				// also called.
				return true;
			}
		});
	}

	private void showExit() {
		GameUtils.showOkCancel(this, "是否中断当前播放", new OnClickListener() {

			@Override
			public void onClick(View v) {
				MediaPlayActivity.this.finish();
			}
		}, true, false);

	}
	@Override
	protected void onResume() { //开始播放
		super.onResume();
		mVideoView.start();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mVideoView.pause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while still loading quits at once.
			if (null != dialog) {
				finish();
			} else {
				// Otherwise back re-shows a hidden controller and clears mCanShowExit, which
				// restarts the two-event count in the mp4 controller; the back key is always
				// consumed.
				if (!mMediaController.isShowing()) {
					mCanShowExit = false;
					mMediaController.show();
				} 
			}
			ret = true;
		}
	    return ret;
	}
}
