/*
 * A SurfaceView that passes its surface lifecycle and touches to a GameDelegate, which does the
 * drawing and input handling.
 */
package com.talmevio.guesssound;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BaseView extends SurfaceView implements SurfaceHolder.Callback {
	public BaseView(Context activity, GameDelegate gameDelegate) {
		super(activity);
		mGameDelegate = gameDelegate;
		Log.e("TAG", "BaseView create");

		getHolder().addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e("TAG", "surfaceCreated");
		// onStart runs before the holder is handed over. Clearing the holder on destroy leaves the
		// draw loop with no surface to lock.
		mGameDelegate.onStart();
		mGameDelegate.setSurfaceHolder(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("TAG", "surfaceDestroyed");
		mGameDelegate.setSurfaceHolder(null);
	}

	boolean ButtonDown = false;
	boolean mIsGameStart = false;

	GameDelegate mGameDelegate;

	@Override
	public boolean onTouchEvent(MotionEvent pMotionEvent) {
		if (mGameDelegate != null) {
			mGameDelegate.onTouchEvent(pMotionEvent);
		}
		// Returning true keeps the rest of each gesture coming to this view.
		return true;
	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {
		Log.e("TAG", "onKeyDown:" + pKeyCode);
		// Consumes every key that reaches this view, so none go on to default handling.
		return true;
	}

}
