/*
 * Reads flat settings from an XML file whose root element holds property children, each with a
 * name and a value attribute. An instance is built from a file name or a stream and parses lazily
 * on the first getProperty call, then caches the DOM so later lookups reuse it. The static
 * getProperties overloads parse at once with validation requested and return every property as a
 * Hashtable, sharing the child scan in parseProperties.
 */
package it.milevo.app.redux.misc;

import it.milevo.util.logging.LoggingService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class XMLProperties {

	/**
	 * Set only by the first constructor; when non-null, getDocumentInstance parses this path
	 * instead of inputSource.
	 */
	private String filename;
	/**
	 * Wraps the stream given to the second constructor; a stream can be read only once, which is
	 * why the parsed document is cached.
	 */
	private InputSource inputSource;
	/**
	 * Parsed DOM, filled on first use by getDocumentInstance and then reused; it stays null if
	 * parsing failed, so each later call parses again.
	 */
	private Document document = null;
	
	public XMLProperties(String filename) {
		this.filename = filename;
	}
	
	public XMLProperties(InputStream	input) {
		inputSource = new InputSource(input);
	}

	public String getProperty(String name) {
		String value = null;
		// A null document (failed parse) makes the method return null, the same result as a
		// missing property.
		Document document = getDocumentInstance();
		if (document != null) {
			Element element = document.getDocumentElement();
			NodeList children = element.getChildNodes();
			// The scan stops at the first property element whose name matches, so with duplicate
			// names the earliest one wins; only direct children of the root are examined, and text
			// or comment nodes are skipped by the instanceof test.
			boolean found = false;
			// cerca elemento con name e value dati
			for (int e = 0; e < children.getLength() && !found; e++) {
				Node child = children.item(e);
				if (child instanceof Element) {
					Element childElement = (Element)child;
					String n = childElement.getTagName();
					if (n.equals("property")) {
						String propertyName = childElement.getAttribute("name");
						if (LoggingService.getDefaultLogger().isLoggingDebug()) {
							LoggingService.getDefaultLogger().logDebug(this, "propertyName = " + propertyName);
						}
						if (propertyName.equals(name)) {
							// A matching element without a value attribute yields an empty string,
							// as DOM getAttribute returns for absent attributes.
							value = childElement.getAttribute("value");
							if (LoggingService.getDefaultLogger().isLoggingDebug()) {
								LoggingService.getDefaultLogger().logDebug(this, "value = " + value);
							}
							found = true;
						}
					}
				}
			}
		}
		return value;
	}


public static Hashtable getProperties(InputStream inputStream) throws SAXException, IOException {
		// reinizializza document
		Document document = null;
		DOMParser parser = new DOMParser();
		// imposta validazione
		try {
			// Validation is only requested: a parser that does not know or support the feature
			// raises one of the two exceptions caught below, and parsing goes on without
			// validation.
			parser.setFeature("http://xml.org/sax/features/validation", true);
		}
		catch (SAXNotRecognizedException e1) {}
		catch (SAXNotSupportedException e2) {}
		Hashtable ht = null;
		InputSource inputSource = new InputSource(inputStream);
		// fa il parsing
		parser.parse(inputSource);
		document = parser.getDocument();
		if (document != null) {
			Element element = document.getDocumentElement();
			// parsing properties
			ht = parseProperties(element);
		}
		// chiude lo stream
		try {
			// The caller's stream is closed here; failures while closing are only printed, so the
			// parsed table is still returned.
			parser.endDocument(null);
			inputStream.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ht;
	}

public static Hashtable getProperties(String fileName) throws SAXException, IOException {
	// reinizializza document
	Document document = null;
	DOMParser parser = new DOMParser();
	// imposta validazione
	try {
		parser.setFeature("http://xml.org/sax/features/validation", true);
	}
	catch (SAXNotRecognizedException e1) {}
	catch (SAXNotSupportedException e2) {}
	// fa il parsing
	parser.parse(fileName);
	document = parser.getDocument();
	// Unlike the stream overload, this one returns null straight away when no document is
	// produced, and it calls endDocument only when a document exists.
	if (document != null) {
		Element element = document.getDocumentElement();
		// chiude il parser
		try {
			parser.endDocument(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// parsing properties
		return parseProperties(element);
	} else {
		return null;
	}
}

/**
 * Collects every property child of the root into a new table; a later duplicate name overwrites
 * the earlier one, the opposite of getProperty. Absent attributes come back as empty strings, so
 * no null key or value reaches Hashtable.put.
 */
private static Hashtable parseProperties(Element element) {
	NodeList children = element.getChildNodes();
	Hashtable ht = new Hashtable();
	// analizza properties corrette
	for (int e = 0; e < children.getLength(); e++) {
		Node child = children.item(e);
		if (child instanceof Element) {
			Element childElement = (Element)child;
			String n = childElement.getTagName();
			if (n.equals("property")) {
				String propertyName = childElement.getAttribute("name");
				String value = childElement.getAttribute("value");
				ht.put(propertyName, value);
			}
		}
	}
	return ht;
}

	/**
	 * Restituisce l'instanza del documento xml
	 */
	private Document getDocumentInstance() {
		// Parses only once; parse errors are printed and swallowed, which leaves document null.
		if (document == null) {
			DOMParser parser = new DOMParser();
			try {
				if (filename != null)
					parser.parse(filename);
				else
					parser.parse(inputSource);
				document = parser.getDocument();
			} catch (SAXException se) {
				se.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return document;
	}
}
