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
     * Translates msg.what into calls on the AdManager callback: 0 play, 1 pause, 2 and 3 mute on
     * and off, 4 stop, 5 reset, 14 release, 15 setUrl with msg.obj as a String, 20 and 21 show and
     * hide the overlay.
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
                        AdManager.getCallback(this.player).play();
                        break;
                    case 1:
                        AdManager.getCallback(this.player).pause();
                        break;
                    case 2:
                        AdManager.getCallback(this.player).setMuted(true);
                        break;
                    case 3:
                        AdManager.getCallback(this.player).setMuted(false);
                        break;
                    case 4:
                        AdManager.getCallback(this.player).stop();
                        break;
                    case 5:
                        AdManager.getCallback(this.player).reset();
                        break;
                    case 14:
                        AdManager.getCallback(this.player).release();
                        break;
                    case 15:
                        AdManager.getCallback(this.player).setUrl((String) msg.obj);
                        break;
                    case 20:
                        AdManager.getCallback(this.player).showOverlay();
                        break;
                    case 21:
                        AdManager.getCallback(this.player).hideOverlay();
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
