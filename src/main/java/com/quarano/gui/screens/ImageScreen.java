/*
 * Full-screen black viewer that shows the given images in a square slider below a header, with a
 * cancel icon in the header that goes back on release.
 */
package com.quarano.gui.screens;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.views.Slider;
import com.quarano.logic.requests.Requests;

public class ImageScreen extends RelativeLayout {
	/**
	 * The square slider is as tall as the screen is wide, and a third of the leftover height
	 * becomes the header. Example: 1280 by 720 gives (1280-720)/3 = 186.
	 */
	private final static int headerHeight = (U.height - U.width)/3;
	private final static LayoutParams layoutParams = new LayoutParams(U.width, U.width);
	static {
		layoutParams.topMargin = headerHeight;
	}
	private final Slider slider;
	
	public ImageScreen(Context context, String[] images) {
		super(context);
		setBackgroundColor(0xff000000);
		slider = new Slider(context, images, ImageView.ScaleType.FIT_XY, true, false);
		addView(slider, layoutParams);
	}
	
	@Override
	public void dispatchDraw (Canvas canvas) {
		super.dispatchDraw(canvas);
		slider.drawPages(canvas, headerHeight);
		// The cancel icon is centered at one sixteenth of the width and half the header height;
		// onTouchEvent tests releases against the same center.
		U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.action_icon_white_cancel), getWidth()/16, headerHeight/2);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consume = true;
	    switch (event.getAction()) {
	    	case MotionEvent.ACTION_DOWN:
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		// The radius is the icon's scaled width, so a release anywhere within that circle
	    		// goes back.
	    		if (U.inRadius(event.getX() - getWidth()/16, event.getY() - headerHeight/2,
	    				U.scaleIntX(U.bm(R.drawable.action_icon_white_cancel).getWidth())))
	    			Requests.BACK.execute();
	    		break;
	    	default:
	    		consume = super.onTouchEvent(event);
	    }
	    return consume;
	}
}
