package com.lorlaria.video.bridge;

/**
 * Bridge calls of a type other than 0 and 100 go to the handlers of an enabled type here.
 */
public interface ConfigBase {

    boolean isEnabled(int type);

    BridgeHandler createHandler(int type, int id);
}
