/*
 * Full-screen overlay that remembers the content view current at construction and restores it on
 * hide.
 */
package com.quarano.gui.screens;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.quarano.U;

public abstract class FullPopupScreen extends RelativeLayout {
	protected final View oldView;
	
	public FullPopupScreen(Context context) {
		super(context);
		setWillNotDraw(false);
		oldView = U.getContentView();
	}
	
	public void show() {
		U.setContentView(oldView);
		// Swapping in this screen is not done inline: it is queued through the executor thread,
		// which then posts it to the UI thread.
		U.runOnExecutorThread(new Runnable() { @Override public void run() {
			U.runOnUiThread(new Runnable() { @Override public void run() {
				U.setContentView(FullPopupScreen.this);
			}});
        }});
	}
	
	public void hide() {
		U.setContentView(oldView);
	}
}
