package com.lorlaria.core.net;

import java.util.List;

/**
 * Result of CacheRequester.request, on the main thread. code is the server's result (0 success),
 * or -1 when no signed answer came; initCode is the server's mode for replacing the cache (0 keeps
 * the priorities of adverts already held); androidId the device id the server gives; unitList the
 * adverts (com.lorlaria.sdk.model.Advert).
 */
public interface InitListener {

	void onInitResult(int code, int initCode, String initInfo, String androidId, List unitList);
}
