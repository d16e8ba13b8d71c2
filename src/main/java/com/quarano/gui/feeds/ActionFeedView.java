/*
 * Draws one feed row whose look, height and tap behaviour are chosen by the ActionFeed's type. The
 * constructor loads the bitmaps the type needs, builds child views for HTML rows and sets the row
 * height. onDraw paints text, bitmaps and dividers for each type. onTouchEvent sets the shared
 * feedback flag on a press, which onDraw shows as a mask, then clears it and runs the feed's
 * request when the finger lifts inside the row. Gender and home filter labels are read from the
 * stored "gender_filter" and "home_filter" variables on every draw and tap.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.screens.userphoto.UserPhoto;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.SpinnerFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;

public class ActionFeedView extends FeedView {
	/**
	 * Horizontal offset that SCREEN rows give their text when an icon is drawn before it.
	 */
	private static final int iconSize = U.scaleIntX(U.i(R.integer.input_feed_icon_size));
	/**
	 * Indexed by the numeric "home_filter" variable, so a stored value outside 0..6 makes
	 * getFilterString throw ArrayIndexOutOfBoundsException.
	 */
	private static final String[] filterNames = {"Following", "Everything", "Special Deals", "Today's Most Wanted", "Recommended", "Women's", "Men's"};
	/**
	 * Same order as the first three gender popup options, so the chosen popup index can be stored
	 * directly as "gender_filter".
	 */
	private static final String[] genders = {"All", "Women's", "Men's"};

	private final ActionFeed actionFeed;
	/**
	 * Both are final and assigned in every branch of the first switch; types that draw no icon or
	 * arrow get null.
	 */
	private final Bitmap icon, moreArrow;
	private final RectF rect = new RectF();
	/**
	 * True from a down on a pressable type until the next up or cancel; onDraw then overlays
	 * titleFeedbackMask.
	 */
	private boolean feedback = false;
	
	public ActionFeedView(Context context, final Feed feed) {
		super(context, feed);
		actionFeed = (ActionFeed) feed;


		
		switch (actionFeed.type) {
		case GRAY_CENTERED:
		case RED_BUTTON:
		case LINK:
		case TITLE:
		case CALC_DISCOUNT:
		case CALC_PRICE:
			icon = null;
			moreArrow = null;
			break;
		case SPLASH:
		case IMAGE:
		case IMAGE_PHOTO:
			icon = U.bm(U.r(actionFeed.icon));
			moreArrow = null;
			break;
		case HTML: {
			icon = null;
			moreArrow = null;
			// text2 selects the HTML mode: "WEBVIEW", "FREE", "WRAP", an "IMAGE:" prefix, or
			// anything else, including null, which gives a fixed-height TextView.
			if ("WEBVIEW".equals(actionFeed.text2)) {
				// The WebView hands its touches to the row, so a tap on web content still runs the
				// row's request.
				WebView wv = new WebView(context) {
					@Override
					public boolean onTouchEvent(MotionEvent me) {
						return ActionFeedView.this.onTouchEvent(me);
					}
				};
				wv.loadData(actionFeed.text, "text/html; charset=UTF-8", null);
				addView(wv, LayoutParams.MATCH_PARENT, U.titleFeedHeight);
			} else {
				TextView tv = new TextView(context);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				tv.setText(Html.fromHtml(actionFeed.text));
				if ("FREE".equals(actionFeed.text2)) {
					tv.setPadding(U.leftMargin, 0, U.leftMargin, 0);
					tv.setGravity(Gravity.CENTER);
					addView(tv, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				} else if ("WRAP".equals(actionFeed.text2)) {
					tv.setPadding(U.leftMargin, U.leftMargin, U.leftMargin, U.leftMargin);
					tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					addView(tv, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				} else if (actionFeed.text2 != null && actionFeed.text2.startsWith("IMAGE:")) {
					ImageView iv = new ImageView(context);
					iv.setScaleType(ScaleType.FIT_XY);
					// The image is a square a third of the width across; the text's left padding
					// is that third plus two margins, so the text starts to the right of the
					// image.
					RelativeLayout.LayoutParams ivlp = new RelativeLayout.LayoutParams(U.width / 3, U.width / 3);
					ivlp.setMargins(U.leftMargin, U.leftMargin * 2, 0, 0);
					iv.setLayoutParams(ivlp);
					U.loadBitmapIntoImageView(actionFeed.text2.substring(6), iv, true);
					addView(iv);
					tv.setPadding(U.width / 3 + U.leftMargin * 2, U.leftMargin, U.leftMargin, U.leftMargin);
					tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					addView(tv, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				} else {
					tv.setPadding(U.leftMargin, 0, U.leftMargin, 0);
					tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					addView(tv, LayoutParams.MATCH_PARENT, U.titleFeedHeight);
				}
			}
		}
			break;
		case FACEBOOK:
			icon = U.bm(U.r(actionFeed.icon));
			moreArrow = null;
			break;
		case SCREEN:
		case SCREEN_SELECT_GENDER:
		case SCREEN_DIVIDER:
			icon = U.bm(U.r(actionFeed.icon));
			moreArrow = U.bm(R.drawable.more_arrow);
			break;
		case HOME_FILTER:
			icon = null;
			moreArrow = U.bm(R.drawable.down_arrow);
			break;
		default:
			icon = null;
			moreArrow = null;
			break;
		}

		setBackgroundDrawable(null);
		
		// Sets the row height. FREE, WRAP and IMAGE: HTML rows wrap their content to match the
		// WRAP_CONTENT children added above, and other HTML rows stay at titleFeedHeight.
		switch (actionFeed.type) {
		case SPLASH:
			setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, U.height / 4));
			break;
		case HTML:
			if ("FREE".equals(actionFeed.text2) || "WRAP".equals(actionFeed.text2) || (actionFeed.text2 != null && actionFeed.text2.startsWith("IMAGE:")))
				setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			else
				setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, U.titleFeedHeight));
			break;
		case IMAGE:
			// IMAGE rows take the scaled bitmap's height, so the icon loaded in the first switch
			// is dereferenced here.
			setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, U.scaleIntX(icon.getHeight())));
			break;
		case IMAGE_PHOTO:
			// IMAGE_PHOTO adds one titleFeedHeight below the image to make room for the photo box
			// drawn in onDraw.
			setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, U.scaleIntX(icon.getHeight()) + U.titleFeedHeight));
			break;
		default:
			setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, U.titleFeedHeight));
			break;
		}

		// ViewGroups skip onDraw by default; without this none of the painting below would run.
		setWillNotDraw(false);
	}

	private String getGenderString() {
		return genders[U.parseInt(Type.getVariable("gender_filter").value)];
	}

	private String getFilterString() {
		return filterNames[U.parseInt(Type.getVariable("home_filter").value)];
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		switch (actionFeed.type) {
		case GRAY_CENTERED:
			// The baseline is set from blackLeft's ascent to centre the text vertically; the same
			// formula is used for most rows.
			canvas.drawText(actionFeed.text, U.width / 2, (getHeight() - Fonts.blackLeft .ascent) / 2, Fonts.grayCenter);
			drawDivider(canvas);
			break;
		case TITLE:
			canvas.drawRect(0, 0, getWidth(), getHeight(), Drawables.photoBgPaint);
			canvas.drawText(actionFeed.text, U.leftMargin, (getHeight() - Fonts.blackLeft .ascent) / 2, Fonts.blackLeft);
			drawDivider(canvas);
			break;
		case LINK:
			canvas.drawText(actionFeed.text, getWidth() / 2, (getHeight() - Fonts.blackLeft .ascent) / 2, Fonts.grayCenterSmall);
			break;
		case RED_BUTTON:
			canvas.drawRect(0, 0, getWidth(), getHeight(), Drawables.redPaint);
			canvas.drawText(actionFeed.text, getWidth() / 2, (getHeight() - Fonts.blackLeft .ascent) / 2, Fonts.whiteCenterBold);
			break;
		case SPLASH:
		case IMAGE:
			if (icon != null) U.drawBitmapScaledCenterAligned(canvas, icon, getWidth() / 2, getHeight() / 2);
			break;
		case IMAGE_PHOTO:
			canvas.drawRect(0, 0, getWidth(), getHeight(), Drawables.photoBgPaint);
			if (icon != null) U.drawBitmapScaled(canvas, icon, 0, 0);
			if (!UserPhoto.isEmpty()) {
				// The photo box is a square U.width/4 wide, spanning 3/8 to 5/8 of the width, with
				// its bottom half a titleFeedHeight above the row bottom; for example, with a
				// width of 800 it spans x 300..500.
				U.drawBitmap(canvas, UserPhoto.get(0).getEdited(), U.width * 3 / 8, getHeight() - U.titleFeedHeight / 2 - U .width / 4, U.width / 4, U.width / 4);
			} else {
				// With no user photo, a white square with a red border inset by 5 px and "+" /
				// "PHOTO" labels fills the same box.
				canvas.drawRect(U.width * 3 / 8, getHeight() - U.titleFeedHeight / 2 - U .width / 4, U.width * 5 / 8, getHeight() - U.titleFeedHeight / 2, Drawables.whitePaint);
				canvas.drawRect(U.width * 3 / 8 + 5, getHeight() - U.titleFeedHeight / 2 - U .width / 4 + 5, U.width * 5 / 8 - 5, getHeight() - U.titleFeedHeight / 2 - 5, Drawables.redStroke2Paint);
				canvas.drawText("+", getWidth() / 2, getHeight() - U.titleFeedHeight / 2 - U.width * 2 / 16 , Fonts.redCenter);
				canvas.drawText("PHOTO", getWidth() / 2, getHeight() - U.titleFeedHeight / 2 - U.width * 1 / 16 , Fonts.redCenter);
			}
			drawDivider(canvas);
			break;
		case FACEBOOK:
			// The border is inset by width/80 on each side and has a corner radius of width/160;
			// for example, a width of 800 gives 10 px and 5 px.
			rect.set(U.width / 80, U.width / 80, getWidth() - U.width / 80, getHeight() - U.width / 80);
			canvas.drawRoundRect(rect, U.width / 160 , U.width / 160, Drawables.fbStroke2Paint);
			// The icon is centred in a square as wide as the row is high on the left; the gray
			// line at x = height - width/80 separates it from the text.
			U.drawBitmapScaledCenterAligned(canvas, icon, getHeight() / 2, getHeight() / 2);
			canvas.drawLine( getHeight() - U.width / 80, rect.top + rect.height() / 10, getHeight() - U.width / 80, rect.bottom - rect.height() / 10, Drawables.grayPaint);
			// With no text2, one line is centred vertically; otherwise text sits near one third of
			// the height and text2 near two thirds.
			if (U.emptyStr(actionFeed.text2)) {
				canvas.drawText(actionFeed.text, getWidth() / 2, (getHeight() - Fonts.fbCenter.ascent) / 2, Fonts.fbCenter);
			} else {
				canvas.drawText(actionFeed.text, getWidth() / 2, ((getHeight() / 3) - Fonts.fbCenter.ascent / 2), Fonts.fbCenter);
				canvas.drawText(actionFeed.text2, getWidth() / 2, getHeight() * 2 / 3 - Fonts.grayCenterSmall.ascent / 2, Fonts.grayCenterSmall);
			}
			break;
		// SCREEN_DIVIDER is a SCREEN row with a divider added.
		case SCREEN_DIVIDER:
			drawDivider(canvas);
			// falls through to draw the row content
		case SCREEN:
		case SCREEN_SELECT_GENDER:
			if (feedback) {
				canvas.drawRect(0, 0, getWidth(), getHeight(), Drawables.titleFeedbackMask);
			}
			
			if (icon == null) {
			canvas.drawText(actionFeed.text, U.leftMargin, (getHeight() - Fonts.blackLeft .ascent) / 2, Fonts.blackLeft);
			} else {
				U.drawBitmapScaled(canvas, icon, U.leftMargin, (getHeight() - U.scaleIntX(icon.getHeight()) ) / 2);
				canvas.drawText(actionFeed.text, U.leftMargin + iconSize, (getHeight() - Fonts.blackLeft .ascent) / 2, Fonts.blackLeft);
			}
			
			if (actionFeed.type == ActionFeed.Types.SCREEN_SELECT_GENDER) {
				// The red gender label starts two margins after the main text; onTouchEvent uses
				// the same x span to detect taps on it.
				canvas.drawText("(" + getGenderString() + ")", U.leftMargin * 2 + Fonts.blackLeft .getWidth(actionFeed.text), (getHeight() - Fonts.blackLeft .ascent) / 2, Fonts.redLeft);
			}

			// moreArrow is non-null for these three types because the constructor loads it, and
			// text2 is right-aligned just left of it.
			U.drawBitmapScaledCenterAligned(canvas, moreArrow, getWidth() - U.leftMargin, getHeight() * 11 / 20);
			canvas.drawText(actionFeed.text2, getWidth() - moreArrow.getWidth() - U.leftMargin * 3 / 2, (getHeight() - Fonts.blackLeft .ascent) / 2, Fonts.grayRight);
			break;
		case LOCATION:
			if (feedback)
				canvas.drawRect(0, 0, getWidth(), getHeight(), Drawables.titleFeedbackMask);
			canvas.drawText(actionFeed.text, U.leftMargin, (getHeight() - Fonts.blackLeft .ascent) / 2, Fonts.blackLeft);
			drawDivider(canvas);
			break;
		case HTML:
			if (!"FREE".equals(actionFeed.text2)) drawDivider(canvas);
			break;
		case HOME_FILTER:
			canvas.drawText(getFilterString(), U.leftMargin, (getHeight() - Fonts.blackLeft .ascent) / 2, Fonts.blackLeft);
			U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.down_arrow), getWidth() - U.leftMargin, U.titleFeedHeight / 2);
			U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.down_arrow), getWidth() * 2 / 3 - U.leftMargin, U.titleFeedHeight / 2);
			
			// Filters 2 to 4 show the gender label in black, and every other filter shows it in
			// gray.
			switch (U.parseInt(Type.getVariable("home_filter").value)) {
			case 2:
			case 3:
			case 4:
				canvas.drawText(getGenderString(), getWidth() * 2 / 3 + U.leftMargin, (U.titleFeedHeight - Fonts.blackLeft .ascent) / 2, Fonts.blackLeft);
				break;
			default:
				canvas.drawText(getGenderString(), getWidth() * 2 / 3 + U.leftMargin, (U.titleFeedHeight - Fonts.blackLeft .ascent) / 2, Fonts.grayLeft);
				break;
			}
			
			// A vertical divider at two thirds of the width separates the filter half from the
			// gender half.
			drawHorizontalDivider(canvas, getWidth() * 2 / 3);			
			drawDivider(canvas);
			break;
		case CALC_DISCOUNT: {
			// Percent off is round((original - price) * 100 / original); for example, 80 and 60
			// give "25%". A parse failure or an original price of 0 or less keeps "0%".
			String s = "0%";
			
			try {
				float originalPrice = U.parseFloat(actionFeed.text2), price = U.parseFloat(Type.getVariable(actionFeed.text).value);
				
				if (originalPrice > 0)
					s = Math.round((originalPrice - price) * 100 / originalPrice) + "%";

			} catch (Exception e) {}
			
			canvas.drawText(s, U.leftMargin, (getHeight() - Fonts.blackLeft .ascent) / 2, Fonts.blackLeft);
			drawDivider(canvas);
		}
			break;
		case CALC_PRICE: {
			// The price is round((100 - discount) * original / 100) after the currency; for
			// example, 80 with 25 gives 60. Any exception leaves the text empty.
			String s = "";
			
			try {
				float originalPrice = U.parseFloat(actionFeed.text2), discount = U.parseFloat(Type.getVariable(actionFeed.text).value);

				s = "Price after discount: "
						+ Type.getVariable("currency").value.toString() 
						+ Math.round((100 - discount) * originalPrice / 100);

			} catch (Exception e) {}
			
			canvas.drawText(s, U.leftMargin, (getHeight() - Fonts.blackLeft .ascent) / 2, Fonts.blackLeft);
			drawDivider(canvas);
		}
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		switch (me.getAction()) {
		// Only these types show press feedback, but every down reaches the final return true, so
		// the row keeps receiving the up.
		case MotionEvent.ACTION_DOWN:
			switch (actionFeed.type) {
			case FACEBOOK:
			case SCREEN:
			case RED_BUTTON:
			case SCREEN_SELECT_GENDER:
			case SCREEN_DIVIDER:
			case LOCATION:
				feedback = true;
				invalidate();
				break;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			feedback = false;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// A release counts as a tap only inside the row's height; outside it nothing runs, but
			// the feedback is still cleared below.
			if (me.getY() > 0 && me.getY() < getHeight())
				switch (actionFeed.type) {
				case SCREEN:
				case HTML:
				case SCREEN_DIVIDER:
					if (actionFeed.request != null) {
						// Parameters are passed only when the array exists and its first entry is
						// non-empty; otherwise the request runs with no arguments.
						if (actionFeed.requestParams != null && !U.emptyStr(actionFeed.requestParams[0]) ) {
							actionFeed.request.execute(actionFeed.requestParams);
						} else {
							actionFeed.request.execute();
						}
					}
					break;
				case SCREEN_SELECT_GENDER:
					// A tap within the "(gender)" label's x range opens the gender chooser, and a
					// tap anywhere else runs the row's request.
					if (me.getX() > U.leftMargin * 2 + Fonts.blackLeft .getWidth(actionFeed.text) && me.getX() < U.leftMargin * 2 + Fonts.blackLeft .getWidth(actionFeed.text + "(" + getGenderString() + ")")) {
						PopupDialog.show("View most wanted items for", new String[] {"All", "Women's", "Men's", "Cancel"}, new PopupDialog.OptionsPopupDialogListener() {
							@Override
							public void onClick(int index) {
								// Index 3 is Cancel, and choosing the current gender does nothing;
								// a change saves the value, redraws, puts a spinner in place of
								// "wanted_items" and refetches it.
								if (index < 3 && index != U.parseInt(Type.getVariable("gender_filter").value)) {
									Type.getVariable("gender_filter").value = index;
									Type.getVariable("gender_filter").save();
									
									U.invalidate();
									
									U.getFeedsScreen().replace("wanted_items", new SpinnerFeed("wanted_items", 0.5f, true));
									Requests.EXPLORE_SCREEN.executeIgnorePush( Type.getVariable("gender_filter").value, "wanted_items" );
								}
							}
						});
					} else {
						if (actionFeed.request != null) {
							if (actionFeed.requestParams != null && !U.emptyStr(actionFeed.requestParams[0]) ) {
								actionFeed.request.execute(actionFeed.requestParams);
							} else {
								actionFeed.request.execute();
							}
						}
					}
					break;
				case FACEBOOK:
					// With no request attached, a FACEBOOK row falls back to the Facebook login
					// request.
					if (actionFeed.request == null) {
						Requests.SUBMIT_FB_LOGIN.execute();
					} else {
						if (actionFeed.requestParams != null && !U.emptyStr(actionFeed.requestParams[0]) ) {
							actionFeed.request.execute(actionFeed.requestParams);
						} else {
							actionFeed.request.execute();
						}
					}
					break;
				case RED_BUTTON:
				case LINK:
					if (actionFeed.request != null) {
						actionFeed.request.execute(actionFeed.requestParams);
					}
					break;
				case HOME_FILTER:
					// The tap's x coordinate is written into the first request parameter before
					// the request runs.
					actionFeed.requestParams[0] = me.getX();
					if (actionFeed.request != null) {
						if (actionFeed.requestParams != null && !U.emptyStr(actionFeed.requestParams[0]) ) {
							actionFeed.request.execute(actionFeed.requestParams);
						} else {
							actionFeed.request.execute();
						}
					}
					break;
				case IMAGE_PHOTO:
					// Only taps in the lower third of the row and the middle half of the width,
					// roughly the photo box, open the camera.
					if (me.getY() > getHeight() * 2 / 3 && me.getX() > U.width / 4 && me.getX() < U.width * 3 / 4 ) { 
						Requests.CAMERA_SCREEN.execute(UserPhoto.Types.NEW_USER);
					}
					break;
					
				case LOCATION:
					// LOCATION sends its first parameter together with the row text.
					Requests.SUBMIT_LOCATION.execute(actionFeed.requestParams[0], actionFeed.text);
					break;
				}

			feedback = false;
			invalidate();
			break;
		default:
			// Moves and other actions go to the superclass, whose result is returned.
			return super.onTouchEvent(me);
		}
		return true;
	}
}
