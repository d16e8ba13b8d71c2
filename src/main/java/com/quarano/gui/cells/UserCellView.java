/*
 * Shows one user as a grid cell, built from either a FeaturedCell or a UserCell, with the image in
 * a square whose side is U.width divided by the column count. A bordered cell draws its follow
 * icon, a bottom gradient and the name on top of the image in dispatchDraw. A cell without a
 * border adds a strip below the image, and onDraw paints the icon, name and bio there.
 * onTouchEvent stores the touch point before the click is dispatched, and onClick uses it to
 * choose between a follow request and the profile screen.
 */
package com.quarano.gui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.cells.Cell;
import com.quarano.logic.cells.FeaturedCell;
import com.quarano.logic.cells.UserCell;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.User;

public class UserCellView extends CellView implements View.OnClickListener {

    /**
     * Computed once when the class loads, from the unselected plus bitmap scaled through
     * U.scaleIntX. It sets the icon's size, the margins around it and the hit radius in onClick.
     */
    private static final int iconWidth = U.scaleIntX(U.bm(R.drawable.circle_plus_red_unselected).getWidth());

    /**
     * Written by onTouchEvent and read by onClick.
     */
    private int touchX, touchY;
    private final User user;
    private final float columns;
    private final boolean hasBorder;

    private final ImageView imageView;


    public UserCellView(Context context, Cell cell) {
        super(context, cell);

        // FeaturedCell is checked first, and any other cell is cast to UserCell, so a Cell of a
        // third kind throws ClassCastException here.
        if (cell instanceof FeaturedCell) {
            user = ((FeaturedCell) cell).user;
            columns = ((FeaturedCell) cell).columns;
            hasBorder = ((FeaturedCell) cell).hasBorder;
        } else {
            user = ((UserCell) cell).user;
            columns = ((UserCell) cell).columns;
            hasBorder = ((UserCell) cell).hasBorder;
        }

        setBackgroundColor(Drawables.whitePaint.getColor());
        // A view group skips onDraw by default, and the unbordered text would then never appear.
        setWillNotDraw(false);

        RelativeLayout.LayoutParams lp;
        // Without a border the height grows by 2.2 font heights for the name and bio lines. For
        // example, if U.width / columns is 360 and the font height is 30, the cell is 360 wide and
        // 426 tall.
        if (hasBorder)
            lp = new RelativeLayout.LayoutParams((int) (U.width / columns), (int) (U.width / columns));
        else
            lp = new RelativeLayout.LayoutParams((int) (U.width / columns), (int) (U.width / columns) + Fonts.blackLeftSmall.height * 22 / 10);
        // The image always gets the top square of lp.width by lp.width, so in unbordered cells the
        // extra height stays free for text.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(lp.width, lp.width);
        setLayoutParams(lp);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, lp1);

        setOnClickListener(this);
    }

    @Override
    public void loadImage() {
        // Grids with three or more columns load the thumbnail, and wider cells load the full
        // image.
        if (columns >= 3)
            U.loadBitmapIntoImageView(user.thumbnail, imageView, false);
        else
            U.loadBitmapIntoImageView(user.image, imageView, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasBorder) {
            // The icon sits 1.1 icon widths in from the right and bottom edges, using integer
            // math: an iconWidth of 50 gives an inset of 55.
            int iconX = (int) (U.width / columns - iconWidth * 11 / 10);
            int iconY = getHeight() - iconWidth * 11 / 10;

            U.drawBitmapScaled(canvas, U.bm(user.followed ? R.drawable.circle_v_red_selected : R.drawable.circle_plus_red_unselected), iconX, iconY);

            // Text is cut off at half an icon width before the icon's left edge, so it never runs
            // under it. The name line is one font height above the bio line.
            U.drawChainedTextBitmap(U.ellipsize(user.name, Fonts.blackLeftSmall, iconX - iconWidth / 2), Fonts.blackLeftSmall, getWidth() / 40, getHeight() + Fonts.blackLeftSmall.ascent * 8 / 10 - Fonts.blackLeftSmall.height).drawLeft(canvas);
            // Stores show only their name.
            if (!user.isStore)
                U.drawChainedTextBitmap(U.ellipsize(user.bio, Fonts.blackLeftSmall, iconX - iconWidth / 2), Fonts.blackLeftSmall, getWidth() / 40, getHeight() + Fonts.blackLeftSmall.ascent * 8 / 10).drawLeft(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // dispatchDraw runs after the child ImageView has drawn, so everything here lands on top
        // of the image.
        if (hasBorder) {
            int iconX = (int) (U.width / columns - iconWidth * 11 / 10);
            int iconY = getHeight() - iconWidth * 11 / 10;

            // A white disc behind the icon keeps it readable over the photo.
            canvas.drawCircle(iconWidth / 2 + iconX, iconWidth / 2 + iconY, iconWidth / 2, Drawables.whitePaint);
            U.drawBitmapScaled(canvas, U.bm(user.followed ? R.drawable.circle_v_red_selected : R.drawable.circle_plus_red_unselected), iconX, iconY);
            // The gradient covers the bottom fifth of the cell, behind the name.
            U.drawBitmap(canvas, U.bm(R.drawable.gradient), 0, getHeight() * 8 / 10, getWidth(), getHeight() * 2 / 10);
            // The baseline comes from getWidth because bordered cells are square.
            U.drawChainedTextBitmap(U.ellipsize(user.name, Fonts.whiteLeft, getWidth() * 38 / 40 - iconWidth), Fonts.whiteLeft, getWidth() / 40, getWidth() + Fonts.blackLeftSmall.ascent).drawLeft(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // These are stored before super, because super.onTouchEvent is what leads to onClick,
        // which reads them.
        touchX = (int) me.getX();
        touchY = (int) me.getY();

        return super.onTouchEvent(me);
    }

    @Override
    public void onClick(View view) {
        // Only unbordered cells hit-test the icon, against a point half an icon width in from the
        // bottom-right corner. A hit sends SUBMIT_FOLLOW with the current followed state. Every
        // other tap, including every tap on a bordered cell, opens the profile.
        if (!hasBorder && U.inRadius(getWidth() - iconWidth / 2 - touchX, getHeight() - iconWidth / 2 - touchY, iconWidth))
            Requests.SUBMIT_FOLLOW.execute(user.id, user.followed, true);
        else
            Requests.PROFILE_SCREEN.execute(user.id);
    }

}
