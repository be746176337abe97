/*
 * Keeps the advert list in memory, sorted by descending priority with AdPriorityComparator, and
 * mirrors it as JSON into LocalStore. loadFromStore fills the list from the stored JSON and
 * replaceAll swaps in a new list. The poll methods hand out the first ad of a type whose priority
 * is above zero, then lower its priority by its weight, re-sort and save. The peek methods run the
 * same search without changing anything. isExpired tells callers when the list is stale by time or
 * holds a used-up ad; type 1 is searched by the splash methods, 0 by the spot methods, and 2 or 3
 * by the video methods.
 */
package com.lorlaria.ads;

import android.content.Context;

import com.lorlaria.sdk.model.Advert;
import com.lorlaria.sdk.model.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This component stores the model objects of advertising.
 * The word 'cache' is used to express the fact that the objects are
 * all in memory. These objects are saved to and loaded from the
 * local store as well.
 *
 */
public final class AdCache {

	/**
	 * Creates the single instance on the first call and keeps that first Context; later calls
	 * return the same instance and ignore their ctx.
	 */
	public static AdCache getInstance(Context ctx) {
		if (instance == null) {
			instance = new AdCache(ctx);
		}
		return instance;
	}

	private AdCache(Context ctx) {
		this.context = ctx;
		this.adList = new ArrayList();
		this.comparator = new AdPriorityComparator(this);
	}

	/**
	 * Lowers priority by weight: priority 10 with weight 3 gives 7, then 4, then 1, and on the
	 * fourth use -2, after which every search skips the ad because it needs priority above zero.
	 * Re-sorting keeps the first match of each search the highest-priority one, and saving makes
	 * the lowered priority survive a restart.
	 */
	private void consume(Advert ad) {
		ad.setPriority(ad.getPriority() - ad.getWeight());
		// re-sort the list by descend priority.
		Collections.sort(this.adList, this.comparator);
		// Save cache to local store.
		this.saveToStore();
	}

	/**
	 * Writes the whole list as an object with a cacheList array, using the same keys that
	 * parseAdvert reads, so a save followed by loadFromStore restores the same ads. An ad whose
	 * fields fail to serialise is left out of the array instead of aborting the save.
	 */
	private void saveToStore() {

		JSONArray cacheArray = new JSONArray();
		for (int i = 0; i < this.adList.size(); i++) {

			JSONObject jobj = new JSONObject();
			Advert ad = (Advert)(this.adList.get(i));
			try {
				jobj.put("aid", ad.getAid());
				jobj.put("type", ad.getType());
				jobj.put("productType", ad.getProductType());
				jobj.put("interaction", ad.getInteraction());
				jobj.put("showMode", ad.getShowMode());
				jobj.put("valid", ad.getValid());
				jobj.put("resource", ad.getResource());
				jobj.put("zipurl", ad.getZipUrl());
				jobj.put("param", ad.getParam());
				jobj.put("showTime", ad.getShowTime());
				jobj.put("priority", ad.getPriority());
				jobj.put("weight", ad.getWeight());
				AppInfo appInfo = ad.getAppInfo();
				// appInfo is written only when present; when the key is missing, parseAdvert sets
				// a null AppInfo.
				if (appInfo != null) {
					jobj.put("appInfo", new JSONObject().put("icon", appInfo.getIcon()).put("name", appInfo.getName())
							.put("info", appInfo.getInfo()).put("image", appInfo.getImage()));
				}

				cacheArray.put(jobj);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		JSONObject cacheObj = new JSONObject();
		try {
			cacheObj.put("cacheList", cacheArray);
			LocalStore.getInstance(this.context).setCachedAdv(cacheObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Because the list is sorted by descending priority, the first type-1 ad with positive
	 * priority is the highest-priority one. Returns null when no ad qualifies, and leaves every
	 * priority unchanged.
	 */
	public final Advert peekSplashAd() {
		Advert ad = null;
		if (this.adList != null && this.adList.size() > 0) {
			for (int i = 0; i < this.adList.size(); i++) {
				ad = (Advert)(this.adList.get(i));
				if (ad.getType() == 1 && ad.getPriority() > 0) {
					return ad;
				}
			}
		}
		return null;
	}

	/**
	 * Same search as peekSplashAd, but consumes the ad before returning it, so its priority drops
	 * and the list is re-sorted and saved.
	 */
	public final Advert pollSplashAd() {
		Advert ad = null;
		if (this.adList != null && this.adList.size() > 0) {
			for (int i = 0; i < this.adList.size(); i++) {
				ad = (Advert)(this.adList.get(i));
				if (ad.getType() == 1 && ad.getPriority() > 0) {
					this.consume(ad);
					return ad;
				}
			}
		}
		return null;
	}

	/**
	 * Type-0 counterpart of peekSplashAd.
	 */
	public final Advert peekSpotAd() {
		Advert ad = null;
		if (this.adList != null && this.adList.size() > 0) {
			for (int i = 0; i < this.adList.size(); i++) {
				ad = (Advert)(this.adList.get(i));
				if (ad.getType() == 0 && ad.getPriority() > 0) {
					return ad;
				}
			}
		}
		return null;
	}

	/**
	 * Type-0 counterpart of pollSplashAd.
	 */
	public final Advert pollSpotAd() {
		Advert ad = null;
		if (this.adList != null && this.adList.size() > 0) {
			for (int i = 0; i < this.adList.size(); i++) {
				ad = (Advert)(this.adList.get(i));
				if (ad.getType() == 0 && ad.getPriority() > 0) {
					this.consume(ad);
					return ad;
				}
			}
		}
		return null;
	}

	/**
	 * native_ad picks type 3, otherwise type 2. For example, with native_ad false a type-3 ad of
	 * priority 50 is passed over for a type-2 ad of priority 5.
	 */
	public final Advert peekVideoAd(boolean native_ad) {
		Advert ad;

		if (this.adList != null && this.adList.size() > 0) {
			for (int i = 0; i < this.adList.size(); i++) {
				ad = (Advert)(this.adList.get(i));

				if (ad.getPriority() > 0 &&
						((ad.getType() == 2 && !native_ad) || (ad.getType() == 3 && native_ad))) {
					return ad;
				}
			}
		}
		return null;
	}

	public final Advert pollVideoAd(boolean native_ad) {
		Advert ad;

		if (this.adList != null && this.adList.size() > 0) {
			for (int i = 0; i < this.adList.size(); i++) {
				ad = (Advert)(this.adList.get(i));

				// The visited flag is cleared so that VisitCheckListener can set it again when a
				// visit is confirmed for this showing.
				if (ad.getPriority() > 0 &&
						((ad.getType() == 2 && !native_ad) || (ad.getType() == 3 && native_ad))) {

					// Reset the visit flag before handing the ad out.
					ad.setVisited(false);

					// now consume the weight of the ad.
					this.consume(ad);
					return ad;
				}
			}
		}
		return null;
	}

	/**
	 * With mode 0, each new ad whose aid matches an ad already in the list inherits the old
	 * priority if that priority is still above zero, so a partly consumed ad keeps its lowered
	 * value across a refresh. For example, old aid 7 at 4 and new aid 7 at 10 gives 4. A used-up
	 * old priority is not copied, and any other mode keeps the new priorities as given.
	 */
	public final void replaceAll(List newAdList, int mode) {

		if (mode == 0 && newAdList != null && newAdList.size() > 0) {
			// Keep the Priority from the previous ad list when mode is 0.
			for (Iterator itr = newAdList.iterator(); itr.hasNext();) {
				Advert ad = (Advert)itr.next();
				int aid = ad.getAid();
				Advert previousAd = null;

				if (this.adList != null && this.adList.size() > 0) {

					// previousAd ends as the first old ad with the same aid, or null when none
					// matches, because every non-match resets it.
					for (int i = 0; i < this.adList.size(); i++) {
						previousAd = (Advert)(this.adList.get(i));
						if (previousAd.getAid() == aid) {
							break;
						} else {
							previousAd = null;
						}
					}
				}

				if (previousAd != null) {
					if (previousAd.getPriority() > 0) {
						ad.setPriority(previousAd.getPriority());
					}
				}
			}
		}

		// The list is cleared and refilled in place; a null or empty newAdList leaves the cache
		// empty, and that empty state is still timestamped and saved.
		this.adList.clear();
		if (newAdList != null && newAdList.size() > 0) {
			this.adList.addAll(newAdList);
		}

		// The refresh time is stored so that isExpired measures validity from this moment, also
		// after a restart through loadFromStore.
		lastUpdateTime = System.currentTimeMillis();
		LocalStore.getInstance(this.context).setCacheTime(lastUpdateTime);

		Collections.sort(this.adList, this.comparator);
		this.saveToStore();
	}

	/**
	 * Returns true only when stored JSON with a non-null cacheList was parsed. Parsed ads are
	 * appended to whatever the list already holds. With nothing stored, LocalStore yields an empty
	 * string, which fails to parse and gives false. A bad entry also gives false, but the ads
	 * parsed before it stay in the list.
	 */
	public final boolean loadFromStore() {
		JSONArray jsonArray;
		String cachedJson = null;

		cachedJson = LocalStore.getInstance(this.context).getCachedAdv();
		lastUpdateTime = LocalStore.getInstance(this.context).getCacheTime();

		try {

			if (cachedJson != null) {

				JSONObject jobj = new JSONObject(cachedJson);

				if (!jobj.isNull("cacheList")) {

					jsonArray = jobj.getJSONArray("cacheList");

					for (int i = 0; i < jsonArray.length(); i++) {
						// Retrieve ad info from Json array, and keep them into Advert list.
						jobj = jsonArray.getJSONObject(i);
						this.adList.add(parseAdvert(jobj));
					}
					if (adList.size() > 0)
						Collections.sort(this.adList, this.comparator);
					return true;
				} else
					return false;
			} else
				return false;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * With ads present, returns true as soon as any ad has outlived its valid seconds since
	 * lastUpdateTime or has priority 0 or below. For example, valid 3600 with a refresh 3,600,000
	 * ms ago counts as expired. An empty list expires after ten minutes, 600,000 ms.
	 */
	public final boolean isExpired() {
		long nowTick = System.currentTimeMillis();
		if (this.adList != null && this.adList.size() > 0) {
			for (int i = 0; i < this.adList.size(); i++) {
				Advert ad = (Advert)(this.adList.get(i));
				if (nowTick - lastUpdateTime >= ad.getValid() * 1000) {
					return true;
				} else if (ad.getPriority() <= 0) {
					return true;
				}
			}
			return false;
		} else
			return (nowTick - lastUpdateTime > 10 * 60 * 1000);
	}

	/**
	 * Milliseconds since the epoch of the last replaceAll, or as loaded from LocalStore; 0 until
	 * either has run.
	 */
	private long lastUpdateTime = 0;
	private Context context = null;
	/**
	 * Holds Advert objects and is re-sorted after every change, so index 0 always has the highest
	 * priority.
	 */
	private List adList = null;
	private Comparator comparator = null;

	static AdCache instance = null;

	/**
	 * One advert of a cacheList, as the store and the server's answer hold it.
	 */
	public static Advert parseAdvert(JSONObject jobj) throws JSONException {
		// Each key is read only when present and non-null, so missing fields keep Advert's
		// defaults. A value that cannot be converted throws JSONException to the caller, and
		// loadFromStore turns that into a false result.
		Advert ad = new Advert();

		if (!jobj.isNull("aid")) {
			ad.setAid(jobj.getInt("aid"));
		}
		if (!jobj.isNull("type")) {
			ad.setType(jobj.getInt("type"));
		}
		if (!jobj.isNull("productType")) {
			ad.setProductType(jobj.getInt("productType"));
		}
		if (!jobj.isNull("interaction")) {
			ad.setInteraction(jobj.getInt("interaction"));
		}
		if (!jobj.isNull("showMode")) {
			ad.setShowMode(jobj.getInt("showMode"));
		}
		if (!jobj.isNull("valid")) {
			ad.setValid(jobj.getInt("valid"));
		}
		if (!jobj.isNull("resource")) {
			ad.setResource(jobj.getString("resource"));
		}
		if (!jobj.isNull("zipurl")) {
			ad.setZipUrl(jobj.getString("zipurl"));
		}
		if (!jobj.isNull("param")) {
			ad.setParam(jobj.getString("param"));
		}
		if (!jobj.isNull("showTime")) {
			ad.setShowTime(jobj.getInt("showTime"));
		}
		if (!jobj.isNull("priority")) {
			ad.setPriority(jobj.getInt("priority"));
		}
		if (!jobj.isNull("weight")) {
			ad.setWeight(jobj.getInt("weight"));
		}
		if (!jobj.isNull("appInfo")) {
			JSONObject appInfo = jobj.getJSONObject("appInfo");
			AppInfo adAppInfo = new AppInfo();

			if (!appInfo.isNull("icon")) {
				adAppInfo.setIcon(appInfo.getString("icon"));
			}
			if (!appInfo.isNull("name")) {
				adAppInfo.setName(appInfo.getString("name"));
			}
			if (!appInfo.isNull("info")) {
				adAppInfo.setInfo(appInfo.getString("info"));
			}
			if (!appInfo.isNull("image")) {
				adAppInfo.setImage(appInfo.getString("image"));
			}
			ad.setAppInfo(adAppInfo);
		} else {
			ad.setAppInfo(null);
		}
		return ad;
	}
}
