package com.lorlaria.video.plugin;

import com.lorlaria.video.bridge.ConfigBase;
import com.lorlaria.video.bridge.BridgeHandler;

/**
 * Bridge modules beyond the built-in calls. The SDK ships none, so every such call answers 4.
 */
public final class ModuleFactory implements ConfigBase {

    @Override
    public final boolean isEnabled(int type) {
        return false;
    }

    @Override
    public final BridgeHandler createHandler(int type, int id) {
        return null;
    }
}
