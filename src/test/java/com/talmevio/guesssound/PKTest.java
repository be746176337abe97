/*
 * Plays PK matches against PkServer and RankServer. startPk logs in, keeps the real session, and
 * replaces it with a made-up one when the player should be refused. It also sets the PK gold
 * price, the maximum times and 100 gold, then presses the PK button on the start screen. The tests
 * follow the scene's status and round fields and answer with keys or touches. They use the prop
 * that removes a wrong answer, then check the result saved in preferences and the PK board.
 * serverOff clears the session on the ProtocolManager singleton.
 */
package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.talmevio.util.GameUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubs.PkServer;
import stubs.RankServer;
import stubs.Tv;

public class PKTest extends GameTest {
	private PKScene pk;
	private String session;

	@Before
	public void serverOn() {
		RankDialog.cleanRankInfo();
		RankServer.start();
		PkServer.start();
	}

	@After
	public void serverOff() {
		PkServer.stop();
		RankServer.stop();
		ProtocolManager.getInstance().mSession = null;
	}

	@Test
	public void aMatchFromTheStartScreenPlaysRoundsThePropTheResultTheBoardAndTheNext() throws Exception {
		startPk(true);
		DataManager dm = DataManager.getInstance();
		waitFor(() -> pk.status == PKScene.STATUS_PKING);
		assertEquals(dm.getUserNick(), pk.mMe.usernick);
		assertTrue(pk.mQuestionUrl.startsWith("http://media.example/mp3/"));
		// Pressing right as many times as the correct answer's index moves focus onto it.
		int right = rightAnswer();
		for (int i = 0; i < right; i++) {
			tv.command("right");
		}
		tv.command("ok");
		assertAnswered(0);
		assertTrue(pk.mMe.currscore > 0);

		waitFor(() -> pk.mRound == 1 && pk.status == PKScene.STATUS_PKING);
		int gold = dm.getScore();
		// down then ok picks the prop, and its dialog names the price in gold.
		tv.command("down");
		tv.command("ok");
		assertTrue(dialogText().startsWith("使用成功后将删除其中一个错误答案（消耗" + pk.mPropPrice + "个金币）"));
		tv.command("click 使用");
		// The prop hides one wrong answer, costs mPropPrice gold and leaves mPropState at 0. The
		// correct answer stays visible.
		waitFor(() -> visibleAnswers() == 3);
		assertEquals(gold - pk.mPropPrice, dm.getScore());
		assertEquals(0, pk.mPropState);
		right = rightAnswer();
		assertTrue(buttons()[right].getVisible());
		// Round 1 is answered wrong on purpose: one right moves focus off the correct answer when
		// it is the first visible button of the top row.
		tv.command("up");
		if (right == (pk.btn_a0.getVisible() ? 0 : 1)) {
			tv.command("right");
		}
		tv.command("ok");
		assertAnswered(1);

		waitFor(() -> pk.mRound == 2 && pk.status == PKScene.STATUS_PKING);
		// Round 2 is a super round. With no gold, using the prop shows a message about adverts
		// instead, and all four answers stay.
		assertTrue(pk.mSuper);
		dm.useScore(dm.getScore());
		tv.command("down");
		tv.command("ok");
		tv.command("click 使用");
		assertTrue(dialogText().contains("任意充值后不再显示广告"));
		assertEquals(4, visibleAnswers());
		tv.command("back");
		// Gold for one prop is restored, then button 3 is touched down and up. It is judged right
		// only if 3 is the correct answer.
		dm.addScore(dm.getPKGold());
		right = rightAnswer();
		pk.onTouchEvent(pk.btn_a3.m_x + 1, pk.btn_a3.m_y + 1, MotionEvent.ACTION_DOWN);
		pk.onTouchEvent(pk.btn_a3.m_x + 1, pk.btn_a3.m_y + 1, MotionEvent.ACTION_UP);
		assertAnswered(right == 3 ? 0 : 1);

		waitFor(() -> pk.status == PKScene.STATUS_PK_END);
		tv.pump(500);
		assertNull(tv.topDialog());
		int me = pk.mMe.currscore, other = pk.mPlayer.currscore;
		// mResultWin is 1 for a higher score, 0 for a lower one and 2 for a tie. Exactly one of
		// the win, lose and draw counters is saved.
		assertEquals(me > other ? 1 : me < other ? 0 : 2, pk.mResultWin);
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("guesssound", 0);
		assertEquals(1, saved.getInt("pkwin", 0) + saved.getInt("pklose", 0) + saved.getInt("pkdraw", 0));
		assertEquals(pk.mResultWin == 1 ? 1 : 0, saved.getInt("pkwin", 0));
		assertEquals(pk.mMe.pkscore, saved.getInt("pkscore", 0));
		assertTrue(dm.getRankPKScore() >= 1);

		// right then ok opens the PK board with this player's new score at its rank. left then ok
		// starts the next match in the same scene from round 0.
		tv.command("right");
		String board = board("ok");
		assertTrue(board, board.startsWith("对战排行榜 我的排名：" + dm.getRankPKScore() + ","));
		assertTrue(board, board.contains(", " + dm.getUserNick() + " " + pk.mMe.pkscore));
		tv.command("back");
		tv.command("left");
		tv.command("ok");
		waitFor(() -> pk.status == PKScene.STATUS_PK_READY || pk.status == PKScene.STATUS_PKING);
		assertEquals(0, pk.mRound);
		assertEquals(0, pk.mMe.currscore);
		assertTrue(game.scene == pk);
	}

	@Test
	public void aNextQuestionTakesItsRoundAndAnotherPlayersPictureReplacesTheHeadShown() throws Exception {
		startPk(true);
		waitFor(() -> pk.status == PKScene.STATUS_PKING && pk.mRound == 0);
		// An 8x8 bitmap is set as the opponent's head, so a replacement shows as a different
		// object.
		Bitmap head = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		pk.mPlayer.setHead(head);
		// A message with round 1, the same question URL and a new userpic goes straight to the
		// callback. The round advances and the head object is replaced.
		pk.mPKProtocolCallback.onReceive(new JSONObject().put("type", 3).put("room", new JSONObject().put("qround", 1))
				.put("question", new JSONObject().put("resurl", pk.mQuestionUrl))
				.put("player", new JSONObject().put("userpic", "http://media.example/head/2.png")));
		assertEquals(1, pk.mRound);
		assertNotSame(head, pk.mPlayer.getHead());
	}

	@Test
	public void aRefusalAServerCloseAndNoServerEachShowADialogBackToTheStart() throws Exception {
		startPk(false);
		waitFor(() -> tv.topDialog() != null);
		// A made-up session is refused with a login request, and confirming returns to the start.
		assertTrue(dialogText().startsWith("请先登录再参加对战"));
		backToStart();

		ProtocolManager.getInstance().mSession = session;
		pressPk();
		waitFor(() -> pk.status == PKScene.STATUS_PKING);
		// Stopping PkServer mid-match gives the disconnected dialog. While it stays stopped,
		// pressing PK again gives a network error.
		PkServer.stop();
		waitFor(() -> tv.topDialog() != null);
		assertTrue(dialogText().startsWith("网络连接已断开"));
		backToStart();

		pressPk();
		waitFor(() -> tv.topDialog() != null);
		assertTrue(dialogText().startsWith("网络错误"));
		backToStart();
	}

	/** Logged in (the notice closed), from the start screen to the PK scene; with a session no user holds unless loggedIn. */
	private void startPk(boolean loggedIn) throws Exception {
		login();
		tv.command("back");
		DataManager dm = DataManager.getInstance();
		session = ProtocolManager.getInstance().mSession;
		dm.setEnablePK(true);
		dm.setPKGold(10);
		dm.setPKMaxTimes(5);
		dm.addScore(100 - dm.getScore());
		ProtocolManager.getInstance().mSession = loggedIn ? session : "session";
		pressPk();
	}

	private void pressPk() throws Exception {
		tv.command("down");
		tv.command("ok");
		waitFor(() -> game.scene instanceof PKScene);
		pk = (PKScene) game.scene;
	}

	private void backToStart() throws Exception {
		tv.command("click 确定");
		assertNull(tv.topDialog());
		assertTrue(game.scene instanceof StartScene);
	}

	/** Waits for both replies to the round: the player's judged with error (0 right, 1 wrong). */
	private void assertAnswered(int error) throws Exception {
		waitFor(() -> pk.mMe.state == PKScene.PLAYER_REPLIED);
		assertEquals(error, pk.mMe.error);
		waitFor(() -> pk.mPlayer.state == PKScene.PLAYER_REPLIED);
	}

	private BaseButton[] buttons() {
		return new BaseButton[] { pk.btn_a0, pk.btn_a1, pk.btn_a2, pk.btn_a3 };
	}

	private int visibleAnswers() {
		int n = 0;
		for (BaseButton b : buttons()) {
			n += b.getVisible() ? 1 : 0;
		}
		return n;
	}

	/** The answer naming the question's sound, decoded from the bundled subjects as LevelManager does. */
	private int rightAnswer() throws Exception {
		String url = pk.mQuestionUrl;
		// The sound id is the URL's file name without its extension: ".../mp3/101.mp3" gives 101.
		int id = Integer.parseInt(url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.')));
		for (String file : new String[] { "life.dat", "music.dat" }) {
			JSONArray subjects = new JSONObject(GameUtils.getData(RuntimeEnvironment.getApplication(), file))
					.getJSONArray("subject");
			for (int lv = 0; lv < subjects.length(); lv++) {
				JSONObject s = subjects.getJSONObject(lv);
				String key = s.getString("key"), name = "";
				for (int i = 0; s.getInt("id") == id && i < s.getInt("num"); i++) {
					// Each character's position is three digits of key divided by 10 + (lv + 1 +
					// i) % 5. For lv 0 and i 0 the divisor is 11, so a key starting "033" picks
					// text's char 3.
					name += s.getString("text").charAt(Integer.parseInt(key.substring(3 * i, 3 * i + 3)) / (10 + (lv + 1 + i) % 5));
				}
				if (!name.isEmpty()) {
					// The first subject with this id decides. Its name's index in mAnswer is
					// returned, or -1 if the name is absent.
					return Arrays.asList(pk.mAnswer).indexOf(name);
				}
			}
		}
		// Returns -1 when no bundled subject has the id.
		return -1;
	}

	private String dialogText() {
		List<String> texts = new ArrayList<>();
		Tv.texts(tv.topDialog().getWindow().getDecorView(), texts);
		return String.join(" | ", texts);
	}
}
