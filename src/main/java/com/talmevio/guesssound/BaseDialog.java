/*
 * Builds a fixed-size, centred two-button dialog from the dlg layout and returns it already shown.
 */
package com.talmevio.guesssound;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talmevio.library.utils.PhoneUtils;

public class BaseDialog {

	public static AlertDialog create(Context context, String title, String leftText, String rightText, View.OnClickListener leftButtonListener, View.OnClickListener rightButtonListener, boolean cancelable, boolean focusonright) {
		View view = LayoutInflater.from(context).inflate(R.layout.dlg, null);

		Button leftButton = (Button) view.findViewById(R.id.bt1);
		Button rightButton = (Button) view.findViewById(R.id.bt2);
		leftButton.setText(leftText);
		rightButton.setText(rightText);
		// The left button takes focus by default. The right one takes it only when it has a
		// listener and focusonright is true.
		leftButton.requestFocus();

		TextView titleTextView = (TextView) view.findViewById(R.id.d_title);
		titleTextView.setText(title);

		// Shown first, with failures ignored, so the window size and content view set below are
		// not replaced when AlertDialog installs its own layout on first show.
		AlertDialog aDialog = new AlertDialog.Builder(context).create();
		try {
			aDialog.show();
		} catch (Exception e) {
		}
		WindowManager.LayoutParams params = aDialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		PhoneUtils.getInfo();
		params.width = (int) context.getResources().getDimension(R.dimen.size_288);
		params.height = (int) context.getResources().getDimension(R.dimen.size_208);
		aDialog.getWindow().setAttributes(params);
		aDialog.getWindow().setContentView(view);
		aDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A null listener removes that button from the layout rather than leaving it without an
		// action.
		if (leftButtonListener == null) {
			leftButton.setVisibility(View.GONE);
		} else {
			leftButton.setOnClickListener(leftButtonListener);
		}

		if (rightButtonListener == null) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setOnClickListener(rightButtonListener);
			if (focusonright) {
				rightButton.requestFocus();
			}
		}
		// One flag controls both back-key cancelling and cancelling by a touch outside.
		aDialog.setCancelable(cancelable);
		aDialog.setCanceledOnTouchOutside(cancelable);

		return aDialog;
	}
}
