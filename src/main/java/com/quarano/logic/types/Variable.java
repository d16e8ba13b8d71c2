/*
 * Models a named setting whose declared type decides how its value is parsed, reset and set from
 * text. Definitions arrive through Type.put, and a later element with the same id keeps the cached
 * type and length while update merges only its value.
 */
package com.quarano.logic.types;

import com.quarano.U;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings("unused")
public class Variable extends Type {
	public final String id;
	public final Variable.Types type;
	public final int length;
	public final String[] set;
	public Object value;

	protected Variable(Element n) {
		super();

		try {
			id = n.getAttribute("varId");

			// Checks the cache during construction so a redefinition reuses the original type and
			// length, and keeps the old set unless the element lists new set children.
			Variable cached = Type.getVariable(id);

			if (cached != null) {
				type = cached.type;
				length = cached.length;

				NodeList sets = n.getElementsByTagName("set");
				if (sets.getLength() > 0) {
					set = new String[sets.getLength()];
					for (int a = 0; a < set.length; a++)
						set[a] = ((Element) sets.item(a)).getAttribute("value");
				} else
					set = cached.set;
			} else {
				type = Variable.Types.valueOf(n.getAttribute("type").toUpperCase());
				length = U.parseInt(n.getAttribute("length"));

				NodeList sets = n.getElementsByTagName("set");
				set = new String[sets.getLength()];
				for (int a = 0; a < set.length; a++)
					set[a] = ((Element) sets.item(a)).getAttribute("value");
			}

			// SWITCH needs at least two set entries: with a set of "On" and "Off", a value of "on"
			// yields "on" and any other value yields "off".
			switch (type) {
				case SWITCH:
					if (set[0].toLowerCase().equals(n.getAttribute("value").toLowerCase()))
						value = set[0].toLowerCase();
					else
						value = set[1].toLowerCase();
					break;
				case INT:
				case INT0:
					value = U.parseInt(n.getAttribute("value"));
					break;
				case FLOAT:
				case FLOAT0:
					value = U.parseFloat(n.getAttribute("value"));
					break;
				case FOLLOWINGS:
				case SET:
				case PROPERTIES:
				case CATEGORIES:
					// Set-like types start with every set entry as a member, and duplicate entries
					// collapse into one.
					value = new HashSet<String>(Arrays.asList(set));
					break;
				default:
					value = n.getAttribute("value");
					break;
			}

			// a stored value only overrides the default of a newly defined variable
			if (cached == null) {
				final Object v = U.kvs.get(id);
				if (v != null)
					value = v;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected void update(final Variable n) {
		value = n.value;
	}

	public void save() {
		U.kvs.put(id, value);
	}

	/**
	 * Set-like values are emptied in place, so any holder of that set sees it cleared.
	 */
	public void clear() {
		switch (type) {
			case SWITCH:
				value = set[0];
				break;
			case INT:
			case FLOAT:
				value = 0;
				break;
			case INT0:
			case FLOAT0:
				value = -1;
				break;
			case SET:
			case PROPERTIES:
			case CATEGORIES:
			case FOLLOWINGS:
				((Set<?>) value).clear();
				break;
			default:
				value = "";
		}
	}

	/**
	 * SWITCH stores true when v equals the first set entry ignoring case, and false otherwise;
	 * set-like types cannot be set from one string and throw.
	 */
	public void setValue(String v) {
		switch (type) {
			case SWITCH:
				value = set[0].toLowerCase().equals(v.toLowerCase());
				break;
			case INT:
			case INT0:
				value = U.parseInt(v);
				break;
			case FLOAT:
			case FLOAT0:
				value = U.parseFloat(v);
				break;
			case SET:
			case PROPERTIES:
			case CATEGORIES:
			case FOLLOWINGS:
				throw new IllegalArgumentException("cannot cast String to Set");
			default:
				value = v;
				break;
		}
	}

	public static enum Types {
		STRING, STRING_USER, STRING_SEARCH, STRING_LOCATION, USERNAME, INT, INT0, FLOAT, FLOAT0, PASSWORD, SWITCH, EMAIL, PHONE, DATE, URL, LOCATION, SET, CATEGORIES, FOLLOWING, FOLLOWINGS, PROPERTIES
	}
}
