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

	/**
	 * Builds a fixed-size two-button dialog. A null listener hides its button. Focus starts on the
	 * left button and moves right only if focusonright is set and a right listener is given.
	 */
	public static AlertDialog create(Context context, String title, String btsString1, String btString2, View.OnClickListener leftButtonListener, View.OnClickListener rightButtonListener, boolean cancelable, boolean focusonright) {
		View view = LayoutInflater.from(context).inflate(R.layout.dlg, null);

		Button bt1 = (Button) view.findViewById(R.id.bt1);
		Button bt2 = (Button) view.findViewById(R.id.bt2);
		bt1.setText(btsString1);
		bt2.setText(btString2);
		bt1.requestFocus();

		TextView titleTextView = (TextView) view.findViewById(R.id.d_title);
		titleTextView.setText(title);

		// The dialog is shown first because AlertDialog installs its own content on show. Sizing
		// and setContentView must come after that. A failing show() is ignored.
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

		if (leftButtonListener == null) {
			bt1.setVisibility(View.GONE);
		} else {
			bt1.setOnClickListener(leftButtonListener);
		}

		if (rightButtonListener == null) {
			bt2.setVisibility(View.GONE);
		} else {
			bt2.setOnClickListener(rightButtonListener);
			if (focusonright) {
				bt2.requestFocus();
			}
		}
		// One flag controls both back-key and outside-touch dismissal.
		aDialog.setCancelable(cancelable);
		aDialog.setCanceledOnTouchOutside(cancelable);

		return aDialog;
	}
}
