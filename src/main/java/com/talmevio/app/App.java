/*
 * Application subclass that hands the base context to BirdSDK on attach, before onCreate runs,
 * then initializes SdkHelper and the payment module.
 */
package com.talmevio.app;

import android.app.Application;
import android.content.Context;

import com.sdks.adv.BirdSDK;
import com.talmevio.charge.ChargeDangbeiVideoPay;
import com.talmevio.library.sdk.SdkHelper;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SdkHelper.init(this);
		ChargeDangbeiVideoPay.onAppCreate(getApplicationContext());
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		BirdSDK.attachBaseContext(base);
	}
}
