/*
 * Static helpers that read DOM attributes and build a Document with Xerces from a file name or a
 * stream. The one-argument parseDocument overloads delegate with validation turned on. The
 * two-argument overloads create a fresh parser for each call, request the validation feature and
 * return the parsed tree, passing parse errors on to the caller.
 */
package it.milevo.app.redux.misc;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public abstract class XMLUtil {
	
	/**
	 * Restituisce i valori di un attributo di tipo lista.
	 * Non valido se la lista di valori non puo' essere parsata
	 * correttamente.
	 */
	public static String[] getAttributeValues(Element element, String name) {
		String valuesS = element.getAttribute(name);
		// StringTokenizer splits on whitespace, so a space inside one value must be written as a
		// backtick, which is turned back into a space below; for example "a`b c" gives {"a b",
		// "c"}. A missing attribute reads as an empty string and yields an empty array.
		StringTokenizer st = new StringTokenizer(valuesS);
		int valuesCount = st.countTokens();
		String[] values = new String[valuesCount];
		for (int v = 0; v < valuesCount; v++) {
			values[v] = ((String)st.nextElement()).replace('`', ' ');
		}
		return values;
	}

	/**
	 * Restituisce il valori dell' attributo. Se l'attributo non e' mai
	 * stato settato restituisce null.
	 */
	public static String getAttributeValue(Element element, String name) {
		String value = element.getAttribute(name);
		// DOM returns an empty string for an absent attribute, so an attribute set explicitly to
		// empty is also reported as null.
		return ((value.length() == 0) ? null : value);
	}
	
	public static Document parseDocument(String fileName) throws SAXException, IOException {
		return parseDocument(fileName, true);		
	}

	public static Document parseDocument(InputStream inputStream) throws SAXException, IOException {
		return parseDocument(inputStream, true);		
	}
		
	public static Document parseDocument(String fileName, boolean validationEnabled) throws SAXException, IOException {
		// inizializza il parser
		DOMParser parser = new DOMParser();
		// imposta validazione
		try {
			// A parser that rejects the feature falls into the empty catches and parses without
			// validation.
			parser.setFeature("http://xml.org/sax/features/validation", validationEnabled);
		}
		catch (SAXNotRecognizedException e1) {}
		catch (SAXNotSupportedException e2) {}
		// fa il parsing
		parser.parse(fileName);
		// restituisce l'oggetto Document
		return parser.getDocument();
	}

	public static Document parseDocument(InputStream inputStream, boolean validationEnabled) throws SAXException, IOException {
		// inizializza il parser
		DOMParser parser = new DOMParser();
		// imposta validazione
		try {
			parser.setFeature("http://xml.org/sax/features/validation", validationEnabled);
		}
		catch (SAXNotRecognizedException e1) {}
		catch (SAXNotSupportedException e2) {}
		// fa il parsing
		parser.parse(new InputSource(inputStream));
		// restituisce l'oggetto Document
		return parser.getDocument();
	}
}
