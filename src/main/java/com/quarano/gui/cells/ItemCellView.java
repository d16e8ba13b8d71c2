/*
 * Shows one item as a square image with a SALE ribbon, then a name line and a price-and-store line
 * drawn beneath; tapping opens the item screen. It takes the item, column count and border flag
 * from a FeaturedCell or an ItemCell, sizes itself from the screen width and loads its image
 * lazily through CellView.
 */
package com.quarano.gui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.cells.Cell;
import com.quarano.logic.cells.FeaturedCell;
import com.quarano.logic.cells.ItemCell;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;

public class ItemCellView extends CellView implements View.OnClickListener {

    public ItemCellView(Context context, Cell cell) {
        super(context, cell);
        // Any cell that is not a FeaturedCell is cast to ItemCell, so other cell types throw
        // ClassCastException.
        if(cell instanceof FeaturedCell){
            item = ((FeaturedCell)cell).item;
            columns = ((FeaturedCell) cell).columns;
            hasBorder = ((FeaturedCell) cell).hasBorder;
        }else{
            item = ((ItemCell) cell).item;
            columns = ((ItemCell) cell).columns;
            hasBorder = ((ItemCell) cell).hasBorder;
        }
        setBackgroundColor(Drawables.whitePaint.getColor());
        setWillNotDraw(false);
        // Width is screen width over columns, e.g. 1080 / 3 = 360 px; height adds 2.2 font line
        // heights for the two text lines under the square image.
        RelativeLayout.LayoutParams layoutParams = new LayoutParams((int)(U.width / columns), (int) (U.width / columns) + Fonts.blackLeftSmall.height * 22 / 10);
        RelativeLayout.LayoutParams imageViewLayoutParams = new LayoutParams(layoutParams.width, layoutParams.width);
        setLayoutParams(layoutParams);
        imageView = new ImageView(context) {
            {
                setWillNotDraw(false);
            }
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                if (item.salePrice > 0) {
                    // From three columns up the smaller ribbon font is used; the ribbon is centred
                    // at 5/6 of the width and 1/6 of the height.
                    if (columns < 3)
                        U.drawAngledStrip(canvas, "SALE", Fonts.whiteCenterSmall, Drawables.redPaint, getWidth() * 5 / 6, getHeight() / 6, 45, null, 4, 1);
                    else
                        U.drawAngledStrip(canvas, "SALE", Fonts.whiteCenterSmallSmall, Drawables.redPaint, getWidth() * 5 / 6, getHeight() / 6, 45, null, 4, 1);
                }
            }
        };
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, imageViewLayoutParams);
        setOnClickListener(this);
    }

    public void loadImage() {
        // Three or more columns load the thumbnail, fewer the full image, each with a different
        // final flag.
        if(columns>=3)
            U.loadBitmapIntoImageView(item.thumbnail, imageView, false);
        else
            U.loadBitmapIntoImageView(item.image, imageView, true);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        U.drawChainedTextBitmap(U.ellipsize(item.name, Fonts.blackLeftSmall, getWidth()), Fonts.blackLeftSmall, getWidth() / 40, getHeight() + Fonts.blackLeftSmall.ascent * 8 / 10 - Fonts.blackLeftSmall.height).drawLeft(canvas);
        // The sale price wins when positive, else the list price, rounded to a whole number, e.g.
        // 19.6 shows as 20 after the currency.
        String price = Type.getVariable("currency").value.toString() + Math.round(item.salePrice > 0 ? item.salePrice : item.price) + " ";
        int priceWidth = Fonts.blackLeftSmall.getWidth(price);
        // The store name is ellipsized to the width left after the price so both fit on one line.
        U.drawChainedTextBitmap(price, Fonts.blackLeftSmall, getWidth() / 40, getHeight() + Fonts.blackLeftSmall.ascent * 8 / 10).append(U.ellipsize(item.store, Fonts.grayLeftSmall, getWidth() - priceWidth), Fonts.grayLeftSmall).drawLeft(canvas);
    }

    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hasBorder)
            canvas.drawRect(0, 0, getWidth(), getHeight(), Drawables.grayStroke4Paint);
    }

    public void onClick(View view) {
        Requests.ITEM_SCREEN.execute(item.id);
    }

    private final Item item;
    private final float columns;
    private final boolean hasBorder;
    private final ImageView imageView;

}
