/*
 * Keeps at most one fullscreen waiting dialog showing a message. show dismisses any earlier dialog
 * before creating a new one, and hide dismisses the current one and clears the static reference.
 */
package com.talmevio.guesssound;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

public class WaitDialog {
    /**
     * Shared across all callers, so a second show replaces the first dialog.
     */
    static AlertDialog aDialog = null;

    public static void show(Context context, String msg, boolean cancelable) {
	if (aDialog != null) {
	    aDialog.dismiss();
	    aDialog = null;
	}

	View view = LayoutInflater.from(context).inflate(R.layout.wait, null);
	TextView textView = (TextView) view.findViewById(R.id.tip_text);
	textView.setText(msg);
	aDialog = new AlertDialog.Builder(context).create();

	try {
	    // The dialog is shown before its window is set up, so the content view set afterwards
	    // replaces the default layout; a failure to show is ignored.
	    aDialog.show();
	} catch (Exception ex) {
	}
	WindowManager.LayoutParams lp = aDialog.getWindow().getAttributes();
	lp.gravity = Gravity.CENTER;
	lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
	lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
	aDialog.getWindow().setAttributes(lp);
	aDialog.getWindow().setContentView(view);
	aDialog.getWindow().setFlags(
		WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

	// When cancelable is true the back key can close the dialog, but the static reference is kept
	// until show or hide runs again.
	aDialog.setCancelable(cancelable);
    }

    public static void setTitle(String msg) {
    }

    public static void hide() {
	if (aDialog != null) {
	    aDialog.dismiss();
	    aDialog = null;
	}
    }
}
