/*
 * Renders one gift feed card as a fixed-size white panel holding the recipient's thumbnail, the
 * item thumbnail, painted text, divider lines and action icons, and turns taps on its regions into
 * requests. The constructor casts the feed to GiftFeed and adds the two image views. onDraw paints
 * everything else at positions derived from U.width and the shared static layout params.
 * onTouchEvent repeats those same positions as tap bands and icon centres, so drawing and hit
 * testing must be changed together.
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
import com.quarano.logic.feeds.GiftFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Comment;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.handlers.screens.UsersScreenHandler;

public class GiftFeedView extends FeedView
{
	/**
	 * The card is as wide as U.width and 35/40 of it high, so a width of 800 gives a 700 pixel
	 * card. This instance is shared by every card.
	 */
	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(U.width, U.width * 35 / 40);
	
	/**
	 * Text and tap positions below are computed from these margins and sizes, so changing them
	 * moves the text and the tap areas as well.
	 */
	private static final RelativeLayout.LayoutParams userImageLayoutParams = new RelativeLayout.LayoutParams(U.width / 8, U.width / 8);
	private static final RelativeLayout.LayoutParams itemImageLayoutParams = new RelativeLayout.LayoutParams(U.width / 4, U.width / 4);
	
	/**
	 * Runs once when the class loads, so U.width must already hold its final value by then.
	 */
	static
	{
		userImageLayoutParams.leftMargin = U.width / 20;
		userImageLayoutParams.topMargin = U.width / 20;
		
		itemImageLayoutParams.leftMargin = U.width / 20;
		// Places the item image below the first divider at 8/40 of the width. With a width of 800
		// the divider is at 160, and the item spans 200 to 400.
		itemImageLayoutParams.topMargin = U.width / 4;
	}
	
	private final GiftFeed giftFeed;
	
	/**
	 * Insets the border by 1/40 on the left, top and right, with its bottom at 34/40, inside the
	 * 35/40 card height.
	 */
	private static final RectF border = new RectF(
			U.width / 40,
			U.width / 40,
			U.width * 39 / 40,
			U.width * 34 / 40);
	
	public GiftFeedView(Context context, Feed feed)
	{
		super(context, feed);
		// Throws ClassCastException if the feed is not a GiftFeed.
		giftFeed = (GiftFeed) feed;
		
		setBackgroundColor(Color.WHITE);
		setLayoutParams(layoutParams);
		// Without this a view group skips onDraw, and none of the painted text, lines or icons
		// would appear.
		setWillNotDraw(false);
		
		ImageView userImageView = new ImageView(context);
		U.loadBitmapIntoImageView(giftFeed.target.thumbnail, userImageView, false, R.drawable.user_default);
		userImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(userImageView, userImageLayoutParams);
		
		// Claiming ACTION_DOWN makes ACTION_UP arrive here. A tap on a deleted item is still
		// consumed but opens nothing.
		ImageView itemImageView = new ImageView(context)
		{
			@Override
			public boolean onTouchEvent(MotionEvent me)
			{
				switch (me.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						return true;
						
					case MotionEvent.ACTION_UP:
						if (!giftFeed.item.isDeleted) Requests.ITEM_SCREEN.execute(giftFeed.item.id);
						return true;
						
					default:
						return super.onTouchEvent(me);
				}
			}
		};
		
		U.loadBitmapIntoImageView(giftFeed.item.thumbnail, itemImageView, false);
		itemImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(itemImageView, itemImageLayoutParams);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		canvas.drawRect(border, Drawables.blackStroke2Paint);
		
		canvas.drawLine(
				U.width / 40,
				U.width * 8 / 40,
				U.width * 39 / 40,
				U.width * 8 / 40,
				Drawables.blackStroke2Paint);
		
		// Text starts two margins plus the thumbnail width from the left: 40 * 2 + 100 = 180 for a
		// width of 800.
		canvas.drawText(
				"GIFTit to:",
				userImageLayoutParams.leftMargin * 2 + userImageLayoutParams.width,
				userImageLayoutParams.topMargin + Fonts.blackLeft.height,
				Fonts.blackLeft);
		
		// The deleted notice replaces the birthday, so a deleted item never shows the birthday or
		// its icon.
		if (giftFeed.item.isDeleted)
		{
			canvas.drawText(
					"Deleted by the store",
					U.width - userImageLayoutParams.leftMargin,
					userImageLayoutParams.topMargin + Fonts.blackRight.height,
					Fonts.grayRight);
		}
		else if (giftFeed.target.birthday != null)
		{
			String bd = U.birthdayFormatDate(giftFeed.target.birthday);
			
			canvas.drawText(
					bd,
					U.width - userImageLayoutParams.leftMargin,
					userImageLayoutParams.topMargin + Fonts.blackRight.height,
					Fonts.grayRight);
			
			// Centres the gift icon left of the right-aligned birthday, offset by the text width
			// plus two underscores as spacing.
			U.drawBitmapScaledCenterAligned(
					canvas,
					U.bm(R.drawable.flat_giftit_gray),
					U.width - userImageLayoutParams.leftMargin - Fonts.grayRight.getWidth(bd + "__"),
					userImageLayoutParams.topMargin + Fonts.blackRight.height - Fonts.grayRight.height / 2);
		}
		
		canvas.drawText(
				giftFeed.target.name,
				userImageLayoutParams.leftMargin * 2 + userImageLayoutParams.width,
				userImageLayoutParams.topMargin + userImageLayoutParams.height,
				Fonts.redLeft);
		
		canvas.drawText(
				giftFeed.item.name,
				itemImageLayoutParams.leftMargin * 2 + itemImageLayoutParams.width,
				itemImageLayoutParams.topMargin + itemImageLayoutParams.height / 4,
				Fonts.blackLeft);
		
		canvas.drawText(
				"Price " + Type.getVariable("currency").value.toString() + Math.round(giftFeed.item.price),
				itemImageLayoutParams.leftMargin * 2 + itemImageLayoutParams.width,
				itemImageLayoutParams.topMargin + itemImageLayoutParams.height / 2,
				Fonts.blackLeft);
		
		// A requestsCount of 1 or less reads "a friend".
		canvas.drawText(
				"Buying with " + (giftFeed.requestsCount > 1 ? giftFeed.requestsCount + " friends" : "a friend"),
				itemImageLayoutParams.leftMargin * 2 + itemImageLayoutParams.width,
				itemImageLayoutParams.topMargin + itemImageLayoutParams.height,
				Fonts.redLeft);
		
		canvas.drawText(
				giftFeed.commentsCount == 0 ? "Write a comment" : "View " + giftFeed.commentsCount + " comments",
				itemImageLayoutParams.leftMargin,
				U.width * 27 / 40,
				Fonts.blackLeft);
		
		canvas.drawLine(
				U.width / 40,
				U.width * 28 / 40,
				U.width * 39 / 40,
				U.width * 28 / 40,
				Drawables.blackStroke2Paint);
		
		// The initiator gets cart and trash icons at 1/6 and 5/6 of the width, and anyone else
		// gets only a centred trash icon. onTouchEvent tests the same centres.
		if (giftFeed.initiator.id.equals(Type.getCurrentUser().id))
		{
			U.drawBitmapScaledCenterAligned(
					canvas,
					U.bm(R.drawable.big_icon_cart),
					U.width / 6,
					U.width * 31 / 40);
			
			U.drawBitmapScaledCenterAligned(
					canvas,
					U.bm(R.drawable.big_icon_trash),
					U.width * 5 / 6,
					U.width * 31 / 40);
		}
		else
		{
			U.drawBitmapScaledCenterAligned(
					canvas,
					U.bm(R.drawable.big_icon_trash),
					U.width / 2,
					U.width * 31 / 40);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me)
	{
		switch (me.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				return true;
				
			case MotionEvent.ACTION_UP:
				
				// Bands are checked top to bottom, and the first match wins. With a width of 800
				// the requests band is 340 to 420, around the "Buying with" line at 400. The
				// comments band is 480 to 560, holding the comment text at 540.
				if (me.getY() < U.width * 8 / 40) // top - target
				{
					Requests.PROFILE_SCREEN.execute(giftFeed.target.id);
				}
				else if (me.getY() > itemImageLayoutParams.topMargin + itemImageLayoutParams.height - U.width * 3 / 40 &&
						me.getY() < itemImageLayoutParams.topMargin + itemImageLayoutParams.height + U.width / 40) // requests
				{
					Requests.USERS_SCREEN.execute(giftFeed.giftId, UsersScreenHandler.Types.GIFT_PARTICIPANTS);
				}
				else if (me.getY() > U.width * 24 / 40 && me.getY() < U.width * 28 / 40)
				{
					Requests.COMMENTS_SCREEN.execute(Comment.Types.GIFT, giftFeed.giftId); // comments
				}
				else if (giftFeed.initiator.id.equals(Type.getCurrentUser().id)) // my feed
				{
					// Tests the tap's offset from the cart icon's centre against a radius of 5/40
					// of the width. For a width of 800 that is a centre of (133, 620) and a radius
					// of 100.
					if (U.inRadius(
							me.getX() - U.width / 6,
							me.getY() - U.width * 31 / 40,
							U.width * 5 / 40)) // buy
					{
						if (giftFeed.item.isDeleted)
						{
							PopupDialog.show("The Item Is Deleted", "You cannot buy the item, the item is deleted by the seller", "OK");
						}
						else
						{
							Requests.SUBMIT_BUY_REQUEST.execute(giftFeed.item.id);
						}
					}
					else if (U.inRadius(
							me.getX() - U.width * 5 / 6,
							me.getY() - U.width * 31 / 40,
							U.width * 5 / 40)) // delete
					{
						Requests.SUBMIT_GIFT_REQUEST.execute(giftFeed.giftId, false, true);
					}
				}
				else // someone else's feed: only the trash button
				{
					if (U.inRadius(
							me.getX() - U.width / 2,
							me.getY() - U.width * 31 / 40,
							U.width * 5 / 40))
					{
						Requests.SUBMIT_GIFT_REQUEST.execute(giftFeed.giftId, false, true);
					}
				}
				
				// Every ACTION_UP is consumed, even one that matched no region.
				return true;
				
			default:
				return super.onTouchEvent(me);
		}
	}
}
