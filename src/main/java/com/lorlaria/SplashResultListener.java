/*
 * The result code follows TvAdvert's convention: 0 means the ad finished complete, 1 means refused
 * or interrupted, and 2 means failed or unfinished.
 */
package com.lorlaria;

import android.util.Log;

/**
 * Receives the splash result and logs it.
 */
final class SplashResultListener implements TvAdvertListen {
	SplashResultListener(SplashClickListener clickListener){this.clickListener=clickListener;}
    final SplashClickListener clickListener;
    
	@Override
	public final void OnResult(int resultCode, String resultInfo) {
		Log.i("TestActivity", "splash advert: " + resultCode + " " + resultInfo);
		}
}
