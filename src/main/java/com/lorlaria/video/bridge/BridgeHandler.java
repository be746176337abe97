package com.lorlaria.video.bridge;

/**
 * One bridge call of the page: param is the page's argument, the result goes back to the page.
 */
public interface BridgeHandler {

    String handle(HostContext host, Callback callback, String param);
}
