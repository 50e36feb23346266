/*
 * Reads and writes an instrument-list configuration as XML: a root whose SavedList child holds a
 * Value attribute and whose InstrumentsList children each pair a Name with an Instruments value.
 * Both parse overloads configure a validating Xerces DOMParser, build the tree and hand the root
 * element to createIWTickerMaxMinInstrFilter, which returns a two-slot array of the saved list
 * name and a map from list name to instrument string. writeIWTickerMaxMinInstrFilter builds the
 * same shape from a TickerMaxMinInstrFilterConfig and serializes it, so a written file reads back
 * into the same saved value and map. Parser and file errors are caught inside each method and
 * surface as a null result or a printed stack trace.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.TickerMaxMinInstrFilterConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class XMLIWTickerMaxMinInstrParser {

	/**
	 * Element and attribute names shared by the reader and the writer; both sides must use the
	 * same names or values written by one are not found by the other.
	 */
	protected static final String INSTRS_LISTS_TAG = "InstrumentsLists";
	protected static final String SAVED_TAG = "SavedList";
	protected static final String INSTRS_LIST_TAG = "InstrumentsList";
	protected static final String INSTRS_TAG = "Instruments";
	protected static final String NAME_TAG = "Name";
	protected static final String VALUE_TAG = "Value";

	/**
	 * This method parses the XML configuration document
	 * @param fileName The configuration file
	 */
	public static Object[] parse(String fileName) {
		Document document = null;
		DOMParser parser = new DOMParser();

		try {
			// Validation is switched on before parsing; if the parser rejects any of these feature
			// names, no parsing is attempted and null is returned.
			parser.setFeature("http://xml.org/sax/features/validation", true);
			// external entities are not resolved
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXNotRecognizedException nre) {
			return null;
		} catch (SAXNotSupportedException nse) {
			return null;
		}

		try // Parsing of the file...
		{
			// Any exception from parsing, such as a file that cannot be read, yields null without
			// printing anything.
			parser.parse(fileName);
		} catch (Exception e) {
			return null;
		}

		document = parser.getDocument();

		if (document != null) {
			try {
				// endDocument is called after the tree has been taken; an exception here is only
				// printed and the tree is still converted.
				parser.endDocument(null);
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			return createIWTickerMaxMinInstrFilter(document.getDocumentElement());
		}

		return null;
	}

	public static Object[] parse(InputStream inputStream) {
		Document document = null;
		DOMParser parser = new DOMParser();

		try {
			parser.setFeature("http://xml.org/sax/features/validation", true);
			// external entities are not resolved
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXNotRecognizedException nre) {
			return null;
		} catch (SAXNotSupportedException nse) {
			return null;
		}

		try // Parsing of the file...
		{
			// Unlike the file-name overload, a parse failure here prints its stack trace before
			// returning null.
			parser.parse(new InputSource(inputStream));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Object[] listInstrHolder = null;
		document = parser.getDocument();

		if (document != null) {
			listInstrHolder = createIWTickerMaxMinInstrFilter(document.getDocumentElement());
		}

		try {
			parser.endDocument(null);
			// The caller's stream is closed here once the tree has been converted, so it cannot be
			// read again afterwards.
			inputStream.close();
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return listInstrHolder;
	}

	/**
	 * Walks only the direct children of the root. Each InstrumentsList adds one map entry from its
	 * Name and Instruments children; a later SavedList, or a repeated list name, overwrites the
	 * earlier value. Slot 0 of the result is the saved list name, null when no SavedList exists,
	 * and slot 1 is the HashMap, which may be empty.
	 */
	public static Object[] createIWTickerMaxMinInstrFilter(Element element) {
		NodeList instrListsChildrens = element.getChildNodes();
		String savedList = null;
		HashMap<String, String> listInstrMap = new HashMap<String, String>();

		for (int i = 0; i < instrListsChildrens.getLength(); i++) {
			Node child = instrListsChildrens.item(i);

			if ((child instanceof Element)) {
				Element childElement = (Element) child;
				if (childElement != null) {

					String elementTagName = childElement.getTagName();
					if (elementTagName.equals(INSTRS_LIST_TAG)) {
						NodeList instrListChildrens = childElement.getChildNodes();
						String listName = null;
						String instrList = null;

						for (int y = 0; y < instrListChildrens.getLength(); y++) {
							Node child2 = instrListChildrens.item(y);
							if ((child2 instanceof Element)) {
								Element child2Element = (Element) child2;
								if (child2Element.getTagName().equals(NAME_TAG)) {
									listName = getAttributeValue(child2Element, VALUE_TAG);
								} else if (child2Element.getTagName().equals(INSTRS_TAG)) {
									instrList = getAttributeValue(child2Element, VALUE_TAG);
								}
							}
						}

						// Both values come from getAttributeValue, which gives an empty string
						// rather than null, so an entry is skipped only when the Name or
						// Instruments child is missing; e.g. a list holding only Name Value="A"
						// adds nothing, while one whose Instruments child lacks a Value attribute
						// maps A to an empty string.
						if ((listName != null) && (instrList != null)) {
							listInstrMap.put(listName, instrList);
						}

					} else if (elementTagName.equals(SAVED_TAG)) {
						savedList = getAttributeValue(childElement, VALUE_TAG);
					}
				}
			}
		}

		return new Object[] {savedList, listInstrMap};
	}

	/**
	 * Returns the attribute text, or an empty string when the attribute is absent; the helper of
	 * the same name in XMLIWTickerParser returns null instead.
	 */
	private static String getAttributeValue(Element element, String name) {
		String value = "";
		Attr attr = element.getAttributeNode(name);
		if (attr != null) {
			value = attr.getValue();
		}
		return value;
	}

	/**
	 * Writes the IWTicker maxmin configuration
	 * @param clientIWTickerInfosName
	 */
	public static void writeIWTickerMaxMinInstrFilter(String configFolderPath, String clientIWTickerInfosName, TickerMaxMinInstrFilterConfig instrEditorConfig) {
		// Writes a SavedList element only when the saved name is non-empty, then one
		// InstrumentsList per dynamic list name in array order, each with the instruments text
		// returned by getFormattedDynamicInstruments for that name.
		try {
			Document docIn = new DocumentImpl();
			Element e = docIn.createElement(INSTRS_LISTS_TAG);

			String savedList = instrEditorConfig.getSavedList();
			if ((savedList != null && !savedList.isEmpty())) {
				Element iwtNode = docIn.createElement(SAVED_TAG);
				iwtNode.setAttribute(VALUE_TAG, savedList);
				e.appendChild(iwtNode);
			}

			for (int i = 0; instrEditorConfig != null && i < instrEditorConfig.getDynamicLists().length; i++) {
				Element instrumentsListNode = docIn.createElement(INSTRS_LIST_TAG);
				Element nameElement = docIn.createElement(NAME_TAG);
				String listName = instrEditorConfig.getDynamicLists()[i];
				nameElement.setAttribute(VALUE_TAG, listName);
				Element instrumentElement = docIn.createElement(INSTRS_TAG);
				instrumentElement.setAttribute(VALUE_TAG, instrEditorConfig.getFormattedDynamicInstruments(listName));

				instrumentsListNode.appendChild(nameElement);
				instrumentsListNode.appendChild(instrumentElement);

				e.appendChild(instrumentsListNode);
			}

			docIn.appendChild(e);

			// prepare le fichier en sortie
			FileOutputStream output = null;
			try {
				// Opening fails with FileNotFoundException when the target's folder does not
				// exist; the folder is then created with mkdirs and the open retried once, and a
				// second failure falls through to the outer catch.
				output = new FileOutputStream(clientIWTickerInfosName);
			} catch (FileNotFoundException ex) {
				File temp = new File(configFolderPath);
				temp.mkdirs();
				output = new FileOutputStream(clientIWTickerInfosName);
			}
			try {
				// A null output format makes the serializer use its default settings; the finally
				// block closes the file even when serialization throws.
				XMLSerializer ser = new XMLSerializer(output, null);

				ser.serialize(docIn);
			} finally {
				output.close();
			}
		} catch (Exception e) {
			// Every error, including a failed retry of the open, ends here and is only printed, so
			// the caller gets no signal of the failure.
			e.printStackTrace();
		}

	}

}
