package com.lorlaria.video;

/**
 * Marker type for listeners kept by {@link ListenerRegistry}.
 */
public interface ChromeEventListener {
}
