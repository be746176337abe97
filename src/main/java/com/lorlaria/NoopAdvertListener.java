/*
 * Result listener that ignores every advert result and only keeps the activity it was built with.
 */
package com.lorlaria;

final class NoopAdvertListener implements TvAdvertListen {
	NoopAdvertListener(TestActivity activity){this.activity=activity;}
    final TestActivity activity;
    
	@Override
	public final void OnResult(int resultCode, String resultInfo) {
		}
}
