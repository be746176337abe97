package com.talmevio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.talmevio.guesssound.BaseDialog;
import com.talmevio.guesssound.MediaPlayActivity;
import com.talmevio.library.utils.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class GameUtils {

	public interface LoadBitmapCallback {
		void result(Bitmap bitmap, String url, String path);
	}

	private static AlertDialog sDialog;
	private static Random sRandom = new Random();

	private static final View.OnClickListener HIDE = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideDialog();
		}
	};

	/**
	 * One dialog at a time: a new one replaces the one shown. A null listener hides its button.
	 */
	public static void showDialog(Context context, String text, String leftText, String rightText,
			View.OnClickListener leftListener, View.OnClickListener rightListener, boolean cancelable, boolean focusonright) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// dialogs are made on the UI thread; scenes start on the draw thread (MapScene's boxes)
			new Handler(Looper.getMainLooper()).post(() -> showDialog(context, text, leftText, rightText, leftListener, rightListener, cancelable, focusonright));
			return;
		}
		hideDialog();
		sDialog = BaseDialog.create(context, text, leftText, rightText, leftListener, rightListener, cancelable, focusonright);
	}

	public static void showOk(Context context, String text) {
		showDialog(context, text, "确定", "", HIDE, null, true, false);
	}

	/**
	 * Cancel only hides the dialog; ok is the caller's.
	 */
	public static void showOkCancel(Context context, String text, View.OnClickListener ok, boolean cancelable, boolean focusonright) {
		showDialog(context, text, "确定", "取消", ok, HIDE, cancelable, focusonright);
	}

	public static void hideDialog() {
		if (sDialog != null) {
			sDialog.dismiss();
			sDialog = null;
		}
	}

	public static void runOnNewThread(Runnable runnable) {
		new Thread(runnable).start();
	}

	public static boolean checkNetworkAvailable(Context context) {
		return NetworkUtils.checkNetworkAvailable(context);
	}

	public static void showMediaPlay(Context context, String url, String type) {
		Intent intent = new Intent(context, MediaPlayActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	public static boolean checkFileExist(Context context, String name) {
		return new File(context.getCacheDir(), name).exists();
	}

	/**
	 * A UTF-8 text file: the cache dir's copy (a downloaded update) first, then the bundled asset.
	 * Null when neither can be read.
	 */
	public static String getData(Context context, String name) {
		try {
			File file = new File(context.getCacheDir(), name);
			InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open(name);
			return new String(readAll(in), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * HTTP GET of the whole body; null on any failure or a non-200 answer.
	 */
	public static byte[] downloadFileData(Context context, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readAll(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static boolean downloadToFile(Context context, String url, File file) {
		byte[] data = downloadFileData(context, url);
		return data != null && writeFile(file.getAbsolutePath(), data) != null;
	}

	/**
	 * A sound as plain mp3 bytes: the cache dir's file localName when given and present, else
	 * downloaded from url (and kept as localName when save is set). Null on failure.
	 */
	public static byte[] getMp3Data(Context context, String url, String localName, boolean save) {
		File file = localName == null ? null : new File(context.getCacheDir(), localName);
		if (file != null && file.exists()) {
			try {
				return readAll(new FileInputStream(file));
			} catch (Exception e) {
			}
		}
		byte[] data = downloadFileData(context, url);
		if (data != null && save && file != null) {
			writeFile(file.getAbsolutePath(), data);
		}
		return data;
	}

	/**
	 * Returns the path written, or null when writing failed.
	 */
	public static String writeFile(String path, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean saveString(Context context, File file, String text) {
		try {
			return writeFile(file.getAbsolutePath(), text.getBytes("UTF-8")) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * On a new thread: the image is taken from the cache dir (named by the url's MD5) or
	 * downloaded there, decoded and scaled to width x height. The callback runs on that thread,
	 * with a null bitmap on failure.
	 */
	public static void loadBitmap(final Context context, final String url, final int width, final int height,
			final LoadBitmapCallback callback) {
		runOnNewThread(new Runnable() {
			@Override
			public void run() {
				File file = new File(context.getCacheDir(), stringToMD5(url));
				Bitmap bitmap = null;
				if (file.exists() || downloadToFile(context, url, file)) {
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (bitmap != null) {
						bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
					}
				}
				callback.result(bitmap, url, file.getAbsolutePath());
			}
		});
	}

	/**
	 * Draws bg centred on (centerX, centerY), then head over it, scaled to size and clipped to a
	 * circle of that diameter.
	 */
	public static void drawRoundHead(Canvas canvas, Bitmap bg, Bitmap head, float centerX, float centerY, float size, Paint paint) {
		if (bg != null) {
			canvas.drawBitmap(bg, centerX - bg.getWidth() / 2f, centerY - bg.getHeight() / 2f, paint);
		}
		if (head != null) {
			float r = size / 2;
			Path path = new Path();
			path.addCircle(centerX, centerY, r, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(path);
			canvas.drawBitmap(head, null, new RectF(centerX - r, centerY - r, centerX + r, centerY + r), paint);
			canvas.restore();
		}
	}

	/**
	 * zlib (Deflater) compression, then Base64 without line breaks.
	 */
	public static String zipBase64(byte[] data) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DeflaterOutputStream out = new DeflaterOutputStream(bos);
			out.write(data);
			out.close();
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The reverse of zipBase64; null when the text is not such data.
	 */
	public static byte[] unBase64UnZip(String text) {
		try {
			return readAll(new InflaterInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT))));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String stringToMD5(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static void srand(Context context, int seed) {
		sRandom = new Random(seed);
	}

	/**
	 * A random int from min to max, both included.
	 */
	public static int getRandInt(int min, int max) {
		return min + sRandom.nextInt(max - min + 1);
	}
}
