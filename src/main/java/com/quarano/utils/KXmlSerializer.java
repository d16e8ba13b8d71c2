/*
 * Writes XML through one platform serializer from Xml.newSerializer() and forwards each call
 * unchanged, except attribute, which turns a null value into an empty one. Callers use it like any
 * XmlSerializer: setOutput first, then startDocument, then tags, attributes and text, then
 * endDocument. The wrapper holds no state besides the inner serializer, so ordering rules are the
 * inner serializer's.
 */
package com.quarano.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * The platform serializer, except that a null attribute value is written as empty: the server
 * feeds and types pass raw, possibly null, values, and the client reads a missing value as "".
 */
public class KXmlSerializer implements XmlSerializer {

	/**
	 * Every method below writes to or reads from this one instance, so one wrapper serves one
	 * document at a time.
	 */
	private final XmlSerializer serializer = Xml.newSerializer();

	public XmlSerializer attribute(String namespace, String name, String value) throws IOException {
		// For example, attribute(null, "id", null) writes id="", and an empty string passes
		// through as it is.
		serializer.attribute(namespace, name, value == null ? "" : value);
		// Returns the wrapper rather than the inner result, so a chain such as
		// startTag(...).attribute(...) keeps going through the null handling.
		return this;
	}

	public XmlSerializer startTag(String namespace, String name) throws IOException {
		serializer.startTag(namespace, name);
		return this;
	}

	public XmlSerializer endTag(String namespace, String name) throws IOException {
		serializer.endTag(namespace, name);
		return this;
	}

	public XmlSerializer text(String text) throws IOException {
		serializer.text(text);
		return this;
	}

	public XmlSerializer text(char[] buf, int start, int len) throws IOException {
		serializer.text(buf, start, len);
		return this;
	}

	public void setOutput(Writer writer) throws IOException {
		serializer.setOutput(writer);
	}

	public void setOutput(OutputStream os, String encoding) throws IOException {
		serializer.setOutput(os, encoding);
	}

	public void startDocument(String encoding, Boolean standalone) throws IOException {
		serializer.startDocument(encoding, standalone);
	}

	/**
	 * Under the XmlPull contract, this closes any still-open start tags and flushes the output.
	 */
	public void endDocument() throws IOException {
		serializer.endDocument();
	}

	public void setFeature(String name, boolean state) {
		serializer.setFeature(name, state);
	}

	public boolean getFeature(String name) {
		return serializer.getFeature(name);
	}

	public void setProperty(String name, Object value) {
		serializer.setProperty(name, value);
	}

	public Object getProperty(String name) {
		return serializer.getProperty(name);
	}

	public void setPrefix(String prefix, String namespace) throws IOException {
		serializer.setPrefix(prefix, namespace);
	}

	public String getPrefix(String namespace, boolean generatePrefix) {
		return serializer.getPrefix(namespace, generatePrefix);
	}

	public int getDepth() {
		return serializer.getDepth();
	}

	public String getNamespace() {
		return serializer.getNamespace();
	}

	public String getName() {
		return serializer.getName();
	}

	public void entityRef(String text) throws IOException {
		serializer.entityRef(text);
	}

	public void cdsect(String text) throws IOException {
		serializer.cdsect(text);
	}

	public void comment(String text) throws IOException {
		serializer.comment(text);
	}

	public void processingInstruction(String text) throws IOException {
		serializer.processingInstruction(text);
	}

	public void docdecl(String text) throws IOException {
		serializer.docdecl(text);
	}

	public void ignorableWhitespace(String text) throws IOException {
		serializer.ignorableWhitespace(text);
	}

	public void flush() throws IOException {
		serializer.flush();
	}
}
