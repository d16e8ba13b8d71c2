/*
 * Builds an activity row describing what one user did: followed other users, or got, wanted or
 * liked items. A horizontal layout holds the actor's circular avatar, which opens their profile,
 * then a linkable sentence whose trailing time-since text is grayed. For a single item, the item
 * thumbnail sits at the right. For several items, a seven-column grid of clickable thumbnails sits
 * under the text. Everything is built once in the constructor from the feed's type, count and
 * objects; onDraw only adds the bottom divider.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.views.LinkableTextView;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.FollowingNewsFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

import java.util.Formatter;

public class FollowingNewsFeedView extends FeedView {
    private final FollowingNewsFeed followingNewsFeed;

    private static final LayoutParams layoutParams = new LayoutParams(-1, -2);
    /**
     * The avatar and the single-item image are squares the height of an item row.
     */
    private static final LayoutParams imageViewLayoutParams = new LayoutParams(U.scaleIntX(U.i(R.integer.item_feed_height)), U.scaleIntX(U.i(R.integer.item_feed_height)));
    /**
     * Grid cells split the width beside the avatar into seven equal columns, matching
     * setColumnCount(7); e.g. width 720 and avatar 120 give 85 px cells.
     */
    private static final LayoutParams smallImageViewLayoutParams = new LayoutParams((U.width - imageViewLayoutParams.width) / 7, (U.width - imageViewLayoutParams.width) / 7);

    public FollowingNewsFeedView(Context context, Feed feed) {
	super(context, feed);

	followingNewsFeed = (FollowingNewsFeed) feed;

	setBackgroundColor(Color.WHITE);
	setLayoutParams(layoutParams);
	setWillNotDraw(false);


	// Main Layout
	LinearLayout mainLayout = new LinearLayout(context);
	mainLayout.setGravity(Gravity.CENTER_VERTICAL);

	// User Image
	ImageView userImageView = new ImageView(context) {
	    {
		setLayoutParams(imageViewLayoutParams);
		U.loadBitmapIntoImageView(followingNewsFeed.user.thumbnail, this, false, R.drawable.user_default);
		setScaleType(ScaleType.FIT_XY);
		setPadding(imageViewLayoutParams.height / 20, imageViewLayoutParams.height / 20, imageViewLayoutParams.height / 20, imageViewLayoutParams.height / 20);
		setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			Requests.PROFILE_SCREEN.execute(followingNewsFeed.user.id);
		    }
		});
	    }

	    @Override
	    protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Runs after the image has been drawn, so the mask painting lands on top of it.
		U.drawCircleMask(canvas, this, Drawables.whitePaint, Drawables.whiteStroke2Paint);
	    }
	};
	mainLayout.addView(userImageView);


	// Information text
	LinkableTextView textView;
	// One Formatter is shared, and format appends to its buffer; each path below calls format
	// exactly once, so the buffer holds only that sentence.
	Formatter formatter = new Formatter();

	textView = new LinkableTextView(context, null);
	// Every sentence ends with this text, so the last explanation.length() characters are the
	// range that each setSpan call colors gray.
	String explanation = U.getTimeDiff(followingNewsFeed.createdAt);

	if (followingNewsFeed.type == FollowingNewsFeed.Types.FOLLOWING) {
	    // The count picks the sentence. The default case names the first three objects plus count
	    // - 3 others; e.g. count 7 reads "A started following B, C, D and 4 others."
	    switch (followingNewsFeed.count) {
	    // The arguments after the formatted text repeat the names that appear in it, for
	    // setLinkableText.
	    case 1: textView.setLinkableText(formatter.format("%s started following %s. %s", followingNewsFeed.user.name, ((User) followingNewsFeed.objects[0]).name, explanation).toString(), followingNewsFeed.user.name, ((User) followingNewsFeed.objects[0]).name); break;
	    case 2: textView.setLinkableText(formatter.format("%s started following %s and %s. %s", followingNewsFeed.user.name, ((User) followingNewsFeed.objects[0]).name, ((User) followingNewsFeed.objects[1]).name, explanation).toString(), followingNewsFeed.user.name, ((User) followingNewsFeed.objects[0]).name, ((User) followingNewsFeed.objects[1]).name); break;
		case 3: textView.setLinkableText(formatter.format("%s started following %s, %s and %s. %s", followingNewsFeed.user.name, ((User) followingNewsFeed.objects[0]).name, ((User) followingNewsFeed.objects[1]).name, ((User) followingNewsFeed.objects[2]).name, explanation).toString(), followingNewsFeed.user.name, ((User) followingNewsFeed.objects[0]).name, ((User) followingNewsFeed.objects[1]).name, ((User) followingNewsFeed.objects[2]).name); break;
	    default: textView.setLinkableText(formatter.format("%s started following %s, %s, %s and %d others. %s", followingNewsFeed.user.name, ((User) followingNewsFeed.objects[0]).name, ((User) followingNewsFeed.objects[1]).name, ((User) followingNewsFeed.objects[2]).name, followingNewsFeed.count - 3, explanation).toString(), followingNewsFeed.user.name, ((User) followingNewsFeed.objects[0]).name, ((User) followingNewsFeed.objects[1]).name, ((User) followingNewsFeed.objects[2]).name); break;
	    }
	    ((SpannableString) textView.getText()).setSpan(new ForegroundColorSpan(Fonts.grayLeft.getColor()), textView.getText().length() - explanation.length(), textView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    mainLayout.addView(textView);
	} else {
	    String actionName;
	    // GOTIT reads "got" and WANTIT reads "wanted"; any other type reads "liked".
	    if (followingNewsFeed.type == FollowingNewsFeed.Types.GOTIT) {
		actionName = "got";
	    } else if (followingNewsFeed.type == FollowingNewsFeed.Types.WANTIT) {
		actionName = "wanted";
	    } else {
		actionName = "liked";
	    }
	    // With count 1, the single-item layout is used; otherwise objects.length, not count, gives
	    // the number in the sentence and the number of thumbnails.
	    if (followingNewsFeed.count == 1) {
		// The owner's name comes from Type.getUser using the item's userId.
		textView.setLinkableText(formatter.format("%s %s %s's item. %s", followingNewsFeed.user.name, actionName, Type.getUser(((Item) followingNewsFeed.objects[0]).userId).name, explanation).toString(), followingNewsFeed.user.name, Type.getUser(((Item) followingNewsFeed.objects[0]).userId).name);
		((SpannableString) textView.getText()).setSpan(new ForegroundColorSpan(Fonts.grayLeft.getColor()), textView.getText().length() - explanation.length(), textView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The text is narrower by two image widths, for the avatar on the left and the item image
		// on the right.
		mainLayout.addView(textView, U.width - (imageViewLayoutParams.width << 1), -2);

		// One item affected
		ImageView itemImageView = new ImageView(context) {
		    {
			setLayoutParams(imageViewLayoutParams);
			U.loadBitmapIntoImageView(((Item) followingNewsFeed.objects[0]).thumbnail, this, false, R.drawable.user_default);
			setScaleType(ScaleType.FIT_XY);
			setPadding(imageViewLayoutParams.height / 20, imageViewLayoutParams.height / 20, imageViewLayoutParams.height / 20, imageViewLayoutParams.height / 20);
		    }
		};
		mainLayout.addView(itemImageView);

	    } else {
		// Multiple items
		LinearLayout multipleItemLayout = new LinearLayout(context);
		multipleItemLayout.setOrientation(LinearLayout.VERTICAL);


		// Information
		textView.setLinkableText(formatter.format("%s %s %d items. %s", followingNewsFeed.user.name, actionName, followingNewsFeed.objects.length, explanation).toString(), followingNewsFeed.user.name);
		((SpannableString) textView.getText()).setSpan(new ForegroundColorSpan(Fonts.grayLeft.getColor()), textView.getText().length() - explanation.length(), textView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		multipleItemLayout.addView(textView);

		// Items
		GridLayout itemsLayout = new GridLayout(context) {
		    {
			// Fills seven columns left to right and wraps to a new row for every further seven
			// items.
			setColumnCount(7);
			setOrientation(HORIZONTAL);
			for (int i = 0; i < followingNewsFeed.objects.length; i++) {
			    // j is a final copy of i, so each click listener opens its own item rather than
			    // the last one.
			    final int j = i;
			    ImageView itemImageView = new ImageView(context) {
				{
				    setLayoutParams(smallImageViewLayoutParams);
				    U.loadBitmapIntoImageView(((Item) followingNewsFeed.objects[j]).thumbnail, this, false, R.drawable.user_default);
				    setScaleType(ScaleType.FIT_XY);
				    setPadding(smallImageViewLayoutParams.height / 20, smallImageViewLayoutParams.height / 20, smallImageViewLayoutParams.height / 20, smallImageViewLayoutParams.height / 20);

				    setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					    Requests.ITEM_SCREEN.execute(((Item) followingNewsFeed.objects[j]).id);
					}
				    });
				}
			    };
			    addView(itemImageView);
			}
		    }
		};
		multipleItemLayout.addView(itemsLayout);

		// The block takes the whole width beside the avatar, with the text above the grid.
		mainLayout.addView(multipleItemLayout, U.width - imageViewLayoutParams.width, -2);
	    }
	}

	addView(mainLayout);
    }

    @Override
    public void onDraw(Canvas canvas) {
	super.onDraw(canvas);

	// Adds a single line at the bottom edge of the row.
	drawDivider(canvas);
    }
}
