/*
 * Feed row for a text input bound to a named variable, with its hint, icon, a single character and
 * two flags. It writes all of these as attributes of one XML element. It refers to no Parse
 * objects, so its export is null.
 */
package com.quarano.server.feeds;

import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class InputFeed extends Feed {

	public final String variableName;
	public final String hint;
	public final String icon;
	public final String character;
	public final boolean autoScale;
	public final boolean invalidate;

	public InputFeed(String variableName, String hint, String icon, String character, boolean autoScale, boolean invalidate) {
		this.variableName = variableName;
		this.icon = icon;
		this.hint = hint;
		this.character = character;
		this.autoScale = autoScale;
		this.invalidate = invalidate;
	}

	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "feed");
		xmlSerializer.attribute("", "class", getClass().getSimpleName());
		// Every attribute is written on every call, with the flags as "true" or "false" text.
		xmlSerializer.attribute("", "variable", variableName);
		xmlSerializer.attribute("", "hint", hint);
		xmlSerializer.attribute("", "icon", icon);
		xmlSerializer.attribute("", "character", character);
		xmlSerializer.attribute("", "autoScale", "" + autoScale);
		xmlSerializer.attribute("", "invalidate", "" + invalidate);
		xmlSerializer.endTag("", "feed");
	}

	@Override
	public ParseObject[] exportObjects() {
		return null;
	}
}
