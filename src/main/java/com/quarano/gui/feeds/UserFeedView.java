/*
 * Renders one user row in a feed: a thumbnail with a circular mask at the left, two lines of text
 * beside it, and a control at the right that depends on the feed's type. It also turns a finished
 * tap into a request or a local state change. The constructor builds the thumbnail child once.
 * onDraw reads the UserFeed on every pass, so changes to followed, isSelected or the shared
 * selection set appear after invalidate(). onTouchEvent claims ACTION_DOWN so the matching
 * ACTION_UP reaches this view, and its follow hit test uses the same followRect that onDraw
 * paints.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.UserFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;

import java.util.Set;

public class UserFeedView extends FeedView {

	/**
	 * These metrics are read from integer resources, scaled with U.scaleIntX once when the class
	 * loads, and shared by every instance.
	 */
	private static final int imageLeft = U.scaleIntX(U.i(R.integer.news_feed_image_left));
	private static final int imageSize = U.scaleIntX(U.i(R.integer.news_feed_image_size));
	private static final int nameY = U.scaleIntX(U.i(R.integer.news_feed_image_name_y));
	private static final int textY = U.scaleIntX(U.i(R.integer.news_feed_image_text_y));

	private static final RelativeLayout.LayoutParams layoutParams =
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					U.scaleIntX(U.i(R.integer.item_feed_height)));
	/**
	 * The thumbnail is a square whose side equals the row height.
	 */
	private static final RelativeLayout.LayoutParams imageViewLayoutParams =
			new RelativeLayout.LayoutParams(UserFeedView.layoutParams.height, UserFeedView.layoutParams.height);

	/**
	 * The follow button is a quarter of U.width wide and ends 2*imageLeft from the right edge;
	 * e.g. width 1080 and imageLeft 20 give followWidth 270 and followX 1080-270-40 = 770.
	 */
	private static final int followWidth = U.width / 4;
	private static final int followX = U.width - UserFeedView.followWidth - 2 * UserFeedView.imageLeft;
	private static final int followHeight = U.scaleIntX(U.i(R.integer.user_invite_height));
	/**
	 * Centers the button vertically inside the row height.
	 */
	private static final int followY = (UserFeedView.layoutParams.height - UserFeedView.followHeight) / 2;
	private static final int followTextDy = U.scaleIntX(U.i(R.integer.user_invite_text_dy));

	/**
	 * Shared by onDraw for painting and onTouchEvent for hit-testing, so the drawn button and the
	 * tappable area stay the same.
	 */
	private static final RectF followRect = new RectF(UserFeedView.followX, UserFeedView.followY,
			UserFeedView.followX + UserFeedView.followWidth, UserFeedView.followY + UserFeedView.followHeight);

	private final UserFeed userFeed;

	public UserFeedView(final Context context, final Feed feed) {
		super(context, feed);
		this.setBackgroundColor(Color.WHITE);
		// The cast throws ClassCastException if the feed passed in is not a UserFeed.
		userFeed = (UserFeed) feed;
		setLayoutParams(UserFeedView.layoutParams);
		// A ViewGroup skips onDraw by default; clearing the flag lets the text and the right-hand
		// control be painted.
		this.setWillNotDraw(false);
		// The mask is drawn after super.dispatchDraw, so it lies on top of the loaded bitmap and
		// gives it a round shape.
		final ImageView iv = new ImageView(context) {
			@Override
			protected void dispatchDraw(final android.graphics.Canvas canvas) {
				super.dispatchDraw(canvas);
				U.drawCircleMask(canvas, this, Drawables.whitePaint, Drawables.whiteStroke2Paint);
			}
		};
		// Loads the user's thumbnail into the image view, passing user_default as the default
		// drawable.
		U.loadBitmapIntoImageView(userFeed.user.thumbnail, iv, false, R.drawable.user_default);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// One twentieth of the row height is used as padding on each side; e.g. a 100 px row
		// leaves 5 px on every side of the image.
		iv.setPadding(UserFeedView.layoutParams.height / 20, UserFeedView.layoutParams.height / 20,
				UserFeedView.layoutParams.height / 20, UserFeedView.layoutParams.height / 20);
		this.addView(iv, UserFeedView.imageViewLayoutParams);
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// The first switch picks the two text lines. BIRTHDAY shows the name over the formatted
		// birthday, or a placeholder when the birthday is null. OTHER shows a shortened username
		// over the name. Every other type shows the username over the name.
		switch (userFeed.type) {
			case BIRTHDAY:
				canvas.drawText(userFeed.user.name, 2 * imageLeft + UserFeedView.imageSize,
						UserFeedView.nameY, Fonts.redLeftBold);

				canvas.drawText(userFeed.user.birthday == null ? "Unkown birthday" :
						U.formatDate(userFeed.user.birthday), 2 * imageLeft + imageSize,
						UserFeedView.textY, Fonts.grayLeft);
				break;
			case OTHER:
				// The username is cut to half the screen width so it does not run under the follow
				// button on the right.
				canvas.drawText(U.ellipsize(userFeed.user.username, Fonts.redLeftBold, U.width / 2),
						2 * imageLeft + UserFeedView.imageSize, UserFeedView.nameY, Fonts.redLeftBold);
				canvas.drawText(userFeed.user.name, 2 * imageLeft + UserFeedView.imageSize,
						UserFeedView.textY, Fonts.grayLeft);
				break;
			default:
				canvas.drawText(userFeed.user.username, 2 * imageLeft + UserFeedView.imageSize,
						UserFeedView.nameY, Fonts.redLeftBold);
				canvas.drawText(userFeed.user.name, 2 * UserFeedView.imageLeft + UserFeedView.imageSize,
						UserFeedView.textY, Fonts.grayLeft);
				break;
		}

		// The second switch draws the right-hand control, which depends on the type only; BIRTHDAY
		// and USER rows get none.
		switch (userFeed.type) {
			case OTHER:
				// A followed user gets a filled green button with a check label; otherwise a red
				// outline with "+ follow" is drawn.
				if (userFeed.user.followed) {
					canvas.drawRoundRect(UserFeedView.followRect, UserFeedView.followHeight / 10,
							UserFeedView.followHeight / 10, Drawables.greenPaint);
					// The label is centered horizontally on the button, with its baseline
					// followTextDy above the button's bottom edge.
					canvas.drawText("\u2713 following", UserFeedView.followX + UserFeedView.followWidth / 2,
							followY + UserFeedView.followHeight - UserFeedView.followTextDy, Fonts.whiteCenter);
				} else {
					canvas.drawRoundRect(UserFeedView.followRect, UserFeedView.followHeight / 10,
							UserFeedView.followHeight / 10, Drawables.redStroke2Paint);
					canvas.drawText("+ follow", UserFeedView.followX + UserFeedView.followWidth / 2,
							followY + UserFeedView.followHeight - UserFeedView.followTextDy, Fonts.redCenter);
				}
				break;
			case FOLLOWINGS:
				// For FOLLOWINGS, the feed's variable holds a Set of selected user ids shared by
				// all rows. A red check shows that this user's id is in the set. It is centered
				// imageLeft + imageSize/2 from the right edge, at mid-height.
				U.drawBitmapScaledCenterAligned(canvas,
						U.bm(((Set<String>) userFeed.variable.value).contains(userFeed.user.id) ?
								R.drawable.circle_v_red_selected : R.drawable.circle_v_gray),
						U.width - imageLeft - imageSize / 2, getHeight() / 2);
				break;
			case GIFT_PARTICIPANT:
				// GIFT_PARTICIPANT uses the row's own isSelected flag rather than the shared set.
				U.drawBitmapScaledCenterAligned(canvas,
						U.bm(userFeed.isSelected ? R.drawable.circle_v_red_selected : R.drawable
								.circle_v_gray),
						U.width - imageLeft - imageSize / 2, getHeight() / 2);
			default:
				break;
		}
		// The divider is drawn last so nothing covers it.
		drawDivider(canvas);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent me) {
		switch (me.getAction()) {
			// Returning true on ACTION_DOWN is what makes Android deliver the later ACTION_UP to
			// this view.
			case MotionEvent.ACTION_DOWN:
				return true;
			case MotionEvent.ACTION_UP:
				switch (userFeed.type) {
					case BIRTHDAY:
						// Sets the gotit_wantit variable to 1 before opening the profile screen.
						Type.getVariable("gotit_wantit").value = 1;
						Requests.PROFILE_SCREEN.execute(userFeed.user.id);
						break;
					case OTHER:
						// A tap inside followRect submits a follow request carrying the current
						// followed state and redraws. A tap anywhere else opens the profile.
						if (UserFeedView.followRect.contains(me.getX(), me.getY())) {
							Requests.SUBMIT_FOLLOW.execute(userFeed.user.id, userFeed.user.followed, true);
							invalidate();
						} else {
							Requests.PROFILE_SCREEN.execute(userFeed.user.id);
						}
						break;
					case FOLLOWINGS:
						// Toggles this user's id in the shared set; other rows pick up the change
						// on their next draw.
						final Set<String> varSet = (Set<String>) userFeed.variable.value;
						U.clickSound();
						if (varSet.contains(userFeed.user.id)) {
							varSet.remove(userFeed.user.id);
						} else {
							varSet.add(userFeed.user.id);
						}
						invalidate();
						break;
					case GIFT_PARTICIPANT:
						// Only the current user's own row reacts, and only while it is not yet
						// selected. Confirming the popup marks the row selected, submits the gift
						// request and calls U.invalidate.
						if (Type.getCurrentUser().id.equals(userFeed.user.id)) {
							if (!userFeed.isSelected) {
								PopupDialog.show("Gift Confirmation", "Would you like to confirm?", "YES", "NO",
										new PopupDialog.PopupDialogListener() {
											@Override
											public void onClick() {
												userFeed.isSelected = true;
												Requests.SUBMIT_GIFT_REQUEST.execute(userFeed.objectId, true, false);
												U.invalidate();
											}
										});
							}
						}
						break;
					case USER:
						Requests.PROFILE_SCREEN.execute(userFeed.user.id);
						break;
					case FOLLOWING:
						// Stores the chosen user id in the feed's variable and goes back, leaving
						// the choice for whoever reads that variable.
						userFeed.variable.value = userFeed.user.id;
						Requests.BACK.execute();
						break;
				}
				return true;
			// A cancelled gesture only redraws.
			case MotionEvent.ACTION_CANCEL:
				invalidate();
				return true;
		}
		// Other actions, such as ACTION_MOVE, go to the superclass.
		return super.onTouchEvent(me);
	}

}
