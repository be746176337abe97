/*
 * Runs a two-player sound-guessing match screen. It connects through PKProtocol, waits for an
 * opponent, and for each round plays the question's sound, shows four answer buttons and sends the
 * chosen answer. At the end it shows a result panel. Server messages arrive as JSON in
 * onRecvProtocol, which updates the two PlayerInfo records, the round and prop fields, and moves
 * status through connect, find player, ready, playing and end. onPaint, onTouchEvent and keyMove
 * all branch on that status, and touches and the center key both end in callAction. onStart has to
 * run first, because it creates the bitmaps, buttons, visualizer and protocol that every other
 * method uses.
 */
package com.talmevio.guesssound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.talmevio.util.DisplayUtil;
import com.talmevio.util.GameUtils;
import com.talmevio.visualizer.VisualizerManage;

import org.json.JSONObject;

/**
 * A Scene whose lifecycle hooks (onStart, onPause, onResume, onStop) and input hooks (touch, arrow
 * keys, center, back) are overridden to drive one match. Buttons are selected through the
 * inherited doChangeSelectButton and m_selectButton.
 */
public class PKScene extends Scene {
	static final String TAG = "PKScene";
	

	Paint answerPaint;
	Paint deleteBtnPaint;
	
	Paint textPaint;
	Paint userinfoPaint;
	Paint infoPaint;
	Paint resultPaint;
	Paint levelPaint;
	private Paint scorePaint;
	Paint userPaint;

	Bitmap map_title;
	Bitmap vbg;
	Bitmap bg;
	Bitmap playImage;
	Bitmap playSelImage;
	Bitmap stopImage;
	Bitmap stopSelImage;
	Bitmap showBgImage;
	Bitmap titleImage;
	Bitmap tipImage;
	Bitmap tipPressImage;
	Bitmap tip2Image;
	Bitmap tip2PressImage;
	Bitmap helpImage;
	Bitmap helpPressImage;
	Bitmap finishImage;
	Bitmap textBgImage, textBgPressImage;
	Bitmap changeInPressImage, changeOutPressImage;
	Bitmap changeInImage, changeOutImage;
	Bitmap backImage, backPressImage;
	Bitmap deleteImage, deletePressImage;
	Bitmap scoreImage;
	Bitmap scoreSelImage;
	Bitmap iconImage;
	Typeface font;
	
	Bitmap head_bg;
	private Bitmap default_head;
	
	Bitmap pk_a_bg;
	Bitmap pk_a_bg_sel;
	Bitmap pk_a_bg_right;
	Bitmap pk_a_bg_error;
	Bitmap pk_result_bg;
	Bitmap title_bg2;
	Bitmap pk_vs;
	Bitmap pk_score_bg;
	BaseButton btn_a0;
	BaseButton btn_a1;
	BaseButton btn_a2;
	BaseButton btn_a3;
	private Bitmap pk_next;
	private Bitmap pk_next_p;
	private Bitmap rankImage;
	private Bitmap rankSelImage;
	private Bitmap pk_del;
	private Bitmap pk_del_p;
	
	private BaseButton scoreButton;
	BaseButton deleteAnswerButton;
	Rect visualizerRect;
	VisualizerManage visualizerManage;
	private BaseButton nextButton;
	private BaseButton rankButton;
	private BaseButton playButton;
	
	float mPlayerPosX;
	float mPlayerPosY;
	float mMePosX;
	float mMePosY;
	
	/**
	 * Both records are created once in the constructor and updated in place, so painting never
	 * sees null even before the first server message.
	 */
	PlayerInfo mMe;
	PlayerInfo mPlayer;
	
	/**
	 * The four answer texts of the current question, index 0..3 matching btn_a0..btn_a3. It is
	 * rebuilt on every question message.
	 */
	String[] mAnswer;
	/**
	 * The round number compared against each message's qround to drop stale replies. It is shown
	 * to the user as mRound + 1, so a room qround of 0 is displayed as round 1.
	 */
	int mRound;
	int mTotalRound;
	/**
	 * The round length in seconds. The countdown in onPaint multiplies it by 1000 and measures
	 * from mRoundStartTime.
	 */
	int mRoundTime;
	long mRoundReadyStartTime;
	long mRoundStartTime;
	boolean mSuper;
	/**
	 * 1 is a win, 0 a loss and 2 a draw. Any other value, including a missing pkwin, keeps the
	 * default 0 and is shown as a loss.
	 */
	int mResultWin;
	int mResultTime;
	/**
	 * The zero-based index of the correct answer. The server sends it 1-based, so a result of 3
	 * becomes 2 and highlights btn_a2. A missing result gives -2, which matches no button.
	 */
	private int mRightResult;
	/**
	 * When this is 1, the delete-answer button is drawn, responds to touch and can be reached by
	 * the down key. Any other value hides it.
	 */
	int mPropState;
	/**
	 * The coin price shown on the delete button. It is checked against the local balance before
	 * the request, and deducted locally once the server confirms a deletion.
	 */
	int mPropPrice;
	String mTip;
	String mTipWord;
	private int mRankUp;
	private int mRoomId;
	/**
	 * The 0..3 index the player picked. It is sent to the server and used to paint the wrong
	 * choice with the error background.
	 */
	private int mMeSelectAnswer;
	String mPropText;
	String mQuestionUrl;
	
	/**
	 * Holds one of the STATUS_ constants. It is assigned only inside setStatus, so every
	 * transition also runs that method's side effects.
	 */
	int status;
	/**
	 * mPtCount (0..3 dots) and mPtTick (last change time) are shared by every paintTextWait call,
	 * so all waiting texts on screen animate in step.
	 */
	int mPtCount;
	long mPtTick;
	
	static final int STATUS_CONNECT = 0;
	static final int STATUS_FIND_PLAYER = 1;
	static final int STATUS_PK_READY = 2;
	static final int STATUS_PKING = 3;
	static final int STATUS_PK_END = 4;
	
	/**
	 * Values of PlayerInfo.state as sent in the server's state field. PLAYER_UNREPLY is also set
	 * locally the moment an answer is sent.
	 */
	static final int PLAYER_READY = 0;
	static final int PLAYER_UNREPLY = 1;
	static final int PLAYER_REPLIED = 2;
	static final int PLAYER_OFFLINE = 3;
	
	PKProtocol mPKProtocol;
	PKProtocol.PKProtocolCallback mPKProtocolCallback;
	
	/**
	 * Cleared for every new question. With it null, startGetSoundPlay always takes the URL path.
	 */
	private byte[] mSoundData;
	
	/**
	 * onStart sets this and then calls onResume, so the first resume only clears the flag. Later
	 * resumes stop playback and reset the play button.
	 */
	boolean bOnStart = false;
	
	/**
	 * Mirrors one player's fields from the server JSON. updatePlayerInfo keeps the old value of
	 * any field the message leaves out.
	 */
	class PlayerInfo {
		public int userid;
		public String usernick;
		private String userpic;
		public String usertitle;
		public int win;
		public int draw;
		public int lose;
		public int currscore;
		public int reward;
		public int pkscore;
		public int state;
		public int error;
		/**
		 * The head accessors are synchronized because the head is set from the image-load callback
		 * and read by the paint methods.
		 */
		public synchronized void setHead(Bitmap bmp) {
			head = bmp;
		}
		public synchronized Bitmap getHead() {
			return head;
		}
		private Bitmap head;
		/**
		 * Set while a head download is running so updatePlayerInfo does not start a second one.
		 */
		private boolean headLoading;
		public PlayerInfo() {
			headLoading = false;
		}
	}
	
	/**
	 * Only the two player records are made here. Bitmaps, buttons and the protocol wait for
	 * onStart, so no other method may run before it.
	 */
	PKScene(Context context, int vScreenWidth, int vScreenHeight,
			GameDelegate callback) {
		super(context, vScreenWidth, vScreenHeight, callback);
		mMe = new PlayerInfo();
		mPlayer = new PlayerInfo();
	}

	/**
	 * Lays out everything from the screen size and resource scale, then builds the protocol
	 * callback and starts connecting. Ends by calling onResume, which this first time only clears
	 * bOnStart.
	 */
	@SuppressLint("UseSparseArrays")
	@Override
	public void onStart() {
		super.onStart();
		float resScale = mResScale;
		bOnStart = true;
		// The horizontal center. The four answer buttons, the delete button and the result panel
		// are placed around it.
		float midLine = m_ScreenWidth/2f;
		
		// 标题背景
		title_bg2 = mBitmapPool.addBitmap(R.drawable.title_bg2, resScale * 0.8f);
		
		// 音浪显示界限和大小
		float visualizerSize = (250f * Math.min(midLine, m_ScreenSize) / 480f);
		// A 2% border, about 6 pixels for a 333-pixel square. It also sets the gaps between the
		// answer buttons and their distance below the square.
		int vbg_border = (int) (visualizerSize * 0.02f);
		int vbg_start_x = ((int) (m_ScreenWidth - visualizerSize)) / 2;
		// The square starts below the title band (one eighth of the height) plus half the title
		// plate, so the player plates drawn on that line do not overlap it.
		int vbg_start_y = ((int) m_ScreenHeight/8) + vbg_border + title_bg2.getHeight()/2;
		visualizerRect = new Rect();
		visualizerRect.set(vbg_start_x, vbg_start_y, vbg_start_x+((int) visualizerSize), vbg_start_y+((int) visualizerSize));
		// Created only when absent, so a second onStart on the same scene reuses the existing
		// manager. Its drawing area is the square inset by the border on every side.
		if (visualizerManage == null) {
			VisualizerManage.ENABLE_VISUALIZER = false;
			visualizerManage = new VisualizerManage(m_context,
					new Rect(visualizerRect.left + vbg_border, visualizerRect.top + vbg_border,
							visualizerRect.right - vbg_border, visualizerRect.bottom - vbg_border));
		}
		
		// The base text size is 24 at a screen size of 480 and scales linearly, so 720 gives 36.
		// The other paints copy textPaint and then change color and size.
		float text_size = 24 * m_ScreenSize / 480;
		font = Typeface.create("宋体", Typeface.BOLD);
		textPaint = new Paint();
		textPaint.setTypeface(font);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(text_size);
		textPaint.setAntiAlias(true);
		userinfoPaint = new Paint(textPaint);
		userinfoPaint.setColor(Color.WHITE);
		userinfoPaint.setTextSize(text_size*0.7f);
		
		answerPaint = new Paint(textPaint);
		answerPaint.setColor(0xFF0E69AE);
		answerPaint.setTextSize(text_size);
		resultPaint = new Paint(textPaint);
		resultPaint.setColor(0xFF0E69AE);
		resultPaint.setTextSize(text_size);
		levelPaint = new Paint(textPaint);
		levelPaint.setColor(Color.rgb(6, 142, 210));
		levelPaint.setTextSize(text_size);
		scorePaint = new Paint(textPaint);
		scorePaint.setColor(Color.rgb(255, 255, 255));
		scorePaint.setTextSize(20 * m_ScreenSize / 480);
		deleteBtnPaint = new Paint(textPaint);
		deleteBtnPaint.setColor(Color.rgb(6, 142, 210));
		deleteBtnPaint.setTextSize(text_size*0.7f);
		infoPaint = new Paint(textPaint);
		infoPaint.setColor(Color.rgb(64, 64, 64));
		infoPaint.setTextSize(text_size*1.5f);
		
		userPaint = new Paint(textPaint);
		userPaint.setColor(Color.rgb(64, 64, 64));
		userPaint.setTextSize(text_size*0.7f);
		
		// Start time for the decode-time log written after the bitmaps are loaded.
		long start =System.currentTimeMillis();
		bg  = mBitmapPool.addBitmap(R.drawable.bg, (int) m_ScreenWidth, (int) m_ScreenHeight, true);
		map_title = mBitmapPool.addBitmap(R.drawable.map_title, (int) m_ScreenWidth, (int) m_ScreenHeight/8, true);
		vbg = mBitmapPool.addBitmap(R.drawable.vbg, (int) visualizerSize, (int) visualizerSize);
		
		playImage = mBitmapPool.addBitmap(R.drawable.play, resScale);
		playSelImage = mBitmapPool.addBitmap(R.drawable.play_sel, resScale);
		stopImage = mBitmapPool.addBitmap(R.drawable.stop, resScale);
		stopSelImage = mBitmapPool.addBitmap(R.drawable.stop_sel, resScale);
		showBgImage = mBitmapPool.addBitmap(R.drawable.show_bg, resScale);
		textBgImage = mBitmapPool.addBitmap(R.drawable.text_bg, resScale);
		textBgPressImage = mBitmapPool.addBitmap(R.drawable.text_bg_sel, resScale);
		finishImage = mBitmapPool.addBitmap(R.drawable.finish, resScale);
		titleImage = mBitmapPool.addBitmap(R.drawable.title, resScale);
		tipImage = mBitmapPool.addBitmap(R.drawable.tip, 0.7f * resScale);
		tipPressImage = mBitmapPool.addBitmap(R.drawable.tip_s, 0.7f * resScale);
		tip2Image = mBitmapPool.addBitmap(R.drawable.tip2, 0.7f * resScale);
		tip2PressImage = mBitmapPool.addBitmap(R.drawable.tip2_s, 0.7f * resScale);
		helpImage = mBitmapPool.addBitmap(R.drawable.help, 0.9f * resScale);
		helpPressImage = mBitmapPool.addBitmap(R.drawable.help_s, 0.9f * resScale);
		
		scoreImage = mBitmapPool.addBitmap(R.drawable.score, resScale);
		scoreSelImage = mBitmapPool.addBitmap(R.drawable.score_sel, resScale);
		iconImage = mBitmapPool.addBitmap(R.drawable.game_coin, resScale);
		
		// 用户头像背景和默认头像
		int head_bg_size = ((int) (128 * resScale * 1.02f));
		head_bg = mBitmapPool.addBitmap(R.drawable.head_bg, head_bg_size, head_bg_size);
		default_head = mBitmapPool.addBitmap(R.drawable.default_head, head_bg_size, head_bg_size);
		
		pk_a_bg = mBitmapPool.addBitmap(R.drawable.pk_a_bg, resScale);
		pk_a_bg_sel = mBitmapPool.addBitmap(R.drawable.pk_a_bg_sel, resScale);
		pk_a_bg_right = mBitmapPool.addBitmap(R.drawable.pk_a_bg_right, resScale);
		pk_a_bg_error = mBitmapPool.addBitmap(R.drawable.pk_a_bg_error, resScale);

		pk_result_bg = mBitmapPool.addBitmap(R.drawable.pk_result_bg, resScale);
		pk_vs = mBitmapPool.addBitmap(R.drawable.pk_vs, resScale);
		pk_score_bg = mBitmapPool.addBitmap(R.drawable.pk_score_bg, resScale);
		
		// The four buttons sit in one row 6 borders below the square. A0 and A1 are left of
		// midLine and A2 and A3 right of it. Because A1 ends at midLine - border and A2 starts at
		// midLine + border, each neighbouring pair is 2 borders apart.
		btn_a0 = new BaseButton(pk_a_bg, midLine - 3*vbg_border - 2*pk_a_bg.getWidth(), visualizerRect.bottom + 6*vbg_border);
		btn_a0.setSelectBitmap(pk_a_bg_sel);
		btn_a1 = new BaseButton(pk_a_bg, midLine - vbg_border - pk_a_bg.getWidth(), visualizerRect.bottom + 6*vbg_border);
		btn_a1.setSelectBitmap(pk_a_bg_sel);
		btn_a2 = new BaseButton(pk_a_bg, midLine + vbg_border, visualizerRect.bottom + 6*vbg_border);
		btn_a2.setSelectBitmap(pk_a_bg_sel);
		btn_a3 = new BaseButton(pk_a_bg, midLine + 3*vbg_border + pk_a_bg.getWidth(), visualizerRect.bottom + 6*vbg_border);
		btn_a3.setSelectBitmap(pk_a_bg_sel);
		
		pk_next = mBitmapPool.addBitmap(R.drawable.pk_next, resScale);
		pk_next_p = mBitmapPool.addBitmap(R.drawable.pk_next_p, resScale);
		rankImage = mBitmapPool.addBitmap(R.drawable.start_rank3, resScale);
		rankSelImage = mBitmapPool.addBitmap(R.drawable.start_rank3_p, resScale);
		pk_del = mBitmapPool.addBitmap(R.drawable.pk_del, resScale*0.7f);
		pk_del_p = mBitmapPool.addBitmap(R.drawable.pk_del_p, resScale*0.7f);
		
		// Centered horizontally, and vertically halfway between the bottom of the answer row and
		// the bottom of the screen.
		deleteAnswerButton = new BaseButton(pk_del, 
				midLine - pk_del.getWidth()*0.5f,
				(m_ScreenHeight + (visualizerRect.bottom + 6*vbg_border + pk_a_bg.getHeight())) * 0.5f - pk_del.getHeight()*0.5f);
		deleteAnswerButton.setSelectBitmap(pk_del_p);
		// The coin counter is anchored to the bottom-left corner.
		scoreButton = new BaseButton(scoreImage, 0, m_ScreenHeight - scoreImage.getHeight());
		scoreButton.setSelectBitmap(scoreSelImage);
		// Next and rank start at 0,0. paintPKResult sets their real position on every frame it
		// draws.
		nextButton = new BaseButton(pk_next, 0, 0);
		nextButton.setSelectBitmap(pk_next_p);
		rankButton = new BaseButton(rankImage, 0, 0);
		rankButton.setSelectBitmap(rankSelImage);
		
		Log.e("TAG", "decode time:" + (System.currentTimeMillis() - start));
		
		// The play button is centered on the visualizer square.
		playButton = new BaseButton(playImage,
				vbg_start_x + visualizerRect.width()/2 - playImage.getWidth() / 2,
				vbg_start_y + visualizerRect.height()/2 - playImage.getHeight() / 2);
		playButton.setSelectBitmap(playSelImage);
		
		// All network events come through this one callback. It is kept in a field so a new
		// PKProtocol for the next match can reuse it.
		mPKProtocolCallback = new PKProtocol.PKProtocolCallback()
		{
			@Override
			public void onConnected()
			{
				// A successful connection immediately starts the opponent search through
				// setStatus.
				setStatus(STATUS_FIND_PLAYER);
			}
			
			@Override
			public void onReceive(JSONObject recv)
			{
				onRecvProtocol(recv);
			}
			
			@Override
			public void onClose()
			{
				// In the end state the result panel is already up, so a closing connection shows
				// no dialog. In every other state the user is told and sent back to the start
				// scene.
				if (status != STATUS_PK_END) {
					GameUtils.showDialog(m_context, "网络连接已断开", "确定", "", 
							new View.OnClickListener() {
										public void onClick(View v) {
											GameUtils.hideDialog();
											m_scene_callback.replaceScene(GameDelegateImpl.SCENE_START);									
								}},
							null, false, true);
				}
			}
			
			@Override
			public void onError(int errCode, String errMessage)
			{
				// The empty branch deliberately swallows errors while the result is shown. In
				// other states errors and protocol faults both lead back to the start scene.
				if (status == STATUS_PK_END) {
					// 结算状态，有可能连接被服务器关闭，忽略该错误
				} else {
					// 其它状态则提示错误
					GameUtils.showDialog(m_context, errMessage, "确定", "",
							new View.OnClickListener() {
								public void onClick(View v) {
									GameUtils.hideDialog();
									m_scene_callback.replaceScene(GameDelegateImpl.SCENE_START);
								}
							},
							null, false, false);
				}
			}
		};

		// The protocol must exist before setStatus(STATUS_CONNECT), because that call invokes
		// mPKProtocol.connect().
		mPKProtocol = new PKProtocol();
		mPKProtocol.init(m_scene_callback, mPKProtocolCallback);
		
		setStatus(STATUS_CONNECT);
		
		onResume();
	}

	/**
	 * Dispatches on type: 0 opponent found, 3 next question, 1 own answer result, 2 opponent
	 * answered, 4 match over, 5 delete-answer reply, 6 server error. A missing type becomes -1 and
	 * ends in the protocol-type error. Any exception, such as a null room or question object being
	 * read, is reported as a protocol error through onError.
	 */
	private void onRecvProtocol(JSONObject recv) {
		try {
			Log.e("TAG", "onRecvProtocol:" + recv.toString());
			int type = recv.optInt("type", -1);
			if (type == 0) {
				// 匹配对手
				JSONObject room = (JSONObject)recv.opt("room");
				JSONObject player = (JSONObject)recv.opt("player");
				JSONObject me = (JSONObject)recv.opt("me");
				updatePlayerInfo(mPlayer, player);
				updatePlayerInfo(mMe, me);
				mSuper = room.optInt("super", 0) != 0;
				mRoomId = room.optInt("roomid", 0);
				mTotalRound = room.optInt("qno", 0);
				mRound = room.optInt("qround", -1);
				mRoundTime = room.optInt("qtime", 0);
				
				// Playback from a previous match is stopped before the ready screen appears.
				visualizerManage.stopPlay();
				
				setStatus(STATUS_PK_READY);
			} else if (type == 3) {
				// 加载下一轮的题目
				JSONObject player = (JSONObject)recv.opt("player");
				JSONObject me = (JSONObject)recv.opt("me");
				JSONObject room = (JSONObject)recv.opt("room");
				JSONObject question = (JSONObject)recv.opt("question");
				JSONObject prop = (JSONObject)recv.opt("prop");
				
				updateProp(prop);
				updatePlayerInfo(mPlayer, player);
				updatePlayerInfo(mMe, me);
				// A question without a room object keeps the current round number.
				if (room != null) mRound = room.optInt("qround", mRound);
				
				// 题目
				mQuestionUrl = question.optString("resurl", "");
				mTip = question.optString("tip", "");
				mTipWord = question.optString("tipword", "");
				mAnswer = new String[4];
				mAnswer[0] = question.optString("a1", "");
				mAnswer[1] = question.optString("a2", "");
				mAnswer[2] = question.optString("a3", "");
				mAnswer[3] = question.optString("a4", "");
				
				btn_a0.setText(mAnswer[0]);
				btn_a1.setText(mAnswer[1]);
				btn_a2.setText(mAnswer[2]);
				btn_a3.setText(mAnswer[3]);
				
				// All four are shown again because a delete-answer reply in the previous round may
				// have hidden one.
				btn_a0.setVisible(true);
				btn_a1.setVisible(true);
				btn_a2.setVisible(true);
				btn_a3.setVisible(true);
				
				// Moves key focus to the first visible answer, which is A0 here since all four are
				// visible.
				setFocusOnItemA();
				
				playButton.setState(0, stopImage, stopSelImage);
				
				mSoundData = null;
				visualizerManage.stopPlay();
				
				// checkHttp true makes playback load from mQuestionUrl rather than cached bytes.
				startGetSoundPlay(true);
				
				// Status is changed last, so the round timer starts only after the buttons and
				// sound are set up.
				setStatus(STATUS_PKING);
				
			} else if (type == 1) {
				// 自已回答阶段，将服务器返回的回答结果总计给自已。
				JSONObject me = (JSONObject)recv.opt("me");
				JSONObject answer = (JSONObject)recv.opt("answer");
				
				// 服务器返回的轮数
				int round = answer.optInt("qround", -1);
				// 服务器返回的答案:1~4 -> 0~3
				int result = answer.optInt("result", -1);
				// 回答是否正确
				int error = answer.optInt("error", -1);
				// 记录正确答案（-1是应为服务器的通知从1开始）
				mRightResult = result - 1;
				
				// Replies for another round are ignored for the player fields. mRightResult is
				// recorded before this check, whatever round the reply names.
				if (mRound == round) {
					updatePlayerInfo(mMe, me);
					// error is 0 for right, 1 for wrong and 2 for timeout, matching the texts in
					// paintResultWithState.
					mMe.error = error;
				}
			} else if (type == 2){
				// 收到对方发来的回答完毕协议
				JSONObject player = (JSONObject)recv.opt("player");
				JSONObject answer = (JSONObject)recv.opt("answer");
				
				// 服务器返回的轮数
				int round = answer.optInt("qround", -1);
				if (mRound == round) {
					updatePlayerInfo(mPlayer, player);
					
					mPlayer.error = answer.optInt("error", -1);
				}
			} else if (type == 4){
				// The old title is captured before the update. The message appears only when both
				// old and new titles are non-empty and differ, so a first title gained from empty
				// is not announced.
				String usertitle = mMe.usertitle;
				JSONObject me = (JSONObject)recv.opt("me");
				updatePlayerInfo(mMe, me);
				
				JSONObject player = (JSONObject)recv.opt("player");
				updatePlayerInfo(mPlayer, player);
				
				if (!TextUtils.isEmpty(usertitle) && !TextUtils.isEmpty(mMe.usertitle)) {
					if (!mMe.usertitle.equals(usertitle)) {
						GameUtils.showOk(m_context, "恭喜您获得新的称号\"" + mMe.usertitle + "\"!");
					}
				}
				
				JSONObject result = (JSONObject)recv.opt("result");
				mResultWin = result.optInt("pkwin", 0);
				mResultTime = result.optInt("time", 0);
				
				mRankUp = 0;
				
				// A smaller rank number is better. Old 120 and new 95 give mRankUp 25, which is
				// displayed. A worse rank gives a negative value, which paintPKResult does not
				// show. A missing field keeps the old rank, so mRankUp stays 0.
				int oldRankPKScore = mDataManager.getRankPKScore();
				int newRankPkScore = me.optInt("userpkscorerank", oldRankPKScore);
				if (newRankPkScore != oldRankPKScore) {
					mDataManager.setRankPKScore(newRankPkScore);
					mRankUp = oldRankPKScore - newRankPkScore;
				}
				
				// The totals from the final me record are stored locally, and RankDialog's cached
				// ranking is cleared since the scores changed.
				mDataManager.setPKLose(mMe.lose);
				mDataManager.setPKWin(mMe.win);
				mDataManager.setPKDraw(mMe.draw);
				mDataManager.setPKScore(mMe.pkscore);
				RankDialog.cleanRankInfo();
				
				visualizerManage.stopPlay();
				
				// Key focus is put on the next button before the status flips to the end screen.
				setSelOnItem(ITEM_END_NEXT);
				
				setStatus(STATUS_PK_END);
			} else if (type == 5) {
				// 删除一选项
				int qround = recv.optInt("qround", -1);
				// needGold is read before updateProp because the prop in the same message may
				// change the price. errorid 1..4 names the answer the server removed, and only
				// then are the coins deducted locally. Any other errorid changes nothing.
				if (qround == mRound) {
					JSONObject prop = (JSONObject)recv.opt("prop");
					int needGold = mPropPrice;
					
					updateProp(prop);
					
					int errorid = recv.optInt("errorid", -1);
					if (errorid >= 1) {
						switch (errorid) {
						case 1:
							btn_a0.setVisible(false);
							break;
						case 2:
							btn_a1.setVisible(false);
							break;
						case 3:
							btn_a2.setVisible(false);
							break;
						case 4:
							btn_a3.setVisible(false);
							break;
						}
						
						mDataManager.useScore(needGold);
					}
				}
				
			} else if (type == 6){
				// The connection is closed first. Since status is not the end state, onError then
				// shows the server's tips text and leads back to the start scene.
				mPKProtocol.closeConnect();
				String tips = recv.optString("tips", "未知错误");
				mPKProtocolCallback.onError(0, tips);
			} else {
				mPKProtocolCallback.onError(0, "协议类型错误");
			}
		} catch (Exception e) {
			mPKProtocolCallback.onError(0, "协议异常");
		}
	}
	
	/**
	 * A null prop leaves the previous title, state and price in place. optString without a default
	 * gives an empty title when the key is absent.
	 */
	private void updateProp(JSONObject prop)
	{
		if (prop != null) {
			mPropText = prop.optString("title");
			mPropState = prop.optInt("visible", 0);
			mPropPrice = prop.optInt("mount", 0);
		}
	}
	
	/**
	 * A null data object changes nothing. For each key present the field is replaced, and the old
	 * value is kept otherwise.
	 */
	private void updatePlayerInfo(PlayerInfo info, JSONObject data) {
		if (data != null) {
			info.userid = data.optInt("userid", info.userid);
			// another player's picture replaces the head shown
			if (!TextUtils.equals(data.optString("userpic", info.userpic), info.userpic)) info.setHead(null);
			info.usernick = data.optString("usernick", info.usernick);
			info.userpic = data.optString("userpic", info.userpic);
			info.usertitle = data.optString("usertitle", info.usertitle);
			info.win = data.optInt("win", info.win);
			info.draw = data.optInt("draw", info.draw);
			info.lose = data.optInt("lose", info.lose);
			info.currscore = data.optInt("currscore", info.currscore);
			info.reward = data.optInt("reward", info.reward);
			info.pkscore = data.optInt("pkscore", info.pkscore);
			info.state = data.optInt("state", info.state);
			// headLoading keeps a second load of the same head from starting while one is in flight. If
			// the load fails, head stays null and the next update tries again.
			if (!info.headLoading && info.head == null && !TextUtils.isEmpty(info.userpic)) {
				info.headLoading = true;
				// Heads are requested at 128 * mResScale, the same base size the paint methods use
				// for the head circle.
				int size = (int)(128 * mResScale);
				GameUtils.loadBitmap(m_context, info.userpic, size, size, new GameUtils.LoadBitmapCallback() {
					@Override
					public void result(Bitmap bmp, String imageUrl, String path) {
						info.headLoading = false;
						if (bmp != null) {
							info.setHead(bmp);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Stores the new status and runs its side effect. Connect and find-player start network calls.
	 * Ready and playing record the time their phase began, used by the countdown. The end state
	 * has no side effect.
	 */
	private void setStatus(int status) {
		this.status = status;
		
		if (status == STATUS_CONNECT) {
			// 连接服务器
			mPKProtocol.connect();
		}
		
		if (status == STATUS_FIND_PLAYER) {
			// 开始寻找对手
			mPKProtocol.pkFindPlayer();
		}
		
		if (status == STATUS_PK_READY) {
			// 开始一轮比赛
			mRoundReadyStartTime = System.currentTimeMillis();
		}
		
		if (status == STATUS_PKING) {
			// 开始答题
			mRoundStartTime = System.currentTimeMillis();
		}
	}
		
	/**
	 * The background, title band and visualizer frame are drawn in every state. In the end state
	 * the result panel is painted over them, after the status-specific branches.
	 */
	@Override
	public void onPaint(Canvas canvas, Paint paint) {
		// 背景
		canvas.drawBitmap(bg, 0, 0, null); // 背景
		canvas.drawBitmap(map_title, 0, 0, null); // 标题图标
		canvas.drawBitmap(vbg, visualizerRect.left, visualizerRect.top, null); // 音浪背景
		
		if (status == STATUS_CONNECT || status == STATUS_FIND_PLAYER) {
			RectF rect = new RectF(0, visualizerRect.bottom, m_ScreenWidth, m_ScreenHeight);
			
			infoPaint.setColor(0xFF0E69AE);
			paintTextWait(canvas, rect, "正在匹配对手", infoPaint);
			
			if (status == STATUS_CONNECT) {
			} else {
			}
		} else if (status == STATUS_PK_READY) {
			// 当前轮数
			paintTopTitle(canvas, m_ScreenWidth/2, 0, "第" + (mRound + 1) + "轮", "准备");
			
			paintPlayerInfo(canvas, mMe, true);
			paintPlayerInfo(canvas, mPlayer, false);
			
			// The ready screen splits the area below the visualizer at its vertical midpoint. The
			// round text goes above that midpoint, and the double-score note below it only for
			// super rounds.
			float start_y = (m_ScreenHeight + visualizerRect.bottom) * 0.5f;
			float pk_ready_frame_padding = (m_ScreenWidth - visualizerRect.bottom) / 16;
			RectF rect = new RectF(0, visualizerRect.bottom + pk_ready_frame_padding, m_ScreenWidth, start_y);
			
			infoPaint.setColor(0xFF0E69AE);
			DisplayUtil.drawText(rect, "第" + (mRound + 1) + "轮", infoPaint, Align.CENTER, 0, canvas);
			
			if (mSuper) {
				RectF rect2 = new RectF(0, start_y, m_ScreenWidth, m_ScreenHeight - pk_ready_frame_padding);
				DisplayUtil.drawText(rect2, "本轮得分翻倍", infoPaint, Align.CENTER, 0, canvas);
			}
		} else if (status == STATUS_PKING) {
			// 当前轮数
			long now = System.currentTimeMillis();
			// The remaining time is rounded up to whole seconds. With a 10-second round and 3.2 s
			// elapsed, 6800 ms becomes (6800 + 999) / 1000 = 7. At zero or below, the end text
			// replaces the number.
			long states_delta = now - mRoundStartTime;
			long timeleft = mRoundTime * 1000 - states_delta;
			if (timeleft <= 0) {
				timeleft = 0;
			} else {
				timeleft = (timeleft + 999) / 1000;
			}
			paintTopTitle(canvas, m_ScreenWidth/2, 0, "第" + (mRound + 1) + "轮", 
					timeleft <= 0 ? "结束" : "" + timeleft);
			
			// 题目和答案
			answerPaint.setColor(0xFF0E69AE);
			
			drawTextButton(canvas, 0, answerPaint);
			drawTextButton(canvas, 1, answerPaint);
			drawTextButton(canvas, 2, answerPaint);
			drawTextButton(canvas, 3, answerPaint);
			
			// Inside the delete button, a coin icon 80% of the button height is scaled by its
			// aspect ratio and placed 2 icon widths before the right edge. The price fills the
			// next 0.8 icon width, and the prop title runs from 20% into the button up to the
			// icon.
			if (mPropState == 1) {
				deleteAnswerButton.onPaint(canvas, null);
				float start_x = deleteAnswerButton.m_x + pk_del.getWidth() * 0.2f;
				String text = mPropText;
				
				float icon_cy = pk_del.getHeight() * 0.8f;
				float icon_cx = (float) iconImage.getWidth() / iconImage.getHeight() * icon_cy;
				float img_start_x = deleteAnswerButton.m_x + pk_del.getWidth() - (2*icon_cx);
				Rect src = new Rect(0, 0, iconImage.getWidth(), iconImage.getHeight());
				float start_y = deleteAnswerButton.m_y + (pk_del.getHeight() - icon_cy) * 0.5f;
				RectF dstbmp = new RectF(img_start_x, start_y, img_start_x + icon_cx, start_y + icon_cy);
				canvas.drawBitmap(iconImage, src, dstbmp, null);
				
				deleteBtnPaint.setTextSize(20 * m_ScreenSize / 480);
				RectF dst = new RectF(img_start_x + icon_cx, start_y, img_start_x + 1.8f*icon_cx, start_y + icon_cy);
				DisplayUtil.drawText(dst, "" + mPropPrice, deleteBtnPaint, Align.CENTER, 0, canvas);
				
				RectF dst1 = new RectF(start_x, start_y, img_start_x, start_y + icon_cy);
				deleteBtnPaint.setTextSize(16 * m_ScreenSize / 480);
				DisplayUtil.drawText(dst1, text, deleteBtnPaint, Align.LEFT, 0, canvas);
			}
			
			// 金币
			scoreButton.onPaint(canvas, paint);
			// The counter shows the locally stored coin balance, formatted by NumberItem, in the
			// right 60% of the score image.
			String score = "" + NumberItem.getShowValue(mDataManager.getScore());
			scorePaint.setColor(Color.rgb(255, 255, 255));
			scorePaint.setTextSize(20 * m_ScreenSize / 480);
			RectF dst = new RectF(scoreButton.m_x + scoreImage.getWidth()*0.4f, scoreButton.m_y,
					scoreButton.m_x + scoreImage.getWidth(), scoreButton.m_y + scoreImage.getHeight());
			DisplayUtil.drawText(dst, score, scorePaint, Align.CENTER, 0, canvas);
			
			paintPlayerInfo(canvas, mMe, true);
			paintPlayerInfo(canvas, mPlayer, false);
			
			// 播放音乐
			if (visualizerManage.isPlay()) {
				playButton.setState(0, stopImage, stopSelImage);
			} else {
				playButton.setState(1, playImage, playSelImage);
			}
			playButton.onPaint(canvas, paint);
			
			visualizerManage.onPaint(canvas);
			
			// Each player's answer status is drawn in the free strip beside the visualizer: own
			// status on the left, the opponent's on the right.
			paintResultWithState(canvas, new RectF(0, visualizerRect.top,
					visualizerRect.left, visualizerRect.bottom), mMe.state, mMe.error, infoPaint);
			paintResultWithState(canvas, new RectF(visualizerRect.right, visualizerRect.top,
					m_ScreenWidth, visualizerRect.bottom), mPlayer.state, mPlayer.error, infoPaint);
		}
		
		if (status == STATUS_PK_END) {
			paintPKResult(canvas);
		}
		
	}

	/**
	 * Paints answer button item 0..3. Other values draw nothing. After this player's answer is
	 * judged, the button's bitmap is swapped for this frame only and then restored. A wrong answer
	 * (error 1) marks the correct button green and the chosen one with the error bitmap. A correct
	 * answer marks only the correct one. A timeout (error 2) changes nothing.
	 */
	private void drawTextButton(Canvas canvas, int item, Paint p) {
		BaseButton button;
		switch (item)
		{
		case 0:
			button = btn_a0;
			break;
		case 1:
			button = btn_a1;
			break;
		case 2:
			button = btn_a2;
			break;
		case 3:
			button = btn_a3;
			break;
		default:
			return;
		}
		Bitmap bg = null;
		Bitmap oldBg = null;
		if (mMe.state == PLAYER_REPLIED) {
			if (mMe.error == 1) {
				if (item == mRightResult) {
					bg = pk_a_bg_right;
				} else if (item == mMeSelectAnswer) {
					bg = pk_a_bg_error;
				}
			} else if (mMe.error == 0) {
				if (item == mRightResult) {
					bg = pk_a_bg_right;
				}
			}
			if (bg != null) {
				oldBg = button.bitmap;
				button.bitmap = bg;
			}
		}
		String text = button.mText;
		// Texts longer than 6 characters are drawn at 75% size. The size is restored afterwards
		// because the same paint is passed for all four buttons.
		if (!TextUtils.isEmpty(text) && text.length()>6) {
			float size = p.getTextSize();
			p.setTextSize(0.75f * size);
			button.onPaint(canvas, p);
			p.setTextSize(size);
		} else {
			button.onPaint(canvas, p);
		}
		
		if (bg != null) {
			button.bitmap = oldBg;
		}
	}
	
	/**
	 * Draws one player's answer status centered in rect. States 0 and 1 show an animated waiting
	 * text. Replied states show right, wrong or timeout in their own color, and an unknown error
	 * id draws nothing. The text size, color and alignment of the shared paint are saved and
	 * restored, since onPaint uses infoPaint elsewhere.
	 */
	private void paintResultWithState(Canvas canvas, RectF rect, int state, int errorid, Paint p) {
		String text = "";
		float textsize = p.getTextSize();
		int oldColor = p.getColor();
		Align align = p.getTextAlign();
		p.setTextAlign(Align.LEFT);
		p.setTextSize(32 * m_ScreenSize / 480);
		int color = 0;
		boolean isPt = false;
		if (state == PLAYER_READY || state == PLAYER_UNREPLY) {
			text = "正在答题中";
			color = 0xFF0E69AE;
			isPt = true;
		} else if (state == PLAYER_REPLIED) {
			if (errorid == 0) {
				text = "回答正确";
				color = Color.rgb(0, 196, 0);
			} else if (errorid == 1) {
				text = "回答错误";
				color = Color.rgb(255, 64, 64);
			} else if (errorid == 2) {
				text = "答题超时";
				color = 0xFF0E69AE;
			}
		} else if (state == PLAYER_OFFLINE) {
			text = "玩家掉线";
			color = Color.rgb(32, 32, 32);
		}
		
		if (!TextUtils.isEmpty(text)) {
			p.setColor(color);
			if (isPt) {
				paintTextWait(canvas, rect, text, p);
			} else {
				DisplayUtil.drawText(rect, text, p, Align.CENTER, 0, canvas);
			}
		}
		
		p.setTextSize(textsize);
		p.setColor(oldColor);
		p.setTextAlign(align);
	}
	
	/**
	 * Draws a head in its round frame at the given center, using the default head until the
	 * download finishes. The nickname goes 60% of the frame height below the center, and the title
	 * one line (1.25 × the text size) below that. An empty nickname or title is skipped.
	 */
	private void paintResultPlayerInfo(Canvas canvas, PlayerInfo info, float centerX, float centerY, Paint p) {
		Bitmap bmp = info.getHead();
		if (bmp == null) {
			bmp = default_head;
		}
		float size = 128 * mResScale;
		float head_size = size * 0.9f;
		GameUtils.drawRoundHead(canvas, head_bg, bmp, centerX, centerY, head_size, null);
		
		p.setColor(Color.rgb(255, 255, 0));
		p.setTextSize(20 * m_ScreenSize / 480);
		float text_top = centerY + head_bg.getHeight() * 0.60f;
		if (!TextUtils.isEmpty(info.usernick)) {
			RectF dst = new RectF(centerX, text_top, centerX, text_top);
			DisplayUtil.drawText(dst, info.usernick, p, Align.CENTER, 0, canvas);
		}
		p.setTextSize(16 * m_ScreenSize / 480);
		text_top += p.getTextSize() * 1.25f;
		
		if (!TextUtils.isEmpty(info.usertitle)) {
			RectF dst = new RectF(centerX, text_top, centerX, text_top);
			DisplayUtil.drawText(dst, info.usertitle, p, Align.CENTER, 0, canvas);
		}
	}
	
	/**
	 * The panel width is two margins of one tile each, three tiles and two half-tile gaps, so six
	 * tile widths: tiles of 100 give 600. Its height is 66% of the screen, with 30% of the
	 * leftover height above it. The VS mark sits at 40% of the panel height and the score tiles at
	 * 66%.
	 */
	private void paintPKResult(Canvas canvas) {
		// 水平填充
		float margin_w = pk_score_bg.getWidth();
		float gap_w = pk_score_bg.getWidth() * 0.5f;
		// 中点
		float center_x = m_ScreenWidth / 2;
		// 框高度
		float pk_result_rect_h = m_ScreenHeight * 0.66f;
		
		float pk_result_rect_w = 2 * margin_w + 3 * pk_score_bg.getWidth() + 2 * gap_w;
		float pk_result_rect_x1 = (m_ScreenWidth - pk_result_rect_w) / 2;
		float pk_result_rect_x2 = pk_result_rect_x1 + pk_result_rect_w;
		float pk_result_rect_y1 = (m_ScreenHeight - pk_result_rect_h) * 0.3f;
		float pk_result_rect_y2 = pk_result_rect_y1 + pk_result_rect_h;
		RectF rect_result_bg = new RectF();
		rect_result_bg.left = pk_result_rect_x1;
		rect_result_bg.right = pk_result_rect_x2;
		rect_result_bg.top = pk_result_rect_y1;
		rect_result_bg.bottom = pk_result_rect_y2;
		
		// vs字的坐标
		float vs_x = center_x;
		float vs_y = pk_result_rect_y1 + 0.4f*pk_result_rect_h;
		
		// 绘制阴影背景
		Paint tPaint = new Paint();
		// A black overlay with alpha 200 dims the match screen behind the panel.
		tPaint.setARGB(200,0,0,0);
		canvas.drawRect(0, 0, m_ScreenWidth, m_ScreenHeight, tPaint);
		
		// 绘制结果弹窗背景
		DisplayUtil.drawNineBitmap(canvas, rect_result_bg, pk_result_bg, null);
		
		// 判断胜负
		String pkResultText;
		if (mResultWin == 1) {
			pkResultText = "您胜利了";
		} else if (mResultWin == 0) {
			pkResultText = "您输了";
		} else if (mResultWin == 2) {
			pkResultText = "打平了";
		} else {
			// Any pkwin value other than 0, 1 or 2 falls back to this neutral text.
			pkResultText = "赢还是输？";
		}
		resultPaint.setColor(Color.rgb(255, 255, 255));
		resultPaint.setTextSize(56 * m_ScreenSize / 480);
		float result_y = (pk_result_rect_y1+vs_y)*0.42f;
		RectF dst1 = new RectF(vs_x, result_y, vs_x, result_y);
		DisplayUtil.drawText(dst1, pkResultText, resultPaint, Align.CENTER, 0, canvas);
		
		// The rank gain appears only when positive. It is drawn in a smaller green font just to
		// the right of the result text and vertically centered on it.
		int rankUp = mRankUp;
		if (rankUp > 0) {
			float tw = resultPaint.measureText(pkResultText);
			float fh = DisplayUtil.getFontHeight(resultPaint);
			resultPaint.setTextSize(20 * m_ScreenSize / 480);
			resultPaint.setColor(Color.rgb(0, 220, 0));
			float ty = result_y + fh/2 - DisplayUtil.getFontHeight(resultPaint)/2;
			DisplayUtil.drawText(new RectF(vs_x + tw/2, ty, 0, ty), "(名次提升了" + rankUp + "名)", resultPaint, Align.LEFT, 0, canvas);
		}
		
		// 绘制VS字样
		canvas.drawBitmap(pk_vs, vs_x-pk_vs.getWidth()/2, vs_y-pk_vs.getHeight()/2, null);
		
		// 绘制头像
		paintResultPlayerInfo(canvas, mMe, vs_x - (vs_x-pk_result_rect_x1)*0.5f, vs_y, resultPaint);
		paintResultPlayerInfo(canvas, mPlayer, vs_x + (vs_x-pk_result_rect_x1)*0.5f, vs_y, resultPaint);
		
		// 绘制得分条
		float item_s1 = 20*m_ScreenSize/480;
		float item_s2 = 32*m_ScreenSize/480;
		String item_t1;
		String item_t2;
		float item_w = pk_score_bg.getWidth();
		float item_h = pk_score_bg.getHeight();
		float item_txt_v_h;
		float item_number_v_h;
		float tile_x = pk_result_rect_x1 + margin_w;
		float tile_y = pk_result_rect_y1 + 0.66f * pk_result_rect_h;
		float text_x, text_y;
		
		// 比赛得分
		item_t1 = "比赛得分";
		item_t2 = "" + mMe.currscore;
		
		canvas.drawBitmap(pk_score_bg, tile_x, tile_y, null);
		item_txt_v_h = 0.2f * item_h;
		item_number_v_h = 0.6f * item_h;
		
		text_x = tile_x + item_w/2;
		text_y = tile_y + item_txt_v_h;
		resultPaint.setColor(Color.rgb(255, 255, 255));
		resultPaint.setTextSize(item_s1);
		DisplayUtil.drawText(new RectF(text_x, text_y, text_x, text_y), item_t1, resultPaint, Align.CENTER, 0, canvas);
		
		text_y = tile_y + item_number_v_h;
		resultPaint.setColor(Color.rgb(255, 255, 0));
		resultPaint.setTextSize(item_s2);
		DisplayUtil.drawText(new RectF(text_x, text_y, text_x, text_y), item_t2, resultPaint, Align.CENTER, 0, canvas);		
		
		// + 符号
		text_x = tile_x + item_w + gap_w/2;
		text_y = tile_y + 0.45f * item_h;
		resultPaint.setColor(Color.rgb(255, 255, 0));
		resultPaint.setTextSize(item_s2);
		DisplayUtil.drawText(new RectF(text_x, text_y, text_x, text_y), "+", resultPaint, Align.CENTER, 0, canvas);
		
		// 获胜奖励
		item_t1 = "获胜奖励";
		item_t2 = "" + mMe.reward;
		
		tile_x += pk_score_bg.getWidth() + gap_w;
		canvas.drawBitmap(pk_score_bg, tile_x, tile_y, null);
		
		text_x = tile_x + item_w/2;
		text_y = tile_y + item_txt_v_h;
		resultPaint.setColor(Color.rgb(255, 255, 255));
		resultPaint.setTextSize(item_s1);
		DisplayUtil.drawText(new RectF(text_x, text_y, text_x, text_y), item_t1, resultPaint, Align.CENTER, 0, canvas);
		
		resultPaint.setColor(Color.rgb(255, 255, 0));
		resultPaint.setTextSize(item_s2);
		text_y = tile_y + item_number_v_h;
		DisplayUtil.drawText(new RectF(text_x, text_y, text_x, text_y), item_t2, resultPaint, Align.CENTER, 0, canvas);		
		
		// = 符号
		text_x = tile_x + item_w + gap_w/2;
		text_y = tile_y + 0.45f * item_h;
		resultPaint.setColor(Color.rgb(255, 255, 0));
		resultPaint.setTextSize(item_s2);
		DisplayUtil.drawText(new RectF(text_x, text_y, text_x, text_y), "=", resultPaint, Align.CENTER, 0, canvas);		
		
		// 总得分
		item_t1 = "总得分";
		// The total tile is the match score plus the reward, computed here rather than read from
		// the server.
		item_t2 = "" + (mMe.currscore + mMe.reward);
		
		tile_x += pk_score_bg.getWidth() + gap_w;
		canvas.drawBitmap(pk_score_bg, tile_x, tile_y, null);
		
		text_x = tile_x + item_w/2;
		text_y = tile_y + item_txt_v_h;
		resultPaint.setColor(Color.rgb(255, 255, 255));
		resultPaint.setTextSize(item_s1);
		DisplayUtil.drawText(new RectF(text_x, text_y, text_x, text_y), item_t1, resultPaint, Align.CENTER, 0, canvas);
		
		resultPaint.setColor(Color.rgb(255, 255, 0));
		resultPaint.setTextSize(item_s2);
		text_y = tile_y + item_number_v_h;
		DisplayUtil.drawText(new RectF(text_x, text_y, text_x, text_y), item_t2, resultPaint, Align.CENTER, 0, canvas);
		
		// 下一轮按钮
		float next_cy = (m_ScreenHeight + pk_result_rect_y2)/2 - pk_next.getHeight() * 0.6f;
		
		nextButton.m_x = center_x - pk_next.getWidth() - pk_result_rect_w * 0.1f;
		nextButton.m_y = next_cy;
		nextButton.onPaint(canvas, tPaint);
		
		rankButton.m_x = center_x + pk_result_rect_w * 0.1f;
		rankButton.m_y = next_cy;
		rankButton.onPaint(canvas, tPaint);
	}
	
	/**
	 * Draws a head circle 0.8 × 128 × mResScale in from the left or right edge, centered on the
	 * bottom of the title band. Its name plate goes on the side facing the screen center. The
	 * nickname and current score are drawn only when the nickname is non-empty.
	 */
	private void paintPlayerInfo(Canvas canvas, PlayerInfo info, boolean isLeft) {
		Bitmap bmp = info.getHead();
		if (bmp == null) {
			bmp = default_head;
		}
		float size = 128 * mResScale;
		float padding = size * 0.1f;
		float margin = size * 0.8f;
		float centerX = margin;
		float centerY = map_title.getHeight();
		if (!isLeft) {
			centerX = m_ScreenWidth - centerX;
		}
		GameUtils.drawRoundHead(canvas, head_bg, bmp, centerX, centerY, size * 0.9f, null);
		
		float title_bg_x = centerX + size / 2 + padding;
		float title_bg_y = centerY - title_bg2.getHeight() / 2;
		if (!isLeft) {
			title_bg_x = centerX - size / 2 - padding - title_bg2.getWidth();
		}
		canvas.drawBitmap(title_bg2, title_bg_x, title_bg_y, null);
		
		float item_margin_x = title_bg2.getWidth() * 0.1f;
		if (!TextUtils.isEmpty(info.usernick)) {
			float item_height = title_bg2.getHeight() * 0.45f;
			RectF dst = new RectF(title_bg_x + item_margin_x, title_bg_y, 
					title_bg_x + title_bg2.getWidth() * 0.9f, title_bg_y + item_height);
			userinfoPaint.setTextSize(14 * m_ScreenSize / 480);
			userinfoPaint.setColor(Color.rgb(0, 255, 0));
			DisplayUtil.drawText(dst, info.usernick, userinfoPaint, Align.CENTER, 0, canvas);
			
			RectF dst1 = new RectF(title_bg_x + item_margin_x, title_bg_y + item_height, 
					title_bg_x + title_bg2.getWidth() * 0.9f, title_bg_y + item_height + 0.8f*item_height);
			userinfoPaint.setTextSize(18 * m_ScreenSize / 480);
			userinfoPaint.setColor(Color.rgb(255, 255, 0));
			DisplayUtil.drawText(dst1, "" + info.currscore, userinfoPaint, Align.CENTER, 0, canvas);
		}
	}

	/**
	 * Draws the center title plate with the green title in its upper half and title2 (the
	 * countdown or ready text) below it in white. The text rectangles span the whole screen width,
	 * so alignment stays centered on centerX.
	 */
	private void paintTopTitle(Canvas canvas, float centerX, float centerY, String title, String title2) {
		Paint tPaint = new Paint(textPaint);
		canvas.drawBitmap(title_bg2, centerX - title_bg2.getWidth()/2, 0, null);
		tPaint.setTextSize(20 * m_ScreenSize / 480);
		tPaint.setColor(Color.rgb(0, 240, 0));
		RectF dst = new RectF(centerX - m_ScreenWidth/2, centerY, centerX + m_ScreenWidth/2, centerY + title_bg2.getHeight()/2);
		DisplayUtil.drawText(dst, title, tPaint, Align.CENTER, 0, canvas);
		
		int w = title_bg2.getWidth() * 117 / 136;
		int h = title_bg2.getHeight() * 125 / 141;
		RectF rect = new RectF(centerX - m_ScreenWidth/2, centerY + h/2, centerX + m_ScreenWidth/2, centerY + h);
		tPaint.setColor(Color.rgb(255, 255, 255));
		tPaint.setTextSize(20 * m_ScreenSize / 480);
		DisplayUtil.drawText(rect, title2, tPaint, Align.CENTER, 0, canvas);
	}

	/**
	 * Centers the text together with half the width of "..." so the animated dots stay near the
	 * middle. The baseline comes from the font metrics so the text is vertically centered in rect.
	 */
	private void paintTextWait(Canvas canvas, RectF rect, String text, Paint p) {
		float w = p.measureText(text);
		float ptlen = p.measureText("...");
		float maxPtW = ptlen * 0.5f;
		float x = rect.left + (rect.width() - w - maxPtW) / 2;
		float y;
		FontMetrics fm = p.getFontMetrics();
		y = (rect.top + rect.height() / 2) - (fm.bottom + fm.top) / 2;
		canvas.drawText(text, x, y, p);
		
		float xpt = x + w;
		canvas.drawText(text, x, y, p);
		
		// The dot count advances every 500 ms and wraps from 3 to 0. A gap over 5 s, such as on
		// the first call when mPtTick is still 0, resets it to no dots.
		long dt = System.currentTimeMillis() - mPtTick;
		if (dt > 5000) {
			mPtCount = 0;
			mPtTick = System.currentTimeMillis();
		} else if (dt >= 500) {
			mPtCount++;
			// mPt最大为3
			if (mPtCount > 3) {
				mPtCount = 0;
			}
			mPtTick = System.currentTimeMillis();
		}
		String strPt = null;
		if (mPtCount == 1) {
			strPt = ".";
		} else if (mPtCount == 2) {
			strPt = "..";
		} else if (mPtCount == 3) {
			strPt = "...";
		}

		if (!TextUtils.isEmpty(strPt)) {
			canvas.drawText(strPt, xpt, y, p);
		}
	}

	
	/**
	 * The connection is closed, then playback is stopped and the visualizer released on the UI
	 * thread through the scene callback.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mPKProtocol.closeConnect();
		m_scene_callback.runOnUIThread(new Runnable(){
			@Override
			public void run() {
				visualizerManage.stopPlay();
				visualizerManage.cleanUp();
			}});
	}

	@Override
	public void onPause() {
		m_scene_callback.runOnUIThread(new Runnable(){
			@Override
			public void run() {
				visualizerManage.stopPlay();
			}});
		
		super.onPause();
	}
	
	/**
	 * On every resume after the first, playback is stopped and the play button is reset to its
	 * play image (state 1), so the user must press play again.
	 */
	@Override
	public void onResume() {
		if (bOnStart) {
			bOnStart = false;
		} else {
			m_scene_callback.runOnUIThread(new Runnable(){
				@Override
				public void run() {
					visualizerManage.stopPlay();
				}});
			playButton.setState(1, playImage, playSelImage);
		}
		super.onResume();
	}
	
	/**
	 * Only the play button responds for the whole round. The delete and answer buttons respond
	 * only while this player is PLAYER_READY, so after answering those touches go to super. DOWN
	 * selects the button, and UP fires its action only if that button is still the selected one. A
	 * consumed touch returns true.
	 */
	@Override
	public boolean onTouchEvent(float x, float y, int action) {
		if (status == STATUS_PKING) {
			if (playButton.onTouchEvent(x, y, action)) {
				if (action == MotionEvent.ACTION_DOWN) {
					doChangeSelectButton(playButton);
				} else if (action == MotionEvent.ACTION_MOVE) {
				} else if (action == MotionEvent.ACTION_UP) {
					if (m_selectButton == playButton) {
						callAction(ITEM_PLAY);
					}
				}
				return true;
			}
			
			if (mMe.state == PLAYER_READY) {
				if (mPropState == 1) {
					if (deleteAnswerButton.onTouchEvent(x, y, action)) {
						if (action == MotionEvent.ACTION_DOWN) {
							doChangeSelectButton(deleteAnswerButton);
						} else if (action == MotionEvent.ACTION_MOVE) {
						} else if (action == MotionEvent.ACTION_UP) {
							if (m_selectButton == deleteAnswerButton) {
								callAction(ITEM_DEL);
							}
						}
						return true;
					}
				}
				
				if (btn_a0.onTouchEvent(x, y, action)) {
					if (action == MotionEvent.ACTION_DOWN) {
						doChangeSelectButton(btn_a0);
					} else if (action == MotionEvent.ACTION_MOVE) {
					} else if (action == MotionEvent.ACTION_UP) {
						if (m_selectButton == btn_a0) {
							callAction(ITEM_A0);
						}
					}
					return true;
				}

				if (btn_a1.onTouchEvent(x, y, action)) {
					if (action == MotionEvent.ACTION_DOWN) {
						doChangeSelectButton(btn_a1);
					} else if (action == MotionEvent.ACTION_MOVE) {
					} else if (action == MotionEvent.ACTION_UP) {
						if (m_selectButton == btn_a1) {
							callAction(ITEM_A1);
						}
					}
					return true;
				}

				if (btn_a2.onTouchEvent(x, y, action)) {
					if (action == MotionEvent.ACTION_DOWN) {
						doChangeSelectButton(btn_a2);
					} else if (action == MotionEvent.ACTION_MOVE) {
					} else if (action == MotionEvent.ACTION_UP) {
						if (m_selectButton == btn_a2) {
							callAction(ITEM_A2);
						}
					}
					return true;
				}

				if (btn_a3.onTouchEvent(x, y, action)) {
					if (action == MotionEvent.ACTION_DOWN) {
						doChangeSelectButton(btn_a3);
					} else if (action == MotionEvent.ACTION_MOVE) {
					} else if (action == MotionEvent.ACTION_UP) {
						if (m_selectButton == btn_a3) {
							callAction(ITEM_A3);
						}
					}
					return true;
				}
			}
		} else if (status == STATUS_PK_END) {
			if (rankButton.onTouchEvent(x, y, action)) {
				if (action == MotionEvent.ACTION_DOWN) {
					doChangeSelectButton(rankButton);
				} else if (action == MotionEvent.ACTION_MOVE) {
				} else if (action == MotionEvent.ACTION_UP) {
					if (m_selectButton == rankButton) {
						callAction(ITEM_END_RANK);
					}
				}
				return true;
			}
			
			if (nextButton.onTouchEvent(x, y, action)) {
				if (action == MotionEvent.ACTION_DOWN) {
					doChangeSelectButton(nextButton);
				} else if (action == MotionEvent.ACTION_MOVE) {
				} else if (action == MotionEvent.ACTION_UP) {
					if (m_selectButton == nextButton) {
						callAction(ITEM_END_NEXT);
					}
				}
				return true;
			}
		}
		
		return super.onTouchEvent(x, y, action);
	}

	/**
	 * A0..A3 equal the button indices 0..3, which callAction and drawTextButton rely on. The
	 * end-screen ids are kept apart from them.
	 */
	static final int ITEM_A0 = 0;
	static final int ITEM_A1 = 1;
	static final int ITEM_A2 = 2;
	static final int ITEM_A3 = 3;
	static final int ITEM_PLAY = 4;
	static final int ITEM_DEL = 5;
	private static final int ITEM_END_NEXT = 101;
	private static final int ITEM_END_RANK = 102;

	/**
	 * The item that key navigation and the center key act on. setSelItem maps it to the
	 * highlighted button.
	 */
	int mSelItemId = 0;
	
	// 方向: 0 左, 1 上, 2 右, 3 下
	private void keyMove(int direction) {
		if (status == STATUS_PKING) {

			switch (mSelItemId) {
			case ITEM_A0:
			case ITEM_A1:
			case ITEM_A2:
			case ITEM_A3:
				if (direction == KEY_LEFT) {
					mSelItemId = getLeftOfItemA(mSelItemId, 4);
					if (mSelItemId < 0) mSelItemId = ITEM_PLAY;
				} else if (direction == KEY_RIGHT) {
					mSelItemId = getRightOfItemA(mSelItemId, 4);
					if (mSelItemId < 0) mSelItemId = ITEM_PLAY;
				} else if (direction == KEY_UP) {
					mSelItemId = ITEM_PLAY;
				} else if (direction == KEY_DOWN) {
					if (mPropState == 1) {
						mSelItemId = ITEM_DEL;
					}
				}
				break;
			case ITEM_PLAY:
				if (direction == KEY_DOWN
						&& mMe.state == PLAYER_READY) {
					setFocusOnItemA();
				}
				break;
			case ITEM_DEL:
				if (direction == KEY_UP) {
					if (mMe.state == PLAYER_READY) {
						setFocusOnItemA();
					} else {
						mSelItemId = ITEM_PLAY;
					}
					break;
				}
				break;
			// Any id not handled above, such as an end-screen id left over from the previous
			// match, is reset to the answers or play.
			default:
				if (mMe.state == PLAYER_READY) {
					setFocusOnItemA();
				} else {
					mSelItemId = ITEM_PLAY;
				}
			}
			setSelItem();
		} else if (status == STATUS_PK_END) {
			if (mSelItemId == ITEM_END_NEXT) {
				mSelItemId = ITEM_END_RANK;
			} else {
				mSelItemId = ITEM_END_NEXT;
			}
			setSelItem();
		}
	}
	
	/**
	 * Ids outside 0..3 count as visible.
	 */
	boolean getItemAVisible(int id) {
		boolean b = true;
		switch (id) {
		case ITEM_A0:
			b = btn_a0.getVisible();
			break;
		case ITEM_A1:
			b = btn_a1.getVisible();
			break;
		case ITEM_A2:
			b = btn_a2.getVisible();
			break;
		case ITEM_A3:
			b = btn_a3.getVisible();
			break;
		}
		return b;
	}
	
	/**
	 * Steps left with wrap-around (A0 goes to A3), skipping hidden answers by recursing from the
	 * hidden one. From A1 with A0 hidden, the call from A0 returns A3. loopdeep bounds the steps,
	 * so with all four hidden the fifth call returns -1. If only the starting item is visible, it
	 * is returned.
	 */
	private int getLeftOfItemA(int itemId, int loopdeep) {
		if (itemId == ITEM_A0) {
			if (getItemAVisible(ITEM_A3)) {
				return ITEM_A3;
			}
			return loopdeep<=0 ? -1 : getLeftOfItemA(ITEM_A3, loopdeep-1);
		} else if (itemId == ITEM_A1) {
			if (getItemAVisible(ITEM_A0)) {
				return ITEM_A0;
			}
			return loopdeep<=0 ? -1 : getLeftOfItemA(ITEM_A0, loopdeep-1);
		} else if (itemId == ITEM_A2) {
			if (getItemAVisible(ITEM_A1)) {
				return ITEM_A1;
			}
			return loopdeep<=0 ? -1 : getLeftOfItemA(ITEM_A1, loopdeep-1);
		} else if (itemId == ITEM_A3) {
			if (getItemAVisible(ITEM_A2)) {
				return ITEM_A2;
			}
			return loopdeep<=0 ? -1 : getLeftOfItemA(ITEM_A2, loopdeep-1);
		}
		
		return -1;
	}

	/**
	 * Mirror of getLeftOfItemA: steps right with wrap-around (A3 goes to A0), with the same
	 * skipping and bound.
	 */
	private int getRightOfItemA(int itemId, int loopdeep) {
		if (itemId == ITEM_A0) {
			if (getItemAVisible(ITEM_A1)) {
				return ITEM_A1;
			}
			return loopdeep<=0 ? -1 : getRightOfItemA(ITEM_A1, loopdeep-1);
		} else if (itemId == ITEM_A1) {
			if (getItemAVisible(ITEM_A2)) {
				return ITEM_A2;
			}
			return loopdeep<=0 ? -1 : getRightOfItemA(ITEM_A2, loopdeep-1);
		} else if (itemId == ITEM_A2) {
			if (getItemAVisible(ITEM_A3)) {
				return ITEM_A3;
			}
			return loopdeep<=0 ? -1 : getRightOfItemA(ITEM_A3, loopdeep-1);
		} else if (itemId == ITEM_A3) {
			if (getItemAVisible(ITEM_A0)) {
				return ITEM_A0;
			}
			return loopdeep<=0 ? -1 : getRightOfItemA(ITEM_A0, loopdeep-1);
		}
		
		return -1;
	}
	
	private void setItemAVisible(int id, boolean visible) {
		BaseButton[] button = {btn_a0, btn_a1, btn_a2, btn_a3};
		button[id].setVisible(visible);
	}
	
	/**
	 * The right neighbour of A3 is A0, so this selects the first visible answer in order A0..A3,
	 * or play when all are hidden.
	 */
	private void setFocusOnItemA() {
		mSelItemId = getRightOfItemA(ITEM_A3, 4);
		if (mSelItemId < 0) mSelItemId = ITEM_PLAY;
		
		setSelItem();
	}

	private void setSelOnItem(int itemId) {
		mSelItemId = itemId;
		setSelItem();
	}
	
	/**
	 * Clears the previous highlight first. An id matching no case leaves nothing selected.
	 */
	private void setSelItem() {
		doClearSelectButton();
		switch (mSelItemId) {
		case ITEM_PLAY:
			doChangeSelectButton(playButton);
			break;
		case ITEM_DEL:
			doChangeSelectButton(deleteAnswerButton);
			break;
		case ITEM_A0:
			doChangeSelectButton(btn_a0);
			break;
		case ITEM_A1:
			doChangeSelectButton(btn_a1);
			break;
		case ITEM_A2:
			doChangeSelectButton(btn_a2);
			break;
		case ITEM_A3:
			doChangeSelectButton(btn_a3);
			break;
		case ITEM_END_NEXT:
			doChangeSelectButton(nextButton);
			break;
		case ITEM_END_RANK:
			doChangeSelectButton(rankButton);
			break;
		}
	}
	
	/**
	 * Runs the action for an item, whether it came from touch or the center key. For play, state 0
	 * means playing, so it stops; state 1 starts playback again.
	 */
	private void callAction(int itemId) {
		Log.e(TAG, "callAction itemId=" + itemId);
		if (itemId == ITEM_PLAY) {
			if (playButton.getState() == 0) {
				visualizerManage.stopPlay();
				playButton.setState(1, playImage, playSelImage);
			} else {
				playButton.setState(0, stopImage, stopSelImage);
				startGetSoundPlay(false);
			}
		}
		// Works only before answering. The state is set to PLAYER_UNREPLY locally so later taps or
		// keys cannot send a second answer before the server replies. Focus moves to play because
		// the answer buttons stop responding.
		if (itemId >= ITEM_A0 && itemId <= ITEM_A3) {
			if (mMe.state == PLAYER_READY) {
				mMe.state = PLAYER_UNREPLY;
				mMeSelectAnswer = ITEM_A0 + itemId;
				setSelOnItem(ITEM_PLAY);
				mPKProtocol.pkSendAnswer(mRoomId, mRound, mMeSelectAnswer);
			}
		} else if (itemId == ITEM_DEL) {
			if (mPropState == 1) {
				String text = "使用成功后将删除其中一个错误答案（消耗" + mPropPrice + "个金币）。";
				GameUtils.showDialog(
						m_context,
						text,
						"使用", "返回", 
						new View.OnClickListener() {
							public void onClick(View v) {
								GameUtils.hideDialog();
								if (mDataManager.getScore() >= mPropPrice) {
									mPKProtocol.pkDeleteErrorAnswer(mRoomId, mRound);
								} else {
									PaymentDialog.showPay(m_context, m_scene_callback);
								}
						}},
						new View.OnClickListener() {
							public void onClick(View v) {
								GameUtils.hideDialog();
							}
						}, true, false);
			}
		} else if (itemId == ITEM_END_NEXT) {
			// 下一轮
			StartScene.startPK(m_context, m_scene_callback, new Runnable() { 

				@Override
				public void run() {
					if (mPKProtocol != null) mPKProtocol.closeConnect();
					mPKProtocol = new PKProtocol();
					mPKProtocol.init(m_scene_callback, mPKProtocolCallback);
					
					setStatus(STATUS_CONNECT);
					onResume();
				}
				
			});
		} else if (itemId == ITEM_END_RANK) {
			// 排行榜
			RankDialog.show(m_context, 2, m_scene_callback);
		}
	}
	
	/**
	 * Reports whether the sound download produced data. data is null on failure.
	 */
	interface InitSoundCallback
	{
		 public void result(boolean success, byte[] data);
	}
	
	InitSoundCallback mSoundCallback = null;
	
	/**
	 * mSoundCallback holds the latest request. When a request finishes after a newer call has
	 * replaced it, its thread returns without calling its callback. The callback runs on the
	 * download thread.
	 */
	public void getSound(final String url, final InitSoundCallback callback) {
		
		mSoundCallback = callback;
		
		GameUtils.runOnNewThread(new Runnable() { 

			@Override
			public void run() {
				byte[] data = getSoundData(url);
				if (mSoundCallback != callback) {
					mSoundCallback = null;
					return;
				}
				if (data != null) {
					callback.result(true, data);
				} else {
					callback.result(false, null);
				}
				mSoundCallback = null;
			}
			
		});
	}
	
	/**
	 * Returns the downloaded bytes, or null when the download returns null or throws.
	 */
	private byte[] getSoundData(final String url)
	{
		byte[] data = null;
		try
		{
			data = GameUtils.downloadFileData(m_context, url);
			if (data == null) {
				data = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	
	/**
	 * With checkHttp set or no cached bytes, it plays from mQuestionUrl. The play button follows
	 * the onStart and onError callbacks, and a false return from startPlay is handled as an error.
	 * Otherwise it plays the cached bytes and sets the button from startPlay's result.
	 */
	private void startGetSoundPlay(boolean checkHttp) {
		if (checkHttp || mSoundData == null) {
			visualizerManage.setSoundUrl(mQuestionUrl);
			VisualizerManage.PlayCallback callback = new VisualizerManage.PlayCallback() {
				
				@Override
				public void onStart() {
					playButton.setState(0, stopImage, stopSelImage);
				}
				
				@Override
				public void onError(int what){
					playButton.setState(1, playImage, playSelImage);
					Toast.makeText(m_context,"播放声音异常，请重新尝试。", Toast.LENGTH_SHORT).show();
				}
			};
			if (!visualizerManage.startPlay(callback)) {
				callback.onError(-1);
			}
			return;
		}
		
		visualizerManage.setSound(mSoundData);
		if (visualizerManage.startPlay(null)) {
			playButton.setState(0, stopImage, stopSelImage);
		} else {
			playButton.setState(1, playImage, playSelImage);
			Toast.makeText(m_context,"播放声音异常，请重新尝试。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * During a round, leaving needs confirmation because the reward is forfeited. In every other
	 * state it returns to the start scene at once. The back key is always consumed.
	 */
	@Override
	public boolean onKeyBack() {
		if (status == STATUS_PKING) {
			GameUtils.showOkCancel(m_context, "是否退出对战，强制退出将无法获得奖励。", 
				// ok
				new View.OnClickListener() {
					public void onClick(View v) {
						GameUtils.hideDialog();
						m_scene_callback.replaceScene(GameDelegateImpl.SCENE_START);
					}
				}, true, true);
		} else {
			m_scene_callback.replaceScene(GameDelegateImpl.SCENE_START);
		}
		
		return true;
	}

	/**
	 * Arrow keys only move the selection through keyMove and are always consumed.
	 */
	@Override
	public boolean onKeyLeft() {
		keyMove(KEY_LEFT);
		return true;
	}

	@Override
	public boolean onKeyRight() {
		keyMove(KEY_RIGHT);
		return true;
	}

	@Override
	public boolean onKeyUp() {
		keyMove(KEY_UP);
		return true;
	}

	@Override
	public boolean onKeyDown() {
		keyMove(KEY_DOWN);
		return true;
	}

	/**
	 * Runs the selected item's action while playing or on the end screen. In the connect, search
	 * and ready states the key is consumed without effect.
	 */
	@Override
	public boolean onKeyCenter() {
		if (status == STATUS_PKING) {
			callAction(mSelItemId);
		} else if (status == STATUS_PK_END) {
			if (mMe.state == PLAYER_READY) {
				callAction(mSelItemId);
			} else {
				callAction(mSelItemId);
			}
		}
		
		return true;
	}

	
	
}
