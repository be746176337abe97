/*
 * Starts third-party SDKs with the application: BirdSDK gets the base context as soon as it is
 * attached, before onCreate runs SdkHelper.init.
 */
package com.talmevio.guesssound;

import android.app.Application;
import android.content.Context;

import com.sdks.adv.BirdSDK;
import com.talmevio.library.sdk.SdkHelper;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		SdkHelper.init(this);
	}

	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		BirdSDK.attachBaseContext(context);
	}

}
