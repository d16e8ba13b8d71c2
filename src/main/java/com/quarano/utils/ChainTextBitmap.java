/*
 * Lays out a row of text runs and bitmaps, each placed right after the one before it on a shared
 * vertical center line. Each append returns a new node linked back to the previous one, and the
 * draw methods are called on the last node. They walk back through the chain, offsetting every
 * piece by zero, half or all of the total width for left, centered or right alignment.
 */
package com.quarano.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.quarano.U;
import com.quarano.gui.drawables.Fonts;

public class ChainTextBitmap {
    private final int x, y;
    private final int width, height;
    private final String text;
    private final Fonts.Font font;
    private final Bitmap bitmap;
    private final ChainTextBitmap prev;

    private ChainTextBitmap(String text, Fonts.Font font, int x, int y) {
        this.x = x;
        this.y = y;
        // Spaces are measured as underscores, so a space counts with a visible glyph's width in
        // the layout.
        this.width = font.getWidth(text.replace(' ', '_'));
        this.height = font.height;
        this.text = text;
        this.font = font;
        this.bitmap = null;
        this.prev = null;
    }

    private ChainTextBitmap(String text, Fonts.Font font, ChainTextBitmap prev) {
        // The new piece starts where the previous one ends: after a piece at x 10 with width 40,
        // the next starts at x 50, on the same y.
        this.x = prev.x + prev.width;
        this.y = prev.y;
        this.width = font.getWidth(text.replace(' ', '_'));
        this.height = font.height;
        this.text = text;
        this.font = font;
        this.bitmap = null;
        this.prev = prev;
    }

    private ChainTextBitmap(Bitmap bitmap, int x, int y) {
        this.x = x;
        this.y = y;
        this.width = U.scaleIntX(bitmap.getWidth());
        this.height = U.scaleIntX(bitmap.getHeight());
        this.text = null;
        this.font = null;
        this.bitmap = bitmap;
        this.prev = null;
    }

    private ChainTextBitmap(Bitmap bitmap, ChainTextBitmap prev) {
        this.x = prev.x + prev.width;
        this.y = prev.y;
        this.width = U.scaleIntX(bitmap.getWidth());
        this.height = U.scaleIntX(bitmap.getHeight());
        this.text = null;
        this.font = null;
        this.bitmap = bitmap;
        this.prev = prev;
    }

    public static ChainTextBitmap start(String text, Fonts.Font font, int x, int y) {
        return new ChainTextBitmap(text, font, x, y);
    }

    public static ChainTextBitmap start(Bitmap bitmap, int x, int y) {
        return new ChainTextBitmap(bitmap, x, y);
    }

    public ChainTextBitmap append(String text, Fonts.Font font) {
        return new ChainTextBitmap(text, font, this);
    }

    public ChainTextBitmap append(Bitmap bitmap) {
        return new ChainTextBitmap(bitmap, this);
    }

    public void drawLeft(Canvas canvas) {
        draw(canvas, 0);
    }

    public void drawCentered(Canvas canvas) {
        // With a total width of 120, dx is -60, so the whole row is shifted left by half and
        // centered on the start x.
        draw(canvas, -calcTotalWidth()/2);
    }

    public void drawRight(Canvas canvas) {
        draw(canvas, -calcTotalWidth());
    }

    /**
     * Sums widths from this node back to the first, so only the last node gives the full row
     * width.
     */
    private int calcTotalWidth() {
        return prev == null ? width : prev.calcTotalWidth() + width;
    }

    private void draw(Canvas canvas, int dx) {
        if (bitmap == null) {
            // y is the vertical center of the row; the baseline is derived from the font's height,
            // ascent and descent so the text sits on that center.
            canvas.drawText(text, x + dx, y + (height + font.ascent)/2 + font.descent, font);
        } else {
            // Bitmaps are positioned by their top edge, so half the height is subtracted to center
            // them on y.
            U.drawBitmapScaled(canvas, bitmap, x + dx, y - height/2);
        }
        // Recursion draws from the last piece back to the first, all with the same offset dx.
        if (prev != null) {
            prev.draw(canvas, dx);
        }
    }

}
