package com.lorlaria.video;

public final class SettingsBuilder {
    private AdManager player;

    public SettingsBuilder(AdManager player) {
        this.player = player;
    }

    /**
     * Setters write straight into the shared AdManager and return this so calls can be chained;
     * setExitTip fills interruptTips and setCompleteTip fills rewardTips.
     */
    public final SettingsBuilder setExitTip(String url) {
        player.interruptTips = url;
        return this;
    }

    public final SettingsBuilder setCompleteTip(String url) {
        player.rewardTips = url;
        return this;
    }
}
