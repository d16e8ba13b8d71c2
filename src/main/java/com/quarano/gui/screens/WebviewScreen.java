/*
 * Full-screen layout that places a WebView between a painted title bar and footer, with a progress
 * spinner shown while a page loads. The URL constructor installs a client that reveals the WebView
 * and hides the spinner when a page finishes, then starts the load. onDraw paints the bars and
 * their icons, and onTouchEvent hit-tests those same icon centres: cancel sends BACK, back calls
 * goBack, replay reloads. Both goBack and reload hide the WebView and show the spinner again until
 * the next onPageFinished.
 */
package com.quarano.gui.screens;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.logic.requests.Requests;

public class WebviewScreen extends RelativeLayout {

	protected final WebView webView;
	protected final ProgressBar spinner;
	
	protected static final int footerHeight = U.titleFeedHeight;
	/**
	 * The WebView height is the screen height minus status bar, title bar and footer, for example
	 * 1920-50-100-100 = 1670, and its top margin places it below the title bar.
	 */
	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, 
			U.height-U.statusBarHeight
			-U.titleFeedHeight-footerHeight);
	private static final RelativeLayout.LayoutParams spinnerLayoutParams = 
			new RelativeLayout.LayoutParams(-1, U.titleFeedHeight);
	static {
		layoutParams.topMargin = U.titleFeedHeight;
		spinnerLayoutParams.topMargin = U.titleFeedHeight;
	}
	
	
	public WebviewScreen(Context context) {
		super(context);
		// A layout skips onDraw unless this is cleared, and the bars are painted in onDraw.
		setWillNotDraw(false);
		webView = new WebView(context);
		// Kept hidden until the first page finishes; the spinner fills a title-height strip under
		// the bar in the meantime.
		webView.setVisibility(View.GONE);
		spinner = new ProgressBar(webView.getContext());
		spinner.setIndeterminate(true);
		addView(webView, layoutParams);
		addView(spinner, spinnerLayoutParams);
	}
	
	public WebviewScreen(Context context, String url) {
		this(context);
		webView.setWebViewClient(new WebViewClient() {  
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		        // Returning false keeps link navigation inside this WebView.
		        return false;    
		    }
		    @Override
		    public void onPageFinished(WebView view, String url) {
		    	webView.setVisibility(View.VISIBLE);
		    	spinner.setVisibility(View.GONE);
		    }
		});
		if (!url.startsWith("http")) {
			url = "http://"+url;
		}
		webView.loadUrl(url);   
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//draw bar
		canvas.drawRect(0, 0, getWidth(), U.titleFeedHeight, Drawables.redPaint);
		U.drawBitmapScaledCenterAligned(canvas, 
				U.bm(R.drawable.logo_white_small),
				getWidth()/2, U.titleFeedHeight/2);
		
		//draw footer
		canvas.drawRect(0, U.height-U.statusBarHeight-footerHeight, getWidth(), U.height, Drawables.redPaint);
		// The cancel icon sits in the title bar at one sixteenth of the width, the spot
		// onTouchEvent tests.
		U.drawBitmapScaledCenterAligned(canvas, 
				U.bm(R.drawable.action_icon_white_cancel),
				getWidth()/16, U.titleFeedHeight/2);
		// The back icon is painted only when there is history to go back to.
		if (webView.canGoBack()) {
			U.drawBitmapScaledCenterAligned(canvas, 
					U.bm(R.drawable.action_icon_white_back),
					getWidth()/6, U.height-U.statusBarHeight-footerHeight/2);
		}
		U.drawBitmapScaledCenterAligned(canvas, 
				U.bm(R.drawable.action_icon_white_replay),
				getWidth()*5/6, U.height-U.statusBarHeight-footerHeight/2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			// Each test offsets the touch by an icon centre used in onDraw and checks a radius of
			// half the title height; the footer centre is at height - statusBarHeight -
			// footerHeight/2.
			if (U.inRadius(event.getX()-getWidth()/16, event.getY()
					-U.titleFeedHeight/2, U.titleFeedHeight/2)) {
				Requests.BACK.execute();
			} else if (U.inRadius(event.getX()-getWidth()/6, event.getY()
					-U.height+U.statusBarHeight+footerHeight/2, U.titleFeedHeight/2)) {
				// A back tap with no history does nothing.
				if (webView.canGoBack()) {
					U.clickSound();
					webView.setVisibility(View.GONE);
					spinner.setVisibility(View.VISIBLE);
					webView.goBack();
				}
			} else if (U.inRadius(event.getX()-getWidth()*5/6, event.getY()
					-U.height+U.statusBarHeight+footerHeight/2, U.titleFeedHeight/2)) {
				U.clickSound();
				webView.setVisibility(View.GONE);
				spinner.setVisibility(View.VISIBLE);
				webView.reload();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
