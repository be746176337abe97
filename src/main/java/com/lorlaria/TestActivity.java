package com.lorlaria;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

/**
 * The SDK's sample: one button that plays the splash advert.
 */
public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button button = new Button(this);
		button.setText("播放开屏广告");
		button.setOnClickListener(new SplashClickListener(this));
		setContentView(button);
	}
}
