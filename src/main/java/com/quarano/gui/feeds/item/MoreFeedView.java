/*
 * Draws the action bar under a feed item and maps where a touch is released to an action: like,
 * comment, a share button on final feeds, or an options menu. Like and comment sit in the first
 * two quarters of the width. The menu icon is right-aligned at 39/40 of the width, and the share
 * zone covers the rest beyond two thirds. The menu offers the item's owner edit, delete, a
 * sold-out toggle and share, and offers other users report, share and gift.
 */
package com.quarano.gui.feeds.item;

import static com.quarano.U.*;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.feeds.FeedView;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.ItemFeed;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.submits.SubmitShareHandler;
import com.quarano.logic.types.Comment;
import com.quarano.logic.types.Type;

public class MoreFeedView extends FeedView {
	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width / 7);
	private final ItemFeed itemFeed;
	
	public MoreFeedView(Context context, Feed feed) {
		super(context, feed);
		itemFeed = (ItemFeed) feed;
		setBackgroundColor(Color.WHITE);
		setLayoutParams(layoutParams);
		setWillNotDraw(false);
	}
	
	@Override public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The like icon is red when the item is already liked.
		drawChainedTextBitmap(bm(itemFeed.item.liked ? R.drawable.icon_like_red : R.drawable.icon_like), width / 40, getHeight()/3)
			.append(" Like ", Fonts.blackLeft)
			.append(bm(R.drawable.icon_comment))
			.append(" Comment ", Fonts.blackLeft)
			.drawLeft(canvas);
		
		// Share with whatsapp icon
		if (itemFeed.isFinal)
			drawChainedTextBitmap(bm(R.drawable.icon_whatsapp), width * 2/3 + width/40, getHeight()/3)
				.drawLeft(canvas);
		
		drawChainedTextBitmap(bm(R.drawable.icon_more), width * 39/40, getHeight()/3)
		.drawRight(canvas);
		
		// Only non-final feeds get a divider under the bar.
		if (!itemFeed.isFinal)
			drawDivider(canvas, width / 40);
	}
	
	@Override public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Claiming the down event is what makes the later up event arrive here.
		case MotionEvent.ACTION_DOWN: return true;
		case MotionEvent.ACTION_UP:
			// Branch order matters. The menu-icon zone is tested before the share zone, so a touch
			// on the icon opens the menu even though it also lies beyond two thirds of the width.
			// Each menu label is paired by index with a prepared request, and Cancel pairs with
			// null.
			if (event.getX() < width/4)
				Requests.SUBMIT_LIKE.execute(itemFeed.item.id, itemFeed.item.liked);
			else if (event.getX() < width/2)
				Requests.COMMENTS_SCREEN.execute(Comment.Types.ITEM, itemFeed.item.id);
			else if (event.getX() > width * 39/40 - scaleIntX(bm(R.drawable.icon_more).getWidth()))
				if (itemFeed.item.userId.equals(Type.getCurrentUser().id))
					PopupDialog.show("Choose", new String[] {"Edit","Delete",itemFeed.item.soldOut ? "Unmark as soldout" : "Mark as soldout","Share this item","Cancel"}, 
						new RequestInstance[] {Requests.ITEM_FORM.create("true", itemFeed.item.id, "true"), Requests.SUBMIT_DELETE_ITEM.create(itemFeed.item.id), Requests.SUBMIT_SOLDOUT.create(itemFeed.item.id), Requests.SUBMIT_SHARE.create(itemFeed.item.id), null});
				else
					PopupDialog.show("Choose", new String[] {"Report inappropriated","Share this item","GIFTit","Cancel"}, 
						new RequestInstance[] {Requests.REDIRECT.create("EMAIL", "support@mail.example", "Inappropriate item (" + itemFeed.item.id + ")", "Item " + itemFeed.item.name + " has inappropriate content"), Requests.SUBMIT_SHARE.create(itemFeed.item.id), Requests.ITEM_GIFT_FORM.create("true", itemFeed.item.id), null});
			else if (itemFeed.isFinal && event.getX() > width * 2/3)
				if (parseBoolean(Type.getVariable("ask_whatsapp").value))
					PopupDialog.show("Share this item with your WhatsApp friends?", new String[] {"Share","Don't ask again","Cancel"}, new PopupDialog.OptionsPopupDialogListener() { @Override public void onClick(int index) { switch (index) {
					// "Don't ask again" clears and saves the prompt flag so later taps share
					// directly, then falls through to share. Cancel, index 2, matches no case and
					// does nothing.
					case 1:
						Type.getVariable("ask_whatsapp").value = false;
						Type.getVariable("ask_whatsapp").save();
						// falls through to share
					case 0: SubmitShareHandler.whatsApp(itemFeed.item.id); break;
					}
				}});
				else
					SubmitShareHandler.whatsApp(itemFeed.item.id);
			// Every release is consumed, including one between half and two thirds of the width,
			// where no zone matches.
			return true;
		default: return super.onTouchEvent(event);
		}
	}
}
