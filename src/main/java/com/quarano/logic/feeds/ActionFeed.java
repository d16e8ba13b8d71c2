/*
 * Describes an action row whose kind is one of the Types constants, with up to two texts, an icon
 * and an optional request with parameters. It is built either directly from values or from an XML
 * element, and ActionFeedView renders it.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.ActionFeedView;
import com.quarano.gui.feeds.FeedView;
import com.quarano.logic.requests.Requests;

import org.w3c.dom.Element;

public class ActionFeed extends Feed {

	public static enum Types {
		FACEBOOK, LINK, TITLE, GRAY_CENTERED, SCREEN, SCREEN_SELECT_GENDER, SCREEN_DIVIDER,
		RED_BUTTON, LOCATION, EMPTY, HOME_FILTER, HTML, CALC_DISCOUNT, CALC_PRICE, SPLASH,
		IMAGE, IMAGE_PHOTO
	}

	public final Types type;
	public final String text;
	public String text2;
	public final Requests request;
	public final Object[] requestParams;
	public final String icon;

	public ActionFeed(Types type, String text, String text2, Requests request, Object[] requestParams, String icon) {
		this.type = type;
		this.text = text;
		this.text2 = text2;
		this.request = request;
		this.requestParams = requestParams;
		this.icon = icon;
	}

	public ActionFeed(Element n) {
		super(n);
		// The type attribute must exactly match an enum constant name, or valueOf throws
		// IllegalArgumentException.
		type = Types.valueOf(n.getAttribute("type"));
		text = n.getAttribute("text");
		text2 = n.getAttribute("text2");
		String ri = n.getAttribute("request");
		if(U.emptyStr(ri))
			request = null;
		else
			request = Requests.valueOf(ri);
		// The attribute is always split, so an empty value still yields a one-element array
		// holding an empty string. The copy turns the String array into the Object array the field
		// expects.
		String srp[] = n.getAttribute("requestParams").split("\\|");
		requestParams = new Object[srp.length];
		System.arraycopy(srp, 0, requestParams, 0, srp.length);
		icon = n.getAttribute("icon");
	}

	@Override
	protected FeedView createView(Context ctx) {
		return new ActionFeedView(ctx, this);
	}
}
