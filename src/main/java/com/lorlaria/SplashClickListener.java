/*
 * Click handler that starts a splash ad through the TvAdvert singleton, using the held activity as
 * display context and SplashResultListener for the outcome.
 */
package com.lorlaria;

import android.view.View;

final class SplashClickListener implements View.OnClickListener {

	SplashClickListener(TestActivity activity){this.activity=activity;}
    
    final TestActivity activity;
    
    @Override
    public final void onClick(View v)
    {
    	//播放开屏广告
		TvAdvert.getInstance().showSplashAdvert(activity, new SplashResultListener(this));
		
	}
}
