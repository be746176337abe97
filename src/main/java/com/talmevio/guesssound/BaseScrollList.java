/*
 * A horizontal, wrap-around carousel of mCount items. mSelect is the target item as an unwrapped
 * integer, and mScrollSelectIndex is the float scroll position. Touches and keys move these
 * values. Each onPaint eases the position towards the target, draws five item slots and has a
 * callback paint each item's content. getSelect and the highlight reduce indices modulo mCount, so
 * the raw values may run past either end.
 */
package com.talmevio.guesssound;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

public class BaseScrollList extends BaseControl {

	public float m_x;
	public float m_y;

	protected float m_width;
	protected float m_height;

	float mScrollPos;

	float mTouchStartX;
	float mTouchStartY;
	float mTouchLastX;
	float mItemWidth;
	float mItemHeight;

	int mSelect;
	int mCount;

	Bitmap mNormalBg;
	Bitmap mSelectBg;
	Bitmap mFocusBg;

	boolean mFocused;

	BaseScrollListCallback mBaseScrollListCallback;

	public BaseScrollList(float x, float y, float width, float height, float itemWidth, float itemHeight) {
		m_x = x;
		m_y = y;

		m_width = width;
		m_height = height;

		mItemWidth = itemWidth;
		mItemHeight = itemHeight;
	}

	public void setItemCount(int count) {
		mCount = count;
	}

	public int getSelect() {
		return getSelectIndex(mSelect);
	}

	public void setSelect(int select) {
		// Setting both values moves the view straight to the item with no easing.
		mSelect = select;
		mScrollSelectIndex = select;
	}

	// wraps the index into [0, mCount)
	private int getSelectIndex(float select) {
		// For example, with mCount 5, -3 gives 2, and 7.6 rounds to 8 and gives 3. With no items
		// the result is -1.
		if (mCount > 0) {
			int i = Math.round(select);
			while (i < 0) {
				i += mCount;
			}
			while (i >= mCount) {
				i -= mCount;
			}
			return i;
		} else {
			return -1;
		}
	}

	public void setBaseScrollListCallback(BaseScrollListCallback baseScrollListCallback) {
		this.mBaseScrollListCallback = baseScrollListCallback;
	}

	public void UpdateUI() {
		if (mBaseScrollListCallback != null) {
			mBaseScrollListCallback.updateUI();
		}
	}

	public void setNormalBg(Bitmap b) {
		mNormalBg = b;
	}

	public void setSelectBg(Bitmap b) {
		mSelectBg = b;
	}

	public void setFocusBg(Bitmap b) {
		mFocusBg = b;
	}

	float mScrollSelectIndex = 0;
	boolean mCanDrag = false;

	public boolean onTouchEvent(float x, float y, int action) {

		boolean handled = true;

		float w = m_width;
		float h = m_height;

		// action 0 is down, 2 is move and 1 is up. A press inside shifts the selection by its
		// distance from centre in items. For example, width 500, item 100 and x = m_x + 380 gives
		// round(1.3), so +1.
		if (action == MotionEvent.ACTION_DOWN) {
			if ((x >= m_x && x < (m_x + w) && y >= m_y && y < (m_y + h))) {
				mTouchStartX = x;
				mTouchStartY = y;
				mTouchLastX = x;
				mCanDrag = true;
				mSelect += Math.round((x - (m_x + w / 2)) / mItemWidth);
			} else {
				handled = false;
			}
		} else if (mCanDrag && action == MotionEvent.ACTION_MOVE) {
			float dx, dy;

			dx = x - mTouchStartX;
			dy = y - mTouchStartY;

			// Dragging left raises the position: with items 100 wide, moving from x 300 to 250
			// adds 0.5.
			mScrollSelectIndex += ((mTouchLastX - x)) / mItemWidth;
			mTouchLastX = x;

		} else if (action == MotionEvent.ACTION_UP) {
			if (mCanDrag) {
				mCanDrag = false;
				// When focused, a release discards the drag and returns to mSelect. Otherwise the
				// item nearest the drag becomes selected; a tap without a drag keeps its shift.
				if (mFocused) {
					mScrollSelectIndex = mSelect;
				} else if (mTouchLastX != mTouchStartX) {
					mSelect = Math.round(mScrollSelectIndex);
				}
				handled = true;
			} else {
				handled = false;
			}
		} else {
			// Reached by a move with no drag in progress or by any other action; such events are
			// reported unhandled.
			handled = false;
		}
		return handled;
	}

	public void onKeyEvent(int keycode) {
		switch (keycode) {
		// Key steps change only the target; drawing eases towards it and getSelect wraps it.
		case Scene.KEY_LEFT:
			mSelect -= 1;
			break;
		case Scene.KEY_RIGHT:
			mSelect += 1;
			break;
		}
	}

	public void onPaint(Canvas canvas, Paint paint) {

		if (mCount > 0) {

			float w = m_width;
			float h = m_height;

			RectF dst = new RectF(m_x, m_y, (m_x + w), (m_y + h));
			Rect oldClip = canvas.getClipBounds();
			canvas.clipRect(dst);

			float x = m_x;

			int selectIndex = Math.round(mScrollSelectIndex);

			// The five slots are laid out from here, with the third holding the rounded position
			// at m_x plus one item width. For example, position 4.3 with items 100 wide puts the
			// slots at m_x -130, -30, 70, 170 and 270.
			x = m_x + mItemWidth * (selectIndex - mScrollSelectIndex);
			x -= mItemWidth;
			// ease the scroll position towards the selected item
			if (!mCanDrag) {
				float ds = mSelect - mScrollSelectIndex;
				// Each frame closes 40 percent of the gap and snaps once it is under 0.2, so a gap
				// of 1 goes 0.4, 0.64, 0.784, 0.8704, then 1. The slots above use the position
				// from before this step.
				if (Math.abs(ds) < 0.2) {
					mScrollSelectIndex = mSelect;
				} else {
					mScrollSelectIndex = mScrollSelectIndex + ds * 0.4f;
				}
			}

			int[] allIndex = new int[] { selectIndex - 2, selectIndex - 1, selectIndex, selectIndex + 1, selectIndex + 2 };

			int targetIndex = getSelectIndex(mSelect);
			for (int i = 0; i < allIndex.length; i++) {
				int index = getSelectIndex(allIndex[i]);

				// With fewer than five items the same index fills several slots, and every slot
				// matching the wrapped target is highlighted.
				if (index == targetIndex) {
					Bitmap bg = null;
					if (mFocused) {
						bg = mFocusBg;
					} else {
						bg = mSelectBg;
					}

					if (bg != null)
						canvas.drawBitmap(bg, x + (mItemWidth - bg.getWidth()) / 2, m_y + (mItemHeight - bg.getHeight()) / 2, paint);
				} else {
					if (mNormalBg != null)
						canvas.drawBitmap(mNormalBg, x + (mItemWidth - mNormalBg.getWidth()) / 2, m_y + (mItemHeight - mNormalBg.getHeight()) / 2, paint);
				}

				if (mBaseScrollListCallback != null) {
					mBaseScrollListCallback.paintItem(canvas, index, x, m_y, mItemWidth, mItemHeight, paint);
				}
				x += mItemWidth;
			}

			// Restores the clip saved before drawing so later painting is not limited to the
			// list's box.
			canvas.clipRect(oldClip, Region.Op.REPLACE);
		}

	}

	@Override
	public void onChangeSelect(boolean bSelect) {

		// The focus flag picks the focus background and makes a release snap back to mSelect.
		mFocused = bSelect;
	}

	interface BaseScrollListCallback {

		public void updateUI();

		public void paintItem(Canvas canvas, int index, float x, float y, float itemWidth, float itemHeight, Paint paint);
	}

}
