/*
 * Builds the settings screen from a bundled XML template. It first shows the template as is. It
 * then parses the template again with the current currency in the currency label and Facebook link
 * text chosen by whether the current Parse user is linked, and replaces the screen with that
 * version.
 */
package com.quarano.logic.requests.handlers.onclient;

import com.quarano.R;
import com.quarano.U;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Type;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import org.w3c.dom.Document;

public class SettingsScreenHandler extends RequestHandler {

	@Override
	protected void handle(RequestInstance requestInstance) {
	
		U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.screen_settings),
				null), true);
	
		
		Document d = getXml(R.raw.screen_settings);
		d.getElementById("currency").setAttribute("text","Currency (" + 
				Type.getVariable("currency").value.toString()+")");
		if (ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())) {
			d.getElementById("fblink").setAttribute("text","Disconnect from Facebook");
		} else {
			d.getElementById("fblink").setAttribute("text","Connect to Facebook");
		}
		U.setContentView(ServerResultParser.parseScreen(d,
				null), true);
	}
}
