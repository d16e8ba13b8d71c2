/*
 * Describes a title bar feed and writes it as XML. The output is a feed element carrying the text
 * and invert flag, with optional left, right and bottom child elements. Buttons serialize
 * themselves, and the bottom slot delegates to any other Feed's appendToXml, so feeds can nest
 * inside a title.
 */
package com.quarano.server.feeds;

import com.quarano.logic.requests.Requests;
import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class TitleFeed extends Feed {
	public static class Button {
		public final String icon;
		public final Requests request;
		public final String requestParams;
		
		public Button(String icon, Requests request) {
			this(icon, request, null);
		}
		
		public Button(String icon, Requests request, String requestParams) {
			this.icon = icon;
			this.request = request;
			this.requestParams = requestParams;
		}

		/**
		 * Writes one button element. Icon and the enum constant name of request are always
		 * written, while requestParams is emitted only when it is non-null.
		 */
		public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
			xmlSerializer.startTag("", "button");
			xmlSerializer.attribute("", "icon", icon);
			xmlSerializer.attribute("", "request", request.name());
			if (requestParams != null) {
				xmlSerializer.attribute("", "requestParams", requestParams);
			}
			xmlSerializer.endTag("", "button");
		}
	}

	public final String text;
	public final boolean isInvert;
	public final Button leftButton;
	public final Button[] rightButtons;
	public final Feed bottomFeed;
	
	public TitleFeed(String text, boolean isInvert) {
		// The two nulls resolve to the varargs constructor with rightButtons set to null, so no
		// right element is written at all.
		this(text, isInvert, null, null);
	}
	
	/**
	 * Called with no right buttons, the varargs parameter becomes an empty array, and an empty
	 * right element is still written.
	 */
	public TitleFeed(String text, boolean isInvert, Button leftButton, Button... rightButtons) {
		this(text, isInvert, leftButton, rightButtons, null);
	}
	
	public TitleFeed(String text, boolean isInvert, Button leftButton, Button[] rightButtons, Feed bottomFeed) {
		this.text = text;
		this.isInvert = isInvert;
		this.leftButton = leftButton;
		this.rightButtons = rightButtons;
		this.bottomFeed = bottomFeed;
	}
	
	@Override
	public ParseObject[] exportObjects() {
		// A title contributes no Parse objects, and callers get null rather than an empty array.
		return null;
	}
	
	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "feed");
		xmlSerializer.attribute("", "class", getClass().getSimpleName());
		if (text != null) {
			xmlSerializer.attribute("", "text", text);
		}
		xmlSerializer.attribute("", "isInvert", "" + isInvert);
		if (leftButton != null) {
			xmlSerializer.startTag("", "left");
			leftButton.appendToXml(xmlSerializer);
			xmlSerializer.endTag("", "left");
		}
		if (rightButtons != null) {
			xmlSerializer.startTag("", "right");
			for (Button rb : rightButtons) {
				rb.appendToXml(xmlSerializer);
			}
			xmlSerializer.endTag("", "right");
		}
		if (bottomFeed != null) {
			xmlSerializer.startTag("", "bottom");
			bottomFeed.appendToXml(xmlSerializer);
			xmlSerializer.endTag("", "bottom");
		}
		xmlSerializer.endTag("", "feed");
	}
}
