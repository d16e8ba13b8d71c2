/*
 * Handles a multi-step buy form, with the step number taken from the second argument. Step 0 fills
 * the form with the current user's saved delivery details and the item's property ids. Step 1
 * turns the submitted form into an order, an optional comment and an updated user address. It then
 * either returns the order or, when the mpl flag is set, posts news, adds a copy of the item under
 * the bought item and updates the user's bought state. Step 3 lists other store items for the
 * item's source item, and every step replies with a success result as XML.
 */
package com.quarano.server.requests.handlers.others;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.types.Property;
import com.quarano.server.cells.ItemCell;
import com.quarano.server.feeds.CellsScrollerFeed;
import com.quarano.server.feeds.NewsFeed;
import com.quarano.server.parse.Comments;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.News;
import com.quarano.server.parse.Orders;
import com.quarano.server.parse.Properties;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Collection;

public class BuyFormHandler extends ServerRequestHandler {
	@Override
	public String getServerResults(RequestInstance req) {
		// Any step other than 0, 1 or 3, including 2, falls through to the null return.
		switch (U.parseInt(req.args[1])) {
		case 0:
			return state0(req);
		case 1:
			return state1(req);
		case 3:
			return state3(req);
		}
		return null;
	}

	public String state0(RequestInstance req) {
		String itemId = req.args[0].toString();

		// build default buy form for current user
		ServerResult result = new ServerResult();

		// add current user default info
		ParseUser currentUser = Users.getCurrent();
		result.putObject("order_first_name", currentUser.getString("deliverFirstName"));
		result.putObject("order_last_name", currentUser.getString("deliverLastName"));
		result.putObject("order_email", currentUser.getString("email"));
		result.putObject("order_phone", currentUser.getString("phone"));
		result.putObject("order_street", currentUser.getString("deliverStreet"));
		result.putObject("order_no", currentUser.getString("deliverStreetNumber"));
		result.putObject("order_apt", currentUser.getString("deliverStreetApt"));
		result.putObject("order_city", currentUser.getString("deliverCity"));
		// The country is a fixed value here and is never read from the user record.
		result.putObject("order_country", "Israel");
		result.putObject("order_zip", currentUser.getString("deliverZipCode"));

		// add properties ids
		result.putObject("item_properties", Properties.selectIdsByItem(itemId));

		return result.toXmlString(ServerResult.Types.SUCCESSED);
	}

	public String state1(RequestInstance req) {
		ServerResult result = new ServerResult();

		// get the item
		ParseObject obj = Items.get(req.args[0].toString());
		// An unknown item id leaves the result empty but still reports success, so nothing is
		// created.
		if (obj != null) {
			ParseObject itemObj = obj.getParseObject("sourceItem");

			// read order details
			float itemPrice = U.parseFloat(req.args[2]);
			String first_name = req.args[3].toString();
			String last_name = req.args[4].toString();
			String email = req.args[5].toString();
			String phone = req.args[6].toString();
			int methodId = U.parseInt(req.args[7]);
			float shipingCost = U.parseFloat(req.args[8]);
			String st_name = (String) req.args[9];
			// Only the street number and apartment fall back to an empty string when null; the
			// other address fields are cast as they are and may stay null.
			String st_no = req.args[10] == null ? "" : req.args[10].toString();
			String st_apt = req.args[11] == null ? "" : req.args[11].toString();
			String city = (String) req.args[12];
			String country = (String) req.args[13];
			String postalCode = (String) req.args[14];
			String comment = (String) req.args[15];
			Collection<Property> properties = (Collection<Property>) req.args[16];
			boolean isMpl = U.parseBoolean(req.args[17]);

			// create order
			ParseObject orderObj = Orders.add(obj, itemObj, itemPrice, first_name, last_name, email, phone, methodId, shipingCost, st_name, st_no, st_apt, city, country, postalCode, properties,
					!isMpl);

			// create comment
			if (!U.emptyStr(comment))
				Comments.addToOrder(orderObj.getObjectId(), comment, !isMpl);

			// update address
			Users.updateAddress(first_name, last_name, st_name, st_no, st_apt, city, country, postalCode, phone, email);

			// update news
			if (!isMpl) {
				// Without the mpl flag the order object itself is returned, and no news or item
				// copy is created.
				result.putObject(orderObj);
			} else {
				// The ORDER_PAID news goes to the owner of the source item and references the
				// source item and the new order.
				News.add(NewsFeed.Types.ORDER_PAID, itemObj.getParseUser("user").getObjectId(), itemObj.getObjectId(), orderObj.getObjectId());

				// add item
				ParseObject addTo = Items.add(obj, null, obj.getString("name"), itemObj.getString("price"), itemObj.getString("SALEitPrice"), obj.getString("itemUrl"), "", obj.getString("store"),
						null, null, true, null, null, true, 0);
				// The new copy is linked as a child of the bought item.
				Items.setParent(addTo, obj.getObjectId());
				// GOT_IT news is only added when the bought item differs from its source item, so
				// an item that is its own source yields only the ORDER_PAID entry.
				if (!itemObj.getObjectId().equals(obj.getObjectId()))
					News.add(NewsFeed.Types.GOT_IT, obj.getParseUser("user").getObjectId(), obj.getObjectId());

				// update user bought
				Users.updateBought();
			}

			// update current user
			result.putObject(Users.getCurrent());
		}
		return result.toXmlString(ServerResult.Types.SUCCESSED);

	}

	public String state3(RequestInstance req) {
		// get main item
		ParseObject obj = Items.get(req.args[0].toString());
		ServerResult result = new ServerResult();
		if (obj != null)
			result.addFeed(new CellsScrollerFeed("items", ItemCell.fromItems(Items.selectOtherStoreItems(obj.getParseObject("sourceItem"), 0, 50), 3.5F, false)));
		return result.toXmlString(ServerResult.Types.SUCCESSED, true);
	}
}
