/*
 * Square selectable cell a quarter of the screen wide, drawing a circle icon and value for a
 * property, or a plus icon and title when none is set. A touch release plays a click, flips
 * isSelected on the shared PropertyCell and passes it to the nearest PropertiesFeedView ancestor.
 */
package com.quarano.gui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.feeds.PropertiesFeedView;
import com.quarano.logic.cells.Cell;
import com.quarano.logic.cells.PropertyCell;

public class PropertyCellView extends CellView implements Comparable<PropertyCellView> {

    public PropertyCellView(Context context, Cell cell) {
        super(context, cell);
        propertyCell = (PropertyCell)cell;
        setLayoutParams(layoutParams);
        setBackgroundColor(Drawables.whitePaint.getColor());
        setWillNotDraw(false);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(propertyCell.property!=null) {
            U.drawBitmapScaledCenterAligned(canvas,U.bm(propertyCell.isSelected?R.drawable.circle_v_black_big_selected: R.drawable.circle_empty_gray_big),width/2,width*8/20);
            canvas.drawText(propertyCell.property.value,width/2,height*18/20,Fonts.blackCenter);
        }else {
            U.drawBitmapScaledCenterAligned(canvas,U.bm(R.drawable.circle_plus_gray_big_unselected),width/2,width*8/20);
            canvas.drawText(propertyCell.title,width/2,height*18/20,Fonts.blackCenter);
        }
    }

    public boolean onTouchEvent(MotionEvent me){
        // Returning true on ACTION_DOWN is what makes the view receive the later ACTION_UP; other
        // actions get default handling.
        switch(me.getAction()){
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                    U.clickSound();
                    propertyCell.isSelected=!propertyCell.isSelected;
                    findPropertiesFeedView(getParent()).callback(propertyCell);
                    U.invalidate();
                break;
            default:
                return super.onTouchEvent(me);
        }
        return true;
    }

    /**
     * Walks up the parents until a PropertiesFeedView is found; the cell must sit inside one,
     * because otherwise getParent reaches null and the next call throws.
     */
    PropertiesFeedView findPropertiesFeedView(ViewParent viewParent){
        if(viewParent instanceof PropertiesFeedView)
            return (PropertiesFeedView)viewParent;
        return findPropertiesFeedView(viewParent.getParent());
    }

    public int compareTo(PropertyCellView propertyCellView) {
        // When both orderBy values are positive they decide the order, e.g. 2 against 5 gives -3;
        // otherwise the values compare as strings.
        return propertyCell.property.orderBy>0&&propertyCellView.propertyCell.property.orderBy>0?propertyCell.property.orderBy-propertyCellView.propertyCell.property.orderBy:propertyCell.property.value.compareTo(propertyCellView.propertyCell.property.value);
    }

    private final PropertyCell propertyCell;

    /**
     * Sizes are static, computed once from U.width when the class loads.
     */
    private static final int width=U.width/4;
    private static final int height=width;
    private static final LayoutParams layoutParams = new LayoutParams(width, height);

}
