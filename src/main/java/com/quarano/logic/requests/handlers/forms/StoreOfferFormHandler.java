/*
 * Builds the store's offer form for an item, either to all users who want it or to one user, and
 * either new or editing an existing offer. args[0] is an OfferFeed when editing, and its item,
 * target and values fill the form. Otherwise it is an item id whose fields start cleared, with
 * args[1] as an optional target user id. The item is resolved to its source item. A sold-out item
 * pops the back stack and offers to unmark it. Otherwise a layout is chosen by target, set to
 * price or discount mode, and the photo feed is replaced with a drawn item summary.
 */
package com.quarano.logic.requests.handlers.forms;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.LeftPhotoFeedView;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.LeftPhotoFeed;
import com.quarano.logic.feeds.OfferFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

import org.w3c.dom.Document;

public class StoreOfferFormHandler extends RequestHandler {
	// args[0] - item id OR offer feed
	// args[1] - user id
	@Override
	protected void handle(RequestInstance requestInstance) {
		Item item;
		User target;
		OfferFeed offer = null;
		if (requestInstance.args[0] instanceof OfferFeed) {
			offer = (OfferFeed) requestInstance.args[0];
			item = offer.item;
			// An item whose id differs from its sourceItemId is swapped for the source item, so
			// the offer always targets the source.
			if (!item.id.equals(item.sourceItemId)) {
				item = Type.getItem(item.sourceItemId);
			}
			target = offer.target;
			// isPrice decides which variable holds offerValue, and the other is cleared so only
			// one mode is filled.
			if (offer.isPrice) {
				Type.getVariable("offer_price").value = offer.offerValue;
				Type.getVariable("offer_discount").clear();
			} else {
				Type.getVariable("offer_price").clear();
				Type.getVariable("offer_discount").value = offer.offerValue;
			}
			Type.getVariable("offer_comment").value = offer.comment;
			// The valid-through date is stored formatted, as the form shows it.
			Type.getVariable("offer_valid_thru").value = U.formatDate(offer.validThru);
		} else {
			item = Type.getItem(requestInstance.args[0].toString());
			if (!item.id.equals(item.sourceItemId)) {
				item = Type.getItem(item.sourceItemId);
			}
			// With only an item id, target stays null and the offer goes to everyone who wants the
			// item.
			if (requestInstance.args.length < 2) {
				target = null;
			} else {
				target = Type.getUser(requestInstance.args[1].toString());
			}
			Type.getVariable("offer_price").clear();
			Type.getVariable("offer_discount").clear();
			Type.getVariable("offer_comment").clear();
			Type.getVariable("offer_valid_thru").clear();
		}
		if (item.soldOut) {
			BackStack.pop();
			// The confirm button is bound to a sold-out submit request created for this item id.
			PopupDialog.show("Item Sold Out", "To make an offer on this item first unmark this item as sold out", "UNMARK SOLD OUT", "CANCEL", Requests.SUBMIT_SOLDOUT.create(item.id));
		} else {
			Document dom;
			if (target == null) {
				dom = getXml(R.raw.form_store_offer_all);
				// The label includes the item's want count; with 12 wanters the number 12 appears
				// in it.
				dom.getElementById("wanters").setAttribute("text", "Offer to all (" + item.wantCount + " WANTit):");
				// The calculator's second text is the item's list price, which the price or
				// discount is computed against.
				dom.getElementById("calc").setAttribute("text2", "" + item.price);
				// In discount mode the input is bound to offer_discount with a "%" sign and the
				// calculator derives the price; otherwise the input is a price in the currency and
				// the calculator derives the discount.
				if (Type.getVariable("offer_price_discount").value.toString().toLowerCase().equals("discount")) {
					dom.getElementById("price").setAttribute("variable", "offer_discount");
					dom.getElementById("price").setAttribute("hint", "discount");
					dom.getElementById("price").setAttribute("character", "%");
					dom.getElementById("calc").setAttribute("text", "offer_discount");
					dom.getElementById("calc").setAttribute("type", "CALC_PRICE");
				} else {
					dom.getElementById("price").setAttribute("character", Type.getVariable("currency").value.toString());
					dom.getElementById("calc").setAttribute("text", "offer_price");
					dom.getElementById("calc").setAttribute("type", "CALC_DISCOUNT");
				}
				dom.getElementById("photo").setAttribute("itemId", item.id);
				// Submit parameters are "item||offer" with an empty user slot; item 7 gives "7||"
				// for a new offer and "7||3" when editing offer 3.
				dom.getElementById("submit").setAttribute("requestParams", item.id + "||" + (offer == null ? "" : offer.offerId));
			} else {
				dom = getXml(R.raw.form_store_offer_user);
				dom.getElementById("username").setAttribute("text", target.name);
				dom.getElementById("all").setAttribute("text", "All (" + item.wantCount + " WANTit)");
				dom.getElementById("calc").setAttribute("text2", "" + item.price);
				if (Type.getVariable("offer_price_discount").value.toString().toLowerCase().equals("discount")) {
					dom.getElementById("price").setAttribute("variable", "offer_discount");
					dom.getElementById("price").setAttribute("hint", "discount");
					dom.getElementById("price").setAttribute("character", "%");
					dom.getElementById("calc").setAttribute("text", "offer_discount");
					dom.getElementById("calc").setAttribute("type", "CALC_PRICE");
				} else {
					dom.getElementById("price").setAttribute("character", Type.getVariable("currency").value.toString());
					dom.getElementById("calc").setAttribute("text", "offer_price");
					dom.getElementById("calc").setAttribute("type", "CALC_DISCOUNT");
				}
				dom.getElementById("photo").setAttribute("itemId", item.id);
				// The per-user form fills the middle slot: item 7, user 15 and a new offer give
				// "7|15|".
				dom.getElementById("submit").setAttribute("requestParams", item.id + "|" + target.id + "|" + (offer == null ? "" : offer.offerId));
			}
			if (offer != null) {
				// Editing an existing offer relabels the submit button.
				dom.getElementById("submit").setAttribute("text", "UPDATE");
			}
			U.setContentView(ServerResultParser.parseScreen(dom, null));
			// The photo feed must be a LeftPhotoFeed; its children are replaced by one custom feed
			// that draws the item summary.
			LeftPhotoFeed f = (LeftPhotoFeed) U.getFeedsScreen().getById("photo");
			// A final copy lets the anonymous view read the resolved item.
			final Item it = item;
			f.feeds = new Feed[] { new Feed() {
				@Override
				protected FeedView createView(final Context context) {
					return new FeedView(context, this) {
						{
							// Enables onDraw for this view, since the summary is drawn there
							// rather than built from child views.
							this.setWillNotDraw(false);
							// Width is the screen minus two title-feed heights, and height is two
							// title-feed heights.
							this.setLayoutParams(new RelativeLayout.LayoutParams(U.width - U.titleFeedHeight * 2, U.titleFeedHeight * 2));
						}
						@Override
						public void onDraw(Canvas canvas) {
							super.onDraw(canvas);
							// With a sale price, three lines are drawn: the name above centre, the
							// price at centre and the sale price below it in red. Otherwise only
							// the name and price are drawn. Prices are rounded, so 19.6 shows as
							// 20.
							if (it.salePrice > 0) {
								// The name is shortened to fit the width minus both left margins.
								canvas.drawText(U.ellipsize(it.name, Fonts.blackLeftBold, getWidth() - U.leftMargin * 2), U.leftMargin, getHeight() / 2 - Fonts.blackLeft.height, Fonts.blackLeftBold);
								canvas.drawText("Price: " + Type.getVariable("currency").value.toString() + Math.round(it.price), U.leftMargin, getHeight() / 2, Fonts.blackLeft);
								canvas.drawText("Sale price: " + Type.getVariable("currency").value.toString() + Math.round(it.salePrice), U.leftMargin, getHeight() / 2 + Fonts.blackLeft.height, Fonts.redLeft);
							} else {
								canvas.drawText(U.ellipsize(it.name, Fonts.blackLeftBold, getWidth() - U.leftMargin * 2), U.leftMargin, getHeight() / 2, Fonts.blackLeftBold);
								canvas.drawText("Price: " + Type.getVariable("currency").value.toString() + Math.round(it.price), U.leftMargin, getHeight() / 2 + Fonts.blackLeftBold.height, Fonts.blackLeft);
							}
						}
					};
				}
			} };
			((LeftPhotoFeedView) f.getView(U.getContext())).updateLinearLayout();
		}
	}
}
