/*
 * Caches decoded bitmaps under a resource id or a file name, so repeated requests return the same
 * Bitmap instead of decoding again. Pools can be chained: a pool built from another reads through
 * it and its ancestors, but every add stores only in the pool it was called on. Loads by name try
 * the search-path directory before the app assets, then optionally scale, and the scaled result is
 * what gets cached. destroyBitmap recycles and forgets this pool's own entries and leaves
 * referenced pools untouched.
 */
package com.talmevio.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BitmapPool {

	/**
	 * Keys are boxed Integer resource ids or String names, so an id and a name never collide even
	 * when they read alike.
	 */
	private HashMap<Object, Bitmap> mMapBitmap;
	private Context mContext;
	/**
	 * Parent pool that both getBitmap overloads consult before this one; null ends the chain.
	 */
	private BitmapPool mRef;
	/**
	 * Directory that the name-based loaders check before the assets; null skips the file lookup.
	 */
	private String mSearchPath;
	
	public BitmapPool(Context context) {
		mMapBitmap = new HashMap<Object, Bitmap>();
		mContext = context;
		mRef = null;
	}
	
	public BitmapPool(BitmapPool ref) {
		mMapBitmap = new HashMap<Object, Bitmap>();
		mContext = ref.mContext;
		mRef = ref;
	}
	
	public void setSearchPath(String path) {
		mSearchPath = path;
	}
	
	/**
	 * Recycles only bitmaps owned by this pool, so callers still holding one of them must not draw
	 * it afterwards.
	 */
	public void destroyBitmap() {
		Iterator<Map.Entry<Object, Bitmap>> iter = mMapBitmap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Object, Bitmap> entry = iter.next();
			Bitmap bmp = entry.getValue();
			if (bmp != null) {
				bmp.recycle();
			}
		}
		mMapBitmap.clear();
	}

	// Looks up the referenced pools first, then this one.
	public Bitmap getBitmap(String name) {
		Bitmap bmp;
		if (mRef != null) {
			BitmapPool ref = mRef;
			do {
				bmp = ref.mMapBitmap.get(name);
				if (bmp != null) {
					return bmp;
				}
				ref = ref.mRef;
			} while (ref != null);
		}
		bmp = mMapBitmap.get(name);
		return bmp;
	}
	
	/**
	 * Same walk as the name lookup, with resid boxed to Integer so it matches the keys that the
	 * id-based adds store.
	 */
	public Bitmap getBitmap(int resid) {
		Bitmap bmp;
		if (mRef != null) {
			BitmapPool ref = mRef;
			do {
				bmp = ref.mMapBitmap.get(resid);
				if (bmp != null) {
					return bmp;
				}
				ref = ref.mRef;
			} while (ref != null);
		}
		bmp = mMapBitmap.get(resid);
		return bmp;
	}

	public Bitmap addBitmap(int resid) {
		return addBitmap(resid, 1.0f, 1.0f);
	}

	public Bitmap addBitmap(int resid, float scale) {
		return addBitmap(resid, scale, scale);
	}

	/**
	 * Entries are keyed by id alone, so once an id is cached, later calls with other scale factors
	 * get the first bitmap back unscaled.
	 */
	public Bitmap addBitmap(int resid, float sx, float sy) {
		Bitmap bmp = getBitmap(resid);
		if (bmp != null)
			return bmp;

		// Any exception from decoding or scaling, including a null decode passed to scaleBitmap,
		// lands in the catch and returns null, so nothing is cached for that id.
		try {
			bmp = BitmapFactory.decodeResource(mContext.getResources(), resid);
			if (sx != 1.0f || sy != 1.0f) {
				bmp = scaleBitmap(bmp, sx, sy);
			}

			if (bmp == null)
				return null;
		} catch (Throwable e) {
			return null;
		}

		mMapBitmap.put(resid, bmp);

		return bmp;
	}

	/**
	 * Target size is in exact pixels; with noAlpha the decode asks for RGB_565, two bytes per
	 * pixel with no transparency.
	 */
	public Bitmap addBitmap(int resid, int newWidth, int newHeight, boolean noAlpha) {
		Bitmap bmp = getBitmap(resid);
		if (bmp != null)
			return bmp;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (noAlpha) {
				options.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			bmp = BitmapFactory.decodeResource(mContext.getResources(), resid,
					options);

			// A null decode makes getWidth throw, and the catch turns that into a null return.
			if (bmp.getWidth() != newWidth || bmp.getHeight() != newHeight) {
				bmp = scaleBitmap(bmp, newWidth, newHeight);
			}

			if (bmp == null)
				return null;

		} catch (Throwable e) {
			return null;
		}
		mMapBitmap.put(resid, bmp);

		return bmp;
	}

	public Bitmap addBitmap(int resid, int newWidth, int newHeight) {

		Bitmap bmp = getBitmap(resid);
		if (bmp != null)
			return bmp;
		try {
			bmp = BitmapFactory.decodeResource(mContext.getResources(), resid);
			if (bmp.getWidth() != newWidth || bmp.getHeight() != newHeight) {
				bmp = scaleBitmap(bmp, newWidth, newHeight);
			}

			if (bmp == null)
				return null;

		} catch (Throwable e) {
			return null;
		}
		mMapBitmap.put(resid, bmp);

		return bmp;
	}

	// Tries the search path first, then falls back to the assets.
	public Bitmap addBitmap(String name, float sx, float sy) {

		// Because the chain is checked first, a name cached in any referenced pool is returned as
		// is, whatever sx and sy are asked for.
		Bitmap bmp = getBitmap(name);
		if (bmp != null)
			return bmp;

		try {

			if (mSearchPath != null) {
				// With search path "skin" and name "a.png" the file tried is "skin/a.png"; a file
				// that exists but fails to decode still falls through to the assets.
				String path = new StringBuilder(mSearchPath)
						.append("/").append(name).toString();
				File f = new File(path);
				if (f.exists()) {
					bmp = this.getImageFromFile(f);
				}
			}

			if (bmp == null) {
				// getImageFromAssetsFile swallows its own errors and returns null, so a missing
				// asset reaches the null check below rather than the catch.
				bmp = this.getImageFromAssetsFile(name);
			}

			if (bmp != null) {
				if (sx != 1.0f || sy != 1.0f) {
					bmp = scaleBitmap(bmp, sx, sy);
				}
			}

			if (bmp == null)
				return null;
		} catch (Throwable e) {
			return null;
		}
		mMapBitmap.put(name, bmp);

		return bmp;
	}

	/**
	 * Sizes here are absolute, and the scale step runs only when either dimension differs from the
	 * decoded one.
	 */
	public Bitmap addBitmap(String name, int newWidth, int newHeight) {
		Bitmap bmp = getBitmap(name);
		if (bmp != null)
			return bmp;
		try {
			if (mSearchPath != null) {
				String path = new StringBuilder(mSearchPath)
						.append("/").append(name).toString();
				File f = new File(path);
				if (f.exists()) {
					bmp = this.getImageFromFile(f);
				}
			}
			if (bmp == null) {
				bmp = this.getImageFromAssetsFile(name);
			}
			if (bmp != null) {
				if (bmp.getWidth() != newWidth || bmp.getHeight() != newHeight) {
					bmp = scaleBitmap(bmp, newWidth, newHeight);
				}
			}
			if (bmp == null)
				return null;
		} catch (Throwable e) {
			return null;
		}
		mMapBitmap.put(name, bmp);

		return bmp;
	}
	
	/**
	 * Opens the name relative to the assets root; the finally closes the stream even when decoding
	 * throws, and any failure yields null.
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = mContext.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			try {
				image = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return image;
	}
	
	/**
	 * Same pattern as the asset reader, for a file on disk; null on open or decode failure.
	 */
	private Bitmap getImageFromFile(File file) {

		Bitmap image = null;

		try {
			FileInputStream fs = new FileInputStream(file);
			try {
				image = BitmapFactory.decodeStream(fs);
			} finally {
				fs.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();

		}
		return image;
	}
	
	// Recycles the source bitmap when a scaled copy is made.
	private static Bitmap scaleBitmap(Bitmap src, float sx, float sy) {
		if (sx != 1.0f || sy != 1.0f) {
			// Example: a 101x50 source with sx = sy = 0.5 rounds 50.5 up to 51 and keeps 25,
			// giving 51x25.
			int newWidth = Math.round(src.getWidth() * sx);
			int newHeight = Math.round(src.getHeight() * sy);

			Bitmap dst = Bitmap.createScaledBitmap(src, newWidth, newHeight,
					true);
			// src must not be used by the caller after this, unless the size rounds to its own.
			if (dst != src) src.recycle();
			src = dst;
		}
		return src;
	}

	private static Bitmap scaleBitmap(Bitmap src, int newWidth, int newHeight) {
		if (newWidth != src.getWidth() || newHeight != src.getHeight()) {
			Bitmap dst = Bitmap.createScaledBitmap(src, newWidth, newHeight,
					true);
			// The source is recycled whenever the sizes differ, so the full-size decode is never
			// cached or returned.
			src.recycle();
			src = dst;
		}
		return src;
	}
	
	// Obtains the application context through ActivityThread via reflection.
	private static Context getContext() {
		Context context;

		try {
			Class<?> clazz = Class.forName("android.app.ActivityThread");
			Method method = clazz.getDeclaredMethod("currentApplication");
			context = (Context) method.invoke(null);
		} catch (ClassNotFoundException | IllegalAccessException
				| IllegalArgumentException | NoSuchMethodException
				| InvocationTargetException | SecurityException e) {
			context = null;
		}
		return context;
	}
}
