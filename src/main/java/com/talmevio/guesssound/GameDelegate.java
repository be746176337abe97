/*
 * Declares the callbacks a game host implements: building and switching scenes by id, holding the
 * SurfaceHolder, painting, lifecycle events, touch and directional key input, and running
 * UI-thread work, tips, ads and data refreshes.
 */
package com.talmevio.guesssound;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public interface GameDelegate {
    Scene createScene(int sceneId, Context context, int width, int height);

    SurfaceHolder getSurfaceHolder();

    boolean onKeyBack();

    boolean onKeyCenter();

    boolean onKeyDown();

    boolean onKeyLeft();

    boolean onKeyRight();

    boolean onKeyUp();

    void onPaint(Canvas canvas);

    void onPause();

    void onResume();

    void onStart();

    void onStop();

    boolean onTouchEvent(MotionEvent motionEvent);

    void replaceScene(int sceneId);

    void runOnUIThread(Runnable runnable);

    void setSurfaceHolder(SurfaceHolder surfaceHolder);

    void showAdv();

    void showTip(String tip);

    void updateUIData();
}
