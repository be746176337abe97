/*
 * Draws a bitmap button at a fixed position and hit-tests touches against the same box. A width or
 * height of zero means that side takes the current bitmap's size, so a button built without a size
 * matches its image. Selection swaps between a normal and a selected bitmap, and optional text is
 * drawn centred over the image.
 */
package com.talmevio.guesssound;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.talmevio.util.DisplayUtil;

public class BaseButton extends BaseControl {
	public float m_x;
	public float m_y;

	protected float m_width;
	protected float m_height;
	protected Bitmap m_normalBmp;
	protected Bitmap m_selBmp;

	/**
	 * Caller-defined state value; it is stored and returned but plays no part in drawing or hit
	 * testing here.
	 */
	protected int m_state;

	/**
	 * The bitmap currently drawn and hit-tested, picked from m_normalBmp or m_selBmp by the
	 * selection flag.
	 */
	protected Bitmap bitmap;
	protected boolean m_bSel = false;

	protected boolean mVisible = true;

	protected String mText;

	public BaseButton(Bitmap pic, float x, float y) {
		m_normalBmp = pic;
		bitmap = pic;

		m_x = x;
		m_y = y;
		m_width = 0;
		m_height = 0;
		m_state = 0;
	}

	public BaseButton(Bitmap pic, float x, float y, float width, float height) {
		m_normalBmp = pic;
		bitmap = pic;

		m_x = x;
		m_y = y;
		m_width = width;
		m_height = height;
		m_state = 0;
	}

	public int getState() {
		return m_state;
	}

	public boolean getVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		this.mVisible = visible;
	}

	/**
	 * One bitmap serves both selection states, so selecting no longer changes the image.
	 */
	public void setState(int state, Bitmap pic) {
		m_state = state;
		m_normalBmp = pic;
		m_selBmp = pic;
		bitmap = m_normalBmp;
		bitmap = m_bSel ? m_selBmp : m_normalBmp;
	}

	public void setState(int state, Bitmap normalBmp, Bitmap selBmp) {
		m_state = state;
		m_normalBmp = normalBmp;
		m_selBmp = selBmp;
		bitmap = m_bSel ? m_selBmp : m_normalBmp;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setSelectBitmap(Bitmap bmp) {
		// Only stores the bitmap; it is shown at the next onChangeSelect(true).
		m_selBmp = bmp;
	}

	/**
	 * Hit test on a half-open box: left and top edges hit, right and bottom edges do not. A hidden
	 * button never hits, and action is ignored.
	 */
	public boolean onTouchEvent(float x, float y, int action) {
		float w = m_width;
		float h = m_height;

		if (mVisible) {
			if (w == 0) {
				w = bitmap.getWidth();
			}
			if (h == 0) {
				h = bitmap.getHeight();
			}
			return (x >= m_x && x < (m_x + w) && y >= m_y && y < (m_y + h));
		} else {
			return false;
		}
	}

	@Override
	public void onChangeSelect(boolean bSelect) {
		m_bSel = bSelect;
		if (m_bSel) {
			// Without a selected bitmap the button keeps its normal image while selected.
			if (m_selBmp != null) {
				bitmap = m_selBmp;
			} else {
				bitmap = m_normalBmp;
			}
		} else {
			bitmap = m_normalBmp;
		}
	}

	public void onPaint(Canvas canvas, Paint paint) {
		if (!mVisible) {
			return;
		}
		// With no size set the bitmap is drawn unscaled. Otherwise it is stretched to the box: for
		// example, a 0 by 50 box with an 80 by 40 bitmap draws 80 wide and 50 tall.
		if (m_width == 0 && m_height == 0) {
			canvas.drawBitmap(bitmap, m_x, m_y, null);
		} else {
			float w = m_width;
			float h = m_height;
			if (w == 0) {
				w = bitmap.getWidth();
			}
			if (h == 0) {
				h = bitmap.getHeight();
			}

			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF dst = new RectF(m_x, m_y, (m_x + w), (m_y + h));
			canvas.drawBitmap(bitmap, src, dst, null);
		}

		if (!TextUtils.isEmpty(mText)) {
			float w = m_width;
			float h = m_height;
			if (w == 0) {
				w = bitmap.getWidth();
			}
			if (h == 0) {
				h = bitmap.getHeight();
			}
			RectF rect = new RectF(m_x, m_y, (m_x + w), (m_y + h));
			DisplayUtil.drawText(rect, mText, paint, Paint.Align.CENTER, 0, canvas);
		}
	}
}
