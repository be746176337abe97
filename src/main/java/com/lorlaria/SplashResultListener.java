package com.lorlaria;

/**
 * Receives the splash result and ignores it.
 */
final class SplashResultListener implements TvAdvertListen {
	SplashResultListener(SplashClickListener clickListener){this.clickListener=clickListener;}
    final SplashClickListener clickListener;
    
	@Override
	public final void OnResult(int resultCode, String resultInfo) {
		}
}
