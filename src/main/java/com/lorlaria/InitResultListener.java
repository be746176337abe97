/*
 * Handles the answer to the startup cache request that TvAdvert.requestCache sends. Outside the
 * network-error path, the result code goes to both TvAdvert and LocalStore, and the ad cache is
 * replaced with the returned units. initStatus then becomes SUCCESS or FAIL, and every listener
 * queued by TvAdvert.init is told the result once and removed from the queue.
 */
package com.lorlaria;

import android.util.Log;

import com.lorlaria.core.net.InitListener;

import java.util.Iterator;
import java.util.List;

final class InitResultListener implements InitListener {
	InitResultListener(TvAdvert advert){this.advert=advert;}
    final TvAdvert advert;
    /**
     * 初始化结果回调，code为0代表初始化成功，-1表示网络异常，其他值表示初始化失败。
     * */
	@Override
	public final void onInitResult(int code,int initCode,String initInfo, String androidId,List unitList) {
		// On a network error, status goes to 3 (a stored cache keeps 1) and initCode stays -1, so
		// listeners stay queued. The request repeats every 5 seconds.
		if(code==-1){//-1为网络错误
			advert.initInfo = "code:"+code+",info:"+initInfo;
			Log.i("TvAdvert", "初始化网络异常，"+advert.initInfo);
			if(advert.initStatus!=TvAdvert.INIT_STATUS_SUCCESS)advert.initStatus = TvAdvert.INIT_STATUS_NET_ERROR;
			//5秒后重新请求
			advert.handler.sendEmptyMessageDelayed(TvAdvert.HANDLER_INIT_REQUEST, 5*1000);
			return;
		}
		// From here on initCode is no longer -1, so a later init call gets the result at once
		// instead of joining the queue.
		advert.initCode = code;//保存初始化结果码
		advert.localInfo.setInitCode(code);
		advert.localInfo.setInitInfo(initInfo);
		
		//重置本地缓存
		advert.adCache.replaceAll(unitList, initCode);
		if(code!=0){
			advert.initInfo = "code:"+code+",info:"+initInfo;
			Log.i("TvAdvert", "初始化失败，"+advert.initInfo);
			// This overrides SUCCESS even when init had already loaded a stored cache, so show
			// calls are refused after a rejected request.
			advert.initStatus = TvAdvert.INIT_STATUS_FAIL;
		}else{
			Log.i("TvAdvert", "初始化成功");
			advert.initStatus = TvAdvert.INIT_STATUS_SUCCESS;
			advert.localInfo.setDeviceId(androidId);
			//5秒后自动检测缓存有效期
			advert.handler.sendEmptyMessageDelayed(TvAdvert.HANDLER_CHECK_VALID, 5*1000);
		}
		//返回结果
		if(advert.initListenList.size()>0){
			TvAdvertListen listen;
			Iterator it = advert.initListenList.iterator();
			while(it.hasNext()){
				listen = (TvAdvertListen) it.next();
				if(listen!=null)listen.OnResult(advert.initCode, initInfo);
			}
			advert.initListenList.clear();
		}
	}
}
