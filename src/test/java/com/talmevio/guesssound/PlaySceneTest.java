/*
 * Drives PlayScene through GameTest's tv remote to check one level of the 生活声音 category: the sound
 * and its visualizer, right and wrong answers, the paid tip and hint, a replayed passed level and
 * the WeChat share. Each test first calls playLevel, which resets LevelManager's category, marks
 * the first levels passed and opens the next one from the map, so play, data and levels all refer
 * to the same running game. Expected answers come from ANSWERS by sound id, and typing goes
 * through enter, which taps keyboard buttons at their centres. Gold and pass state are read back
 * from DataManager, and analytics from the stub agents' EVENTS lists.
 */
package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.talmevio.visualizer.VisualizerManage;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class PlaySceneTest extends GameTest {
	/**
	 * The category id of 生活声音, used for DataManager's pass and tip flags and matching the "1" in
	 * the analytics value "1:0" for level 0.
	 */
	private static final int LIFE = 1;
	/** life.dat's answers, for sound ids 101 on. */
	private static final String[] ANSWERS = { "猫叫", "狗叫", "鸡鸣", "鸟叫", "下雨", "打雷", "鼓掌", "敲门", "汽车喇叭", "火车",
			"流水", "海浪", "鞭炮", "电话铃", "闹钟", "口哨", "马蹄声", "打鼾", "咳嗽", "笑声", "哭声" };
	private final DataManager data = DataManager.getInstance();
	private final LevelManager levels = LevelManager.getInstance();
	/**
	 * Set by playLevel from game.scene, and every helper below reads it, so the helpers only work
	 * after playLevel.
	 */
	private PlayScene play;

	@Test
	public void theSoundPlaysAndTheRightAnswerIsRewardedThenTheNextLevelFollows() throws Exception {
		VisualizerManage.ENABLE_VISUALIZER = true; // as in a new process: a PK match turns it off
		playLevel(0);
		// The screenshot only shows bars once the visualizer is playing, and pump(300) then lets
		// frames be drawn.
		waitFor(() -> play.visualizerManage.isPlay());
		tv.pump(300);
		File shot = File.createTempFile("level", ".png");
		tv.shot(shot.getPath());
		Bitmap screen = BitmapFactory.decodeFile(shot.getPath());
		// Counts the pixels inside visualizerRect that are strongly blue (blue above 180, red
		// below 100); a single one is enough to pass.
		int bars = 0;
		for (int x = play.visualizerRect.left; x < play.visualizerRect.right; x++) {
			for (int y = play.visualizerRect.top; y < play.visualizerRect.bottom; y++) {
				bars += Color.blue(screen.getPixel(x, y)) > 180 && Color.red(screen.getPixel(x, y)) < 100 ? 1 : 0;
			}
		}
		assertTrue("the visualizer drew its bars while the sound played", bars > 0);
		byte[] sound = Files.readAllBytes(new File(play.visualizerManage.getSoundPath()).toPath());
		// Masking the second byte with 0xE0 keeps its top three bits, so the value equals 0xFFE0
		// only when the file's first eleven bits are all ones.
		assertEquals("MPEG frame sync", 0xFFE0, ((sound[0] & 0xFF) << 8 | sound[1] & 0xE0));
		String answer = answer();
		enter(answer);
		assertEquals(answer, slots());
		// Gold starts at 0 in these tests, so one correct answer leaves exactly 1.
		assertEquals(1, data.getScore());
		assertTrue(data.isLevelPassed(LIFE, 0));
		// UMGameAgent stores events as "id=value", so this checks for a LevelPass event with the
		// category and level.
		assertTrue(UMGameAgent.EVENTS.contains("LevelPass=1:0"));
		waitFor(() -> play.status == PlayScene.STATUS_FINISH);
		// A hint tap on a finished level must open no dialog; ok then moves on to level 1 with
		// empty slots.
		tapHint();
		assertEquals(null, tv.topDialog());
		tv.command("ok");
		assertEquals(1, levels.getPlayLevel());
		assertEquals("", slots());
	}

	@Test
	public void aWrongAnswerIsMarkedWrongAndATapOnASlotClearsIt() throws Exception {
		playLevel(0);
		// Builds a wrong answer of the answer's length from keyboard letters not in the answer,
		// taken in button order; a two-letter answer takes the first two keys that don't match.
		String wrong = "";
		for (int i = 0; wrong.length() < answer().length(); i++) {
			String letter = play.textButton[i].getText();
			wrong += answer().contains(letter) ? "" : letter;
		}
		enter(wrong);
		assertEquals(PlayScene.STATUS_ERROR, play.status);
		assertEquals(0, data.getScore());
		assertFalse(data.isLevelPassed(LIFE, 0));
		assertTrue(UMGameAgent.EVENTS.isEmpty());
		// Clearing the first slot leaves the slots reading wrong without its first letter and puts
		// the scene back to input.
		tap(play.showButton[0], play.showBgImage.getWidth(), play.showBgImage.getHeight());
		assertEquals(wrong.substring(1), slots());
		assertEquals(PlayScene.STATUS_INPUT, play.status);
	}

	@Test
	public void aTipShowsOneLetterForTenGoldAndWithoutThemOpensTheShop() throws Exception {
		playLevel(0);
		// With no gold, confirming the 10-gold tip opens the shop and reveals nothing; after back
		// and 10 gold it reveals the first letter and spends all 10.
		tapTip();
		assertTrue(dialogTexts().contains("使用成功后将显示正确答案中的一个文字（消耗10个金币）。"));
		tv.command("click 使用");
		assertShop();
		assertEquals("", slots());
		tv.command("back");
		data.addScore(10);
		tapTip();
		tv.command("click 使用");
		assertEquals(answer().substring(0, 1), slots());
		assertEquals(0, data.getScore());
	}

	@Test
	public void aHintCostsFiveGoldUnlessVipOrAlreadyHinted() throws Exception {
		playLevel(0);
		String help = levels.getHelpText();
		// Four states are checked in turn: no gold opens the shop, VIP time shows the help at
		// once, 5 gold is spent once, and an already hinted level shows the help again for free.
		tapHint();
		assertTrue(dialogTexts().contains("使用成功后会给出提示，具体答案还需要自己猜哦（消耗5个金币，VIP免费）。"));
		tv.command("click 使用");
		assertShop();
		tv.command("back");
		data.setVipLeftTime(3600);
		tapHint();
		assertEquals(List.of(help, "确定"), dialogTexts());
		tv.command("back");
		// A negative VIP time ends VIP, so the next hint is charged.
		data.setVipLeftTime(-1);
		data.addScore(5);
		tapHint();
		tv.command("click 使用");
		assertEquals(List.of(help, "确定"), dialogTexts());
		assertEquals(0, data.getScore());
		tv.command("back");
		tapHint();
		assertEquals(List.of(help, "确定"), dialogTexts());
		assertTrue(data.isLevelTipped(LIFE, 0));
	}

	@Test
	public void aPassedLevelGivesTipAndHintFreeAndNoRewardAndTheLastLevelEndsTheCategory() throws Exception {
		// Passing levels 0 to 20 leaves level 20, the last of the 21 answers, to be played.
		playLevel(21);
		assertEquals(20, levels.getPlayLevel());
		int gold = data.getScore();
		tapHint();
		assertEquals(List.of(levels.getHelpText(), "确定"), dialogTexts());
		tv.command("back");
		tapTip();
		String answer = answer();
		assertEquals(answer.substring(0, 1), slots());
		enter(answer.substring(1));
		// Nothing is paid or reported for an already passed level; finishing the last one returns
		// to StartScene with the category-cleared dialog.
		assertEquals(gold, data.getScore());
		assertTrue(UMGameAgent.EVENTS.isEmpty());
		waitFor(() -> play.status == PlayScene.STATUS_FINISH);
		tv.command("ok");
		assertTrue(reaches(StartScene.class));
		assertTrue(dialogTexts().contains("恭喜您，\"生活声音\"已通关！请继续下一个挑战。"));
	}

	@Test
	public void theHelpDialogSharesTheSoundThroughWeChat() throws Exception {
		playLevel(0);
		assertTrue(MainActivity.sMMSdk instanceof MMSDKImpl);
		// Cleared first, so the list holds only the share's event.
		MobclickAgent.EVENTS.clear();
		tap(play.helpButton, play.helpImage.getWidth(), play.helpImage.getHeight());
		assertEquals(List.of("分享到朋友圈", "分享给好友", "取消"), dialogTexts());
		tv.command("click 分享给好友");
		assertEquals(List.of("WxShare"), MobclickAgent.EVENTS);
		assertEquals(null, tv.topDialog());
	}

	/** Opens the map of 生活声音 with its first levels passed, closes its dialogs and plays the level chosen. */
	private void playLevel(int passed) throws Exception {
		// LevelManager is a singleton kept between tests, so -1 is set before startGame to reopen
		// the category from scratch.
		levels.mLevelType = -1;
		startGame();
		for (int i = 0; i < passed; i++) {
			data.setLevelPassed(LIFE, i);
		}
		// Cleared after the levels are marked passed, so EVENTS holds only what the played level
		// reports.
		UMGameAgent.EVENTS.clear();
		playFromMap();
		play = (PlayScene) game.scene;
		// Waits until status leaves 0, so no test taps the scene before it has entered one of its
		// states.
		waitFor(() -> play.status != 0);
	}

	private String answer() {
		// Sound ids start at 101, so id 101 maps to ANSWERS[0]; an id outside 101 to 121 throws.
		return ANSWERS[levels.getCurrentSoundId() - 101];
	}

	private void enter(String letters) throws Exception {
		waitFor(() -> play.status == PlayScene.STATUS_INPUT);
		// split("") yields single characters, and each keyboard button whose text equals one is
		// tapped.
		for (String letter : letters.split("")) {
			for (RunTextButton key : play.textButton) {
				if (key.getText().equals(letter)) {
					tap(key, key.m_width, key.m_height);
				}
			}
		}
	}

	private String slots() {
		String s = "";
		for (TextButton slot : play.showButton) {
			s += slot.getText();
		}
		return s;
	}

	private void tapTip() throws Exception {
		tap(play.tipButton, play.tipImage.getWidth(), play.tipImage.getHeight());
	}

	private void tapHint() throws Exception {
		tap(play.tip2Button, play.tip2Image.getWidth(), play.tip2Image.getHeight());
	}

	private void tap(BaseButton button, float width, float height) throws Exception {
		// Taps the centre from the top-left corner: a button at x 100 with width 80 is tapped at x
		// 140.0.
		tv.command("tap " + (button.m_x + width / 2) + " " + (button.m_y + height / 2));
	}

	private void assertShop() {
		// The shop is recognised by its payitem2 view.
		assertTrue(tv.topDialog().findViewById(R.id.payitem2) != null);
	}
}
