/*
 * Shows the profile editing form. When args[0] is true, the user photo is cleared and the current
 * user's fields are copied into form variables, then the flag is set to FALSE so re-running the
 * same instance keeps any edits. The layout is picked from the user_store and user_payment
 * variables, and the photo element is tagged with the user's id.
 */
package com.quarano.logic.requests.handlers.forms;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.screens.userphoto.UserPhoto;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

import org.w3c.dom.Document;

public class ProfileFormHandler extends RequestHandler {
	@Override
	protected void handle(RequestInstance requestInstance) {
		User user = Type.getCurrentUser();
		// args[0] must be a Boolean: a value of another type fails the cast, and null fails on
		// unboxing.
		if ((Boolean)requestInstance.args[0]) {
			requestInstance.args[0] = Boolean.FALSE;
			UserPhoto.clear();
			User currentUser = Type.getCurrentUser();
			Type.getVariable("username").value = currentUser.username;
			Type.getVariable("email").value = currentUser.email;
			Type.getVariable("full_name").value = currentUser.name;
			Type.getVariable("phone").value = currentUser.phone;
			Type.getVariable("birthday").value = U.formatDate(currentUser.birthday);
			// A true gender flag maps to "male", and false maps to "female".
			Type.getVariable("gender").value = currentUser.gender ? "male" : "female";
		}
		Document dom;
		// The comparison ignores case, so "YES" also selects a store layout; payment only matters
		// for stores.
		if (Type.getVariable("user_store").value.toString().toLowerCase().equals("yes")) {
			if (Type.getVariable("user_payment").value.toString().toLowerCase().equals("yes")) {
				dom = getXml(R.raw.form_profile_store_payment);
			} else {
				dom = getXml(R.raw.form_profile_store);
			}
		} else {
			dom = getXml(R.raw.form_profile_user);
		}
		dom.getElementById("photo").setAttribute("userId", user.id);
		U.setContentView(ServerResultParser.parseScreen(dom, null), true);
	}
}
