package com.quarano.gui.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * A ViewPager that, given an InfinitePagerAdapter, starts far from position 0 so pages can be
 * swiped both ways, and talks to its callers in real page indexes. With any other adapter it is a
 * plain ViewPager.
 */
public class InfiniteViewPager extends ViewPager {

	public InfiniteViewPager(Context context) {
		super(context);
	}

	private int realCount() {
		return getAdapter() instanceof InfinitePagerAdapter && getAdapter().getCount() > ((InfinitePagerAdapter) getAdapter()).getRealCount()
				? ((InfinitePagerAdapter) getAdapter()).getRealCount() : 0;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		// Starts at the first real page, a hundred rounds in.
		if (realCount() > 0) {
			super.setCurrentItem(realCount() * 100, false);
		}
	}

	@Override
	public int getCurrentItem() {
		return realCount() > 0 ? super.getCurrentItem() % realCount() : super.getCurrentItem();
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(toPosition(item));
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(toPosition(item), smoothScroll);
	}

	/**
	 * Moves by the distance between the real indexes, so the index after the last page goes
	 * forward to the first one.
	 */
	private int toPosition(int item) {
		return realCount() > 0 ? super.getCurrentItem() + item - getCurrentItem() : item;
	}
}
