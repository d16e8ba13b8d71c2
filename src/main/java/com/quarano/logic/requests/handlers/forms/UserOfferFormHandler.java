/*
 * Shows the price-offer form for one item, or a popup if that item already has an offer. The
 * handler resolves the item to its source item, fills the form template's photo, price and submit
 * elements, and parses it into the current screen. It then swaps the parsed photo feed's contents
 * for a custom-drawn feed showing the name and prices, and appends a feed explaining the one-offer
 * rule. Everything runs in a single handle call with no state kept between requests.
 */
package com.quarano.logic.requests.handlers.forms;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.LeftPhotoFeedView;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.LeftPhotoFeed;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;

import org.w3c.dom.Document;

public class UserOfferFormHandler extends RequestHandler {

	@Override
	protected void handle(RequestInstance requestInstance) {

		// args[0] holds an item id. If the item records a different source item, the handler
		// switches to that source item and writes its id back into args[0], so anything that later
		// reads this request's arguments sees the source id.
		Item item = Type.getItem(requestInstance.args[0].toString());
		if (!item.id.equals(item.sourceItemId)) {
			item = Type.getItem(item.sourceItemId);
			requestInstance.args[0] = item.id;
		}

		// An item that already carries an offer only gets a popup, and no form is built.
		if (item.offered) {
			
			PopupDialog.show("Offer","You can offer only once per item","OK");
			
		} else {

			
			
			// The photo element gets the item id, the price field shows the currency symbol as its
			// character, and the submit button carries the item id as its request parameter.
			Document d = getXml(R.raw.form_user_offer);
			d.getElementById("photo").setAttribute("itemId", item.id);
			d.getElementById("offerPrice").setAttribute("character",Type.getVariable("currency").value.toString());
			d.getElementById("submit").setAttribute("requestParams", item.id);
	
			U.setContentView(ServerResultParser.parseScreen(d,null));
			
			
			
			

			// This looks up the feed that the form's "photo" element produced, after the parsed
			// form has been set as the content view.
			LeftPhotoFeed lpf = 
				(LeftPhotoFeed)U.getFeedsScreen().getById("photo");
			
			// A separate final copy is needed because item may be reassigned above, and the
			// anonymous view below can only capture a final variable.
			final Item it = item;
			lpf.feeds = new Feed[] {new Feed() {
		
				@Override
				protected FeedView createView(Context context) {
					return new FeedView(context,this) {{
						// FeedView accepts child views (see addView below), so Android would skip
						// its onDraw unless this flag is cleared. The view is the screen width
						// minus two title heights wide and two title heights tall.
						setWillNotDraw(false);
						setLayoutParams(new RelativeLayout.LayoutParams(U.width-U.titleFeedHeight*2, U.titleFeedHeight*2));
					}
					
					@Override
					public void onDraw(Canvas canvas) {
						super.onDraw(canvas);
						// With a sale price, three lines are stacked around the vertical middle:
						// the name one line above, the price at the middle, and the sale price one
						// line below in red. Prices are rounded, so 19.6 prints as 20.
						if (it.salePrice>0) {
							canvas.drawText(
								U.ellipsize(it.name,Fonts.blackLeftBold,getWidth()-U.leftMargin*2),
								U.leftMargin,getHeight()/2-Fonts.blackLeft.height, Fonts.blackLeftBold);	
							canvas.drawText("Price: "+
								Type.getVariable("currency").value.toString()+
								Math.round(it.price),U.leftMargin,getHeight()/2, 
								Fonts.blackLeft);
							
							canvas.drawText("Sale price: "+
									Type.getVariable("currency").value.toString()+
									Math.round(it.salePrice),U.leftMargin,
									getHeight()/2+Fonts.blackLeft.height, Fonts.redLeft);
							
						} else {
							canvas.drawText(
								U.ellipsize(it.name,Fonts.blackLeftBold,getWidth()-U.leftMargin*2),
								U.leftMargin,getHeight()/2, Fonts.blackLeftBold);
							canvas.drawText("Price: "+
								Type.getVariable("currency").value.toString()+
								Math.round(it.price),U.leftMargin,
								getHeight()/2+Fonts.blackLeftBold.height, Fonts.blackLeft);
						}
					}
					};
				}
			}};
			
			((LeftPhotoFeedView)lpf.getView(U.getContext())).updateLinearLayout();
			
			
			
			
			// A text feed is appended below the form to explain the offer rules before the user
			// submits.
			U.getFeedsScreen().addFeed(new Feed()  {
	
				@Override
				protected FeedView createView(final Context context) {
					
					FeedView fv = new FeedView(context, this) {{
						TextView tv = new TextView(context);
						tv.setText("By tapping on submit offer your offer will be sent to the seller.\nBe aware that you have only one opportunity to make a price offer for an item.\nIf the offer is accepted by the seller you will receive a message and you will have 3 hours to buy the item for the price you offered.\nAfter that the offer will epire and you will not be able to resubmit an offer for this item again");
						tv.setGravity(Gravity.CENTER_HORIZONTAL);
						tv.setPadding(U.width/20, U.width/20, U.width/20, U.width/20);
						addView(tv);
					}
					};
					
					return fv;
				}
			});
			
		}
	}
}
