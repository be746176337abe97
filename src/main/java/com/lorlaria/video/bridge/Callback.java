package com.lorlaria.video.bridge;

/**
 * The host side the page's bridge calls reach (VideoAdView).
 */
public interface Callback {

    Status execute();

    boolean clearHistory();
}
