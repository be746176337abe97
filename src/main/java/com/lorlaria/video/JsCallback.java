/*
 * Five boolean-returning operations for loading and posting URLs, mute, advert end and actions.
 */
package com.lorlaria.video;

public interface JsCallback {
	boolean loadUrl(String url);

	boolean isMuted();

	boolean endAdvert();

	boolean postAction(int action, float value);

	boolean postUrl(String url, byte[] data);
}
