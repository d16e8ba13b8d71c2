/*
 * Builds the opening screen: a full-size pager of four slide images with three colored buttons
 * stacked over it, and each button starts a different request when released. The constructor adds
 * the pager first and the buttons after it, so child 0 is the pager and children 1 to 3 are the
 * buttons. onTouch relies on that order to tell which button was touched. Each button draws its
 * own background and centered label through an inner Drawable, and the first button also draws an
 * icon ahead of its text.
 */
package com.quarano.gui.screens;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.requests.Requests;

public class FirstScreen extends RelativeLayout implements View.OnTouchListener {
	private final static int[] slides = {
			R.drawable.first_screen_0,
			R.drawable.first_screen_1,
			R.drawable.first_screen_2,
			R.drawable.first_screen_3, };
	
	/**
	 * Sizes come from integer resources scaled to the screen by U, and all three buttons share
	 * them.
	 */
	private final static int buttonWidth =  U.scaleIntX(U.i(R.integer.first_screen_buttons_width)),
							 buttonHeight = U.scaleIntY(U.i(R.integer.first_screen_buttons_height));
	
	/**
	 * One color per button, indexed by button position; the loop in the constructor reads indices
	 * 0 to 2.
	 */
	private final static int[] buttonColors = {
		U.c(R.color.first_screen_button_0_color),
		U.c(R.color.first_screen_button_1_color),
		U.c(R.color.first_screen_button_2_color),
	};
	
	public FirstScreen(Context context) {
		super(context);
		addView(new Slider(context));
		
		for (int index = 0; index < 3; ++index) {
			// Copy of the loop index that the anonymous Drawable can capture, because it reads the
			// index later at draw time.
			final int buttonIndex = index;
			Button button = new Button(context);
			LayoutParams buttonParams = new LayoutParams(buttonWidth, buttonHeight);
			// Centers the button horizontally; for example, a 720-pixel-wide screen and a
			// 600-pixel button give a left margin of 60.
			buttonParams.leftMargin = (U.width - buttonWidth)/2;
			// The y positions in the resource array include the status bar, so its height is
			// subtracted before scaling into layout coordinates.
			buttonParams.topMargin = U.scaleIntY(U.ia(R.array.first_screen_buttons_y)[index] - U.statusBarHeight);
			button.setBackgroundDrawable(new Drawable() {
				private final Paint bgColor;
				{
					bgColor = new Paint();
					bgColor.setColor(buttonColors[buttonIndex]);
				}
				
				@Override
				public void setColorFilter(ColorFilter cf) {
				}
				
				@Override
				public void setAlpha(int alpha) {
				}
				
				@Override
				public int getOpacity() {
					return 0;
				}
				
				@Override
				public void draw(Canvas canvas) {
					// Fills the whole canvas with the button's color before the label is drawn on
					// top.
					canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), bgColor);
					if (buttonIndex == 0) {
						// Only the first button gets the icon, with its text appended after a
						// space; every button's label comes from the same string array at the
						// button's index.
						U.drawChainedTextBitmap(U.bm(R.drawable.facebook_icon), canvas.getWidth()/2, canvas.getHeight()/2)
						.append(" " + U.sa(R.array.first_screen_buttons_text)[buttonIndex], Fonts.whiteLeftBold)
						.drawCentered(canvas);
					} else {
						U.drawChainedTextBitmap(U.sa(R.array.first_screen_buttons_text)[buttonIndex], Fonts.whiteLeftBold,
								canvas.getWidth()/2, canvas.getHeight()/2)
						.drawCentered(canvas);
					}
				}
			});
			button.setOnTouchListener(this);
			addView(button, buttonParams);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean consume = true;
		// Any view other than children 1 and 2 is treated as the third button.
		int index = 2;
		if (view == getChildAt(1)) index = 0;
		else if (view == getChildAt(2)) index = 1;
	    switch (event.getAction()) {
	    	// Returning true on down keeps the following events for this button, so the up event
	    	// arrives here.
	    	case MotionEvent.ACTION_DOWN:
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		consume = false;
	    		switch (index) {
					case 0:
					case 1:
					case 2:
						consume = true;
						break;
				}
	    		// A release counts as a press only when it lands within the button's height; x is
	    		// not checked. Example: on a 100-pixel-tall button, an up at y 120 does nothing.
	    		if (event.getY() > 0 && event.getY() < view.getHeight()) {
		    		switch (index) {
		    			case 0:
		    				Requests.SUBMIT_FB_LOGIN.execute();
		    				break;
		    			case 1:
		    				Requests.REGISTER_FORM.execute(0);
		    				break;
		    			case 2:
		    				Requests.LOGIN_FORM.execute();
		    				break;
		    		}
	    		}
	    		break;
	    	// Other actions, such as moves, are not consumed.
	    	default:
	    		consume = false;
	    }
		return consume;
	}
	
	/**
	 * Pager whose adapter creates one ImageView per slide on demand and removes it when the pager
	 * discards that page.
	 */
	private class Slider extends ViewPager {
		public Slider(Context context) {
			super(context);
			setAdapter(new PagerAdapter() {
				@Override
				public int getCount() {
					return slides.length;
				}
				
				@Override
				public boolean isViewFromObject(View view, Object object) {
					// instantiateItem returns the ImageView itself as the page key, so an identity
					// comparison is enough here.
					return view == object;
				} 
				
				@Override
				public Object instantiateItem(View container, int position) {
					ImageView iv = new ImageView(context);
					iv.setImageBitmap(U.bm(slides[position]));
					// Stretches each slide bitmap to fill the page whatever its aspect ratio.
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					((ViewPager)container).addView(iv, 0);
					return iv;
				}
				
				@Override
				public void destroyItem(View container, int position, Object view) {
					((ViewPager)container).removeView((ImageView)view);
				}
			});
		}
	}
}
