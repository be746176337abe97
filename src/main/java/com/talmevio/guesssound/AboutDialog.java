/*
 * Shows a centred, full-height dialog that loads a page into a WebView, with a progress view
 * visible until the first page finishes. The static show builds a fresh instance and its
 * AlertDialog. Cancelling that dialog destroys the WebView. hide destroys the WebView and
 * dismisses the dialog held by the instance it is called on.
 */
package com.talmevio.guesssound;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class AboutDialog {
	private AlertDialog aboutDialog;
	private Context mContext;
	private View progressBar;
	private WebView webview;
	GameDelegate mGameDelegate;

	@SuppressLint("NewApi")
	private AlertDialog create(Context context, String url, GameDelegate sceneCallback) {
		mContext = context;
		mGameDelegate = sceneCallback;
		View view = LayoutInflater.from(context).inflate(R.layout.notice, null);

		// 标题
		TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
		textTitle.setText("关于");

		aboutDialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window is customised because AlertDialog installs its own
		// layout the first time it is shown, which would replace a content view set earlier. Any
		// exception from show is ignored and setup continues.
		try {
			aboutDialog.show();
		} catch (Exception e) {
		}
		WindowManager.LayoutParams params = aboutDialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		// cx sets the dialog's width in pixels and also scales the page text below, while the
		// height is always MATCH_PARENT.
		float cx = context.getResources().getDimension(R.dimen.size_400);
		float cy = context.getResources().getDimension(R.dimen.size_336);
		params.width = (int) cx;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		aboutDialog.getWindow().setAttributes(params);
		aboutDialog.getWindow().setContentView(view);
		aboutDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		progressBar = view.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		webview = (WebView) view.findViewById(R.id.webview);

		WebSettings webSettings = webview.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		webSettings.setSupportZoom(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// scale text relative to a 797px reference width
			int textZoom=100;
			float textWidth=797;
			// For example, a width of 600px gives (int)(100 * 600 / 797) = 75 percent.
			textZoom = (int) (textZoom * (cx/textWidth));
			webSettings.setTextZoom(textZoom);
			Log.e("TAG", "setTextZoom="+textZoom);
		}

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens in this same WebView rather than being handed to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hidden once the first page finishes; nothing here shows it again for later
				// pages.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				super.onScaleChanged(view, oldScale, newScale);

				Log.e("TAG", "onScaleChanged old="+oldScale
						+" new="+newScale);
			}
		});

		webview.setInitialScale(50);
		webview.loadUrl(url);

		aboutDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// The null check and reset stop a later hide from destroying the same WebView a
				// second time.
				if (webview != null) {
					webview.destroy();
					webview = null;
				}
			}
		});
		aboutDialog.setCanceledOnTouchOutside(true);

		return aboutDialog;
	}

	public static void show(final Context context, final String url, GameDelegate sceneCallback) {
		AlertDialog dlg = new AboutDialog().create(context, url, sceneCallback);
		// create has already tried to show the dialog, so show is called again only when it is not
		// showing.
		if (!dlg.isShowing()) {
			dlg.show();
		}
	}

	public void hide() {
		if (webview != null) {
			webview.destroy();
			webview = null;
		}
		if (aboutDialog != null) {
			aboutDialog.dismiss();
			aboutDialog = null;
		}
	}
}
