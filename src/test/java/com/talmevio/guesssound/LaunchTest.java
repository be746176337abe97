/*
 * Checks the launch order: Splash comes first, and after 2.5 s of pumped time MainActivity shows
 * with its game delegate on the start scene.
 */
package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends GameTest {

	@Test
	public void launchShowsTheStartScreenAfterTheSplash() throws Exception {
		tv.start();
		assertTrue(tv.top() instanceof com.talmevio.app.Splash);
		tv.pump(2500);
		assertTrue(tv.top() instanceof MainActivity);
		game = (GameDelegateImpl) MainActivity.sGameDelegate;
		assertTrue(reaches(StartScene.class));
		assertEquals(GameDelegateImpl.SCENE_START, game.mCurrentScene);
	}
}
