/*
 * Robolectric tests run the game through GameTest together with the game's SdkHelper and the
 * TvAdvert SDK, with AdServer as the ad server. Results come from two places: the game's own
 * "SdkHelper" log lines and the events AdServer records. Each test starts with AdServer running
 * and every SDK singleton cleared before SdkHelper.init. Each test ends by stopping the server,
 * clearing the singletons again and deleting the media files it wrote.
 */
package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.ViewGroup;

import com.lorlaria.TestActivity;
import com.lorlaria.TvAdvert;
import com.lorlaria.ads.AdCache;
import com.lorlaria.ads.LocalStore;
import com.lorlaria.video.AdManager;
import com.lorlaria.video.FileCache;
import com.lorlaria.video.VideoActivity;
import com.lorlaria.video.util.FileHashUtil;
import com.talmevio.crazysound.dangbei.R;
import com.talmevio.library.sdk.SdkHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stubs.AdServer;

/** The advertising SDK joined to the game, against the ad stand-in. */
public class AdvertTest extends GameTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final DataManager data = DataManager.getInstance();
	private final List<String> results = new ArrayList<>();
	/**
	 * The media files written by place are deleted after each test, so a later test starts with
	 * nothing downloaded.
	 */
	private final List<File> placed = new ArrayList<>();

	/** The application starts with the ad stand-in running and a device the SDK has never seen. */
	@Before
	public void adServer() {
		AdServer.start();
		// The singletons are cleared after the server starts and before SdkHelper.init, so that
		// init builds fresh SDK objects that talk to this server.
		forget();
		SdkHelper.init(app);
	}

	@After
	public void noAdServer() {
		AdServer.stop();
		forget();
		placed.forEach(File::delete);
	}

	private static void forget() {
		ReflectionHelpers.setStaticField(TvAdvert.class, "gTvAdvert", null);
		ReflectionHelpers.setStaticField(AdCache.class, "instance", null);
		ReflectionHelpers.setStaticField(LocalStore.class, "instance", null);
		ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
	}

	private static int status() {
		// The tests wait for 1 after a good init and check for 2 after a refused key.
		return ReflectionHelpers.getField(TvAdvert.getInstance(), "initStatus");
	}

	/** The advert's video already downloaded into the SDK's cache place. */
	private void place(int aid) throws Exception {
		// This is the same path rule as in the SDK rules test: the MD5 of the advert's URL under
		// the cache folder on external storage.
		File media = new File(Environment.getExternalStorageDirectory() + File.separator + FileCache.cacheDirName
				+ FileHashUtil.md5Hex("http://ad.example/media/" + aid + ".mp4"));
		Files.write(media.toPath(), new byte[] { 0 });
		placed.add(media);
	}

	/** The game's advert results logged so far that start with these words. */
	private List<String> logged(String words) {
		List<String> out = new ArrayList<>();
		// This keeps only messages starting with the given words, for example "advert init: 0 成功".
		ShadowLog.getLogsForTag("SdkHelper").forEach(l -> {
			if (l.msg.startsWith(words)) {
				out.add(l.msg);
			}
		});
		return out;
	}

	private VideoActivity advert() throws Exception {
		// The test also waits for the player field, so that onCompletion, onError or hide can be
		// called on a fully set-up activity.
		waitFor(() -> tv.top() instanceof VideoActivity && ReflectionHelpers.getField(tv.top(), "videoPlayer") != null);
		return (VideoActivity) tv.top();
	}

	@Test
	public void initIsAnsweredByTheAdServerAndAnUnknownKeyIsRefused() throws Exception {
		waitFor(() -> status() == 1);
		assertTrue(logged("advert init").contains("advert init: 0 成功"));

		forget();
		// The SDK's preference file is cleared, so the second init starts from a device it has
		// never seen.
		app.getSharedPreferences("mb_local.xml", Context.MODE_PRIVATE).edit().clear().commit();
		TvAdvert.getInstance().init(app, "00000000", "dangbei", (code, info) -> results.add(code + " " + info));
		waitFor(() -> !results.isEmpty());
		assertEquals("[1 appkey无效]", results.toString());
		assertEquals(2, status());
	}

	@Test
	public void mainActivityOpensAfterTheSplashAdvertWhetherOrNotOneIsReady() throws Exception {
		waitFor(() -> status() == 1);
		tv.start();
		// No media has been written, so the splash fails with code 2 and MainActivity still opens
		// within 2500 ms.
		tv.pump(2500);
		assertTrue(tv.top() instanceof MainActivity);
		assertEquals(Arrays.asList("splash advert: 2 播放失败"), logged("splash advert"));
		off();

		// With advert 102's video in place, the splash plays. Its completion leads on to
		// MainActivity.
		place(102);
		tv.start();
		tv.pump(2500);
		advert().onCompletion(null);
		waitFor(() -> tv.top() instanceof MainActivity);
		List<String> order = new ArrayList<>();
		// SdkHelper messages are cut to the words before the colon, and every other log line
		// becomes "tag msg", so each entry can be found by its text.
		ShadowLog.getLogs().forEach(l -> order.add(l.tag.equals("SdkHelper") ? l.msg.replaceAll(":.*", "") : l.tag + " " + l.msg));
		// The last splash result is logged after "TAG onDestroy" and before the last "TAG
		// onCreate".
		assertTrue(order.lastIndexOf("splash advert") > order.indexOf("TAG onDestroy"));
		assertTrue(order.lastIndexOf("splash advert") < order.lastIndexOf("TAG onCreate"));
	}

	@Test
	public void aLevelOpensTheSpotAdvertOnceMoreThanOneLevelIsPassed() throws Exception {
		place(101);
		startGame();
		// Two level passes are recorded before playing from the map. With advert 101's video in
		// place, an advert activity must open.
		data.setLevelPassed(1, 0);
		data.setLevelPassed(1, 1);
		playFromMap();
		advert();
	}

	private void freeGold() throws Exception {
		// Up and OK open the dialog. The pay button in its payitemAli section starts the rewarded
		// video.
		tv.command("up");
		tv.command("ok");
		tv.topDialog().findViewById(R.id.payitemAli).findViewById(R.id.buttonPay).performClick();
	}

	@Test
	public void theFreeGoldIsGrantedWhenTheRewardedVideoSucceeds() throws Exception {
		startGame();
		freeGold();
		advert().onCompletion(null);
		// After the video completes and 退出 is chosen, the score reaches 5 and MainActivity is on
		// top.
		tv.command("click 退出");
		waitFor(() -> data.getScore() == 5);
		assertTrue(tv.top() instanceof MainActivity);
	}

	@Test
	public void noFreeGoldWhenTheRewardedVideoIsInterruptedOrFails() throws Exception {
		startGame();
		freeGold();
		// The first run is hidden and the second fails with an error. Neither adds to the score,
		// and AdServer records playInterrupt and then playFail, in that order.
		advert().hide();
		waitFor(() -> tv.top() instanceof MainActivity);

		freeGold();
		advert().onError(null, 1, 0);
		waitFor(() -> tv.top() instanceof MainActivity);
		assertEquals(0, data.getScore());
		assertEquals(Arrays.asList("playInterrupt", "playFail"), actions());
	}

	private List<String> actions() {
		List<String> out = new ArrayList<>();
		// Only actions starting with "play" are kept, in the order AdServer received them.
		AdServer.events().forEach(e -> {
			if (e.optString("action").startsWith("play")) {
				out.add(e.optString("action"));
			}
		});
		return out;
	}

	@Test
	public void mainActivityPreloadsTheAdvertsOnWifiWithRoomInStorage() throws Exception {
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is connected, the network-state permission is granted, external storage is mounted
		// and free blocks are registered. After that, the game's start must download the media and
		// zip pages of adverts 101, 103 and 104.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		startGame();
		waitFor(() -> AdServer.downloads().containsAll(Arrays.asList("/media/101.mp4", "/media/103.mp4",
				"/page/103.zip", "/media/104.mp4", "/page/104.zip")));
	}

	@Test
	public void theSamplesButtonPlaysTheSplashAdvert() throws Exception {
		// The button needs a successful init and advert 102's video in place. The first view in
		// TestActivity's content is that button.
		waitFor(() -> status() == 1);
		place(102);
		TestActivity sample = Robolectric.buildActivity(TestActivity.class).setup().get();
		((ViewGroup) sample.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertEquals(VideoActivity.class.getName(), shadowOf(sample).getNextStartedActivity().getComponent().getClassName());
	}
}
