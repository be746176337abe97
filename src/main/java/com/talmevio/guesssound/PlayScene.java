/*
 * Runs one listen-and-guess level: a sound clip plays through a visualizer, and the player fills a
 * row of answer slots from a 6×4 grid of character keys, by touch or by D-pad focus. onStart lays
 * out the screen, creates paints, bitmaps and buttons, then calls onInitLevel, which resets
 * per-level state and loads the clip on a worker thread whose result is posted back to the UI
 * thread. The status field drives everything: INIT animates the keys in over about 30 frames
 * inside onPaint, INPUT and ERROR accept input, and a correct answer passes through FINISH_WAIT to
 * FINISH, which shows a result overlay. Hints fill slots from the left, and slots below
 * tipListCount are locked against clearing.
 */
package com.talmevio.guesssound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.talmevio.util.DisplayUtil;
import com.talmevio.util.GameUtils;
import com.talmevio.util.SoundManager;
import com.talmevio.visualizer.VisualizerManage;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.io.InputStream;

import org.json.JSONObject;

public class PlayScene extends Scene{
	static final String TAG="CrazysoundTAG";
	/**
	 * Ids 0–23 are key indexes, and 24–27 are the targets used in keyMoveMap for play, shop and
	 * the two hints. 100 and 101 are used only on the result screen, where keyMove toggles between
	 * them.
	 */
	static final int ITEM_PLAY=24,ITEM_SHOP=25,ITEM_TIP=26,ITEM_TIP2=27,ITEM_FINISH_NEXT=100,ITEM_FINISH_PLAYMEDIA=101;
	
	/**
	 * INIT is set by onInitLevel and becomes INPUT in onPaint. finishJudge sets ERROR or
	 * FINISH_WAIT, and onPaint turns FINISH_WAIT into FINISH. Clearing any slot returns the status
	 * to INPUT.
	 */
	static final int STATUS_INIT=1,STATUS_INPUT=2,STATUS_ERROR=3,STATUS_FINISH=4,STATUS_FINISH_WAIT=5;
	
	/**
	 * GOLD_TIP is also the price of collecting the full media in playMediaInfo.
	 */
	static final int GOLD_REWARD=1,GOLD_DELETE=2,GOLD_TIP=10,GOLD_TIP2=5;//正确奖励1金币,删除2金币,提示10金币,提示2 5金币
	/**
	 * Called once per load from the worker thread: true with the bytes, or false with null.
	 */
	interface InitSoundCallback{void result(boolean success,byte[] data);};
	
	/**
	 * Set by onStart so that the onResume call at its end skips stopping playback. Every later
	 * resume stops the visualizer and resets the play icon.
	 */
	boolean bOnStart=false;
	/**
	 * Replaced by the level's length in onInitLevel. That length sizes selItem, showButton and
	 * tipList.
	 */
	int answerLen=3;
	/**
	 * True only when the last correct answer passed a level for the first time; onPaint then draws
	 * the reward line.
	 */
	boolean haveGoldReward=false;
	
	/**
	 * Frame counter for the key entrance animation; onInitLevel sets it to 0 and onPaint
	 * increments it while the status is INIT.
	 */
	int initIdx;
	Bitmap bg,map_title,vbg;
	Bitmap scoreImage,playImage,stopImage,showBgImage,textBgImage,textBgPressImage,scoreSelImage,playSelImage,stopSelImage,deleteImage,deletePressImage;
	Bitmap helpImage,helpPressImage,tipImage,tipPressImage,tip2Image,tip2PressImage,changeInImage,changeInPressImage,changeOutImage,changeOutPressImage;
	Bitmap backImage,backPressImage,finishImage,title_bg2;
	private Bitmap finishBtnBgImage,finishBtnBgPressImage;
	Bitmap  iconImage;
	Bitmap titleImage;
	/**
	 * Answer slots, one per answer character, rebuilt for each level.
	 */
	TextButton showButton[];
	Bitmap level1Image,level2Image,level3Image;
	
	/**
	 * Always 24 keys, laid out 6 per row. Key i shows character i of the level's answer text.
	 */
	RunTextButton textButton[];
	/**
	 * Assigned twice in onStart, and the height-based value on the later line is the one used for
	 * the key grid.
	 */
	int textButtonSpace;
	/**
	 * selItem[i] holds the key index placed in slot i, or -1 when the slot is empty.
	 */
	int selItem[];
	int deleteList[];
	int deleteListCount;
	/**
	 * Key indexes revealed by hints, in slot order. tipListCount is both their number and the
	 * count of leading slots locked against clearing.
	 */
	int tipList[];
	int tipListCount;
	
	float midLine;
	
	/**
	 * Created only on the first onStart, inset inside visualizerRect. Later starts reuse it even
	 * though visualizerRect is rebuilt.
	 */
	VisualizerManage visualizerManage;
	Rect visualizerRect;
	
	Paint textPaint,showPaint,showErrorPaint,levelPaint,showRightPaint;
	Typeface font;
	int status;
	
	BaseButton playButton,tipButton,tip2Button,helpButton,scoreButton,finishButton,nextButton,finishPlayMediaButton;
	/**
	 * Set to 10 by finishJudge and decremented once per onPaint frame.
	 */
	int finishWaitTick;//倒计时结束后，按钮才可见
	
	/**
	 * Looked up for the current sound when an answer is correct. When it is non-null, the result
	 * screen offers the media button.
	 */
	JSONObject mMediaInfo;
	
	PlayScene(Context context,int vScreenWidth,int vScreenHeight,GameDelegate callback) {
		super(context, vScreenWidth, vScreenHeight,callback);
	}

		
	
	@SuppressLint("UseSparseArrays")
	public void onStart() {
		super.onStart();
		final float rs=mResScale;
		bOnStart=true;
		
		// Overwritten further down with a height-based value before any use.
		textButtonSpace=(int) m_ScreenSize/64;
		midLine=m_ScreenWidth/2.0f;
		// Side of the square visualizer area. For example, with a width of 1280 (midLine 640) and
		// m_ScreenSize 720, it is 250*640/480 ≈ 333.
		float showButtonSize=(250.0f*Math.min(midLine, m_ScreenSize))/480;
		// Horizontal room left after six key columns of (85*rs+10) and the visualizer. With rs=1,
		// a width of 1280 and a side of 333, this is 1280-(95*6+333)=377, giving rectX=94.
		int cutLineLen=(int) (m_ScreenWidth-(((5+80)*rs+10)*6+showButtonSize));
		// The cast binds before *3/4, so the arithmetic is integer: with a height of 720,
		// (720-333)*3/4 = 290.
		int rectX=cutLineLen/4,rectY=(int) (m_ScreenHeight-showButtonSize)*3/4;
		visualizerRect=new Rect();
		visualizerRect.set(rectX, rectY,(int)(rectX+showButtonSize), (int)(rectY+showButtonSize));
		if(visualizerManage==null){
			// A 2% inset keeps the drawn waveform inside the vbg frame.
			int insetX=(int)(showButtonSize*0.02f),insetY=insetX;
			visualizerManage=new VisualizerManage(m_context,new Rect(visualizerRect.left+insetX,visualizerRect.top+insetY,visualizerRect.right-insetX,visualizerRect.bottom-insetY));
		}
		
		// Text is 24px at a reference size of 480 and scales linearly, so 720 gives 36px.
		float textSize=24.0f*m_ScreenSize/480.0f;
		
		font=Typeface.create("宋体",Typeface.BOLD);
		textPaint=new Paint();
		textPaint.setTypeface(font);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);		
		
		
		// The copies share textPaint's font, size and antialiasing and differ only in color: white
		// for normal slots, red for a wrong answer, green for hinted slots.
		showPaint=new Paint(textPaint);
		showPaint.setColor(Color.WHITE);
		showErrorPaint=new Paint(showPaint);
		showErrorPaint.setColor(Color.RED);
		showRightPaint=new Paint(showPaint);
		showRightPaint.setColor(Color.GREEN);
		levelPaint=new Paint(showPaint);
		levelPaint.setColor(Color.rgb(0x06, 0x8e, 0xd2));
		levelPaint.setTextSize(textSize);
		
		textButtonSpace=(int)m_ScreenHeight*12/800;//根据屏幕高度按比例缩放
		
		long t=System.currentTimeMillis();
		title_bg2=mBitmapPool.addBitmap(R.drawable.title_bg2,rs*0.8f);
		// The background is stretched to the full screen, and map_title to the full width by an
		// eighth of the height.
		bg=mBitmapPool.addBitmap(R.drawable.bg, (int)m_ScreenWidth,(int)m_ScreenHeight,true);
		map_title=mBitmapPool.addBitmap(R.drawable.map_title, (int)m_ScreenWidth,(int)m_ScreenHeight/8,true);
		vbg=mBitmapPool.addBitmap(R.drawable.vbg,(int)showButtonSize,(int)showButtonSize);
		playImage=mBitmapPool.addBitmap(R.drawable.play, rs);
		playSelImage=mBitmapPool.addBitmap(R.drawable.play_sel, rs);
		stopImage=mBitmapPool.addBitmap(R.drawable.stop, rs);
		stopSelImage=mBitmapPool.addBitmap(R.drawable.stop_sel, rs);
		showBgImage=mBitmapPool.addBitmap(R.drawable.show_bg, rs);
		textBgImage=mBitmapPool.addBitmap(R.drawable.text_bg, rs);
		textBgPressImage=mBitmapPool.addBitmap(R.drawable.text_bg_sel, rs);
		finishImage=mBitmapPool.addBitmap(R.drawable.finish, rs);
		finishBtnBgImage=mBitmapPool.addBitmap(R.drawable.finish_btn_bg, rs);
		finishBtnBgPressImage=mBitmapPool.addBitmap(R.drawable.finish_btn_bg_p, rs);
		
		titleImage=mBitmapPool.addBitmap(R.drawable.title, rs);
		tipImage=mBitmapPool.addBitmap(R.drawable.tip, rs*0.7f);//10金币提示
		tipPressImage=mBitmapPool.addBitmap(R.drawable.tip_s, rs*0.7f);
		tip2Image=mBitmapPool.addBitmap(R.drawable.tip2, rs*0.7f);//5金币提示
		tip2PressImage=mBitmapPool.addBitmap(R.drawable.tip2_s, rs*0.7f);
		helpImage=mBitmapPool.addBitmap(R.drawable.help, rs*0.9f);//0提示
		helpPressImage=mBitmapPool.addBitmap(R.drawable.help_s, rs*0.9f);
		scoreImage=mBitmapPool.addBitmap(R.drawable.score, rs);
		scoreSelImage=mBitmapPool.addBitmap(R.drawable.score_sel, rs);
		

		level1Image=mBitmapPool.addBitmap(R.drawable.level1, rs);
		level2Image=mBitmapPool.addBitmap(R.drawable.level2, rs);
		level3Image=mBitmapPool.addBitmap(R.drawable.level3, rs);
		iconImage=mBitmapPool.addBitmap(R.drawable.game_coin,rs);
		Log.e("TAG", "decode time:"+(System.currentTimeMillis()-t));
		
		
		// keyX is a margin of 1/32 of the height. keyLen is half the space left below the
		// visualizer after one slot height, and it lifts both hint buttons off the bottom edge.
		float keyX=m_ScreenHeight*1.0f/32,keyY=keyX,keyLen=(m_ScreenHeight-visualizerRect.bottom-showBgImage.getWidth())/2.0f;
		tipButton=new BaseButton(tipImage, m_ScreenWidth-keyX-tipImage.getWidth(), m_ScreenHeight-tipImage.getHeight()-keyLen);
		tipButton.setSelectBitmap(tipPressImage);
		
		tip2Button=new BaseButton(tip2Image, keyY, m_ScreenHeight-tip2Image.getHeight()-keyLen);
		tip2Button.setSelectBitmap(tip2PressImage);
		
		// No help button on a smart TV, so helpButton may stay null; every use of it checks for
		// null.
		if(!MainActivity.sIsSmartTV){
			helpButton=new BaseButton(helpImage, keyY, (titleImage.getHeight()-helpImage.getHeight())/2);
			helpButton.setSelectBitmap(helpPressImage);
		}
		
		// Centred vertically on height/16, the same band as the score text drawn in onPaint.
		scoreButton=new BaseButton(scoreImage, m_ScreenWidth-keyX-scoreImage.getWidth(), 100.0f*m_ScreenHeight/1600-scoreImage.getHeight()/2);
		scoreButton.setSelectBitmap(scoreSelImage);
		
		// Centred inside the visualizer square, so it overlays the waveform.
		playButton=new BaseButton(playImage,visualizerRect.left+visualizerRect.width()/2-playImage.getWidth()/2,visualizerRect.top+visualizerRect.height()/2-playImage.getHeight()/2);
		playButton.setSelectBitmap(playSelImage);
		finishButton=new BaseButton(finishImage, m_ScreenWidth/2.0f-finishImage.getWidth()/2,m_ScreenHeight/64);
		
		// The x here is the position with no media; onPaint moves this button and the media button
		// each frame on the result screen.
		nextButton=new BaseButton(finishBtnBgImage, m_ScreenWidth/2.0f-finishBtnBgImage.getWidth()/2,m_ScreenHeight-finishBtnBgImage.getHeight()-(m_ScreenHeight/64));
		nextButton.setSelectBitmap(finishBtnBgPressImage);
		nextButton.setText("下一题");
		
		finishPlayMediaButton=new BaseButton(finishBtnBgImage, m_ScreenWidth-finishBtnBgImage.getWidth()*1.1f,m_ScreenHeight-finishBtnBgImage.getHeight()-(m_ScreenHeight/64));
		finishPlayMediaButton.setSelectBitmap(finishBtnBgPressImage);
		
		// This must come after the buttons exist, because the sound callback it starts updates
		// playButton.
		onInitLevel();
		
		// With bOnStart still true, this only clears the flag and calls super.onResume.
		onResume();
	}
	
	public void onStop(){
		super.onStop();
		// The visualizer is stopped and released on the UI thread, matching where
		// restartGetSoundPlay starts it.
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

	@Override
	public void onResume() {
		if(bOnStart){
			bOnStart=false;
		}else{
			m_scene_callback.runOnUIThread(new Runnable(){
				@Override
				public void run() {
					visualizerManage.stopPlay();
			}});
			// After a pause the clip is stopped, so the button must show play again.
			playButton.setState(1, playImage, playSelImage);
		}
		super.onResume();
	};

	
	/**
	 * On the last level of a type, the scene returns to start and a dialog names the finished
	 * type. Otherwise the level index advances and the same scene is rebuilt by onInitLevel.
	 */
	private void gotoNextLevel(){
		if (mLevelManager.isEndLevel()) {
			m_scene_callback.replaceScene(GameDelegateImpl.SCENE_START);
			String type_name = mLevelManager.getCurrentTypeName();
			GameUtils.showOk(m_context,"恭喜您，\"" + type_name+ "\"已通关！请继续下一个挑战。");
		} else {
			mLevelManager.setPlayLevelIndex(mLevelManager.getPlayLevel() + 1);
			onInitLevel();
		}
	}
	
	private void playMediaInfoInternal(){
		if(mMediaInfo!=null){
			// The sound id is recorded as collected before the url is checked, so an empty url
			// still counts as collected but plays nothing.
			mDataManager.addToMediaDianbo(mLevelManager.getCurrentSoundId());
			final String urlString=mMediaInfo.optString("url");
			final String type=mMediaInfo.optString("ftype");
			if(!TextUtils.isEmpty(urlString)){
				GameUtils.showMediaPlay(m_context, urlString,type);
			}
		}
	}
		
	/**
	 * Sounds already collected play straight away. Otherwise the user is asked first, and the cost
	 * is 0 when the free favorite or VIP applies, else GOLD_TIP. The cost is fixed in a final local so the
	 * click listener can use it.
	 */
	private void playMediaInfo(){
		if(mDataManager.isInMediaDianbo(mLevelManager.getCurrentSoundId())){
			playMediaInfoInternal();
		}else{
			String text="是否收藏并播放完整音乐?";
			final int cost;
			if(mDataManager.isFavoriteFree()||mDataManager.isVip()){
				text+="本次收藏免费。";
				cost=0;
			}else{
				text+="收藏消耗"+GOLD_TIP+"金币,之后永久免费播放(VIP特权可免费收藏)。";
				cost=GOLD_TIP;
			}
		    GameUtils.showOkCancel(m_context, text,new OnClickListener() {
				@Override
				public void onClick(View v) {
					GameUtils.hideDialog();
					// Any cost of 0 consumes the one-time free-favorite flag, even when the user
					// is a VIP.
					if(cost>0){
						// Short of gold, nothing is recorded or charged; a message is shown and
						// the payment dialog opens.
						if(mDataManager.getScore()>=cost){
							mDataManager.useScore(cost);
							playMediaInfoInternal();
						}else{
							showInfo("非VIP用户及金币不足");
							PaymentDialog.showPay(m_context,m_scene_callback);
						}
					}else{
						mDataManager.setFavoriteFree(false);//用一次即消耗完毕
						playMediaInfoInternal();
					}
				}} 
			,true,false);
		}
	}
	
	/**
	 * The focused item: a key index 0–23, an ITEM_* id, or a result-screen id.
	 */
	int mSelItemId=0;
	/**
	 * There is one row per item id: rows 0–23 are keys, 24 play, 25 shop, 26 tip, 27 tip2, and the
	 * final row sends every direction to key 0. For example, from play (24), right gives key 0 and
	 * down gives tip (26); from key 5, right wraps to key 6 and up gives shop.
	 */
	final static int[][] keyMoveMap={//方向键：左 上 右 下
		
		{24,25,1,6},
		
		{0,25,2,7},
		
		{1,25,3,8},
		{2,25,4,9},
		{3,25,5,10},
		{4,25,6,11},
		
		{24,0,7,12},
		
		{6,1,8,13},
		{7,2,9,14},
		{8,3,10,15},
		{9,4,11,16},
		{10,5,12,17},
		
		{24,6,13,18},
		{12,7,14,19},
		{13,8,15,20},
		{14,9,16,21},
		{15,10,17,22},
		{16,11,18,23},
		
		{24,12,19,26},
		{18,13,20,26},
		{19,14,21,26},
		{20,15,22,26},
		{21,16,23,26},
		{22,17,0,26},
		{5,25,0,26},
		{0,26,24,5},
		{27,23,27,25},
		{26,24,26,25},
		{0,0,0,0},
		};
	
	/**
	 * The old highlight is cleared first, so an id that matches nothing leaves no button
	 * highlighted.
	 */
	final private void setSelItem(){
		doClearSelectButton();
		if(mSelItemId==ITEM_PLAY){
			doChangeSelectButton(playButton);
		}else if(mSelItemId==ITEM_TIP){
			doChangeSelectButton(tipButton);
		}else if(mSelItemId==ITEM_TIP2){
			doChangeSelectButton(tip2Button);
		}else if(mSelItemId==ITEM_SHOP){
			doChangeSelectButton(scoreButton);
		}else if(mSelItemId==ITEM_FINISH_NEXT){
			doChangeSelectButton(nextButton);
		}else 	if(mSelItemId==ITEM_FINISH_PLAYMEDIA){
			doChangeSelectButton(finishPlayMediaButton);
		}else if(mSelItemId>=0&&mSelItemId<24){
			doChangeSelectButton(textButton[mSelItemId]);
		}
	}
	
	public boolean onTouchEvent(float x,float y,int action){
		// Down and move only highlight the button under the finger; the action itself runs on
		// ACTION_UP further below.
		if(action==MotionEvent.ACTION_DOWN||action==MotionEvent.ACTION_MOVE){
			if(status==STATUS_INPUT){
				// A key highlights only while a slot is empty. A hit on a full answer keeps
				// scanning and may fall through to the tool buttons.
				for(int i=0;i<textButton.length;i++)if(textButton[i].onTouchEvent(x, y,action)){
					int idx=getEmptySlot();
					if(idx>=0){
						doChangeSelectButton(textButton[i]);						
						return true;
					}
				}
			}
			
			if(status==STATUS_ERROR||status==STATUS_INPUT){
				// Only filled slots past the hint-locked ones react, because only those can be
				// cleared.
				for(int i=0;i<showButton.length;i++)if(showButton[i].onTouchEvent(x, y,action)&&i>=tipListCount&&selItem[i]>=0){
					doChangeSelectButton(showButton[i]);
					return true;
				}
			}
			
			// On the result screen every down or move is consumed, so nothing behind the overlay
			// reacts.
			if(status==STATUS_FINISH){
				if(nextButton.onTouchEvent(x, y,action)){
					doChangeSelectButton(nextButton);
					return true;
				}else if(mMediaInfo!=null&&finishPlayMediaButton.onTouchEvent(x, y,action)){
					doChangeSelectButton(finishPlayMediaButton);
					return true;
				}
				return true;
			}else{
				if(playButton.onTouchEvent(x, y,action)){
					doChangeSelectButton(playButton);
					return true;
				}else if(tipButton.onTouchEvent(x, y,action)){
					doChangeSelectButton(tipButton);
					return true;
				}else if(tip2Button.onTouchEvent(x, y,action)){
					doChangeSelectButton(tip2Button);
					return true;
				}else if(helpButton!=null&&helpButton.onTouchEvent(x, y,action)){
					doChangeSelectButton(helpButton);
					return true;
				}else if(scoreButton.onTouchEvent(x, y,action)){
					doChangeSelectButton(scoreButton);
					return true;
				}else{
					// A touch on empty space drops the highlight, and the event still falls
					// through to super.onTouchEvent.
					doClearSelectButton();
				}
			}
		}
		
		if(action==MotionEvent.ACTION_UP){
			// The highlight is removed before any action, so dialogs open without a button stuck
			// in the pressed look.
			doClearSelectButton();
			if(status==STATUS_INPUT||status==STATUS_ERROR){
				// Keys act only in INPUT or ERROR, so taps during the entrance animation are
				// ignored.
				for(int i=0;i<textButton.length;i++)if(textButton[i].onTouchEvent(x, y,action)){
					callAction(i);
					return true;
				}
			}
			
			if(status==STATUS_ERROR||status==STATUS_INPUT){
				for(int i=0; i<showButton.length;i++)if(showButton[i].onTouchEvent(x, y,action)){
					// Clearing a slot frees its key and returns ERROR to INPUT, so the red slot
					// paint disappears.
					if (i >= tipListCount && selItem[i] >= 0) {
						showButton[i].setText("");
						textButton[selItem[i]].setUsed(false);
						selItem[i] = -1;
						status = STATUS_INPUT;
						SoundManager.playSound(m_context, 2, 0);	
						return true;
					}
				}
			}
			if(status==STATUS_FINISH){
				if(nextButton.onTouchEvent(x, y,action)){
					gotoNextLevel();
					return true;
				}else if(mMediaInfo!=null&&finishPlayMediaButton.onTouchEvent(x, y,action)){
					playMediaInfo();
					return true;
				}
				// A release on the result overlay reaches nothing behind it either.
				return true;
			}
			// The tool buttons act in every status except FINISH, including the INIT animation and
			// the FINISH_WAIT countdown.
			if(playButton.onTouchEvent(x, y,action)){callAction(ITEM_PLAY);
				return true;
			}else if(tipButton.onTouchEvent(x, y,action)){
				callAction(ITEM_TIP);
				return true;
			}else if(tip2Button.onTouchEvent(x, y,action)){
				callAction(ITEM_TIP2);
				return true;
			}else if(helpButton!=null&&helpButton.onTouchEvent(x, y,action)){
				// The first two buttons share the level using modes 3 and 0; the third only closes
				// the dialog.
				HelpDialog.show(m_context, mLevelManager.getTipText(), new OnClickListener(){
					@Override
					public void onClick(View v) {
						HelpDialog.hide();
						MobclickAgent.onEvent(m_context, "WxShare");
						sendWXMusic(mLevelManager.getCurrentSoundId(),3);
					}}, new OnClickListener(){
					@Override
					public void onClick(View v) {
						HelpDialog.hide();
						MobclickAgent.onEvent(m_context, "WxShare");
						sendWXMusic(mLevelManager.getCurrentSoundId(),0);
					}}, new OnClickListener(){
					@Override
					public void onClick(View v) {
						HelpDialog.hide();
					}}
					);
				return true;
			}else if(scoreButton.onTouchEvent(x, y,action)){
				callAction(ITEM_SHOP);
				return true;
			}
		}
		
		return super.onTouchEvent(x, y,action);
	}
	
	
	public void finishJudge(){
		// Judging waits until every slot holds a key.
		final int idx=getEmptySlot();
		if(idx>=0)return;
		String answer="";
		for(int i=0;i <answerLen;i++){
			answer+=showButton[i].getText();
		}
		if(mLevelManager.compareAnswer(answer)){
			final int playLevelID=mLevelManager.getPlayLevel();
			final int playLevelType=mLevelManager.getCurrentType();
			final int levelMax=mLevelManager.getLevelCount();
			
			// Reset so that a rank gain from an earlier level is not shown; the worker below may
			// set it later.
			mRankUp=0;
			// Sound, gold, the passed mark and the analytics event happen only on a level's first
			// pass; replays finish with no reward line.
			if(!mLevelManager.isLevelPassed(playLevelID)){
				SoundManager.playSound(m_context, 3, 0);
				mDataManager.addScore(GOLD_REWARD);
				haveGoldReward=true;
				mLevelManager.setLevelPassed(playLevelID);
				UMGameAgent.onEvent("LevelPass", ""+playLevelType+":"+playLevelID);
				
				// Progress is reported off the UI thread. mRankUp is the drop in the rank-star
				// value; for example, 120 before and 115 after gives 5, which onPaint shows once
				// positive.
				GameUtils.runOnNewThread(new Runnable(){
					@Override
					public void run() {
						JSONObject json=ProtocolManager.getInstance().gamedata(playLevelType,playLevelID,levelMax);
						if(json!=null){
							int oldRankStar=mDataManager.getRankStar();
							ProtocolManager.getInstance().gamedataRespond(json);
							mRankUp=oldRankStar-mDataManager.getRankStar();
						}
					}
				});
			}else{
				haveGoldReward=false;
			}
			mMediaInfo=mDataManager.getMediaInfoBySoundId(mLevelManager.getCurrentSoundId());
			
			// Focus moves to the next button, playback stops, and the overlay appears after 10
			// painted frames.
			mSelItemId=ITEM_FINISH_NEXT;
			status=STATUS_FINISH_WAIT;
			finishWaitTick=10;
			visualizerManage.stopPlay();
			playButton.setState(1, playImage, playSelImage);
			setSelItem();
		}else{
			// A wrong full answer turns all slots red in onPaint until one is cleared.
			status=STATUS_ERROR;
		}
	}

	//以扇形之外的区域裁剪画布
	private void getSectorClip(Canvas canvas,float center_X,float center_Y,float r,float startAngle,float endAngle){
		Path path=new Path();
		path.moveTo(center_X, center_Y);
		path.lineTo((float)(center_X+r*Math.cos(startAngle*Math.PI/180)),(float)(center_Y+r*Math.sin(startAngle*Math.PI/180)));
		path.lineTo((float)(center_X+r*Math.cos(endAngle*Math.PI/180)),(float)(center_Y+r*Math.sin(endAngle*Math.PI/180)));
		path.close();
		RectF rectF=new RectF(center_X-r,center_Y-r,center_X+r,center_Y+r);
		path.addArc(rectF, startAngle, endAngle-startAngle);
		canvas.clipPath(path, Region.Op.DIFFERENCE);
	}

	@Override
	public void onPaint(Canvas canvas,Paint paint) {
		// Drawing runs back to front, so later layers such as the visualizer and the result
		// overlay cover earlier ones.
		canvas.drawBitmap(bg,0,0,null);
		
		
		canvas.drawBitmap(map_title,0,0,null);
				
		canvas.drawBitmap(vbg,visualizerRect.left,visualizerRect.top,null);
		// The play icon is synced with the real playback state each frame, which also covers the
		// clip ending by itself.
		if(this.visualizerManage.isPlay())playButton.setState(0, stopImage, stopSelImage);
		else playButton.setState(1, playImage, playSelImage);
		playButton.onPaint(canvas, paint);
		
		tipButton.onPaint(canvas, paint);
		tip2Button.onPaint(canvas, paint);
		if(helpButton!=null)helpButton.onPaint(canvas, paint);
		scoreButton.onPaint(canvas, paint);
		
		// The small cost labels use a temporary size, and the saved size is restored afterwards.
		float fontSize=showPaint.getTextSize();
		showPaint.setTextSize(12.0f*m_ScreenSize / 480);
		
		// The label sits in the lower 31% of the tip icon, between 34% and 63% of its width.
		RectF rcCov=new RectF(tipButton.m_x+tipImage.getWidth()*0.34f, tipButton.m_y+tipImage.getHeight()*0.69f, tipButton.m_x+tipImage.getWidth()*0.63f, tipButton.m_y+tipImage.getHeight());
		// This shows 0 on passed levels, matching callAction, where a passed level gets this hint
		// without a dialog.
		String needText="X"+(mIsPassed?0:GOLD_TIP);
		DisplayUtil.drawText(rcCov, needText, showPaint, Paint.Align.CENTER, 0, canvas);
		
		
		rcCov=new RectF(tip2Button.m_x+tip2Image.getWidth()*0.34f, tip2Button.m_y+tip2Image.getHeight()*0.69f, tip2Button.m_x+tip2Image.getWidth()*0.63f, tip2Button.m_y+tip2Image.getHeight());
		// This shows 0 when the help was already bought, the level is passed, or the user is a
		// VIP, the same condition callAction uses.
		needText="X"+((mIsTipped||mIsPassed||mDataManager.isVip())?0:GOLD_TIP2);
		DisplayUtil.drawText(rcCov, needText, showPaint, Paint.Align.CENTER, 0, canvas);
		showPaint.setTextSize(fontSize);
		
		Paint tPaint;
		// ERROR paints every slot red. Otherwise hinted slots are green and the rest are white.
		for(int i=0;i<showButton.length;i++){
			if(status==STATUS_ERROR){
				tPaint=showErrorPaint;
			}else if(i<tipListCount){
				tPaint=showRightPaint;
			}else{
				tPaint=showPaint;
			}
			
			showButton[i].onPaint(canvas,tPaint);
		}
		
		// Each frame reveals one more key and gives the six newest a size wave. At initIdx=10, key
		// 10 gets 0.5, key 9 gets 0.8 and so on down to key 5 at 1. After 31 frames all keys are
		// reset to size 1 and input starts.
		if(status==STATUS_INIT){
			initIdx++;
			if(initIdx>30){
				status=STATUS_INPUT;
				for(int i=0;i<24;i++)textButton[i].setSize(1);
			}else{
				float size[]={0.5f,0.8f,1.0f,1.5f,1.2f,1};
				for(int i=5;i>=0;i--){
					if(initIdx-i>=0&&initIdx-i<24)textButton[initIdx-i].setSize(size[i]);
				}
					
				int shown=initIdx;
				if(shown>textButton.length)shown=textButton.length;
				for(int i=0;i<shown;i++)textButton[i].onPaint(canvas, textPaint);
			}
		}
		
		// On the frame that leaves INIT, the keys are drawn here, because status has already
		// changed.
		if(status!=STATUS_INIT)for(int i=0;i<textButton.length;i++) textButton[i].onPaint(canvas, textPaint);

		paintTopTitle(canvas,m_ScreenWidth/2.0f,0);
		
		canvas.drawBitmap(titleImage, visualizerRect.left+visualizerRect.width()/2-titleImage.getWidth()/2, visualizerRect.top-titleImage.getHeight(), null);
		
		// The level's tip text fills the strip occupied by the title image at 80% of the slot text
		// size.
		String show =""+this.mLevelManager.getTipText();
		RectF rcText = new RectF(visualizerRect.left, visualizerRect.top-titleImage.getHeight(), visualizerRect.right, visualizerRect.top);
		fontSize=showPaint.getTextSize();
		showPaint.setTextSize(0.8f*fontSize);
		DisplayUtil.drawText(rcText, show, showPaint, Paint.Align.CENTER, 0, canvas);
		showPaint.setTextSize(fontSize);
		
		
		
		Paint paintTip=new Paint();
		paintTip.setTypeface(font);
		paintTip.setAntiAlias(true);
		paintTip.setTextSize(0.7f*fontSize);
		paintTip.setColor(Color.rgb(0x06, 0x8e, 0xd2));
		// The description box runs from the bottom of map_title to the title image. It starts at
		// half of visualizerRect.left and is visualizerRect.right wide.
		float vTipsLeft=visualizerRect.left/2,vTipsTop=map_title.getHeight(),vTipsWidth=visualizerRect.right+visualizerRect.left/2-vTipsLeft,vTipsHeight=visualizerRect.top-titleImage.getHeight()-vTipsTop;
		RectF rcTip2 = new RectF(vTipsLeft,vTipsTop, vTipsLeft+vTipsWidth,vTipsTop+vTipsHeight); 
		DisplayUtil.drawText(canvas,""+mLevelManager.getShowText(), paintTip,1,3,(int)rcTip2.left,(int)rcTip2.top,(int)rcTip2.width(),(int)rcTip2.height());
		
		// The score is drawn in the top-right band ending at height/8, at a temporary size that is
		// restored after.
		show =""+Scene.NumberItem.getShowValue(this.mDataManager.getScore());
		RectF rcPoint = new RectF(m_ScreenWidth*49.0f/50-scoreImage.getWidth()*0.6f, 0
				,m_ScreenWidth*49.0f/50, 200.0f*m_ScreenHeight/1600);
		float savedTextSize=showPaint.getTextSize();
		showPaint.setTextSize(20.0f*m_ScreenSize/480);
		DisplayUtil.drawText(rcPoint, show, showPaint, Paint.Align.CENTER, 0, canvas);
		
		showPaint.setTextSize(savedTextSize);
		
		visualizerManage.onPaint(canvas);
		
		// The countdown runs once per painted frame, so the overlay appears 10 frames after the
		// correct answer.
		if(status==STATUS_FINISH_WAIT&&(--finishWaitTick)<=0)status=STATUS_FINISH;
		if(status==STATUS_FINISH){
			Paint bgPaint=new Paint(showPaint);
			// Alpha 200 of 255 dims the whole game under the result overlay.
			bgPaint.setARGB(200, 0, 0, 0);canvas.drawRect(0, 0, m_ScreenWidth*1,m_ScreenHeight*1, bgPaint);
			finishButton.onPaint(canvas, bgPaint);
			bgPaint.setColor(Color.WHITE);
			
			if(mMediaInfo!=null){
				// With media, the two buttons sit side by side with a gap of 0.2 button widths
				// centred on the screen.
				nextButton.m_x=m_ScreenWidth/2.0f-finishBtnBgImage.getWidth()*1.1f;
				finishPlayMediaButton.m_x=m_ScreenWidth/2.0f+finishBtnBgImage.getWidth()*0.1f;
				
				bgPaint.setTextSize(18.0f*m_ScreenSize / 480.0f);
				// The label depends on whether this sound is already collected, matching the
				// branch taken in playMediaInfo.
				if(mDataManager.isInMediaDianbo(mLevelManager.getCurrentSoundId()))finishPlayMediaButton.setText("播放整首音乐");
				else finishPlayMediaButton.setText("收藏整首音乐");
				finishPlayMediaButton.onPaint(canvas, bgPaint);
			}else{
				nextButton.m_x=m_ScreenWidth/2.0f-finishBtnBgImage.getWidth()/2;
			}
			bgPaint.setTextSize(24.0f*m_ScreenSize / 480.0f);
			nextButton.onPaint(canvas, bgPaint);
			
			// Text rows start just below the finish banner and advance by height/16.
			float startX=m_ScreenHeight/64+finishImage.getHeight();
			String victoryText="";
			for(int i=0;i<answerLen;i++){
				victoryText+=showButton[i].getText();
			}
			Paint tp=new Paint(showPaint);
			tp.setColor(Color.rgb(0x00,0xc8,0x00));
			RectF rcFinish = new RectF(0,startX, m_ScreenWidth,startX+m_ScreenHeight/16);
			DisplayUtil.drawText(rcFinish, victoryText, tp, Paint.Align.CENTER, 0, canvas);
			
			startX+=m_ScreenHeight*1.0f/16;
			
			// The second step leaves a blank row between the answer and the reward.
			startX+=m_ScreenHeight*1.0f/16;
			if(haveGoldReward){
				// The zero-height rect centres the text on startX, and the coin icon is drawn into
				// the gap of spaces in that text.
				rcFinish = new RectF(0,startX,m_ScreenWidth, startX);
				victoryText="奖励：       x  "+GOLD_REWARD+"  ";
				DisplayUtil.drawText(rcFinish, victoryText, tp, Paint.Align.CENTER, 0, canvas);
				canvas.drawBitmap(iconImage, m_ScreenWidth/2-iconImage.getWidth()/2, startX-iconImage.getHeight()/2, null);
			}
			startX+=m_ScreenHeight*1.0f/16;
			
			if(mRankUp>0){
				startX+=m_ScreenHeight*1.0f/32;
				rcFinish = new RectF(0,startX,m_ScreenWidth, startX);
				victoryText="恭喜您的星星排名超越了"+mRankUp+"名小伙伴！";
				DisplayUtil.drawText(rcFinish, victoryText, tp, Paint.Align.CENTER, 0, canvas);
				startX+=m_ScreenHeight*1.0f/16;
			}

			tp.setTextAlign(Paint.Align.LEFT);
			tp.setTextSize(0.7f*fontSize);
			tp.setColor(Color.rgb(255,255,255));
			
			// The result text wraps in a box 1.4 finish-image widths wide, between the current row
			// and just above the bottom buttons.
			victoryText=mLevelManager.getResultText();
			if(!TextUtils.isEmpty(victoryText)){
				float tipBottom=m_ScreenHeight-finishBtnBgImage.getHeight()-m_ScreenHeight/64-(m_ScreenHeight/64),top=startX,tipWidth=m_ScreenWidth/2+finishImage.getWidth()*0.7f-(m_ScreenWidth/2-finishImage.getWidth()*0.7f),tipLeft=m_ScreenWidth/2-finishImage.getWidth()*0.7f;
				RectF rcTip3 = new RectF(tipLeft,top, tipLeft+tipWidth,tipBottom); 
				DisplayUtil.drawText(canvas,victoryText, tp,1,3,(int)rcTip3.left,(int)rcTip3.top,(int)rcTip3.width(),(int)rcTip3.height());
			}
		
		}
	}
	
	/**
	 * The type name fills the top half of title_bg2, and the level number sits below it.
	 */
	private void paintTopTitle(Canvas canvas,float x,float y){
		Paint tPaint=new Paint(showPaint);
		
		canvas.drawBitmap(title_bg2, x-title_bg2.getWidth()/2, 0, null);
		String typename=this.mLevelManager.getCurrentTypeName();
		
		tPaint.setTextSize(20.0f*m_ScreenSize / 480);
		tPaint.setColor(Color.rgb(0, 240, 0));
		RectF rcText = new RectF(x-m_ScreenWidth/2, y,x+m_ScreenWidth/2, y+title_bg2.getHeight()/2);
		DisplayUtil.drawText(rcText, typename, tPaint, Paint.Align.CENTER, 0, canvas);
		
		int tX=title_bg2.getWidth()*117/136,tY=title_bg2.getHeight()*125/141;
		
		// The second line spans from tY/2 to tY, where tY is 125/141 of the title height.
		RectF rcText2=new RectF(x-m_ScreenWidth/2, y+tY/2, x+m_ScreenWidth/2,y+tY);
		
		tPaint.setColor(Color.rgb(0xff, 0xff, 0xff));
		tPaint.setTextSize(18.0f * m_ScreenSize / 480);
		// Levels are stored from 0, so index 0 is shown as level 1.
		DisplayUtil.drawText(rcText2, "第"+(mLevelManager.getPlayLevel()+1)+"关", tPaint, Paint.Align.CENTER, 0, canvas);
	}
	

	/**
	 * This scans from slot 0. Hinted slots are always filled, so the first free slot after them is
	 * returned, or -1 when all are full.
	 */
	private int getEmptySlot(){
		for(int i=0;i<answerLen;i++){
			if(selItem[i]<0)return i;
		}
		return -1;
	}
	
	private boolean checkUsed(int i){
		for(int j=0;j<answerLen;j++){
			if(selItem[j]==i)return true;
		}
		return false;
	}
	
	/**
	 * Refreshed for each level. mIsTipped is also set after paying for the help text.
	 */
	boolean mIsPassed,mIsTipped;
	
	private void onInitLevel(){
		initIdx=0;
		
		// Every per-level array below is sized from this length.
		answerLen=mLevelManager.getAnswerLen();
		
		selItem=new int[answerLen];
		for(int i=0;i<answerLen;i++)selItem[i]=-1;
		this.mIsPassed=mLevelManager.isLevelPassed(mLevelManager.getPlayLevel());
		this.mIsTipped=mLevelManager.isCurrentLevelTipped();
		
		// The slots are centred as a row with 10px gaps. For example, 4 slots 100 wide take 430px,
		// so left is (1280-430)/2 = 425 on a 1280 screen.
		float allLen=answerLen*showBgImage.getWidth()+(answerLen-1)*10,left=(m_ScreenWidth-allLen)/2,top;
		// Each slot is centred vertically in the space below the visualizer.
		top=visualizerRect.bottom+(m_ScreenHeight-visualizerRect.bottom-showBgImage.getWidth())/2;
		
		showButton=new TextButton[answerLen];
		for(int i=0;i<answerLen;i++){
			showButton[i]=new TextButton(showBgImage, left+i*(showBgImage.getWidth()+10), top, "");
		}
		
		deleteList=new int[24];
		deleteListCount=0;
		
		tipList=new int[answerLen];
		tipListCount=0;
		
		int textButtonCol=6,textButtonRow=4;
		// The key grid spans from visualizer right+left to width-left. With 94 and 427 on 1280,
		// that is 521 to 1186; with a space of 10, each key is (665-70)/6 ≈ 99.
		float textButtonLineLen=visualizerRect.right+visualizerRect.left,textButtonLineRight=m_ScreenWidth-visualizerRect.left;
		float size =(textButtonLineRight-textButtonLineLen-textButtonSpace*(textButtonCol+1))/textButtonCol;
		float allWidth=size*textButtonCol+textButtonSpace*(textButtonCol)+textButtonSpace;
		left=(textButtonLineRight-textButtonLineLen-allWidth)/2+textButtonLineLen+textButtonSpace*2;
		top=(m_ScreenHeight-(textButtonRow*size+textButtonSpace*(textButtonRow-1)))/2;
		

		textButton=new RunTextButton[24];
		
		float x=left,y=top;
		String answerText=mLevelManager.getAnswerText();
		for(int i=0;i<24;i++){
			if(i%textButtonCol==0&&i!=0){
				x=left;
				y+=textButtonSpace+size;
			}
			String text="";
			try{
				// Keys past the end of the answer text make substring throw, which is swallowed,
				// so they get an empty label.
				text=answerText.substring(i,i+1);
			}catch(Exception e){}
			textButton[i]=new RunTextButton(textBgImage, x, y, size, size, text);
			textButton[i].setSelectBitmap(textBgPressImage);
			x+=textButtonSpace+size;
		}
		
		// Input is blocked until onPaint finishes the entrance animation.
		this.status=STATUS_INIT;
		
		
		// The ad is shown only once more than one star has been earned in total.
		if(mDataManager.getAllStarCount()>1)m_scene_callback.showAdv();
		mSelItemId=0;
		setSelItem();
		
		// The sound for the new level starts loading last, after the scene is built.
		restartGetSoundPlay();
	}
	
	InitSoundCallback mSoundCallback=null;
	/**
	 * The callback runs on the worker thread. restartGetSoundPlay moves the result to the UI
	 * thread itself. The field is cleared after the single call; a call that a later getSound
	 * replaced delivers nothing.
	 */
	public void getSound(InitSoundCallback sc){
		mSoundCallback=sc;
		GameUtils.runOnNewThread(new Runnable(){
			@Override
			public void run() {
				byte[] mp3Data=getSoundData();
				if(mp3Data!=null){
					if(mSoundCallback==sc)sc.result(true, mp3Data);
				}else{
					if(mSoundCallback==sc)sc.result(false, null);
				}
				if(mSoundCallback==sc)mSoundCallback=null;
			}});
	}
	private byte[] getSoundData(){
		byte[] mp3Data=null;
		try{
			int mp3id=mLevelManager.getCurrentSoundId();
			// A negative id means no sound, reported as a failure.
			if(mp3id<0)return null;
			// Bundled clips are looked up in assets by sound id. When no asset exists, the clip is
			// downloaded.
			String f="mp3/"+mp3id+".mp3";
			InputStream in = null;
			try {
				in = m_context.getResources().getAssets().open(f);
			}catch(Exception e){}
			if(in==null){
				String play_url="http://media.example/mp3/"+mp3id+".mp3";
				Log.e("TAG","getsound url="+play_url);
				mp3Data=GameUtils.getMp3Data(m_context, play_url, null,false);
				if(mp3Data==null){//断网状况
					return null;
				}
			}else{
				// The asset is read into a buffer sized by available() in a single read call.
				mp3Data=new byte[in.available()];
				in.read(mp3Data);
				in.close();
				//本地资源按声音id生成的密钥异或解密
				String keyStr=Integer.toHexString(mp3id)+Integer.toHexString(mp3id*3424)+Integer.toHexString(mp3id*6543);
				char[] key=keyStr.toCharArray();
				int j=0;
				for(int i=0;i<mp3Data.length;i++){
					mp3Data[i]^=key[j];
					j++;
					if(j>=key.length)j=0;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return mp3Data;
	}
	
	private void restartGetSoundPlay(){
		this.getSound(new InitSoundCallback(){
			@Override
			public void result(final boolean success,final byte[] data) {m_scene_callback.runOnUIThread(new Runnable(){
					@Override
					public void run() {
						if(success){
							visualizerManage.setSound(data);
							// On success the play icon becomes stop. When playback or the load
							// fails, it returns to play and a Toast explains.
							if(visualizerManage.startPlay(null))playButton.setState(0, stopImage, stopSelImage);
							else{
								playButton.setState(1, playImage, playSelImage);
								Toast.makeText(m_context, "播放声音异常，请重新尝试。", Toast.LENGTH_SHORT).show();
							}
						}else{
							playButton.setState(1, playImage, playSelImage);
							Toast.makeText(m_context, "获取声音文件失败，请检查网络。",Toast.LENGTH_SHORT).show();
						
		}}});
			}});
	}
	
	/**
	 * Written by the worker thread in finishJudge and read by onPaint.
	 */
	private int mRankUp;
	
	private void sendWXMusic(int soundId,int isTimeline){
		// An id of 0 or less cannot be shared, and the user is told so.
		if(soundId<=0){
			Toast.makeText(m_context, "获取关卡分享信息失败。", Toast.LENGTH_SHORT).show();
			return;
		}
		String musicUrl="http://media.example/share/?id="+soundId;
		String musicDataUrl="http://media.example/mp3/"+soundId+".mp3";
		String title,description;
		
		// Mode selects the title and description: 0 and 3 share one question text, and 1 and any
		// other mode share a level-passed text. The mode is also passed on to sendShare.
		if(isTimeline==0){
			title="亲，您的魔力耳朵能听出这是神马？";
			description="这声音是广告语，是歌曲，是影视剧？别想歪了哦，你懂的！";
		}else if(isTimeline==3){
			title="亲们，您的魔力耳朵能听出这是神马？";
			description="这声音是广告语，是歌曲，是影视剧？别想歪了哦，你懂的！";
		}else if(isTimeline==1){
			title="分享-《疯狂猜声》";
			description="好不容易闯过一关了，你也来玩吧！";
		}else{
			title="分享-《疯狂猜声》";
			description="好不容易闯过一关了，小伙伴们，你们也快加入吧！";
		}
		
		Bitmap thumb=BitmapFactory.decodeResource(m_context.getResources(), R.drawable.wx_logo);
		MainActivity.sendShare(musicUrl, musicDataUrl, title, description, thumb, isTimeline);
	}
	
	/**
	 * direction indexes the keyMoveMap columns: 0 left, 1 up, 2 right, 3 down. On the result screen any
	 * direction toggles between next and media when media exists.
	 */
	private void keyMove(int direction){
		if(status==STATUS_FINISH){
			if(mMediaInfo!=null){
				if(mSelItemId==ITEM_FINISH_NEXT)mSelItemId=ITEM_FINISH_PLAYMEDIA;
				else mSelItemId=ITEM_FINISH_NEXT;
			}
			setSelItem();
		}else if(status==STATUS_INPUT||status==STATUS_ERROR){
			// Ids outside the map, such as the result ids, restart focus at key 0.
			if(mSelItemId<0||mSelItemId>=keyMoveMap.length){
				mSelItemId=0;
			}else{
				if(MainActivity.sIsFreeVerswion){
					if(keyMoveMap[mSelItemId][direction]!=ITEM_SHOP)mSelItemId=keyMoveMap[mSelItemId][direction];//免费版不移到商店
				}else{
					mSelItemId=keyMoveMap[mSelItemId][direction];
				}
			}
			setSelItem();
		}
	}
	
	private boolean showAnswer(){
		boolean bRet=false;
		// getTipIdx picks the key for the next unhinted slot, given the keys already revealed, or
		// a negative value when none.
		int i=mLevelManager.getTipIdx(tipList,tipListCount);
		if (i >= 0) {
			// The slot being hinted may hold a key the player chose; that key is freed first.
			if(selItem[tipListCount]>=0)textButton[selItem[tipListCount]].setUsed(false);
			// the key leaves any later slot the player put it in
			for(int j=tipListCount+1;j<selItem.length;j++)if(selItem[j]==i){showButton[j].setText("");selItem[j]=-1;}
			showButton[tipListCount].setText(textButton[i].getText());
			textButton[i].setUsed(true);
			selItem[tipListCount] = i;
			SoundManager.playSound(m_context, 1, 0);
			// A hint that fills the last slot can finish the level right away.
			finishJudge();
			tipList[tipListCount]=i;
			// tipListCount grows only on success, which also locks this slot against clearing.
			tipListCount++;
			bRet=true;
			MobclickAgent.onEvent(m_context, "CoinTip");
		}
		return bRet;
	}
	
	private void callAction(int itemId){
		Log.e(TAG, "callAction itemId="+itemId);
		if(itemId==ITEM_PLAY){
			// State 0 means the clip is playing and the button shows stop.
			if(playButton.getState()==0){
				visualizerManage.stopPlay();
				playButton.setState(1, playImage, playSelImage);
			}else{
				playButton.setState(0, stopImage, stopSelImage);
				// When nothing can be played, such as after a failed load, the clip is fetched
				// again and played.
				if(!visualizerManage.startPlay(null))restartGetSoundPlay();
			}
		}else if(itemId==ITEM_TIP){
			// Passed levels get this hint free and without a confirmation dialog.
			if(mIsPassed){
				showAnswer();
			}else{
				String text = "使用成功后将显示正确答案中的一个文字（消耗"+GOLD_TIP+"个金币）。";
				GameUtils.showDialog(m_context, text, "使用", "返回", 
						new OnClickListener(){
							@Override
							public void onClick(View v) {
								GameUtils.hideDialog();
								// The gold is taken only after showAnswer succeeds, so a failed
								// hint costs nothing.
								if(mDataManager.getScore()>=GOLD_TIP){
									if(showAnswer()){
										mDataManager.useScore(GOLD_TIP);
										MobclickAgent.onEvent(m_context, "CoinTip");
									}else{
										Toast.makeText(m_context, "使用道具失败", Toast.LENGTH_SHORT).show();
									}
								}else{
									PaymentDialog.showPay(m_context, m_scene_callback);
								}
							}}, 
							new OnClickListener(){
								@Override
								public void onClick(View v) {
									GameUtils.hideDialog();
						}}
						,true,false);
			}
		}else if(itemId==ITEM_TIP2){
			final String helpText=mLevelManager.getHelpText();
			// Once paid for, the help stays free for this level, because the tipped mark is stored
			// through setCurrentLevelTipped.
			if(mIsTipped||mIsPassed||mDataManager.isVip()){
				GameUtils.showOk(m_context, helpText);
			}else{
				String text = "使用成功后会给出提示，具体答案还需要自己猜哦（消耗"+GOLD_TIP2+"个金币，VIP免费）。";
				GameUtils.showDialog(m_context, text, "使用", "返回", new OnClickListener(){
					@Override
					public void onClick(View v) {
						GameUtils.hideDialog();
						if(mDataManager.getScore()>=GOLD_TIP2){
							mDataManager.useScore(GOLD_TIP2);
							mIsTipped=true;
							mLevelManager.setCurrentLevelTipped();
							GameUtils.showOk(m_context, helpText);
							MobclickAgent.onEvent(m_context, "CoinTip2");
						}else{
							PaymentDialog.showPay(m_context, m_scene_callback);
						}
					}}, 
					new OnClickListener(){
						@Override
						public void onClick(View v) {
							GameUtils.hideDialog();
					}},true,false);
			}
		}else if(itemId==ITEM_SHOP){
			PaymentDialog.showPay(m_context, m_scene_callback);
		}else if(itemId==ITEM_FINISH_NEXT){
			gotoNextLevel();
		}else if(itemId==ITEM_FINISH_PLAYMEDIA){
			playMediaInfo();
		}else if(itemId>=0&&itemId<24){
				// Pressing a placed key again takes it back out of its slot. A key locked by a
				// hint is not matched, so pressing it does nothing.
				if(checkUsed(itemId)){
					for(int i=0;i<showButton.length;i++){
						if(i>=tipListCount&&selItem[i]==itemId){
							showButton[i].setText("");
							textButton[selItem[i]].setUsed(false);
							selItem[i]=-1;
							this.status=STATUS_INPUT;
							SoundManager.playSound(m_context, 2, 0);
						}
					}
				}else{
					int idx=getEmptySlot();
					// With every slot full, extra key presses are ignored.
					if(idx<0)return;
					showButton[idx].setText(textButton[itemId].getText());
					textButton[itemId].setUsed(true);
					selItem[idx]=itemId;
					SoundManager.playSound(m_context, 1, 0);
					finishJudge();
					
					// New players with no stars are told about this on their first placed
					// character.
					if(idx==0&&mDataManager.getAllStarCount()==0){
						showInfo("温馨提示：再次点击文字可取消选择");
					}
				}
			}
	}

	@Override
	public boolean onKeyBack() {
		// Back always returns to the map scene and is consumed.
		m_scene_callback.replaceScene(GameDelegateImpl.SCENE_MAP);
		return true;
	}



	@Override
	public boolean onKeyLeft() {
		// Each arrow handler forwards a keyMoveMap column to keyMove and consumes the key.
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



	@Override
	public boolean onKeyCenter() {
		// The center key activates the focused item only when input is possible. During INIT and
		// FINISH_WAIT it is swallowed.
		if(status==STATUS_INPUT||status==STATUS_ERROR){
			Log.e(TAG, "onKeyCenter");
			callAction(mSelItemId);
		}else if(status==STATUS_FINISH){
			callAction(mSelItemId);
		}
		return true;
	}
}
