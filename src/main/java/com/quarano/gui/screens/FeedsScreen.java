/*
 * Builds a screen out of feeds: an optional header at the top, an optional footer at the bottom,
 * an optional side drawer at the left, and a body of feed views between them. The body is a
 * ScrollView holding one vertical LinearLayout in two cases: when the last back-stack request is
 * the item or explore screen, or when any feed is of an input, delivery, buy or cells type. Every
 * other screen gets a ListView whose adapter reads the feeds list. Methods that change feeds
 * mostly post their work to the UI thread and branch on whether feedsListView is null: in list
 * mode they change the list and notify the adapter, and in scroll mode they also edit the column's
 * child views. A title header's bottom feed becomes a folded header, which the list draws over its
 * top rows and shrinks as the rows scroll, while touches near the left edge drag the drawer and
 * onLayout shifts all content right by the drawer's width.
 */
package com.quarano.gui.screens;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.feeds.CellsScrollerFeedView;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.SpinnerFeedView;
import com.quarano.gui.views.SpecialEditText;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.BuyFeed;
import com.quarano.logic.feeds.CellsFeaturedFeed;
import com.quarano.logic.feeds.CellsScrollerFeed;
import com.quarano.logic.feeds.DeliveryOptionFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.InputFeed;
import com.quarano.logic.feeds.NavBarFeed;
import com.quarano.logic.feeds.SpinnerFeed;
import com.quarano.logic.feeds.TitleFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;

import java.util.ArrayList;
import java.util.List;

public class FeedsScreen extends RelativeLayout {

    /**
     * Set to null when the screen is built without a drawer; otherwise it is left to
     * attachDrawerIfNeed, which is given this screen. onLayout and dispatchTouchEvent do drawer
     * work only while it is non-null, but toggleDrawer reads it without a check.
     */
    protected DrawerScreen drawerScreen;
    /**
     * Visible height of the folded header strip drawn over the top of the list, kept between 0 and
     * the folded header's measured height; it starts fully open at that height.
     */
    private int foldedHeaderClipHeight = 0;
    /**
     * The body's feeds; a folded header, when there is one, sits at index 0 ahead of the caller's
     * feeds. getFeeds hands out this same list.
     */
    private final List<Feed> feeds = new ArrayList<Feed>();
    private final Feed header, foldedHeader;
    private final View foldedHeaderView;
    private final Feed footer;
    private final ListView feedsListView;
    private final ViewGroup feedsView;
    /**
     * True from a touch-down that grabs the drawer until the following touch-up.
     */
    private boolean drawerIsDragged = false;
    /**
     * drawerWidth is the drawer's current width and so the left offset of header, body and footer.
     * drawerWidthTarget is where an animation is heading and equals drawerWidth at rest. drawerDw
     * is the width lost in the last move step.
     */
    private int drawerWidth = 0;
    private int drawerDw = 0;
    private int drawerWidthTarget = 0;
    /**
     * Set while a refresh spinner is in the list; refresh reads it so that a second spinner is not
     * inserted, and removeRefreshIfNeed clears it.
     */
    private boolean isRefresh = false;
    /**
     * Single slot written by saveListState and read by restoreListState, so a second save
     * overwrites the first.
     */
    private Parcelable listState = null;
    /**
     * Guards scrollUp so that only one placeholder swap is in flight at a time.
     */
    private boolean scrollUpPending = false;

    /**
     * Constructor.
     */
    public FeedsScreen(final Context context, Feed header, List<Feed> feeds, Feed footer, boolean hasDrawer) {
        super(context);
        SpecialEditText.resetLoop(this);
        // Without this call a ViewGroup skips its own onDraw.
        setWillNotDraw(false);
        if (hasDrawer) {
            DrawerScreen.attachDrawerIfNeed(this);
        } else {
            drawerScreen = null;
        }
        this.header = header;
        // A title header with a bottom feed yields a folded header. Its view is fetched here to
        // read its measured height, and it goes first in the feeds list, so in list mode it is
        // also row 0.
        if (header != null && header instanceof TitleFeed && ((TitleFeed) header).bottomFeed != null) {
            foldedHeader = ((TitleFeed) header).bottomFeed;
            foldedHeaderView = foldedHeader.getView(context);
            foldedHeaderClipHeight = foldedHeaderView.getMeasuredHeight();
            this.feeds.add(foldedHeader);
        } else {
            foldedHeader = null;
            foldedHeaderView = null;
        }
        this.feeds.addAll(feeds);
        this.footer = footer;
        if (header != null) {
            addView(header.getView(context));
        }
        // Scroll mode is forced for the item and explore screens, and is otherwise chosen when any
        // caller feed has one of the types listed below.
        boolean useLinearLayout = BackStack.lastRequestEqualsTo(Requests.ITEM_SCREEN)
                || BackStack.lastRequestEqualsTo(Requests.EXPLORE_SCREEN);
        if (!useLinearLayout) {
            // Only the caller's feeds are checked here, not the folded header.
            for (Feed f : feeds) {
                if (f instanceof InputFeed || f instanceof DeliveryOptionFeed || f instanceof BuyFeed
                        || f instanceof CellsScrollerFeed || f instanceof CellsFeaturedFeed) {
                    useLinearLayout = true;
                    break;
                }
            }
        }
        if (useLinearLayout) {
            feedsListView = null;
            ScrollView feedsScrollView = new ScrollView(context) {
                final Rect hitRect = new Rect();
                final Rect visibleRect = new Rect();

                @Override
                protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                    super.onScrollChanged(l, t, oldl, oldt);
                    loadCellsScrollerFeedViewImagesIfNeed();
                    // On every scroll change the spinner views are tested: the scroll view's hit
                    // rect is compared with each spinner's local visible rect, and each spinner
                    // whose rect intersects it gets executeIfNeed.
                    if (getChildCount() > 0) {
                        getHitRect(hitRect);
                        // Here `feeds` is the constructor's parameter, so only spinners passed at
                        // construction are tested.
                        for (Feed f : feeds) {
                            if (f instanceof SpinnerFeed) {
                                SpinnerFeedView sfv = (SpinnerFeedView) f.getView(context);
                                sfv.getLocalVisibleRect(visibleRect);
                                if (Rect.intersects(hitRect, visibleRect)) {
                                    sfv.executeIfNeed();
                                }
                            }
                        }
                    }
                }
            };
            feedsScrollView.setVerticalScrollBarEnabled(false);
            LinearLayout feedsLinearLayout = new LinearLayout(context);
            feedsLinearLayout.setOrientation(LinearLayout.VERTICAL);
            // The column holds only the caller's feeds and never the folded header's view, which
            // is why replace lowers the index by one in this mode.
            for (Feed f : feeds) {
                feedsLinearLayout.addView(f.getView(context));
            }
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the column takes the full width and
            // grows to its content's height so the ScrollView can scroll it.
            feedsScrollView.addView(feedsLinearLayout, -1, -2);
            feedsView = feedsScrollView;
        } else {
            feedsListView = new ListView(context) {
                private int oldt = 0;
                private int oldFirstVisiblePosition = 0;

                @Override
                @SuppressLint("WrongCall")
                protected void dispatchDraw(Canvas canvas) {
                    super.dispatchDraw(canvas);
                    // After the rows are drawn, the bottom foldedHeaderClipHeight pixels of the
                    // folded header are painted over the list top on a white band. With a measured
                    // height of 120 and a clip of 40, the translation is -80, so header rows 80 to
                    // 120 land in 0 to 40.
                    if (foldedHeader != null) {
                        canvas.save();
                        canvas.clipRect(0, 0, U.width, foldedHeaderClipHeight);
                        canvas.drawRect(0, 0, U.width, foldedHeaderClipHeight, Drawables.whitePaint);
                        canvas.translate(0, foldedHeaderClipHeight - foldedHeaderView.getMeasuredHeight());
                        ((FeedView) foldedHeaderView).onDraw(canvas);
                        canvas.restore();
                    }
                }

                @Override
                public boolean dispatchTouchEvent(MotionEvent me) {
                    boolean ret = false;
                    // Any Throwable from either dispatch is caught, which leaves ret false and
                    // reports the event as unhandled.
                    try {
                        // Touches inside the visible strip go to the folded header view, with y
                        // shifted by the same offset the drawing uses: with a height of 120 and a
                        // clip of 40, y 10 becomes 90.
                        if (foldedHeader != null && me.getY() < foldedHeaderClipHeight) {
                            me.setLocation(me.getX(), me.getY() + foldedHeaderView.getMeasuredHeight() - foldedHeaderClipHeight);
                            ret = foldedHeaderView.dispatchTouchEvent(me);
                        } else {
                            ret = super.dispatchTouchEvent(me);
                        }
                    } catch (Throwable e) {
                    }
                    return ret;
                }

                @Override
                protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                    // the folded header shrinks or grows with the scroll offset of the first visible row
                    if (foldedHeader != null) {
                        // Within the same first row, t is recomputed as how far that row's top
                        // sits above the list top, and the clip changes by the difference. For
                        // example, oldt 30 and t 50 give a dy of -20, so a clip of 120 becomes
                        // 100; scrolling back grows it again, clamped to the header's height.
                        if (getFirstVisiblePosition() == oldFirstVisiblePosition) {
                            oldt = this.oldt;
                            t = -getChildAt(0).getTop();
                            this.oldt = t;
                            int dy = oldt - t;
                            foldedHeaderClipHeight += dy;
                            if (foldedHeaderClipHeight < 0) {
                                foldedHeaderClipHeight = 0;
                            } else if (foldedHeaderClipHeight > foldedHeaderView.getMeasuredHeight()) {
                                foldedHeaderClipHeight = foldedHeaderView.getMeasuredHeight();
                            }
                        } else {
                            // When the first visible row changes, only the baseline is reset and
                            // the clip keeps its value; the null check covers a list with no
                            // children.
                            oldFirstVisiblePosition = getFirstVisiblePosition();
                            this.oldt = getChildAt(0) != null ? -getChildAt(0).getTop() : 0;
                        }
                    }
                    loadCellsScrollerFeedViewImagesIfNeed();
                    // The recomputed t and oldt, not the values received, are passed on to super.
                    super.onScrollChanged(l, t, oldl, oldt);
                }
            };
            // Dividers are removed so that feed rows stack with no gap.
            feedsListView.setDivider(null);
            feedsListView.setDividerHeight(0);
            feedsListView.setVerticalScrollBarEnabled(false);
            // Rows map one to one onto the feeds field, and each row's id is its position.
            feedsListView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return FeedsScreen.this.feeds.size();
                }

                @Override
                public Object getItem(int position) {
                    return FeedsScreen.this.feeds.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view;
                    try {
                        Feed f = FeedsScreen.this.feeds.get(position);
                        if (f == null) {
                            view = new View(context);
                        } else {
                            // A spinner row starts its work as soon as the list asks for its view.
                            if (f instanceof SpinnerFeed) {
                                ((SpinnerFeedView) f.getView(context)).executeIfNeed();
                            }
                            FeedView fv = f.getView(context);
                            // convertView is ignored. A FeedView that already has a parent is
                            // returned through that parent, so each feed keeps the one
                            // LinearLayout wrapper built the first time instead of being
                            // re-parented.
                            if (fv.getParent() != null) {
                                view = (View) fv.getParent();
                            } else {
                                LinearLayout ll = new LinearLayout(context);
                                ll.addView(f.getView(context));
                                view = ll;
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        // The list can ask for a position after the feeds have shrunk; an empty
                        // View is returned in that case instead of failing.
                        view = new View(context);
                    }
                    return view;
                }
            });
            feedsView = feedsListView;
        }
        // The body is added to fill this layout; onLayout then places it between the header and
        // the footer.
        addView(feedsView, -1, -1);
        if (footer != null) {
            addView(footer.getView(context));
        }
    }

    /**
     * Asks every cells scroller view in the feeds field to load its images; this runs on each
     * scroll change and after each layout.
     */
    private void loadCellsScrollerFeedViewImagesIfNeed() {
        for (Feed f : feeds) {
            if (f instanceof CellsScrollerFeed) {
                ((CellsScrollerFeedView) f.getView(U.getContext())).loadImagesIfNeed();
            }
        }
    }

    /**
     * Overrides RelativeLayout.onLayout(boolean, int, int, int, int).
     */@Override
    @SuppressWarnings("ConstantConditions")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super places the children first, and the explicit layout calls below then override the
        // positions of header, body and footer. Everything moves right by drawerWidth, and the
        // drawer gets the strip from l to l + drawerWidth. The drawer code also calls this method
        // directly with 0, 0, width, height.
        super.onLayout(changed, l, t, r, b);
        try {
            if (drawerScreen != null) {
                DrawerScreen.attachDrawerIfNeed(this);
                drawerScreen.layout(l, t, drawerWidth + l, b);
            }
            if (header == null) {
                if (footer == null) {
                    feedsView.layout(drawerWidth + l, t, r, b);
                } else {
                    View footerView = footer.getView(getContext());
                    // With a footer but no header, the body stops where the footer begins.
                    feedsView.layout(drawerWidth + l, t, r, b - footerView.getMeasuredHeight());
                    footerView.layout(drawerWidth + l, b - footerView.getMeasuredHeight(), r, b);
                }
            } else {
                View headerView = header.getView(getContext());
                headerView.layout(drawerWidth + l, t, r, headerView.getMeasuredHeight() + t);
                if (footer == null) {
                    feedsView.layout(drawerWidth + l, headerView.getMeasuredHeight() + t, r, b);
                } else {
                    // A nav bar or action footer, when the layout is shorter than three quarters
                    // of U.height, is placed against the screen bottom rather than against b. With
                    // U.height 1000 and b 600, the footer spans 1000 minus its height to 1000, and
                    // the body runs down to b.
                    if ((footer instanceof NavBarFeed || footer instanceof ActionFeed) && b < U.height * 3 / 4) {
                        feedsView.layout(drawerWidth + l, headerView.getMeasuredHeight() + t, r, b);
                        View footerView = footer.getView(getContext());
                        footerView.layout(drawerWidth + l, U.height - footerView.getMeasuredHeight(), r, U.height);
                    } else {
                        View footerView = footer.getView(getContext());
                        feedsView.layout(drawerWidth + l, headerView.getMeasuredHeight() + t, r, b - footerView.getMeasuredHeight());
                        footerView.layout(drawerWidth + l, b - footerView.getMeasuredHeight(), r, b);
                    }
                }
                // The comments screen scrolls to its last row after each layout; this happens only
                // when there is a header.
                if (BackStack.last() != null) {
                    switch (BackStack.last().request) {
                        case COMMENTS_SCREEN:
                            smoothScrollDown();
                            break;
                    }
                }
            }
            // Any NullPointerException during placement is caught, which skips the rest of the
            // layout.
            loadCellsScrollerFeedViewImagesIfNeed();
        } catch (NullPointerException e) {
        }
    }

    public boolean isLoading() {
        // Only index 0 is checked, so a refresh spinner at index 1 behind a folded header does not
        // count as loading.
        return feeds != null && feeds.size() > 0 && feeds.get(0) instanceof SpinnerFeed;
    }

    public void removeRefreshIfNeed() {
        // isRefresh is cleared at once on the calling thread, before the posted removals run.
        isRefresh = false;
        // The spinner at index 1 is the refresh spinner placed after the folded header. Both
        // checks read the list now, but the removals run later, so each removes the spinner it
        // saw: a second call before they run removes nothing more.
        if (feeds.size() > 1 && feeds.get(1) instanceof SpinnerFeed) {
            final Feed spinner = feeds.get(1);
            U.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    feeds.remove(spinner);
                    notifyDataSetChanged();
                }
            });
        }
        // Without a folded header, the refresh spinner sits at index 0; this check also removes
        // any spinner that the list started with.
        if (!feeds.isEmpty() && feeds.get(0) instanceof SpinnerFeed) {
            final Feed spinner = feeds.get(0);
            U.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    feeds.remove(spinner);
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void refresh() {
        U.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first call drops a trailing spinner, inserts a new spinner right after the
                // folded header (index 1) or first (index 0), and scrolls up. While isRefresh is
                // set, later calls only scroll up, and they do so only in list mode.
                if (!isRefresh) {
                    isRefresh = true;
                    if (feeds.size() > 0 && feeds.get(feeds.size() - 1) instanceof SpinnerFeed) {
                        feeds.remove(feeds.size() - 1);
                    }
                    feeds.add(foldedHeader == null ? 0 : 1, new SpinnerFeed());
                    notifyDataSetChanged();
                    scrollUp();
                } else if (feedsListView != null) {
                    scrollUp();
                }
            }
        });
    }

    public void scrollUp() {
        U.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // temporarily swap in a single empty feed so the list resets to the top
                if (scrollUpPending) {
                    return;
                }
                scrollUpPending = true;
                // The current feeds are held in tf while the list shows only the placeholder,
                // whose view is an empty FeedView.
                final List<Feed> tf = new ArrayList<Feed>();
                tf.addAll(feeds);
                feeds.clear();
                final Feed placeholder = new Feed() {
                    @Override
                    protected FeedView createView(Context context) {
                        return new FeedView(context, null) {
                        };
                    }
                };
                feeds.add(placeholder);
                notifyDataSetChanged();
                // The restore waits 100 on an executor thread, giving the list time to lay out the
                // single row, and then moves back to the UI thread.
                U.runOnExecutorThread(new Runnable() {
                    @Override
                    public void run() {
                        U.sleep(100);
                        U.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The saved feeds take the placeholder's place, and are not brought
                                // back if the list was cleared meanwhile. A refresh already
                                // answered meanwhile takes its spinner out of them again.
                                scrollUpPending = false;
                                int i = feeds.indexOf(placeholder);
                                if (i >= 0) {
                                    feeds.remove(i);
                                    feeds.addAll(i, tf);
                                }
                                if (!isRefresh) {
                                    removeRefreshIfNeed();
                                }
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        });
    }

    private void smoothScrollDown() {
        U.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // List mode only: scrolls to the last row, and scroll mode ignores the call.
                if (feedsListView != null) {
                    feedsListView.smoothScrollToPosition(feedsListView.getCount() - 1);
                }
            }
        });
    }

    public void smoothScrollToPositionFromTop(final int index, final int offset) {
        U.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // List mode only: scrolls so that row index sits offset pixels below the top, and
                // scroll mode ignores the call.
                if (feedsListView != null) {
                    feedsListView.smoothScrollToPositionFromTop(index, offset);
                }
            }
        });
    }

    public void setFeedsViewScrollY(final int y) {
        // Scroll mode only; the scroll is posted to the view's queue, so it runs after the work
        // already queued there rather than at once.
        if (feedsListView == null) {
            feedsView.post(new Runnable() {
                @Override
                public void run() {
                    ((ScrollView) feedsView).scrollTo(0, y);
                }
            });
        }
    }

    public List<Feed> getFeeds() {
        // Returns the live list rather than a copy, so changes made through it skip the view
        // updates that the other methods perform.
        return feeds;
    }

    public void cloneDrawerPosition(FeedsScreen feedsScreen) {
        // Copies the drag flag, width, last step and target from another screen, so this screen's
        // drawer starts where that screen's drawer was; no animation is started.
        drawerIsDragged = feedsScreen.drawerIsDragged;
        drawerWidth = feedsScreen.drawerWidth;
        drawerDw = feedsScreen.drawerDw;
        drawerWidthTarget = feedsScreen.drawerWidthTarget;
    }

    public void replace(String id, final Feed newFeed) {
        Feed oldFeed = getById(id);
        // getById also matches the header and footer, but only feeds in the list are replaced, and
        // any other id is ignored. The index is found on the calling thread and used later on the
        // UI thread.
        if (oldFeed != null && feeds.contains(oldFeed)) {
            final int index = feeds.indexOf(oldFeed);
            U.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (feedsListView == null) {
                        // In scroll-view mode the column lacks the folded header, so its child
                        // index is one lower when there is one, and the view is swapped together
                        // with the feed.
                        LinearLayout ll = (LinearLayout) feedsView.getChildAt(0);
                        int viewIndex = foldedHeader == null ? index : index - 1;
                        ll.removeViewAt(viewIndex);
                        feeds.remove(index);
                        ll.addView(newFeed.getView(U.getContext()), viewIndex);
                        feeds.add(index, newFeed);
                    } else {
                        // List mode saves and restores the list state around the notify so that
                        // the scroll position stays put.
                        saveListState();
                        feeds.remove(index);
                        feeds.add(index, newFeed);
                        notifyDataSetChanged();
                        restoreListState();
                    }
                }
            });
        }
    }

    public void updateFeeds(final List<Feed> feeds) {
        U.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Acts only when the last feed is a spinner: null clears the list, and otherwise
                // the spinner is dropped and the new feeds are appended. Without a trailing
                // spinner the call does nothing.
                if (!FeedsScreen.this.feeds.isEmpty()
                        && FeedsScreen.this.feeds.get(FeedsScreen.this.feeds.size() - 1) instanceof SpinnerFeed) {
                    if (feeds == null) {
                        clearFeeds();
                    } else {
                        if (feedsListView == null) {
                            LinearLayout ll = (LinearLayout) feedsView.getChildAt(0);
                            // In scroll mode the column's last child is removed along with the
                            // spinner feed; the column lacks only the folded header at its front,
                            // so its last child matches the last feed.
                            ll.removeViewAt(ll.getChildCount() - 1);
                            FeedsScreen.this.feeds.remove(FeedsScreen.this.feeds.size() - 1);
                            for (Feed f : feeds) {
                                FeedsScreen.this.feeds.add(f);
                                ll.addView(f.getView(U.getContext()));
                            }
                        } else {
                            saveListState();
                            FeedsScreen.this.feeds.remove(FeedsScreen.this.feeds.size() - 1);
                            for (Feed f : feeds) {
                                FeedsScreen.this.feeds.add(f);
                            }
                            notifyDataSetChanged();
                            restoreListState();
                        }
                    }
                }
            }
        });
    }

    public void clearFeeds() {
        U.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                feeds.clear();
                notifyDataSetChanged();
            }
        });
    }

    public void addFeed(final Feed feed) {
        U.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // List mode keeps the scroll position by saving the list state before the notify
                // and restoring it afterwards; scroll mode appends the feed's view to the end of
                // the column.
                if (feedsListView != null) {
                    Parcelable state = feedsListView.onSaveInstanceState();
                    feeds.add(feed);
                    notifyDataSetChanged();
                    feedsListView.onRestoreInstanceState(state);
                } else {
                    feeds.add(feed);
                    ((LinearLayout) feedsView.getChildAt(0)).addView(feed.getView(U.getContext()));
                }
            }
        });
    }

    public Feed getById(String id) {
        // The search order is the feeds list, then the header, then the footer, and the first
        // matching id wins. id must not be null, because id.equals is called on it; the method
        // returns null when nothing matches.
        if (feeds != null) {
            for (Feed feed : feeds) {
                if (id.equals(feed.id)) {
                    return feed;
                }
            }
        }
        if (header != null && id.equals(header.id)) {
            return header;
        }
        if (footer != null && id.equals(footer.id)) {
            return footer;
        }
        return null;
    }

    public Feed getHeader() {
        return header;
    }

    public Feed getFooter() {
        return footer;
    }

    public boolean removeFeed(Feed feed) {
        // Runs on the calling thread rather than being posted, and returns false when the feed is
        // not in the list. In scroll mode the feed's view is detached from its parent, and in list
        // mode the adapter is notified.
        if (feedsListView == null) {
            if (feeds.remove(feed)) {
                FeedView fv = feed.getView(U.getContext());
                ((ViewGroup) fv.getParent()).removeView(fv);
                return true;
            }
        } else {
            if (feeds.remove(feed)) {
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    public void saveListState() {
        // Pairs with restoreListState; both do nothing in scroll mode, and restore also does
        // nothing before any save.
        if (feedsListView != null) {
            listState = feedsListView.onSaveInstanceState();
        }
    }

    public void notifyDataSetChanged() {
        // Only list mode has an adapter to notify; scroll-mode callers edit the column views
        // themselves.
        if (feedsListView != null) {
            ((BaseAdapter) feedsListView.getAdapter()).notifyDataSetChanged();
        }
    }

    public void restoreListState() {
        if (feedsListView != null && listState != null) {
            feedsListView.onRestoreInstanceState(listState);
        }
    }

    /**
     * Overrides RelativeLayout.dispatchTouchEvent(MotionEvent me).
     */@Override
    @SuppressLint("WrongCall")
    public boolean dispatchTouchEvent(final MotionEvent me) {
        boolean ret = false;
        boolean consumed = false;
        if (drawerScreen != null) {
            switch (me.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Drawer gestures are checked only below the title feed height. With the
                    // drawer fully open at width W, a down beyond 1.1 W closes it and consumes the
                    // touch, while a down between 0.9 W and 1.1 W grabs the drawer at the finger;
                    // with W 300, those bands start at 330 and 270.
                    if (me.getY() > U.titleFeedHeight) {
                        if (drawerWidth == drawerScreen.getOpenDrawerWidth()) {
                            if (me.getX() > drawerScreen.getOpenDrawerWidth() * 11 / 10) {
                                animateDrawer(0);
                                return true;
                            } else if (me.getX() > drawerScreen.getOpenDrawerWidth() * 9 / 10) {
                                drawerIsDragged = true;
                                drawerWidth = (int) me.getX();
                                drawerWidthTarget = drawerWidth;
                                onLayout(true, 0, 0, getWidth(), getHeight());
                            }
                        } else if (me.getX() < getWidth() / 20 && drawerWidth == drawerWidthTarget) {
                            drawerIsDragged = true;
                            drawerWidth = Math.min((int) me.getX(), drawerScreen.getOpenDrawerWidth());
                            drawerWidthTarget = drawerWidth;
                            onLayout(true, 0, 0, getWidth(), getHeight());
                            // ret marks this down as consumed even if the children decline it.
                            ret = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (drawerIsDragged) {
                        drawerIsDragged = false;
                        // A last move step of more than 40 pixels counts as a fling: moving right
                        // opens the drawer and moving left closes it. Otherwise the drawer snaps
                        // open if released past half its open width, and either way the up is
                        // consumed.
                        if (Math.abs(drawerDw) > 40) {
                            animateDrawer(drawerDw < 0 ? drawerScreen.getOpenDrawerWidth() : 0);
                            return true;
                        } else {
                            animateDrawer(me.getX() > drawerScreen.getOpenDrawerWidth() / 2 ?
                                    drawerScreen.getOpenDrawerWidth() : 0);
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (drawerIsDragged) {
                        // drawerDw ends up as the previous width minus the new one, so moving the
                        // finger right by 50 makes it -50.
                        drawerDw = drawerWidth;
                        drawerWidth = Math.min((int) me.getX(), drawerScreen.getOpenDrawerWidth());
                        drawerDw -= drawerWidth;
                        drawerWidthTarget = drawerWidth;
                        onLayout(true, 0, 0, getWidth(), getHeight());
                        return true;
                    }
                    break;
            }
        }
        try {
            // Children get the event unless a drawer case returned early; a Throwable from them is
            // swallowed, and the event is then reported as unconsumed even if ret was set.
            consumed = super.dispatchTouchEvent(me) || ret;
        } catch (Throwable t) {
        }
        return consumed;
    }

    public boolean isDrawerOpen() {
        // A drawer that is partly dragged or still animating also counts as open.
        return drawerWidth > 0;
    }

    public void closeDrawer() {
        if (drawerWidth > 0) {
            animateDrawer(0);
        }
    }

    public void toggleDrawer() {
        // Needs a drawer, because drawerScreen is read here without a null check.
        animateDrawer(drawerWidth == 0 ? drawerScreen.getOpenDrawerWidth() : 0);
    }

    public boolean hasDrawer() {
        return drawerScreen != null;
    }

    @SuppressLint("WrongCall")
    public void animateDrawer(int drawerWidthTarget) {
        // Nothing happens when the target is unchanged. If an animation is running, drawerWidth
        // differs from the old target, and only the target is moved, because the running loop
        // rereads it on every step.
        if (this.drawerWidthTarget != drawerWidthTarget) {
            if (drawerWidth != this.drawerWidthTarget) {
                this.drawerWidthTarget = drawerWidthTarget;
            } else {
                this.drawerWidthTarget = drawerWidthTarget;
                U.runOnExecutorThread(new Runnable() {
                    @Override
                    public void run() {
                        // The step size is fixed at the start as a hundredth of the distance, at
                        // least 1. For example, going from 0 to 300 moves 3 pixels per step over
                        // 100 steps, each after U.sleep(1) and each followed by a relayout posted
                        // to the UI thread.
                        int d = Math.max(1, Math.abs(drawerWidth - FeedsScreen.this.drawerWidthTarget) / 100);
                        while (drawerWidth != FeedsScreen.this.drawerWidthTarget) {
                            U.sleep(1);
                            if (drawerWidth < FeedsScreen.this.drawerWidthTarget) {
                                // Clamping to the target makes the loop end exactly on it, and
                                // this still holds after a retarget.
                                drawerWidth = Math.min(drawerWidth + d, FeedsScreen.this.drawerWidthTarget);
                            } else {
                                drawerWidth = Math.max(drawerWidth - d, FeedsScreen.this.drawerWidthTarget);
                            }
                            U.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onLayout(true, 0, 0, getWidth(), getHeight());
                                }
                            });
                        }
                    }
                });
            }
        }
    }
}
