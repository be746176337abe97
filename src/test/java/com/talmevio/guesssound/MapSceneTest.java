/*
 * Tests the level map of category 1 with keys and taps: which level the keys pick, that only
 * levels up to one past the last passed open, and the box tied to level 20. openMap passes the
 * first levels, enters the map and reads the map's point file. pointX and pointY then turn a
 * level's map point into screen coordinates from the scene's scroll position and scale.
 */
package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;



import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


public class MapSceneTest extends GameTest {
	/**
	 * LIFE is the category id given to setLevelPassed. BOX_LEVEL is the zero-based index of level
	 * 20.
	 */
	private static final int LIFE = 1, BOX_LEVEL = 19;
	private final DataManager data = DataManager.getInstance();
	private MapScene map;
	private final MapData points = new MapData();

	@Test
	public void aLevelChosenByKeysOpens() throws Exception {
		openMap(3);
		assertTrue(dialogTexts().contains("点击领取"));
		tv.command("back");
		// With indices 0 to 2 passed, left moves focus to index 2, which is the level that then
		// opens.
		tv.command("left");
		tv.command("ok");
		assertTrue(reaches(PlayScene.class));
		assertEquals(2, LevelManager.getInstance().getPlayLevel());
	}

	@Test
	public void onlyLevelsUpToTheLastPassedPlusOneOpen() throws Exception {
		openMap(3);
		tv.command("back");
		// Two rights leave focus at 3, the highest index that is open when 0 to 2 are passed.
		tv.command("right");
		tv.command("right");
		assertEquals(3, LevelManager.getInstance().getPlayLevel());
		// A tap on index 4 is refused by toast, and the map stays.
		tap(pointX(4), pointY(4));
		assertEquals("请先通过上一关", ShadowToast.getTextOfLatestToast());
		assertTrue(game.scene instanceof MapScene);
		tap(pointX(2), pointY(2));
		assertTrue(reaches(PlayScene.class));
		assertEquals(2, LevelManager.getInstance().getPlayLevel());
	}

	@Test
	public void aPassedBoxOpensOnEntryOnce() throws Exception {
		// With 20 levels passed, entering the map opens the box at once for 20 gold. Leaving and
		// re-entering grants no more.
		openMap(BOX_LEVEL + 1);
		assertEquals(20, data.getScore());
		assertTrue(data.isBoxOpened(LIFE, BOX_LEVEL));
		assertTrue(dialogTexts().contains("宝箱已开启，恭喜获得金币20个"));
		while (tv.topDialog() != null) {
			tv.command("back");
		}
		tv.command("back");
		assertTrue(reaches(StartScene.class));
		tv.command("ok");
		waitFor(() -> game.scene instanceof MapScene && tv.topDialog() != null);
		assertEquals(20, data.getScore());
	}

	@Test
	public void theDrawnBoxOpensByTapOnceItsLevelIsPassed() throws Exception {
		openMap(BOX_LEVEL);
		// drawLevel hangs the box 96 map units above level 20's point; tap its upper right part
		float x = pointX(BOX_LEVEL) + map.map_box.getWidth() / 4f;
		// y comes from mDataX the same way pointY reads it, minus the 96 units, moved up by a
		// quarter of the box's height.
		float y = (points.mDataX[BOX_LEVEL] - 96) * map.mScale - map.map_box.getHeight() / 4f;
		tap(x, y);
		// Before level 20 is passed, the tap is refused. Once it is passed, the tap gives 20 gold,
		// and a third tap only reports the box as opened, leaving gold unchanged.
		assertEquals("请先通过第20关再来开启", ShadowToast.getTextOfLatestToast());
		data.setLevelPassed(LIFE, BOX_LEVEL);
		tap(x, y);
		assertEquals("恭喜获得金币20个", ShadowToast.getTextOfLatestToast());
		assertEquals(20, data.getScore());
		tap(x, y);
		assertEquals("宝箱已开启", ShadowToast.getTextOfLatestToast());
		assertEquals(20, data.getScore());
	}

	/** Starts the TV with the first levels of 生活声音 passed and opens its map; the check-in dialog shows. */
	private void openMap(int passed) throws Exception {
		LevelManager.getInstance().mLevelType = -1;
		startGame();
		for (int i = 0; i < passed; i++) {
			data.setLevelPassed(LIFE, i);
		}
		tv.command("ok");
		waitFor(() -> game.scene instanceof MapScene && tv.topDialog() != null);
		map = (MapScene) game.scene;
		// Loads the level points from Map/map000.zmm for the coordinate helpers.
		points.readData(tv.top(), "Map/map000.zmm");
	}

	private float pointX(int i) {
		// mDataY gives the horizontal position. Subtracting mCurrentPos removes the map's scroll
		// before scaling.
		return (points.mDataY[i] - map.mCurrentPos) * map.mScale;
	}

	private float pointY(int i) {
		return points.mDataX[i] * map.mScale;
	}

	private void tap(float x, float y) throws Exception {
		tv.command("tap " + x + " " + y);
	}
}
