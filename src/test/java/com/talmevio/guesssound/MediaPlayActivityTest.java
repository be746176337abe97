/*
 * Checks how MediaPlayActivity handles back. play builds the activity with url and type extras.
 * While it is loading, a ProgressDialog shows and back finishes the activity at once. Once the
 * VideoView reports prepared and the media controller is bound, back shows the controller instead
 * of leaving. Back on the controller then opens a confirmation dialog, whose bt1 finishes the
 * activity. The After hook hides GameUtils' dialog so that it does not carry into the next test.
 */
package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.talmevio.util.GameUtils;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayActivityTest {
	/**
	 * A single key-down event, reused for both the activity and the controller.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@After
	public void closeDialogs() {
		GameUtils.hideDialog();
	}

	private MediaPlayActivity play(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayActivity.class)
				.putExtra("url", "http://media.example/music/101.mp3").putExtra("type", type);
		return Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
	}

	@Test
	public void backWhileLoadingLeavesAndBackWhilePlayingAsksFirst() throws Exception {
		MediaPlayActivity loading = play("mp3");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		loading.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(loading.isFinishing());

		MediaPlayActivity playing = play("mp3");
		VideoView video = playing.findViewById(R.id.video_view);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// The controller is private, so reflection reads the one the activity made.
		Field field = MediaPlayActivity.class.getDeclaredField("mMediaController");
		field.setAccessible(true);
		MediaController controller = (MediaController) field.get(playing);
		// a device's VideoView hands itself to the controller once its player is open
		controller.setMediaPlayer(video);
		playing.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertFalse(playing.isFinishing());
		assertTrue(controller.isShowing());
		// Back delivered to the controller, not the activity, raises the question whether to stop
		// playback.
		controller.dispatchKeyEvent(BACK);
		assertEquals("是否中断当前播放", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.d_title)).getText());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt1).performClick();
		assertTrue(playing.isFinishing());
	}
}
