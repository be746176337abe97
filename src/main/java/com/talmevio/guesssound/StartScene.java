/*
 * Runs the start screen: it lays out a top bar, a three-wide category carousel and two rows of
 * four buttons, paints them, and maps touches and D-pad keys onto one focused item. The focused
 * item is held as an id: ITEM_LIST, ITEM_SHOP or a button index from 0 to 7, with setSelItem
 * keeping the id and the scene's selected control in step. Confirming the item through a completed
 * tap or the centre key calls callAction, which posts the matching scene change or dialog to the
 * UI thread. onStart must run before painting or input, since it builds the bitmaps, list and
 * buttons that the other methods use.
 */
package com.talmevio.guesssound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.talmevio.util.DisplayUtil;
import com.talmevio.util.GameUtils;

/**
 * Start screen: the player's head, nick, title and gold in the top bar, the shop at its right,
 * the categories in a scroll list, and two rows of four buttons below it.
 */
@SuppressLint("WrongCall") public class StartScene extends Scene
{
	/**
	 * Negative so these ids never clash with the button indices 0 to 7 that share mSelItemId.
	 */
	static final int ITEM_LIST = -1;
	static final int ITEM_SHOP = -2;
	static final String[] BUTTON_TEXT = { "PK对战", "星星排行", "财富排行", "对战排行",
			"我的收藏", "修改昵称", "游戏信息", "关于我们" };

	private Bitmap bg, map_title, head_bg, default_head, scoreImage;
	private BaseButton scoreButton;
	private TextButton[] buttons;
	private BaseScrollList mList;
	private LevelManager.ContentItem[] mItems;
	private Paint textPaint;
	private int mSelItemId = ITEM_LIST;
	/**
	 * The list selection taken on ACTION_DOWN, or -1 when that press scrolled to a different item,
	 * so ACTION_UP only opens a category that was already in the middle.
	 */
	private int mTapSelect = -1;
	private float mHeadSize, mCoverSize;

	public StartScene(Context context, int vScreenWidth, int vScreenHeight, GameDelegate callback)
	{
		super(context, vScreenWidth, vScreenHeight, callback);
	}

	/**
	 * PK needs pkshow on, at least pkgold gold and matches left (pktimes), all from login.
	 */
	public static void startPK(Context context, GameDelegate callback, Runnable runnable)
	{
		// The checks run in order, so only the first failing rule is reported: with a score of 50
		// and a PK gold of 100, the player is told that 100 gold are needed.
		DataManager dm = DataManager.getInstance();
		if (!dm.isEnablePK()) {
			GameUtils.showOk(context, "对战暂未开放，请稍后再来");
		} else if (dm.getScore() < dm.getPKGold()) {
			GameUtils.showOk(context, "金币不足" + dm.getPKGold() + "个，无法参加对战");
		} else if (dm.getPKMaxTimes() <= 0) {
			GameUtils.showOk(context, "今天的对战次数已用完，请明天再来");
		} else {
			runnable.run();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		float rscale = mResScale;
		mBitmapPool.setSearchPath(m_context.getCacheDir().getAbsolutePath());
		bg = mBitmapPool.addBitmap(R.drawable.bg, (int) m_ScreenWidth, (int) m_ScreenHeight, true);
		map_title = mBitmapPool.addBitmap(R.drawable.map_title, (int) m_ScreenWidth, (int) m_ScreenHeight/8, true);
		// The head size scales with the resource scale, e.g. 128 * 1.5 = 192; the background and
		// default head are 2% larger, and drawRoundHead clips the head to 0.9 of this size.
		mHeadSize = 128 * rscale;
		int head_bg_size = (int) (mHeadSize * 1.02f);
		head_bg = mBitmapPool.addBitmap(R.drawable.head_bg, head_bg_size, head_bg_size);
		default_head = mBitmapPool.addBitmap(R.drawable.default_head, head_bg_size, head_bg_size);
		scoreImage = mBitmapPool.addBitmap(R.drawable.score, rscale);
		// The right edge sits at 49/50 of the width and the vertical centre at 100/1600 of the
		// height, the same centre that the gold text rect uses in onPaint.
		scoreButton = new BaseButton(scoreImage, m_ScreenWidth*49.f/50.f-scoreImage.getWidth(), m_ScreenHeight*100/1600.f-scoreImage.getHeight()/2);
		scoreButton.setSelectBitmap(mBitmapPool.addBitmap(R.drawable.score_sel, rscale));

		textPaint = new Paint();
		textPaint.setAntiAlias(true);

		// Three items show, the selected one in the middle.
		float itemW = m_ScreenWidth / 4, itemH = m_ScreenHeight * 0.42f;
		// The cover is a square 85% of the smaller of the item width and 80% of its height,
		// leaving room for the name beneath.
		mCoverSize = Math.min(itemW, itemH * 0.8f) * 0.85f;
		// The list is centred: with a width of 1280, itemW is 320, the list is 960 wide and starts
		// at x = 160.
		mList = new BaseScrollList((m_ScreenWidth - 3 * itemW) / 2, m_ScreenHeight * 0.2f, 3 * itemW, itemH, itemW, itemH);
		mList.setBaseScrollListCallback(new BaseScrollList.BaseScrollListCallback() {
			@Override
			public void updateUI() {
				mItems = mLevelManager.getContentItems();
				if (mItems == null)
					mItems = new LevelManager.ContentItem[0];
				mList.setItemCount(mItems.length);
			}

			@Override
			public void paintItem(Canvas canvas, int index, float x, float y, float w, float h, Paint paint) {
				paintCategory(canvas, mItems[index], index == mList.getSelect(), x, y, w, h);
			}
		});
		mList.UpdateUI();
		// Falls back to the default type when no type is current; if no item matches, the list
		// selection stays as it was, and if several match, the last one wins.
		int type = mLevelManager.getCurrentType() >= 0 ? mLevelManager.getCurrentType() : mLevelManager.getDefaultLevelType();
		for (int i = 0; i < mItems.length; i++) {
			if (mItems[i].type == type)
				mList.setSelect(i);
		}

		// Two rows of four: row 0 holds buttons 0-3, row 1 buttons 4-7.
		Bitmap text_bg = mBitmapPool.addBitmap(R.drawable.text_bg);
		Bitmap text_bg_sel = mBitmapPool.addBitmap(R.drawable.text_bg_sel);
		float btnW = m_ScreenWidth / 6, btnH = m_ScreenHeight / 10;
		// Four buttons with three gaps of a quarter button make 4.75 widths; with a width of 1200,
		// btnW is 200, startX is 125, and the buttons start at 125, 375, 625 and 875, leaving 125
		// on each side.
		float startX = (m_ScreenWidth - 4.75f * btnW) / 2;
		buttons = new TextButton[BUTTON_TEXT.length];
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = new TextButton(text_bg, startX + (i % 4) * 1.25f * btnW,
					m_ScreenHeight * 0.68f + (i / 4) * 1.3f * btnH, btnW, btnH, BUTTON_TEXT[i]);
			buttons[i].setSelectBitmap(text_bg_sel);
		}
		// Gives the carousel focus at first, so the keys turn the list until the player moves away
		// from it.
		setSelItem(ITEM_LIST);
	}

	@Override
	public void updateUIData()
	{
		mList.UpdateUI();
	}

	private void paintCategory(Canvas canvas, LevelManager.ContentItem item, boolean selected, float x, float y, float w, float h)
	{
		float cx = x + (w - mCoverSize) / 2, cy = y + h * 0.05f;
		RectF coverRect = new RectF(cx, cy, cx + mCoverSize, cy + mCoverSize);
		// Covers are looked up by the item's localname plus ".png", from the cache dir set as the
		// search path in onStart; when none loads, only the frame and name are drawn.
		Bitmap cover = mBitmapPool.addBitmap(item.localname + ".png", (int) mCoverSize, (int) mCoverSize);
		if (cover != null)
			canvas.drawBitmap(cover, cx, cy, null);
		boolean locked = mLevelManager.isLocked(item.type);
		if (locked) {
			// A black fill at alpha 0xA0 darkens a locked cover.
			textPaint.setColor(0xA0000000);
			canvas.drawRect(coverRect, textPaint);
		}
		if (selected) {
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setStrokeWidth(6 * mResScale);
			// Yellow shows that the carousel has key focus, and white marks the middle item when
			// focus is elsewhere.
			textPaint.setColor(m_selectButton == mList ? Color.YELLOW : Color.WHITE);
			canvas.drawRect(coverRect, textPaint);
			// Resetting to FILL matters because textPaint is shared, and the name drawn next and
			// everything onPaint draws afterwards would otherwise come out as outlines.
			textPaint.setStyle(Paint.Style.FILL);
		}
		// Text sizes scale with m_ScreenSize over 480, so 22 becomes 44 at a screen size of 960.
		textPaint.setTextSize(22 * m_ScreenSize / 480);
		textPaint.setColor(locked ? Color.GRAY : Color.WHITE);
		DisplayUtil.drawText(new RectF(x, cy + mCoverSize, x + w, y + h), item.name + (locked ? "(未开启)" : ""),
				textPaint, Paint.Align.CENTER, 0, canvas);
	}

	@Override
	public void onPaint(Canvas canvas, Paint paint)
	{
		canvas.drawBitmap(bg, 0, 0, null);
		canvas.drawBitmap(map_title, 0, 0, null);

		Bitmap head = mDataManager.getUserHead();
		// The head is centred vertically in the title bar, with the nick in the bar's upper half
		// and the title in its lower half, both within the left half of the screen.
		float headX = mHeadSize * 0.8f, headY = map_title.getHeight() / 2f;
		GameUtils.drawRoundHead(canvas, head_bg, head != null ? head : default_head, headX, headY, mHeadSize * 0.9f, null);
		float textX = headX + mHeadSize * 0.6f;
		textPaint.setColor(Color.rgb(0, 255, 0));
		textPaint.setTextSize(18 * m_ScreenSize / 480);
		DisplayUtil.drawText(new RectF(textX, 0, m_ScreenWidth / 2, headY), mDataManager.getUserNick(), textPaint, Paint.Align.LEFT, 0, canvas);
		textPaint.setColor(Color.rgb(255, 255, 0));
		DisplayUtil.drawText(new RectF(textX, headY, m_ScreenWidth / 2, headY * 2), mDataManager.getUserTitle(), textPaint, Paint.Align.LEFT, 0, canvas);

		if (isOffered(ITEM_SHOP))
			scoreButton.onPaint(canvas, textPaint);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(20 * m_ScreenSize / 480);
		// The gold number is centred over the right 60% of the score image, and this rect is
		// vertically centred on 100/1600 of the height, like scoreButton.
		RectF dst = new RectF(m_ScreenWidth*49.f/50.f-scoreImage.getWidth()*0.6f, 0, m_ScreenWidth*49.f/50.f, 200*m_ScreenHeight/1600.f);
		DisplayUtil.drawText(dst, "" + NumberItem.getShowValue(mDataManager.getScore()), textPaint, Paint.Align.CENTER, 0, canvas);

		mList.onPaint(canvas, textPaint);

		textPaint.setColor(Color.BLACK);
		// Buttons that are not offered are neither drawn nor, in onTouchEvent, hit-tested.
		for (int i = 0; i < buttons.length; i++)
			if (isOffered(i))
				buttons[i].onPaint(canvas, textPaint);
	}

	// The shibo channel offers no shop to a VIP; the leshi/letv channels no about page.
	private boolean isOffered(int itemId)
	{
		// ITEM_LIST falls into the second branch and is always offered, because only button 7 can
		// be switched off there.
		return itemId == ITEM_SHOP ? MainActivity.sShowShopAtVIP || !mDataManager.isVip()
				: itemId != 7 || !MainActivity.sIsNoAboutCode;
	}

	private void setSelItem(int itemId)
	{
		mSelItemId = itemId;
		if (itemId == ITEM_LIST)
			doChangeSelectButton(mList);
		else if (itemId == ITEM_SHOP)
			doChangeSelectButton(scoreButton);
		else
			doChangeSelectButton(buttons[itemId]);
	}

	private void callAction(final int itemId)
	{
		// The action is posted through the scene callback's UI thread runner, because every branch
		// opens a dialog or replaces the scene.
		m_scene_callback.runOnUIThread(new Runnable() {
			public void run() {
				switch (itemId) {
				case ITEM_LIST:
					openCategory(mList.getSelect());
					break;
				case ITEM_SHOP:
					PaymentDialog.showPay(m_context, m_scene_callback);
					break;
				case 0:
					startPK(m_context, m_scene_callback, new Runnable() {
						public void run() {
							m_scene_callback.replaceScene(GameDelegateImpl.SCENE_PK);
						}
					});
					break;
				case 1:
				case 2:
				case 3:
					// itemId - 1 maps buttons 1, 2 and 3 to rank kinds 0, 1 and 2.
					RankDialog.show(m_context, itemId - 1, m_scene_callback);
					break;
				case 4:
					FavoriteDialog.show(m_context, m_scene_callback);
					break;
				case 5:
					ModifyDialog.show(m_context, m_scene_callback);
					break;
				case 6:
					m_scene_callback.replaceScene(GameDelegateImpl.SCENE_INFO);
					break;
				case 7:
					AboutDialog.show(m_context, mDataManager.getAboutUrl(), m_scene_callback);
					break;
				}
			}
		});
	}

	private void openCategory(int index)
	{
		// A negative index means the list has no selection, e.g. when there are no category items.
		if (index < 0)
			return;
		LevelManager.ContentItem item = mItems[index];
		if (mLevelManager.isLocked(item.type)) {
			showInfo("通关\"" + mLevelManager.getDependTypeName(item.type) + "\"后开启");
		} else if (mLevelManager.switchTo(item.type)) {
			m_scene_callback.replaceScene(GameDelegateImpl.SCENE_MAP);
		}
	}

	@Override
	public boolean onTouchEvent(float x, float y, int action)
	{
		if (action == MotionEvent.ACTION_DOWN) {
			// Read before the list handles the press, so the comparison below can tell whether
			// this press changed the selection.
			mTapSelect = mList.getSelect();
			if (mList.onTouchEvent(x, y, action)) {
				// Only a tap on the middle item opens it; a side item just scrolls in.
				if (mList.getSelect() != mTapSelect)
					mTapSelect = -1;
				setSelItem(ITEM_LIST);
			} else if (isOffered(ITEM_SHOP) && scoreButton.onTouchEvent(x, y, action)) {
				setSelItem(ITEM_SHOP);
			} else {
				// The selection is cleared before the buttons are tested, so a press that hits no
				// control leaves no button selected for the release.
				doClearSelectButton();
				for (int i = 0; i < buttons.length; i++) {
					if (isOffered(i) && buttons[i].onTouchEvent(x, y, action))
						setSelItem(i);
				}
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			mList.onTouchEvent(x, y, action);
		} else if (action == MotionEvent.ACTION_UP) {
			mList.onTouchEvent(x, y, action);
			// An action fires only when the release lands on the control that was pressed.
			if (m_selectButton == mList ? mTapSelect >= 0
					: m_selectButton != null && ((BaseButton) m_selectButton).onTouchEvent(x, y, action))
				callAction(mSelItemId);
		}
		return super.onTouchEvent(x, y, action);
	}

	@Override
	public boolean onKeyBack()
	{
		return false;
	}

	// Left/right turn the list or move along a button row (wrapping); up/down go
	// shop <-> list <-> row 0 <-> row 1.
	@Override
	public boolean onKeyLeft()
	{
		if (mSelItemId == ITEM_LIST)
			mList.onKeyEvent(KEY_LEFT);
		else if (mSelItemId >= 0)
			moveInRow(3);
		return true;
	}

	@Override
	public boolean onKeyRight()
	{
		if (mSelItemId == ITEM_LIST)
			mList.onKeyEvent(KEY_RIGHT);
		else if (mSelItemId >= 0)
			moveInRow(1);
		return true;
	}

	private void moveInRow(int step)
	{
		int id = mSelItemId;
		// Wraps within the item's row of four: step 1 moves right, and step 3 moves left, since 3
		// is -1 modulo 4. For example, id 4 with step 3 gives 4 + 7 % 4 = 7, and id 5 with step 3
		// gives 4 + 0 = 4; button ids that are not offered are stepped over.
		do
			id = id / 4 * 4 + (id + step) % 4;
		while (!isOffered(id));
		setSelItem(id);
	}

	@Override
	public boolean onKeyUp()
	{
		if (mSelItemId == ITEM_LIST && isOffered(ITEM_SHOP))
			setSelItem(ITEM_SHOP);
		else if (mSelItemId >= 4)
			setSelItem(mSelItemId - 4);
		else if (mSelItemId >= 0)
			setSelItem(ITEM_LIST);
		return true;
	}

	@Override
	public boolean onKeyDown()
	{
		if (mSelItemId == ITEM_SHOP)
			setSelItem(ITEM_LIST);
		else if (mSelItemId == ITEM_LIST)
			setSelItem(0);
		else if (mSelItemId < 4 && isOffered(mSelItemId + 4))
			setSelItem(mSelItemId + 4);
		return true;
	}

	@Override
	public boolean onKeyCenter()
	{
		// When the list has focus, ITEM_LIST passes isOffered and opens the middle category.
		if (isOffered(mSelItemId))
			callAction(mSelItemId);
		return true;
	}
}
