/*
 * Reads XML in two layouts through a validating Xerces DOM parser. parse loads a file whose root
 * holds Watchlist elements, each with rtkCodes children carrying exchange, basket and symbols
 * values in CDATA, and returns them as a BasketsComposition. parseWatchlist reads a stream whose
 * Watchlist elements carry Name and Instruments attributes, and stores each list of numeric
 * instrument ids under its name in the given result and cache dictionaries. Both paths try to turn
 * off expansion of external general entities before parsing.
 */
package it.milevo.app.redux.server.util;

import it.milevo.app.redux.sharedobjects.BasketsComposition;

import java.io.InputStream;
import java.util.Dictionary;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Parser per il file xml delle combinazioni di panieri e delle watchlist
 */

public class XMLBasketParser {

	protected static final String VERSION_TAG = "Version";
	protected static final String FONT_COLOR_VER_TAG = "fontColorVersion";
	protected static final String WATCHLISTS_TAG = "watchlists";
	protected static final String COUNTRY_TAG = "Country";
	protected static final String WATCHLIST_TAG = "Watchlist";

	protected static final String TABLEFORMAT_TAG = "TableFormat";
	protected static final String NAME_TAG = "Name";
	protected static final String INSTRUMENTS_TAG = "Instruments";
	protected static final String FONT_AND_COLOR_TAG = "FontsColor";
	protected static final String VISIBLE_TAG = "Visible";
	protected static final String VALUE_ATTR = "Value";
	protected static final String OE_BAR_ATTR = "Bar";
	protected static final String TEMPLATE_NAME_ATTR = "template";
	
	protected static final String RTK_CODES_TAG = "rtkCodes";
	protected static final String EXCH_NAME_TAG = "exchName";
	protected static final String EXCH_CODE_TAG = "exchCode";
	protected static final String BASKET_NAME_TAG = "basketName";
	protected static final String BASKET_CODE_TAG = "basketCode";		
	protected static final String SYMBOLS_TAG = "symbols";

	/**
	 * parser del file xml
	 * 
	 * @param fileName
	 * @return BasektsCoposition coi dati necessari
	 */
	public static BasketsComposition parse(String fileName) {
		Document document = null;
		DOMParser parser = new DOMParser();

		// documenter parser should always validate documents
		try {
			// Validation is required here: if the parser does not recognize or support the
			// feature, nothing is parsed and null is returned.
			parser.setFeature("http://xml.org/sax/features/validation", true);
		} catch (SAXNotRecognizedException nre) {
			return null;
		} catch (SAXNotSupportedException nse) {
			return null;
		}
		// non espande le entita' esterne
		try {
			// Disabling external general entities is best effort; when the feature is refused,
			// parsing still goes ahead.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXNotRecognizedException nre) {
		} catch (SAXNotSupportedException nse) {
		}
		try {
			// Any exception thrown while parsing is printed and turns into a null result.
			parser.parse(fileName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		document = parser.getDocument();
		if (document != null) {
			try {
				// endDocument is called after the DOM has been taken. An exception from it is only
				// printed, and the composition is still built.
				parser.endDocument(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return loadBasketComposition(document.getDocumentElement());
		}
		return null;
	}

	public static void parseWatchlist(InputStream inputStream,
			Dictionary result, Dictionary cache) {

		Document document = null;
		DOMParser parser = new DOMParser();
		// documenter parser should always validate documents
		try {
			// Unlike parse, a parser that refuses validation here is used anyway.
			parser.setFeature("http://xml.org/sax/features/validation", true);
		} catch (SAXNotRecognizedException nre) {
		} catch (SAXNotSupportedException nse) {
		}
		// non espande le entita' esterne
		try {
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXNotRecognizedException nre) {
		} catch (SAXNotSupportedException nse) {
		}

		try {
			// A parse exception is only printed; whatever document the parser then returns is
			// still processed when not null.
			parser.parse(new InputSource(inputStream));
		} catch (Exception e) {
			e.printStackTrace();
		}
		document = parser.getDocument();
		if (document != null) {
			createWatchlistsComposition(document.getDocumentElement(), result,
					cache);
		}
		try {
			// The caller's stream is closed here, after the watchlists are read. An exception from
			// endDocument skips the close.
			parser.endDocument(null);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String getAttributeValue(Element element, String attributeName) {
		String value = null;
		// Returns null when the attribute is absent, which lets callers tell a missing Name or
		// Instruments from an empty one.
		Attr attr = element.getAttributeNode(attributeName);
		if (attr != null) {
			value = attr.getValue();
		}
		return value;
	}

	public static void createWatchlistsComposition(Element element,
			Dictionary result, Dictionary cache) {

		Node currentNode;
		Element currentElement;
		String name;

		// Only direct Element children of the root named exactly Watchlist are read. Tag matching
		// is case-sensitive, unlike in loadBasketComposition.
		NodeList children = element.getChildNodes();
		for (int e = 0; e < children.getLength(); e++) {
			currentNode = children.item(e);
			if (currentNode instanceof Element) {
				currentElement = (Element) currentNode;
				name = currentElement.getTagName();
				if (name.equals(WATCHLIST_TAG)) {

					String wlname = null;
					String param = null;
					NodeList childrenElement = currentElement
							.getChildNodes();

					for (int e2 = 0; e2 < childrenElement.getLength(); e2++) {
						Node currentNode2 = childrenElement.item(e2);
						if (currentNode2 instanceof Element) {
							Element currentElement2 = (Element) currentNode2;
							String name2 = currentElement2.getTagName();

							// nome watchlist
							if (name2.equals(NAME_TAG)) {
								wlname = getAttributeValue(currentElement2,
										VALUE_ATTR);
							} else if (name2.equals(INSTRUMENTS_TAG)) {
								param = getAttributeValue(currentElement2, VALUE_ATTR);
							}
						}
					}

					// A Watchlist lacking either attribute is skipped entirely, leaving any
					// existing entry for that name untouched.
					if (wlname != null && param != null) {
						// Tokens are split on '|', and any token that does not parse as an int is
						// dropped, so "12|abc|7" yields [12, 7]. An empty Value gives an empty
						// array.
						StringTokenizer st = new StringTokenizer(param, "|");
						Vector vector = new Vector();
						int i = 0;
						String item = null;
						while (st.hasMoreElements()) {
							boolean valid = true;
							item = st.nextToken();
							if (item != null) {
								Integer id = null;
								try {
									id = new Integer(Integer.parseInt(item));
								} catch (Exception ex) {
									valid = false;
								}
								if (valid) {
									vector.add(id);
								}
							}
							i++;
						}
						Number array[] = new Number[vector.size()];
						for (int j = 0; j < vector.size(); j++) {
							array[j] = (Number) vector.elementAt(j);
						}
						
						// The same array object is put in both dictionaries, and a repeated
						// watchlist name replaces the earlier entry.
						if (result != null) {
							result.put(wlname, array);
						}
						if (cache != null) {
							cache.put(wlname, array);
						}
					}
				}
			}
		}
	}

	public static BasketsComposition loadBasketComposition(Element element) {
		BasketsComposition compositions = new BasketsComposition();
		String basketName;
		String basketId;
		String exchangeName;
		String exchangeId;
		String param;

		Node currentNode;
		Element currentElement;
		String name;
		Node currentNode2;
		Node currentNode3;
		Element currentElement2;
		Element currentElement3;
		String name2;
		String name3;
		String value3;
		
		// Tag names in this layout are matched ignoring case, so watchlist or RTKCODES are
		// accepted too.
		NodeList children = element.getChildNodes(); //lista Watchlist
		for (int e = 0; e < children.getLength(); e++) {
			currentNode = children.item(e);
			if (currentNode instanceof Element) {
				currentElement = (Element) currentNode;
				name = currentElement.getTagName();
				if (name.equalsIgnoreCase(WATCHLIST_TAG)) {
					// Fields are reset for each Watchlist, so values never carry over between
					// baskets. A field whose tag is missing reaches addBasket as null.
					basketName = null;
					basketId = null;
					exchangeName = null;
					exchangeId = null;
					param = null;
					
					NodeList childrenElement = currentElement.getChildNodes(); //lista rtkCodes
					for (int e2 = 0; e2 < childrenElement.getLength(); e2++) {
						currentNode2 = childrenElement.item(e2);
						if (currentNode2 instanceof Element) {
							currentElement2 = (Element) currentNode2;
							name2 = currentElement2.getTagName();
							if (name2.equalsIgnoreCase(RTK_CODES_TAG)) {
								
								NodeList childrenElement3 = currentElement2.getChildNodes();
								// Within rtkCodes, each child element's tag names the field its
								// value fills. Unknown tags are ignored, and when there are
								// several rtkCodes blocks, the later value overwrites the earlier
								// one.
								for (int e3 = 0; e3 < childrenElement3.getLength(); e3++) { //lista valori
									currentNode3 = childrenElement3.item(e3);
									if (currentNode3 instanceof Element) {
										currentElement3 = (Element) currentNode3;
										name3 = currentElement3.getTagName();
										currentNode3.getNodeType();
										currentNode3.getNodeValue();
										
										NodeList childrenElement4 = currentElement3.getChildNodes();
										for (int e4 = 0; e4 < childrenElement4.getLength(); e4++) { //lista valori
											Node currentNode4 = childrenElement4.item(e4);
											// Only CDATA sections supply values: text written
											// outside CDATA is ignored and leaves the field null.
											// If an element has several CDATA sections, the last
											// one wins.
											if (currentNode4 instanceof CDATASection) {
												CDATASection cd = (CDATASection) currentNode4;
												cd.getData();
												value3 = cd.getNodeValue();
												
												if (name3.equalsIgnoreCase(EXCH_CODE_TAG) && value3 != null) {
													exchangeId = value3;
												} else if (name3.equalsIgnoreCase(EXCH_NAME_TAG) && value3 != null) {
													exchangeName = value3;
												} else if (name3.equalsIgnoreCase(BASKET_CODE_TAG) && value3 != null) {
													basketId = value3;
												} else if (name3.equalsIgnoreCase(BASKET_NAME_TAG) && value3 != null) {
													basketName = value3;
												} else if (name3.equalsIgnoreCase(SYMBOLS_TAG) && value3 != null) {
													param = value3;
												} 									
												
											}
										}
									}
								}
							}
						}
					}
					// One basket per Watchlist, added once all its rtkCodes children are read.
					compositions.addBasket(basketName, basketId, exchangeName,
							exchangeId, param);
				}
			}
		}
		return compositions;
	}

}
