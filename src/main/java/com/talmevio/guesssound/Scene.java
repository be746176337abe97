/*
 * Base class for game screens. It holds the screen size, a resource scale, the shared manager
 * singletons, a bitmap pool and the selected control, and gives empty lifecycle, key and paint
 * hooks for subclasses to override. onStop frees the pool's bitmaps. Touch handling only follows
 * drags, so that the selected button loses its selection once the finger moves too far. NumberItem
 * moves a displayed number toward a target value across successive calls.
 */
package com.talmevio.guesssound;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.Toast;

import com.talmevio.util.BitmapPool;

public class Scene {
    public final static boolean TEST = false;

    public final static int KEY_LEFT = 0;
    public final static int KEY_UP = 1;
    public final static int KEY_RIGHT = 2;
    public final static int KEY_DOWN = 3;
    protected Context m_context = null;
    protected GameDelegate m_scene_callback = null;
    protected float m_ScreenWidth;// 屏幕宽度
    protected float m_ScreenHeight;// 屏幕高度
    protected float m_ScreenSize;// 屏幕短边
    protected float mResScale;

    protected LevelManager mLevelManager;
    protected DataManager mDataManager;
    protected BaseControl m_selectButton = null;
    protected BitmapPool mBitmapPool;

    /**
     * Its state is static, so every caller shares one animated number.
     */
    public static class NumberItem {
	private static int mShowValue = -1;
	private static long mLastTick = -1;

	/**
	 * Returns a value that moves toward nowValue by the difference times the elapsed seconds, and
	 * by at least 1 per call. From 50 to 100 with 500 ms elapsed, dv = 50 * 500 / 1000 = 25,
	 * giving 75. The result never passes the target and never drops below 0.
	 */
	public static int getShowValue(int nowValue) {
	    long now = System.currentTimeMillis();
	    if (mLastTick == -1) {
		mLastTick = now;
	    }
	    // The first call, or a call that already matches the target, jumps straight to nowValue
	    // without moving mLastTick.
	    if (mShowValue < 0 || mShowValue == nowValue) {
		mShowValue = nowValue;
	    } else {
		long dt = now - mLastTick;
		// A gap longer than 3 s, such as the first change after an idle spell, is treated as 0, so
		// that call moves by only 1 step.
		if (dt > 3000) {
		    dt = 0;
		}
		mLastTick = now;
		int dv = (int) ((nowValue - mShowValue) * dt / 1000);
		if (dv == 0) {
		    if (mShowValue > nowValue) {
			dv = -1;
		    } else {
			dv = 1;
		    }
		}
		mShowValue += dv;
		if (mShowValue < 0) {
		    mShowValue = 0;
		}
		if (dv > 0) {
		    if (mShowValue > nowValue) {
			mShowValue = nowValue;
		    }
		} else {
		    if (mShowValue < nowValue) {
			mShowValue = nowValue;
		    }
		}
		nowValue = mShowValue;
	    }
	    return nowValue;
	}
    }

    public Scene(Context context, int vScreenWidth, int vScreenHeight,
	    GameDelegate callback) {
	m_context = context;
	m_ScreenWidth = vScreenWidth;
	m_ScreenHeight = vScreenHeight;
	m_scene_callback = callback;

	m_ScreenSize = Math.min(m_ScreenWidth, m_ScreenHeight);
	// Scale relative to an 800-pixel short side: a 480-pixel short side gives 0.6.
	mResScale = m_ScreenSize / 800;

	mBitmapPool = new BitmapPool(context.getApplicationContext());
	mDataManager = DataManager.getInstance();
	mLevelManager = LevelManager.getInstance();
    }

    protected void showInfo(final String info) {
	m_scene_callback.runOnUIThread(new Runnable() {

	    @Override
	    public void run() {
		Toast.makeText(m_context, info, Toast.LENGTH_SHORT).show();
	    }
	});
    }

    public void onStart() {
    }

    public void onStop() {
	mBitmapPool.destroyBitmap();
	System.gc();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onUpdate() {
    }

    public boolean onKeyBack() {
	return false;
    }

    public boolean onKeyLeft() {
	return false;
    }

    public boolean onKeyRight() {
	return false;
    }

    public boolean onKeyUp() {
	return false;
    }

    public boolean onKeyDown() {
	return false;
    }

    public boolean onKeyCenter() {
	return false;
    }

    float downX, downY;
    boolean touchPressed = false;

    public boolean onTouchEvent(float fx, float fy, int action) {
	if (action == MotionEvent.ACTION_DOWN) {
	    downX = fx;
	    downY = fy;
	    touchPressed = true;
	}
	if (touchPressed && action == MotionEvent.ACTION_MOVE) {
	    // The drag is measured as horizontal plus vertical distance; with an 800-pixel short side
	    // the limit is 25 pixels. Past it the selection is cleared once and tracking stops until
	    // the next ACTION_DOWN.
	    if (Math.abs(fx - downX) + Math.abs(fy - downY) > m_ScreenSize / 32) {
		doClearSelectButton();
		touchPressed = false;
	    }
	}
	if (action == MotionEvent.ACTION_UP) {
	    touchPressed = false;
	}
	// Always returns false, leaving the event to subclasses.
	return false;
    }

    public void onPaint(Canvas canvas, Paint paint) {
    }

    public void updateUIData() {
    }

    public void onChangeWindowSize(int vScreenWidth, int vScreenHeight) {
	m_ScreenWidth = vScreenWidth;
	m_ScreenHeight = vScreenHeight;
    }

    /**
     * The old control is deselected before the new one is selected; null clears the selection.
     */
    protected void doChangeSelectButton(BaseControl button) {
	if (m_selectButton != null)
	    m_selectButton.onChangeSelect(false);
	m_selectButton = button;
	if (m_selectButton != null)
	    m_selectButton.onChangeSelect(true);
    }

    protected void doClearSelectButton() {
	doChangeSelectButton(null);
    }

}
