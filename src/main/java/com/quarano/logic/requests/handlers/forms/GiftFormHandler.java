/*
 * Shows the gift form for an item, switching to the item's source item when it has one and
 * rewriting args[1] to that id. When args[0] is true, it resets the photo, target, buyer friends,
 * store and comment, then sets args[0] to "false", so running the same request again keeps the
 * entered values. The form XML is then filled with the item's id, name, red price text and submit
 * label.
 */
package com.quarano.logic.requests.handlers.forms;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.screens.userphoto.UserPhoto;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;

import java.util.Set;

import org.w3c.dom.Document;

public class GiftFormHandler extends RequestHandler
{

	@Override
	protected void handle(final RequestInstance requestInstance)
	{
		// Unchecked cast: the variable must already hold a Set, because it is cleared and read in
		// place.
		final Set<String> buyFriends = (Set<String>) Type.getVariable("giftit_buy_friends").value;
		Item item = Type.getItem(requestInstance.args[1].toString());

		// Only one level of source item is followed.
		if(item.sourceItemId != null)
		{
			item = Type.getItem(item.sourceItemId);
			requestInstance.args[1] = item.id;
		}

		if (U.parseBoolean(requestInstance.args[0]))
		{
			requestInstance.args[0] = "false";

			UserPhoto.clear();
			Type.getVariable("giftit_target").clear();
			buyFriends.clear();
			Type.getVariable("giftit_store").setValue(item.store);
			Type.getVariable("comment").clear();
		}
		final Document document = getXml(R.raw.form_gift);
		document.getElementById("photo").setAttribute("itemId", item.id);
		document.getElementById("title").setAttribute("text", item.name);
		document.getElementById("subtitle").setAttribute("text", "Price: " +
				"<font color=\"" + U.toHtmlColor(Drawables.redPaint.getColor()) + "\">" + Type.getVariable("currency").value.toString() + item.price + "</font>");
		// An empty buyer-friends set gives "GIFTit Now"; otherwise the label is "Send Request".
		document.getElementById("submit").setAttribute("text", buyFriends.isEmpty() ? "GIFTit Now" : "Send Request");
		document.getElementById("submit").setAttribute("requestParams", item.id);
		U.setContentView(ServerResultParser.parseScreen(document, null), true);
	}

}
