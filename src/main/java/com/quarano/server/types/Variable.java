/*
 * Writes a named value as a "variable" element: a set of strings becomes one "set" child per
 * element, and any other value becomes a single value attribute.
 */
package com.quarano.server.types;

import java.io.IOException;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

public class Variable extends Type {
	private final String key;
	private final Object value;

	protected Variable(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		// A Set is written as children, so its elements are expected to be Strings; the loop casts
		// each one.
		if (value instanceof Set) {
			xmlSerializer.startTag("", "variable").attribute("", "varId", key);
			for (String s : (Set<String>)value) {
				xmlSerializer.startTag("", "set").attribute("", "value", s).endTag("", "set");
			}
			xmlSerializer.endTag("", "variable");
		} else {
			// A null value is written as an empty string; anything else is written through its
			// toString result.
			xmlSerializer.startTag("", "variable").attribute("", "varId", key)
					.attribute("", "value", value == null ? "" : value.toString())
					.endTag("", "variable");
		}
	}

	@Override
	public String getKey() {
		return key;
	}
}
