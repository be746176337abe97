/*
 * Shared instance holding the player's data in a private SharedPreferences file. Flat keys hold
 * identity, gold, VIP end time and rank and PK figures. The ext progress object is kept in memory
 * as mExt and written back whole after each change. init must run before any other method, because
 * it sets the context, the preferences and mExt; until then they are null. Progress goes through
 * getLevels, child and setLevel, which create nested objects on demand. Media info is read through
 * GameUtils.getData into memory only. A second preferences file has its own read, write and clear
 * methods.
 */
package com.talmevio.guesssound;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;

import com.talmevio.library.sdk.SdkHelper;
import com.talmevio.util.GameUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The player's data, kept in the SharedPreferences file "guesssound". The progress sent to the
 * server as "ext" lives in one JSON string under the key "ext":
 * {"passed":{"type":{"level":1}}, "tipped":{...}, "boxes":{...}, "unlocked":{"type":1},
 *  "dianbo":{"soundId":1}, "day":days checked in, "daydate":"yyyyMMdd" of the last check-in}.
 */
public class DataManager {
	/**
	 * Created on the first getInstance call; init must still be called on it.
	 */
	private static DataManager sInstance;
	private Context mContext;
	private SharedPreferences mPrefs;
	/**
	 * In-memory copy of the ext JSON; changes reach the preferences only through saveExt.
	 */
	private JSONObject mExt;
	/**
	 * Maps a sound id, as a string key, to its media item. Each loadMediaInfo replaces it rather
	 * than merging, and it is never stored in the preferences.
	 */
	private JSONObject mMediaInfo = new JSONObject();
	private JSONObject mHeadInfo = new JSONObject();
	/**
	 * Kept only in memory, so it is null after each process start until setUserHead.
	 */
	private Bitmap mUserHead;

	public static DataManager getInstance() {
		if (sInstance == null) {
			sInstance = new DataManager();
		}
		return sInstance;
	}

	public synchronized void init(Context context) {
		// The application context is kept, so an activity passed here is not held beyond its life.
		mContext = context.getApplicationContext();
		mPrefs = mContext.getSharedPreferences("guesssound", Context.MODE_PRIVATE);
		try {
			// An absent key yields {}. Stored text that fails to parse gives an empty object, and
			// the old text stays on disk until the next saveExt overwrites it.
			mExt = new JSONObject(mPrefs.getString("ext", "{}"));
		} catch (Exception e) {
			mExt = new JSONObject();
		}
	}

	private int getInt(String key, int def) {
		return mPrefs.getInt(key, def);
	}

	private void putInt(String key, int value) {
		// apply writes to disk in the background; the in-memory preferences see the new value at
		// once.
		mPrefs.edit().putInt(key, value).apply();
	}

	private String getString(String key, String def) {
		return mPrefs.getString(key, def);
	}

	private void putString(String key, String value) {
		mPrefs.edit().putString(key, value).apply();
	}

	/**
	 * Returns null when the key is absent. These keys share the file with this class's own keys,
	 * such as "gold" and "ext".
	 */
	public String loadData(String key) {
		return getString(key, null);
	}

	public void saveData(String key, String value) {
		putString(key, value);
	}

	// ---- player ----

	public int getUserId() {
		return getInt("userid", 0);
	}

	public void setUserId(int id) {
		putInt("userid", id);
	}

	public String getUserNick() {
		return getString("usernick", "");
	}

	public void setUserNick(String nick) {
		putString("usernick", nick);
	}

	public String getUserTitle() {
		return getString("usertitle", "");
	}

	public void setUserTitle(String title) {
		putString("usertitle", title);
	}

	public Bitmap getUserHead() {
		return mUserHead;
	}

	public void setUserHead(Bitmap head) {
		mUserHead = head;
	}

	public String getAboutUrl() {
		return getString("about", "");
	}

	public void setAboutUrl(String url) {
		putString("about", url);
	}

	/**
	 * The id is fixed on the first call: the stored value, else ANDROID_ID, else a random UUID.
	 * Whatever is chosen is stored, so later calls return it; the lock stops two callers choosing
	 * two UUIDs.
	 */
	public synchronized String getUserDeviceCode() {
		String code = getString("devicecode", null);
		if (TextUtils.isEmpty(code)) {
			code = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(code)) {
				code = UUID.randomUUID().toString();
			}
			putString("devicecode", code);
		}
		return code;
	}

	public String getUMChannel() {
		return SdkHelper.getMetaValue(mContext, "UMENG_CHANNEL");
	}

	public String getIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in interface order. No such address, or
			// any exception during the lookup, gives "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	// ---- gold, VIP, favourite ----

	public int getScore() {
		return getInt("gold", 0);
	}

	/**
	 * Reads and writes under the instance lock so concurrent calls do not lose updates.
	 */
	public synchronized void addScore(int gold) {
		putInt("gold", getScore() + gold);
	}

	/**
	 * The total has no lower bound: useScore(50) on 30 leaves -20.
	 */
	public synchronized void useScore(int gold) {
		putInt("gold", getScore() - gold);
	}

	/** Seconds since the epoch at which VIP ends. */
	public long getVipEndTime() {
		return mPrefs.getLong("vipend", 0);
	}

	public void setVipEndTime(long end) {
		mPrefs.edit().putLong("vipend", end).apply();
	}

	public long getVipLeftTime() {
		// Seconds left, negative once VIP has ended: an end of 1000 at now 900 gives 100.
		return getVipEndTime() - System.currentTimeMillis() / 1000;
	}

	public void setVipLeftTime(long seconds) {
		// Counts from now, so any VIP time still left is replaced rather than extended.
		setVipEndTime(System.currentTimeMillis() / 1000 + seconds);
	}

	public boolean isVip() {
		// Exactly at the end second the time left is 0, which is not VIP.
		return getVipLeftTime() > 0;
	}

	/** The first collected sound is free. */
	public boolean isFavoriteFree() {
		// Defaults to true until setFavoriteFree(false) is called.
		return mPrefs.getBoolean("favfree", true);
	}

	public void setFavoriteFree(boolean free) {
		mPrefs.edit().putBoolean("favfree", free).apply();
	}

	// ---- rank and PK, as the servers report them ----

	public int getRankStar() {
		return getInt("rankstar", 0);
	}

	public void setRankStar(int rank) {
		putInt("rankstar", rank);
	}

	public int getRankGold() {
		return getInt("rankgold", 0);
	}

	public void setRankGold(int rank) {
		putInt("rankgold", rank);
	}

	public int getRankPKScore() {
		return getInt("rankpkscore", 0);
	}

	public void setRankPKScore(int rank) {
		putInt("rankpkscore", rank);
	}

	public boolean isEnablePK() {
		// PK is on only for the stored value 1; any other value, including absent, means off.
		return getInt("pkshow", 0) == 1;
	}

	public void setEnablePK(boolean enable) {
		putInt("pkshow", enable ? 1 : 0);
	}

	public int getPKMaxTimes() {
		return getInt("pktimes", 0);
	}

	public void setPKMaxTimes(int times) {
		putInt("pktimes", times);
	}

	public int getPKGold() {
		return getInt("pkgold", 0);
	}

	public void setPKGold(int gold) {
		putInt("pkgold", gold);
	}

	public void setPKScore(int score) {
		putInt("pkscore", score);
	}

	public void setPKWin(int win) {
		putInt("pkwin", win);
	}

	public void setPKLose(int lose) {
		putInt("pklose", lose);
	}

	public void setPKDraw(int draw) {
		putInt("pkdraw", draw);
	}

	// ---- progress (ext) ----

	private void saveExt() {
		// Writes the whole ext object each time.
		putString("ext", mExt.toString());
	}

	private JSONObject getLevels(String name, int type) {
		JSONObject group = mExt.optJSONObject(name);
		// Keys inside ext are strings, so type 3 is looked up as "3". Returns null when either
		// level is missing.
		return group == null ? null : group.optJSONObject("" + type);
	}

	private boolean hasLevel(String name, int type, int level) {
		JSONObject levels = getLevels(name, type);
		// A level counts only with value 1; optInt gives 0 for an absent key.
		return levels != null && levels.optInt("" + level) == 1;
	}

	/**
	 * Returns the child object. When the key is absent or holds a non-object, it attaches a new
	 * empty object in its place, so later puts land inside parent.
	 */
	private JSONObject child(JSONObject parent, String key) throws Exception {
		JSONObject o = parent.optJSONObject(key);
		if (o == null) {
			o = new JSONObject();
			parent.put(key, o);
		}
		return o;
	}

	private void setLevel(String name, int type, int level) {
		try {
			// Builds the nesting as needed: setLevel("passed", 2, 5) gives
			// {"passed":{"2":{"5":1}}}, then saves.
			child(child(mExt, name), "" + type).put("" + level, 1);
			saveExt();
		} catch (Exception e) {
		}
	}

	public synchronized boolean isLevelPassed(int type, int level) {
		return hasLevel("passed", type, level);
	}

	public synchronized void setLevelPassed(int type, int level) {
		setLevel("passed", type, level);
	}

	public synchronized boolean isLevelTipped(int type, int level) {
		return hasLevel("tipped", type, level);
	}

	public synchronized void setLevelTipped(int type, int level) {
		setLevel("tipped", type, level);
	}

	public synchronized boolean isBoxOpened(int type, int level) {
		return hasLevel("boxes", type, level);
	}

	public synchronized void setBoxOpened(int type, int level) {
		setLevel("boxes", type, level);
	}

	public synchronized boolean isUnlocked(int type) {
		JSONObject unlocked = mExt.optJSONObject("unlocked");
		return unlocked != null && unlocked.optInt("" + type) == 1;
	}

	public synchronized int getLevelTotalPassed(int type) {
		JSONObject levels = getLevels("passed", type);
		// Counts every key of the category whatever its value, so an ext from updateDataWithExt
		// with 0 values would still be counted.
		return levels == null ? 0 : levels.length();
	}

	/** The highest level passed in the category, or -1. */
	public synchronized int getLastLevelPassed(int type) {
		int last = -1;
		JSONObject levels = getLevels("passed", type);
		if (levels != null) {
			Iterator<String> keys = levels.keys();
			while (keys.hasNext()) {
				// Keys must be numeric; a non-numeric key, for example from the server's ext,
				// throws NumberFormatException out of this method.
				last = Math.max(last, Integer.parseInt(keys.next()));
			}
		}
		return last;
	}

	public int getStarCount(int type) {
		return getLevelTotalPassed(type);
	}

	/**
	 * Sums the level counts over every category in passed; a category that is not an object adds
	 * 0.
	 */
	public synchronized int getAllStarCount() {
		int count = 0;
		JSONObject passed = mExt.optJSONObject("passed");
		if (passed != null) {
			Iterator<String> keys = passed.keys();
			while (keys.hasNext()) {
				JSONObject levels = passed.optJSONObject(keys.next());
				count += levels == null ? 0 : levels.length();
			}
		}
		return count;
	}

	/** Index of the check-in day that can be claimed next, 0 to 7. */
	public synchronized int getEnableDay() {
		return mExt.optInt("day", 0);
	}

	/**
	 * Whether today's check-in is done. With check true a check-in not yet done today is done
	 * now (the day advances), and false is still returned.
	 */
	public synchronized boolean isToday(boolean check) {
		// Compares local calendar days as yyyyMMdd text, so the check-in resets at local midnight.
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		if (today.equals(mExt.optString("daydate"))) {
			return true;
		}
		if (check) {
			try {
				mExt.put("daydate", today);
				// Advances by one per calendar day checked in, for example from 3 to 4; a missed
				// day neither resets nor skips it.
				mExt.put("day", getEnableDay() + 1);
				saveExt();
			} catch (Exception e) {
			}
		}
		return false;
	}

	public synchronized JSONObject getGameDataExt() {
		try {
			// Deep copy made through text, so callers can change the result without touching mExt.
			return new JSONObject(mExt.toString());
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/** Takes the server's save: the ext replaces the progress, and its "gold", if any, the gold. */
	public synchronized void updateDataWithExt(JSONObject ext) {
		// An absent gold or -1 leaves the stored gold as it is; 0 sets it to 0.
		int gold = ext.optInt("gold", -1);
		if (gold >= 0) {
			putInt("gold", gold);
		}
		// gold is removed from the caller's object, which then becomes mExt itself, so later
		// changes by the caller reach the progress.
		ext.remove("gold");
		mExt = ext;
		saveExt();
	}

	// ---- media (full music) and collected sounds ----

	private JSONObject readInfo(JSONObject config) {
		try {
			// The file name is the config's localname plus ".dat"; a missing name gives ".dat".
			// Any failure gives an empty object.
			return new JSONObject(GameUtils.getData(mContext, config.optString("localname") + ".dat"));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/** Reads "<localname>.dat": {"media":[{"id":soundId,"name","url","ftype","ctype"}...]}. */
	public synchronized void loadMediaInfo(JSONObject media) {
		mMediaInfo = new JSONObject();
		JSONArray items = readInfo(media).optJSONArray("media");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item != null) {
				try {
					// Items without an id go under "-1"; a later item with the same key, including
					// a duplicate id, replaces the earlier one.
					mMediaInfo.put("" + item.optInt("id", -1), item);
				} catch (Exception e) {
				}
			}
		}
	}

	public synchronized void loadHeadInfo(JSONObject head) {
		mHeadInfo = readInfo(head);
	}

	/** The media info of a sound, or null when it has no full music. */
	public synchronized JSONObject getMediaInfoBySoundId(int soundId) {
		return mMediaInfo.optJSONObject("" + soundId);
	}

	/** The collected sounds: sound id as key, 1 as value. */
	public synchronized JSONObject getMediaDianbo() {
		JSONObject dianbo = mExt.optJSONObject("dianbo");
		// An absent dianbo gives a new detached object, so changes to it are lost. Otherwise the
		// live object inside mExt is returned.
		return dianbo == null ? new JSONObject() : dianbo;
	}

	public synchronized void addToMediaDianbo(int soundId) {
		try {
			// Stores the sound id with value 1 and saves; adding the same id again changes
			// nothing.
			child(mExt, "dianbo").put("" + soundId, 1);
			saveExt();
		} catch (Exception e) {
		}
	}

	public synchronized boolean isInMediaDianbo(int soundId) {
		return getMediaDianbo().optInt("" + soundId) == 1;
	}

	// ---- data of the old version ----

	private SharedPreferences getOldPrefs() {
		// A separate preferences file, read and written independently of "guesssound".
		return mContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
	}

	public int getOldGold() {
		return getOldPrefs().getInt("gold", 0);
	}

	public void setOldGold(int gold) {
		getOldPrefs().edit().putInt("gold", gold).apply();
	}

	public int getOldLevel() {
		return getOldPrefs().getInt("level", 0);
	}

	public void setOldLevel(int level) {
		getOldPrefs().edit().putInt("level", level).apply();
	}

	public void cleanOldData() {
		// Clears every key of that file, not only gold and level.
		getOldPrefs().edit().clear().apply();
	}
}
