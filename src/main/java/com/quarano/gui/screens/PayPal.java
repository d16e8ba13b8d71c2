/*
 * Payment screen that posts a PayPal checkout form into the WebviewScreen's web view and watches
 * where the page navigates. The constructor builds the form fields, including the price and a
 * notification URL tagged with the order id. The first onDraw sends the form, and any later
 * navigation to the redirect host sends the app back. After each page loads, injected JavaScript
 * passes the page HTML to onPageFinished(String), which does nothing here. The static methods run
 * the dialog flow that records a PayPal email for the current user.
 */
package com.quarano.gui.screens;

import android.content.Context;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.drawables.Drawables;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;
import com.parse.ParseUser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PayPal extends WebviewScreen {
	private static final DecimalFormat df;
	static {
		// US symbols keep the decimal point a '.' whatever the device locale; at most two fraction
		// digits are kept and none are forced, so 12.5f becomes "12.5" and 3f becomes "3".
		df = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
        df.setMaximumFractionDigits(2);
	}
	/**
	 * Guards onDraw so the form is posted only once even though drawing repeats.
	 */
	private boolean urlPosted = false;
	private final List<NameValuePair> _params = new ArrayList<NameValuePair>();
	public final String orderId;
	
	public PayPal(Context context, String businessEmail, String storeTitle, String itemName,
			String currencyCode, float amount, String orderId) {
		super(context);
		_params.add(new BasicNameValuePair("cmd", "_xclick"));
		_params.add(new BasicNameValuePair("cn", storeTitle));
		_params.add(new BasicNameValuePair("business", businessEmail));
        _params.add(new BasicNameValuePair("lc", "he_IL"));
        _params.add(new BasicNameValuePair("item_name", itemName));
        _params.add(new BasicNameValuePair("amount", df.format(amount)));
        _params.add(new BasicNameValuePair("currency_code", currencyCode));
        // Both return URLs point at the redirect host that onHref watches for.
        _params.add(new BasicNameValuePair("return", "http://redirect.store.example/succeed"));
        _params.add(new BasicNameValuePair("cancel_return", "http://redirect.store.example/cancel"));
        // The "dev" configuration selects the dev notification URL and any other value selects the
        // live one; the order id is appended as a query parameter.
        if (getResources().getString(R.string.active_configuration).equals("dev")) {
        	_params.add(new BasicNameValuePair("notify_url", U.s(R.string.dev_ipn_url)+"?orderId="+orderId));
        } else {
        	_params.add(new BasicNameValuePair("notify_url", U.s(R.string.live_ipn_url)+"?orderId="+orderId));
        }
        this.orderId = orderId;
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposed to page scripts as window.droid; the script loaded after each page finishes
		// calls its source method with the document HTML.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void source(String source){
	            onPageFinished(source);
	        }
		}, "droid");
		webView.setWebViewClient(new WebViewClient() {
			 
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When onHref handles the URL, the web view does not load it.
                if (!onHref(url))
                	return super.shouldOverrideUrlLoading(view, url);
        		return true;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                // The first finished page swaps the spinner out for the web view.
                if (webView.getVisibility() == View.GONE) {
                	webView.setVisibility(View.VISIBLE);
                	spinner.setVisibility(View.GONE);
                }
                webView.loadUrl("javascript:window.droid.source(document.documentElement.innerHTML);");
            }
        });
	}
	
	public boolean onHref(String url) {
		boolean consumed = false;
		// Matches the host anywhere after the start of the URL, which covers both return URLs; the
		// screen is then left through the BACK request.
		if (url.lastIndexOf("redirect.store.example") > 0) {
			Requests.BACK.execute();
			consumed = true;
		}
		return consumed;
	}
	
	/**
	 * Empty hook that receives the HTML of each loaded page.
	 */
	public void onPageFinished(String source) {
	}
	
	@Override
	protected void onDraw (Canvas canvas) {
		if (!urlPosted) {
			urlPosted = true;
			try {
				// Encodes the fields as an application/x-www-form-urlencoded body for the POST.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(_params);
				webView.postUrl("https://www.paypal.com/cgi-bin/webscr", EntityUtils.toByteArray(entity));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth(), U.titleFeedHeight, Drawables.redPaint);
		U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.logo_white_small), getWidth()/2, U.titleFeedHeight/2);
		// Footer bar of height footerHeight at the bottom, offset by the status bar height.
		canvas.drawRect(0, U.height - U.statusBarHeight - footerHeight, getWidth(), U.height, Drawables.redPaint);
		U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.action_icon_white_cancel), getWidth()/16, U.titleFeedHeight/2);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consume = true;
	    switch (event.getAction()) {
	    	case MotionEvent.ACTION_DOWN:
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		// Releases within half the header height of the cancel icon's center go back.
	    		if (U.inRadius(event.getX() - getWidth()/16, event.getY() - U.titleFeedHeight/2, U.titleFeedHeight/2))
	    			Requests.BACK.execute();
	    		break;
	    	default:
	    		consume = super.onTouchEvent(event);
	    }
	    return consume;
	}
	
	/**
	 * Shows an email input dialog. A null input ends the flow, and a value matching the address
	 * pattern goes on to confirmation. Anything else shows an error whose OK reopens this dialog
	 * with the same message.
	 */
	public static void enterPaypalEmail(final String message) {
		PopupDialog.show("Conected Your Store to Paypal",
				message,
				"CONNECT",
				"CANCEL",
				InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT,
				new PopupDialog.InputPopupDialogListener() {
					
					@Override
					public void onClick(String input) {
						if (input != null) {
							if (input.matches("^[\\w-\\.]+@([\\w-]+\\.)+[\\w-]{2,4}$"))
								confirmPaypalEmail(message, input);
							else
								PopupDialog.show("Oops!!!",
										"Please enter a valid mail address",
										"OK",
										new PopupDialog.PopupDialogListener() {
											
											@Override
											public void onClick() {
												enterPaypalEmail(message);
											}
										});
						}
					}
				});
	}
	
	public static void confirmPaypalEmail(final String message, final String inputEmail) {
		PopupDialog.show("Conected Your Store With Paypal",
				"Please Confirm your email",
				"OK",
				"CANCEL",
				InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT,
				new PopupDialog.InputPopupDialogListener() {
					
					@Override
					public void onClick(String input) {
						// The second entry must equal the first exactly, including case; a null
						// input counts as a mismatch.
						if (inputEmail.equals(input)) {
							// Records the email in the local user object, in the "user_payment"
							// and "payment_email" variables, and on the Parse user, which is saved
							// in the background without waiting.
							User user = Type.getCurrentUser();
							user.acceptPayment = true;
							user.paymentEmail = inputEmail;
							Type.getVariable("user_payment").value = "yes";
							Type.getVariable("payment_email").value = inputEmail;
							ParseUser.getCurrentUser().put("acceptPayPalPayment", true);
							ParseUser.getCurrentUser().put("payPalEmail", inputEmail);
							ParseUser.getCurrentUser().saveInBackground();
							PopupDialog.show("Conected Your Store With Paypal",
									"You successfully connected your store with Paypal",
									"OK",
									new PopupDialog.PopupDialogListener() {
										
										@Override
										public void onClick() {
											// OK on the success dialog opens the profile screen.
											Requests.PROFILE_SCREEN.execute();
										}
									});
						} else PopupDialog.show("Oops!!!",
								"Your email don't match, please retry",
								"OK",
								new PopupDialog.PopupDialogListener() {
									
									@Override
									public void onClick() {
										// A mismatch restarts the flow from the entry dialog with
										// the original message.
										enterPaypalEmail(message);
									}
								});
					}
				});
	}
}
