/*
 * Builds the header of a user's profile feed: a red panel with avatar, name and bio, then a row of
 * buttons and counters, then a white tab bar, stacked in one vertical LinearLayout. Each of the
 * three feed views casts the same Feed to ProfileFeed and compares the signed-in user's id with
 * the shown user's id. That flag, together with user.isStore, picks which icons, buttons and tabs
 * are drawn and which Requests a touch-up fires. Drawing and hit-testing rely on the same
 * geometry, so a change to one must be matched in the other. BarView reads and writes the shared
 * "gotit_wantit", "gird_list" and "profile_filter" variables and reloads the profile screen after
 * each change, and two full-screen popups are opened from the touch handlers.
 */
package com.quarano.gui.feeds;

import static com.quarano.U.*;
import static com.quarano.gui.drawables.Drawables.*;
import static com.quarano.logic.types.Type.getCurrentUser;
import static com.quarano.logic.types.Type.getVariable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.screens.FullPopupScreen;
import com.quarano.gui.views.ExpandableTextView;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.ProfileFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.actions.RedirectHandler;
import com.quarano.logic.types.Comment;
import com.quarano.logic.types.User;

public class ProfileFeedView extends FeedView {
	/**
	 * Avatar side is a third of the shared width value; with width 1080 it is 360 px, and the
	 * padding set on the avatar later is a tenth of that, 36 px.
	 */
	private static final int imageSize = width/3;
	/**
	 * A height of -2 is the framework's WRAP_CONTENT value. The same static params object is given
	 * to both this view and its inner container.
	 */
	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, -2);
	/**
	 * Square params for the avatar, so the circle mask drawn over it stays round.
	 */
	private static final RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
	
	private final ProfileFeed profileFeed;
	private final boolean isMe;

	public ProfileFeedView(Context context, Feed feed) {
		super(context, feed);
		
		profileFeed = (ProfileFeed)feed;
		setLayoutParams(layoutParams);
		// The background takes the colour of redPaint, the same paint the avatar mask is drawn
		// with, so the area outside the circle blends into the panel.
		setBackgroundColor(redPaint.getColor());
		// Container views skip onDraw by default; without this the header icons drawn in onDraw
		// would never appear.
		setWillNotDraw(false);
		// Computed once here, so the view has to be rebuilt if the signed-in user changes. It
		// requires getCurrentUser() and its id to be non-null.
		isMe = getCurrentUser().id.equals(profileFeed.user.id);
		
		LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(layoutParams);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);
		
		// The mask is drawn after super.dispatchDraw so that it paints over the corners of the
		// loaded bitmap rather than under them.
		ImageView avatar = new ImageView(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				drawCircleMask(canvas, this, redPaint, whiteStroke4Paint);
			}
		};
		// Equal padding on all four sides shrinks the drawn image inside the mask's white ring.
		avatar.setPadding(imageSize/10, imageSize/10, imageSize/10, imageSize/10);
		// R.drawable.user_default is passed along with the user's image to the loader.
		loadBitmapIntoImageView(profileFeed.user.image, avatar, false, R.drawable.user_default);
		avatar.setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(avatar, imageViewLayoutParams);
		
		TextView nameView = new TextView(context);
		nameView.setText(profileFeed.user.name);
		nameView.setTextColor(whitePaint.getColor());
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		nameView.setGravity(Gravity.CENTER);
		nameView.setTypeface(null, Typeface.BOLD);
		container.addView(nameView);
		
		// The bio text is laid out 18/20 of the width wide; with width 1080 that is 972 px,
		// centred by the container's gravity.
		container.addView(new ExpandableTextView(context, profileFeed.user.bio, Fonts.whiteCenter, width*18/20, 0));
		
		// Child order sets the vertical order: the button and counter row sits under the bio, and
		// the tab bar ends the header.
		container.addView(new BottomView(context, feed));
		container.addView(new BarView(context, feed));
		
		addView(container);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The icons sit in square cells titleFeedHeight wide, centred half a cell in. With
		// titleFeedHeight 120 and width 1080, back is centred at (60,60), the rightmost icon at
		// (1020,60) and the one beside it at (900,60). Own store profiles get their info icon in a
		// second row at (1020,180).
		drawBitmapScaledCenterAligned(canvas, bm(R.drawable.action_icon_white_back), titleFeedHeight/2, titleFeedHeight/2);
		if (isMe) {
			drawBitmapScaledCenterAligned(canvas, bm(R.drawable.action_icon_white_setting), width - titleFeedHeight/2, titleFeedHeight/2);
			drawBitmapScaledCenterAligned(canvas, bm(R.drawable.action_icon_white_replay), width - titleFeedHeight*3/2, titleFeedHeight/2);
			if (profileFeed.user.isStore)
				drawBitmapScaledCenterAligned(canvas, bm(R.drawable.action_icon_white_info), width - titleFeedHeight/2, titleFeedHeight*3/2);
		}
		else if (profileFeed.user.isStore) {
			drawBitmapScaledCenterAligned(canvas, bm(R.drawable.action_icon_white_info), width - titleFeedHeight/2, titleFeedHeight/2);
			drawBitmapScaledCenterAligned(canvas, bm(R.drawable.action_icon_white_replay), width - titleFeedHeight*3/2, titleFeedHeight/2);
		}
		else
			drawBitmapScaledCenterAligned(canvas, bm(R.drawable.action_icon_white_replay), width - titleFeedHeight/2, titleFeedHeight/2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		boolean handled = true;
		
		// ACTION_DOWN is claimed by returning true, which the framework needs before it sends the
		// matching ACTION_UP; all actions happen on release.
		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
			
		case MotionEvent.ACTION_UP:
			// Taps in the top strip map to the same cells onDraw uses. The left cell goes back and
			// the rightmost cell depends on isMe and isStore. The cell beside it, between width
			// minus two cells and width minus one, refreshes only for the signed-in user or a
			// store, which are the cases where onDraw puts the replay icon there.
			if (me.getY() < titleFeedHeight) {
				if (me.getX() < titleFeedHeight) {
					Requests.BACK.execute();
					
				} else if (me.getX() > width - titleFeedHeight) {
					// The rightmost cell opens settings for the signed-in user, the info popup for
					// another user's store, and refresh for any other profile.
					if (isMe)
						Requests.SETTINGS_SCREEN.execute();

					else {
						if (profileFeed.user.isStore) {
							clickSound();
							// The popup is built with U.getContext() rather than this view's
							// context, and takes the shown user for its address, phone and web
							// entries.
							new InfoPopup(U.getContext(), profileFeed.user).show();
						}
						else
							Requests.REFRESH.execute();
					}
				} else if (me.getX() > width - titleFeedHeight*2)
					if (isMe || profileFeed.user.isStore)
						Requests.REFRESH.execute();
			}
			else {
				// Below the strip, only the second-row info icon of the user's own store reacts,
				// the same cell onDraw draws at (width - titleFeedHeight/2, titleFeedHeight*3/2).
				if (isMe && profileFeed.user.isStore && me.getY() < titleFeedHeight*2 && me.getX() > width - titleFeedHeight) {
					clickSound();
					new InfoPopup(U.getContext(), profileFeed.user).show();
				}
			}
			break;
			
		default:
			// Moves, cancels and other actions fall through to the base class, which decides
			// whether they are handled.
			handled = super.onTouchEvent(me);
		}
		
		return handled;
	}
	
	//====================================================================================================================================================================
	
	public static class BottomView extends FeedView {
		/**
		 * The row is a third of the width tall; with width 1080 that is 360 px, shared by the
		 * buttons at the top and the counters at the bottom.
		 */
		protected static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width/3);

		/**
		 * Both rects are filled in onDraw and read in onTouchEvent. Before the first draw they are
		 * empty and contain no point, so taps then only reach the counter band check.
		 */
		protected final RectF rect = new RectF();
		protected final RectF rect2 = new RectF();
		protected final ProfileFeed profileFeed;
		protected final boolean isMe;

		public BottomView(Context context, Feed feed) {
			super(context, feed);
			
			profileFeed = (ProfileFeed)feed;
			isMe = getCurrentUser().id.equals(profileFeed.user.id);
			setLayoutParams(layoutParams);
			setBackgroundColor(Color.TRANSPARENT);
			setWillNotDraw(false);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			if (isMe) {
				if (profileFeed.user.isStore) {
					// A single button for the user's own store. With width 1080 it spans x
					// 324..756 and y 54..162, and its corner radius is a tenth of its height, 10.8
					// px.
					rect.set(width*6/20, width*1/20, width*14/20, width*3/20);
					canvas.drawRoundRect(rect, rect.height()/10, rect.height()/10, whiteStroke2Paint);
					drawChainedTextBitmap("Manage My Store", Fonts.whiteLeft, (int)(rect.left + rect.right)/2, (int)(rect.top + rect.bottom)/2).drawCentered(canvas);
					
				} else {
					// The signed-in user without a store gets two buttons. With width 1080, rect
					// spans x 135..513 and rect2 spans x 567..945, both on y 54..162.
					rect.set(width*5/40, width*1/20, width*19/40, width*3/20);
					canvas.drawRoundRect(rect, rect.height()/10, rect.height()/10, whiteStroke2Paint);
					drawChainedTextBitmap("My Orders", Fonts.whiteLeft, (int)(rect.left + rect.right)/2, (int)(rect.top + rect.bottom)/2).drawCentered(canvas);
					
					rect2.set(width*21/40, width*1/20, width*35/40, width*3/20);
					canvas.drawRoundRect(rect2, rect2.height()/10, rect2.height()/10, whiteStroke2Paint);
					drawChainedTextBitmap("Edit Profile", Fonts.whiteLeft, (int)(rect2.left + rect2.right)/2, (int)(rect2.top + rect2.bottom)/2).drawCentered(canvas);
				}
				
			}
			else if (profileFeed.user.isStore) {
				// When visiting a store, rect holds the follow button and rect2 the message
				// button, in the same positions as the two buttons above.
				rect.set(width*5/40, width*1/20, width*19/40, width*3/20);

				// The followed flag picks a filled green button with the accept icon, or an
				// outlined button with the new icon.
				if (profileFeed.user.followed) {
					canvas.drawRoundRect(rect, rect.height()/10, rect.height()/10, greenPaint);
					drawChainedTextBitmap(bm(R.drawable.action_icon_white_accept), (int)(rect.left + rect.right)/2, (int)(rect.top + rect.bottom)/2).append(" Following", Fonts.whiteLeft).drawCentered(canvas);
				} else {
					canvas.drawRoundRect(rect, rect.height()/10, rect.height()/10, whiteStroke2Paint);
					drawChainedTextBitmap(bm(R.drawable.action_icon_white_new), (int)(rect.left + rect.right)/2, (int)(rect.top + rect.bottom)/2).append(" Follow", Fonts.whiteLeft).drawCentered(canvas);
				}
				
				rect2.set(width*21/40, width*1/20, width*35/40, width*3/20);
				canvas.drawRoundRect(rect2, rect2.height()/10, rect2.height()/10, whiteStroke2Paint);
				drawChainedTextBitmap(bm(R.drawable.action_icon_white_message), (int)(rect2.left + rect2.right)/2, (int)(rect2.top + rect2.bottom)/2).append(" Message", Fonts.whiteLeft).drawCentered(canvas);
			}
			else {
				// For another user without a store there is one centred follow button; with width
				// 1080 it spans x 378..702. rect2 is not set here and keeps whatever an earlier
				// draw left in it.
				rect.set(width*7/20, width*1/20, width*13/20, width*3/20);
				if (profileFeed.user.followed) {
					canvas.drawRoundRect(rect, rect.height()/10, rect.height()/10, greenPaint);
					drawChainedTextBitmap(bm(R.drawable.action_icon_white_accept), (int)(rect.left + rect.right)/2, (int)(rect.top + rect.bottom)/2).append(" Following", Fonts.whiteLeft).drawCentered(canvas);
				} else {
					canvas.drawRoundRect(rect, rect.height()/10, rect.height()/10, whiteStroke2Paint);
					drawChainedTextBitmap(bm(R.drawable.action_icon_white_new), (int)(rect.left + rect.right)/2, (int)(rect.top + rect.bottom)/2).append(" Follow", Fonts.whiteLeft).drawCentered(canvas);
				}
			}
			
			if (profileFeed.user.isStore) {
				// Stores show three counter columns centred at 1/6, 1/2 and 5/6 of the width. The
				// values sit two font heights above the bottom and their labels one height above
				// it.
				drawChainedTextBitmap(formatCount(profileFeed.user.followersCount), Fonts.whiteLeftBold, width/6, getHeight() - Fonts.whiteLeft.height*2).drawCentered(canvas);
				drawChainedTextBitmap(formatCount(profileFeed.user.followingCount), Fonts.whiteLeftBold, width/2, getHeight() - Fonts.whiteLeft.height*2).drawCentered(canvas);
				
				// The average rating is the sum over the count, rounded. A sum of 23 over 5
				// reviews gives 4.6 and is drawn as 5, and a count of 0 gives 0 without dividing.
				int rating = profileFeed.user.ratingCount == 0 ? 0 : Math.round(parseFloat(Integer.valueOf(profileFeed.user.ratingSum))/parseFloat(Integer.valueOf(profileFeed.user.ratingCount)));
				drawChainedTextBitmap(bm(R.drawable.rating_star_on), width*5/6, getHeight() - Fonts.whiteLeft.height*2).append(" " + rating, Fonts.whiteLeftBold).drawCentered(canvas);
				
				canvas.drawText("FOLLOWERS", width/6, getHeight() - Fonts.whiteCenter.height, Fonts.whiteCenterSmall);
				canvas.drawText("FOLLOWING", width/2, getHeight() - Fonts.whiteCenter.height, Fonts.whiteCenterSmall);
				canvas.drawText("(" + profileFeed.user.ratingCount + ") REVIEWS", width*5/6, getHeight() - Fonts.whiteCenter.height, Fonts.whiteCenterSmall);
			}
			else {
				// Users without a store have two columns, centred at 1/4 and 3/4 of the width.
				drawChainedTextBitmap(formatCount(profileFeed.user.followersCount), Fonts.whiteLeftBold, width/4, getHeight() - Fonts.whiteLeft.height*2).drawCentered(canvas);
				drawChainedTextBitmap(formatCount(profileFeed.user.followingCount), Fonts.whiteLeftBold, width*3/4, getHeight() - Fonts.whiteLeft.height*2).drawCentered(canvas);
				canvas.drawText("FOLLOWERS", width/4, getHeight() - Fonts.whiteCenter.height, Fonts.whiteCenterSmall);
				canvas.drawText("FOLLOWING", width*3/4, getHeight() - Fonts.whiteCenter.height, Fonts.whiteCenterSmall);
			}
		}
		
		private String formatCount(int count) {
			// Counts under 10000 are shown in full and larger ones as whole thousands with the
			// rest cut off: 9999 gives "9999", 12345 gives "12K".
			return count < 10000 ? "" + count : (count/1000) + "K";
		}

		@Override
		public boolean onTouchEvent(MotionEvent me) {
			boolean handled = true;
			
			switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
				
			case MotionEvent.ACTION_UP:
				// rect is always the first button. It opens store management or orders for the
				// signed-in user and submits a follow request for others. Second-button taps count
				// only in the two layouts that drew rect2: edit profile for one's own non-store
				// profile and private comments when visiting a store.
				if (rect.contains(me.getX(), me.getY())) {
					if (isMe)
						if (profileFeed.user.isStore)
							Requests.RUNNABLE.executePush(new Runnable() {
								@Override public void run() {
									new ManageStorePopup(U.getContext()).show();
								}
							});
						else
							Requests.ORDERS_SCREEN.execute();
					else {
						// The current followed flag is sent with the user id, and invalidate
						// schedules a redraw so the button reflects the flag when it changes.
						Requests.SUBMIT_FOLLOW.execute(profileFeed.user.id, profileFeed.user.followed, true);
						invalidate();
					}
				}
				else if (rect2.contains(me.getX(), me.getY()) && isMe && !profileFeed.user.isStore)
					Requests.PROFILE_FORM.execute(true);
				else if (rect2.contains(me.getX(), me.getY()) && !isMe && profileFeed.user.isStore)
					Requests.COMMENTS_SCREEN.execute(Comment.Types.PRIVATE, profileFeed.user.id);
				else if (me.getY() > getHeight() - Fonts.whiteLeft.height*4) {
					if (profileFeed.user.isStore) {
						if (me.getX() < width*2/3)
							Requests.FOLLOW_SCREEN.execute(profileFeed.user.id, me.getX() < width/3);
						else
							Requests.REVIEWS_SCREEN.execute(profileFeed.user.id);
					}
					else
						Requests.FOLLOW_SCREEN.execute(profileFeed.user.id, me.getX() < width/2);
				}
				break;
				
			default:
				handled = super.onTouchEvent(me);
			}
			
			return handled;
		}
	}
	
	//====================================================================================================================================================================
	
	public static class BarView extends FeedView {
		/**
		 * The bar is one titleFeedHeight tall when collapsed; the sort menu of a store profile
		 * grows it to six times that.
		 */
		private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, titleFeedHeight);
		/**
		 * Entry i is the label of sortBy value i; menu row index shows sortValues[index - 1], and
		 * a check mark is added when sortBy + 1 equals index.
		 */
		private static final String[] sortValues = new String[] {"Newest", "Most Wanted", "Most GOTit", "Price: low to high", "Price: high to low"};

		private final ProfileFeed profileFeed;
		private final boolean isMe;
		
		public BarView(Context context, Feed feed) {
			super(context, feed);
			
			profileFeed = (ProfileFeed)feed;
			setLayoutParams(layoutParams);
			setBackgroundColor(whitePaint.getColor());
			setWillNotDraw(false);
			isMe = getCurrentUser().id.equals(profileFeed.user.id);
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			drawDivider(canvas);
			
			// Both mode variables are parsed again on each draw, so a value changed elsewhere
			// shows on the next invalidate.
			int gotitWantit = parseInt(getVariable("gotit_wantit").value);
			int gridList = parseInt(getVariable("gird_list").value);
			
			// Store bars put "Sort By" in the left half and list and grid icons in the two right
			// quarters, split by the lines at 1/2 and 3/4. The five sort rows are drawn below the
			// first row and only show once the bar is taller.
			if (profileFeed.user.isStore) {
				canvas.drawLine(width*3/4, 0, width*3/4, titleFeedHeight, dividerPaint);
				canvas.drawLine(width/2, 0, width/2, titleFeedHeight, dividerPaint);
				
				// gridList 0 draws the list icon black and the grid icon red; 1 draws the reverse.
				drawChainedTextBitmap(bm(gridList == 0 ? R.drawable.action_icon_black_list : R.drawable.action_icon_red_list), width*5/8, titleFeedHeight/2).drawCentered(canvas);
				drawChainedTextBitmap(bm(gridList == 1 ? R.drawable.action_icon_black_grid : R.drawable.action_icon_red_grid), width*7/8, titleFeedHeight/2).drawCentered(canvas);
				
				canvas.drawText("Sort By", leftMargin, (titleFeedHeight - Fonts.blackLeft.ascent)/2, Fonts.blackLeft);
				// The arrow points up once the view is taller than one row, which happens only
				// while the sort menu is open.
				drawBitmapScaledCenterAligned(canvas, bm(getHeight() > titleFeedHeight ? R.drawable.up_arrow : R.drawable.down_arrow), getWidth()/2 - leftMargin, titleFeedHeight/2);
			
				// Rows run from index 1 to 5 at y = titleFeedHeight * index; with titleFeedHeight
				// 120 they start at 120, 240 … 600, filling the 720 px expanded height.
				for (int index = 1; index < 6; index++) {
					canvas.drawLine(0, titleFeedHeight*index, width, titleFeedHeight*index, dividerPaint);
					canvas.drawText(sortValues[index - 1] + (profileFeed.sortBy + 1 == index ? " √" : ""), leftMargin, titleFeedHeight*index + (titleFeedHeight-Fonts.blackLeft.ascent)/2, Fonts.blackLeft);
				}
			}
			else {
				// Other profiles are split into four equal tabs by dividers at each quarter.
				drawHorizontalDivider(canvas, width/4);
				drawHorizontalDivider(canvas, width/2);
				drawHorizontalDivider(canvas, width*3/4);

				// gotitWantit 1 draws "Want it" in red, and 0 draws the second tab in red.
				drawChainedTextBitmap("Want it", gotitWantit == 1 ? Fonts.redLeft : Fonts.blackLeft, width/8, getHeight()/2).drawCentered(canvas);
				drawChainedTextBitmap("GOTit", gotitWantit == 0 ? Fonts.redLeft : Fonts.blackLeft, width*3/8, getHeight()/2).drawCentered(canvas);
				
				// On one's own profile the right tabs are gift and offer links instead of the
				// layout icons.
				if (isMe) {
					drawChainedTextBitmap("Gift it", Fonts.blackLeft, width*5/8, getHeight()/2).drawCentered(canvas);
					drawChainedTextBitmap("Offers", Fonts.blackLeft, width*7/8, getHeight()/2).drawCentered(canvas);
				}
				else {
					drawChainedTextBitmap(bm(gridList == 0 ? R.drawable.action_icon_black_list : R.drawable.action_icon_red_list), width*5/8, getHeight()/2).drawCentered(canvas);
					drawChainedTextBitmap(bm(gridList == 1 ? R.drawable.action_icon_black_grid : R.drawable.action_icon_red_grid), width*7/8, getHeight()/2).drawCentered(canvas);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent me) {
			boolean handled = true;
			
			// Read before the switch so the overlay created below keeps the values from the tap
			// that opened the menu.
			int gotitWantit = parseInt(getVariable("gotit_wantit").value);
			int gridList = parseInt(getVariable("gird_list").value);
			
			switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;

			case MotionEvent.ACTION_UP:
				// While the feed is loading, a release is consumed and nothing changes.
				if (profileFeed.isLoading)
					return true;
				
				else if (profileFeed.user.isStore) {
					// Taps go through the checks in order. A tap right of 3/4 while gridList is 1
					// sets it to 0. Any tap right of half while gridList is 0 sets it to 1. Any
					// other tap in the first row opens the sort menu. Each change reloads the
					// profile with the current sortBy, through executeIgnorePush.
					if (me.getX() > width*3/4 && gridList == 1) {
						getVariable("gird_list").value = 0;
						Requests.PROFILE_SCREEN.executeIgnorePush(profileFeed.user.id, profileFeed.sortBy, true);
						
					} else if (me.getX() > width/2 && gridList == 0) {
						getVariable("gird_list").value = 1;
						Requests.PROFILE_SCREEN.executeIgnorePush(profileFeed.user.id, profileFeed.sortBy, true);
						
					} else if (me.getY() < titleFeedHeight) {
						// Item 0 is scrolled so its top sits at minus the header height plus one
						// row, which leaves the bottom of the header, this bar, at the top of the
						// list.
						getFeedsScreen().smoothScrollToPositionFromTop(0, -profileFeed.getView(getContext()).getHeight() + titleFeedHeight);
						// The bar grows to six rows, and once that resize finishes its Runnable
						// swaps the content view for an overlay.
						animatedResizeView(this, width, titleFeedHeight*6, new Runnable() {
							@Override public void run() {
								// The current content view is kept so the overlay can draw it as
								// its own picture and put it back.
								final View view = getContentView();
								// The content swap is posted to the UI thread with runOnUiThread.
								runOnUiThread(new Runnable() {
									@Override public void run() {
										// Overlay that captures the next touch to pick a sort order or layout while the bar is expanded
										setContentView(new View(U.getContext()) {
											@Override protected void onDraw(Canvas canvas) {
												super.onDraw(canvas);
												view.draw(canvas);
											}
											@Override public boolean onTouchEvent(MotionEvent me) {
												// Any touch reaching the overlay first puts back the
												// old content and collapses the bar to one row, and
												// then the same event picks the action.
												setContentView(view);
												animatedResizeView(BarView.this, width, titleFeedHeight);
												
												// A tap in the first row of the overlay runs the
												// same layout toggle as the closed bar.
												if (me.getY() < titleFeedHeight) {
													if (me.getX() > width*3/4 && gridList == 1) {
														getVariable("gird_list").value = 0;
														Requests.PROFILE_SCREEN.executeIgnorePush(profileFeed.user.id, profileFeed.sortBy, true);
														
													} else if (me.getX() > width/2 && gridList == 0) {
														getVariable("gird_list").value = 1;
														Requests.PROFILE_SCREEN.executeIgnorePush(profileFeed.user.id, profileFeed.sortBy, true);
													}
												}
												else if (me.getY() < titleFeedHeight*6) {
													// Rows 1 to 5 map to sortBy 0 to 4 by whole-row
													// division; with titleFeedHeight 120 a tap at y 400
													// gives 3 - 1 = 2, sortValues[2].
													profileFeed.sortBy = (int)(me.getY()/titleFeedHeight) - 1;
													// The chosen order is also written to the
													// "profile_filter" variable before the reload.
													getVariable("profile_filter").value = profileFeed.sortBy;
													Requests.PROFILE_SCREEN.executeIgnorePush(profileFeed.user.id, profileFeed.sortBy, true);
												}
												return super.onTouchEvent(me);
											}
										});
									}
								});
							}
						});
					}
				}
				else if (isMe) {
					// On one's own non-store profile the right quarter opens offers and the third
					// quarter gifts. The second quarter sets gotitWantit to 0 only when it is 1,
					// and the first quarter sets it to 1 only when it is 0, so tapping the tab
					// that is already red does nothing.
					if (me.getX() > width*3/4)
						Requests.OFFERS_SCREEN.execute();
					else if (me.getX() > width/2)
						Requests.GIFTS_SCREEN.execute();
					else if (me.getX() > width/4 && gotitWantit == 1) {
						getVariable("gotit_wantit").value = 0;
						Requests.PROFILE_SCREEN.executeIgnorePush(profileFeed.user.id, profileFeed.sortBy, true);
						
					} else if (me.getX() <= width/4 && gotitWantit == 0) {
						getVariable("gotit_wantit").value = 1;
						Requests.PROFILE_SCREEN.executeIgnorePush(profileFeed.user.id, profileFeed.sortBy, true);
					}
				}
				else {
					// When visiting a non-store profile, the right half toggles layout the same
					// way as on a store bar. The left two quarters switch gotitWantit as on one's
					// own profile, each change reloading the profile.
					if (me.getX() > width*3/4 && gridList == 1) {
						getVariable("gird_list").value = 0;
						Requests.PROFILE_SCREEN.executeIgnorePush(profileFeed.user.id, profileFeed.sortBy, true);
						
					} else if (me.getX() > width/2 && gridList == 0) {
						getVariable("gird_list").value = 1;
						Requests.PROFILE_SCREEN.executeIgnorePush(profileFeed.user.id, profileFeed.sortBy, true);
						
					} else if (me.getX() > width/4 && me.getX() <= width/2 && gotitWantit == 1) {
						getVariable("gotit_wantit").value = 0;
						Requests.PROFILE_SCREEN.executeIgnorePush(profileFeed.user.id, profileFeed.sortBy, true);
						
					} else if (me.getX() <= width/4 && gotitWantit == 0) {
						getVariable("gotit_wantit").value = 1;
						Requests.PROFILE_SCREEN.executeIgnorePush(profileFeed.user.id, profileFeed.sortBy, true);
					}
				}
				break;

			default:
				handled = super.onTouchEvent(me);
			}

			return handled;
		}
	}
	
	//====================================================================================================================================================================

	public static class ManageStorePopup extends FullPopupScreen {
		/**
		 * One rect is filled and drawn for each of the two bottom buttons in turn.
		 */
		private final RectF rect = new RectF();

		public ManageStorePopup(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// A white title strip carries the red heading, a divider after the back cell and the
			// back icon, and the area below it is filled gray.
			canvas.drawRect(0, 0, getWidth(), titleFeedHeight, whitePaint);
			
			canvas.drawText("MANAGE MY STORE", titleFeedHeight + leftMargin, (titleFeedHeight - Fonts.redLeftBold.ascent)/2, Fonts.redLeftBold);
			canvas.drawLine(titleFeedHeight, horizontalDividerDy, titleFeedHeight, titleFeedHeight - horizontalDividerDy, dividerPaint);
			drawBitmapScaledCenterAligned(canvas, bm(R.drawable.action_icon_red_back), titleFeedHeight/2, titleFeedHeight/2);
			canvas.drawLine(0, titleFeedHeight, width, titleFeedHeight, dividerPaint);
			canvas.drawRect(0, titleFeedHeight, getWidth(), getHeight(), grayPaint);
			
			// The three icons are centred at 1/4, 2/4 and 3/4 of the height, moved up half a row.
			// Each label sits width*3/16 below its icon.
			drawBitmapScaledCenterAligned(canvas, bm(R.drawable.profile_icon_orders), width/2, getHeight()/4 - titleFeedHeight/2);
			drawBitmapScaledCenterAligned(canvas, bm(R.drawable.profile_icon_offers), width/2, getHeight()*2/4 - titleFeedHeight/2);
			drawBitmapScaledCenterAligned(canvas, bm(R.drawable.profile_icon_edit), width/2, getHeight()*3/4 - titleFeedHeight/2);

			canvas.drawText("My Orders", width/2, getHeight()/4 - titleFeedHeight/2 + width*3/16, Fonts.blackCenter);
			canvas.drawText("My Offers", width/2, getHeight()*2/4 - titleFeedHeight/2 + width*3/16, Fonts.blackCenter);
			canvas.drawText("Edit Store Details", width/2, getHeight()*3/4 - titleFeedHeight/2 + width*3/16, Fonts.blackCenter);

			// The bottom buttons are one row tall with a margin of a tenth of a row. With
			// titleFeedHeight 120 the margin is 12, radius is 108, and the corner radius is 108/10
			// = 10 in integer division.
			int margin = titleFeedHeight/10;
			int radius = titleFeedHeight*9/10;
			rect.set(margin, getHeight() - titleFeedHeight + margin, width/2 - margin, getHeight() - margin);
			canvas.drawRoundRect(rect, radius/10, radius/10, blackStroke2Paint);
			drawChainedTextBitmap("Contact Store Support", Fonts.blackLeft, (int)(rect.left + rect.right)/2, getHeight() - titleFeedHeight/2).drawCentered(canvas);
			
			rect.set(width/2 + margin, getHeight() - titleFeedHeight + margin, width - margin, getHeight() - margin);
			// The right button is filled before it is stroked, so the black outline stays visible
			// over the fill.
			canvas.drawRoundRect(rect, radius/10, radius/10, darkGrayPaint);
			canvas.drawRoundRect(rect, radius/10, radius/10, blackStroke2Paint);
			drawChainedTextBitmap("GOTit Store Manual", Fonts.whiteLeft, (int)(rect.left + rect.right)/2, getHeight() - titleFeedHeight/2).drawCentered(canvas);
		}

		@Override
		public boolean onTouchEvent(MotionEvent me) {
			boolean handled = true;

			switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;

			case MotionEvent.ACTION_UP:
				// The back cell hides the popup and then issues Requests.BACK.
				if (me.getY() < titleFeedHeight && me.getX() < titleFeedHeight) {
					hide();
					Requests.BACK.execute();
					
				} else if (me.getY() > getHeight() - titleFeedHeight) {
					// In the bottom row the left half opens an email redirect and the right half
					// opens a web page redirect, matching the two buttons drawn there.
					if (me.getX() < width/2)
						Requests.REDIRECT.execute(RedirectHandler.Types.EMAIL, "support@helpdesk.example", "Store Management Support");
					else
						Requests.REDIRECT.execute(RedirectHandler.Types.EXTERNAL_WEB, "http://manual.example/guide");
					
				} else if (me.getX() > width/3 && me.getX() < width*2/3){
					// Only the middle third of the width opens the items, split by quarters of the
					// height into orders, offers and the profile form. A middle tap below three
					// quarters and above the bottom row does nothing.
					if (me.getY() < getHeight()/4)
						Requests.ORDERS_SCREEN.execute();
					
					else if (me.getY() < getHeight()/2)
						Requests.OFFERS_SCREEN.execute();
					
					else if (me.getY() < getHeight()*3/4)
						Requests.PROFILE_FORM.execute(true);
				}
				break;

			default:
				handled = super.onTouchEvent(me);
			}

			return handled;
		}
	}
	
	//====================================================================================================================================================================
	
	public static class InfoPopup extends FullPopupScreen {
		/**
		 * The user whose address, phone and website are shown and opened.
		 */
		private final User user;

		public InfoPopup (Context context, User user){
			super(context);
			this.user = user;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// The previous screen is drawn first and covered with the mask paint, so the popup
			// shows as a dimmed layer over it.
			oldView.draw(canvas);
			canvas.drawRect(0, 0, getWidth(), getHeight(), fullPopupScreenMaskPaint);
			
			drawBitmapScaledCenterAligned(canvas, bm(R.drawable.action_icon_white_cancel), titleFeedHeight/2, titleFeedHeight/2);
			
			// Three white rings of radius width/8 centred at 1/8, 7/16 and 6/8 of the height frame
			// the location, phone and web icons.
			canvas.drawCircle(width/2, getHeight()/8, width/8, whiteStroke4Paint);
			canvas.drawCircle(width/2, getHeight()*7/16, width/8, whiteStroke4Paint);
			canvas.drawCircle(width/2, getHeight()*6/8, width/8, whiteStroke4Paint);
			
			drawBitmapScaledCenterAligned(canvas, bm(R.drawable.profile_icon_location), width/2, getHeight()/8);
			drawBitmapScaledCenterAligned(canvas, bm(R.drawable.profile_icon_phone), width/2, getHeight()*7/16);
			drawBitmapScaledCenterAligned(canvas, bm(R.drawable.profile_icon_web), width/2, getHeight()*6/8);

			canvas.drawText("Address", width/2, getHeight()/8 + width*3/16, Fonts.whiteCenterBold);
			canvas.drawText("Phone", width/2, getHeight()*7/16 + width*3/16, Fonts.whiteCenterBold);
			canvas.drawText("Web", width/2, getHeight()*6/8 + width*3/16, Fonts.whiteCenterBold);
			
			// The address falls back to "Unknown" only when street and city are both empty;
			// otherwise both are joined with a comma.
			canvas.drawText(emptyStr(user.street) && emptyStr(user.city) ? "Unknown" : user.street + ", " + user.city, width/2, getHeight()/8 + width*4/16, Fonts.whiteCenter);
			canvas.drawText(emptyStr(user.phone) ? "Unknown" : user.phone, width/2, getHeight()*7/16 + width*4/16, Fonts.whiteCenter);
			canvas.drawText(emptyStr(user.website) ? "Unknown" : user.website, width/2, getHeight()*6/8 + width*4/16, Fonts.whiteCenter);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent me) {
			boolean handled = true;
			
			switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
				
			case MotionEvent.ACTION_UP:
				// The top-left cell holds the cancel icon, and tapping it hides the popup with a
				// click sound.
				if (me.getY() < titleFeedHeight && me.getX() < titleFeedHeight) {
					clickSound();
					hide();
					
				} else if (me.getX() > width/3 && me.getX() < width*2/3) {
					// In the middle third, checks run in order and each hides the popup before
					// redirecting. Skipped entries let taps fall through: with no address and a
					// phone set, a tap at height/5 dials the phone. With neither, any middle tap
					// opens the website if one is set.
					if ((!emptyStr(user.street) || !emptyStr(user.city)) && me.getY() < getHeight()/3) {
						hide();
						Requests.REDIRECT.execute(RedirectHandler.Types.MAP, user.street + ", " + user.city);
					} else if (!emptyStr(user.phone) && me.getY() < getHeight()*2/3) {
						hide();
						Requests.REDIRECT.execute(RedirectHandler.Types.PHONE, user.phone);	
					} else if (!emptyStr(user.website)) {
						hide();
						Requests.REDIRECT.execute(RedirectHandler.Types.WEB, user.website);	
					}
				}
				break;

			default:
				handled = super.onTouchEvent(me);
			}

			return handled;
		}
		
	}
}
