/*
 * Builds a fixed set of shared text paints, each combining a fill paint's color, a size, an
 * alignment and a typeface, plus cached line metrics. Each Font copies only the color from a
 * Drawables paint, so loading this class first loads Drawables. Metrics are taken in the
 * constructor after size and typeface are set; the static block then adds shadows to four fonts,
 * which leaves those metrics unchanged. Changing size or typeface on a shared Font later leaves
 * its cached ascent, descent and height stale for every user.
 */
package com.quarano.gui.drawables;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.quarano.R;
import com.quarano.U;

public class Fonts {

	private static final Typeface defaultTypeface = Typeface.DEFAULT;
	private static final Typeface boldTypeface = Typeface.DEFAULT_BOLD;

	public static class Font extends TextPaint {
		private Font(Paint color, int size, Align align, Typeface typeface) {
			this(color, size, align, typeface, false);
		}

		/**
		 * Size goes through U.scaleIntX before use, and the metric fields are read only after
		 * size, alignment and typeface are applied, since ascent() and descent() depend on them.
		 */
		private Font(Paint color, int size, Align align, Typeface typeface, boolean strikeThrough) {
			super(TextPaint.ANTI_ALIAS_FLAG);
			this.setColor(color.getColor());
			this.setTextSize(U.scaleIntX(size));
			this.setTextAlign(align);
			this.setTypeface(typeface);
			setStrikeThruText(strikeThrough);

			// ascent() is negative (above the baseline) and descent() positive; each is truncated
			// toward zero separately, while height is truncated from the float difference, so it
			// can exceed descent - ascent by one: ascent -29.6 and descent 7.8 give fields -29 and
			// 7 but height (int) 37.4 = 37, not 36.
			ascent = (int) ascent();
			descent = (int) descent();
			height = (int) (descent() - ascent());
		}

		public final int ascent;
		public final int descent;
		public final int height;
		/**
		 * Scratch rectangle reused by getWidth; there is one per Font, which is why getWidth locks
		 * on the Font.
		 */
		private final Rect rect = new Rect();
		/**
		 * Measures the ink bounds of the whole string via getTextBounds rather than the advance
		 * width from measureText, so results can differ slightly from advance-based layout;
		 * synchronized because two threads would otherwise overwrite the shared rect between
		 * filling and reading it. Null text throws on text.length().
		 */
		public synchronized int getWidth(String text) {
			getTextBounds(text, 0, text.length(), rect);
			return rect.width();
		}

	}

	public static final Font blackCenter = new Font(Drawables.blackPaint, U.i(R.integer.text_size), Paint.Align.CENTER, defaultTypeface);
	public static final Font blackCenterBold = new Font(Drawables.blackPaint, U.i(R.integer.text_size), Paint.Align.CENTER, boldTypeface);
	/**
	 * Starts identical to blackCenter; its shadow is added in the static block at the end.
	 */
	public static final Font blackCenterShadow = new Font(Drawables.blackPaint, U.i(R.integer.text_size), Paint.Align.CENTER, defaultTypeface);
	public static final Font blackLeft = new Font(Drawables.blackPaint, U.i(R.integer.text_size), Paint.Align.LEFT, defaultTypeface);
	public static final Font blackLeftBold = new Font(Drawables.blackPaint, U.i(R.integer.text_size), Paint.Align.LEFT, boldTypeface);
	/**
	 * Small sizes multiply before dividing in int math, so a text size of 21 gives 21*3/4 = 63/4 =
	 * 15; the half size used further down gives 21/2 = 10.
	 */
	public static final Font blackLeftSmall = new Font(Drawables.blackPaint, U.i(R.integer.text_size) * 3 / 4, Paint.Align.LEFT, defaultTypeface);
	public static final Font blackRight = new Font(Drawables.blackPaint, U.i(R.integer.text_size), Paint.Align.RIGHT, defaultTypeface);
	public static final Font fbCenter = new Font(Drawables.fbPaint, U.i(R.integer.text_size), Paint.Align.CENTER, defaultTypeface);
	public static final Font grayCenter = new Font(Drawables.grayFontPaint, U.i(R.integer.text_size), Paint.Align.CENTER, defaultTypeface);
	public static final Font grayCenterSmall = new Font(Drawables.grayFontPaint, U.i(R.integer.text_size) * 3 / 4, Paint.Align.CENTER, defaultTypeface);
	public static final Font grayLeft = new Font(Drawables.grayFontPaint, U.i(R.integer.text_size), Paint.Align.LEFT, defaultTypeface);
	public static final Font grayLeftSmall = new Font(Drawables.grayFontPaint, U.i(R.integer.text_size) * 3 / 4, Paint.Align.LEFT, defaultTypeface);
	public static final Font grayLeftStrikeThrough = new Font(Drawables.grayFontPaint, U.i(R.integer.text_size), Paint.Align.LEFT, defaultTypeface, true);
	public static final Font grayRight = new Font(Drawables.grayFontPaint, U.i(R.integer.text_size), Paint.Align.RIGHT, defaultTypeface);
	public static final Font redCenter = new Font(Drawables.redPaint, U.i(R.integer.text_size), Paint.Align.CENTER, defaultTypeface);
	public static final Font redCenterBold = new Font(Drawables.redPaint, U.i(R.integer.text_size), Paint.Align.CENTER, boldTypeface);
	public static final Font redLeft = new Font(Drawables.redPaint, U.i(R.integer.text_size), Paint.Align.LEFT, defaultTypeface);
	public static final Font redLeftBold = new Font(Drawables.redPaint, U.i(R.integer.text_size), Paint.Align.LEFT, boldTypeface);
	public static final Font redLeftSmall = new Font(Drawables.redPaint, U.i(R.integer.text_size) * 3 / 4, Paint.Align.LEFT, defaultTypeface);
	public static final Font redRight = new Font(Drawables.redPaint, U.i(R.integer.text_size), Paint.Align.RIGHT, defaultTypeface);
	public static final Font whiteCenter = new Font(Drawables.whitePaint, U.i(R.integer.text_size), Paint.Align.CENTER, defaultTypeface);
	public static final Font whiteCenterBold = new Font(Drawables.whitePaint, U.i(R.integer.text_size), Paint.Align.CENTER, boldTypeface);
	public static final Font whiteCenterShadow = new Font(Drawables.whitePaint, U.i(R.integer.text_size), Paint.Align.CENTER, defaultTypeface);
	public static final Font whiteCenterSmall = new Font(Drawables.whitePaint, U.i(R.integer.text_size) * 3 / 4, Paint.Align.CENTER, defaultTypeface);
	public static final Font whiteCenterSmallSmall = new Font(Drawables.whitePaint, U.i(R.integer.text_size) / 2, Paint.Align.CENTER, defaultTypeface);
	public static final Font whiteLeft = new Font(Drawables.whitePaint, U.i(R.integer.text_size), Paint.Align.LEFT, defaultTypeface);
	public static final Font whiteLeftBold = new Font(Drawables.whitePaint, U.i(R.integer.text_size), Paint.Align.LEFT, boldTypeface);
	public static final Font whiteLeftSmall = new Font(Drawables.whitePaint, U.i(R.integer.text_size) * 3 / 4, Paint.Align.LEFT, defaultTypeface);
	public static final Font whiteLeftStrikeThrough = new Font(Drawables.whitePaint, U.i(R.integer.text_size), Paint.Align.LEFT, defaultTypeface, true);
	public static final Font whiteRightBoldShadow= new Font(Drawables.whitePaint, U.i(R.integer.text_size) , Paint.Align.RIGHT, boldTypeface);
	public static final Font whiteRightShadow= new Font(Drawables.whitePaint, U.i(R.integer.text_size) , Paint.Align.RIGHT, defaultTypeface);

	static {
		// Runs after every field initializer above. Radius 3 with zero x and y offset draws a halo
		// centered on each glyph, black behind white text and white behind black text.
		whiteCenterShadow.setShadowLayer(3, 0, 0, Color.BLACK);
		blackCenterShadow.setShadowLayer(3, 0, 0, Color.WHITE);
		whiteRightBoldShadow.setShadowLayer(3, 0, 0, Color.BLACK);
		whiteRightShadow.setShadowLayer(3, 0, 0, Color.BLACK);
	}
}
