/*
 * Shows a placeholder row, optionally with a centered indeterminate progress bar, that can start
 * its feed's request. executeIfNeed sets the executed flag before calling the request, so repeated
 * calls send it at most once.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quarano.U;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.SpinnerFeed;

public class SpinnerFeedView extends FeedView {

	public SpinnerFeedView(final Context context, final Feed feed) {
		super(context, feed);
		spinnerFeed = (SpinnerFeed) feed;
		// The height is the screen width times the feed's aspect ratio, e.g. 0.5 on 1080 px gives
		// 540 px. A ratio of zero or below falls back to the shared title height.
		if (spinnerFeed.aspectRatio > 0)
			setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (U.width * spinnerFeed.aspectRatio)));
		else
			setLayoutParams(layoutParams);
		if (spinnerFeed.showSpinner) {
			final ProgressBar progressBar = new ProgressBar(context);
			progressBar.setIndeterminate(true);
			addView(progressBar);
		}
		setGravity(Gravity.CENTER);
	}

	public void executeIfNeed() {
		if (!spinnerFeed.executed && spinnerFeed.request != null) {
			spinnerFeed.executed = true;
			spinnerFeed.request.executeIgnorePush(spinnerFeed.requestParams);
		}
	}

	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, U.titleFeedHeight);
	private final SpinnerFeed spinnerFeed;
}
