/*
 * Holds a tag parsed from an XML element, with its image, name, item count and follow state. Its
 * order field is the sort key CategoryTree.get uses to list child categories in ascending order.
 * update copies every field except the final id from a newer copy.
 */
package com.quarano.logic.types;

import com.quarano.U;

import java.util.Date;

import org.w3c.dom.Element;

public class Tag extends Type {

	public final String id;
	public String image, name;
	public boolean isCategory, followed;
	public int itemsCount, order;
	public Date createdAt;

	protected Tag(Element element) {
		id = element.getAttribute("tagId");
		image = element.getAttribute("image");
		isCategory = U.parseBoolean(element.getAttribute("isCategory"));
		itemsCount = U.parseInt(element.getAttribute("itemsCount"));
		order = U.parseInt(element.getAttribute("order"));
		name = element.getAttribute("name");
		followed = U.parseBoolean(element.getAttribute("followed"));
		// The attribute is read as milliseconds since the epoch, as Date(long) expects.
		createdAt = new Date(U.parseLong(element.getAttribute("createdAt")));
	}

	protected void update(Tag i) {
		image = i.image;
		isCategory = i.isCategory;
		itemsCount = i.itemsCount;
		order = i.order;
		name = i.name;
		followed = i.followed;
		createdAt = i.createdAt;
	}
}
