/*
 * JUnit tests under Robolectric with a plain Application drive TvAdvert, AdCache, LocalStore and
 * Unzipper, mostly against AdServer. Every callback the SDK makes is recorded as "code info" in
 * results, and the tests compare that list's text. Before and after each test, the singleton
 * fields are cleared by reflection so that no state carries between tests. The await helper polls
 * a condition while running the main looper, so results posted to it can arrive.
 */
package com.lorlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.lorlaria.ads.AdCache;
import com.lorlaria.ads.LocalStore;
import com.lorlaria.sdk.model.Advert;
import com.lorlaria.video.AdManager;
import com.lorlaria.video.FileCache;
import com.lorlaria.video.unzip.Unzipper;
import com.lorlaria.video.util.FileHashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.AdServer;

/** The rules the advert jobs rest on, through the SDK alone (a plain application, no game). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TvAdvertRulesTest {
	/**
	 * The callbacks are recorded in order, so "[0 成功]" means exactly one callback, with code 0.
	 */
	private final List<String> results = new ArrayList<>();
	private final TvAdvertListen listen = (code, info) -> results.add(code + " " + info);
	private Application app;
	private TvAdvert sdk;

	@Before
	public void fresh() {
		// The singletons are cleared before getInstance is called, so the SDK used here is not one
		// an earlier test left behind.
		forget();
		app = RuntimeEnvironment.getApplication();
		sdk = TvAdvert.getInstance();
	}

	@After
	public void off() {
		AdServer.stop();
		forget();
	}

	private static void forget() {
		// The fields are set by name, so renaming these singleton fields in the SDK breaks this
		// reset.
		ReflectionHelpers.setStaticField(TvAdvert.class, "gTvAdvert", null);
		ReflectionHelpers.setStaticField(AdCache.class, "instance", null);
		ReflectionHelpers.setStaticField(LocalStore.class, "instance", null);
		ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
	}

	/**
	 * The wait ends at the first callback, which is the init result.
	 */
	private void initWith(String appKey) throws InterruptedException {
		AdServer.start();
		sdk.init(app, appKey, "TV001", listen);
		await(() -> !results.isEmpty());
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// It runs at most 500 rounds of 10 ms, about five seconds. Each round idles the main
		// looper so posted callbacks run. On timeout, the assertion below fails the test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static void awaitEvent(int aid, String action) throws InterruptedException {
		// The aid is compared as text, because the events come back as JSON strings.
		await(() -> AdServer.events().stream()
				.anyMatch(e -> e.optString("aid").equals("" + aid) && e.optString("action").equals(action)));
	}

	private static void idleFor(int seconds) {
		// This advances the main looper's clock and runs its delayed tasks without sleeping in
		// real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static JSONObject advert(int aid, int type, int priority, int weight) throws Exception {
		// The valid value is 3600. The expiry test shows it is read as seconds of age. The
		// resource URL built from the aid is the one whose MD5 names the cached media file.
		return new JSONObject().put("aid", aid).put("type", type).put("valid", 3600)
				.put("resource", "http://ad.example/media/" + aid + ".mp4").put("priority", priority).put("weight", weight);
	}

	@Test
	public void aCacheExpiresByItsValidTimeOrASpentAdvertAndIsReloaded() throws Exception {
		LocalStore store = LocalStore.getInstance(app);
		store.setCachedAdv(new JSONObject().put("cacheList", new JSONArray().put(advert(1, 0, 100, 50))).toString());
		// Stored 3590 s ago, 10 s short of valid, so the cache is not expired.
		store.setCacheTime(System.currentTimeMillis() - 3590_000);
		assertTrue(AdCache.getInstance(app).loadFromStore());
		assertFalse(AdCache.getInstance(app).isExpired());
		// The instance is dropped so the next getInstance reads the store again with the new cache
		// time.
		ReflectionHelpers.setStaticField(AdCache.class, "instance", null);
		// An age of exactly 3600 s already counts as expired.
		store.setCacheTime(System.currentTimeMillis() - 3600_000);
		assertTrue(AdCache.getInstance(app).loadFromStore());
		assertTrue(AdCache.getInstance(app).isExpired());
		ReflectionHelpers.setStaticField(AdCache.class, "instance", null);
		// The stored list is emptied so the adverts come from AdServer during init.
		store.setCachedAdv("");

		initWith(AdServer.APP_KEY);
		assertEquals("[0 成功]", results.toString());
		AdCache cache = sdk.adCache;
		assertFalse(cache.isExpired());
		Advert spot = cache.pollSpotAd();
		// A poll here hands back the same object a second time.
		assertSame(spot, cache.pollSpotAd());
		cache.pollSplashAd();
		// One splash poll leaves the whole cache expired.
		assertTrue(cache.isExpired());
		// Five simulated seconds pass, and then the test waits for the reload to put a different
		// spot advert in place.
		idleFor(5);
		await(() -> cache.peekSpotAd() != null);
		assertNotSame(spot, cache.peekSpotAd());
		assertEquals(100, cache.peekSpotAd().getPriority());
		assertEquals(50, cache.peekSplashAd().getPriority());
		assertFalse(cache.isExpired());
	}

	@Test
	public void pollsTakeTheHighestPriorityOfTheTypeAndSpendItsWeight() throws Exception {
		// The type sets which poll serves each advert: 0 for spot, 1 for splash, 2 for
		// pollVideoAd(false) and 3 for pollVideoAd(true).
		JSONArray list = new JSONArray().put(advert(1, 0, 100, 50)).put(advert(2, 0, 80, 50))
				.put(advert(3, 1, 300, 10)).put(advert(4, 2, 90, 10).put("appInfo", new JSONObject().put("name", "游戏")))
				.put(advert(5, 3, 70, 10));
		LocalStore.getInstance(app).setCachedAdv(new JSONObject().put("cacheList", list).toString());
		AdCache cache = AdCache.getInstance(app);
		assertTrue(cache.loadFromStore());

		List<Integer> order = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			Advert ad = cache.pollSpotAd();
			order.add(ad == null ? null : ad.getAdvertId());
		}
		// The order fits each poll taking the highest priority and lowering it by the weight:
		// advert 1 (100→50), advert 2 (80→30), advert 1 (50→0), advert 2 (30→-20), then none
		// remain.
		assertEquals(Arrays.asList(1, 2, 1, 2, null), order);
		// A peek hands back the same object each time and leaves the priority at 300, so peeking
		// spends nothing.
		assertSame(cache.peekSplashAd(), cache.peekSplashAd());
		assertEquals(300, cache.peekSplashAd().getPriority());
		assertEquals(4, cache.pollVideoAd(false).getAdvertId());
		assertEquals(5, cache.pollVideoAd(true).getAdvertId());

		ReflectionHelpers.setStaticField(AdCache.class, "instance", null);
		AdCache reloaded = AdCache.getInstance(app);
		// The reload shows that the spending was saved. There are no spot adverts left, and advert
		// 4 has gone from 90 to 80, losing its weight of 10.
		assertTrue(reloaded.loadFromStore());
		assertNull(reloaded.peekSpotAd());
		assertEquals(80, reloaded.peekVideoAd(false).getPriority());
		assertEquals("游戏", reloaded.peekVideoAd(false).getAppInfo().getName());
	}

	@Test
	public void onlyOneAdvertPlaysAtATime() throws Exception {
		initWith(AdServer.APP_KEY);
		results.clear();
		// A one-byte file at the MD5-named cache path stands in for advert 101's downloaded video.
		File media = new File(Environment.getExternalStorageDirectory() + File.separator + FileCache.cacheDirName
				+ FileHashUtil.md5Hex("http://ad.example/media/101.mp4"));
		Files.write(media.toPath(), new byte[] { 0 });
		Activity activity = Robolectric.setupActivity(Activity.class);

		sdk.showVideoAdvert(activity, "5金币", listen);
		assertEquals(103, sdk.getCurrentAdvert().getAdvertId());
		assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("VideoActivity"));
		// While advert 103 is current, both later video calls and the spot call answer code 1, and
		// the splash call answers code 2. Advert 103 stays current.
		sdk.showVideoAdvert(true, activity, "5金币", listen);
		sdk.showSpotAdvert(activity, listen);
		sdk.showSplashAdvert(activity, listen);
		assertEquals("[1 当前已有广告在展示, 1 当前已有广告在展示, 2 播放失败]", results.toString());
		assertEquals(103, sdk.getCurrentAdvert().getAdvertId());
		awaitEvent(103, "show");
	}

	@Test
	public void aStoredCacheShowsWhileTheServerCannotBeReached() throws Exception {
		LocalStore.getInstance(app).setCachedAdv(new JSONObject().put("cacheList", new JSONArray().put(advert(1, 0, 100, 50))).toString());
		// AdServer is not started in this test, so init can only end with "code:-1" in initInfo.
		sdk.init(app, AdServer.APP_KEY, "TV001", listen);
		await(() -> sdk.initInfo.startsWith("code:-1"));
		results.clear();
		sdk.showSpotAdvert(Robolectric.setupActivity(Activity.class), listen);
		// The result is code 2, a play failure, rather than the code-1 init failures seen before a
		// good init. The stored advert is therefore tried even though its media file was never
		// written.
		assertEquals("[2 播放失败]", results.toString());
	}

	@Test
	public void aZipPageUnpacksUnderItsEntryNames() throws Exception {
		File zip = new File(app.getCacheDir(), "page.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The directory name in the entry is not ASCII. The file must come out under that same
			// relative path.
			out.putNextEntry(new ZipEntry("页面/index.html"));
			out.write("<html></html>".getBytes("UTF-8"));
		}
		String dir = app.getCacheDir() + "/page";
		assertTrue(new Unzipper(zip, dir).unzip());
		assertTrue(new File(dir, "页面/index.html").isFile());
	}

	@Test
	public void noShowBeforeASuccessfulInit() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Before any init, every show call answers code 1 with init status 0.
		sdk.showSpotAdvert(activity, listen);
		assertEquals("[1 初始化失败：0]", results.toString());
		results.clear();

		// After the key is refused, the init status is 2, and each of the three show types reports
		// it.
		initWith("badkey00");
		sdk.showSplashAdvert(activity, listen);
		sdk.showSpotAdvert(activity, listen);
		sdk.showVideoAdvert(activity, null, listen);
		assertEquals("[1 appkey无效, 1 初始化失败：2, 1 初始化失败：2, 1 初始化失败：2]", results.toString());
		assertNull(sdk.getCurrentAdvert());
	}

	@Test
	public void anAdvertNotDownloadedFailsAndNoneLeftIsReported() throws Exception {
		initWith(AdServer.APP_KEY);
		results.clear();
		Activity activity = Robolectric.setupActivity(Activity.class);

		// No media has been written, so both the splash and the spot fail with code 2 and nothing
		// becomes current.
		sdk.showSplashAdvert(activity, listen);
		sdk.showSpotAdvert(activity, listen);
		assertEquals("[2 播放失败, 2 播放失败]", results.toString());
		assertNull(sdk.getCurrentAdvert());
		// Priority 100 is still there, so a failed show did not spend the spot advert.
		assertEquals(100, sdk.adCache.peekSpotAd().getPriority());

		// Two polls leave pollVideoAd(false) with nothing, so the video call answers "1 无可用广告".
		// AdServer also records a failure event with aid 0.
		sdk.adCache.pollVideoAd(false);
		sdk.adCache.pollVideoAd(false);
		sdk.showVideoAdvert(activity, null, listen);
		assertEquals("[2 播放失败, 2 播放失败, 1 无可用广告]", results.toString());
		assertNull(sdk.getCurrentAdvert());
		awaitEvent(0, "showVideoAdvert fail");
	}
}
