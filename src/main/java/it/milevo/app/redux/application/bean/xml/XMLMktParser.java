/*
 * Reads an XML file or stream into a Vector of StrutturaWL beans, one for each child element of
 * the root, each holding an id and a list of names. Both parse overloads set up a validating
 * Xerces DOMParser the same way and then pass the root element to createStruttWL.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.StrutturaWL;

import java.io.InputStream;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class XMLMktParser {

	/**
	 * Returns null when a feature cannot be set, when parsing fails (the stack trace is printed
	 * first) or when no document is produced.
	 */
	public static Vector parse(String fileName) {
		Document document = null;
		DOMParser parser = new DOMParser();
			try {
				parser.setFeature("http://xml.org/sax/features/validation", true);
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (SAXNotRecognizedException nre) {
				return null;
			} catch (SAXNotSupportedException nse) {
				return null;
			}

			try {
				parser.parse(fileName);
				
			} catch (Exception e) {
				e.printStackTrace();

				return null;
			}

			document = parser.getDocument();
			if (document != null) {
				try {
					parser.endDocument(null);
				} catch (Exception e) {
					e.printStackTrace();

				}
				return createStruttWL(document.getDocumentElement());
			} else
				return null;
	
	
	}

	/**
	 * Unlike the file overload, a missing document gives an empty Vector instead of null. The
	 * stream is closed here only after a successful parse. When parsing throws, the method returns
	 * null before it reaches the close, so the caller still owns the stream.
	 */
	public static Vector parse(InputStream inputStream) {
		Document document = null;
		DOMParser parser = new DOMParser();
		
			try {
				parser.setFeature("http://xml.org/sax/features/validation", true);
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (SAXNotRecognizedException nre) {
				return null;
			} catch (SAXNotSupportedException nse) {
				return null;
			}

			try {
				parser.parse(new InputSource(inputStream));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			Vector watchlist= new Vector();
			document = parser.getDocument();
			if (document != null) {
				watchlist= createStruttWL(document.getDocumentElement());
			}
			
			try {
				parser.endDocument(null);
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return watchlist;
		
	}
	

	/**
	 * Tag names are not checked at either level. Every child element of the root becomes one
	 * entry, and every element inside it adds its value attribute to the watch names, or null when
	 * that attribute is missing. For example, a child with id "X" that holds two elements with
	 * value "A" and "B" gives one StrutturaWL with country "X" and names A, B.
	 */
	public static Vector createStruttWL(Element element) {
		Vector vettore= new Vector();
		NodeList children = element.getChildNodes();
		for (int e = 0; e < children.getLength(); e++) {
			Node child = children.item(e);
			
		
			if(child instanceof Element){
				Element childElement= (Element)child;
				String attribute=getAttributeValue(childElement,"id");
				StrutturaWL struttura= new StrutturaWL();
				struttura.setCountry(attribute);
				NodeList childrens = childElement.getChildNodes();
				for (int i = 0; i < childrens.getLength(); i++) {
					Node childs = childrens.item(i);
					if (childs instanceof Element) {

						Element childsElement = (Element) childs;
							
						String att=getAttributeValue(childsElement,"value");
						struttura.getWatchNames().add(att);
						
						
					}
				}
				
				vettore.add(struttura);
				
			
			
			}
		}
		return vettore;
	
	}
	
	
	

	private static String getAttributeValue(Element element, String name) {
		String value;
		Attr attr;

		value = null;
		attr = element.getAttributeNode(name);
		if (attr != null)
			value = attr.getValue();
		return value;
	}

}
