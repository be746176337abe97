package com.lorlaria.video;

import android.os.Handler;
import android.os.Message;

/**
 * 播放器消息处理类
 */
public final class PlayerMessageHandler extends Handler {
    final AdManager player;

    PlayerMessageHandler(AdManager adManager) {
        this.player = adManager;
    }

    /**
     * Translates msg.what into calls on the AdManager callback: 0 play failed, 1 play complete, 2
     * and 3 onVideoCallback true and false, 4 interrupted, 5 load complete, 14 onNewApkDownloadStart,
     * 15 onDownloadComplete with msg.obj as a String, 20 and 21 scan complete and scan timeout.
     */
    @Override
    public final void dispatchMessage(Message msg) {
        try {
            // With no callback the whole message is dropped, including super.dispatchMessage, so
            // posted Runnables and handleMessage never run. Exceptions such as a non-String obj
            // for code 15 are swallowed.
            if (AdManager.getCallback(this.player) != null) {
                switch (msg.what) {
                    case 0:
                        AdManager.getCallback(this.player).onVideoPlayFail();
                        break;
                    case 1:
                        AdManager.getCallback(this.player).onVideoPlayComplete();
                        break;
                    case 2:
                        AdManager.getCallback(this.player).onVideoCallback(true);
                        break;
                    case 3:
                        AdManager.getCallback(this.player).onVideoCallback(false);
                        break;
                    case 4:
                        AdManager.getCallback(this.player).onVideoPlayInterrupt();
                        break;
                    case 5:
                        AdManager.getCallback(this.player).onVideoLoadComplete();
                        break;
                    case 14:
                        AdManager.getCallback(this.player).onNewApkDownloadStart();
                        break;
                    case 15:
                        AdManager.getCallback(this.player).onDownloadComplete((String) msg.obj);
                        break;
                    case 20:
                        AdManager.getCallback(this.player).onScanComplete();
                        break;
                    case 21:
                        AdManager.getCallback(this.player).onScanTimeout();
                        break;
                    default:
                        break;
                }
                super.dispatchMessage(msg);
            }
        } catch (Exception ignore) {
        }
    }
}
