/*
 * Shares a piece of music through the WX open SDK, with the player choosing a friend chat or the
 * timeline. create registers the app id read from meta-data, and sendShare then wraps the two
 * URLs, text and thumbnail in one request and sends it through that registered API.
 */
package com.talmevio.guesssound;

import android.content.Context;
import android.graphics.Bitmap;

import com.talmevio.library.sdk.SdkHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MMSDKImpl implements MainActivity.MMSDK {

    /**
     * Set only by create; sendShare relies on it, so instances come from create and not from a
     * bare constructor.
     */
    private IWXAPI api;

    public static MainActivity.MMSDK create(Context context) {
        String appId = SdkHelper.getMetaValue(context, "WX_APP_ID");
        MMSDKImpl sdk = new MMSDKImpl();
        // The app id comes from the manifest meta-data key WX_APP_ID, and the same id is
        // registered on the next line.
        sdk.api = WXAPIFactory.createWXAPI(context, appId, true);
        sdk.api.registerApp(appId);
        return sdk;
    }

    @Override
    public void sendShare(String musicUrl, String musicDataUrl, String title, String description, Bitmap thumb, int type) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = musicUrl;
        music.musicDataUrl = musicDataUrl;
        WXMediaMessage msg = new WXMediaMessage(music);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp keeps each request's transaction tag distinct, e.g.
        // "music1700000000000".
        req.transaction = "music" + System.currentTimeMillis();
        req.message = msg;
        // types 0 and 1 address one friend, 2 and 3 ("们") the friends' timeline
        req.scene = type >= 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
