/*
 * Keeps one process-wide cache per model type, keyed by id, so that each server object is held as
 * a single shared instance. put turns a parsed XML element into a model object chosen by its tag
 * name. If an object with the same id is already cached, put merges the new data into the cached
 * object and returns that one instead. The static getters read these caches, and init empties all
 * of them and reloads the bundled variables resource; it runs when the class loads and can be
 * called again to reset.
 */
package com.quarano.logic.types;

import com.quarano.R;
import com.quarano.U;
import com.quarano.logic.requests.ServerResultParser;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public abstract class Type {
	private static final Map<String, Variable> variablesCache = new HashMap<String, Variable>();
	private static final Map<String, Item> itemsCache = new HashMap<String, Item>();
	private static final Map<String, User> usersCache = new HashMap<String, User>();
	/**
	 * Second index over the same User instances as usersCache, keyed by username; an entry is
	 * added only when a user is first cached.
	 */
	private static final Map<String, User> usersCacheByUsername = new HashMap<String, User>();
	private static final Map<String, Comment> commentsCache = new HashMap<String, Comment>();
	private static final Map<String, Tag> tagsCache = new HashMap<String, Tag>();
	private static final Map<String, Order> ordersCache = new HashMap<String, Order>();
	private static final Map<String, Property> propertiesCache = new HashMap<String, Property>();
	/**
	 * Groups the properties in propertiesCache by their typeName, with each inner map keyed by
	 * property id.
	 */
	private static final Map<String, Map<String, Property>> propertiesCacheByTypeName = new HashMap<String, Map<String, Property>>();

	/* --INIT-- */
	static {
		init();
	}

	/**
	 * Returns the cached instance for the element, or null when the tag name matches none of the
	 * handled types. An existing instance is updated in place rather than replaced, so references
	 * held elsewhere see the new data.
	 */
	public static Type put(Element n) {
		Type result = null;

		if (n.getNodeName().equals("user")) {
			result = new User(n);
			User old = usersCache.get(((User) result).id);
			if (old == null) {
				usersCache.put(((User) result).id, (User) result);
				usersCacheByUsername.put(((User) result).username, (User) result);
			} else {
				old.update((User) result);
				result = old;
			}
		} else if (n.getNodeName().equals("item")) {
			result = new Item(n);
			Item old = itemsCache.get(((Item) result).id);
			if (old == null)
				itemsCache.put(((Item) result).id, (Item) result);
			else {
				old.update((Item) result);
				result = old;
			}
		} else if (n.getNodeName().equals("variable")) {
			result = new Variable(n);
			Variable old = variablesCache.get(((Variable) result).id);
			if (old == null)
				variablesCache.put(((Variable) result).id, (Variable) result);
			else {
				old.update((Variable) result);
				result = old;
			}
		} else if (n.getNodeName().equals("comment")) {
			result = new Comment(n);

			// An item comment is also recorded in the comment id list of its item; if that item is
			// not cached yet, a bare Item is built from the object id and cached so the link is
			// kept.
			if (((Comment) result).type == Comment.Types.ITEM) {
				commentsCache.remove(((Comment) result).type.name());
				Item i = itemsCache.get(((Comment) result).objectId);
				if (i == null) {
					i = new Item(((Comment) result).objectId);
					itemsCache.put(i.id, i);
				}

				// The id is added only once; before adding it, one list entry equal to the enum
				// name is dropped, matching the cache removal above.
				if (!i.comments.contains(((Comment) result).commentId)) {
					for (String cid : i.comments) {
						if (((Comment) result).type.name().equals(cid)) {
							i.comments.remove(cid);
							break;
						}
					}
					i.comments.add(((Comment) result).commentId);
				}
			}

			Comment old = commentsCache.get(((Comment) result).commentId);
			if (old == null)
				commentsCache.put(((Comment) result).commentId, (Comment) result);
			else {
				old.update((Comment) result);
				result = old;
			}

		} else if (n.getNodeName().equals("tag")) {
			result = new Tag(n);
			Tag old = tagsCache.get(((Tag) result).id);
			if (old == null)
				tagsCache.put(((Tag) result).id, (Tag) result);
			else {
				old.update((Tag) result);
				result = old;
			}
		} else if (n.getNodeName().equals("order")) {
			result = new Order(n);
			Order old = ordersCache.get(((Order) result).id);
			if (old == null)
				ordersCache.put(((Order) result).id, (Order) result);
			else {
				old.update((Order) result);
				result = old;
			}
		} else if (n.getNodeName().equals("property")) {
			result = new Property(n);
			Property old = propertiesCache.get(((Property) result).id);
			if (old == null) {
				propertiesCache.put(((Property) result).id, (Property) result);
				Map<String, Property> tn = propertiesCacheByTypeName.get(((Property) result).typeName);
				if (tn == null) {
					tn = new HashMap<String, Property>();
					propertiesCacheByTypeName.put(((Property) result).typeName, tn);
				}
				tn.put(((Property) result).id, (Property) result);
			} else {
				old.update((Property) result);
				result = old;
			}
		}

		return result;
	}

	public static Item getItem(String id) {
		return itemsCache.get(id);
	}

	/**
	 * Looks up by id first and then by username, so either one can be passed.
	 */
	public static User getUser(String id) {
		User user = usersCache.get(id);
		if (user == null)
			user = usersCacheByUsername.get(id);
		return user;
	}

	/**
	 * Takes the current_user variable's value as a user id, so that variable must already be
	 * cached for this call to succeed.
	 */
	public static User getCurrentUser() {
		return usersCache.get(getVariable("current_user").value.toString());
	}

	public static Variable getVariable(String id) {
		return variablesCache.get(id);
	}

	public static Comment getComment(String id) {
		return commentsCache.get(id);
	}

	public static Tag getTag(String id) {
		return tagsCache.get(id);
	}

	public static Order getOrder(String id) {
		return ordersCache.get(id);
	}

	public static Property getProperty(String id) {
		return propertiesCache.get(id);
	}

	/**
	 * Expects typeName to have at least one cached property; for an unknown name the inner map
	 * lookup yields null.
	 */
	public static Collection<Property> getPropertySetByTypeName(String typeName) {
		return propertiesCacheByTypeName.get(typeName).values();
	}

	/**
	 * Creates a comment locally and caches it under its new id; for ITEM comments the target item
	 * must already be cached, since its comment list is appended to.
	 */
	public static Comment createClientComment(String userId, String objectId, Comment.Types type, String comment) {
		Comment c = new Comment(userId, objectId, type, comment);
		commentsCache.put(c.commentId, c);
		if (type == Comment.Types.ITEM)
			itemsCache.get(objectId).comments.add(c.commentId);
		return c;
	}

	public static void init() {
		variablesCache.clear();
		itemsCache.clear();
		usersCache.clear();
		usersCacheByUsername.clear();
		commentsCache.clear();
		tagsCache.clear();
		ordersCache.clear();
		propertiesCache.clear();
		propertiesCacheByTypeName.clear();

		// Reloads variable definitions from the bundled raw resource; read or parse errors are
		// swallowed, so the caches can stay empty.
		try {
			ServerResultParser.parseObjects(U.xml.parseIgnoreWhiteSpaces(U.res
					.openRawResource(R.raw.variables)));
		} catch (SAXException | IOException e) {
		}
	}
}
