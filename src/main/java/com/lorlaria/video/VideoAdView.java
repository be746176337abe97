/*
 * Builds a web-based advert view. The constructor reads the host's targetSdkVersion, sets up a
 * BrowserState that routes callbacks back to this object, creates an invisible, transparent
 * SdkWebView inside a centered container, loads baseUrl and starts a DelayedDestroyTask thread.
 * Page-side requests arrive through postAction, which stores an action code and posts this
 * Runnable, so run() applies the code on the main thread. endAdvert hands the choice of what to
 * show next to AdStateUpdater, and the static accessors let those package helpers read and reset
 * private state.
 */
package com.lorlaria.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lorlaria.video.bridge.Callback;
import com.lorlaria.video.bridge.DefaultHostContext;
import com.lorlaria.video.bridge.Status;
import com.lorlaria.video.bridge.ViewConfig;
import com.lorlaria.video.plugin.ModuleFactory;
import com.lorlaria.video.util2.AdInitializer;
import com.lorlaria.video.util2.MainThreadPoster;

/**
 * Hosts an SdkWebView in a horizontally centered container. It is its own callback and URL client,
 * and also a Runnable that run() uses to apply, on the main thread, the action last stored by
 * postAction.
 */
public final class VideoAdView extends RelativeLayout implements Callback, JsCallback, UrlLoadingClient, Runnable {
    /**
     * Full-width holder with wrap-content height, centered horizontally in this view; the web view
     * is its only child.
     */
    private RelativeLayout container;

    /**
     * Both start at -1, the MATCH_PARENT value, and set the web view's size inside the container.
     */
    private int width;
    private int height;

    public SdkWebView getWebView() {
        return webView;
    }

    private SdkWebView webView;
    /**
     * Set true by postAction and by onDetachedFromWindow and never cleared here;
     * DelayedDestroyTask reads it to decide whether to skip destroying the web view.
     */
    private boolean destroyed = false;
    private ViewConfig viewConfig;
    protected int pendingState = 0;
    /**
     * Milliseconds that DelayedDestroyTask sleeps; the web view is destroyed only if this is still
     * above 0 after the sleep.
     */
    private int delayMillis = 0;
    private String url;

    /**
     * These static accessors give DelayedDestroyTask, WebViewDestroyTask and AdStateUpdater access
     * to private fields.
     */
    static int getDelay(VideoAdView videoAd) {
        return videoAd.delayMillis;
    }

    /**
     * Always stores and returns 0.
     */
    static int resetDelay(VideoAdView videoAd) {
        videoAd.delayMillis = 0;
        return 0;
    }

    /**
     * Drops the reference after WebViewDestroyTask destroys the view, so loadUrl, postUrl and
     * clearHistory return false from then on.
     */
    static SdkWebView clearWebView(VideoAdView videoAd) {
        videoAd.webView = null;
        return null;
    }

    static boolean isDestroyed(VideoAdView videoAd) {
        return videoAd.destroyed;
    }

    static SdkWebView webViewOf(VideoAdView videoAd) {
        return videoAd.webView;
    }

    static VideoActivity getActivity(VideoAdView videoAd) {
        return videoAd.activity;
    }

    /**
     * Action codes handled by run(); they sit apart from the visibility constants 0, 4 and 8 in
     * the same switch.
     */
    private final int msgHide = 1004;
    private final int msgShow = 1005;
    private final int msgPlay = 1006;
    private final int msgStop = 1007;
    private int actionCode = 0;
    private Activity hostActivity;
    /**
     * Holds postAction's float value truncated toward zero, so 2.9 becomes 2 and -0.5 becomes 0.
     */
    private int duration = -1;
    private Context appContext;

    public VideoAdView(Context baseContext, String baseUrl, String referUrl) {
        super(baseContext);
        try {
            this.appContext = baseContext.getApplicationContext();
        } catch (Throwable ignored) {
        }
        // Keeps the referer URL, not the loaded baseUrl.
        this.url = referUrl;
        this.width = -1;
        this.height = -1;

        int targetSdkVersion = 0;
        try {
            // The host app's targetSdkVersion is passed to setTargetSdkVersion below. It stays 0 if
            // the package lookup fails.
            targetSdkVersion = baseContext.getPackageManager().getApplicationInfo(baseContext.getPackageName(), 0).targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ViewConfig viewConfig = new ViewConfig();
        viewConfig.setTargetSdkVersion(targetSdkVersion);
        viewConfig.lock();
        viewConfig.setBaseUrl(baseUrl);
        this.viewConfig = viewConfig;
        DefaultHostContext hostContext = hostActivity == null ? new DefaultHostContext(baseContext, this, this.viewConfig) : new DefaultHostContext(hostActivity, this, this.viewConfig);
        // The browser state sends controller and web-client callbacks to this view and carries
        // referUrl, and it must be set up before the SdkWebView is built from it.
        BrowserState browserState = new BrowserState();
        browserState.activate();
        browserState.setActivityHost(hostContext);
        browserState.setController(this);
        browserState.setWebClient(this);
        browserState.setReferer(referUrl);
        this.webView = new SdkWebView(baseContext, browserState, new ModuleFactory());
        try {
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            // Software rendering, together with the two transparent background colors, lets
            // content behind the page show through.
            webView.setLayerType(LAYER_TYPE_SOFTWARE, null);
            webView.setBackgroundColor(Color.TRANSPARENT);
            setBackgroundColor(Color.TRANSPARENT);
        } catch (Throwable ignored) {
        }
        this.container = new RelativeLayout(baseContext);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerParams.addRule(CENTER_HORIZONTAL);
        addView(this.container, containerParams);
        AdInitializer.init(baseContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(CENTER_HORIZONTAL);
        // With width and height at -1, the web view fills the container's width and height.
        container.addView(webView, layoutParams);
        // The web view starts invisible. postAction with action 0 (VISIBLE) reveals it later.
        webView.setVisibility(INVISIBLE);
        // A null baseUrl makes loadUrl return false, so nothing is loaded.
        loadUrl(baseUrl);
        try {
            // The destroy task sleeps, so it runs on its own thread and does not block the caller.
            new Thread(new DelayedDestroyTask(this)).start();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    /**
     * Stores the code and value in fields, then posts this view. If several calls land before
     * run() executes, every pending run applies only the latest code. Setting destroyed here stops
     * a later DelayedDestroyTask from destroying the web view. Returns the poster's result, or
     * false if anything throws.
     */
    @Override
    public final boolean postAction(int action, float value) {
        try {
            this.actionCode = action;
            this.destroyed = true;
            this.duration = (int) value;
            return MainThreadPoster.getInstance().post(this);
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the web view handle every navigation itself.
        return false;
    }

    @Override
    public final boolean postUrl(String url, byte[] data) {
        // Returns true only when the web view and url are both non-null and postUrl does not
        // throw; data is passed on as given.
        try {
            if (this.webView != null && url != null) {
                this.webView.postUrl(url, data);
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public final Status execute() {
        return Status.UNSUPPORT;
    }

    private VideoActivity activity;

    /**
     * True when the music stream, the one the advert plays on, is at volume 0.
     */
    @Override
    public final boolean isMuted() {
        // Uses the application context saved by the constructor.
        AudioManager audioManager = (AudioManager) this.appContext.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0;
    }

    @Override
    public final boolean endAdvert() {
        try {
            // AdStateUpdater decides the outcome on the main thread; this method returns true even
            // if posting fails.
            new Handler(Looper.getMainLooper()).post(new AdStateUpdater(this));
        } catch (Throwable ignored) {
        }
        return true;
    }

    @Override
    public final boolean clearHistory() {
        try {
            // Returns true only while the web view still exists.
            if (this.webView != null) {
                this.webView.clearHistory();
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Because destroyed is set before pausing, a pending DelayedDestroyTask will not post its
        // destroy step. If the web view was already cleared, the calls below throw and the
        // exception is swallowed.
        this.destroyed = true;
        try {
            this.webView.pauseView();
            this.webView.stopPageLoading();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final boolean loadUrl(String url) {
        try {
            // Same guard as postUrl: returns false when the web view is gone or url is null.
            if (this.webView != null && url != null) {
                this.webView.loadUrl(url);
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Runs on the main thread after postAction. Codes 0, 4 and 8 equal VISIBLE, INVISIBLE and GONE
     * and go straight to setVisibility. 1004 and 1005 need setActivity to have been called first;
     * otherwise the exception is swallowed and nothing happens.
     */
    @Override
    public final void run() {
        try {
            switch (actionCode) {
                case VISIBLE:
                case INVISIBLE:
                case GONE:
                    this.webView.setVisibility(actionCode);
                    break;
                // If setActivity was never called, the web view is already GONE when markPrepared
                // throws, and the exception is swallowed.
                case msgHide: {
                    this.webView.setVisibility(GONE);
                    activity.markPrepared();
                    break;
                }
                case msgShow: {
                    activity.postEvent(1);
                    break;
                }
                // Code 1006, and 1007 through default, change nothing.
                case msgPlay: {
                    break;
                }
                default:
                    break;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Must be called before run() handles 1004 or 1005, and before AdStateUpdater runs, or those
     * steps do nothing.
     */
    public final void setActivity(VideoActivity videoActivity) {
        this.activity = videoActivity;
    }
}
