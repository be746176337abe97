/*
 * Drives the game for one Activity: it forwards lifecycle, back, arrow-key and touch input to the
 * current Scene, and each frame it paints that scene plus a scrolling notice line. Scene changes
 * are only requested by id and carried out inside onPaint, so a swap happens under the same lock
 * as painting. onStart also starts the draw thread and a login chain that moves between threads:
 * the login request and config downloads run on a background thread, result handling runs back on
 * the main looper, and a later background loop polls for notice messages and feeds them into the
 * scroll text.
 */
package com.talmevio.guesssound;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;

import com.talmevio.library.sdk.SdkHelper;
import com.talmevio.util.GameUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes lifecycle, input and painting to the current Scene. Every access to the scene is
 * serialized on mLock, which onPaint holds and every runnable posted through runOnUIThread also
 * holds.
 */
public class GameDelegateImpl implements GameDelegate {
	/**
	 * Scene ids accepted by createScene; any other id makes it return null, leaving only the
	 * scroll text on screen.
	 */
	static public final int SCENE_START = 1;
	static public final int SCENE_INFO = 2;
	static public final int SCENE_PLAY = 3;
	static public final int SCENE_MAP = 4;
	static public final int SCENE_PK = 5;
	
	private Object mLock = new Object();
	
	protected DataManager mDataManager;
	protected LevelManager mLevelManager;

	Scene scene;
	/**
	 * Id of the scene now held in scene; it starts equal to mNextScene (-1), so onPaint creates
	 * nothing until some id is requested.
	 */
	int mCurrentScene = -1;
	/**
	 * Pending scene id. replaceScene and initScene only record it here, and the next onPaint
	 * performs the swap under mLock. -1 means nothing is requested yet.
	 */
	int mNextScene = -1;
	
	DrawThread drawThread;
	private SurfaceHolder mSurfaceHolder;
	DisplayMetrics DMInfo;

	/**
	 * Guards onStart so a second call neither starts another DrawThread nor repeats the login.
	 */
	boolean mIsGameStart = false;
	private Activity mActivity;

	Canvas mCanvas;
	Bitmap mBmpScreen;
	Paint paint;
	BaseScrollText mBaseScrollText;
	public static String fps = "FPS:N/A";

	/**
	 * Set by onPause and onResume outside mLock; while true, onPaint draws nothing and also
	 * postpones any pending scene swap.
	 */
	boolean mIsPaused = false;
	
	/**
	 * Raw string loaded from DataManager under the key "data3"; showAdv skips the advert only when
	 * it equals "1".
	 */
	String mCharged = null;

	/**
	 * Scale of the shorter screen side against an 800-pixel reference; on a 1080x1920 display it
	 * is 1080 / 800 = 1.35.
	 */
	private float mResScale;

	public GameDelegateImpl(Activity activity) {
		mActivity = activity;
		mDataManager = DataManager.getInstance();
		mLevelManager = LevelManager.getInstance();
		mCharged = mDataManager.loadData("data3");
		paint = new Paint();
		DMInfo = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(DMInfo);
		// The scroll text band spans the full width at the top, with a height of width / 32, e.g.
		// 1080 / 32 = 33.75 pixels.
		mBaseScrollText = new BaseScrollText(0, 0, DMInfo.widthPixels, DMInfo.widthPixels / 32.0f);
		final int size = Math.min(DMInfo.widthPixels, DMInfo.heightPixels);
		mResScale = size / 800.0f;
	}
	
	@Override
	public Scene createScene(int sceneId, Context context, int vScreenWidth, int vScreenHeight) {
		if (sceneId == SCENE_PLAY) {
			return new PlayScene(context, vScreenWidth, vScreenHeight, this);
		} else if (sceneId == SCENE_INFO) {
			return new InfoScene(context, vScreenWidth, vScreenHeight, this);
		} else if (sceneId == SCENE_START) {
			return new StartScene(context, vScreenWidth, vScreenHeight, this);
        } else if (sceneId == SCENE_MAP) {
			return new MapScene(context, vScreenWidth, vScreenHeight, this);
        } else if (sceneId == SCENE_PK) {
			return new PKScene(context, vScreenWidth, vScreenHeight, this);
		}
		return null;
	}

	@Override
	public void onStart() {
		Log.e("TAG", "onStart");
		if (!mIsGameStart) {
			mIsGameStart = true;
			drawThread = new DrawThread(this);
			drawThread.start();
			// Only records SCENE_START; the scene is actually created on the next painted frame.
			initScene(SCENE_START);
			login();
		}
	}
	
	private void initScene(int sceneId) {
		mNextScene = sceneId;
	}

	/**
	 * Makes sure one cached asset exists. A name that resolves outside the cache directory is
	 * refused, a file that GameUtils reports as present is kept without downloading, and a missing
	 * one is fetched from url into the cache. Returns false only on refusal or a failed download.
	 */
	private boolean checkUpdateFile(String localname, String url) {
		boolean ok = true;
		File cacheDir = mActivity.getCacheDir();
		File file = new File(cacheDir.getAbsolutePath() + "/" + localname);
		if (!isInsideDir(cacheDir, file)) {
			return false;
		}
		if (!GameUtils.checkFileExist(mActivity, localname)) {
			if (!GameUtils.downloadToFile(mActivity, url, file)) {
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first; the appended
	 * separator keeps a sibling such as cache2 from passing as inside cache. A name like
	 * "../x.dat" resolves outside and gives false, as does any IOException.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Returns true only when the reply has a config whose version is newer than LevelManager's,
	 * every level, media and pic file is present or downloaded, and the config JSON has been
	 * written to config.json in the cache. A missing section, an empty name or URL, a failed
	 * download or an exception returns false at that point; files fetched before that stay cached,
	 * and the save step is never reached.
	 */
	private boolean checkConfigUpdate(final JSONObject respond) {
		final Context context = mActivity;
		if (respond == null) {
			return false;
		}
		JSONObject config = respond.optJSONObject("config");  
		Log.e("TAG", "config="+config);
		if (config != null) {
			int version = config.optInt("version", 0);
			if (version > mLevelManager.getConfigVersion()) {
				WaitDialog.setTitle("正在更新配置信息...");
				try {
					JSONArray levelConfig = config.optJSONArray("items");
					if (levelConfig == null) {
						return false;
					}
					int length = levelConfig.length();  
			        for(int i=0; i<length; i++) {  
			        	JSONObject item = (JSONObject) levelConfig.get(i);
			    		LevelManager.ContentItem contentItem = new LevelManager.ContentItem(item);
			        	// Each level needs both a .dat content file and a .png cover; the first
			        	// one that cannot be obtained aborts the whole update.
			        	if (!checkUpdateFile(contentItem.localname + ".dat", contentItem.contentUrl)) {
			        		return false;
			        	}
			        	if (!checkUpdateFile(contentItem.localname + ".png", contentItem.coverUrl)) {
			        		return false;
			        	}
			        }
			        JSONObject mediaConfig = (JSONObject) config.opt("media");
			        if (mediaConfig == null) {
			        	return false;
			        }
			        String localname = mediaConfig.optString("localname");
			        String globalUrl = mediaConfig.optString("content");
			        if (TextUtils.isEmpty(localname) || TextUtils.isEmpty(globalUrl)) {
			        	return false;
			        }
			        if (!checkUpdateFile(localname +".dat", globalUrl)) {
			        	return false;
			        }
			        JSONObject picConfig = (JSONObject) config.opt("pic");
			        if (picConfig == null) {
			        	return false;
			        }
			        localname = picConfig.optString("localname");
			        globalUrl = picConfig.optString("content");
			        if (TextUtils.isEmpty(localname) || TextUtils.isEmpty(globalUrl)) {
			        	return false;
			        }
			        if (!checkUpdateFile(localname +".dat", globalUrl)) {
			        	return false;
			        }

					// Written last, so config.json is replaced only after every asset it names is
					// in the cache.
					File file = new File(context.getCacheDir().getAbsolutePath()+"/config.json");
					GameUtils.saveString(context, file, config.toString());
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Does nothing when no network is reported. Otherwise the wait dialog is shown on the main
	 * looper, the blocking login and config check run on a new thread, and their results come back
	 * to the main looper for the rest of the work.
	 */
	private void login() {
		final Context context = mActivity;
		if (GameUtils.checkNetworkAvailable(context)) {
			runOnUIThread(new Runnable() {

				@Override
				public void run() {
					WaitDialog.show(context, "正在登陆...", false);
					GameUtils.runOnNewThread(new Runnable() {
						@Override
						public void run() {
							final JSONObject jsonRet = ProtocolManager.getInstance().login();
							// Computed before returning to the UI thread, since it may download
							// files.
							final boolean updated = checkConfigUpdate(jsonRet);
							
							runOnUIThread(new Runnable() {

								@Override
								public void run() {
									if (updated) {
										// Applied on the UI thread under mLock, so a reload never
										// overlaps a frame.
										LevelManager.getInstance().updateConfig();
									}
									WaitDialog.hide();
									// A null reply means the login failed; only a tip is shown and
									// onLoginEnd is never reached, so no message polling starts.
									if (jsonRet == null) {
										showTip("登陆失败，请检查网络是否正常。");
									} else {
										try {
											String sNotice = jsonRet.optString("notice", "");
											if (!TextUtils.isEmpty(sNotice)) {
												NoticeDialog.show(context, sNotice, GameDelegateImpl.this);
											}
											
											String aboutUrl = jsonRet.optString("about", "");
											if (!TextUtils.isEmpty(aboutUrl)) {
												DataManager.getInstance().setAboutUrl(aboutUrl);
											}
											
											int newuser = jsonRet.optInt("newuser", 0);
											int userId = jsonRet.optInt("userid", 0);
											String userpic = jsonRet.optString("userpic");
											// The avatar is requested at 128 pixels times
											// mResScale, e.g. 128 * 1.35 = 172.8, truncated to
											// 172.
											int size = (int)(128 * mResScale);
											GameUtils.loadBitmap(context, userpic, size, size, new GameUtils.LoadBitmapCallback() {

												@Override
												public void result(Bitmap bitmap,
														String url, String path) {
													if (bitmap != null) {
														DataManager.getInstance().setUserHead(bitmap);
													}
												}
											});
											int selfUid = DataManager.getInstance().getUserId();
											// When the server's user id differs from the local one
											// and the reply is not flagged as new, the player
											// picks which save to keep; each button hides the
											// dialog and calls loginRespond with true or false
											// before onLoginEnd. Otherwise loginRespond gets true
											// directly.
											if (selfUid != userId && newuser == 0) {
												GameUtils.showDialog(context, "服务器上存在该设备的游戏存档，是否确定使用该存档?(注意:选择\"取消\"服务器上存档将会被覆盖！)", 
														"确定", "取消", new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														GameUtils.hideDialog();
														// Posted again rather than run inside the click
														// handler, so that loginRespond and onLoginEnd run
														// while holding mLock.
														runOnUIThread(new Runnable() {

															@Override
															public void run() {
																ProtocolManager.getInstance().loginRespond(jsonRet, true);
																onLoginEnd();
															}
														});
													}
												}, new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														GameUtils.hideDialog();
														runOnUIThread(new Runnable() {

															@Override
															public void run() {
																ProtocolManager.getInstance().loginRespond(jsonRet, false);
																onLoginEnd();
															}
														});
													}
												}, false, false);
											} else {
												ProtocolManager.getInstance().loginRespond(jsonRet, true);
												onLoginEnd();
											}
										} catch (Exception e) {
											// A failure while reading the reply still refreshes
											// the scene's UI data, but onLoginEnd is skipped.
											showTip("未知网络错误");
											e.printStackTrace();
											updateUIData();
										}
									}
								}
							});
						}
					});
				}
			});
		}
	}
	
	/**
	 * Starts the message-polling thread, then, on the calling thread, converts old save data and
	 * refreshes the scene.
	 */
	private void onLoginEnd() {
		GameUtils.runOnNewThread(new Runnable() {
			@Override
			public void run() {
				// The first poll comes 15 seconds after login; the loop wakes every second and
				// sends a request only once the deadline has passed.
				long nextRequestTime = System.currentTimeMillis() + 15 * 1000;
				while (true) {
					final long curTime = System.currentTimeMillis();
					if (curTime > nextRequestTime) {
						try {
							// 获取公告消息
							final JSONObject msgObj = ProtocolManager.getInstance().message();
							if (msgObj != null) {
								// 下一次请求时间间隔
								long nextRequestDelay = msgObj.optInt("nextrequestdelay", 30);
								nextRequestTime = curTime + nextRequestDelay * 1000;
								JSONArray arr = (JSONArray) msgObj.opt("message");
								int length = arr.length();  
						        for(int i=0; i<length; i++) {  
						        	JSONObject item = (JSONObject) arr.get(i);
						        	final String text = item.optString("content");
						        	if (!TextUtils.isEmpty(text)) {
						        		// Only non-empty content strings are queued on the scroll
						        		// text, which onPaint draws each frame.
						        		mBaseScrollText.pushText(text);
						        	}
						        }
							} else {
								nextRequestTime = curTime + 30 * 1000;
							}
						} catch (Exception e) {
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			}
		});
		
		doWithOldData();
		updateUIData();
	}
	
	/**
	 * Turns counters read through getOldGold and getOldLevel into score as gold + 2 * level + 1,
	 * e.g. 50 gold and level 10 give 50 + 20 + 1 = 71. The old data is then cleared and both
	 * counters zeroed, so the bonus is granted once; when neither counter is positive nothing
	 * happens.
	 */
	public void doWithOldData() {
		int gold = mDataManager.getOldGold();
		int level = mDataManager.getOldLevel();
		if (gold > 0 || level > 0) {
			mDataManager.addScore(gold + level * 2 + 1);
			mDataManager.cleanOldData();
			mDataManager.setOldGold(0);
			mDataManager.setOldLevel(0);
			GameUtils.showOk(mActivity, "疯狂猜声版本升级，原有关卡数据会清除，但我们将保留原有"+gold+"个金币 及另外给予"+(2*level+1)+"个金币做补偿");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch is passed on as raw x, y and action, and the event is always reported as consumed,
		// even when there is no scene.
		synchronized (mLock) {
			if (scene != null) {
				scene.onTouchEvent(event.getX(), event.getY(), event.getAction());
			}
			return true;
		}
	}

	@Override
	public void replaceScene(int sceneId) {
		mNextScene = sceneId;
	}

	@Override
	public void runOnUIThread(final Runnable runnable) {
		// The runnable runs on the main looper while holding mLock, so it can never interleave
		// with a frame being painted.
		new Handler(mActivity.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (mLock) {
					runnable.run();
				}
			}
		});
	}
	
	@Override
	public void showAdv() {
		// Adverts appear only on non-smart-TV builds, when mCharged is not "1", and once more than
		// one star has been earned in total.
		if (!MainActivity.sIsSmartTV && (mCharged == null || !"1".equals(mCharged)) && mDataManager.getAllStarCount() > 1) {
			SdkHelper.showAdv(mActivity);
		}
	}

	@Override
	public void onPause() {
		// The flag is set before the lock is taken, so frames painted after it skip drawing even
		// if one is already underway.
		mIsPaused = true;
		synchronized (mLock) {
			if (scene != null) {
				scene.onPause();
			}
		}
	}

	@Override
	public void onResume() {
		mIsPaused = false;
		synchronized (mLock) {
			if (scene != null) {
				scene.onResume();
			}
		}
	}

	@Override
	public void onStop() {
		synchronized (mLock) {
			if (scene != null) {
				scene.onStop();
			}
		}
	}

	@Override
	public boolean onKeyBack() {
		synchronized (mLock) {
			return scene != null ? scene.onKeyBack() : false;
		}
	}

	@Override
	public boolean onKeyLeft() {
		synchronized (mLock) {
			return scene != null ? scene.onKeyLeft() : false;
		}
	}

	@Override
	public boolean onKeyUp() {
		synchronized (mLock) {
			return scene != null ? scene.onKeyUp() : false;
		}
	}

	@Override
	public boolean onKeyRight() {
		synchronized (mLock) {
			return scene != null ? scene.onKeyRight() : false;
		}
	}

	@Override
	public boolean onKeyDown() {
		synchronized (mLock) {
			return scene != null ? scene.onKeyDown() : false;
		}
	}

	@Override
	public boolean onKeyCenter() {
		synchronized (mLock) {
			return scene != null ? scene.onKeyCenter() : false;
		}
	}

	@Override
	public void onPaint(Canvas canvas) {
		synchronized (mLock) {
			if (!mIsPaused) {
				// A pending id that differs from the current one triggers the swap in this frame:
				// the old scene is stopped before the new one is created and started.
				if (mCurrentScene != mNextScene) {
					mCurrentScene = mNextScene;
					initScene(mCurrentScene);
					if (scene != null) {
						scene.onStop();
					}
					scene = createScene(mCurrentScene, mActivity, DMInfo.widthPixels, DMInfo.heightPixels);
					if (scene != null) {
						scene.onStart();
					}
				}
				if (scene != null) {
					scene.onPaint(canvas, paint);
				}
				// Drawn after the scene so the notice line sits on top, and drawn even when there
				// is no scene.
				mBaseScrollText.onPaint(canvas, null);
			}
		}
	}
	
	@Override
	public void updateUIData() {
		synchronized (mLock) {
			if (scene != null) {
				scene.updateUIData();
			}
		}
	}
	
	@Override
	public void showTip(final String tip) {
		// Posts straight to the Activity without mLock, so a tip can appear while a frame is
		// drawing.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void setSurfaceHolder(SurfaceHolder holder) {
		mSurfaceHolder = holder;
	}

	@Override
	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}

}
