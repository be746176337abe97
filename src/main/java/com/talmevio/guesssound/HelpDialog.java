/*
 * Shows one help popup at a time, built from a fixed layout with up to three buttons, and keeps it
 * in a static field so hide() and the next show() can dismiss it.
 */
package com.talmevio.guesssound;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

public class HelpDialog extends BaseDialog {

	static AlertDialog aDialog = null;

	/**
	 * 
	 * @param context
	 * @param message
	 * @param leftButtonListener 从左到右 null表示隐藏
	 * @param midButtonListener 从左到右 null表示隐藏
	 * @param rightButtonListener 从左到右
	 */
	private static AlertDialog create(final Context context, String message, OnClickListener leftButtonListener, OnClickListener midButtonListener, OnClickListener rightButtonListener, boolean cancelable) {
        // Only one dialog is tracked; a previous one is dismissed before its replacement is built.
        if (aDialog != null) {
        	aDialog.dismiss();
        }
    	View view = LayoutInflater.from(context).inflate(R.layout.help, null);
    	Button buttonLeft = (Button) view.findViewById(R.id.bt1);
    	Button buttonMid = (Button) view.findViewById(R.id.bt2);
    	Button buttonRight = (Button) view.findViewById(R.id.bt3);
        aDialog = new AlertDialog.Builder(context).create();
        // Window attributes and the content view are set after show(), because AlertDialog
        // installs its own content when first shown; an exception from show() is swallowed and
        // setup goes on.
        try {
        	aDialog.show();
        } catch (Exception e) {}
        WindowManager.LayoutParams lp = aDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // Fixed size from the size_288 and size_224 dimension resources, centered and full-screen.
        lp.width = (int) context.getResources().getDimension(R.dimen.size_288);
        lp.height = (int) context.getResources().getDimension(R.dimen.size_224);
        aDialog.getWindow().setAttributes(lp);
        aDialog.getWindow().setContentView(view);
        aDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A null left or middle listener removes that button with GONE; the right button is always
        // wired, even to a null listener.
        if (leftButtonListener == null) {
        	buttonLeft.setVisibility(View.GONE);
        } else {
        	buttonLeft.setOnClickListener(leftButtonListener);
        }
        if (midButtonListener == null) {
        	buttonMid.setVisibility(View.GONE);
        } else {
        	buttonMid.setOnClickListener(midButtonListener);
        }
        buttonRight.setOnClickListener(rightButtonListener);
        // Back and touches outside close the dialog, but aDialog still refers to it until hide()
        // or the next show().
        aDialog.setCancelable(true);
        aDialog.setCanceledOnTouchOutside(true);
        return aDialog;
    }

    public static void show(final Context context, String message, OnClickListener leftButtonListener, OnClickListener midButtonListener, OnClickListener rightButtonListener) {
        create(context, message, leftButtonListener, midButtonListener, rightButtonListener, true);
    }
    
    /**
     * Clearing the field makes repeated hide() calls a no-op.
     */
    public static void hide() {
        if (aDialog != null) {
            aDialog.dismiss();
            aDialog = null;
        }
    }
}
