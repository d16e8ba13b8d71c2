/*
 * Shows text in which hashtags, @names, counter phrases and caller-chosen strings become bold,
 * colored links without underlines that open app screens. Each setLinkableText variant sets
 * spannable text and lets Linkify wrap the matches in URL spans, where the URL's first character
 * tags the kind of link. removeUnderlines then swaps every span for a LinkableUrlSpan, whose click
 * dispatches on that tag using the item id given to the constructor or a stored request.
 */
package com.quarano.gui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.onserver.ItemsScreenHandler;
import com.quarano.logic.types.Comment;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.handlers.screens.UsersScreenHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkableTextView extends TextView {
	/**
	 * The empty scheme keeps the matched text as the URL, leading '#' or '@' included, so the
	 * click can dispatch on that sign.
	 */
	private static final Pattern hashtagPattern = Pattern.compile("[#]+[A-Za-z0-9-_\\.]+\\b");
	private static final Pattern usernamePattern = Pattern.compile("[@]+[A-Za-z0-9-_\\.]+\\b");

	private static final Pattern wantPattern = Pattern.compile("\\d+ WANTit");
	private static final Pattern likesPattern = Pattern.compile("\\d+ Likes");
	private static final Pattern commentsPattern = Pattern.compile("view all \\d+ comments");

	private static final int textSize = U.scaleIntX(U.i(R.integer.text_size));

	private final String itemId;
	private final List<RequestInstance> links = new ArrayList<>();
	private int linkColor = Drawables.redPaint.getColor();

	public LinkableTextView(Context context, String itemId) {
		super(context);

		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setLineSpacing(0, 1.1f);
		setGravity(Gravity.LEFT);

		this.itemId = itemId;
	}

	public void setLinkableText(CharSequence text) {

		setText(text, BufferType.SPANNABLE);

		Linkify.addLinks(this, hashtagPattern, "");
		Linkify.addLinks(this, usernamePattern, "");

		// The scheme letter becomes the URL's first character, so a match of '12 Likes' gets the
		// URL 'l12 Likes' and a click opens this item's likers.
		Linkify.addLinks(this, wantPattern, "w");
		Linkify.addLinks(this, likesPattern, "l");
		Linkify.addLinks(this, commentsPattern, "c");

		removeUnderlines((Spannable) getText());
	}

	public void setLinkableText(CharSequence text, String... userNames) {

		setText(text, BufferType.SPANNABLE);

		for (final String un : userNames) {
			final Pattern pattern = Pattern.compile(Pattern.quote(un));
			// The 'n' is always prepended here, since Linkify adds no scheme a name already starts with.
			Linkify.addLinks(this, pattern, "n", null, new Linkify.TransformFilter() {
				@Override
				public String transformUrl(Matcher match, String url) {
					return "n" + url;
				}
			});
		}

		Linkify.addLinks(this, hashtagPattern, "");
		Linkify.addLinks(this, usernamePattern, "");

		Linkify.addLinks(this, wantPattern, "w");
		Linkify.addLinks(this, likesPattern, "l");
		Linkify.addLinks(this, commentsPattern, "c");

		removeUnderlines((Spannable) getText());
	}

	public void setLinkColor(int color) {
		linkColor = color;
	}

	public void setLinkableText(CharSequence text, String[] strings, RequestInstance[] requestInstances) {

		setText(text, BufferType.SPANNABLE);

		for (int i = 0; i < strings.length; i++) {
			final Pattern pattern = Pattern.compile(Pattern.quote(strings[i]));
			// The URL is '*', the string's index in links, '|' and the matched text. With two
			// links already stored, a match of 'Bob' gets '*2|Bob' and a click runs links.get(2).
			// requestInstances must be at least as long as strings.
			Linkify.addLinks(this, pattern, "*" + links.size() + "|"); /* delimeter */
			links.add(requestInstances[i]);
		}

		Linkify.addLinks(this, hashtagPattern, "");
		Linkify.addLinks(this, usernamePattern, "");

		Linkify.addLinks(this, wantPattern, "w");
		Linkify.addLinks(this, likesPattern, "l");
		Linkify.addLinks(this, commentsPattern, "c");

		removeUnderlines((Spannable) getText());
	}

	private Spannable removeUnderlines(Spannable text) {
		URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);

		for (final URLSpan span : spans) {
			final int start = text.getSpanStart(span);
			final int end = text.getSpanEnd(span);
			text.removeSpan(span);
			// The replacement keeps the old URL and range, so only the click and drawing behaviour
			// change.
			final URLSpan newSpan = new LinkableUrlSpan(itemId, span.getURL());
			text.setSpan(newSpan, start, end, 0);
		}

		final String plain = text.toString();
		// Each '[a]' marker is shrunk to zero size, so it stays in the string but takes no visible
		// space. The search resumes one past each hit.
		for (int i = plain.indexOf("[a]"); i >= 0; i = plain.indexOf("[a]", i + 1)) {
			text.setSpan(new RelativeSizeSpan(0), i, i + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return text;
	}

	private class LinkableUrlSpan extends URLSpan {
		private final String itemId;
		private final String url;

		public LinkableUrlSpan(String itemId, String url) {
			super(url);
			this.itemId = itemId;
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			// Only the URL's first character picks the action, and a URL starting with any other
			// character does nothing.
			switch (url.charAt(0)) {
				case '#':
					Requests.ITEMS_SCREEN.execute(url.substring(1), ItemsScreenHandler.Types.TAG_NAME);
					break;
				case '@':
					Requests.PROFILE_SCREEN.execute(url.substring(1));
					break;
				case 'w':
					Requests.USERS_SCREEN.execute(itemId, UsersScreenHandler.Types.WANTERS);
					break;
				case 'l':
					Requests.USERS_SCREEN.execute(itemId, UsersScreenHandler.Types.LIKERS);
					break;
				case 'c':
					Requests.COMMENTS_SCREEN.execute(Comment.Types.ITEM, itemId);
					break;
				case 'n':
					Type.getVariable("tab_search").value = 0;
					Type.getVariable("explore_search_string").value = url.substring(1);
					Requests.PROFILE_SCREEN.execute(url.substring(1));
					break;
				case '*':
					// The index is the text between the leading '*' and the first '|', so '*0|Bob'
					// selects links.get(0).
					links.get(U.parseInt(url.substring(1).split("\\|")[0])).execute();
					break;
			}
		}

		@Override
		public void updateDrawState(TextPaint textPaint) {
			super.updateDrawState(textPaint);

			textPaint.setUnderlineText(false);
			// linkColor is read from the outer view on every draw, so setLinkColor shows on the
			// next redraw.
			textPaint.setColor(linkColor);
			textPaint.setStrokeWidth(-1);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}
}
