package com.lorlaria.video;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.lorlaria.video.util.FileHashUtil;
import com.lorlaria.video.util.StringUtil;

import java.io.File;

/**
 * SD-card file cache for downloaded ad assets.
 */
public final class FileCache {

	/** Value decoded at class initialisation; "Test" if decoding fails. */
	public static final String userAgent = loadUserAgent();

	/** Name of the cache directory under external storage root. */
	public static final String cacheDirName;

	static {
		cacheDirName = "";
	}

	private static String loadUserAgent() {
		String ua = "Test";
		try {
			ua = StringDecoder.decode("", "");
		} catch (Throwable t) {
			// fallback
		}
		return ua;
	}

	// ───────────────────────────────────────────────────────────────────────────
	// Download + optional MD5 verification
	// ───────────────────────────────────────────────────────────────────────────

	/**
	 * Downloads a remote URL to a local file, optionally verifying the MD5.
	 *
	 * @param ctx     application context for network access
	 * @param url     remote URL
	 * @param file    target file
	 * @param md5     expected MD5 hex string (empty or null skips verification)
	 * @param handler optional progress handler
	 * @return the file on success; null on failure
	 */
	private static File downloadToFile(Context ctx, String url, File file, String md5, Handler handler) {
		try {
			int status = new DownloadTask(ctx, url, file).download(handler);
			if (status != 0) {
				file.delete(); // no part of a failed download stays as the cached file
				if (handler != null) {
					handler.sendEmptyMessage(-1);
				}
				return null;
			}

			// Verify MD5 when provided
			if (!StringUtil.isNull(md5) || (md5 != null && md5.length() == 32)) {
				if (!FileHashUtil.matchesMd5(file, md5)) {
					file.delete();
					if (handler == null) { return null; }
					try {
						handler.sendEmptyMessage(-1);
					} catch (Throwable t) { /* ignore */ }
					return null;
				}
			}
			return file;

		} catch (Throwable t) {
			if (handler != null) {
				handler.sendEmptyMessage(-1);
			}
			return null;
		}
	}

	// ───────────────────────────────────────────────────────────────────────────
	// Public API
	// ───────────────────────────────────────────────────────────────────────────

	/**
	 * Gets a cached file for the given URL, downloading if necessary.
	 *
	 * @param ctx     application context
	 * @param url     remote URL (used as cache key via MD5)
	 * @param md5     expected MD5 of the file content (for verification)
	 * @param handler optional progress handler
	 * @return the cached local file, or null on failure
	 */
	public static File getCachedFile(Context ctx, String url, String md5, Handler handler) {
		try {
			if (StringUtil.isNull(url) || !isSdCardMounted()) {
				return null;
			}

			String hash = FileHashUtil.md5Hex(url);
			File dir = new File(
					Environment.getExternalStorageDirectory() + File.separator + cacheDirName);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File cached = new File(
					Environment.getExternalStorageDirectory() + File.separator + cacheDirName + hash);

			if (cached.exists()) {
				if (!StringUtil.isNull(md5) || (md5 != null && md5.length() == 32)) {
					if (!FileHashUtil.matchesMd5(cached, md5)) {
						cached.delete();
					} else {
						return cached;
					}
				} else {
					return cached;
				}
			}

			if (NetworkUtil.getNetworkType(ctx) != 100) {
				return null;
			}

			return downloadToFile(ctx, url, cached, md5, handler);

		} catch (Throwable t) {
			return null;
		}
	}

	/** Checks whether there are more than 20 MB of free space on external storage. */
	public static boolean hasEnoughSpace() {
		if (!isSdCardMounted()) {
			return false;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long freeMb = stat.getBlockSize()
				* (long) stat.getAvailableBlocks() / 1024L / 1024L;
		return freeMb > 20L;
	}

	/** Returns true if external storage is currently mounted. */
	private static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Gets a file for the given URL from the cache.
	 *
	 * <p>If the file doesn't exist locally, it is downloaded synchronously
	 * with no hash verification.</p>
	 *
	 * @param ctx application context
	 * @param url remote URL (cache key via MD5)
	 * @return the local file, or null
	 */
	public static File getFile(Context ctx, String url) {
		try {
			if (StringUtil.isNull(url) || !isSdCardMounted()) {
				return null;
			}

			String hash = FileHashUtil.md5Hex(url);
			File dir = new File(
					Environment.getExternalStorageDirectory() + File.separator + cacheDirName);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File cached = new File(
					Environment.getExternalStorageDirectory() + File.separator + cacheDirName + hash);

			if (!cached.exists()) {
				// Download without MD5 — pass empty string to skip verification
				cached = downloadToFile(ctx, url, cached, "", null);
			}
			return cached;

		} catch (Throwable t) {
			return null;
		}
	}
}
