/*
 * Turns player event codes, sent as Message.what, into calls on the callback held by an AdManager;
 * the calls run on the thread of the looper the handler was created on.
 */
package com.lorlaria.video;

import android.os.Handler;
import android.os.Message;

/**
 * 播放器消息处理类
 */
public final class PlayerMessageHandler extends Handler {
    final AdManager adManager;

    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so this handler
     * must be built on a thread that has one.
     */
    PlayerMessageHandler(AdManager adManager) {
        this.adManager = adManager;
    }

    /**
     * Translates msg.what into calls on the AdManager callback: 0 play failed, 1 play complete, 2
     * and 3 onVideoCallback true and false, 4 interrupted, 5 load complete, 14 onNewApkDownloadStart,
     * 15 onDownloadComplete with msg.obj as a String, 20 and 21 scan complete and scan timeout.
     */
    @Override
    public final void dispatchMessage(Message msg) {
        try {
            // With no callback set the whole message is dropped, including super.dispatchMessage,
            // so a Runnable posted here does not run either; any exception a callback throws is
            // swallowed.
            if (AdManager.getCallback(this.adManager) != null) {
                switch (msg.what) {
                    case 0:
                        AdManager.getCallback(this.adManager).onVideoPlayFail();
                        break;
                    case 1:
                        AdManager.getCallback(this.adManager).onVideoPlayComplete();
                        break;
                    case 2:
                        AdManager.getCallback(this.adManager).onVideoCallback(true);
                        break;
                    case 3:
                        AdManager.getCallback(this.adManager).onVideoCallback(false);
                        break;
                    case 4:
                        AdManager.getCallback(this.adManager).onVideoPlayInterrupt();
                        break;
                    case 5:
                        AdManager.getCallback(this.adManager).onVideoLoadComplete();
                        break;
                    case 14:
                        AdManager.getCallback(this.adManager).onNewApkDownloadStart();
                        break;
                    case 15:
                        // msg.obj must be a String or null; any other type fails the cast, and the
                        // exception is swallowed.
                        AdManager.getCallback(this.adManager).onDownloadComplete((String) msg.obj);
                        break;
                    case 20:
                        AdManager.getCallback(this.adManager).onScanComplete();
                        break;
                    case 21:
                        AdManager.getCallback(this.adManager).onScanTimeout();
                        break;
                    default:
                        break;
                }
                // Normal Handler dispatch follows the callback for every code, including unlisted
                // ones.
                super.dispatchMessage(msg);
            }
        } catch (Exception ignore) {
        }
    }
}
