/*
 * Singleton entry point for showing splash, rewarded video and spot ads on a TV device. init loads
 * any stored ad cache and queues a cache request on the handler. InitResultListener and
 * ReloadResultListener update initStatus, initCode and adCache, while a 5-second validity loop
 * reloads the cache once it expires. Each show method needs initStatus SUCCESS, takes an ad from
 * adCache, claims the single currentAdvert slot and hands playback to AdManager with a callback
 * that reports events and frees the slot. Listeners get 0 on success, 1 when refused or
 * interrupted, and 2 on failure.
 */
package com.lorlaria;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.lorlaria.ads.AdCache;
import com.lorlaria.ads.AdVisitChecker;
import com.lorlaria.ads.LocalStore;
import com.lorlaria.sdk.model.Advert;
import com.lorlaria.core.net.CacheReloader;
import com.lorlaria.core.net.CacheRequester;
import com.lorlaria.sdk.report.EventReporter;
import com.lorlaria.video.AdManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TvAdvert {

    /**
     * Both values are replaced by init's arguments and are sent with every request and event
     * report.
     */
    String appKey = "00000000";

    String channel = "TV001";

    public static final boolean IS_TV = true;

    Context baseContext;
    /**
     * Set by init. Every show method and callback reads the device id from it, so init must run
     * first.
     */
    LocalStore localInfo = null;

    private static TvAdvert gTvAdvert = null;

    private static final String TAG = "TvAdvert";

    //参数初始化状态0未初始化1成功2失败3异常4等待中
    static final int INIT_STATUS_UNINIT = 0;
    static final int INIT_STATUS_SUCCESS = 1;
    static final int INIT_STATUS_FAIL = 2;
    static final int INIT_STATUS_NET_ERROR = 3;
    static final int INIT_STATUS_WAITING = 4;
    //必须初始化，否则无法使用广告。
    int initStatus = INIT_STATUS_UNINIT;
    //初始化信息描述
    String initInfo = "";
    //异步初始化返回结果监听集合
    List initListenList = new ArrayList();
    //初始化结果码，-1表示尚未获得结果
    int initCode = -1;

    /**
     * The message codes that TvAdvertHandler dispatches.
     */
    final static int HANDLER_INIT_REQUEST = 100;
    final static int HANDLER_CHECK_VALID = 101;
    final static int HANDLER_TOAST = 102;

    //广告缓存管理类
    AdCache adCache = null;
    //开屏及激励视频广告播放结果监听器
    TvAdvertListen splashListen = null;
    //暂停广告播放结果监听器
    TvAdvertListen spotListen = null;
    //进度条对话框
    private ProgressDialog waitingDialog = null;

    //自定义视频描述信息，仅在激励视频广告展示时使用，附加在提示文字之后
    private String videoDesc = null;

    //当前广告
    Advert currentAdvert = null;
    /**
     * Started by a callback's onVideoCallback. Callbacks cancel the old checker before replacing
     * it and again when play completes.
     */
    AdVisitChecker checkVisit = null;

    /**
     * Runs on the handler every 5 seconds while the cache is still valid. Once the cache has
     * expired it starts a reload and leaves rescheduling to ReloadResultListener, which queues the
     * next check whatever the reload outcome.
     */
    final void checkValid() {
        if (adCache.isExpired()) {
            reloadCache();
        } else {
            handler.sendEmptyMessageDelayed(HANDLER_CHECK_VALID, 5 * 1000);
        }
    }

    /**
     * Lazily creates the single instance on first call; every later call returns that same object.
     */
    public static TvAdvert getInstance() {
        if (gTvAdvert == null) {
            gTvAdvert = new TvAdvert();
        }
        return gTvAdvert;
    }

    private TvAdvert() {

    }

    private void hideWaiting() {
        if (waitingDialog != null && waitingDialog.isShowing())
            waitingDialog.hide();
    }

    /**
     * The reload's answer arrives in ReloadResultListener, which updates adCache and restarts the
     * validity loop.
     */
    private void reloadCache() {
        ReloadResultListener responseListen = new ReloadResultListener(this);
        CacheReloader reloader = new CacheReloader(baseContext);
        reloader.reload(appKey, localInfo.getDeviceId(), channel, responseListen);
    }

    /*
     * 请求cache数据
     * */
    final void requestCache() {
        // Back to WAITING for the whole request, including the 5-second network retries, so show
        // calls are refused meanwhile, unless a stored cache already lets them show.
        if (initStatus != INIT_STATUS_SUCCESS) initStatus = INIT_STATUS_WAITING;
        InitResultListener responseListen = new InitResultListener(this);
        CacheRequester requester = new CacheRequester(baseContext);
        requester.request(appKey, localInfo.getDeviceId(), channel, responseListen);
    }

    /**
     * Builds a new non-cancelable spinner dialog on each call, replacing the reference that
     * hideWaiting checks.
     */
    private void showWaiting(String msg) {
        waitingDialog = new ProgressDialog(baseContext);
        waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitingDialog.setMessage(msg);
        waitingDialog.setIndeterminate(false);
        waitingDialog.setCancelable(false);
        waitingDialog.show();
    }

    /**
     * Created along with the instance, so Android binds it to the Looper of the thread that first
     * calls getInstance. Init, the network retries and the validity loop all post to it.
     */
    Handler handler = new TvAdvertHandler(this);

    public Advert getCurrentAdvert() {
        return this.currentAdvert;
    }

    /**
     * Claims the single playback slot. It returns false and leaves the field unchanged while
     * another advert is set; the callbacks free the slot by nulling currentAdvert when playback
     * ends.
     */
    private boolean setCurrentAdvert(Advert a) {
        boolean flag = false;
        if (this.currentAdvert != null) {
            return flag;
        }
        this.currentAdvert = a;
        flag = true;

        return flag;
    }

    //初始化
    public void init(Context context, String appKey, String channel, TvAdvertListen listener) {
        // A repeated init only reports. If a result is already stored, the listener hears it now;
        // otherwise the listener joins the queue that InitResultListener drains. The context,
        // appKey and channel of this call are ignored.
        if (initStatus != INIT_STATUS_UNINIT) {//SDK已初始化
            if (initCode != -1) {//SDK已返回初始化结果
                if (listener != null) listener.OnResult(initCode, initInfo);
            } else {//SDK正在异步初始化中...
                initListenList.add(listener);
            }
            return;
        }

        // Queued before the status changes, so that either the stored-cache branch below or
        // InitResultListener delivers to it. A null listener is queued as well and skipped on
        // delivery.
        initListenList.add(listener);

        initStatus = INIT_STATUS_WAITING;

        this.appKey = appKey;
        this.channel = channel;
        // Only the application context is kept, so the singleton does not hold on to the caller's
        // activity.
        baseContext = context.getApplicationContext();

        AdManager.getInstance().setContext(baseContext);

        localInfo = LocalStore.getInstance(baseContext);

        adCache = AdCache.getInstance(baseContext);

        // With a stored cache, init succeeds at once using the stored code and info, and queued
        // listeners hear it now. The request below still runs to refresh the cache, and
        // requestCache keeps SUCCESS while it does.
        if (adCache.loadFromStore()) {//如果有本地缓存，就展现本地缓存
            initCode = localInfo.getInitCode();
            initInfo = localInfo.getInitInfo();
            initStatus = INIT_STATUS_SUCCESS;
            //5秒后自动检测缓存有效期
            handler.sendEmptyMessageDelayed(HANDLER_CHECK_VALID, 5 * 1000);

            //返回结果
            if (initListenList.size() > 0) {
                TvAdvertListen listen;
                Iterator it = initListenList.iterator();
                while (it.hasNext()) {
                    listen = (TvAdvertListen) it.next();
                    if (listen != null) listen.OnResult(initCode, initInfo);
                }
                initListenList.clear();
            }
        }
        //请求初始化数据
        handler.sendEmptyMessage(HANDLER_INIT_REQUEST);
    }

    //预加载视频
    public void preloadVideo(Context context) {

        // adCache is null before init, so this needs init first. It asks AdManager to load the
        // next spot ad and the next first and second rewarded videos without removing any of them
        // from the cache.
        Advert nextAdvert = adCache.peekSpotAd();
        AdManager.getInstance().loadAdvert(nextAdvert);

        nextAdvert = adCache.peekVideoAd(true);
        AdManager.getInstance().loadAdvert(nextAdvert);

        nextAdvert = adCache.peekVideoAd(false);
        AdManager.getInstance().loadAdvert(nextAdvert);

    }

    /**
     * 展示启动广告
     *
     * @param context 当前context
     **/
    public void showSplashAdvert(final Context context, final TvAdvertListen listen) {
        //判断是否已初始化成功
        if (initStatus != INIT_STATUS_SUCCESS) {
            //返回未初始化成功结果
            if (listen != null) listen.OnResult(1, "初始化失败：" + initStatus);
            return;
        }

        // Peeking checks readiness without removing the ad. If its video is not ready, loading
        // starts and the caller gets 2, so a later call can succeed.
        final Advert nextAdvert = adCache.peekSplashAd();
        boolean canShow = AdManager.getInstance().isAdvertReady(nextAdvert);
        if (!canShow) {
            AdManager.getInstance().loadAdvert(nextAdvert);//缓存广告
            if (listen != null) listen.OnResult(2, "播放失败");
            return;
        }
        // Splash ads show no custom description, so any text left by a rewarded video call is
        // cleared.
        videoDesc = null;
        final Advert advert = adCache.pollSplashAd();
        // Polling removes the ad from the cache. Only type 1 is accepted as a splash ad; otherwise
        // the caller gets 1 and an event with advert id 0 is reported.
        if (advert == null || advert.getType() != 1) {
            //返回无广告结果
            if (listen != null) listen.OnResult(1, "无可用广告");
            //上传广告事件
            new EventReporter(baseContext).report(appKey, localInfo.getDeviceId(), channel, 0, "showVideoAdvert fail", null);
            return;
        }

        //设置当前广告
        if (!setCurrentAdvert(advert)) {
            if (listen != null) listen.OnResult(1, "当前已有广告在展示");
            return;
        }

        // Stored only after the slot is claimed, so a refused call cannot replace the listener of
        // the ad that is already playing.
        splashListen = listen;

        AdManager.getInstance().getSettingsBuilder().setExitTip("是否结束视频播放？");
        AdManager.getInstance().getSettingsBuilder().setCompleteTip("");
        // AdManager receives the polled ad, the ad that peekSplashAd returns now, and a callback
        // that reports to splashListen.
        AdManager.getInstance().show(context, advert, adCache.peekSplashAd(), new SplashAdvertCallback(this));

        //上传广告事件
        EventReporter reporter = new EventReporter(baseContext);
        // The show event is reported once for each call that got this far.
        reporter.report(appKey, localInfo.getDeviceId(), channel, advert.getAdvertId(), "show", null);

    }

    /**
     * 展示激励视频广告
     *
     * @param context 当前context
     **/
    public void showVideoAdvert(final Context context, String desc, final TvAdvertListen listen) {
        // Defaults to the first rewarded video, with isSecond false.
        showVideoAdvert(false, context, desc, listen);
    }

    /**
     * 展示激励视频广告
     *
     * @param isSecond 是否是第二个广告
     * @param context  当前context
     * @param desc     用于广告下载任务前后提醒
     **/
    public void showVideoAdvert(boolean isSecond, final Context context, String desc, final TvAdvertListen listen) {
        //判断是否已初始化成功
        if (initStatus != INIT_STATUS_SUCCESS) {
            //返回未初始化成功结果
            if (listen != null) listen.OnResult(1, "初始化失败：" + initStatus);
            return;
        }
        // The description is trimmed, so "  coins " becomes "coins"; a null or blank value clears
        // videoDesc.
        if (desc != null && desc.trim().length() > 0) videoDesc = desc.trim();
        else videoDesc = null;


        // Unlike the splash and spot paths, no readiness check runs before the poll. Only types 2
        // and 3 are accepted.
        final Advert advert = adCache.pollVideoAd(isSecond);
        if (advert == null || (advert.getType() != 2 && advert.getType() != 3)) {
            //返回无广告结果
            if (listen != null) listen.OnResult(1, "无可用广告");
            //上传广告事件
            new EventReporter(baseContext).report(appKey, localInfo.getDeviceId(), channel, 0, "showVideoAdvert fail", null);
            return;
        }

        //设置当前广告
        if (!setCurrentAdvert(advert)) {
            if (listen != null) listen.OnResult(1, "当前已有广告在展示");
            return;
        }

        // Rewarded videos share splashListen with splash ads, and VideoAdvertCallback reports to
        // that field.
        splashListen = listen;

        // Example: a videoDesc of "coins" gives a fullDesc of "(coins)", which is appended to both
        // tips; with no description, both tips end without brackets.
        String fullDesc = TvAdvert.getInstance().getVideoDesc();
        if (fullDesc == null || "".equals(fullDesc)) fullDesc = "";
        else fullDesc = "(" + fullDesc + ")";
        String failDesc = "";
        String successDesc = "";
        // Types 2 and 3 differ only in the exit tip; type 3's tip says the reward needs a download
        // started by scanning with a phone.
        if (advert.getType() == 2) {
            failDesc = "任务未完成\n退出将无法获取奖励";
            failDesc += fullDesc;
            successDesc = "任务完成\n恭喜你获得游戏奖励";
            successDesc += fullDesc;
        } else if (advert.getType() == 3) {
            failDesc = "任务未完成\n只有手机扫码下载才能获得游戏奖励";
            failDesc += fullDesc;
            successDesc = "任务完成\n恭喜你获得游戏奖励";
            successDesc += fullDesc;
        }
        AdManager.getInstance().getSettingsBuilder().setExitTip(failDesc);
        AdManager.getInstance().getSettingsBuilder().setCompleteTip(successDesc);
        // Rewarded videos use VideoAdvertCallback, which also reports playFail and stops the visit
        // checker on fail and on interrupt.
        AdManager.getInstance().show(context, advert, adCache.peekVideoAd(isSecond), new VideoAdvertCallback(this));


        //上传广告事件
        EventReporter reporter = new EventReporter(baseContext);
        reporter.report(appKey, localInfo.getDeviceId(), channel, advert.getAdvertId(), "show", null);

    }

    /**
     * 展示暂停广告
     *
     * @param context 当前context
     **/
    public void showSpotAdvert(final Context context, final TvAdvertListen listen) {
        //判断是否已初始化成功
        if (initStatus != INIT_STATUS_SUCCESS) {
            //返回未初始化成功结果
            if (listen != null) listen.OnResult(1, "初始化失败：" + initStatus);
            return;
        }

        // Same peek-then-poll pattern as the splash path, except that spot ads must be type 0.
        final Advert nextAdvert = adCache.peekSpotAd();
        boolean canShow = AdManager.getInstance().isAdvertReady(nextAdvert);
        if (!canShow) {
            AdManager.getInstance().loadAdvert(nextAdvert);//缓存广告
            if (listen != null) listen.OnResult(2, "播放失败");
            return;
        }

        videoDesc = null;
        final Advert advert = adCache.pollSpotAd();
        if (advert == null || advert.getType() != 0) {
            //返回无广告结果
            if (listen != null) listen.OnResult(1, "无可用广告");
            //上传广告事件
            new EventReporter(baseContext).report(appKey, localInfo.getDeviceId(), channel, 0, "showVideoAdvert fail", null);
            return;
        }

        //设置当前广告
        if (!setCurrentAdvert(advert)) {
            if (listen != null) listen.OnResult(1, "当前已有广告在展示");
            return;
        }
        // Spot ads have their own listener field, so a spot result never reaches splashListen.
        spotListen = listen;

        AdManager.getInstance().getSettingsBuilder().setExitTip("是否结束视频播放？");
        AdManager.getInstance().getSettingsBuilder().setCompleteTip("");
        AdManager.getInstance().show(context, advert, adCache.peekSpotAd(), new SpotAdvertCallback(this));

        //上传广告事件
        EventReporter reporter = new EventReporter(baseContext);
        reporter.report(appKey, localInfo.getDeviceId(), channel, advert.getAdvertId(), "show", null);
    }

    /**
     * showVideoAdvert reads this back through the singleton to build the tip suffix.
     */
    public String getVideoDesc() {
        return this.videoDesc;
    }
}
