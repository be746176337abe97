/*
 * Drives the shop, the daily check-in, collecting a passed level's music and the favourites list
 * through Tv on a 1280x720 landscape screen. After each step it checks gold, VIP time and saved
 * flags in DataManager. home starts the app and waits for the start scene with no dialog on top.
 * Billing.paid decides whether a purchase succeeds, and off resets it, stops the draw thread and
 * clears the static game delegate. Key commands move focus across the start screen, so each test's
 * order of up, down and ok picks a button.
 */
package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubs.Tv;
import stubs.TvVisualizer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = { TvVisualizer.class, TvVisualizer.Player.class })
public class DialogsTest {
	// A day in seconds. yesterday multiplies it by 1000 to get milliseconds.
	private static final long DAY = 24 * 3600;
	private final Tv tv = new Tv();
	private final DataManager data = DataManager.getInstance();
	private GameDelegateImpl game;

	@After
	public void off() {
		Billing.paid(false);
		if (game != null) {
			game.drawThread.running = false;
		}
		tv.off();
		// MainActivity keeps the delegate in a static field. Clearing it lets the next home read
		// only the game it creates.
		MainActivity.sGameDelegate = null;
	}

	@Test
	public void shopGrantsAGoldPackOnlyWhenTheBillingServiceAnswersPaid() throws Exception {
		home();
		tv.command("up");
		tv.command("ok");
		buy(R.id.payitem6);
		// While billing is unpaid, the pack grants no gold, saves no data3 flag and leaves no
		// result dialog.
		assertEquals(0, data.getScore());
		assertNull(data.loadData("data3"));
		assertNull(tv.topDialog());

		// Once paid, the same pack adds 250 gold and records data3 as "1".
		Billing.paid(true);
		tv.command("ok");
		buy(R.id.payitem6);
		assertEquals(250, data.getScore());
		assertEquals("1", data.loadData("data3"));
		assertTrue(texts(tv.topDialog()).contains("充值成功，恭喜获得金币250个！"));
	}

	@Test
	public void vipPacksAddVipDaysAndTheFreeGoldGrantsNothingWithoutAnAdvert() throws Exception {
		home();
		Billing.paid(true);
		tv.command("up");
		tv.command("ok");
		// The payitemAli row shows in the shop, yet a paid purchase of it adds no gold.
		assertEquals(View.VISIBLE, tv.topDialog().findViewById(R.id.payitemAli).getVisibility());
		buy(R.id.payitemAli);
		assertEquals(0, data.getScore());

		tv.command("ok");
		// payitemvip2 grants three days of VIP plus 200 gold. The delta of 5 seconds covers time
		// spent pumping.
		buy(R.id.payitemvip2);
		assertTrue(data.isVip());
		assertEquals(3 * DAY, data.getVipLeftTime(), 5);
		assertEquals(200, data.getScore());

		tv.command("click 确定");
		tv.command("ok");
		buy(R.id.payitemvip);
		// payitemvip adds 30 days on top of the 3 still left, so 33 remain, and 600 more gold
		// brings the total to 800.
		assertEquals(33 * DAY, data.getVipLeftTime(), 5);
		assertEquals(800, data.getScore());
	}

	@Test
	public void dailyCheckInOnEnteringTheMapGivesTodaysGoldOnce() throws Exception {
		home();
		tv.command("ok");
		Dialog daily = tv.topDialog();
		// Entering the map from the start screen opens the check-in. Day one can be claimed for 10
		// gold; day two shows 20 but its button is disabled.
		assertEquals(Arrays.asList("10", "第一天", "点击领取"), row(daily, R.id.day0));
		assertEquals(Arrays.asList("20", "第二天", "未领取"), row(daily, R.id.day1));
		assertFalse(daily.findViewById(R.id.day1).findViewById(R.id.buttonPay).isEnabled());

		tv.command("click 点击领取");
		assertEquals(10, data.getScore());
		assertTrue(texts(tv.topDialog()).contains("领取成功，恭喜获得金币10个！"));

		tv.command("click 确定");
		// Leaving and re-entering the map on the same day shows no check-in and grants no more
		// gold.
		tv.command("back");
		tv.command("ok");
		assertTrue(game.scene instanceof MapScene);
		assertNull(tv.topDialog());
		assertEquals(10, data.getScore());
	}

	@Test
	public void theNextRowOpensOnALaterDayUntilTheSeventh() throws Exception {
		home();
		Activity screen = tv.top();
		EverydayDialog.show(screen);
		tv.command("click 点击领取");
		tv.command("click 确定");
		assertEquals(1, data.getEnableDay());

		// On the same day, show opens nothing. create forces the dialog open, yet a second claim
		// leaves gold at 10 and the enable day at 1.
		EverydayDialog.show(screen);
		tv.pump(300);
		assertNull(tv.topDialog());
		EverydayDialog.create(screen);
		tv.command("click 点击领取");
		assertEquals(10, data.getScore());
		assertEquals(1, data.getEnableDay());
		tv.command("back");

		// Backdating the saved check-in to yesterday with day 1 makes day one read as claimed. The
		// next claim gives 20, so gold is 10 + 20 = 30 and the enable day is 2.
		savedCheckIn(1, yesterday());
		EverydayDialog.show(screen);
		tv.pump(300);
		assertEquals("已领取", row(tv.topDialog(), R.id.day0).get(2));
		tv.command("click 点击领取");
		assertEquals(30, data.getScore());
		assertEquals(2, data.getEnableDay());
		tv.command("click 确定");

		// With seven days recorded by yesterday, show opens no dialog, so the rows end at the
		// seventh.
		savedCheckIn(7, yesterday());
		EverydayDialog.show(screen);
		tv.pump(300);
		assertNull(tv.topDialog());
	}

	@Test
	public void passingALevelCollectsItsFullMusicAndPlaysIt() throws Exception {
		onDeviceTv5();
		home();
		PlayScene play = firstOpenLevel();
		assertEquals(101, LevelManager.getInstance().getCurrentSoundId());
		answer(play);
		// The free collection is offered first, so confirming it costs no gold.
		tv.command("right");
		tv.command("ok");
		assertTrue(texts(tv.topDialog()).get(0).contains("本次收藏免费"));

		tv.command("click 确定");
		// The mp3 opens in MediaPlayActivity and is added to the favourites, and gold stays at 1
		// after the free collection.
		assertPlaying("http://media.example/music/101.mp3", "mp3");
		assertTrue(data.isInMediaDianbo(101));
		assertEquals(1, data.getScore());

		// Firing prepared and then completed on the shadowed VideoView ends playback, and the
		// screen returns to MainActivity.
		ShadowVideoView video = shadowOf((VideoView) tv.top().findViewById(R.id.video_view));
		video.getOnPreparedListener().onPrepared(null);
		video.getOnCompletionListener().onCompletion(null);
		tv.pump(300);
		assertTrue(tv.top() instanceof MainActivity);
		// Pressing ok again replays the same music without changing the gold.
		tv.command("ok");
		assertPlaying("http://media.example/music/101.mp3", "mp3");
		assertEquals(1, data.getScore());
	}

	@Test
	public void collectingCostsTenGoldOnceTheFreeCollectionIsUsed() throws Exception {
		onDeviceTv5();
		data.init(RuntimeEnvironment.getApplication());
		// With index 0 already passed and the free collection used, the first open level is 110
		// and collecting it costs 10 gold.
		data.setLevelPassed(1, 0);
		data.setFavoriteFree(false);
		home();
		PlayScene play = firstOpenLevel();
		assertEquals(110, LevelManager.getInstance().getCurrentSoundId());
		answer(play);
		tv.command("right");
		tv.command("ok");
		assertTrue(texts(tv.topDialog()).get(0).contains("收藏消耗10金币"));

		tv.command("click 确定");
		// With no VIP and too little gold, the collection is refused by toast. buy then clicks
		// payitem2 in the top dialog, raising gold to 81.
		assertEquals("非VIP用户及金币不足", ShadowToast.getTextOfLatestToast());
		assertFalse(data.isInMediaDianbo(110));
		Billing.paid(true);
		buy(R.id.payitem2);
		assertEquals(81, data.getScore());

		tv.command("click 确定");
		tv.command("ok");
		tv.command("click 确定");
		assertPlaying("http://media.example/video/110.mp4", "mp4");
		assertTrue(data.isInMediaDianbo(110));
		// Collecting again now takes 10 of the 81, leaving 71, and the video plays as mp4.
		assertEquals(71, data.getScore());
	}

	@Test
	public void favouritesListTheCollectedSoundsAndPlayTheChosenOne() throws Exception {
		home();
		// Two downs then ok open the favourites dialog, which is empty at first.
		tv.command("down");
		tv.command("down");
		tv.command("ok");
		ListView list = tv.topDialog().findViewById(R.id.favorite);
		assertEquals(0, list.getCount());

		tv.command("back");
		data.addToMediaDianbo(110);
		// Although 110 was added first, the list shows 101 as row 1 and 110 as row 2, each with
		// its name, category and type.
		data.addToMediaDianbo(101);
		tv.command("ok");
		assertEquals(Arrays.asList("1", "小猫咪", "儿歌", "音乐", "2", "开往春天的火车", "影视", "视频"),
				texts(tv.topDialog()));

		tv.command("click 开往春天的火车");
		assertPlaying("http://media.example/video/110.mp4", "mp4");
	}

	private void home() throws Exception {
		// Clearing the static delegate first makes the cast below read the game this start
		// creates.
		MainActivity.sGameDelegate = null;
		tv.start();
		tv.pump(2500);
		game = (GameDelegateImpl) MainActivity.sGameDelegate;
		// Pumps up to 50 times for 100 ms, until the start scene shows with no dialog on top.
		for (int i = 0; i < 50 && !(game.scene instanceof StartScene && tv.topDialog() == null); i++) {
			tv.pump(100);
		}
	}

	/** A device whose first two levels of 生活声音 are 猫叫 (101) and 火车 (110), both with full music. */
	private void onDeviceTv5() {
		prefs().edit().putString("devicecode", "tv-5").commit();
	}

	private PlayScene firstOpenLevel() throws Exception {
		// ok enters the map, back closes the check-in and ok opens the level in front. The loop
		// then waits for the input status.
		tv.command("ok");
		tv.command("back");
		tv.command("ok");
		PlayScene play = (PlayScene) game.scene;
		for (int i = 0; i < 50 && play.status != PlayScene.STATUS_INPUT; i++) {
			tv.pump(100);
		}
		return play;
	}

	private void answer(PlayScene play) throws Exception {
		for (int i = 0; i < play.answerLen; i++) {
			// getTipIdx with null gives the index of the text button for the i-th answer
			// character; tapping that button's centre enters it.
			RunTextButton key = play.textButton[LevelManager.getInstance().getTipIdx(null, i)];
			tv.command("tap " + (key.m_x + key.m_width / 2) + " " + (key.m_y + key.m_height / 2));
		}
		// Waits up to 5 s for the finish status after the last key.
		for (int i = 0; i < 50 && play.status != PlayScene.STATUS_FINISH; i++) {
			tv.pump(100);
		}
	}

	private void buy(int item) throws Exception {
		// Clicks the buttonPay inside the item's row. The 300 ms pump lets the purchase result
		// arrive.
		tv.topDialog().findViewById(item).findViewById(R.id.buttonPay).performClick();
		tv.pump(300);
	}

	private void assertPlaying(String url, String type) {
		Activity player = tv.top();
		assertTrue(player instanceof MediaPlayActivity);
		assertEquals(url, player.getIntent().getStringExtra("url"));
		assertEquals(type, player.getIntent().getStringExtra("type"));
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
		assertEquals(url, video.getVideoPath());
		// The shadow confirms the player loaded the same path and was started.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	private void savedCheckIn(int day, String date) throws Exception {
		JSONObject ext = new JSONObject(prefs().getString("ext", "{}"));
		ext.put("day", day).put("daydate", date);
		prefs().edit().putString("ext", ext.toString()).commit();
		// init reloads DataManager so that the edited ext takes effect.
		data.init(RuntimeEnvironment.getApplication());
	}

	private static String yesterday() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() - DAY * 1000));
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("guesssound", Context.MODE_PRIVATE);
	}

	private static List<String> row(Dialog dialog, int id) {
		List<String> out = new ArrayList<>();
		Tv.texts(dialog.findViewById(id), out);
		return out;
	}

	private static List<String> texts(Dialog dialog) {
		List<String> out = new ArrayList<>();
		Tv.texts(dialog.getWindow().getDecorView(), out);
		return out;
	}
}
