/*
 * Runs the game against RankServer and MediaServer. It covers login and what it stores, a server
 * save for the device, the three rank boards, nickname changes, level and charge reports, fetching
 * sounds that are not bundled, and the about page. serversOn resets static state shared across
 * tests before starting the servers: the cached rank info, ModifyDialog's change counter (through
 * reflection) and the user head. serversOff stops the servers and sets billing back to unpaid.
 * Most tests log in through GameTest and close the notice with back before moving focus on the
 * start screen.
 */
package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.MediaServer;
import stubs.RankServer;
import stubs.Tv;

public class OnlineTest extends GameTest {
	private final DataManager data = DataManager.getInstance();

	@Before
	public void serversOn() throws Exception {
		RankDialog.cleanRankInfo();
		// sModifyCount is static and limits nickname changes, so it is zeroed; otherwise a
		// previous test's changes would count against this one.
		Field changes = ModifyDialog.class.getDeclaredField("sModifyCount");
		changes.setAccessible(true);
		changes.setInt(null, 0);
		data.setUserHead(null);
		RankServer.start();
		MediaServer.start();
	}

	@After
	public void serversOff() {
		RankServer.stop();
		MediaServer.stop();
		Billing.paid(false);
	}

	@Test
	public void loginAppliesTheNewerConfigShowsTheNoticeLoadsTheHeadAndGetsTheTickerMessages() throws Exception {
		login();
		// The server's config is version 2. The game caches each listed file and takes content
		// names from it.
		assertEquals(2, LevelManager.getInstance().getConfigVersion());
		for (String file : new String[] { "config.json", "life.dat", "life.png", "music.dat", "music.png", "media.dat", "pic.dat" }) {
			assertTrue(file, new File(tv.top().getCacheDir(), file).exists());
		}
		assertEquals("乐器声音", LevelManager.getInstance().getContentItems()[1].name);
		assertEquals(101, data.getUserId());
		assertEquals("游客101", data.getUserNick());
		assertEquals("初出茅庐", data.getUserTitle());
		assertEquals(6, data.getRankStar());
		assertTrue(data.isEnablePK());
		// The notice dialog after login loads the URL that login supplied.
		assertEquals("http://rank-server.example/rank/notice.html",
				shadowOf((WebView) tv.topDialog().findViewById(R.id.webview)).getLastLoadedUrl());
		// The head image arrives later, so the loop waits up to 3 s.
		for (int i = 0; i < 30 && data.getUserHead() == null; i++) {
			tv.pump(100);
		}
		assertEquals(115, data.getUserHead().getWidth());

		JSONObject messages = ProtocolManager.getInstance().message();
		assertEquals(60, messages.getInt("nextrequestdelay"));
		assertEquals("欢迎游客101来到疯狂猜声！", messages.getJSONArray("message").getJSONObject(0).getString("content"));

		// A second login response without VIP fields leaves the stored VIP end time unchanged.
		long vip = data.getVipEndTime();
		ProtocolManager.getInstance().loginRespond(new JSONObject().put("userid", 101).put("usernick", "游客101"), true);
		assertEquals(vip, data.getVipEndTime());
	}

	@Test
	public void aSaveOnTheServerForThisDeviceIsTakenOnConfirmAndLeftOnCancel() throws Exception {
		// The server holds a save for device code tv-old-box. The 7 local gold shows which save
		// wins.
		prefs().edit().putString("devicecode", "tv-old-box").putInt("gold", 7).commit();
		login();
		assertTrue(texts(tv.topDialog()).get(0).startsWith("服务器上存在该设备的游戏存档"));
		// bt1 takes the server save: user 3, 66 gold, 3 stars in category 1 and rank star 3.
		press(R.id.bt1);
		assertEquals(3, data.getUserId());
		assertEquals("老王", data.getUserNick());
		assertEquals(66, data.getScore());
		assertEquals(3, data.getStarCount(1));
		assertEquals(3, data.getRankStar());

		// off stops the game, so the next login starts a new one with preferences reset to the
		// same device and 7 gold.
		off();
		prefs().edit().clear().putString("devicecode", "tv-old-box").putInt("gold", 7).commit();
		login();
		// bt2 keeps the local data: same user and nick, but 7 gold and no stars.
		press(R.id.bt2);
		assertEquals(3, data.getUserId());
		assertEquals("老王", data.getUserNick());
		assertEquals(7, data.getScore());
		assertEquals(0, data.getStarCount(1));
		assertEquals(0, data.getRankStar());
	}

	@Test
	public void theThreeRankBoardsListTheServersPlayersAndMyRankFetchedAgainAfterAChange() throws Exception {
		prefs().edit().putInt("gold", 10).commit();
		login();
		tv.command("back");
		tv.command("down");
		tv.command("right");
		// Each board reads its title and my rank, then one "nick score" per row. With the 10 gold
		// set above, this player is fourth on the wealth board.
		assertEquals("星星排行榜 我的排名：6, 星空下的猫 30, 阿花 12, 老王 3, 路人甲 0, 路人乙 0, 游客101 0", board("ok"));
		tv.command("back");
		tv.command("right");
		assertEquals("财富排行榜 我的排名：4, 阿花 300, 星空下的猫 120, 老王 66, 游客101 10, 路人甲 5, 路人乙 0", board("ok"));
		tv.command("back");
		tv.command("right");
		assertEquals("对战排行榜 我的排名：6, 星空下的猫 80, 阿花 20, 老王 0, 路人甲 0, 路人乙 0, 游客101 0", board("ok"));
		tv.command("back");
		// Taps the nickname field by its screen position and types a new nick. The PK board,
		// reopened by a tap, is fetched again and shows the new nick at the same rank.
		tv.command("tap 506 618");
		tv.command("type 夜听者");
		assertEquals("修改昵称成功", toastAfter("click 确定"));
		assertEquals("对战排行榜 我的排名：6, 星空下的猫 80, 阿花 20, 老王 0, 路人甲 0, 路人乙 0, 夜听者 0", board("tap 1040 525"));
	}

	@Test
	public void aRankBoardStaysEmptyWhenTheServerCannotBeReached() throws Exception {
		// With both servers stopped before the start, login fails with a toast, and the star board
		// shows only its title and an empty rank.
		RankServer.stop();
		MediaServer.stop();
		startGame();
		for (int i = 0; i < 30 && ShadowToast.shownToastCount() == 0; i++) {
			tv.pump(100);
		}
		assertEquals("登陆失败，请检查网络是否正常。", ShadowToast.getTextOfLatestToast());
		tv.command("down");
		tv.command("right");
		assertEquals("星星排行榜 ", board("ok"));
	}

	@Test
	public void theNicknameChangesUnlessUnchangedEmptyTakenOrChangedTooOften() throws Exception {
		login();
		tv.command("back");
		tv.command("down");
		tv.command("down");
		tv.command("right");
		tv.command("ok");
		// Confirming without an edit is refused as unchanged, an empty nick is refused as empty,
		// and a nick another player already holds fails. The nick stays.
		assertEquals("当前昵称无变化", toastAfter("click 确定"));
		tv.command("ok");
		tv.command("type ");
		assertEquals("当前昵称为空", toastAfter("click 确定"));
		tv.command("type 阿花");
		assertEquals("修改昵称失败", toastAfter("click 确定"));
		assertEquals("游客101", data.getUserNick());
		// Two changes succeed, and the third is refused as too frequent, counted from the zero set
		// in serversOn.
		for (String nick : new String[] { "声音达人", "猜声王" }) {
			tv.command("ok");
			tv.command("type " + nick);
			assertEquals("修改昵称成功", toastAfter("click 确定"));
			assertEquals(nick, data.getUserNick());
		}
		tv.command("ok");
		tv.command("type 再改一次");
		assertEquals("修改昵称频繁，请稍后再试", toastAfter("click 确定"));
		assertEquals("猜声王", data.getUserNick());
	}

	@Test
	public void aPassedLevelIsReportedAndTheRankGainShown() throws Exception {
		login();
		tv.command("back");
		// ok enters the map. openLevel closes the check-in and opens the first level.
		tv.command("ok");
		PlayScene play = openLevel();
		for (int i = 0; i < play.answerLen; i++) {
			RunTextButton key = play.textButton[LevelManager.getInstance().getTipIdx(null, i)];
			tv.command("tap " + (key.m_x + key.m_width / 2) + " " + (key.m_y + key.m_height / 2));
		}
		// mRankUp is private. The loop reads it by reflection until the rank-up reply has arrived
		// and the level has finished.
		Field rankUp = PlayScene.class.getDeclaredField("mRankUp");
		rankUp.setAccessible(true);
		for (int i = 0; i < 30 && (rankUp.getInt(play) == 0 || play.status != PlayScene.STATUS_FINISH); i++) {
			tv.pump(100);
		}
		assertEquals(PlayScene.STATUS_FINISH, play.status);
		// The report moves the player up 2 places, so the rank star reads 4, where login gave 6.
		assertEquals(2, rankUp.getInt(play));
		assertEquals(4, data.getRankStar());
	}

	@Test
	public void aChargeIsReportedToTheRankServer() throws Exception {
		login();
		tv.command("back");
		tv.command("up");
		tv.command("ok");
		Billing.paid(true);
		tv.topDialog().findViewById(R.id.payitem6).findViewById(R.id.buttonPay).performClick();
		// Paying for payitem6 sends a charge report. The loop waits until RankServer has recorded
		// it.
		for (int i = 0; i < 30 && RankServer.charges().isEmpty(); i++) {
			tv.pump(100);
		}
		JSONObject charge = RankServer.charges().get(0);
		assertEquals("10", charge.getString("chargeid"));
		assertEquals(10, charge.getInt("price"));
		assertEquals("金币", charge.getString("goodname"));
		assertEquals(101, charge.getInt("userid"));
		assertEquals(250, data.getScore());
	}

	@Test
	public void aSoundNotBundledComesFromTheMediaServerAndAToastSaysWhenItCannot() throws Exception {
		data.init(RuntimeEnvironment.getApplication());
		// With indices 0 to 9 of category 1 passed, the first open level's sound id is above 110,
		// and its sound must come from MediaServer.
		for (int level = 0; level < 10; level++) {
			data.setLevelPassed(1, level);
		}
		login();
		tv.command("back");
		tv.command("ok");
		PlayScene play = openLevel();
		assertTrue(LevelManager.getInstance().getCurrentSoundId() > 110);
		// The sound path names a file holding the downloaded bytes, and no toast was shown.
		assertEquals((byte) 0xff, Files.readAllBytes(new File(play.visualizerManage.getSoundPath()).toPath())[0]);
		assertEquals(0, ShadowToast.shownToastCount());

		// With MediaServer stopped, reopening the level leaves the sound path null and shows a
		// network toast.
		MediaServer.stop();
		tv.command("back");
		play = openLevel();
		assertNull(play.visualizerManage.getSoundPath());
		assertEquals("获取声音文件失败，请检查网络。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAboutButtonOpensThePageThatLoginNamed() throws Exception {
		login();
		tv.command("back");
		tv.command("down");
		tv.command("down");
		tv.command("left");
		// down, down, left moves focus to the about button, and its dialog loads the about URL
		// that login sent.
		tv.command("ok");
		assertEquals("关于", ((TextView) tv.topDialog().findViewById(R.id.textTitle)).getText());
		assertEquals("http://rank-server.example/rank/about.html",
				shadowOf((WebView) tv.topDialog().findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** From the map with the check-in shown: the check-in closed, the level opened and its sound fetched. */
	private PlayScene openLevel() throws Exception {
		tv.command("back");
		tv.command("ok");
		// The wait ends on the input status with either a sound path or a toast, so openLevel also
		// returns when the download fails.
		for (int i = 0; i < 50 && !(game.scene instanceof PlayScene && ((PlayScene) game.scene).status == PlayScene.STATUS_INPUT
				&& (((PlayScene) game.scene).visualizerManage.getSoundPath() != null || ShadowToast.shownToastCount() > 0)); i++) {
			tv.pump(100);
		}
		return (PlayScene) game.scene;
	}

	/** Clicks a button of the top dialog (Tv's "click TEXT" would take the text that names both buttons). */
	private void press(int button) throws Exception {
		tv.topDialog().findViewById(button).performClick();
		tv.pump(300);
	}

	private String toastAfter(String command) throws Exception {
		// Counting toasts before the command lets the wait tell a new toast from an older one with
		// the same text.
		int shown = ShadowToast.shownToastCount();
		tv.command(command);
		for (int i = 0; i < 30 && ShadowToast.shownToastCount() == shown; i++) {
			tv.pump(100);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("guesssound", Context.MODE_PRIVATE);
	}

	private static List<String> texts(Dialog dialog) {
		List<String> out = new ArrayList<>();
		Tv.texts(dialog.getWindow().getDecorView(), out);
		return out;
	}
}
