/*
 * Exercises the start screen and the parts behind it: category choice and locking, LevelManager
 * loading a life.dat with mixed subject difficulties, BaseScrollList's touch selection,
 * BitmapPool, the info and exit flows, StartScene.startPK's checks and MainActivity's channel
 * flags. Scene tests press keys through GameTest's tv remote and check where reaches lands; the
 * others build a plain Activity and call the managers directly after init. Static state changed by
 * a test, such as the LevelManager singleton or MainActivity's flags, is reset or restored inside
 * that test.
 */
package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;

import com.talmevio.util.BitmapPool;
import com.talmevio.util.GameUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.Tv;

public class StartSceneTest extends GameTest {

	@Test
	public void anOpenCategoryOpensItsMapALockedOneNamesTheCategoryThatOpensIt() throws Exception {
		LevelManager.getInstance().mLevelType = -1; // the singleton outlives earlier tests
		startGame();
		// The category to the right is locked, so ok only shows a toast naming the category that
		// opens it and stays on the start scene with no category chosen.
		tv.command("right");
		tv.command("ok");
		assertTrue(ShadowToast.showedToast("通关\"生活声音\"后开启"));
		assertEquals(GameDelegateImpl.SCENE_START, game.mCurrentScene);
		assertEquals(-1, LevelManager.getInstance().getCurrentType());

		// Back on 生活声音, ok opens its map and makes type 1 current.
		tv.command("left");
		tv.command("ok");
		assertTrue(reaches(MapScene.class));
		assertEquals(1, LevelManager.getInstance().getCurrentType());
	}

	@Test
	public void anUnknownCategoryIsLockedAndEveryLevelOfABlockOfMixedDiffsGetsASubject() throws Exception {
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		DataManager.getInstance().init(context);
		LevelManager levels = LevelManager.getInstance();
		levels.init(context);
		// An id with no category counts as locked, and switchTo refuses it.
		assertTrue(levels.isLocked(99));
		assertFalse(levels.switchTo(99));

		// the first block: nine subjects of diff 5 and one that fits any place
		JSONObject life = new JSONObject(GameUtils.getData(context, "life.dat"));
		JSONArray subjects = life.getJSONArray("subject");
		for (int i = 0; i < 9; i++) {
			subjects.getJSONObject(i).put("diff", 5);
		}
		// The edited JSON is written as life.dat in the cache directory before switchTo(1); every
		// level index below getLevelCount must then have a subject.
		Files.write(new File(context.getCacheDir(), "life.dat").toPath(), life.toString().getBytes("UTF-8"));
		assertTrue(levels.switchTo(1));
		for (int i = 0; i < levels.getLevelCount(); i++) {
			assertNotNull(levels.getLevelSubject(i));
		}
	}

	@Test
	public void aTapBesideTheMiddleOfTheCategoryListTurnsItFocusedOrNot() {
		BaseScrollList list = new BaseScrollList(0, 0, 300, 100, 100, 100);
		list.setItemCount(5);
		// The same tap must move the selection whether or not the list has focus.
		for (boolean focused : new boolean[] { true, false }) {
			list.setSelect(0);
			list.onChangeSelect(focused);
			// A down (0) then up (1) at (250, 50), to the right of the list's middle, moves the
			// selection from 0 to 1.
			list.onTouchEvent(250, 50, 0);
			list.onTouchEvent(250, 50, 1);
			assertEquals(1, list.getSelect());
		}
	}

	@Test
	public void aBitmapScaledToItsOwnSizeAndOneOfAChildPoolCanBeDrawn() {
		BitmapPool pool = new BitmapPool(RuntimeEnvironment.getApplication());
		// A scale of 1.001 is almost the bitmap's own size, and the result must not be recycled; a
		// pool built from another pool must still return a bitmap.
		assertFalse(pool.addBitmap(R.drawable.score, 1.001f).isRecycled());
		assertNotNull(new BitmapPool(pool).addBitmap(R.drawable.star));
	}

	@Test
	public void theInfoButtonOpensTheInfoScreenAndBackReturnsToTheStart() throws Exception {
		startGame();
		// From the start screen, down, down, right, right lands on the info button.
		for (String key : new String[] { "down", "down", "right", "right", "ok" }) {
			tv.command(key);
		}
		assertTrue(reaches(InfoScene.class));
		tv.command("back");
		assertTrue(reaches(StartScene.class));
	}

	@Test
	public void backAsksBeforeExitingCancelKeepsTheGameQuitEndsIt() throws Exception {
		startGame();
		Activity main = tv.top();
		// Back opens the exit dialog; 取消 closes it and leaves the activity running, while 退出
		// finishes it and kills the process.
		tv.command("back");
		assertTrue(dialogText().startsWith("亲，真的真的要退出游戏了吗？"));
		tv.command("click 取消");
		assertNull(tv.topDialog());
		assertFalse(main.isFinishing());

		tv.command("back");
		tv.command("click 退出");
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void startPKRunsOnlyWhenPKIsOpenAffordableAndMatchesAreLeft() {
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		DataManager dm = DataManager.getInstance();
		dm.init(context);
		// A one-element array lets the lambda count runs, showing whether startPK called match.
		int[] runs = { 0 };
		Runnable match = () -> runs[0]++;

		// The checks come in order: PK closed, gold under PKGold (19 of 20), no matches left (max
		// 0), each with its own dialog; match runs only once 3 matches are allowed.
		StartScene.startPK(context, null, match);
		assertEquals("对战暂未开放，请稍后再来", dialogText());

		dm.setEnablePK(true);
		dm.setPKGold(20);
		dm.setPKMaxTimes(0);
		dm.addScore(19);
		StartScene.startPK(context, null, match);
		assertEquals("金币不足20个，无法参加对战", dialogText());

		dm.addScore(1);
		StartScene.startPK(context, null, match);
		assertEquals("今天的对战次数已用完，请明天再来", dialogText());
		assertEquals(0, runs[0]);

		dm.setPKMaxTimes(3);
		StartScene.startPK(context, null, match);
		assertEquals(1, runs[0]);
	}

	@Test
	public void channelFlagsHideTheAboutPageAndTheShopFromAVip() throws Exception {
		MainActivity.sIsNoAboutCode = true;
		MainActivity.sShowShopAtVIP = false;
		// The flags are static, so the finally block sets them back to false and true for later
		// tests.
		try {
			startGame();
			// With sIsNoAboutCode set, down, down, left, ok reaches InfoScene, unlike the info
			// test's route to the right.
			for (String key : new String[] { "down", "down", "left", "ok" }) {
				tv.command(key);
			}
			assertTrue(reaches(InfoScene.class));
			tv.command("back");
			assertTrue(reaches(StartScene.class));

			// With VIP time set and sShowShopAtVIP false, up then ok leads to the map.
			DataManager.getInstance().setVipLeftTime(3600);
			tv.command("up");
			tv.command("ok");
			assertTrue(reaches(MapScene.class));
		} finally {
			MainActivity.sIsNoAboutCode = false;
			MainActivity.sShowShopAtVIP = true;
		}
	}

	private String dialogText() {
		List<String> texts = new ArrayList<>();
		Tv.texts(tv.topDialog().getWindow().getDecorView(), texts);
		// Returns the first text in the top dialog's view tree; it fails when no dialog is open or
		// the dialog has no text.
		return texts.get(0);
	}
}
