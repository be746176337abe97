package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.Tv;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LaunchTest {
	private final Tv tv = new Tv();

	@After
	public void off() {
		GameDelegateImpl game = (GameDelegateImpl) MainActivity.sGameDelegate;
		if (game != null) {
			game.dt.flag = false;
		}
		tv.off();
	}

	@Test
	public void launchShowsTheStartScreenAfterTheSplash() throws Exception {
		tv.start();
		assertTrue(tv.top() instanceof com.talmevio.app.Splash);
		tv.pump(2500);
		assertTrue(tv.top() instanceof MainActivity);
		GameDelegateImpl game = (GameDelegateImpl) MainActivity.sGameDelegate;
		assertTrue(game.scene instanceof StartScene);
		assertEquals(GameDelegateImpl.SCENE_START, game.mCurrentScene);
	}
}
