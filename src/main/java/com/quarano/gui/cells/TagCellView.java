/*
 * Square tag tile, sized from the column count, whose lazily loaded image is darkened by a mask
 * with the upper-case tag name centred on it. Touch coordinates are saved in onTouchEvent before
 * the click fires, and onClick uses them to choose between toggling follow and opening the tag's
 * category screen.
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
import com.quarano.logic.cells.TagCell;
import com.quarano.logic.requests.Requests;

public class TagCellView extends CellView implements View.OnClickListener {

    /**
     * Follow icon width after U's scaling, read once when the class loads; onClick uses it as the
     * hit radius.
     */
    private final static int iconWidth = U.scaleIntX(U.bm(R.drawable.circle_plus_red_unselected).getWidth());

    public TagCellView(Context context, Cell cell) {
        super(context, cell);
        tagCell = (TagCell)cell;
        RelativeLayout.LayoutParams layoutParams = new LayoutParams((int)(U.width / tagCell.columns), (int)(U.width / tagCell.columns));
        RelativeLayout.LayoutParams imageViewLayoutParams = new LayoutParams(layoutParams.width, layoutParams.width);
        setLayoutParams(layoutParams);
        setBackgroundColor(Drawables.whitePaint.getColor());
        setWillNotDraw(false);
        imageView = new ImageView(context) {
            private boolean loaded;
            {
                loaded = false;
                setWillNotDraw(false);
            }
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                    canvas.drawRect(0, 0, getWidth(), getHeight(), Drawables.blackMaskPaint);
                // The baseline at (height - ascent) / 2 places the text in the vertical middle.
                canvas.drawText(tagCell.tag.name.toUpperCase(), getWidth() / 2, (getHeight() - Fonts.whiteCenter.ascent) / 2, Fonts.whiteCenter);
            }
        };
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, imageViewLayoutParams);
        setOnClickListener(this);
    }

    public void loadImage() {
        U.loadBitmapIntoImageView(tagCell.tag.image, imageView, false);
    }

    public boolean onTouchEvent(MotionEvent me){
        // Saved on every event, so at click time they hold the release position.
        touchX=(int)me.getX();
        touchY=(int)me.getY();
        return super.onTouchEvent(me);
    }

    /**
     * The offset is measured from the icon centre, half an icon in from the bottom-right corner;
     * e.g. a 300 px cell with an 80 px icon centres it at (260, 260).
     */
    public void onClick(View view) {
            // A tap on the follow icon in the bottom-right corner toggles following
            if (U.inRadius(getWidth() - iconWidth / 2 - touchX, getHeight() - iconWidth / 2 - touchY, iconWidth))
                Requests.SUBMIT_FOLLOW.execute(tagCell.tag.id, tagCell.tag.followed, false);
            else
                Requests.CATEGORIES_SCREEN.execute(false, tagCell.tag.id, null, null);
    }

    private int touchX,touchY;
    private final TagCell tagCell;
    private final ImageView imageView;

}
