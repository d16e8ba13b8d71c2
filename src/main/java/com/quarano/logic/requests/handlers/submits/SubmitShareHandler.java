/*
 * Offers several ways to share the item whose id is in args[0], passing the chosen option index to
 * a private method. Facebook uses a sharing helper and email goes through the REDIRECT request.
 * WhatsApp and SMS build text intents. Instagram and saving load the item's bitmap inside an
 * executor runnable, then insert it into the media store inside a runnable passed to
 * runOnUiThread. The text shares use one message built from the item name, a link ending in the
 * item id and a download line. No server request is sent, so there is no callback.
 */
package com.quarano.logic.requests.handlers.submits;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.actions.RedirectHandler;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;

public class SubmitShareHandler extends RequestHandler {

	@Override
	protected void handle(final RequestInstance requestInstance) {
		PopupDialog.show("Share Item", new String[] { "Share on Facebook",
				"Share on Instagram", "Share on Email", "Share on WhatsApp",
				"Share on SMS", "Save image on device", "Skip" },
				new PopupDialog.OptionsPopupDialogListener() {
					@Override
					public void onClick(int option) {
						// The cases follow the order of the labels: index 6 is Skip and matches no
						// case, so nothing happens, and the same holds for any other index.
						switch (option) {
						case 0:
							facebook(requestInstance);
							break;
						case 1:
							instagram(requestInstance);
							break;
						case 2:
							email(requestInstance);
							break;
						case 3:
							whatsApp(requestInstance);
							break;
						case 4:
							sms(requestInstance);
							break;
						case 5:
							save(requestInstance);
							break;
						}
					}
				});

	}

	private void facebook(final RequestInstance requestInstance) {
		Item item = Type.getItem(requestInstance.args[0].toString());
		// When the share call returns false, the user is told that a Facebook login is needed.
		if (!U.fb.share("ShopNest", "Get ShopNest from App Store",
				"ShopNest-discover-buy-share-things",
				"ShopNest - Share things you got - Discover and buy things you want",
				item.image, "http://l.shopnest.example/?uri=2/" + item.id))
			PopupDialog
					.show("Facebook",
							"In order to share your item in Facebook you need to login to ShopNest with your Facebook account",
							"OK");
	}

	private void instagram(final RequestInstance requestInstance) {
		// The item lookup and bitmap load run in the executor runnable; the media store insert and
		// activity start run in the nested runnable.
		U.runOnExecutorThread(new Runnable() {
			public void run() {
				final Item item = Type.getItem(requestInstance.args[0]
						.toString());
				final Bitmap itemImage = U.loadBitmapAndGet(item.image, true);
				// A null bitmap ends the share with no popup.
				if (itemImage != null) {
					U.runOnUiThread(new Runnable() {
						public void run() {
							// insertImage returns the new image's content URI as a string, or null
							// on failure, in which case nothing is shared.
							String path = MediaStore.Images.Media.insertImage(
									U.getContext().getContentResolver(),
									itemImage, item.name, item.description);
							if (path == null)
								return;
							Uri uri = Uri.parse(path);
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/*");
							shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
							shareIntent.putExtra(Intent.EXTRA_TITLE, item.name);
							shareIntent
									.putExtra(Intent.EXTRA_SUBJECT, item.name);
							shareIntent.putExtra(Intent.EXTRA_TEXT,
									"@shopnest_app #shopnestapp " + item.description);

							// Setting the package makes startActivity throw
							// ActivityNotFoundException when Instagram is not installed; the catch
							// below handles that.
							shareIntent.setPackage("com.instagram.android");
							try {
								U.getContext().startActivity(shareIntent);
							} catch (ActivityNotFoundException ex) {
								PopupDialog.show("Instagram", "Instagram was not found on this device", "OK");
							}
						}
					});
				}
			}
		});
	}

	private void email(final RequestInstance requestInstance) {
		Item item = Type.getItem(requestInstance.args[0].toString());
		// Both the subject and the body start with the item name, and the body adds the item link
		// twice.
		Requests.REDIRECT.execute(RedirectHandler.Types.EMAIL, "",
				"Shared from ShopNest: " + item.name,
				"Shared from ShopNest: " + item.name
				+ "\n\nhttp://l.shopnest.example/?uri=2/" + item.id
				+ "\nDon't have ShopNest App? Download the app here:\nhttp://l.shopnest.example/?uri=2/"
				+ item.id);
	}

	private void whatsApp(final RequestInstance requestInstance) {
		whatsApp(requestInstance.args[0].toString());
	}

	/**
	 * Public and static so a caller can share by item id without a RequestInstance; the private
	 * overload only forwards args[0].
	 */
	public static void whatsApp(String itemId) {
		try {
			Item item = Type.getItem(itemId);
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT,
					"Shared from ShopNest: " + item.name
					+ "\n\nhttp://l.shopnest.example/?uri=2/" + item.id
					+ "\nDon't have ShopNest App? Download the app here:\nhttp://l.shopnest.example/?uri=2/"
					+ item.id);
			sendIntent.setType("text/plain");
			// Restricting the intent to WhatsApp's package makes a missing app raise
			// ActivityNotFoundException, which the catch reports.
			sendIntent.setPackage("com.whatsapp");
			U.getContext().startActivity(sendIntent);
		} catch (ActivityNotFoundException ex) {
			PopupDialog
					.show("WhatsApp",
							"In order to share your item in WhatsApp you need to install it in advanced",
							"OK");
		}
	}

	private void sms(final RequestInstance requestInstance) {
		Item item = Type.getItem(requestInstance.args[0].toString());
		// An sms: URI with no recipient, sent with ACTION_VIEW, leaves the recipient to the user,
		// while the sms_body extra pre-fills the text.
		Uri smsUri = Uri.parse("sms:");
	    Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
	    intent.putExtra("sms_body",
				"Shared from ShopNest: " + item.name
				+ "\n\nhttp://l.shopnest.example/?uri=2/" + item.id
				+ "\nDon't have ShopNest App? Download the app here:\nhttp://l.shopnest.example/?uri=2/"
				+ item.id);
	    try {
	    	U.getContext().startActivity(intent);
	    } catch (ActivityNotFoundException ex) {
	    	PopupDialog.show("SMS", "No messaging app was found on this device", "OK");
	    }
	}

	private void save(final RequestInstance requestInstance) {
		U.runOnExecutorThread(new Runnable() {
			public void run() {
				final Item item = Type.getItem(requestInstance.args[0]
						.toString());
				final Bitmap itemImage = U.loadBitmapAndGet(item.image, true);
				if (itemImage != null) {
					U.runOnUiThread(new Runnable() {
						public void run() {
							String path = MediaStore.Images.Media.insertImage(
									U.getContext().getContentResolver(),
									itemImage, item.name, item.description);
							// A null path means the insert failed, which selects the failure
							// message.
							PopupDialog.show("Save Item", path != null
									? "Your Item was saved"
									: "Your Item could not be saved", "OK");
						}
					});
				}
			}
		});
	}
	
	/**
	 * Follows the same load-then-insert flow as instagram, but targets the Twitter app's package.
	 */
	private void twitter(final RequestInstance requestInstance) {
		U.runOnExecutorThread(new Runnable() {
			public void run() {
				final Item item = Type.getItem(requestInstance.args[0]
						.toString());
				final Bitmap itemImage = U.loadBitmapAndGet(item.image, true);
				if (itemImage != null) {
					U.runOnUiThread(new Runnable() {
						public void run() {
							String path = MediaStore.Images.Media.insertImage(
									U.getContext().getContentResolver(),
									itemImage, item.name, item.description);
							Uri uri = Uri.parse(path);
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/*");
							shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
							shareIntent.putExtra(Intent.EXTRA_TITLE, item.name);
							shareIntent
									.putExtra(Intent.EXTRA_SUBJECT, item.name);
							shareIntent.putExtra(Intent.EXTRA_TEXT,
									"@shopnest_app #shopnestapp " + item.description);

							shareIntent.setPackage("com.twitter.android");
							U.getContext().startActivity(shareIntent);
						}
					});
				}
			}
		});
	}
}
