/*
 * Holds app-wide Paint objects and one switch-thumb StateListDrawable, all built once as static
 * fields when the class is first loaded. Fill paints come first, stroke paints then copy their
 * colors, and Fonts reads several fill paints, so declaration order decides what is ready. Every
 * field is a single shared mutable instance: changing one (color, alpha, style) changes it for
 * every caller that draws with it.
 */
package com.quarano.gui.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.quarano.R;
import com.quarano.U;

public class Drawables {
	/**
	 * Base for the thumb drawables below: alpha and color-filter requests are ignored, so fading
	 * or tinting the thumb has no effect on what draw paints, and opacity is always reported as
	 * translucent.
	 */
	private static abstract class DrawableAdapter extends Drawable {
		@Override
		public void setAlpha(int alpha) {}

		@Override
		public void setColorFilter(ColorFilter cf) {}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}

	/**
	 * Fill-style paint (Paint's default style) with anti-aliasing, used for every solid-color
	 * field below.
	 */
	private static class ColorPaint extends Paint
	{
		public ColorPaint(int color)
		{
			setColor(color);

			setAntiAlias(true);
		}
	}


	public static final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	public static final Paint bitmapAlphaPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

	public static final Paint blackPaint = new ColorPaint(Color.BLACK);
	/**
	 * Colors are ARGB; the top byte 0x80 is 128 of 255 alpha, so this is black at about half
	 * opacity over whatever lies beneath.
	 */
	public static final Paint blackMaskPaint = new ColorPaint(0x80000000);
	public static final Paint cameraMaskPaint = new ColorPaint(U.c(R.color.camera_mask_paint));
	public static final Paint darkGrayPaint = new ColorPaint(U.c(R.color.dark_gray_paint));
	public static final Paint grayPaint = new ColorPaint(U.c(R.color.gray_paint));
	public static final Paint transparentGrayPaint = new ColorPaint(0x88888888);
	public static final Paint veryDarkGrayPaint = new ColorPaint(U.c(R.color.very_dark_gray_paint));
	public static final Paint whitePaint = new ColorPaint(Color.WHITE);
	public static final Paint titleFeedbackMask = new ColorPaint(U.c(R.color.title_feedback_mask));

	public static final Paint dialogBgPaint = new ColorPaint(0xAAFFFFFF);
	public static final Paint photoBgPaint = new ColorPaint(U.c(R.color.photo_bg));

	public static final Paint fullPopupScreenMaskPaint = new ColorPaint(0xDD000000);

	public static final Paint greenPaint = new ColorPaint(U.c(R.color.gotit_green));
	public static final Paint redPaint = new ColorPaint(U.c(R.color.gotit_red));
	public static final Paint grayFontPaint = new ColorPaint(U.c(R.color.gray_font));
	public static final Paint fbPaint = new ColorPaint(U.c(R.color.facebook));
	public static final Paint dividerPaint = new ColorPaint(U.c(R.color.divider_color));


	public static class StrokePaint extends Paint
	{
		public StrokePaint(int color, int width)
		{
			setColor(color);

			setStyle(Style.STROKE);
			setStrokeWidth(width);
			setAntiAlias(true);
		}
	}

	/**
	 * Each stroke paint copies its fill paint's color once at load time, so the fill paint must be
	 * declared above it, and later color changes on the fill paint do not carry over.
	 */
	public static final Paint blackStroke2Paint = new StrokePaint(blackPaint.getColor(), 2);
	public static final Paint dividerStroke2Paint = new StrokePaint(dividerPaint.getColor(), 2);
	public static final Paint fbStroke2Paint = new StrokePaint(fbPaint.getColor(), 2);
	public static final Paint redStroke2Paint = new StrokePaint(redPaint.getColor(), 2);
	public static final Paint whiteStroke2Paint = new StrokePaint(whitePaint.getColor(), 2);
	public static final Paint whiteStroke4Paint = new StrokePaint(whitePaint.getColor(), 4);
	public static final Paint grayStroke4Paint = new StrokePaint(grayPaint.getColor(), 4);
	public static final Paint whiteStrokePaint = new StrokePaint(whitePaint.getColor(), U.scaleIntX(U.i(R.integer.underline_width)));

	public static final StateListDrawable switchThumb = new StateListDrawable();

	static {
		// StateListDrawable uses the first entry whose states all match, so order matters:
		// disabled wins over pressed, a pressed enabled thumb is black, and the empty set last
		// catches every other state; moving it up would hide the entries after it. Each entry
		// fills the canvas's full width and height, not the drawable's bounds.
		switchThumb.addState(new int[]{-android.R.attr.state_enabled}, new DrawableAdapter(){
			@Override
			public void draw(Canvas canvas) {
				canvas.drawRect(0,0,canvas.getWidth(),canvas.getHeight(), redPaint);
			}
		});
		switchThumb.addState(new int[]{android.R.attr.state_pressed}, new DrawableAdapter(){
			@Override
			public void draw(Canvas canvas) {
				canvas.drawRect(0,0,canvas.getWidth(),canvas.getHeight(), blackPaint);
			}
		});
		switchThumb.addState(new int[]{android.R.attr.state_checked}, new DrawableAdapter(){
			@Override
			public void draw(Canvas canvas) {
				canvas.drawRect(0,0,canvas.getWidth(),canvas.getHeight(), redPaint);
			}
		});
		switchThumb.addState(new int[]{}, new DrawableAdapter(){
			@Override
			public void draw(Canvas canvas) {
				canvas.drawRect(0,0,canvas.getWidth(),canvas.getHeight(), redPaint);
			}
		});
	}

}
