/*
 * Lays out a row two header-heights tall with a square photo on the left and the feed's child feed
 * views stacked on the right. The photo comes from the item's or the user's image URL. When
 * editing is allowed, a tap opens the camera screen in edit-item, user or new-item mode. UserPhoto
 * is shared state holding the photos being edited, and its first edited bitmap replaces the shown
 * image each time the row draws. updateLinearLayout rebuilds the right column after
 * leftPhotoFeed.feeds changes.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.screens.userphoto.UserPhoto;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.LeftPhotoFeed;
import com.quarano.logic.requests.Requests;

/**
 * ViewPresenter: a LeftPhotoFeed's View
 * 
 * @see com.quarano.logic.feeds.LeftPhotoFeed
 */
public class LeftPhotoFeedView extends FeedView {

	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, U.titleFeedHeight * 2);
	/**
	 * The photo is square: its width, 2 × titleFeedHeight, equals the row height.
	 */
	private static final RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(U.titleFeedHeight * 2, LayoutParams.FILL_PARENT);
	private static final RelativeLayout.LayoutParams feedsLayoutParams = new RelativeLayout.LayoutParams(U.width - U.titleFeedHeight * 2, LayoutParams.FILL_PARENT);
	static {
		// The right column starts just past the square photo, since layoutParams.height is also 2
		// × titleFeedHeight.
		feedsLayoutParams.leftMargin = layoutParams.height;
	}
	private final String imageUrl;

	private final LeftPhotoFeed leftPhotoFeed;
	private final ImageView imageView;
	private final LinearLayout linearLayout;

	public LeftPhotoFeedView(Context context, final Feed feed) {
		super(context, feed);

		leftPhotoFeed = (LeftPhotoFeed) feed;
		// isItem selects the item's image or the user's image, giving null when that object is
		// absent.
		imageUrl = leftPhotoFeed.isItem ? (leftPhotoFeed.item == null ? null : leftPhotoFeed.item.image) : (leftPhotoFeed.user == null ? null : leftPhotoFeed.user.image);
		setWillNotDraw(false);
		setLayoutParams(layoutParams);

		// The load runs on the executor thread, and only for an item that has an image URL while
		// UserPhoto already holds photos.
		if (!U.emptyStr(imageUrl) && !UserPhoto.isEmpty() && leftPhotoFeed.isItem) {
			U.runOnExecutorThread(new Runnable() {
				@Override
				public void run() {
					UserPhoto.load(leftPhotoFeed.item);
				}
			});
		}

		imageView = new ImageView(context) {
			{
				setBackgroundColor(Drawables.photoBgPaint.getColor());
				setWillNotDraw(false);
			}

			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);

				if (leftPhotoFeed.canEdit) {
					// With no URL and no pending photos, "ADD" appears only when showAdd is set.
					if (U.emptyStr(imageUrl) && UserPhoto.isEmpty()) {
						if (leftPhotoFeed.showAdd)
							canvas.drawText("ADD", getWidth() / 2, (getHeight() - Fonts.whiteCenterShadow.ascent) / 2, Fonts.whiteCenterShadow);
					} else if (leftPhotoFeed.isItem) {
						canvas.drawText("EDIT / ADD", getWidth() / 2, (getHeight() - Fonts.whiteCenterShadow.ascent) / 2, Fonts.whiteCenterShadow);
						// The count prefers UserPhoto's size, falls back to the item's image
						// count, and is shown only above one, for example "(3)" at the bottom
						// right at 49/50 of the width.
						int c = UserPhoto.size();
						if (c == 0 && leftPhotoFeed.item != null)
							c = leftPhotoFeed.item.getImageCount();
						if (c > 1) {
							canvas.drawText("(" + c + ")", (getWidth() * 49) / 50, getHeight() - Fonts.whiteCenterShadow.descent, Fonts.whiteRightShadow);
						}
					} else {
						canvas.drawText("EDIT", getWidth() / 2, (getHeight() - Fonts.whiteCenterShadow.ascent) / 2, Fonts.whiteCenterShadow);
					}
				}
			}
		};

		U.loadBitmapIntoImageView(imageUrl, imageView, false);

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (leftPhotoFeed.canEdit) {
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// For an item with photos, UserPhoto is filled on the executor thread if
					// empty, and the camera screen opens afterwards on the UI thread, so it sees
					// the loaded photos.
					if (leftPhotoFeed.isItem && (!U.emptyStr(imageUrl) || !UserPhoto.isEmpty())) {
						U.runOnExecutorThread(new Runnable() {
							@Override
							public void run() {
								if (UserPhoto.isEmpty()) {
									UserPhoto.load(leftPhotoFeed.item);
								}
								U.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Requests.CAMERA_SCREEN.execute(UserPhoto.Types.EDIT_ITEM);
									}
								});
							}
						});
					} else if (!U.emptyStr(leftPhotoFeed.user)) {
						// Without an item photo, a present user opens the user-photo mode;
						// otherwise the new-item mode opens.
						Requests.CAMERA_SCREEN.execute(UserPhoto.Types.USER);
					} else {
						Requests.CAMERA_SCREEN.execute(UserPhoto.Types.NEW_ITEM);
					}
				}
			});
		}
		addView(imageView, imageViewLayoutParams);

		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		for (Feed f : leftPhotoFeed.feeds) {
			linearLayout.addView(f.getView(context));
		}
		addView(linearLayout, feedsLayoutParams);

	}

	public void updateLinearLayout() {
		linearLayout.removeAllViews();
		for (Feed f : leftPhotoFeed.feeds) {
			linearLayout.addView(f.getView(getContext()));
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// This runs on every draw, so the left image always shows the latest edit of the first
		// pending photo.
		if (!UserPhoto.isEmpty() && UserPhoto.get(0).getEdited() != null) {
			imageView.setImageBitmap(UserPhoto.get(0).getEdited());
		}
		super.onDraw(canvas);
		drawDivider(canvas);
	}

}
