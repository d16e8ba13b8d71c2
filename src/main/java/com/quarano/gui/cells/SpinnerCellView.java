/*
 * Cell showing a centred indeterminate progress bar, one sixth of the screen wide and as tall as
 * its parent.
 */
package com.quarano.gui.cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.logic.cells.Cell;
import com.quarano.logic.cells.SpinnerCell;

public class SpinnerCellView extends CellView {

    public SpinnerCellView(Context context, Cell cell) {
        super(context, cell);
        spinnerCell = (SpinnerCell)cell;
        setLayoutParams(layoutParams);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar);
        setBackgroundColor(Drawables.whitePaint.getColor());
        setGravity(Gravity.CENTER);
    }

    public void executeIfNeed() {
        // The executed flag lives on the SpinnerCell, so the request runs at most once per cell
        // model even if several views are built for it; a null request does nothing.
        if (!spinnerCell.executed && spinnerCell.request != null) {
            spinnerCell.executed = true;
            spinnerCell.request.executeIgnorePush(spinnerCell.requestParams);
        }
    }

    private final SpinnerCell spinnerCell;

    private final static LayoutParams layoutParams = new LayoutParams(U.width / 6, LayoutParams.MATCH_PARENT);

}
