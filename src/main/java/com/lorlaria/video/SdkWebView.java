/*
 * Sets up a WebView for SDK pages from a BrowserState, can expose a JsHelper bridge to page
 * script, and passes page and chrome callbacks on to clients taken from that state. Script names
 * stored through applyScripts are later called as javascript: URLs. This happens when the view is
 * attached or detached, gains or loses window focus, or changes window visibility. The view sits
 * in the ListenerRegistry only between attach and detach. Nearly every step swallows throwables,
 * so a failure leaves the view partly set up rather than crashing.
 */
package com.lorlaria.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlaria.video.bridge.ConfigBase;
import com.lorlaria.video.util.StringUtil;

public final class SdkWebView
  extends WebView
  implements ChromeEventListener, ChromeClient, UrlLoadingClient
{
  private ChromeClient chromeClient;
  private UrlLoadingClient webClient;
  private String pageUrl;
  private String referer;
  private Context context;
  private String detachScript;
  private String attachScript;
  private BrowserState config;
  private boolean ready = false;
  private String focusScript;
  private String visibilityScript;
  private boolean initialized = false;
  
  public SdkWebView(Context ctx, BrowserState cfg, ConfigBase bridgeConfig)
  {
    super(ctx);
    this.context = ctx;
    this.config = cfg;
    // The bridge is built the same way in both branches, a null config included. It is given this
    // view so its handlers can report through it.
    LoggingJsHelper bridge;
    if (bridgeConfig == null) {
      bridge = new LoggingJsHelper(cfg.getActivityHost(), cfg.getController(), null);
    } else {
      bridge = new LoggingJsHelper(cfg.getActivityHost(), cfg.getController(),bridgeConfig);
    }
    bridge.setWebBrowser(this);
    try
    {
      this.referer = cfg.getReferer();
      this.pageUrl = cfg.getPageUrl();
      this.chromeClient = cfg.getChromeClient();
      this.webClient = cfg.getWebClient();
      setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
      setBackgroundColor(Color.TRANSPARENT);
      // Bit flags from the state: 0x2 turns on zoom and its controls, and 0x1 exposes the bridge.
      // A state of 3 does both.
      int controlFlags = cfg.getState();
      try
      {
        WebSettings ws = getSettings();
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setSupportMultipleWindows(false);
        ws.setUseWideViewPort(true);
        boolean allowZoom = (controlFlags & 0x2) != 0;
        ws.setSupportZoom(allowZoom);
        ws.setBuiltInZoomControls(allowZoom);
        ws.setSavePassword(true);
        ws.setSaveFormData(true);
        try
        {
          // This runs before the layout, viewport and DOM storage settings below, so those win for
          // the same options.
          WebSettingsHelper.configure(this.context, ws);
        }
        catch (Throwable ignored) {}
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setDomStorageEnabled(true);
      }
      catch (Throwable ignored) {}
      try
      {
        // Each client is installed only when its factory returns one; otherwise the WebView keeps
        // its default.
        WebViewClient wv = WebClients.createWebViewClient(this);
        if (wv != null) {
          try
          {
            setWebViewClient(wv);
          }
          catch (Throwable ignored) {}
        }
      }
      catch (Throwable ignored) {}
      try
      {
        WebChromeClient cc = WebClients.createChromeClient(this.config);
        if (cc != null) {
          try
          {
            setWebChromeClient(cc);
          }
          catch (Throwable ignored) {}
        }
      }
      catch (Throwable ignored) {}
      // Page script reaches the bridge as the global mbsdk object only when bit 0x1 is set.
      if (((cfg.getState() & 0x1) != 0) && (bridge != null)) {
        try
        {
          addJavascriptInterface(bridge, "mbsdk");
        }
        catch (Throwable ignored) {}
      }
      // Both flags are set only when the whole setup finishes without an escaping throwable.
      this.initialized = true;
      this.ready = true;
    }
    catch (Throwable ignored) {}
  }
  
  /**
   * This and the other forwarding callbacks pass their arguments to the client from the
   * BrowserState when one is set, and swallow anything it throws.
   */
  @Override
  public final void onProgressChanged(WebView view, int progress)
  {
    try
    {
      if (this.chromeClient != null) {
        this.chromeClient.onProgressChanged(view, progress);
      }
    }
    catch (Throwable localThrowable) {}
  }
  
  @Override
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    try
    {
      if (this.webClient != null) {
        this.webClient.onReceivedError(view, errorCode, description, failingUrl);
      }
    }
    catch (Throwable localThrowable) {}
  }
  
  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon)
  {
    try
    {
      if (this.webClient != null) {
        this.webClient.onPageStarted(view, url, favicon);
      }
    }
    catch (Throwable localThrowable) {}
  }
  
  /**
   * Each argument is trimmed and replaces the stored name only when it is not blank, so a null or
   * empty value keeps the earlier script. The attach script runs only on a later attach, so it
   * must be set before attachment.
   */
  public final void applyScripts(String attach, String detach, String focus, String visibility)
  {
    try
    {
      String attachScript = StringUtil.trimToNull(attach);
      String detachScript = StringUtil.trimToNull(detach);
      String focusScript = StringUtil.trimToNull(focus);
      String visibilityScript = StringUtil.trimToNull(visibility);
      if (attachScript != null) {
        this.attachScript = attachScript;
      }
      if (detachScript != null) {
        this.detachScript = detachScript;
      }
      if (focusScript != null) {
        this.focusScript = focusScript;
      }
      if (visibilityScript != null) {
        this.visibilityScript = visibilityScript;
      }
    }
    catch (Throwable localThrowable) {}
  }
  
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    // Exceptions from the client reach the caller here. With no client the result is false.
    boolean handled = false;
    if (this.webClient != null) {
      handled = this.webClient.shouldOverrideUrlLoading(view, url);
    }
    return handled;
  }
  
  /**
   * Runs WebView.onPause, swallowing any failure; stopPageLoading below does the same for
   * stopLoading.
   */
  public final void pauseView()
  {
    try
    {
      onPause();
    }
    catch (Throwable localThrowable) {}
  }
  
  public final void stopPageLoading()
  {
    try
    {
      stopLoading();
    }
    catch (Throwable localThrowable) {}
  }
  
  @Override
  public final void onReceivedTitle(WebView view, String title)
  {
    try
    {
      if (this.chromeClient != null) {
        this.chromeClient.onReceivedTitle(view, title);
      }
    }
    catch (Throwable localThrowable) {}
  }
  
  @Override
  protected final void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    try
    {
      // Registered as a listener only while attached; detach removes it again.
      ListenerRegistry.getInstance().addListener(this);
    }
    catch (Throwable localThrowable) {}
    try
    {
      if (this.attachScript != null) {
        // Calls the named page function with no arguments. For example, a name show runs
        // javascript:show();.
        loadUrl("javascript:" + this.attachScript + "();");
      }
    }
    catch (Throwable localThrowable) {}
  }
  
  @Override
  protected final void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    try
    {
      ListenerRegistry.getInstance().removeListener(this);
    }
    catch (Throwable localThrowable) {}
    try
    {
      if (this.detachScript != null) {
        loadUrl("javascript:" + this.detachScript + "();");
      }
    }
    catch (Throwable localThrowable) {}
  }
  
  @Override
  public final void onWindowFocusChanged(boolean hasWindowFocus)
  {
    super.onWindowFocusChanged(hasWindowFocus);
    try
    {
      if (this.focusScript != null)
      {
        // Focus is passed as 1 or 0. For example, a name f with focus lost runs javascript:f(0);.
        int hasFocusParam = hasWindowFocus ? 1 : 0;
        loadUrl("javascript:" + this.focusScript + "(" + hasFocusParam + ");");
      }
    }
    catch (Throwable localThrowable) {}
  }
  
  @Override
  protected final void onWindowVisibilityChanged(int visibility)
  {
    super.onWindowVisibilityChanged(visibility);
    try
    {
      if (this.visibilityScript != null) {
        // The raw View visibility constant is passed: 0 for visible, 4 for invisible, 8 for gone.
        loadUrl("javascript:" + this.visibilityScript + "(" + visibility + ");");
      }
    }
    catch (Throwable localThrowable) {}
  }
}
