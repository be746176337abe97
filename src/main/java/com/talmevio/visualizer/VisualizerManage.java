/*
 * Plays one sound, from a local file or an http URL, with MediaPlayer and can draw a visualisation
 * of it. setSound or setSoundUrl stores the source path, and startPlay builds a new player and
 * prepares it asynchronously. Once prepared, the player starts, is linked to a VisualizerView and
 * gets a bar-graph renderer before the caller's onStart runs. onPaint hands a Canvas to that view,
 * and cleanUp releases both view and player. The static ENABLE_VISUALIZER flag is shared by all
 * instances and is turned off for good if linking fails.
 */
package com.talmevio.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.talmevio.util.GameUtils;
import com.talmevio.library.utils.PhoneUtils;

import java.io.File;
import java.io.FileInputStream;

public class VisualizerManage {

	/**
	 * Static, so clearing it in one instance after a link failure disables the view operations of
	 * every instance.
	 */
	public static boolean ENABLE_VISUALIZER = true;
	
	Context mContext;
	private MediaPlayer mPlayer;
	private VisualizerView mView;
	private int mResId;
	private String mResPath;
	
	PhoneUtils phoneInfo = PhoneUtils.getInfo();
	/**
	 * Read once per instance; on model M040 the view is never linked to the player nor released.
	 */
	String model = phoneInfo.getPhoneModel();
	
	public VisualizerManage(Context context,Rect visualizerRect) {
		mContext = context;
		if (ENABLE_VISUALIZER) {
			mView = new VisualizerView(visualizerRect);
		}
	}
	
	public void setSoundUrl(String soundUrl) {
		mResPath = soundUrl;
	}
	
	public void setSound(byte[] res) {
		// Each call writes to the same temp.mp3 in the cache directory, replacing the earlier
		// sound.
		String filepath = getCacheDirPath() + "/" + "temp" + ".mp3";
		mResPath = GameUtils.writeFile(filepath, res);
	}
	
	public String getSoundPath() {
		return mResPath;
	}
	
	private String getCacheDirPath() {
		return mContext.getCacheDir().getAbsolutePath();
    }
	
	public void cleanUp() {
		if (mPlayer != null) {
			if (ENABLE_VISUALIZER) {
				// Mirrors the check in onPrepared, so only a view that was linked gets released.
				if(model.compareTo("M040") != 0) {
					mView.release();
				}
			}
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	public void addBarGraphRenderers() {
			if (ENABLE_VISUALIZER) {
		        Paint paint = new Paint();
		        paint.setStrokeWidth(6f);
		        paint.setAntiAlias(true);
		        paint.setColor(Color.argb(200, 56, 138, 252));
		        BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(3, paint, false);
		        mView.addRenderer(barGraphRendererBottom);

		    }
		
	}
	
	public void addCircleBarRenderer() {
		if (ENABLE_VISUALIZER) {
			Paint paint = new Paint();
            paint.setStrokeWidth(8f);
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
            paint.setColor(Color.argb(255, 222, 92, 143));
            CircleBarRenderer circleBarRenderer = new CircleBarRenderer(paint, 32, true);
            mView.addRenderer(circleBarRenderer);

        }
	}
	
	public void addCircleRenderer() {
        if (ENABLE_VISUALIZER) {
            Paint paint = new Paint();
            paint.setStrokeWidth(3f);
            paint.setAntiAlias(true);
            paint.setColor(Color.argb(255, 222, 92, 143));
            CircleRenderer circleRenderer = new CircleRenderer(paint, true);
            mView.addRenderer(circleRenderer);

        }
	}
	
	public void addLineRenderer() {
			if (ENABLE_VISUALIZER) {
		        Paint linePaint = new Paint();
		        linePaint.setStrokeWidth(1f);
		        linePaint.setAntiAlias(true);
		        linePaint.setColor(Color.argb(88, 0, 128, 255));

		        Paint lineFlashPaint = new Paint();
		        lineFlashPaint.setStrokeWidth(5f);
		        lineFlashPaint.setAntiAlias(true);
		        lineFlashPaint.setColor(Color.argb(188, 255, 255, 255));

		        LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint, true);
		        mView.addRenderer(lineRenderer);

		    }
	}
	
	/**
	 * False both before any startPlay and after cleanUp.
	 */
	public boolean isPlay() {
		if(mPlayer == null) {
			return false;
		} else {
			return mPlayer.isPlaying();
		}
	}
	
	/**
	 * Returns true if the sound is already playing or preparation was requested, and false when no
	 * path is set or setup threw; playback itself begins later in onPrepared.
	 */
	public boolean startPlay(final PlayCallback callback) {
		boolean started = false;
		if (mResPath != null) {
			if(mPlayer != null && mPlayer.isPlaying()) {
				started = true;
			} else {
				try {
					// A player that exists but is not playing, for example one stopped after
					// completion, is discarded and rebuilt, so each start prepares the source
					// again.
					if (mPlayer != null) {
						mPlayer.release();
						mPlayer = null;
					}
					
					if(mPlayer == null) {
						mPlayer = new MediaPlayer();
					}
					mPlayer.setLooping(false);
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Stopping leaves isPlay false, so the next startPlay builds a fresh
							// player.
							mPlayer.stop();
						}
					});
					mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							mPlayer.stop();
							if (callback != null) {
								callback.onError(what);
							}
							// Returning false makes MediaPlayer also call the completion listener.
							return false;
						}
					});
					mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mPlayer.start();
							if (ENABLE_VISUALIZER) {
								try {
									if(model.compareTo("M040") != 0) {
										mView.link(mPlayer);
									}
						            addBarGraphRenderers();
								} catch (Exception e) {
									// Any failure in linking or adding renderers disables the
									// visualiser for the rest of the process, so later calls skip
									// the view.
									ENABLE_VISUALIZER = false;
									e.printStackTrace();
								}
							}
							if (callback != null) {
								callback.onStart();
							}
						}
					});
					mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						
						@Override
						public void onBufferingUpdate(MediaPlayer mp, int percent) {
							Log.e("TAG", "load percent=" + percent);
						}
					});
					
					//play online
					if(mResPath.toLowerCase().startsWith("http://")) {
						mPlayer.setDataSource(mContext, Uri.parse(mResPath));
					} else {
						//play local
						File file = new File(mResPath);
						Log.e("TAG",mResPath);
						FileInputStream fis = new FileInputStream(file);
						// The player takes its own reference to the descriptor, so the stream can
						// be closed right after this call, whether it succeeds or not.
						try {
							mPlayer.setDataSource(fis.getFD());
						} finally {
							fis.close();
						}
					}
					
					// Preparation finishes in the background and the listeners above fire later;
					// started only means the request was made.
					mPlayer.prepareAsync();
					started = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return started; 
	}
	
	public void stopPlay() {
		// Stops but keeps the player, so isPlay turns false and a later startPlay replaces it.
		if(mPlayer != null) {
			mPlayer.stop();
		}
	}
	
	public void clearRenderer() {
		if (ENABLE_VISUALIZER) {
			mView.clearRenderers();
		}
	}
	
	public void onPaint(Canvas canvas) {
		if (ENABLE_VISUALIZER) {
			mView.onPaint(canvas);
		}
	}

    /**
     * Receives startPlay's results: onError gets MediaPlayer's what code, and onStart runs after
     * playback began and the visualiser was set up.
     */
    public interface PlayCallback {
        public void onError(int errorType);

        public void onStart();
    }
}
