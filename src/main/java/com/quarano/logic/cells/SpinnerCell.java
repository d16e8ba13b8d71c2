/*
 * Builds a spinner cell that always spans six columns and may carry a request to run, with the
 * request's parameters read from the element.
 */
package com.quarano.logic.cells;

import android.content.Context;

import com.quarano.gui.cells.CellView;
import com.quarano.gui.cells.SpinnerCellView;
import com.quarano.logic.requests.Requests;

import org.w3c.dom.Element;

public class SpinnerCell extends Cell {

	public final Requests request;
	public final Object[] requestParams;
	public boolean executed = false;

	public SpinnerCell(Element n) {
		super(6F);
		String req = n.getAttribute("request");
		// A missing or empty request attribute leaves both the request and its parameters null.
		if(req == null || req.isEmpty()) {
			request = null;
			requestParams = null;
		}
		else {
			request = Requests.valueOf(n.getAttribute("request"));
			// Parameters are split on the pipe character, so "a|b" gives two strings. The escape
			// is needed because split takes a regular expression.
			requestParams = n.getAttribute("requestParams").split("\\|");
		}
	}
	
	@Override
	protected CellView createView(Context ctx) {
		return new SpinnerCellView(ctx, this);
	}
}
