package com.lorlaria.sdk.report;

/**
 * The ad server's answer to a reported event, on the main thread: 100 means the user has visited
 * the advert, -1 that no signed answer came.
 */
public interface VisitResultCallback {

	void onVisitResult(int result_code);
}
