/*
 * Temporary screen for picking a user while typing: it borrows an EditText from another screen and
 * places it at the bottom, under a header and a scrolling list of users. The constructor detaches
 * the field and remembers its parent and position, and hide puts it back at that spot and restores
 * the previous screen. setUsers fills the list with the given ids, and searchFollowing produces
 * such a set from the followed users. Tapping a row completes the word after the last '@' in the
 * field.
 */
package com.quarano.gui.screens;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.feeds.FeedView;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

import java.util.HashSet;
import java.util.Set;

public class InputOptionsScreen extends LinearLayout {
	/**
	 * Weight 1 with a wrap-content height lets the scroll view take the space left between the
	 * header and the input row.
	 */
	private static final LayoutParams layoutParams = new LayoutParams(
			LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT, 1);
	private static final LayoutParams feedLayoutParams = new LayoutParams(
			U.width,
			U.titleFeedHeight);
	
	private final View oldScreen;
	private final EditText editText;
	private final ScrollView scrollView;
	private final LinearLayout linearLayout;
	private final ViewGroup viewGroup;
	private final int viewGroupIndex;
	
	public InputOptionsScreen(Context context, View oldScreen, EditText editText) {
		super(context);
		this.editText = editText;
		viewGroup = (ViewGroup)editText.getParent();
		viewGroupIndex = viewGroup.indexOfChild(editText);
		// The field must be removed here because a view can have only one parent, and it is added
		// to the bottom row below.
		viewGroup.removeView(editText);
		this.oldScreen = oldScreen;
		setOrientation(LinearLayout.VERTICAL);
		addView(new FeedView(context, null) {{
			setLayoutParams(feedLayoutParams);
			setWillNotDraw(false);
		}
		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// The text starts past a square area as wide as the header's height, where the cancel
			// icon is drawn.
			canvas.drawText("Choose", getHeight() + U.leftMargin,
					(getHeight() - Fonts.redLeftBold.ascent) / 2,
					Fonts.redLeftBold);
			U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.action_icon_red_cancel), getHeight()/2, getHeight()/2);
			drawHorizontalDivider(canvas, getHeight());
			drawDivider(canvas);
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean consume = true;
		    switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		break;
		    	case MotionEvent.ACTION_UP:
		    		// Only releases inside that left square close the screen.
		    		if (event.getX() < getHeight()) {
		    			// The cast assumes this screen is still the current content view when its
		    			// header is tapped.
		    			U.clickSound();
			    		((InputOptionsScreen)U.getContentView()).hide();
		    		}
		    		break;
		    	default:
		    		consume = super.onTouchEvent(event);
		    }
		    return consume;
		}});
		scrollView = new ScrollView(context);
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(linearLayout);
		scrollView.setVerticalScrollBarEnabled(false);
		addView(scrollView, layoutParams);
		addView(new FeedView(context, null) {
			{
				setWillNotDraw(false);
				setPadding(U.leftMargin/2, 1, 0, 0);
				addView(editText);
			}
			@Override
			public void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				canvas.drawLine(0, 0, getWidth(), 0, Drawables.dividerPaint);
			}
		});
		// Focus moves to the relocated field so typing continues here.
		editText.requestFocus();
	}
	
	/**
	 * Detaches the field from the bottom row, reinserts it at its original index in its original
	 * parent, then shows the old screen; the field regains focus there.
	 */
	public void hide() {
		((ViewGroup)editText.getParent()).removeView(editText);
		viewGroup.addView(editText, viewGroupIndex);
		U.setContentView(oldScreen);
		editText.requestFocus();
	}
	
	public void setUsers(Set<String> users) {
		// Clears earlier rows so each call shows exactly the given set; rows follow the set's
		// iteration order.
		linearLayout.removeAllViews();
		for (final String id : users) {
			final User user = Type.getUser(id);
			linearLayout.addView(new FeedView(U.getContext(), null) {
	
				{
					setLayoutParams(feedLayoutParams);
					setWillNotDraw(false);
					ImageView iv =  new ImageView(U.getContext());
					U.loadBitmapIntoImageView(user.thumbnail, iv, false, R.drawable.user_default);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					// The thumbnail is padded by a twentieth of the row height on each side,
					// inside a square as tall as the row.
					iv.setPadding(feedLayoutParams.height/20,
							feedLayoutParams.height/20,
							feedLayoutParams.height/20,
							feedLayoutParams.height/20);
					addView(iv, feedLayoutParams.height, feedLayoutParams.height);
				}
	
				@Override
				public void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					// Username on the upper line and full name lower down, both starting right
					// after the square thumbnail.
					canvas.drawText(user.username, getHeight(), getHeight()/3, Fonts.blackLeft);
					canvas.drawText(user.name, getHeight(), getHeight()*5/6, Fonts.grayLeft);
					drawDivider(canvas);
				}
	
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					boolean consume = true;
				    switch (event.getAction()) {
				    	case MotionEvent.ACTION_DOWN:
				    		break;
				    	case MotionEvent.ACTION_UP:
				    		U.clickSound();
				    		String s = InputOptionsScreen.this.editText.getText().toString();
				    		// Keeps the text through the last '@' and replaces the rest with the
				    		// username and a space. Example: "hi @jo" and user "john" give "hi
				    		// @john ". With no '@', lastIndexOf is -1, so the whole text becomes
				    		// "john ".
				    		InputOptionsScreen.this.editText.setText(
				    				s.substring(0, s.lastIndexOf('@') + 1) +
				    				user.username + " ");
				    		// Puts the cursor at the end so typing resumes after the inserted
				    		// name.
				    		InputOptionsScreen.this.editText.setSelection(InputOptionsScreen.this.editText.getText().length());
				    		InputOptionsScreen.this.hide();
				    		break;
				    	default:
				    		consume = super.onTouchEvent(event);
				    }
				    return consume;
				}
			
			});
		}
	}
	
	/**
	 * Case-insensitive prefix match against either the username or the display name of every id in
	 * the "set_following" variable; an empty prefix matches all of them. The result is a HashSet,
	 * so its order is not defined.
	 */
	public static Set<String> searchFollowing(String prefix) {
		Set<String> set = new HashSet<String>();
		for (String id : (Set<String>)Type.getVariable("set_following").value) {
			User user = Type.getUser(id);
			if (user.username.toLowerCase().startsWith(prefix.toLowerCase()) ||
					user.name.toLowerCase().startsWith(prefix.toLowerCase()))
				set.add(id);
		}
		return set;
	}
}
