/*
 * A ticker that queues messages and scrolls them one at a time from right to left across a band
 * over a half-transparent black background. pushText and popText are synchronized so text can be
 * queued from another thread while onPaint takes it. Each onPaint moves between the ready and
 * scrolling states and loads the next message when ready.
 */
package com.talmevio.guesssound;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.talmevio.util.DisplayUtil;

import java.util.ArrayList;

public class BaseScrollText extends BaseControl {
	private static final int STATE_READY = 0;
	private static final int STATE_SCROLLING = 1;
	private static final int STATE_END = 2;

	public float m_x;
	public float m_y;

	protected float m_width;
	protected float m_height;

	int mScrollState;

	String mCurrentScrollText;
	float mCurrentPos;
	float mTextWidth;

	long mStartScrollTime;

	ArrayList<String> mListText=new ArrayList<String>();

	BaseScrollText(float x, float y, float width, float height) {
		m_x = x;
		m_y = y;

		m_width = width;
		m_height = height;

		mScrollState = STATE_READY;
	}

	public synchronized boolean pushText(String text) {
		Log.e("TAG", "pushText:"+text);
		mListText.add(text);
		return true;
	}

	public synchronized String popText() {
		return mListText.isEmpty() ? null : mListText.remove(0);
	}

	public void onPaint(Canvas canvas, Paint paint) {
		Paint cpaint = new Paint();
		cpaint.setTextSize(m_height * 0.8f);
		cpaint.setAntiAlias(true);

		if (mScrollState == STATE_READY) {
			loadNextText(cpaint);
			// An empty message is skipped: the state stays ready and the next frame takes the one
			// after it.
			if (!TextUtils.isEmpty(mCurrentScrollText)) {
				mScrollState = STATE_SCROLLING;
				mStartScrollTime = System.currentTimeMillis();
			}
		}

		if (mScrollState == STATE_SCROLLING) {
			RectF rect = new RectF(m_x, m_y, m_x + m_width, m_y + m_height);
			cpaint.setColor(0x80000000);
			canvas.drawRect(rect, cpaint);
			// the text crosses one view width every 10 seconds
			mCurrentPos = 0 - (System.currentTimeMillis() - mStartScrollTime) / 10000.0f * m_width;
			// Position comes from elapsed time, not frame count; with a width of 1000, after 5
			// seconds the text starts at m_x + 500.
			float drawTextX = (m_x + m_width + mCurrentPos);
			float drawTextY = m_y;
			RectF scrollRect = new RectF(m_x + m_width + mCurrentPos, drawTextY, drawTextX
					+ mTextWidth, drawTextY + m_height);
			// The message is finished once its right edge passes the left edge, though this frame
			// still draws it.
			if (drawTextX < m_x - mTextWidth) {
				mScrollState = STATE_READY;
			}

			cpaint.setColor(Color.WHITE);
			Paint.FontMetrics fontMetrics = cpaint.getFontMetrics();
			// Centres the text vertically using the font's top and bottom metrics; the text size
			// is 80 percent of the band height.
			float txtY = m_y + m_height / 2 - (fontMetrics.bottom + fontMetrics.top) / 2;
			DisplayUtil.drawRichText(canvas, mCurrentScrollText, cpaint,
					drawTextX, txtY);
		}
	}

	@Override
	public void onChangeSelect(boolean bSelect) {
	}

	private void loadNextText(Paint paint) {
		mCurrentScrollText = null;
		String text = popText();
		if (text != null) {
			mCurrentScrollText = text;
			mCurrentPos = 0;
			mTextWidth = DisplayUtil.measureRichText(mCurrentScrollText, paint);
		}
	}
}
