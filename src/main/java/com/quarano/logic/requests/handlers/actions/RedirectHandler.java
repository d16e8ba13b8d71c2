/*
 * Sends a request to one of six targets: an in-app web view, a phone call, a mail composer, a
 * store link, a map search or an external browser. The target type is named by args[0] as a Types
 * constant, and the target itself is in args[1]. Only the in-app web view is pushed onto the back
 * stack; the other cases start an Android intent. Phone, email and external-web failures show a
 * popup, while store and map failures are ignored.
 */
package com.quarano.logic.requests.handlers.actions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.screens.WebviewScreen;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;

public class RedirectHandler extends RequestHandler
{

	@Override
	protected void handle(final RequestInstance requestInstance)
	{
		// valueOf needs an exact constant name such as "EMAIL"; any other name throws
		// IllegalArgumentException, which is not caught here.
		switch (Types.valueOf(requestInstance.args[0].toString()))
		{
			case WEB:
				BackStack.push(requestInstance);
				final String url = requestInstance.args[1].toString();
				U.setContentView(new WebviewScreen(U.getContext(), url));
				break;
			case PHONE:
				try
				{
					// ACTION_CALL places the call directly rather than opening the dialer and
					// needs the call permission. If the activity cannot start, control lands in
					// the catch.
					final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + requestInstance.args[1].toString()));
					U.getContext().startActivity(intent);
				}
				catch (final Exception e)
				{
					PopupDialog.show("Oops!", "Cannot make the call", "OK");
				}

				break;
			case EMAIL:
				try
				{
					// recipient and optional CC are separated by '|'
					String[] tmp = requestInstance.args[1].toString().split("\\|");
					final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", tmp[0], null));

					if (tmp.length > 1 && !U.emptyStr(tmp[1])) intent.putExtra(Intent.EXTRA_CC, new String[] { tmp[1] });
					// args[2] is the subject and must be present; otherwise the index error is
					// caught and the popup shows.
					intent.putExtra(Intent.EXTRA_SUBJECT, requestInstance.args[2].toString());
					if (requestInstance.args.length > 3 && !U.emptyStr(requestInstance.args[3]))
					{
						intent.putExtra(Intent.EXTRA_TEXT, requestInstance.args[3].toString());
					}

					// A fifth argument must be a Bitmap; it is saved to the media store and
					// attached by its content URI.
					if (requestInstance.args.length > 4)
					{
						Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(U.getContext().getContentResolver(), (Bitmap) requestInstance.args[4], "Snapshot", "Snapshot"));
						intent.putExtra(Intent.EXTRA_STREAM, uri);
					}

					U.getContext().startActivity(intent);
				}
				catch (final Exception ex)
				{
					System.out.println("ex" + ex);
					PopupDialog.show("Oops!", "Cannot compose the email", "OK");
				}
				break;
			case STORE:
				try
				{
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestInstance.args[1].toString()));
					U.getActivity().startActivity(intent);
				}
				catch (final Exception e)
				{}
				break;
			case MAP:
				try
				{
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.co.in/maps?q=" + Uri.encode(requestInstance.args[1].toString())));
					U.getActivity().startActivity(intent);
				}
				catch (final Exception e)
				{}
				break;
			case EXTERNAL_WEB:
				try
				{
					U.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestInstance.args[1].toString())));
				}
				catch (final Exception e)
				{
					PopupDialog.show("Oops!", "Cannot open website", "OK");
				}
				break;
		}
	}

	public static enum Types
	{
		WEB, PHONE, EMAIL, STORE, MAP, EXTERNAL_WEB,
	}
}
