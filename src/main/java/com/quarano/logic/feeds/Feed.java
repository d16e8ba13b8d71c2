/*
 * Feed is the base of every row type on a screen. Each feed holds an optional id and confirmation
 * messages and builds its FeedView on demand. createFromXml reads the element's class attribute,
 * finds the matching creator in a static table and calls that subclass constructor. The subclass
 * constructor calls Feed(Element) for the id and then reads its own attributes. Views are kept
 * only through a weak reference, so a view may be rebuilt after the garbage collector has dropped
 * it.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.gui.feeds.FeedView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class Feed {

	/**
	 * Null for feeds built with the no-argument constructor. The XML constructor reads the id
	 * attribute, and DOM returns an empty string when that attribute is absent.
	 */
	public final String id;
	public String[] confirmMessage;
	/**
	 * Weak, so the feed alone does not keep its view alive. The cache only helps while something
	 * else still references the view.
	 */
	private WeakReference<FeedView> view = null;

	public Feed() {
		id = null;
	}

	public Feed(String id) {
		this.id = id;
	}

	public Feed(Element n) {
		id = n.getAttribute("id");
	}

	public FeedView getView(Context ctx) {
		// A reference that was never set and one that has been cleared both give null here. Either
		// case builds a new view and replaces the stored reference.
		FeedView v = view == null ? null : view.get();
		if(v == null) {
			v = createView(ctx);
			view = new WeakReference<FeedView>(v);
		}
		return v;
	}

	// --------------------------------------
	// ---------- CONSTRUCTORS --------------
	// --------------------------------------
	public static Feed createFromXml(Element n) {
		return FeedsFactory.create(n);
	}

	/**
	 * Makes one feed per child node, in document order. Every child must be an Element naming a
	 * registered class, because each node is cast and dispatched without any check. The list from
	 * Arrays.asList is fixed-size, so callers cannot add or remove entries.
	 */
	public static List<Feed> createListFromXml(Element n) {
		NodeList nl = n.getChildNodes();
		Feed f[] = new Feed[nl.getLength()];
		for(int i = 0; i < f.length; ++i)
			f[i] = createFromXml((Element) nl.item(i));
		return Arrays.asList(f);
	}

	protected abstract FeedView createView(Context ctx);

	// Maps the "class" attribute of an element to the feed type that parses it
	private static class FeedsFactory {
		/**
		 * One creator per class name lets the static table map strings to constructors without
		 * reflection.
		 */
		private static interface FeedCreator {
			public Feed create(Element n);
		}

		/**
		 * Filled once in the static initializer and only read afterwards. Keys are the exact class
		 * attribute values, such as "TitleFeed".
		 */
		private static final Map<String, FeedCreator> feeds = new HashMap<String, FeedCreator>();

		static {
			feeds.put("ActionFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new ActionFeed(n);
				}
			});
			feeds.put("CellsFeaturedFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new CellsFeaturedFeed(n);
				}
			});
			feeds.put("CellsGridFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new CellsGridFeed(n);
				}
			});
			feeds.put("CellsScrollerFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new CellsScrollerFeed(n);
				}
			});
			feeds.put("CommentFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new CommentFeed(n);
				}
			});
			feeds.put("CommentFooterFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new CommentFooterFeed(n);
				}
			});
			feeds.put("DeliveryOptionFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new DeliveryOptionFeed(n);
				}
			});
			feeds.put("FollowingNewsFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new FollowingNewsFeed(n);
				}
			});
			feeds.put("GiftFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new GiftFeed(n);
				}
			});
			feeds.put("InputFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new InputFeed(n);
				}
			});
			feeds.put("InputReviewFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new InputReviewFeed(n);
				}
			});
			feeds.put("ItemFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new ItemFeed(n);
				}
			});
			feeds.put("ItemFooterFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new ItemFooterFeed(n);
				}
			});
			feeds.put("ItemsFilterFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new ItemsFilterFeed(n);
				}
			});
			feeds.put("LeftPhotoFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new LeftPhotoFeed(n);
				}
			});
			feeds.put("NavBarFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new NavBarFeed(n);
				}
			});
			feeds.put("NewsFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new NewsFeed(n);
				}
			});
			feeds.put("OfferFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new OfferFeed(n);
				}
			});
			feeds.put("OrderFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new OrderFeed(n);
				}
			});
			feeds.put("PriceFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new PriceFeed(n);
				}
			});
			feeds.put("ProfileFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new ProfileFeed(n);
				}
			});
			feeds.put("PropertiesFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new PropertiesFeed(n);
				}
			});
			feeds.put("ReviewFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new ReviewFeed(n);
				}
			});
			feeds.put("SearchLocationTitleFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new SearchLocationTitleFeed(n);
				}
			});
			feeds.put("SearchTitleFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new SearchTitleFeed(n);
				}
			});
			feeds.put("SmallOrderFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new SmallOrderFeed(n);
				}
			});
			feeds.put("SpinnerFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new SpinnerFeed(n);
				}
			});
			feeds.put("TabFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new TabFeed(n);
				}
			});
			feeds.put("TagFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new TagFeed(n);
				}
			});
			feeds.put("TitleFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new TitleFeed(n);
				}
			});
			feeds.put("UserFeed", new FeedCreator() {
				@Override
				public Feed create(Element n) {
					return new UserFeed(n);
				}
			});
		}

		public static Feed create(Element n) {
			// The class attribute is matched case-sensitively against the registered keys. A value
			// that is not in the table gets null from the map, so the element must name one of the
			// registered feeds.
			return feeds.get(n.getAttribute("class")).create(n);
		}
	}
}
