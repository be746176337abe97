/*
 * Shows a web page in a centred, full-height dialog whose WebView runs JavaScript and keeps every
 * followed link inside itself. A progress view stays visible until a page finishes loading.
 * Cancelling the dialog or calling hide destroys the WebView and drops the reference.
 */
package com.talmevio.guesssound;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NoticeDialog {

	private AlertDialog noticeDialog;
	private WebView webview;
	private View progressBar;
	private Context mContext;
	GameDelegate mGameDelegate;
	
	private AlertDialog create(Context context, String url, GameDelegate sceneCallback) {
		mContext = context;
		mGameDelegate = sceneCallback;
		
		View view = LayoutInflater.from(context).inflate(R.layout.notice, null);
		noticeDialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window is sized and filled; an exception here is
		// swallowed, and the isShowing check in show() allows for that.
		try {
			noticeDialog.show();
		} catch (Exception e) {
			
		}
		WindowManager.LayoutParams params = noticeDialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.width = (int)context.getResources().getDimension(R.dimen.size_400);
		// Width comes from a dimension resource, and height fills the screen.
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		noticeDialog.getWindow().setAttributes(params);
		noticeDialog.getWindow().setContentView(view);
		noticeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
									  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		progressBar = view.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		
		webview = (WebView) view.findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAppCacheEnabled(true);
		
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside the dialog
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 加载完毕后
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
		});
		
		webview.loadUrl(url);
		
		noticeDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (webview != null) {
					webview.destroy();
					webview = null;
				}
			}
			
		});
		
		noticeDialog.setCanceledOnTouchOutside(true);
		return noticeDialog;
	}

	
	public static void show(Context context, String url, GameDelegate sceneCallback) {
		AlertDialog dlg = new NoticeDialog().create(context, url, sceneCallback);
		// create already calls show, so this only shows the dialog if that earlier call did not
		// take effect.
		if (!dlg.isShowing()) {
			dlg.show();
		}
	}

	public void hide() {
		// Destroys the WebView first and then dismisses; both references are nulled, so a second
		// call does nothing.
		if (webview != null) {
			webview.destroy();
			webview = null;
		}
		if (noticeDialog != null) {
			noticeDialog.dismiss();
			noticeDialog = null;
		}
	}
	
}
