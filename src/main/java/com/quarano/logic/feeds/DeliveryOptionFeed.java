/*
 * Binds a variable, looked up by name through Type, to a title and a hint for a delivery option
 * row. It is built either from XML attributes or from the same three values in code.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.gui.feeds.DeliveryOptionFeedView;
import com.quarano.gui.feeds.FeedView;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.Variable;

import org.w3c.dom.Element;

public class DeliveryOptionFeed extends Feed {

	public final Variable variable;
	public final String title;
	public final String hint;

	public DeliveryOptionFeed(Element n) {
		super(n);
		variable = Type.getVariable(n.getAttribute("variable"));
		title = n.getAttribute("title");
		hint = n.getAttribute("hint");
	}
	
	/**
	 * Unlike the XML constructor, this one leaves id null.
	 */
	public DeliveryOptionFeed(String variableName, String title, String hint) {
		this.variable = Type.getVariable(variableName);
		this.title = title;
		this.hint = hint;
	}

	@Override
	protected FeedView createView(Context ctx) {
		return new DeliveryOptionFeedView(ctx, this);
	}
}
