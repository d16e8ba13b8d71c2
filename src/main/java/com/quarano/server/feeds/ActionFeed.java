/*
 * Feed row that describes a fixed piece of interface, selected by a Types value and carrying up to
 * two texts. It can also name a request to run with its parameters and an icon. It is written as
 * one XML element. Its export is null because it refers to no Parse objects.
 */
package com.quarano.server.feeds;

import com.quarano.logic.requests.Requests;
import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class ActionFeed extends Feed {

	/**
	 * The kind of row, written by name, so renaming a constant changes the XML a reader must
	 * recognise.
	 */
	public static enum Types {
		FACEBOOK, LINK, TITLE, GRAY_CENTERED, SCREEN, SCREEN_SELECT_GENDER, SCREEN_DIVIDER, RED_BUTTON, LOCATION, EMPTY, HOME_FILTER, HTML, CALC_DISCOUNT, CALC_PRICE, SPLASH, IMAGE, IMAGE_PHOTO
	}
	
	public final Types type;
	public final String text;
	public final String text2;
	public final Requests request;
	/**
	 * Held as one preformatted string, unlike SpinnerCell, which joins an array.
	 */
	public final String requestParams;
	public final String icon;
	
	public ActionFeed(Types type, String text, String text2, Requests request, String requestParams, String icon) {
		this.type = type;
		this.text = text;
		this.text2 = text2;
		this.request = request;
		this.requestParams = requestParams;
		this.icon = icon;
	}
	
	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "feed");
		xmlSerializer.attribute("", "class", getClass().getSimpleName());
		xmlSerializer.attribute("", "type", type.name());
		// text and text2 are written on every call, while request, icon and requestParams are
		// written only when non-null.
		xmlSerializer.attribute("", "text", text);
		xmlSerializer.attribute("", "text2", text2);
		if (request != null) {
			xmlSerializer.attribute("", "request", request.name());
		}
		if (icon != null) {
			xmlSerializer.attribute("", "icon", icon);
		}
		if (requestParams != null) {
			xmlSerializer.attribute("", "requestParams", requestParams);
		}
		xmlSerializer.endTag("", "feed");
	}
	
	@Override
	public ParseObject[] exportObjects() {
		return null;
	}
}
