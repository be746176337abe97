/*
 * Mutable view settings: a target SDK version, a base URL, and a flag that lock() turns on and
 * nothing here turns off.
 */
package com.lorlaria.video.bridge;

public final class ViewConfig {

    private int targetSdkVersion;
    private boolean locked;
    private String baseUrl;

    public final void setTargetSdkVersion(int targetSdkVersion) {
        this.targetSdkVersion = targetSdkVersion;
    }

    public final void lock() {
        this.locked = true;
    }

    public final void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
