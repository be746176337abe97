package com.talmevio.guesssound;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.talmevio.util.GameUtils;

import stubs.Tv;
import stubs.TvVisualizer;

/** The TV every game test runs on, switched off after each test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = { TvVisualizer.class, TvVisualizer.Player.class })
public abstract class GameTest {
	protected final Tv tv = new Tv();
	protected GameDelegateImpl game;

	/** Switches the TV on and waits out the splash and the login: the start screen shows. */
	protected GameDelegateImpl startGame() throws Exception {
		tv.start();
		tv.pump(2500);
		game = (GameDelegateImpl) MainActivity.sGameDelegate;
		for (int ms = 0; ms < 10000 && WaitDialog.aDialog != null; ms += 100) {
			tv.pump(100);
		}
		reaches(StartScene.class);
		return game;
	}

	/** Starts the game and waits until login has answered (the about URL it brings is stored). */
	protected void login() throws Exception {
		startGame();
		for (int i = 0; i < 50 && DataManager.getInstance().getAboutUrl().isEmpty(); i++) {
			tv.pump(100);
		}
		tv.pump(100);
	}

	/** Lets time pass until the draw thread has put a scene of this type on screen. */
	protected boolean reaches(Class<? extends Scene> type) throws Exception {
		for (int ms = 0; ms < 5000 && !type.isInstance(game.scene); ms += 100) {
			tv.pump(100);
		}
		return type.isInstance(game.scene);
	}

	/** From the start screen: the map opens, its dialogs (the check-in first) are closed and the level in front plays. */
	protected void playFromMap() throws Exception {
		tv.command("ok");
		waitFor(() -> game.scene instanceof MapScene && tv.topDialog() != null);
		while (tv.topDialog() != null) {
			tv.command("back");
		}
		tv.command("ok");
		assertTrue(reaches(PlayScene.class));
	}

	/** The texts of every dialog showing. */
	protected List<String> dialogTexts() {
		List<String> out = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				Tv.texts(d.getWindow().getDecorView(), out);
			}
		}
		return out;
	}

	/** Lets time pass until done, for 15 s at most. */
	protected void waitFor(BooleanSupplier done) throws Exception {
		for (int ms = 0; ms < 15000 && !done.getAsBoolean(); ms += 50) {
			tv.pump(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Opens a rank board with the command and reads it once loaded: title, my rank, then "nick score" per row. */
	protected String board(String command) throws Exception {
		tv.command(command);
		Dialog dialog = tv.topDialog();
		for (int i = 0; i < 30 && dialog.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) {
			tv.pump(100);
		}
		ListView list = dialog.findViewById(R.id.rank);
		StringBuilder s = new StringBuilder(((TextView) dialog.findViewById(R.id.textTitle)).getText() + " "
				+ ((TextView) dialog.findViewById(R.id.text_myrank)).getText());
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			RankDialog.RankItem row = (RankDialog.RankItem) list.getAdapter().getItem(i);
			s.append(", ").append(row.name).append(" ").append(row.star);
		}
		return s.toString();
	}

	@After
	public void off() {
		GameDelegateImpl running = game != null ? game : (GameDelegateImpl) MainActivity.sGameDelegate;
		if (running != null) {
			running.drawThread.running = false;
		}
		WaitDialog.hide();
		GameUtils.hideDialog();
		tv.off();
	}
}
