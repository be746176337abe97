/*
 * Process-wide singleton that coordinates showing an advert video. show records the current and
 * next adverts, throttles by a minimum interval since the last show, and launches VideoActivity
 * with dialog extras. prepareAdvert runs from background tasks, either directly or through
 * loadAdvert; it extracts a zip package and fetches the media file into the cache, and can store
 * the resulting paths for VideoPlayer to read through getUnzipPath and getVideoPath. isAdvertReady
 * checks the same cache locations without downloading. setContext should come first, because
 * prepareAdvert reads the network type and the cache through that context.
 */
package com.lorlaria.video;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.lorlaria.TvAdvert;
import com.lorlaria.sdk.model.Advert;
import com.lorlaria.video.unzip.Unzipper;
import com.lorlaria.video.util2.FileUtils;
import com.lorlaria.video.util.FileHashUtil;

import java.io.File;

public final class AdManager {

    private Context context;
    private static AdManager instance;
    /**
     * Both paths are reset to empty by each show and filled only by a prepareAdvert call with
     * setToPath true.
     */
    private String videoPath = "";
    private String unzipPath = "";
    private VideoPlayListener callback;
    private SettingsBuilder settingsBuilder;
    private Advert currentAdvert;
    private Advert nextAdvert;
    /**
     * With the default of 0, intervalTime is 0 and the throttling branch in show can never fire.
     */
    private int intervalSeconds = 0;
    /**
     * Only positive values are stored, through setLastShowTime; 0 means no show has been recorded
     * yet.
     */
    private long lastShowTime = 0;
    protected String interruptTips;
    protected String rewardTips;
    private int hideCloseBtn = 0;
    private long webCloseTime = 0;
    /**
     * show sends message 0 here when a show is throttled; sendMessage forwards any other code.
     */
    protected PlayerMessageHandler handler = new PlayerMessageHandler(this);

    private AdManager() {

    }

    /***
     * 单例获得AdManager的对象
     *
     * @return AdManager对象
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Nothing here is thrown to the caller. Failures are either reported through
     * callback.onVideoPlayFail on old platforms or printed and dropped.
     */
    public final void show(final Context context,Advert currentAdvert,Advert nextAdvert, VideoPlayListener callback) {
        this.currentAdvert = currentAdvert;
        this.nextAdvert = nextAdvert;
        // Clearing the paths first keeps a file prepared for an earlier advert from being played
        // if preparing this one fails.
        this.videoPath="";
        this.unzipPath="";
        try {
            // Below API 16 the callback is told that playback failed and no activity is started.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                DebugTrace.traceV();
                if (callback != null) {
                    callback.onVideoPlayFail();
                }
                return;
            }
        }catch(Exception e){
            return;
        }

        try {
            this.callback = callback;

            long currentTime = System.currentTimeMillis();// 获得当前时间戳--毫秒
            // The product is computed in int before widening to long, so for example 30 seconds
            // gives 30000 ms.
            long intervalTime = intervalSeconds * 1000;// 两次时间之差要大于intervalTime

            long elapsed = currentTime - lastShowTime;
            // Example: lastShowTime 1000, now 20000, interval 30000 gives elapsed 19000, which
            // lies in (0, 30000], so message 0 is sent instead of launching. A first show with
            // lastShowTime 0 gives a huge elapsed value and launches.
            if ((elapsed) > 0 && elapsed <= intervalTime) {
                DebugTrace.traceW();
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            } else {

                Intent intent = new Intent(context, VideoActivity.class);
                // The activity starts only when ResourceLoader.enableSound is set; otherwise show
                // returns without a callback.
                if (ResourceLoader.enableSound) {
                    Advert advert = TvAdvert.getInstance().getCurrentAdvert();
                    hideCloseBtn = 0;
                    // The close button is hidden based on TvAdvert's current advert being type 1,
                    // not on the currentAdvert passed to show.
                    if (advert != null && advert.getType() == 1) {
                        hideCloseBtn = 1;
                    }
                    intent.putExtra("isHideCloseBtn", hideCloseBtn);
                    intent.putExtra("interruptTips", interruptTips);// 中断提示语
                    intent.putExtra("rewardTips", rewardTips);// 奖励提示语
                    intent.putExtra("dialogType", 4);
                    intent.putExtra("webCloseTime", webCloseTime);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            try{
                e.printStackTrace();
            }catch(Exception e2){

            }

        }
    }
    public final SettingsBuilder getSettingsBuilder() {
        if (settingsBuilder == null) {
            settingsBuilder = new SettingsBuilder(this);
        }
        return settingsBuilder;
    }


    /**
     * Work is done only on Wi-Fi (code 100) with enough cache space. With setToPath false, files
     * are cached but the paths VideoPlayer reads stay untouched. All exceptions are swallowed.
     */
    protected final void prepareAdvert(Advert advert,String md5,Handler handler,boolean setToPath){

        try {
            if(NetworkUtil.getNetworkType(this.context)==100&&FileCache.hasEnoughSpace()){

                String path = AdManager.getAdvertPath(advert);
                if(path!=null&&path.length()>4){
                    // Takes the last four characters, so "a/b/pack.zip" yields ".zip"; any other
                    // ending skips extraction.
                    String ext = path.substring(path.length() - 4, path.length());
                    if(ext.equals(".zip")){
                        // isAdvertReady builds the same directory path, so the two must stay in
                        // step or ready checks will fail.
                        String dpath = Environment.getExternalStorageDirectory()+FileCache.cacheDirName+ Md5Hash.get(path)+ "Dir";
                        try {
                            File directory = new File(dpath);
                            // An existing directory is treated as an earlier, completed extraction
                            // and reused.
                            if(directory.exists()&&directory.isDirectory()){
                                DebugTrace.traceV();
                            }else{
                                File tmpZip = FileCache.getFile(this.context, path);
                                boolean unzip =  new Unzipper(tmpZip,dpath).unzip();
                                if(unzip){
                                    DebugTrace.traceV();
                                    // After a successful unzip the archive is deleted, and only
                                    // the extracted directory is kept.
                                    if(tmpZip.exists()&&!tmpZip.isDirectory()){
                                        FileUtils.deleteRecursively(tmpZip);
                                    }
                                }else{
                                    DebugTrace.traceV();
                                    //解压失败尝试删除目标目录
                                    if(directory.exists()){
                                        FileUtils.deleteRecursively(directory);
                                    }
                                }
                            }
                        }catch(Exception e){

                        }
                        Log.e("sdk","dpath="+dpath);
                        // dpath is stored even when extraction failed, so getUnzipPath may name a
                        // missing directory.
                        if(setToPath){
                            unzipPath = dpath;
                        }
                    }
                }

                String url = getAdvertUrl(advert);
                if(url!=null){
                    File f = FileCache.getCachedFile(this.context,url,md5,handler);
                    if(f!=null){
                        // videoPath changes only when the cache returned a file; otherwise it
                        // keeps its earlier value.
                        if(setToPath){
                            videoPath = f.getAbsolutePath();

                        }
                    }
                    DebugTrace.traceV();

                }
            }else{
                DebugTrace.traceV();

            }
        }catch(Exception e){

        }

    }

    /**
     * 获得现在正在播放的广告
     */
    public final Advert getCurrentAdvert() {
        return currentAdvert;
    }



    /**
     * Returns the media URL for types 0 to 3, and "" for a null advert or any other type. The
     * result is never null, so callers' null checks always pass.
     */
    private static String getAdvertUrl(Advert advert){
        String path="";
        if(advert!=null){
            int type = advert.getType();
            if(type==0){
                path = advert.getMediaUrl();
            }else if(type==1){
                path = advert.getMediaUrl();
            }else if(type==2||type==3){
                path = advert.getMediaUrl();
            }
        }
        return path;
    }
    /**
     * Returns the package URL for types 0, 2 and 3, and for type 1 only when its detail mode is 1.
     * Anything else gives "", which fails callers' length check, so no extraction happens.
     */
    public static String getAdvertPath(Advert advert){
        String path="";
        if(advert!=null){
            int type = advert.getType();
            if(type==0){
                path = advert.getPackageUrl();
            }else if(type==1){
                if(advert.getDetailMode()==1){
                    path = advert.getPackageUrl();
                }
            }else if(type==2||type==3){
                path = advert.getPackageUrl();
            }
        }
        return path;
    }

    /**
     * True only when a zip package, if any, has its extraction directory and the media file exists
     * under external storage, the cache directory and md5Hex of the URL. A null advert or any
     * exception gives false.
     */
    public static boolean isAdvertReady(Advert advert) {
        boolean ready = false;
        try {
            if(advert!=null){

                String path = getAdvertPath(advert);
                if(path!=null&&path.length()>4){
                    String ext = path.substring(path.length() - 4, path.length());
                    if(ext.equals(".zip")){
                        String dpath = Environment.getExternalStorageDirectory()+FileCache.cacheDirName+ Md5Hash.get(path)+ "Dir";
                        File directory = new File(dpath);

                        if((!directory.exists())||(!directory.isDirectory())){
                            return ready;
                        }
                    }
                }

                String url = getAdvertUrl(advert);
                if(url!=null){
                    String md5 = FileHashUtil.md5Hex(url);
                    File cachedFile = new File(Environment.getExternalStorageDirectory() + File.separator + FileCache.cacheDirName + md5);

                    if(!cachedFile.exists()){
                        return ready;
                    }
                }
                ready = true;

            }
        }catch(Exception e){

        }
        return ready;
    }
    public final String getUnzipPath(){
        return unzipPath;
    }
    public final String getVideoPath(){
        return videoPath;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final Advert getNextAdvert(){
        return nextAdvert;
    }
    /**
     * Zero or negative times are ignored, so a bad clock reading cannot reset the throttle.
     */
    protected final void setLastShowTime(long lastShowTime) {
        if(lastShowTime>0){
            this.lastShowTime = lastShowTime;
        }
    }

    /**
     * Pre-caches the advert on the shared pool without touching the stored paths; null is ignored.
     */
    public final void loadAdvert(Advert advert) {
        if(advert!=null){
            TaskRunner.execute(new AdPrepareTask(this,advert));

        }
    }

    static VideoPlayListener getCallback(AdManager manager) {
        return manager.callback;
    }


    public final void sendMessage(int code){
        if(handler!=null){
            handler.sendEmptyMessage(code);
        }
    }


}
