/*
 * Stores order-history filter templates as XML, where each Template element under the root carries
 * a name and the filter fields of one OrdersHistoryFilterData. Both parse overloads set up a
 * validating Xerces DOMParser and pass the root to createOrdersHistoryTemplates, which builds one
 * filter per Template and adds it to an OrdersHistoryTemplates. writeOrdersHistoryTemplates does
 * the reverse. It writes dates as decimal text and absent dates as empty strings, which the reader
 * turns back into null.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.OrdersHistoryFilterData;
import it.milevo.app.redux.application.bean.OrdersHistoryTemplates;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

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

public class XMLOrdersHistoryTemplatesParser {
	
	static protected final String							TEMPLATES_TAG					= "Templates";
	static protected final String							TEMPLATE_TAG					= "Template";

	static protected final String							NAME_ATTR						= "Name";
	static protected final String							SYMBOL_ATTR						= "Symbol";
	static protected final String							STATUS_ATTR						= "Status";
	static protected final String							ACCOUNT_ATTR					= "Account";
	static protected final String							SIGN_ATTR						= "Sign";
	static protected final String							FROM_DATE_ATTR					= "FromDate";
	static protected final String							TO_DATE_ATTR					= "ToDate";

	
	
	/**
	 * Returns null when a feature cannot be set, when parsing throws (nothing is printed) or when
	 * no document was built. A date value that is not a number raises an exception that passes
	 * through this method.
	 */
	public static OrdersHistoryTemplates parse(String fileName) {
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
			return null;
		}

		document = parser.getDocument();
		if (document != null) {
			try {
				parser.endDocument(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return createOrdersHistoryTemplates(document.getDocumentElement());
		} else
			return null;
	}


	/**
	 * The stream is closed only after a successful parse. A parse failure returns null first and
	 * leaves the stream open for the caller.
	 */
	public static OrdersHistoryTemplates parse(InputStream inputStream) {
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
			OrdersHistoryTemplates ordersHTemplates = null;
			document = parser.getDocument();
			if (document != null) ordersHTemplates = createOrdersHistoryTemplates(document.getDocumentElement());
				
			try {
				parser.endDocument(null);
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return ordersHTemplates;
		
	}
	

	public static OrdersHistoryTemplates createOrdersHistoryTemplates(Element element) {
		
		OrdersHistoryTemplates ordersHistoryTemplates = new OrdersHistoryTemplates();
		
		NodeList ordersChildren = element.getChildNodes();
		
		for(int e = 0; e < ordersChildren.getLength(); e++) {
			
			Node ordersChild = ordersChildren.item(e);
			
			if (ordersChild instanceof Element) {
				
				Element childElement = (Element)ordersChild;				
				
				// The root tag is not checked, and children other than Template are ignored.
				if(TEMPLATE_TAG.equals(childElement.getTagName())) {
		
					final String templateName = getAttributeValue(childElement, NAME_ATTR);

					final String symbol = getAttributeValue(childElement, SYMBOL_ATTR);
					final String account = getAttributeValue(childElement, ACCOUNT_ATTR);
					final String status = getAttributeValue(childElement, STATUS_ATTR);
					final String sign = getAttributeValue(childElement, SIGN_ATTR);

					final String from = getAttributeValue(childElement, FROM_DATE_ATTR);
					Long fromDate = null;
					// A missing or blank date stays null. Other text goes through new Long, so
					// "42" becomes 42, and a non-numeric value throws NumberFormatException out of
					// this method.
					if (from != null && !from.trim().equals("") )
						fromDate = new Long(from);

					final String to = getAttributeValue(childElement, TO_DATE_ATTR);
					Long toDate = null;
					if (to != null && !to.trim().equals("") )
						toDate = new Long(to);
					
					OrdersHistoryFilterData ofd = new OrdersHistoryFilterData (symbol, status, account, sign
																				, fromDate, toDate);
					ofd.setTemplateName(templateName);
					
					ordersHistoryTemplates.addTemplate(ofd);
								
				}				
			}
		}		

		return ordersHistoryTemplates;
	}
	
	/**
	 * Gives null when the attribute is absent.
	 */
	private static String getAttributeValue(Element element, String name) {
		String value;
		Attr attr;

		value = null;
		attr = element.getAttributeNode(name);
		if (attr != null)
			value = attr.getValue();
		return value;
	}


	public static void writeOrdersHistoryTemplates(String configFolderPath, String clientStrategiesTemplateName,
							final OrdersHistoryTemplates ordHTemplates) {
		
		// Every failure, such as a null filter for a listed name or a file that cannot be created,
		// is caught at the end and only printed.
		try {
			final Document docIn = new DocumentImpl();
			final Element e = docIn.createElement(TEMPLATES_TAG);

			String []names = ordHTemplates.getTemplatesNames();
			
			// A null names array writes a Templates element with no children.
			for (int i = 0; names != null && i < names.length; i++) {
				final Element template = docIn.createElement(TEMPLATE_TAG);

				OrdersHistoryFilterData ofd = ordHTemplates.getTemplate(names[i]);
				
				// The Name attribute comes from the filter's own template name, not from names[i],
				// and parsing reads that attribute back.
				template.setAttribute( NAME_ATTR, ofd.getTemplateName());
								
				template.setAttribute(SYMBOL_ATTR, ofd.getSymbol());
				template.setAttribute(ACCOUNT_ATTR, ofd.getAccount());
				template.setAttribute(STATUS_ATTR, ofd.getStatus());
				template.setAttribute(SIGN_ATTR, ofd.getSign());

				// A null date is written as an empty string instead of being left out, and the
				// reader treats blank as null. A filter with no start date therefore reads back
				// with a null fromDate, while 42 is written as "42".
				String fromDate = ofd.getFromDate() != null ? ofd.getFromDate() + "" : "";
				template.setAttribute(FROM_DATE_ATTR, fromDate);
				String toDate = ofd.getToDate() != null ? ofd.getToDate() + "" : "";
				template.setAttribute(TO_DATE_ATTR, toDate);
								
				e.appendChild(template);
			}
			
			docIn.appendChild(e);
			
			FileOutputStream output = null;
			try {
				// If the file cannot be opened, the folder and its parents are created and the
				// open is retried once, which helps only when that folder holds the file.
				output = new FileOutputStream(clientStrategiesTemplateName);
			} catch (FileNotFoundException ex) {
				File temp = new File(configFolderPath);
				temp.mkdirs();
				output = new FileOutputStream(clientStrategiesTemplateName);
			}
			
			try {
				final XMLSerializer ser = new XMLSerializer(output, null);
				ser.serialize(docIn);
			} finally {
				// The stream is closed in finally, so the file handle is freed even if
				// serialization throws.
				output.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
