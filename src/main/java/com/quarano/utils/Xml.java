/*
 * Parses XML into DOM documents with one builder created at class load, and prints documents as
 * indented UTF-8 text. A filtering stream can strip whitespace between tags before parsing.
 */
package com.quarano.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Xml {
	/**
	 * Shared by every parse method; it stays null if the factory could not build one, and each
	 * parse call then fails.
	 */
	private static final DocumentBuilder db;

	static {
		DocumentBuilder tdb = null;
		try {
			DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
			// keep external entities from being resolved; parsers without these features are left as they are
			try {
				fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
				fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			tdb = fac.newDocumentBuilder();
		} catch (ParserConfigurationException ignored) {
		}
		// Assigned once here so the final field is set on every path, including the failure path.
		db = tdb;
	}

	public static Document parse(String string) {
		Document document = null;
		try {
			// Parse errors are swallowed, so this overload returns null for malformed input while
			// the others throw.
			document =  db.parse(new InputSource(new StringReader(string)));
		} catch (SAXException | IOException ignored) {
		}
		return document;
	}

	public static Document parse(InputSource inputSource) throws SAXException, IOException {
		return db.parse(inputSource);
	}

	public static Document parse(InputStream inputStream) throws SAXException, IOException {
		return db.parse(inputStream);
	}

	public static Document parseIgnoreWhiteSpaces(InputStream inputStream) throws SAXException, IOException {
		return db.parse(new IgnoreWhiteSpacesInputStream(inputStream));
	}


	/**
	 * Writes the indented document to standard output, or prints a fixed error message if the
	 * transform fails.
	 */
	public static void print(Document xml) {
		try {
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			tf.setOutputProperty(OutputKeys.INDENT, "yes");
			Writer out = new StringWriter();
			tf.transform(new DOMSource(xml), new StreamResult(out));
			System.out.println(out.toString());
		} catch (TransformerConfigurationException e) {
			System.out.println("error parsing xml");
		} catch (TransformerException e) {
			System.out.println("error parsing xml");
		}
	}


	/**
	 * Drops whitespace outside tags, for example "<a> hi there </a>" becomes "<a>hithere</a>", so
	 * spaces inside text content are removed too.
	 */
	private static class IgnoreWhiteSpacesInputStream extends InputStream {

		private final InputStream inputStream;

		public IgnoreWhiteSpacesInputStream(InputStream inputStream) {
			this.inputStream = inputStream;
		}

		private int cnt = 0;

		@Override
		public int read() throws IOException {
			int c;
			// An even count means the stream is between tags; reading '<' makes it odd until the
			// matching '>' makes it even again.
			if (cnt % 2 == 0) {
				while (Character.isSpaceChar(c = inputStream.read()) || c == '\n' || c == '\r') ;
				if (c == '<')
					cnt++;
				return c;
			} else {
				// Inside a tag every byte passes through unchanged, so whitespace within attribute
				// values is kept.
				c = inputStream.read();
				if (c == '>')
					cnt--;
				return c;
			}
		}
	}
}
