package com.lorlaria.video;

public final class SettingsBuilder {
    private AdManager adManager;

    public SettingsBuilder(AdManager adManager) {
        this.adManager = adManager;
    }

    /**
     * Setters write straight into the shared AdManager and return this so calls can be chained;
     * setExitTip fills interruptTips and setCompleteTip fills rewardTips.
     */
    public final SettingsBuilder setExitTip(String tip) {
        adManager.interruptTips = tip;
        return this;
    }

    public final SettingsBuilder setCompleteTip(String tip) {
        adManager.rewardTips = tip;
        return this;
    }
}
