/*
 * Base view for list cells that defers image loading: loadImageIfNeed calls loadImage at most once
 * per view, and only when U reports the cell visible.
 */
package com.quarano.gui.cells;

import android.content.Context;
import android.widget.RelativeLayout;

import com.quarano.U;
import com.quarano.logic.cells.Cell;

public abstract class CellView extends RelativeLayout {

    public CellView(Context context,Cell cell) {
        super(context);
        loaded = false;
    }

    public void loadImageIfNeed() {
        if (!loaded && U.isVisible(this)) {
            loaded = true;
            loadImage();
        }
    }

    public void loadImage() {
    }

    private boolean loaded;

}
