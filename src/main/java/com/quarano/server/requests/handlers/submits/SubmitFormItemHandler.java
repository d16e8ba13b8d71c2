/*
 * Handles the item form in three modes chosen by the arguments: an empty item id adds a new item,
 * a present id with the edit flag updates that item, and a present id without it records a "got
 * it" item linked to the existing one as its parent. The add and edit paths may also save the
 * submitted address to the current user. Every path refreshes the user's item count and returns
 * the current user in the XML reply.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.feeds.NewsFeed;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.News;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;

import java.util.Set;

public class SubmitFormItemHandler extends ServerRequestHandler {

	@Override
	public String getServerResults(final RequestInstance requestInstance) {

		String itemId = requestInstance.args[0].toString();
		// A null argument or any text other than "true" means this is not an edit.
		boolean isEdit = requestInstance.args[1] != null
				&& requestInstance.args[1].toString().equals("true");

		// Arguments are read by fixed position from 0 to 20, so the caller must send them in
		// exactly this order.
		Object[] photos = (Object[]) requestInstance.args[2];
		String name = requestInstance.args[3].toString();
		String store = requestInstance.args[4].toString();
		String price = requestInstance.args[5].toString();
		Set<String> properties = (Set<String>) requestInstance.args[6];
		String url = requestInstance.args[7].toString();
		String note = requestInstance.args[8].toString();
		String dcost = requestInstance.args[9].toString();
		String dtdcost = requestInstance.args[10].toString();
		boolean canPickup = U.parseBoolean(requestInstance.args[11]);
		// without delivery costs pickup is always possible
		if (!canPickup
				&& (U.parseFloat(dcost) == 0 && U
						.parseFloat(dtdcost) == 0)) {
			canPickup = true;
		}
		// isGotit is true only when the argument parses to 0.
		boolean isGotit = U.parseInt(requestInstance.args[12]) == 0;

		// Empty address fields become null, so the address is saved below only when all five of
		// phone, street, city, country and zipcode are present.
		String street = U.emptyStr(requestInstance.args[13]) ? null
				: requestInstance.args[13].toString();
		String city = U.emptyStr(requestInstance.args[14]) ? null
				: requestInstance.args[14].toString();
		String country = U.emptyStr(requestInstance.args[15]) ? null
				: requestInstance.args[15].toString();
		String zipcode = U.emptyStr(requestInstance.args[16]) ? null
				: requestInstance.args[16].toString();
		String phone = U.emptyStr(requestInstance.args[17]) ? null
				: requestInstance.args[17].toString();
		float offerMinPrice = U.parseFloat(requestInstance.args[18]);
		
		// When set, the delivery costs and pickup flag are saved with the address as the user's
		// defaults; otherwise only the address is saved.
		boolean updateDefaults = U.parseBoolean(requestInstance.args[19]);
		Set<String> categories = (Set<String>) requestInstance.args[20];

		ParseObject item;

		ServerResult result = new ServerResult();
		// The edit flag is consulted only when an id is present; an empty id takes the add path
		// whatever the flag says.
		if (U.emptyStr(itemId)) {
			// add item
			item = Items.add(null, photos, name, price, null, url, note, store,
					properties, categories, isGotit, dcost, dtdcost, canPickup, offerMinPrice);
			if (phone != null && street != null && city != null
					&& country != null && zipcode != null) {
				if (updateDefaults)
				{
					Users.updateAddress(phone, street, city, country, zipcode,
							dcost, dtdcost, canPickup);
				}
				else
				{
					Users.updateAddress(phone, street, city, country, zipcode);
				}
			}
		} else {
			if (isEdit) {
				// edit item
				item = Items.update(itemId, photos, name, price, url, note,
						store, properties, categories, dcost, dtdcost, canPickup, offerMinPrice);
				// Only the edit path puts the updated item itself into the reply; the add path
				// returns just the current user.
				result.putObject(item);
				if (phone != null && street != null && city != null
						&& country != null && zipcode != null) {
					if (updateDefaults)
					{
						Users.updateAddress(phone, street, city, country, zipcode,
								dcost, dtdcost, canPickup);
					}
					else
					{
						Users.updateAddress(phone, street, city, country, zipcode);
					}
				}
			} else {
				// got it
				item = Items.add(Items.get(itemId), photos, name, price, null,
						url, note, store, properties, categories, isGotit, dcost, dtdcost,
						canPickup, offerMinPrice);
				// setParent links the new item to the item id it was got from and returns that
				// parent, whose owner receives the GOT_IT news below.
				ParseObject parentItem = Items.setParent(item, itemId);
				ParseObject sourceItem = parentItem
						.getParseObject("sourceItem");

				// This path builds its own result and returns early with the flag true, so the
				// shared tail after the branches runs only for add and edit.
				ServerResult sr = new ServerResult();
				// When the add returns null, no news is posted and only the current user goes into
				// the reply.
				if (item != null) {
					News.add(NewsFeed.Types.GOT_IT, parentItem.getParseUser("user")
							.getObjectId(), item.getObjectId());

					if (sourceItem != null) {
						// The source item is loaded again by its id through Items.get before it is
						// put into the reply.
						sourceItem = Items.get(parentItem.getParseObject(
								"sourceItem").getObjectId());
						sr.putObject(sourceItem);
						// A second GOT_IT entry goes to the source item's owner only when the
						// source is a different item from the parent and that owner is marked as a
						// store.
						if (!sourceItem.getObjectId().equals(
								parentItem.getObjectId())
								&& sourceItem.getParseUser("user")
										.getBoolean("isStore"))
							News.add(NewsFeed.Types.GOT_IT, sourceItem
									.getParseUser("user").getObjectId(),
									item.getObjectId());
					}
					sr.putObject(item);
					sr.putObject(parentItem);
				}
				Users.updateItemsCount();
				sr.putObject(Users.getCurrent());

				return sr.toXmlString(ServerResult.Types.SUCCESSED, true);
			}
		}
		Users.updateItemsCount();
		result.putObject(Users.getCurrent());

		return result.toXmlString(ServerResult.Types.SUCCESSED);
	}

}
