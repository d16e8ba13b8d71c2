/*
 * Draws a block of wrapped text that, when longer than three lines, shows only its first three
 * lines with a ⊕ marker until tapped, and then shows every line with a ⊖ marker. The constructor
 * wraps the text once with a StaticLayout and fixes both heights from its line count. Each touch
 * release flips isFolded and resizes the view, and onDraw picks which lines of that same layout to
 * draw.
 */
package com.quarano.gui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarano.U;
import com.quarano.gui.drawables.Fonts;

public class ExpandableTextView extends View {
	private boolean isFolded = true;

	private final Fonts.Font font;
	private final int width;
	private final int margin;
	private final StaticLayout descriptionStaticLayout;
	private final String text;

	private final int foldHeight;
	private final int unfoldHeight;

	public ExpandableTextView(Context context, String text, Fonts.Font font, int width, int margin) {
		super(context);

		this.text = text;
		this.font = font;
		this.width = width;
		this.margin = margin;

		setWillNotDraw(false);

		// The font doubles as the paint. Lines wrap to the width minus a margin on each side, and
		// every paragraph is forced left-to-right.
		descriptionStaticLayout = new StaticLayout(text, font, width - margin * 2, Layout.Alignment.ALIGN_NORMAL, 1, 1, false) {
			@Override
			public int getParagraphDirection(int line) {
				return Layout.DIR_LEFT_TO_RIGHT;
			}
		};

		// Each line gets 1.2 font heights in integer arithmetic. With font.height 40 a line takes
		// 48 pixels, so a five-line text folds to 144 and unfolds to 240. Texts of up to three
		// lines keep one height either way.
		if (U.emptyStr(text)) {
			foldHeight = 0;
			unfoldHeight = 0;
		} else if (descriptionStaticLayout.getLineCount() < 4) {
			foldHeight = descriptionStaticLayout.getLineCount() * 12 * font.height / 10;
			unfoldHeight = descriptionStaticLayout.getLineCount() * 12 * font.height / 10;
		} else {
			foldHeight = 3 * 12 * font.height / 10;
			unfoldHeight = descriptionStaticLayout.getLineCount() * 12 * font.height / 10;
		}

		setLayoutParams(new RelativeLayout.LayoutParams(width, isFolded ? foldHeight : unfoldHeight));
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		switch (me.getAction()) {
			// Returning true for the down event is what lets the view receive the matching up
			// event that toggles it.
			case MotionEvent.ACTION_DOWN:

				break;
			case MotionEvent.ACTION_UP:
				U.clickSound();
				isFolded = !isFolded;
				setLayoutParams(new LinearLayout.LayoutParams(width, isFolded ? foldHeight : unfoldHeight));
				U.invalidate();
				break;
			default:
				return super.onTouchEvent(me);
		}
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int x;
		if (font.getTextAlign() == Paint.Align.LEFT) {
			x = margin;
		} else if (font.getTextAlign() == Paint.Align.RIGHT) {
			x = width - margin;
		} else {
			x = width / 2;
		}

		if (descriptionStaticLayout.getLineCount() < 4) {
			for (int i = 0; i < descriptionStaticLayout.getLineCount(); i++) {
				// Each line is cut from the string by its layout offsets and trimmed of the
				// trailing space or newline the layout keeps.
				canvas.drawText(text.substring(descriptionStaticLayout.getLineStart(i), descriptionStaticLayout.getLineEnd(i)).trim(), x, i * font.height * 12 / 10 - font.ascent, font);
			}
		} else if (isFolded) {
			int i;
			// The loop leaves i at 2, so the third line is the one that gets the expand marker.
			for (i = 0; i < 2; i++) {
				canvas.drawText(text.substring(descriptionStaticLayout.getLineStart(i), descriptionStaticLayout.getLineEnd(i)).trim(), x, i * font.height * 12 / 10 - font.ascent, font);
			}
			canvas.drawText(text.substring(descriptionStaticLayout.getLineStart(i), descriptionStaticLayout.getLineEnd(i)).trim() + " ⊕", x, i * font.height * 12 / 10 - font.ascent, font);
		} else {
			int i;
			for (i = 0; i < descriptionStaticLayout.getLineCount() - 1; i++) {
				canvas.drawText(text.substring(descriptionStaticLayout.getLineStart(i), descriptionStaticLayout.getLineEnd(i)).trim(), x, i * font.height * 12 / 10 - font.ascent, font);
			}
			canvas.drawText(text.substring(descriptionStaticLayout.getLineStart(i), descriptionStaticLayout.getLineEnd(i)).trim() + " ⊖", x, i * font.height * 12 / 10 - font.ascent, font);
		}
	}
}
