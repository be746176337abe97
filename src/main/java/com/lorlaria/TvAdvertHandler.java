/*
 * Routes TvAdvert's messages on the handler's thread. The init request goes to requestCache, the
 * validity check to checkValid, and the toast message shows a short toast whose text must be a
 * String in msg.obj. Any other code is ignored.
 */
package com.lorlaria;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class TvAdvertHandler extends Handler {
	TvAdvertHandler(TvAdvert advert){this.advert=advert;}
    
    final TvAdvert advert;
    
    @Override
    public final void dispatchMessage(Message msg)
    {
    	if(msg.what==TvAdvert.HANDLER_INIT_REQUEST)advert.requestCache();
    	else if(msg.what==TvAdvert.HANDLER_CHECK_VALID)advert.checkValid();
    	else if(msg.what==TvAdvert.HANDLER_TOAST)Toast.makeText(advert.baseContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
	}
}
