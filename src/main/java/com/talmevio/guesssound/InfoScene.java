/*
 * Info screen scene. On start it loads a full-screen background, a title bar image and an info
 * panel from the scene's bitmap pool and reads the app's version name. Each frame it draws the
 * background, the panel and a centered version line that includes the UMENG_CHANNEL meta value,
 * and back returns to the start scene.
 */
package com.talmevio.guesssound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.talmevio.library.sdk.SdkHelper;
import com.talmevio.util.DisplayUtil;

@SuppressLint("WrongCall")
public class InfoScene extends Scene{
	private int nSel = -1;

	private Bitmap bg;
	private Bitmap map_title;
	private Bitmap info_bg;
	private String appVersion;
	private Paint verPaint;    //版本号画笔
	
	public InfoScene(Context context, int vScreenWidth, int vScreenHeight, 
			GameDelegate callback) {
		super(context, vScreenWidth, vScreenHeight, callback);
	}
	
	@Override
	public void onStart() {
	    super.onStart();

		//载入背景
		bg = mBitmapPool.addBitmap(R.drawable.bg, (int) m_ScreenWidth, (int) m_ScreenHeight, true);
		//载入标题栏
		map_title = mBitmapPool.addBitmap(R.drawable.map_title, (int) m_ScreenWidth, (int) m_ScreenHeight / 8, true);
		// The panel is scaled by 1.2 times the scene's mResScale rather than to the screen size.
		info_bg = mBitmapPool.addBitmap(R.drawable.info_bg, 1.2f * mResScale);

		// Text size scales linearly with m_ScreenSize against a 480 base, e.g. 720 gives 24 * 720
		// / 480 = 36.
		float verTextSize = 24.0f * m_ScreenSize / 480.0f;
		verPaint = new Paint();
		verPaint.setColor(Color.rgb(6, 142, 210));//颜色值   
		verPaint.setTextSize(verTextSize);//字体大小   
		verPaint.setAntiAlias(true);// 去除锯齿    
		// A failed lookup is only logged; appVersion then stays null and the version line shows it
		// as the text "null".
		try {
			appVersion = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Reads versionName of this app's own package; getPackageInfo throws NameNotFoundException
	 * when the package is not found, hence the throws clause.
	 */
	private String getVersionName() throws Exception {
		//获取packagemanager的实例    
        PackageManager packageManager = m_context.getPackageManager();   
        //getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(m_context.getPackageName(),0);    
        return packInfo.versionName;
	}
	
  @Override
  public void onStop() {
	  super.onStop();
  }

	@Override
	public boolean onTouchEvent(float x, float y, int nAction) {
		// Every down, move or up clears the selection before the base class handles the touch.
		if (nAction == MotionEvent.ACTION_DOWN || nAction == MotionEvent.ACTION_MOVE) {
			doClearSelectButton();
		} else if (nAction == MotionEvent.ACTION_UP) {
			doClearSelectButton();
		}
    	return super.onTouchEvent(x, y, nAction);
	} 

	@Override
	public void onPaint(Canvas canvas, Paint paint) {
		canvas.drawBitmap(bg, 0, 0, null);
		// The panel is centered horizontally, with its middle at two fifths of the screen height.
		canvas.drawBitmap(info_bg, m_ScreenWidth / 2.0f - info_bg.getWidth() / 2,
				m_ScreenHeight * 2.0f / 5.0f - info_bg.getHeight() / 2, null);
		String versionText = "软件版本：" + appVersion + "(" + SdkHelper.getMetaValue(m_context, "UMENG_CHANNEL") + ")";
		// The version line is centered in the band from 80% to 90% of the screen height.
		RectF dst = new RectF(0, m_ScreenHeight * 8.0f / 10.0f, m_ScreenWidth, m_ScreenHeight * 9.0f / 10.0f);
		DisplayUtil.drawText(dst, versionText, verPaint, Align.CENTER, 0, canvas);
	}
    
  	@Override
    public boolean onKeyBack() {
  		// Back always leads to the start scene through the delegate and is reported as handled.
  		m_scene_callback.replaceScene(GameDelegateImpl.SCENE_START);
  		return true;
  	}

}
