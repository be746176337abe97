package com.talmevio.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DisplayUtil {
	/** Rich text colour mark: "[#rrggbb]" switches colour, "[#]" goes back to the paint's own. */
	private static final Pattern COLOR_MARK = Pattern.compile("\\[#([0-9a-fA-F]{6})?\\]");

	public static float getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	/**
	 * One line, vertically centred on the rect's centre; x is the rect's left, centre or right as
	 * align says, each edge moved in by margin. Text wider than the rect (when it has a width) is
	 * drawn smaller to fit. The paint keeps the align afterwards.
	 */
	public static void drawText(RectF rect, String text, Paint paint, Align align, int margin, Canvas canvas) {
		paint.setTextAlign(align);
		float size = paint.getTextSize();
		float w = rect.width() - 2 * margin;
		float tw = paint.measureText(text);
		if (w > 0 && tw > w) {
			paint.setTextSize(size * w / tw);
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		float x = align == Align.LEFT ? rect.left + margin : align == Align.RIGHT ? rect.right - margin : rect.centerX();
		canvas.drawText(text, x, rect.centerY() - (fm.ascent + fm.descent) / 2, paint);
		paint.setTextSize(size);
	}

	/**
	 * Wraps text (at line breaks and at the width w) into at most maxLines lines, drawn with the
	 * paint's align. valign places the block in the height h: 0 top, 1 centre, 2 bottom.
	 */
	public static void drawText(Canvas canvas, String text, Paint paint, int valign, int maxLines, int x, int y, int w, int h) {
		ArrayList<String> lines = new ArrayList<String>();
		for (String para : text.split("\n")) {
			int start = 0;
			do {
				int n = para.length() == 0 ? 0 : Math.max(1, paint.breakText(para, start, para.length(), true, w, null));
				lines.add(para.substring(start, start + n));
				start += n;
			} while (start < para.length());
		}
		int count = Math.min(lines.size(), maxLines);
		float lh = getFontHeight(paint);
		float top = y + (h - count * lh) * valign / 2f - paint.getFontMetrics().ascent;
		Align align = paint.getTextAlign();
		float tx = align == Align.LEFT ? x : align == Align.RIGHT ? x + w : x + w / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawText(lines.get(i), tx, top + i * lh, paint);
		}
	}

	/**
	 * Draws text from x on baseline y, left aligned, following its colour marks.
	 */
	public static void drawRichText(Canvas canvas, String text, Paint paint, float x, float y) {
		richText(canvas, text, paint, x, y);
	}

	public static float measureRichText(String text, Paint paint) {
		return richText(null, text, paint, 0, 0);
	}

	private static float richText(Canvas canvas, String text, Paint paint, float x, float y) {
		int color = paint.getColor();
		Matcher m = COLOR_MARK.matcher(text);
		int start = 0;
		boolean found;
		do {
			found = m.find();
			String part = text.substring(start, found ? m.start() : text.length());
			if (canvas != null) {
				canvas.drawText(part, x, y, paint);
			}
			x += paint.measureText(part);
			if (found) {
				paint.setColor(m.group(1) == null ? color : 0xff000000 | Integer.parseInt(m.group(1), 16));
				start = m.end();
			}
		} while (found);
		paint.setColor(color);
		return x;
	}

	/**
	 * Stretches a bitmap over rect as nine parts: the corner thirds keep their size, the edges and
	 * the middle stretch.
	 */
	public static void drawNineBitmap(Canvas canvas, RectF rect, Bitmap bitmap, Paint paint) {
		int bw = bitmap.getWidth(), bh = bitmap.getHeight();
		int[] sx = {0, bw / 3, bw - bw / 3, bw};
		int[] sy = {0, bh / 3, bh - bh / 3, bh};
		float[] dx = {rect.left, rect.left + sx[1], rect.right - sx[1], rect.right};
		float[] dy = {rect.top, rect.top + sy[1], rect.bottom - sy[1], rect.bottom};
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				canvas.drawBitmap(bitmap, new Rect(sx[i], sy[j], sx[i + 1], sy[j + 1]),
						new RectF(dx[i], dy[j], dx[i + 1], dy[j + 1]), paint);
			}
		}
	}
}
