package com.lorlaria.video.bridge;

/**
 * Reserved bridge call; answers 2, not supported.
 */
public final class ReservedHandler extends BaseHandler {
}
