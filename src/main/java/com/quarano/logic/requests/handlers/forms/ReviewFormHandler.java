/*
 * Shows the review form for the order id in args[0], attaching the id to the review element and to
 * the submit parameters. Rating and comment are cleared first, so each opening starts blank.
 */
package com.quarano.logic.requests.handlers.forms;

import com.quarano.R;
import com.quarano.U;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Type;

import org.w3c.dom.Document;

public class ReviewFormHandler extends RequestHandler {
	@Override
	protected void handle(RequestInstance requestInstance) {
		Document dom = getXml(R.raw.form_review);
		dom.getElementById("review").setAttribute("orderId", requestInstance.args[0].toString());
		dom.getElementById("submit").setAttribute("requestParams", requestInstance.args[0].toString());
		Type.getVariable("review_rating").clear();
		Type.getVariable("review_comment").clear();
		U.setContentView(ServerResultParser.parseScreen(dom, null), true);
	}
}
