/*
 * Cell that stands in for content still to be loaded. It records which request to run and its
 * parameters, and writes both as XML attributes. Its export is null, so it contributes no Parse
 * objects to a feed's export.
 */
package com.quarano.server.cells;

import com.quarano.logic.requests.Requests;
import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class SpinnerCell extends Cell {

	public final Requests request;
	/**
	 * Any objects; appendToXml writes them with toString, so their text form decides what the
	 * reader receives.
	 */
	public final Object[] requestParams;
	
	public SpinnerCell(Requests request, Object...requestParams) {
		this.request = request;
		this.requestParams = requestParams;
	}
	
	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "cell");
		xmlSerializer.attribute("", "class", getClass().getSimpleName());
		xmlSerializer.attribute("", "request", request.name());
		
		// Parameters are joined with '|' and a null is written as an empty field; for example
		// ("a", null, 3) builds "a||3|" and the trailing bar is trimmed to "a||3".
		StringBuilder sb = new StringBuilder();
		for (Object rp : requestParams) {
			if (rp != null) sb.append(rp.toString());
			sb.append('|');
		}
		// Math.max keeps the end index at 0 when there are no parameters, giving an empty
		// attribute instead of a negative substring bound.
		xmlSerializer.attribute("", "requestParams", sb.substring(0, Math.max(0, sb.length() - 1)));
		xmlSerializer.endTag("", "cell");
	}
	
	@Override
	public ParseObject[] exportObjects() {
		return null;
	}
}
