package com.lorlaria.video;

public final class SettingsBuilder {
    private AdManager player;

    public SettingsBuilder(AdManager player) {
        this.player = player;
    }

    /**
     * Setters write straight into the shared AdManager and return this so calls can be chained;
     * setPrimaryUrl fills interruptTips and setSecondaryUrl fills rewardTips.
     */
    public final SettingsBuilder setPrimaryUrl(String url) {
        player.interruptTips = url;
        return this;
    }

    public final SettingsBuilder setSecondaryUrl(String url) {
        player.rewardTips = url;
        return this;
    }
}
