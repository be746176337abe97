/*
 * Shared static player settings, plus bitmap loaders for the player's icons. The back and logo
 * loaders decode a configured string through BitmapDecoder when that string is set, and otherwise
 * read a bundled asset. loadOkIcon always reads an asset. Any exception yields null, so callers
 * must accept a missing icon.
 */
package com.lorlaria.video;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorlaria.video.util2.BitmapDecoder;
import com.lorlaria.video.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader {
	/**
	 * These public mutable statics act as process-wide settings: a write from one place is seen by
	 * every later reader, with no synchronization.
	 */
	public static String emptyText = "";
	public static String clickEvent = "click";
	public static String webJsEvent = "webJs";
	public static String showEvent = "show";
	public static int stateIdle = 1;
	public static int stateLoading = 2;
	public static int statePlaying = 3;
	public static int stateClosed = 11;
	public static boolean forceLandscape = false;
	public static boolean autoPlay = true;
	public static boolean showControls = true;
	public static boolean enableSound = true;
	public static int orientation = 1;
	public static String cacheDir = "";
	public static int retryCount = 0;
	public static boolean debugMode = false;
	public static boolean skipAd = false;
	public static String backIconUrl = null;
	public static String logo2Url = null;
	public static String logo1Url = null;

	/**
	 * Returns null when the asset cannot be opened (the IOException is printed) or when
	 * BitmapFactory cannot decode its bytes.
	 */
	private static Bitmap loadAsset(Context context, String filename) {
		AssetManager assetManager = context.getResources().getAssets();
		Bitmap bitmap = null;
		try {
			InputStream is = assetManager.open(filename);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap loadOkIcon(Context context) {
		Bitmap bitmap = null;
		try {
			bitmap = loadAsset(context, "mb_ok.png");
		} catch (Exception e) {
			// swallow
		}
		return bitmap;
	}

	public static Bitmap loadBackIcon(Context context) {
		Bitmap bitmap = null;
		try {
			// StringUtil.isNull decides between the configured value and the bundled fallback. The
			// logo loaders below test the same condition with their branches swapped.
			if (!StringUtil.isNull(backIconUrl)) {
				bitmap = BitmapDecoder.decode(backIconUrl);
			} else {
				bitmap = loadAsset(context, "mb_back.png");
			}
		} catch (Exception e) {
			// swallow
		}
		return bitmap;
	}

	public static Bitmap loadLogo2Icon(Context context) {
		Bitmap bitmap = null;
		try {
			if (StringUtil.isNull(logo2Url)) {
				bitmap = loadAsset(context, "mb_logo2.png");
			} else {
				bitmap = BitmapDecoder.decode(logo2Url);
			}
		} catch (Exception e) {
			// swallow
		}
		return bitmap;
	}

	public static Bitmap loadLogo1Icon(Context context) {
		Bitmap bitmap = null;
		try {
			if (StringUtil.isNull(logo1Url)) {
				bitmap = loadAsset(context, "mb_logo1.png");
			} else {
				bitmap = BitmapDecoder.decode(logo1Url);
			}
		} catch (Exception e) {
			// swallow
		}
		return bitmap;
	}
}
