/*
 * Shows the level-select map: a horizontally scrolling path of numbered level points, loaded once
 * from a map data file, with coloured segments and reward boxes between groups of levels, under a
 * title bar showing the level type, star count and score. onStart has to run before painting or
 * touch handling, because it loads the bitmaps, builds mRewardInfo and sets the scroll offset
 * mCurrentPos. Touch and key handlers move mCurrentPos through addCurrentPos, which keeps it in
 * range, or start a fling in mScroller that onPaint applies each frame before drawLevel converts
 * map units to pixels by mScale. Tapping a point or box, or pressing the center key, checks
 * progress in mLevelManager before starting play or paying out gold through mDataManager.
 */
package com.talmevio.guesssound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.talmevio.util.DisplayUtil;
import com.talmevio.util.GameUtils;
import com.talmevio.util.SoundManager;

@SuppressLint("WrongCall") public class MapScene extends Scene 
{
	/**
	 * Static, so the map file is read by the first onStart and then shared by every later MapScene
	 * instance; mDataY gives each point's horizontal map position and mDataX its vertical one.
	 */
	private static MapData mMapData = null;
	private Bitmap map_bg ; 
	private Bitmap map_playbg ;
	
	Bitmap map_box;
	Bitmap map_box_open;
	Bitmap map_cloud;
	private Bitmap star;
	
	Bitmap level1Image;
	Bitmap level2Image;
	Bitmap level3Image;
	
	Bitmap map_title;
	
	float mTitleHeight;
	
	private Bitmap scoreImage, scoreSelImage;
	Bitmap title_bg2;
	private BaseButton scoreButton;
	BaseButton weixinButton, infoButton, startButton;
	Paint levelPaint;
	private Bitmap sceneBg; 
	
	public MapScene(Context context, int vScreenWidth, int vScreenHeight, GameDelegate callback) 
	{
		super(context, vScreenWidth, vScreenHeight, callback);
		
	}

	/**
	 * Scroll offset in map units, not pixels; screen x of a point is (mDataY[i] - mCurrentPos) *
	 * mScale.
	 */
	float mCurrentPos;
	float mDownX,mDownY;
	/**
	 * Becomes true once a drag passes the 8*mScale pixel threshold, so a release then counts as a
	 * scroll and not as a tap.
	 */
	boolean mEnableMove;
	float mLastPos;
	long mSpeedTick;
	float mSpeedPos;
	/**
	 * Drag velocity in pixels per millisecond, sampled from mSpeedPos and mSpeedTick and used on
	 * release to start a fling.
	 */
	float mSpeed;
	float mScale=1.0f;
	/**
	 * 0 while keys move along the map, 1 while the score button holds key focus.
	 */
	int mFocused;
	
	Scroller mScroller;
	
	@Override
	public void onStart() 
	{
		super.onStart();
		
		// Runs before getPlayLevel below, so the initial scroll position centres on the restored
		// level.
		mLevelManager.setToLastPlayLevel();
		
		mScroller = new Scroller(m_context);
		// Everything on the map is laid out for a 480-unit screen; with m_ScreenSize 960, mScale
		// is 2 and every map unit becomes two pixels.
		mScale = m_ScreenSize/480f;
		float rscale = mResScale;
		star = mBitmapPool.addBitmap(R.drawable.star, 0.5f*rscale);
		title_bg2 = mBitmapPool.addBitmap(R.drawable.title_bg2, 0.8f*rscale);
		level1Image = mBitmapPool.addBitmap(R.drawable.level1, rscale);
		level2Image = mBitmapPool.addBitmap(R.drawable.level2, rscale);
		level3Image = mBitmapPool.addBitmap(R.drawable.level3, rscale);
		
		// The title is loaded first because its height decides how tall map_bg is made below it.
		map_title = mBitmapPool.addBitmap(R.drawable.map_title,(int)m_ScreenWidth, (int)m_ScreenHeight/8, true);
		scoreImage = mBitmapPool.addBitmap(R.drawable.score, rscale);
		scoreSelImage = mBitmapPool.addBitmap(R.drawable.score_sel, rscale);
		map_playbg = mBitmapPool.addBitmap(R.drawable.map_playbg, rscale);
		map_box = mBitmapPool.addBitmap(R.drawable.map_box, rscale);
		map_box_open = mBitmapPool.addBitmap(R.drawable.map_box_open, rscale);
		map_cloud = mBitmapPool.addBitmap(R.drawable.map_cloud, rscale);
		
		scoreButton = new BaseButton(scoreImage, m_ScreenWidth*49.f/50.f-scoreImage.getWidth(), m_ScreenHeight*100/1600.f-scoreImage.getHeight()/2);
		scoreButton.setSelectBitmap(scoreSelImage);
		
		mTitleHeight = map_title.getHeight();
		map_bg = mBitmapPool.addBitmap(R.drawable.map_bg, (int)m_ScreenWidth,(int)(m_ScreenHeight-mTitleHeight));
		// Only the first scene instance reads the file, since mMapData is static.
		if( mMapData==null )
		{
			mMapData = new MapData();
			mMapData.readData(m_context, "Map/map000.zmm");
		}
		// per box: last level index of the segment, path color, box y offset, box x offset, gold reward
		mRewardInfo = new Object[][]{ 
				{19,	0xFFCA6E88,	-96,	0,	20},
				{59,	0xFFCAA26E,	0,	96,	40},
				{99,	0xFFC5AB31,	0,	96,	40},
				{149,	0xFF84CA6E,	0,	96,	50},
				{199,	0xFF6EB8CA,	0,	96,	50},
				{249,	0xFF8E6ECA,	0,	96,	50},
				{299,	0xFFCA6EC5,	0,	96,	50},
				{349,	0xFFABC531,	0,	96,	50},
				{399,	0xFFC9CA6E,	0,	96,	50},
				{449,	0xFFABC531,	0,	96,	50},
				{499,	0xFFC9CA6E,	0,	96,	50},
				{549,	0xFFC56C31,	0,	96,	50},			
				{599,	0xFF6EB8CA,	0,	96,	50},
				{649,	0xFFCA7B6E,	0,	96,	50},
				{699,	0xFF84CA6E,	0,	96,	50},
				{749,	0xFF8E6ECA,	0,	96,	50},
				{799,	0xFFCAA26E,	0,	96,	50},
				{849,	0xFFCA6EC5,	0,	96,	50},
				{899,	0xFFC5AB31,	0,	96,	50},
				{949,	0xFFCA6E88,	0,	96,	50},
				{999,	0xFFABC531,	0,	96,	50},
		};
		// A positive reward from the level manager for a box, keyed by the one-based number of the
		// segment's last level, replaces that row's default gold in column 4.
		for( int i=0; i<mRewardInfo.length; i++ )
		{
			String id = ""+(((Integer)mRewardInfo[i][0])+1);
			int reward = mLevelManager.getLevelBoxReward(mLevelManager.getCurrentType(), id);
			if( reward>0 )
				mRewardInfo[i][4] = reward;
		}
		
		mCurrentPos = 0;
		int level = mLevelManager.getPlayLevel();
		if( level<0 )
			level = 0;
		
		// Levels beyond the map's points fall back to the last point.
		if( level>=mMapData.mDataY.length )
			mCurrentPos = mMapData.mDataY[ mMapData.mDataY.length-1 ];
		else
			mCurrentPos = mMapData.mDataY[ level ];
		// Centres the level point on screen: with mDataY 600, screen width 1080 and mScale 2, the
		// offset becomes 600 - 540/2 = 330 map units.
		addCurrentPos(-m_ScreenWidth/2 );
		
		levelPaint = new Paint();
		levelPaint.setColor(Color.rgb( 6, 142, 210));
		levelPaint.setAntiAlias(true);
		levelPaint.setFilterBitmap(true);
		
		// Needs mRewardInfo built above, because it reads the reward rows.
		autoOpenBox();
		
		// The daily dialog is shown from the UI thread through the scene callback, not from the
		// thread calling onStart.
		m_scene_callback.runOnUIThread(new Runnable() { 
			public void run() {
				EverydayDialog.show(m_context);
			}
		});
	}
	
	/**
	 * Opens every box whose level is passed but whose box is still closed, marking each one opened
	 * and adding all their gold as one score change with a single sound and message.
	 */
	private void autoOpenBox()
	{
		try {
			int gold = 0;
			boolean haveUsed ;
			for(int i=0; i<mRewardInfo.length; i++ )
			{
				int level = (Integer)mRewardInfo[i][0] ; 
				
				if(mLevelManager.isLevelPassed(level))
				{
					haveUsed = mLevelManager.isBoxOpened(level);
					if( !haveUsed )
					{
						mLevelManager.setBoxOpened(level);
						int score = (Integer)mRewardInfo[i][4];
						gold += score;
					}
				}
			}
			if( gold>0 )
			{
				mDataManager.addScore(gold);
				SoundManager.playSound(m_context, 3 , 0 );
				GameUtils.showOk(m_context, "宝箱已开启，恭喜获得金币"+gold+"个");
			}
				
		}
		catch(Exception ex)
		{
			
		}
		
	}
	
	@Override
	public void onStop(  ) 
	{
		super.onStop();
	}
	
	
	
	
	@Override
	public boolean onTouchEvent(float x, float y, int action) 
	{
		
		// A new touch resets drag state and velocity sampling, so a gesture always starts as a
		// possible tap.
		if( action==MotionEvent.ACTION_DOWN )
		{
			mDownX = x;
			mDownY = y;
			mLastPos = x;
			mSpeed = 0;
			mSpeedPos = x;
			mSpeedTick = System.currentTimeMillis();
			mEnableMove = false;
			
			if(scoreButton.onTouchEvent(x, y,action)){
				doChangeSelectButton(scoreButton);
				return true;
			}else{
				doClearSelectButton();
			}
		}
		else if( action==MotionEvent.ACTION_MOVE )
		{
			// Once dragging starts it stays on even if the finger returns near mDownX; only
			// horizontal travel counts.
			if( mEnableMove || Math.abs(x-mDownX)>8*mScale )
			{
				mEnableMove = true;

				// Moving the finger left increases mCurrentPos, so the map follows the finger.
				addCurrentPos(mLastPos-x);
				mLastPos = x;
				
				long t = System.currentTimeMillis();
				// Velocity is resampled only after more than 16 ms, so very short intervals don't
				// inflate the speed.
				if( t-mSpeedTick>16 )
				{
					mSpeed = (mSpeedPos-x) / (t-mSpeedTick);
					mSpeedTick = t;
					mSpeedPos = x;
				}
			}
		}
		else if( action==MotionEvent.ACTION_UP )
		{
			doClearSelectButton();
			if(scoreButton.onTouchEvent(x, y,action)){
				PaymentDialog.showPay(m_context, m_scene_callback);
				return true;
			}
			
			if(!mEnableMove)
			{ 
				// Squared tap radius: a level point is hit within 32 map units, 64 pixels when
				// mScale is 2.
				float dis = 32*32*mScale*mScale;
				int count = mMapData.mCount;
				count = Math.min(count, mLevelManager.getLevelCount());
				int i;
				// Points past the level manager's level count are neither drawn nor tappable.
				for( i=0; i<count; i++ )
				{
					float startPosY = mMapData.mDataX[i]*mScale;
					float startPosX = (-(mCurrentPos) + mMapData.mDataY[i] )*mScale;
					
					float dx = x-startPosX;
					float dy = y-startPosY;
					
					if( dx*dx+dy*dy<dis )
					{
						int level = i ;
						// A level starts only if the one before it is passed; otherwise a notice
						// is shown.
						if(!mLevelManager.isLevelPassed(level-1) )
						{
							showInfo("请先通过上一关");
						}
						else
						{
							mLevelManager.setPlayLevelIndex(level);
							m_scene_callback.replaceScene(GameDelegateImpl.SCENE_PLAY);
						}
						
						return true;
					} 
				}

				// The box area, width times height in pixels, is used directly as the squared hit
				// radius.
				dis = map_box.getWidth()*map_box.getHeight() ;
				boolean haveUsed ;
				for( i=0; i<mRewardInfo.length; i++ )
				{
					int level = (Integer)mRewardInfo[i][0] ;
					// Rows are ordered by level, so the first box beyond the drawn point count
					// ends the search.
					if( level>count )
						break;
					
					// The box sits at map point level, where drawLevel draws it, shifted left by
					// column 3 and down by column 2.
					float startPosX = (-(mCurrentPos) + mMapData.mDataY[level] -((Integer)mRewardInfo[i][3]))*mScale;
					float startPosY = mMapData.mDataX[level]*mScale +((Integer)mRewardInfo[i][2])*mScale;
					float dx = x-startPosX;
					float dy = y-startPosY;
					// A hit box pays out only once and only after its level is passed; later taps
					// show a notice instead.
					if( dx*dx+dy*dy<dis  )
						{
							haveUsed = mLevelManager.isBoxOpened(level);
							if( !haveUsed )
							{
								if(mLevelManager.isLevelPassed(level))
								{
									try{
										
										mLevelManager.setBoxOpened(level);
										
										int score = (Integer)mRewardInfo[i][4];
										mDataManager.addScore(score);
										SoundManager.playSound(m_context, 3 , 0 );
										
										
										showInfo("恭喜获得金币"+score+"个");
										
									}
									catch(Exception ex)
									{
									}
								}
								else
								{
									showInfo("请先通过第"+(level+1)+"关再来开启");
								}
							}
							
							else
							{
								showInfo("宝箱已开启");
							}
							
							break;
						}
				}
			}
			else
			{
				// The last finger movement is applied before the fling, so no drag distance is
				// lost.
				addCurrentPos(mLastPos-x);
				mLastPos = x;
				// Flings start only above 2 pixels per ms, with speed capped at ±20.
				if( Math.abs(mSpeed)>2 )
				{
					if( mSpeed>20 )
						mSpeed = 20;
					else if( mSpeed<-20 )
						mSpeed = -20;
					
					// The fling covers speed*100 units of mCurrentPos in 250 ms; a speed of 5
					// moves the offset by 500.
					mScroller.startScroll((int)mCurrentPos, 0, (int)(mSpeed*100), 0, 250);
				}
			}
			
		}
		
		return super.onTouchEvent(x,y,action) ;
	}
	
	private int nSel=-1;
	String familyName ="宋体";
	Typeface font =  Typeface.create(familyName,Typeface.BOLD);
	
	@Override
	public void onPaint(Canvas canvas, Paint paint) 
	{
		Paint mpaint = new Paint();
		mpaint.setColor(Color.rgb(255, 255, 255));
		mpaint.setAntiAlias(true);
		mpaint.setTypeface(font);
		
		canvas.drawBitmap(map_bg, 0, mTitleHeight,mpaint);
		// While a fling runs, each frame takes the scroller position and then calls
		// addCurrentPos(0) so the offset stays within the map bounds.
		if( mScroller.computeScrollOffset() )
		{
			mCurrentPos = mScroller.getCurrX();
			addCurrentPos(0);
		}
		mpaint.setTextSize(16*m_ScreenSize/480);
		mpaint.setColor(Color.rgb(0, 128, 128));
		drawLevel(canvas, mpaint, null, null, mCurrentPos); 
		
		// The title bitmap is stretched over the full width and title height, over the top of the
		// scrolled map.
		final RectF dst = new RectF(0, 0, m_ScreenWidth, mTitleHeight);
	    drawBitmapRect(canvas, mpaint, map_title,dst);
	    canvas.drawBitmap(title_bg2, m_ScreenWidth / 2f - title_bg2.getWidth() / 2, 0, null);
	    
	    String typename = mLevelManager.getCurrentTypeName();
	    mpaint.setTextSize(20*m_ScreenSize/480);
	    mpaint.setColor(Color.rgb(0, 240, 0));
	    
	    
	    final RectF dst1 = new RectF(0 , 0, m_ScreenWidth, title_bg2.getHeight()/2);
	    // The level type name fills the top half of the title_bg2 area, centred across the screen.
	    DisplayUtil.drawText(dst1, typename, mpaint, Paint.Align.CENTER, 0 , canvas);
	    
	    int title_bg2_w = title_bg2.getWidth() * 117 / 136;
	    int title_bg2_h = title_bg2.getHeight() * 125 / 141;
	    
	    // The star icon and the count text beside it share the lower half of the title_bg2 area.
	    float star_x = m_ScreenWidth / 2f - star.getWidth() * 8/4;
	    canvas.drawBitmap(star, star_x, title_bg2_h / 2 + (title_bg2_h / 2 - star.getHeight())/2, mpaint);
	    
	    RectF rcText = new RectF(star_x + star.getWidth() * 9/8, title_bg2_h / 2, m_ScreenWidth / 2f + title_bg2_w / 2 , title_bg2_h);
	    // Shows collected stars over the level count for the current type.
	    int starCount = mDataManager.getStarCount(mLevelManager.getCurrentType());
        int totalLevels = mLevelManager.getLevelCount();
        mpaint.setColor(Color.rgb(255, 255, 255));
        mpaint.setTextSize(18*m_ScreenSize/480);
        DisplayUtil.drawText(rcText, starCount + "/" + totalLevels, mpaint, Paint.Align.LEFT, 0 , canvas);
	    
	    
		scoreButton.onPaint(canvas, mpaint);
		String scoreText = ""+NumberItem.getShowValue(mDataManager.getScore());
		mpaint.setColor(Color.rgb(255, 255, 255));
		mpaint.setTextSize(20*m_ScreenSize/480);
		// The score text is centred in a column ending 2% from the right edge, over the score
		// button.
		final RectF dst2 = new RectF(m_ScreenWidth*49.f/50.f-scoreImage.getWidth()*0.6f, 0, m_ScreenWidth*49.f/50.f, 200*m_ScreenHeight/1600.f);
		DisplayUtil.drawText(dst2, scoreText, mpaint, Paint.Align.CENTER, 0 , canvas);
	}
	
	public void drawBitmapRect(Canvas canvas, Paint paint, Bitmap bmp, RectF rect){
	    canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), rect, paint);
	}

	/**
	 * Adds a pixel delta as map units, then clamps the result so the last point plus 20 units is
	 * at most at the right screen edge.
	 */
	public void addCurrentPos( float delta )
	{
		mCurrentPos += delta/mScale;
		
		// The upper clamp is applied after the lower one, so a map shorter than the screen ends at
		// maxH even if that is negative.
		if( mCurrentPos<0 )
			mCurrentPos = 0;
		
		int levelCount = mLevelManager.getLevelCount();
		if( mMapData.mDataY.length<=levelCount )
			levelCount = mMapData.mDataY.length-1;
		
		// Uses the point at the level count index, or the last map point when the map has no more
		// points.
		float maxHeight = mMapData.mDataY[levelCount] + 20;
		float maxH = maxHeight-this.m_ScreenWidth/mScale;
		
		if( mCurrentPos>maxH )
			mCurrentPos = maxH;
	}
	
	/**
	 * The bitmap is centred on the origin, stretched along x to the segment length and along y by
	 * mScale, rotated, then moved to the midpoint; because it is symmetric about the midpoint,
	 * atan's ±90° range is enough.
	 */
	public void drawLine(Canvas g, Paint paint, Bitmap bmpLine, float startPosX, float startPosY, float endPosX, float endPosY)
	{
		startPosX *= mScale;
		startPosY *= mScale;
		endPosX *= mScale;
		endPosY *= mScale;
		
		Matrix m = new Matrix();
		
		float imgW = bmpLine.getWidth();
		float imgH = bmpLine.getHeight();
	
		
		float length = (float) Math.sqrt((endPosY-startPosY)*(endPosY-startPosY) + (endPosX-startPosX)*(endPosX-startPosX));
		
		float scale = length / (imgW);
		
		float degrees = (float) (Math.atan((endPosY-startPosY)/(endPosX-startPosX))*180/Math.PI);
		
		m.setTranslate(-imgW*0.5f, -imgH*0.5f);
		m.postScale(scale, mScale );
		m.postRotate(degrees);
		m.postTranslate( (startPosX+endPosX)*0.5f, (startPosY+endPosY)*0.5f );
		
		g.drawBitmap(bmpLine, m, paint);
		
	}
	
	/**
	 * The line width comes from the paint; drawLevel sets it to 20*mScale.
	 */
	public void drawLine(Canvas g, Paint paint, float startPosX, float startPosY, float endPosX, float endPosY)
	{
		g.drawLine(startPosX*mScale, startPosY*mScale, endPosX*mScale, endPosY*mScale, paint);
	}
	
	/**
	 * Draws the number centred both ways on a map-unit point.
	 */
	public void drawNum(Canvas g, Paint paint, int num, float x, float y)
	{
		
		x *= mScale;
		y *= mScale;
		
		String text = ""+(num);
		
		float width = paint.measureText(text);
		Paint.FontMetrics fm = paint.getFontMetrics(); 
		float height = fm.bottom - fm.top;
		
		
		// Puts the baseline so that the font's top-to-bottom box is centred on y.
		g.drawText(text, x-width*0.5f, y+((-fm.top)+(-height/2)), paint);
	}
	
	/**
	 * Only the position is scaled here; the bitmap is drawn at its loaded size.
	 */
	public void drawPointBitmap(Canvas g, Paint paint, Bitmap bmp, float x, float y )
	{
		x*=mScale;
		y*=mScale;
		int bmpW = bmp.getWidth();
		int bmpH = bmp.getHeight();
		g.drawBitmap(bmp, x-bmpW*0.5f, y-bmpH*0.5f, paint);
	}
	
	public void drawPoint(Canvas g, Paint paint, float x, float y, float cx, float cy)
	{
		x*=mScale;
		y*=mScale;
		cx*=mScale;
		cy*=mScale;
		
	   final RectF rect = new RectF(x - cx, y - cy, x + cx, y + cy);
		
		// Corner radii equal to the half sizes make the marker an oval, 56 by 44 map units for
		// drawLevel's 28 and 22.
		g.drawRoundRect(rect, cx, cy, paint);
	}
	
	/**
	 * Filled in onStart; columns are described there, and rows must be in rising level order for
	 * drawLevel and the box hit test.
	 */
	private Object[][] mRewardInfo;
	
	/**
	 * Walks the points in order, drawing each segment from point j-1 to j in its row's colour, and
	 * point j-1 with its one-based number; only segments with an end on screen are drawn, while
	 * the start point advances either way.
	 */
	public void drawLevel(Canvas g, Paint paint, Bitmap bmpLevel, Bitmap bmpLevelPassed, float pos )
	{
		// Negating the offset turns each map position into an on-screen map-unit x by adding pos.
		pos = -pos;
		
		
		float startPosY = mMapData.mDataX[0];
		float startPosX = (pos + mMapData.mDataY[0]);
		float endPosY;
		float endPosX;
		int count = mMapData.mCount ;
		count = Math.min(count, mLevelManager.getLevelCount());
		
		int i, j;
		int color ; 
		boolean haveBox;
		boolean haveUsed ; 
		int infoIndex = 0;
		
		paint.setStrokeWidth(20*mScale);
		
		for( j=1; j<count; j++ )
		{
			endPosY = mMapData.mDataX[j];
			endPosX = (pos + mMapData.mDataY[j]);
			
			haveBox = false;
			
			// Once j passes a row's last level, the next row's colour applies and the finished
			// row's box is drawn at point j-1; with row 0 ending at 19, j = 20 switches rows and
			// places the first box 96 units above point 19.
			if( j<=(Integer)mRewardInfo[infoIndex][0] )
				color = (Integer)mRewardInfo[infoIndex][1];
			else
			{
				infoIndex++;
				color = (Integer)mRewardInfo[infoIndex][1];
				haveBox = true;
			}
			
			// The visibility test uses map-unit positions, against the screen width in map units.
			// Hidden segments still advance the start point in the else branch.
			if( (startPosX>=0 && startPosX<=m_ScreenWidth/mScale) || 
				(endPosX>=0 && endPosX<=m_ScreenWidth/mScale) )
			{
				paint.setColor(color);
				
				drawLine(g, paint, startPosX, startPosY, endPosX, endPosY );

				if( haveBox )
				{
					// The box sits left of the point by column 3 and down by column 2, the same
					// place the touch hit test uses.
					float boxPosX = startPosX -((Integer)mRewardInfo[infoIndex-1][3]);
					float boxPosY = startPosY +((Integer)mRewardInfo[infoIndex-1][2]);
					paint.setColor(((Integer)mRewardInfo[infoIndex-1][1]));
					drawLine(g, paint, startPosX, startPosY, boxPosX, boxPosY );
					
					haveUsed = mLevelManager.isBoxOpened((Integer)mRewardInfo[infoIndex-1][0]);
					drawPointBitmap(g, paint, haveUsed?map_box_open:map_box, boxPosX, boxPosY );	
				}
				
				// the last segment also draws its end point
				for( i=0; i<1 + ((j==count-1)?1:0); i++ )
				{
					float textSize ;
					// The current play level is drawn with map_playbg and larger white text, but
					// only while key focus is on the map.
					if( j+i-1==mLevelManager.getPlayLevel() && mFocused==0 )
					{
						drawPointBitmap(g, paint, map_playbg, startPosX, startPosY);
						textSize = 24*mScale;
						paint.setTextSize(textSize);
						paint.setColor(Color.rgb(255, 255, 255));
					}
					else
					{
						textSize = 20*mScale;
						paint.setTextSize(textSize);
						if(!mLevelManager.isLevelPassed(j+i-1))
						{
							paint.setColor(Color.rgb(180, 180, 180));
							drawPoint(g, paint, startPosX, startPosY, 28, 22);
							paint.setColor(Color.rgb(0, 128, 128));
						}
						else
						{
							paint.setColor(0xff4895b0);
							drawPoint(g, paint, startPosX, startPosY, 28, 22);
							paint.setColor(Color.rgb(255, 255, 255));
						}
					}
					// The label is the level index plus one, so the point for index 0 shows 1.
					drawNum(g, paint, j+i, startPosX, startPosY);
					startPosX = endPosX;
					startPosY = endPosY;
				}
			}
			else
			{
				startPosX = endPosX;
				startPosY = endPosY;
			}
		}
		
		// The cloud sits 64 units past the last drawn point, shown only when that spot is on
		// screen.
		float cloudPos = mMapData.mDataY[count-1] + pos + 64 ;
		if( cloudPos>=0 && cloudPos <=m_ScreenWidth/mScale )
			drawPointBitmap(g, paint, map_cloud, cloudPos, m_ScreenHeight/(2*mScale)+32);
	}
	
	/**
	 * Moves the play level by one step, never below 0 and never more than one past the last passed
	 * level, then scrolls so the point before it is centred.
	 */
	void keyMove( int dir )
	{
		int level = mLevelManager.getPlayLevel();
		if( dir<0 )
		{
			level--;
			if( level<0 )
				level = 0;
			mLevelManager.setPlayLevelIndex(level);
		}
		else
		{
			int passLevel = mLevelManager.getLastLevelPassed();
			level++;
			if( level>passLevel+1 )
				level = passLevel+1;
			mLevelManager.setPlayLevelIndex(level);
		}
		
		mCurrentPos = 0;
		// Centres on the point before the new play level; with play level 5 this uses mDataY[4].
		level = mLevelManager.getPlayLevel()-1;
		if( level<0 )
			level = 0;
		
		if( level>=mMapData.mDataY.length )
			mCurrentPos = mMapData.mDataY[ mMapData.mDataY.length-1 ];
		else
			mCurrentPos = mMapData.mDataY[ level ];
		addCurrentPos(-m_ScreenWidth/2 );
	}


	@Override
	public boolean onKeyBack() {
		m_scene_callback.replaceScene(GameDelegateImpl.SCENE_START); 
		return true;
	}


	@Override
	public boolean onKeyLeft() {
		if( mFocused==0 )
			keyMove(-1);
		return true;
	}


	@Override
	public boolean onKeyRight() {
		if( mFocused==0 )
			keyMove(1);
		return true;
	}

	@Override
	public boolean onKeyUp() {
		{
			// In the free version up acts as left; otherwise up and down both toggle focus between
			// map and score button.
			if(MainActivity.sIsFreeVerswion)
			{
				if( mFocused==0 )
					keyMove(-1);
			}
			else
			{
				if( mFocused==0 )
				{
					mFocused = 1;
				}
				else
				{
					mFocused = 0;
				}
				doClearSelectButton(); 
				
				if( mFocused==1)
				{
					doChangeSelectButton(scoreButton);
				}	
			}
		}
		return true;
	}


	@Override
	public boolean onKeyDown() {
		{
			if(MainActivity.sIsFreeVerswion)
			{
				if( mFocused==0 )
					keyMove(1);
			}
			else
			{
				if( mFocused==0 )
				{
					mFocused = 1;
				}
				else
				{
					mFocused = 0;
				}
				doClearSelectButton();
				if( mFocused==1)
				{
					doChangeSelectButton(scoreButton);
				}
			}
		}
		return true;
	}


	/**
	 * With the score button focused this opens payment; otherwise it starts the play level chosen
	 * by keyMove, if the level before it is passed.
	 */
	@Override
	public boolean onKeyCenter() {
		if( mFocused==1 )
		{
			PaymentDialog.showPay(m_context, m_scene_callback);
		}
		else
		{
		int level = mLevelManager.getPlayLevel();
		if(!mLevelManager.isLevelPassed(level-1) )
		{
			showInfo("请先通过上一关");
		}
		else
		{
			m_scene_callback.replaceScene(GameDelegateImpl.SCENE_PLAY);
		}
		}
		return true;
	}


}
