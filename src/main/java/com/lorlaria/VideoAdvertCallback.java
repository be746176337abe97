/*
 * Receives playback events for a rewarded video started by TvAdvert.showVideoAdvert, reports each
 * one to EventReporter and passes the result to TvAdvert.splashListen, which showVideoAdvert set.
 * It shares currentAdvert and checkVisit with TvAdvert. End events cancel the checker and clear
 * currentAdvert so another ad can be shown.
 */
package com.lorlaria;

import android.util.Log;

import com.lorlaria.ads.AdVisitChecker;
import com.lorlaria.sdk.report.EventReporter;
import com.lorlaria.video.VideoActivity;
import com.lorlaria.video.VideoPlayListener;

final class VideoAdvertCallback implements VideoPlayListener {
	VideoAdvertCallback(TvAdvert advert){this.advert=advert;}
    final TvAdvert advert;
    @Override
    public final void onVideoCallback(boolean isGet) {
    	Log.e("TvAdvert", "onVideoCallback:"+isGet);
    	
		// Check mode 0 marks the ad complete as soon as isGet arrives. Any other mode leaves
		// completion to a new AdVisitChecker, which replaces any running one.
		if(isGet){
			//上传广告事件
			EventReporter reporter = new EventReporter(advert.baseContext);
			reporter.report(advert.appKey, advert.localInfo.getDeviceId(), advert.channel, advert.currentAdvert.getAdvertId(), "playComplete", null);
			if(advert.currentAdvert.getCheckMode()==0){
				advert.currentAdvert.setComplete(true);
			}else{
				if(advert.checkVisit!=null)advert.checkVisit.cancel();
				advert.checkVisit=new AdVisitChecker(advert.baseContext, advert.currentAdvert, advert.appKey, advert.localInfo.getDeviceId(), advert.channel);
				advert.checkVisit.start();
			}
		}		
    }
    @Override
    public final void onNewApkDownloadStart()
    {
    	//客户端开始下载新的版本
    	Log.e("TvAdvert", "onNewApkDownloadStart");
    	
    }    
    @Override
    public final void onDownloadComplete(String resId)
    {
    	Log.e("TvAdvert", "onDownloadComplete:"+resId);
    	
    }
    @Override
    public final void onVideoLoadComplete()
    {
    	//客户端初始化加载视频完毕
    	Log.e("TvAdvert", "onVideoLoadComplete");
    }
    @Override
    public final void onVideoPlayComplete()
    {
    	//客户端视频播放完成回调
    	Log.e("TvAdvert", "onVideoPlayComplete");
    	if(advert.checkVisit!=null)advert.checkVisit.cancel();//停止访问检测
    	// Read before currentAdvert is nulled, because this flag decides both the reported event
    	// (success or fail) and the listener code (0 or 2).
    	boolean isComplete = advert.currentAdvert.isComplete();
		String event = "";//上报事件
		if(isComplete)event="success";
		else event="fail";
		
    	//上传广告事件
		EventReporter reporter = new EventReporter(advert.baseContext);
		reporter.report(advert.appKey, advert.localInfo.getDeviceId(), advert.channel, advert.currentAdvert.getAdvertId(), event, null);

		advert.currentAdvert = null;
		
		if(advert.splashListen!=null){
			
			if(isComplete)advert.splashListen.OnResult(0, "成功");//广告播放完成回调
			else advert.splashListen.OnResult(2, "任务未完成");
			
		}
		
    }
    @Override
    public final void onVideoPlayFail()
    {
    	//客户端视频播放失败回调
    	Log.e("TvAdvert", "onVideoPlayFail");
    	//上传广告事件
		EventReporter reporter = new EventReporter(advert.baseContext);
		// Unlike the splash and spot callbacks, a failure here is reported as playFail, and the
		// checker is stopped before the slot is cleared.
		reporter.report(advert.appKey, advert.localInfo.getDeviceId(), advert.channel, advert.currentAdvert.getAdvertId(), "playFail", null);
		if(advert.checkVisit!=null)advert.checkVisit.cancel();//停止访问检测
		
    	advert.currentAdvert = null;
		if(advert.splashListen!=null)advert.splashListen.OnResult(2, "播放失败");
    	
    }
    @Override
    public final void onVideoPlayInterrupt()
    {
    	//客户端视频播放中断回调
    	Log.e("TvAdvert", "onVideoPlayInterrupt");
    	//上传广告事件
		EventReporter reporter = new EventReporter(advert.baseContext);
		// Reported before the slot is cleared, because the advert id comes from currentAdvert; the
		// listener then gets 1.
		reporter.report(advert.appKey, advert.localInfo.getDeviceId(), advert.channel, advert.currentAdvert.getAdvertId(), "playInterrupt", null);
		if(advert.checkVisit!=null)advert.checkVisit.cancel();//停止访问检测
    	
    	
    	advert.currentAdvert = null;
		if(advert.splashListen!=null)advert.splashListen.OnResult(1, "播放中断");
    	
    }
    @Override
    public final void onScanComplete()
    {
    	//扫码完成回调
    	Log.e("TvAdvert", "onScanComplete");
    	
    	
    }
    
	@Override
	public final void onScanTimeout()
	{
    	Log.e("TvAdvert", "onScanTimeout");
    	
    	// Closes the video screen when it is open; no event or listener result is sent from here.
    	if(VideoActivity.current!=null)VideoActivity.current.hide();
		
	}
}
