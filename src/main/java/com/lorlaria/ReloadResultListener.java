/*
 * Handles the answer to the reload that TvAdvert.checkValid starts once the cache expires. Both
 * outcomes schedule another validity check in 5 seconds, which keeps that loop running. Only
 * success replaces the cache and sets initStatus to SUCCESS.
 */
package com.lorlaria;

import android.util.Log;

import com.lorlaria.core.net.ReloadListener;

import java.util.List;

final class ReloadResultListener implements ReloadListener {
	ReloadResultListener(TvAdvert advert){this.advert=advert;}
    final TvAdvert advert;
    
	@Override
	public final void onReloadResult(int code,int initCode,String initInfo,List unitList)
	{
		if(code!=0){
			advert.initInfo = "code:"+code+",info:"+initInfo;
			Log.i("TvAdvert", "重新加载失败，"+advert.initInfo);
			advert.handler.sendEmptyMessageDelayed(TvAdvert.HANDLER_CHECK_VALID, 5*1000);

		}else{
			Log.i("TvAdvert", "重新加载成功");
			advert.initStatus = TvAdvert.INIT_STATUS_SUCCESS;
			advert.adCache.replaceAll(unitList, initCode);
			//5秒后自动检测缓存有效期
			advert.handler.sendEmptyMessageDelayed(TvAdvert.HANDLER_CHECK_VALID, 5*1000);
		}
	}
}
