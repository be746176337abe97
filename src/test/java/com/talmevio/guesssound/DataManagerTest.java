/*
 * Exercises the DataManager singleton on Robolectric's application: VIP kept as an end time in
 * seconds, progress exported as a JSON ext and restored into a cleared store, and star counts per
 * category. The Before hook calls init before every test, so the singleton reloads from the app's
 * preferences.
 */
package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final DataManager data = DataManager.getInstance();

	@Before
	public void freshStore() {
		data.init(app);
	}

	@Test
	public void vipLastsWhileTheEndTimeIsAhead() {
		// Seconds, the unit the VIP end time uses. The delta of 2 allows for a second ticking
		// between this line and the getter.
		long now = System.currentTimeMillis() / 1000;
		data.setVipEndTime(now + 100);
		assertEquals(100, data.getVipLeftTime(), 2);
		assertTrue(data.isVip());

		data.setVipEndTime(now - 5);
		assertTrue(data.getVipLeftTime() < 0);
		assertFalse(data.isVip());

		// setVipLeftTime works the other way: 3600 left from now gives an end time of now + 3600.
		data.setVipLeftTime(3600);
		assertEquals(now + 3600, data.getVipEndTime(), 2);
	}

	@Test
	public void extCarriesTheProgressToAFreshStore() throws Exception {
		data.setLevelPassed(1, 0);
		data.setLevelPassed(2, 3);
		data.setLevelTipped(2, 3);
		data.setBoxOpened(1, 19);
		data.addToMediaDianbo(105);
		data.isToday(true);
		JSONObject ext = data.getGameDataExt().put("gold", 40);

		// Clearing the preferences and re-initialising shows the progress is gone first, so the
		// later asserts can only pass through updateDataWithExt.
		app.getSharedPreferences("guesssound", Context.MODE_PRIVATE).edit().clear().commit();
		data.init(app);
		assertFalse(data.isLevelPassed(1, 0));
		data.updateDataWithExt(ext);
		// Re-initialising after the update checks that the restored values survive a reload.
		data.init(app);

		assertTrue(data.isLevelPassed(1, 0) && data.isLevelPassed(2, 3));
		assertFalse(data.isLevelPassed(1, 3));
		assertTrue(data.isLevelTipped(2, 3));
		assertFalse(data.isLevelTipped(1, 0));
		assertTrue(data.isBoxOpened(1, 19));
		assertTrue(data.isInMediaDianbo(105));
		// Calling isToday(true) before the export leaves enable day 1 after the restore, and
		// isToday(false) then reads true.
		assertEquals(1, data.getEnableDay());
		assertTrue(data.isToday(false));
		assertEquals(40, data.getScore());
	}

	@Test
	public void starsCountPassedLevelsPerCategoryAndOverall() {
		assertEquals(0, data.getAllStarCount());
		data.setLevelPassed(1, 0);
		data.setLevelPassed(1, 1);
		// Passing index 1 of category 1 twice still counts one star, so the total is 3, not 4.
		data.setLevelPassed(1, 1);
		data.setLevelPassed(2, 4);

		assertEquals(2, data.getStarCount(1));
		assertEquals(1, data.getStarCount(2));
		assertEquals(0, data.getStarCount(3));
		assertEquals(3, data.getAllStarCount());
	}
}
