package com.lorlaria.video.bridge;

public final class ViewConfig {

    private int gravity;
    private boolean locked;
    private String baseUrl;

    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public final void lock() {
        this.locked = true;
    }

    public final void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
