/*
 * Builds and shows a full-screen seven-day check-in dialog in which only DataManager's current
 * enable day can be claimed for coins. create fills each day row from a reward table. It wires
 * every claim button to one handler that re-reads the enable day, adds that day's coins and
 * dismisses the dialog. show calls create only while the enable day is below 7 and
 * DataManager.isToday(false) is false. Each create call replaces the dialog held in the static
 * field.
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
import android.widget.TextView;

import com.talmevio.util.GameUtils;
import com.talmevio.util.SoundManager;

public class EverydayDialog extends BaseDialog {
	/**
	 * Read by the click handlers, so they dismiss whichever dialog create built last.
	 */
	private static AlertDialog everydayDialog;

	public static AlertDialog  create(final Context context) {
		 LayoutInflater inflater = LayoutInflater.from(context);   
	     final View view = inflater.inflate(R.layout.everyday, null);   
	     
	     int[] coinNum = new int[] {
	    		 10,20, 30,40,50,60,70
	     };
	     
	     // The free build raises the rewards from 10 to 70 coins to 40, 60, 80, 100, 120, 140 and
	     // 160.
	     if (MainActivity.sIsFreeVerswion) {
	    	 coinNum[0] = 10*4;
	    	 coinNum[1] = 20*3;
	    	 coinNum[2] = 20*4;
	    	 coinNum[3] = 20*5;
	    	 coinNum[4] = 20*6;
	    	 coinNum[5] = 20*7;
	    	 coinNum[6] = 20*8;
	     }
	     
	     // Each row holds the coin count, the day label and the layout id of that day's row.
	     final Object[][] dayInfo = {
	    		 { coinNum[0], "第一天", R.id.day0 },   
	    		 { coinNum[1], "第二天", R.id.day1 },   
	    		 { coinNum[2], "第三天", R.id.day2 },   
	    		 { coinNum[3], "第四天", R.id.day3 },   
	    		 { coinNum[4], "第五天", R.id.day4 },   
	    		 { coinNum[5], "第六天", R.id.day5 },   
	    		 { coinNum[6], "第七天", R.id.day6 },   
	                 };
	     
	     int enableDay = DataManager.getInstance().getEnableDay();

	     for (int i = 0; i < 7; i++) {
	    	final int gold = (Integer)dayInfo[i][0];
	    	final View item = view.findViewById((Integer)dayInfo[i][2]);
	        TextView iconText = (TextView)item.findViewById(R.id.iconText);
	        iconText.setText("" + gold);
	        TextView amountText = (TextView)item.findViewById(R.id.amountText);
	        TextView text_ok = (TextView)item.findViewById(R.id.text_ok);
			final Button button = (Button) item.findViewById(R.id.buttonPay);
	        amountText.setText(dayInfo[i][1].toString());
			// Only the enable day's button is usable. With an enable day of 2, days 0 and 1 read
			// as claimed, day 2 as tap to claim, and days 3 to 6 as unclaimed.
			button.setEnabled(i == enableDay);
			button.setFocusable(i == enableDay);
			if (i < enableDay) {
				text_ok.setText("已领取");
			} else if (i == enableDay){
				button.requestFocus();
				button.setSelected(true);
				text_ok.setText("点击领取");
			} else {
				text_ok.setText("未领取");
			}
			
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The enable day is read again at click time, so the reward and the row
					// updated follow DataManager rather than the loop index.
					int enableDay = DataManager.getInstance().getEnableDay();
					final int gold = (Integer)dayInfo[enableDay][0];
					// When isToday(true) is true nothing is credited and the dialog stays open.
					if (DataManager.getInstance().isToday(true)) {
						return;
					}
					
					DataManager.getInstance().addScore(gold);
					SoundManager.playSound(context, 3, 0);
			    	final View item = view.findViewById((Integer)dayInfo[enableDay][2]);
			        TextView text_ok = (TextView)item.findViewById(R.id.text_ok);
					Button button = (Button) item.findViewById(R.id.buttonPay);
					button.setEnabled(false);
					button.setFocusable(true);
					text_ok.setText("已领取");
					
					everydayDialog.dismiss();
					GameUtils.showOk(context, "领取成功，恭喜获得金币" + gold + "个！");
				}
			});
		}
	         
         everydayDialog = new AlertDialog.Builder(context).create();   
         
         try {
        	 // The dialog is shown before its window gets its size, content and flags; an
        	 // exception from show is ignored and the setup below still runs.
        	 everydayDialog.show();
        }catch(Exception e) {
        	
        }
         WindowManager.LayoutParams params =everydayDialog.getWindow().getAttributes();
         params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
         params.width = WindowManager.LayoutParams.MATCH_PARENT;
         params.height = WindowManager.LayoutParams.MATCH_PARENT;
         
         everydayDialog.getWindow().setAttributes(params);
         everydayDialog.getWindow().setContentView(view);
         everydayDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
         
         Button cancel = (Button)view.findViewById(R.id.bt3);
         cancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				everydayDialog.dismiss();
			}
		});
         
         cancel.setVisibility(View.GONE);
         return everydayDialog;
	}
	
	public static void show(Context context) {
		DataManager dataManager = DataManager.getInstance();
		
		// Once all seven days are reached the dialog is never opened.
		if (dataManager.getEnableDay() >= 7) {
			return;
		}
		
		if(dataManager.isToday(false)) {
			return;
		}

		AlertDialog dlg = create(context);
		if (!dlg.isShowing()) {
			dlg.show();
		}
	}
}
