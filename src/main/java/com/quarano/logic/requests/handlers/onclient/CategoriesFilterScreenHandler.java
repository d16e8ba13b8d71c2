/*
 * Opens a drop-down overlay under the title bar for picking either the home feed filter or the
 * gender filter, depending on where the title bar was tapped. The view starts one row tall and
 * animates open. It draws a header split at two thirds of the width, followed by the chosen list
 * with the current value checked. A release on a row collapses the overlay, removes it, and then
 * either reloads the home screen through Requests.HOME_SCREEN or just saves the new gender. The
 * stored home_filter and gender_filter variables are both the source of the check marks and the
 * basis for deciding whether anything changed.
 */
package com.quarano.logic.requests.handlers.onclient;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;

public class CategoriesFilterScreenHandler extends RequestHandler {

	/**
	 * The index stored in home_filter selects an entry, so positions 2, 3 and 4 are the filters
	 * that also take a gender.
	 */
	private static final String[] filterNames = new String[] {"Following","Everything","Special Deals","Today's Most Wanted","Recommended","Women's","Men's"};	
	
	private static final String[] genders = new String[] {"All","Women's","Men's"};
		
	/**
	 * The stored gender_filter must be 0 to 2, and home_filter in getFilterString must be 0 to 6,
	 * or the array lookup throws.
	 */
	private String getGenderString() {
		return genders[U.parseInt(Type.getVariable("gender_filter").value)];
	}
	
	private String getFilterString() {
		return filterNames[U.parseInt(Type.getVariable("home_filter").value)];
	}
	
	@Override
	protected void handle(final RequestInstance requestInstance) {
		U.getFeedsScreen().addView(new View(U.getContext()) {
			final View view = this;
			
			// a tap left of the two-thirds mark opens the filter list, otherwise the gender list
			boolean isFilter =  (U.parseInt(requestInstance.args[0])<U.width*2/3);
			
		{
			// The view starts one title row tall, directly below the title bar, and is grown later
			// to fill the rest of the feeds screen.
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(U.width,U.titleFeedHeight);
			rllp.topMargin = U.titleFeedHeight;
			rllp.leftMargin = 0;
			setLayoutParams(rllp);
		
			// The resize runs on the UI thread after a 100 ms sleep on the executor thread, so the
			// view first appears collapsed and then animates open.
			U.runOnExecutorThread(new Runnable() {
				
				@Override
				public void run() {
					U.sleep(100);
					U.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							U.animatedResizeView(view, U.width, U.getFeedsScreen().getHeight()-U.titleFeedHeight);
						}
					});
				}
			});
			
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			canvas.drawRect(0, 0, getWidth(), U.titleFeedHeight, Drawables.whitePaint);
			canvas.drawLine(0, U.titleFeedHeight, 
					getWidth(), U.titleFeedHeight, Drawables.dividerPaint);
			// The divider at two thirds of the width splits the header into the filter section and
			// the gender section, which matches the tap test that set isFilter.
			canvas.drawLine(getWidth()*2/3, 0, getWidth()*2/3, U.titleFeedHeight,
					Drawables.dividerPaint);
			
			canvas.drawText(getFilterString(), 
					U.leftMargin,(U.titleFeedHeight-Fonts.blackLeft.ascent)/2, Fonts.blackLeft);
			// The section whose list is open shows the up arrow, and the other section shows the
			// down arrow.
			U.drawBitmapScaledCenterAligned(canvas, U.bm((isFilter)?R.drawable.down_arrow:R.drawable.up_arrow),
					getWidth()-U.leftMargin, U.titleFeedHeight/2);
			U.drawBitmapScaledCenterAligned(canvas, U.bm((!isFilter)?R.drawable.down_arrow:R.drawable.up_arrow),
					getWidth()*2/3-U.leftMargin, U.titleFeedHeight/2);
		
			
				// The gender label is black only for filters 2 to 4, the same filters for which
				// the touch handler passes a gender along. For all other filters it is gray.
				switch (U.parseInt(Type.getVariable("home_filter").value)) {
				case 2:
				case 3:
				case 4:
					canvas.drawText(getGenderString(), 
							getWidth()*2/3+U.leftMargin,(U.titleFeedHeight-Fonts.blackLeft.ascent)/2, Fonts.blackLeft);
					break;
				default:
					canvas.drawText(getGenderString(), 
							getWidth()*2/3+U.leftMargin,(U.titleFeedHeight-Fonts.blackLeft.ascent)/2, Fonts.grayLeft);
				}
				
			
			String t;
			
			if (isFilter) {
				
				// Row i of the list spans from (i+1) to (i+2) title heights, and the row matching
				// the stored value gets a check mark.
				canvas.drawRect(0, U.titleFeedHeight, 
						getWidth(), U.titleFeedHeight*(filterNames.length+1), Drawables.whitePaint);
				
				for (int i=0;i<filterNames.length;i++) {
					t = filterNames[i];
					if (i==U.parseInt(Type.getVariable("home_filter").value)) {
						t+=" √";
					}
					canvas.drawText(t, 
							U.leftMargin,(i+1)*U.titleFeedHeight+(U.titleFeedHeight-Fonts.blackLeft.ascent)/2, Fonts.blackLeft);
					canvas.drawLine(0, (i+1)*U.titleFeedHeight, getWidth(), (i+1)*U.titleFeedHeight, Drawables.dividerPaint);
				}
			} else {
				
				canvas.drawRect(0, U.titleFeedHeight, 
						getWidth(), U.titleFeedHeight*(genders.length+1), Drawables.whitePaint);
				
				for (int i=0;i<genders.length;i++) {
					t = genders[i];
					if (i==U.parseInt(Type.getVariable("gender_filter").value)) {
						t+=" √";
					}
					canvas.drawText(t, 
							U.leftMargin,(i+1)*U.titleFeedHeight+(U.titleFeedHeight-Fonts.blackLeft.ascent)/2, Fonts.blackLeft);
					canvas.drawLine(0, (i+1)*U.titleFeedHeight, getWidth(), (i+1)*U.titleFeedHeight, Drawables.dividerPaint);
				}
			}
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent me) {
			switch (me.getAction()) {
			// Claiming ACTION_DOWN is what lets this view receive the matching ACTION_UP.
			case MotionEvent.ACTION_DOWN:
				return true;
			case MotionEvent.ACTION_UP:
				// A release on the header row or below the last list row closes the overlay
				// without changing anything.
				if (me.getY()<U.titleFeedHeight || 
					(isFilter && me.getY()>(filterNames.length+1)*U.titleFeedHeight) ||
					(!isFilter && me.getY()>(genders.length+1)*U.titleFeedHeight)) {
					U.animatedResizeView(view, U.width, U.titleFeedHeight, new Runnable() {
						
						@Override
						public void run() {
							U.getFeedsScreen().removeView(view);
						}
					});
					return true;
				}
					
				// The y value is truncated before dividing. For example, with a title height of
				// 100, a release at y 350.7 gives 350/100 - 1 = 2, the third row.
				final int i = (int)me.getY()/U.titleFeedHeight-1;
				
				if (isFilter) {
					// Removing the view and any reload wait until the collapse animation has
					// finished.
					U.animatedResizeView(view, U.width, U.titleFeedHeight, new Runnable() {
						
							@Override
							public void run() {
								U.getFeedsScreen().removeView(view);
								// This switch tests the new filter. The gender is passed
								// along only when switching to filter 2, 3 or 4.
								if (i!=U.parseInt(Type.getVariable("home_filter").value)) {
									switch (i) {
									case 2:
									case 3:
									case 4:
										Requests.HOME_SCREEN.execute(i,Type.getVariable("gender_filter").value);
										break;
									default:
										Requests.HOME_SCREEN.execute(i);
									}	
								}
							}
					});
				} else {
					U.animatedResizeView(view, U.width, U.titleFeedHeight, new Runnable() {
						
							@Override
							public void run() {
								U.getFeedsScreen().removeView(view);
								
								// A changed gender reloads the home screen only when the current
								// filter uses gender. Otherwise the new value is just stored and
								// saved, and the screen is redrawn.
								if (i!=U.parseInt(Type.getVariable("gender_filter").value)) {
									switch (U.parseInt(Type.getVariable("home_filter").value)) {
									case 2:
									case 3:
									case 4:
										Requests.HOME_SCREEN.execute(Type.getVariable("home_filter").value,i);
										break;
								

									default:
										Type.getVariable("gender_filter").value = i;
										Type.getVariable("gender_filter").save();
										U.invalidate();
									}	
								}
							}
					});
				}
				return true;
			}
			
			// Actions other than down and up fall through to the default View handling.
			return super.onTouchEvent(me);
		}
		
		});
		
	}
}
