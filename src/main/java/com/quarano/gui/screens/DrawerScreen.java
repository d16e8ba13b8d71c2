/*
 * Builds a side drawer with two columns whose widths trade places: a wide left column of fixed
 * entries and a narrow right column holding a category tree. A single DrawerScreen is created
 * lazily and moved between FeedsScreen parents. Its cells are inner View subclasses that share the
 * outer instance's state, so a tap in one cell resizes scroll views and category cells elsewhere.
 * The Categories entry collapses the left column and opens the right one, and the back title in
 * the right column reverses that; each passes the new width to the FeedsScreen. In the right
 * column, tapping a category requests a screen for its ancestor path, greys that path and shows
 * only its direct children, while Everything restores the top level.
 */
package com.quarano.gui.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.onserver.FeaturedScreenHandler;
import com.quarano.logic.types.CategoryTree;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DrawerScreen extends LinearLayout {

	/**
	 * Read once, when the class is first initialized, so every drawer built later uses the content
	 * view height measured at that moment.
	 */
	private static final int totalHeight = U.getContentView().getHeight();
	
	/**
	 * Single drawer shared by every FeedsScreen; set only by attachDrawerIfNeed.
	 */
	private static DrawerScreen instance = null;
	
	/**
	 * Category cell tapped last, kept static. A second tap on the same cell toggles the drawer
	 * instead of sending a new request; the back title, the Categories entry and the Everything
	 * row clear it.
	 */
	private static CategoryCell lastCategoryCell = null;
	/**
	 * Keyed by CategoryTree id, so ancestor walks can look a parent up by parentId; filled once by
	 * fillCategories.
	 */
	private final Map<String, CategoryCell> categoryCells = new HashMap<String, CategoryCell>();
	
	/**
	 * Width the drawer opens to, passed to animateDrawer: wide while the left column shows, narrow
	 * while the category column shows.
	 */
	private int openDrawerWidth = U.wideDrawerWidth;
	
	private final ScrollView leftScrollView;
	private final ScrollView rightScrollView;
	private final LinearLayout leftLinearLayout;
	private final LinearLayout rightLinearLayout;
	private final EverythingCell everythingCell;

	/**
	 * Creates the drawer on the first call. Later calls move it to a different FeedsScreen by
	 * first removing it from its current parent, since a view may have only one parent. Index 0
	 * makes it the first child of that screen. A call with the screen it already sits in does
	 * nothing.
	 */
	public static void attachDrawerIfNeed(FeedsScreen feedsScreen) {
		if (instance == null) {
			instance = new DrawerScreen(feedsScreen.getContext());
			feedsScreen.addView(instance, 0);
			feedsScreen.drawerScreen = instance;
		}
		else if (instance.getParent() != feedsScreen) {
			((ViewGroup) instance.getParent()).removeView(instance);
			feedsScreen.addView(instance, 0);
			feedsScreen.drawerScreen = instance;
		}
	}

	private DrawerScreen(Context context) {
		super(context);
		setBackgroundColor(Drawables.veryDarkGrayPaint.getColor());
		
		leftScrollView = new ScrollView(context);
		leftScrollView.setVerticalScrollBarEnabled(false);
		// The left column starts at full wide width and the right one at zero width, so the drawer
		// first shows the fixed entries.
		addView(leftScrollView, U.wideDrawerWidth, totalHeight);
		
		rightScrollView = new ScrollView(context);
		rightScrollView.setVerticalScrollBarEnabled(false);
		addView(rightScrollView, 0, totalHeight);
		
		leftLinearLayout = new LinearLayout(context);
		leftLinearLayout.setOrientation(LinearLayout.VERTICAL);
		
			final Cell exploreCell = new Cell(context, "Explore",
					new Runnable() {
						@Override
						public void run() {
							Requests.EXPLORE_SCREEN.execute();
							U.getFeedsScreen().closeDrawer();
						}
					});
			leftLinearLayout.addView(exploreCell, U.wideDrawerWidth, U.titleFeedHeight);
	
			final ActionCell categoryActionTitle = new ActionCell(context, "Categories");
			leftLinearLayout.addView(categoryActionTitle, U.wideDrawerWidth, U.titleFeedHeight);
	
			// Each featured entry keeps a request instance built here, once, and runs that same
			// instance on every tap.
			final RequestCell specialDealsCell = new RequestCell(context, "Special deals", Requests.FEATURED_SCREEN.create(FeaturedScreenHandler.Types.DEALS));
			leftLinearLayout.addView(specialDealsCell, U.wideDrawerWidth, U.titleFeedHeight);
			
			final RequestCell atGotItPeopleCell = new RequestCell(context, "People", Requests.FEATURED_SCREEN.create(FeaturedScreenHandler.Types.PEOPLE));
			leftLinearLayout.addView(atGotItPeopleCell, U.wideDrawerWidth, U.titleFeedHeight);
			
			final RequestCell popularStoresCell = new RequestCell(context, "Popular stores", Requests.FEATURED_SCREEN.create(FeaturedScreenHandler.Types.POPULAR_STORES));
			leftLinearLayout.addView(popularStoresCell, U.wideDrawerWidth, U.titleFeedHeight);
		
		leftScrollView.addView(leftLinearLayout);
		
		rightLinearLayout = new LinearLayout(context);
		rightLinearLayout.setOrientation(LinearLayout.VERTICAL);
		
			// Back title: clears the last category, restores the wide width and swaps the column
			// widths back.
			final Cell categoriesTitle = new Cell(context, " Categories",
					new Runnable() {
						@Override
						public void run() {
							lastCategoryCell = null;
							U.clickSound();
							openDrawerWidth = U.wideDrawerWidth;
							U.getFeedsScreen().animateDrawer(openDrawerWidth);
							U.animatedResizeView(leftScrollView, U.wideDrawerWidth, leftScrollView.getHeight());
							U.animatedResizeView(rightScrollView, 0, rightScrollView.getHeight());
						}
					},
					U.bm(R.drawable.action_icon_white_back));
			rightLinearLayout.addView(categoriesTitle, U.narrowDrawerWidth, U.titleFeedHeight);

			// Starts at height zero; a category tap gives it title height, and its own tap sets it
			// to zero again.
			everythingCell = new EverythingCell(context);
			rightLinearLayout.addView(everythingCell, U.narrowDrawerWidth, 0);
			// Appends every category below the title and Everything rows.
			fillCategories(rightLinearLayout, null);
			
		rightScrollView.addView(rightLinearLayout);
	}
	
	/**
	 * Pops consecutive categories-screen entries off the top of the back stack so the new one does
	 * not pile onto them, then runs the categories screen with no parent path.
	 */
	private void showExplore() {
		if (BackStack.last() != null)
			while (BackStack.last() != null && BackStack.last().request == Requests.CATEGORIES_SCREEN)
				BackStack.pop();
		
		Requests.CATEGORIES_SCREEN.execute(true, null, null, null);
	}

	/**
	 * Depth-first walk: each category is added directly after its parent and before that parent's
	 * next sibling, so a subtree stays together in the column. Top-level rows get title height,
	 * and deeper rows start at zero height. For roots A and B, where A has child A1, the order is
	 * A, A1, B.
	 */
	private void fillCategories(LinearLayout linearLayout, String parentId) {
		for (CategoryTree ct : CategoryTree.get(parentId)) {
			CategoryCell cc = new CategoryCell(linearLayout.getContext(), ct);
			categoryCells.put(ct.id, cc);
			linearLayout.addView(cc, U.narrowDrawerWidth, parentId == null ? U.titleFeedHeight : 0);
			
			fillCategories(linearLayout, ct.id);
		}
	}

	public int getOpenDrawerWidth() {
		return openDrawerWidth;
	}
	
	/**
	 * Base row: draws its title, after an icon when one is given, and runs its runnable, if any,
	 * on finger up.
	 */
	private class Cell extends View {
		protected final String title;
		private final Runnable runnable;
		private final Bitmap icon;
		
		public Cell(Context context, String title) {
			this(context, title, null, null);
		}
		
		public Cell(Context context, String title, Runnable runnable) {
			this(context, title, runnable, null);
		}

		public Cell(Context context, String title, Runnable runnable, Bitmap icon) {
			super(context);
			this.title = title;
			setWillNotDraw(false);
			setBackgroundColor(Drawables.blackPaint.getColor());
			this.runnable = runnable;
			this.icon = icon;
		}
		
		protected void drawTitle(Canvas canvas) {
			if (icon == null)
				U.drawChainedTextBitmap(title, Fonts.whiteLeft, U.leftMargin, getHeight() / 2).drawLeft(canvas);
			else
				U.drawChainedTextBitmap(icon, U.leftMargin, getHeight() / 2).append(title, Fonts.whiteLeft).drawLeft(canvas);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			drawTitle(canvas);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Taking ACTION_DOWN is needed to receive the later ACTION_UP; other actions fall
			// through to View's default handling.
			switch (event.getAction()) {
			
				case MotionEvent.ACTION_DOWN:
					return true;
	
				case MotionEvent.ACTION_UP:
					if (runnable != null)
						runnable.run();
					break;
					
				default:
					return super.onTouchEvent(event);
			
			}
			
			return true;
		}
	}
	
	/**
	 * Featured entry: on finger up it passes 0 to animateDrawer and runs its stored request. It
	 * leaves lastCategoryCell unchanged.
	 */
	private class RequestCell extends Cell {
		final RequestInstance requestInstance;
		
		public RequestCell(Context context, String title, RequestInstance requestInstance) {
			super(context, title);
			setBackgroundColor(Drawables.veryDarkGrayPaint.getColor());
			this.requestInstance = requestInstance;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawLine(0, getHeight(), getWidth(), getHeight(), Drawables.darkGrayPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			
				case MotionEvent.ACTION_DOWN:
					return true;
	
				case MotionEvent.ACTION_UP:
					U.getFeedsScreen().animateDrawer(0);
					requestInstance.execute();
					break;
					
				default:
					return super.onTouchEvent(event);
			
			}
			
			return true;
		}
	}
	
	private class ActionCell extends Cell {
		
		public ActionCell(Context context, String title) {
			super(context, title);
			setBackgroundColor(Drawables.veryDarkGrayPaint.getColor());
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawLine(0, getHeight(), getWidth(), getHeight(), Drawables.darkGrayPaint);
			// The arrow sits at the right margin, slightly below centre: for a height of 100, its
			// centre y is 100 * 11 / 20 = 55.
			U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.more_arrow_white), 
					getWidth() - U.leftMargin, getHeight() * 11 / 20);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			
				case MotionEvent.ACTION_DOWN:
					return true;
	
				case MotionEvent.ACTION_UP:
					lastCategoryCell = null;
					U.clickSound();
					// Setting the narrow width before animating means getOpenDrawerWidth already
					// reports narrow while the slide runs.
					openDrawerWidth = U.narrowDrawerWidth;
					U.getFeedsScreen().animateDrawer(openDrawerWidth);
					U.animatedResizeView(leftScrollView, 0, leftScrollView.getHeight());
					U.animatedResizeView(rightScrollView, U.narrowDrawerWidth, rightScrollView.getHeight());
					break;
					
				default:
					return super.onTouchEvent(event);
			
			}
			
			return true;
		}

	}
	
	/**
	 * Category row; isGray marks rows on the tapped path.
	 */
	private class CategoryCell extends Cell {
		private final CategoryTree categoryTree;
		private boolean isGray = false;
		
		public CategoryCell(Context context, CategoryTree categoryTree) {
			super(context, categoryTree.tag.name);
			setBackgroundColor(Drawables.veryDarkGrayPaint.getColor());
			this.categoryTree = categoryTree;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawLine(0, getHeight(), getWidth(), getHeight(), Drawables.darkGrayPaint);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			
				case MotionEvent.ACTION_DOWN:
					return true;
	
				case MotionEvent.ACTION_UP:
					U.clickSound();
					
					// Repeat tap on the current category: no new request, only a drawer toggle.
					if (lastCategoryCell == this) {
						U.getFeedsScreen().toggleDrawer();
						
					} else {
						// The request carries the pipe-joined tag ids from this category up to its
						// root, built by getParents.
						Requests.CATEGORIES_SCREEN.execute(true, getParents(), null, null);
						lastCategoryCell = this;
						// The Everything row reappears so the user can leave the chosen category.
						U.animatedResizeView(everythingCell, U.narrowDrawerWidth, U.titleFeedHeight);
						
						// Collects the ancestor chain so the later pass over all cells leaves
						// those rows visible.
						Set<Cell> greyedPath = new HashSet<Cell>();
						
						// Выделить серым все категории, которые показаны выше
						CategoryCell cc = this;
						while (cc != null) {
							cc.isGray = true;
							cc.invalidate();
							greyedPath.add(cc);
							
							U.animatedResizeView(cc, U.narrowDrawerWidth, U.titleFeedHeight);
							
							// Stops at a root. A parentId with no cell in the map also ends the
							// loop, since the lookup then yields null.
							if (cc.categoryTree.parentId == null)
								cc = null;
							else
								cc = categoryCells.get(cc.categoryTree.parentId);
						}
	
						// Показать непосредственных детей, убрать всех остальных
						for (CategoryCell cc1 : categoryCells.values()) {
							if (categoryTree.id.equals(cc1.categoryTree.parentId)) {
								cc1.isGray = false;
								cc1.invalidate();
								U.animatedResizeView(cc1, U.narrowDrawerWidth, U.titleFeedHeight);
							} else if (!greyedPath.contains(cc1)) {
								U.animatedResizeView(cc1, U.narrowDrawerWidth, 0);
							}
						}
					}
					
					break;
					
				default:
					return super.onTouchEvent(event);
			
			}
			
			return true;
		}
		
		@Override
		protected void drawTitle(Canvas canvas) {
			// Grey text for rows on the tapped path, white for the others.
			canvas.drawText(title, U.leftMargin, (getHeight() - Fonts.whiteLeft.ascent) / 2, isGray ? Fonts.grayLeft : Fonts.whiteLeft);
		}
		
		/**
		 * Walks from this cell to its root, appending tag ids, not tree ids, in that order. For a
		 * cell tagged c under b under root a, it builds c|b|a| and the final substring drops the
		 * trailing bar, giving c|b|a. The loop runs at least once, so the builder is never empty.
		 */
		private String getParents() {
			final StringBuilder stringBuilder = new StringBuilder();
	
			CategoryCell cc = this; 
			while (cc != null) {
				stringBuilder.append(cc.categoryTree.tag.id).append('|');
				
				if (cc.categoryTree.parentId == null)
					cc = null;
				else
					cc = categoryCells.get(cc.categoryTree.parentId);
			}
					
			return stringBuilder.substring(0, stringBuilder.length() - 1);
		}
	}
	
	/**
	 * Row that leaves category mode and returns to the top level; its title is always drawn grey.
	 */
	private class EverythingCell extends Cell {
		
		public EverythingCell(Context context) {
			super(context, "Everything");
			setBackgroundColor(Drawables.veryDarkGrayPaint.getColor());
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawLine(0, getHeight(), getWidth(), getHeight(), Drawables.darkGrayPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			
				case MotionEvent.ACTION_DOWN:
					return true;
	
				case MotionEvent.ACTION_UP: {
					lastCategoryCell = null;
					U.clickSound();
					
					showExplore();
					// Hides itself, then shows only root categories in white and collapses every
					// deeper row.
					U.animatedResizeView(this, U.narrowDrawerWidth, 0);
			
					for (CategoryCell cc : categoryCells.values())
						if (cc.categoryTree.parentId == null) {
							cc.isGray = false;
							cc.invalidate();
							U.animatedResizeView(cc, U.narrowDrawerWidth, U.titleFeedHeight);
						} else {
							U.animatedResizeView(cc, U.narrowDrawerWidth, 0);
						}
					
					break;
				}
					
				default:
					return super.onTouchEvent(event);
			
			}
			
			return true;
		}
		
		@Override
		protected void drawTitle(Canvas canvas) {
			canvas.drawText(title, U.leftMargin, (getHeight() - Fonts.whiteLeft.ascent) / 2, Fonts.grayLeft);
		}
	}
	
}
