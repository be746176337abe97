/*
 * Shows a centred dialog for changing the user's nickname, prefilled with the stored one, with a
 * button that fills in a random name and a confirm button. On confirm, an empty or unchanged name
 * only shows a tip. A new name is sent to the server on a background thread, and the reply is
 * handled on the UI thread: the name is saved and the rank cache cleared only if the server echoes
 * the same name. A text watcher caps the name's weighted length at 12 while typing. The dialog
 * sits in a static field so the static hide can dismiss it.
 */
package com.talmevio.guesssound;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.talmevio.util.GameUtils;
import com.talmevio.util.RndName;

import org.json.JSONObject;

public class ModifyDialog {

	private static AlertDialog modifyDialog;
	/**
	 * Static, so it counts across dialogs for the life of the process; it grows on every non-null
	 * server reply, and after three such replies further changes are refused.
	 */
	private static int sModifyCount = 0;
	private EditText editNick;
	private Button okButton;
	private Button randomNameButton;
	private Context mContext;
	GameDelegate mGameDelegate;
	static JSONObject rankinfo = null;
	
	@SuppressLint("NewApi")
	private AlertDialog create(Context context, GameDelegate sceneCallback) {
		mContext = context;
		mGameDelegate = sceneCallback;
		
		View view = LayoutInflater.from(context).inflate(R.layout.modify, null);
		modifyDialog = new AlertDialog.Builder(context).create();
		// The window is shown before its attributes and content are set; an exception from show is
		// swallowed and setup continues.
		try {
			modifyDialog.show();
		} catch (Exception e) {
			
		}
		WindowManager.LayoutParams params = modifyDialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.width = (int)context.getResources().getDimension(R.dimen.size_288);
		params.height = (int)context.getResources().getDimension(R.dimen.size_208);
		
		modifyDialog.getWindow().setAttributes(params);
		modifyDialog.getWindow().setContentView(view);
		modifyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
									  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Clearing this flag lets the soft keyboard open for the EditText inside an AlertDialog.
		modifyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		final DataManager dataManager = DataManager.getInstance();
		final String oldNick = dataManager.getUserNick();
		
		editNick = (EditText) view.findViewById(R.id.editNick);
		editNick.setText(oldNick);
		editNick.setSelection(editNick.getText().length());
		editNick.setFocusableInTouchMode(true);
		// The watcher field is initialised when the instance is constructed, before create runs,
		// so it is not null here.
		editNick.addTextChangedListener(textWatcher);
		
		randomNameButton = (Button) view.findViewById(R.id.bt_sz);
		randomNameButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editNick.setText(RndName.getName());
				editNick.setSelection(editNick.getText().length());
			}
		});

		okButton = (Button) view.findViewById(R.id.bt1);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String newNick = editNick.getText().toString();
				if (TextUtils.isEmpty(newNick)) {
					mGameDelegate.showTip("当前昵称为空");
					return;
				}
				
				if (!oldNick.equals(newNick)) {
					if (sModifyCount >= 3) {
						hide();
						mGameDelegate.showTip("修改昵称频繁，请稍后再试");
						return;
					}
					
					GameUtils.runOnNewThread(new Runnable() {
						@Override
						public void run() {
							final JSONObject ret = ProtocolManager.getInstance().modifyUserInfo(newNick);

							mGameDelegate.runOnUIThread(new Runnable() {
								@Override
								public void run() {
									
									hide();
									
									if (ret != null) {
										// Counted before the echoed name is checked, so a reply
										// with a different name still uses up one of the three
										// attempts.
										sModifyCount++;
										String nick = ret.optString("usernick", "");
										if (newNick.equals(nick)) {
											dataManager.setUserNick(newNick);
											RankDialog.cleanRankInfo();
											mGameDelegate.showTip("修改昵称成功");
											return;
										} 
									} 
									
									mGameDelegate.showTip("修改昵称失败");
								}
							});
						}
					});
				} else {
					hide();
					mGameDelegate.showTip("当前昵称无变化");
				}
			}
		});
		
		
		modifyDialog.setCancelable(true);
		modifyDialog.setCanceledOnTouchOutside(true);
		
		return modifyDialog;
	}

	private TextWatcher textWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		private int maxLen = 12;
		@Override
		public void beforeTextChanged(CharSequence str, int start, int count,
				int after) {
			Log.d("TextChanged", "---->beforeTextChanged : start = " + start
					+ " count = " + count + " after = " + after);
		}

		@Override
		public void onTextChanged(CharSequence str, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = editNick.getSelectionStart();
			editEnd = editNick.getSelectionEnd();
			// Removed while the text is rewritten, because setText would otherwise call this
			// method again.
			editNick.removeTextChangedListener(textWatcher);
			if (!TextUtils.isEmpty(editNick.getText())) {
				String temp = editNick.getText().toString().trim();
				// Deletes the character just before the cursor until the weighted length fits; for
				// example, six two-unit characters fill 12, and typing a seventh at the end gives
				// 14, so one pass removes it.
				while (calculateLength(s.toString()) > maxLen) {
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;		
				}
			}
			editNick.setText(s);
			editNick.setSelection(editEnd);
			editNick.addTextChangedListener(textWatcher);
		}

		private int calculateLength(String etstring) {
			char[] ch = etstring.toCharArray();
			int varlength = 0;
			for (int i = 0; i < ch.length; i++) {
				// Every char at or above 0x0080 counts 2 and every other char counts 1, so "ab"
				// plus two such chars weighs 6.
				if ((ch[i] >= 0x2E80 && ch[i] <= 0xFE4F)||(ch[i] >= 0xA13F && ch[i] <= 0xAA40)
						||ch[i]>=0x0080) { // 中文字符范围0x4e00 0x9fbb
					varlength = varlength + 2;
				}else {
					varlength++;
				}
			}
			Log.d("TextChanged", "varlength = " + varlength);
			return varlength;
		}
	};

	/**
	 * Each call builds a new instance, and the static field then points at the newest dialog.
	 */
	public static void show(Context context, GameDelegate sceneCallback) {
		new ModifyDialog().create(context, sceneCallback);
	}

	public static void hide() {
		if (modifyDialog != null) {
			modifyDialog.dismiss();
			modifyDialog = null;
		}
	}
	
}
