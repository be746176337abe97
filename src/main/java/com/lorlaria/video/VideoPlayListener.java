package com.lorlaria.video;

/**
 * Playback events AdManager hands to the caller of show(), through PlayerMessageHandler.
 */
public interface VideoPlayListener {

    void onVideoCallback(boolean isGet);

    void onNewApkDownloadStart();

    void onDownloadComplete(String resId);

    void onVideoLoadComplete();

    void onVideoPlayComplete();

    void onVideoPlayFail();

    void onVideoPlayInterrupt();

    void onScanComplete();

    void onScanTimeout();
}
