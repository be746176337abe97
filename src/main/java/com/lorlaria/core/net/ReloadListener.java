package com.lorlaria.core.net;

import java.util.List;

/**
 * Result of CacheReloader.reload, on the main thread; the values are those of InitListener.
 */
public interface ReloadListener {

	void onReloadResult(int code, int initCode, String initInfo, List unitList);
}
