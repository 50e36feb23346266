/*
 * Loads and saves order baskets as XML for an OrdersBasketTemplates bean. Each basket is an
 * OrdersBasket element with a name and a hidden flag, and its Order elements fill OrderBasket
 * beans. The bean keeps three lists (names, flags and OrdersBasketGroup objects).
 * createOrdersBasketTemplates fills them together and writeOrdersBaskets reads them back by index,
 * so entry i of each list describes the same basket. Both parse overloads share the same parser
 * setup and pass the root element to createOrdersBasketTemplates.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.OrderBasket;
import it.milevo.app.redux.application.bean.OrdersBasketGroup;
import it.milevo.app.redux.application.bean.OrdersBasketTemplates;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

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

public class XMLOrdersBasketParser {
	
	static protected final String							ORDERS_BASKETS_TAG				= "OrdersBaskets";
	static protected final String							ORDERS_BASKET_TAG				= "OrdersBasket";
	static protected final String							NAME_ATTR						= "Name";
	static protected final String							FLAG_ATTR						= "HiddenFlag";

	static protected final String							ORDER_TAG						= "Order";
	static protected final String							SYMBOL_ATTR						= "Symbol";
	static protected final String							QTA_ATTR						= "Qta";
	static protected final String							QTA_SPIN_ATTR					= "QtaSpin";
	static protected final String							PRICE_ATTR						= "Price";
	static protected final String							PRICE_SPIN_ATTR					= "PriceSpin";
	static protected final String							PAR_PZO_ATTR					= "ParPrice";
	static protected final String							TRADE_ACC_ATTR					= "TradeAcc";
	static protected final String							SIGN_ATTR						= "Sign";

	
	
	/**
	 * Returns null silently when a feature cannot be set, when parsing throws, or when no document
	 * was built.
	 */
	public static OrdersBasketTemplates parse(String fileName) {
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
			return createOrdersBasketTemplates(document.getDocumentElement());
		} else
			return null;
	}


	/**
	 * A missing document returns null, as in the file overload. The stream is closed only after a
	 * successful parse, because a parse failure returns before the close.
	 */
	public static OrdersBasketTemplates parse(InputStream inputStream) {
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
			OrdersBasketTemplates ordersBasketTemplates= null;
			document = parser.getDocument();
			if (document != null) ordersBasketTemplates = createOrdersBasketTemplates(document.getDocumentElement());
				
			try {
				parser.endDocument(null);
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return ordersBasketTemplates;
		
	}
	

	/**
	 * The root's own tag is not checked. Only its OrdersBasket children are read, and inside each
	 * one only Order children, so any other element is skipped.
	 */
	public static OrdersBasketTemplates createOrdersBasketTemplates(Element element) {
		OrdersBasketTemplates ordersBasketTemplates = new OrdersBasketTemplates();
		NodeList ordersBasketChildren = element.getChildNodes();
		for(int e = 0; e < ordersBasketChildren.getLength(); e++) {
			Node ordersBasketChild = ordersBasketChildren.item(e);
			if (ordersBasketChild instanceof Element) {
				Element ordersBasketChildElement = (Element)ordersBasketChild;				
				if(ORDERS_BASKET_TAG.equals(ordersBasketChildElement.getTagName())) {
					String ordersBasketName = getAttributeValue(ordersBasketChildElement, NAME_ATTR);
					String ordersBasketFlag = getAttributeValue(ordersBasketChildElement, FLAG_ATTR);
					// For example, a basket written without HiddenFlag is read back with the flag
					// "true".
					if (ordersBasketFlag == null)
						ordersBasketFlag = "true";	// default when the attribute is missing
					
					NodeList ordersChildren = ordersBasketChildElement.getChildNodes(); 
					OrdersBasketGroup ordersBasketGroup = new OrdersBasketGroup();
					for(int ee = 0; ee < ordersChildren.getLength(); ee++) {
						final Node orderChild = ordersChildren.item(ee);
						if(orderChild instanceof Element) {
							final Element orderChildElement = (Element)orderChild; 
							if(ORDER_TAG.equals(orderChildElement.getTagName())) {
								final OrderBasket orderBasket = new OrderBasket();
								orderBasket.setSymbol(getAttributeValue(orderChildElement, SYMBOL_ATTR));
								orderBasket.setQta(getAttributeValue(orderChildElement, QTA_ATTR));
								orderBasket.setPrice(getAttributeValue(orderChildElement, PRICE_ATTR));
								orderBasket.setParPrice(getAttributeValue(orderChildElement, PAR_PZO_ATTR));
								orderBasket.setTradeAcc(getAttributeValue(orderChildElement, TRADE_ACC_ATTR));
								orderBasket.setSign(getAttributeValue(orderChildElement, SIGN_ATTR));
								
								// An Order attribute that is absent leaves the matching field
								// null.
								ordersBasketGroup.addOrderBasket(orderBasket);
							}
						}
					}
					// All three lists are appended together, even for a basket with no orders or
					// no Name, so their indexes stay aligned.
					ordersBasketTemplates.addNames(ordersBasketName);
					ordersBasketTemplates.addFlag(ordersBasketFlag);
					ordersBasketTemplates.addOrderBasket(ordersBasketGroup);
				}				
			}
		}		
		return ordersBasketTemplates;
	}
	
	/**
	 * Gives null for a missing attribute and the value, possibly empty, otherwise.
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


	public static void writeOrdersBaskets(String configFolderPath, String clientOrdersBasketName,
							final OrdersBasketTemplates ordersBasketTemplates) {
		// Any exception is caught at the end and only printed. This covers a flag or group list
		// shorter than the names list, a file that cannot be opened and a serializer error.
		try {
			final Document docIn = new DocumentImpl();
			final Element ordersBasketsElement = docIn.createElement(ORDERS_BASKETS_TAG);
			// Loops over the names list and takes the flag and group at the same index, relying on
			// the alignment kept while parsing. With two names, baskets 0 and 1 are written in
			// list order.
			for (int i = 0; i < ordersBasketTemplates.getNames().size(); i++) {
				final Element ordersBasketElement = docIn.createElement(ORDERS_BASKET_TAG);
				ordersBasketElement.setAttribute(NAME_ATTR, (String)ordersBasketTemplates.getNames().get(i));
				// String.valueOf turns whatever the flag list stores into text. A Boolean true,
				// for example, is written as "true" and read back as that string.
				ordersBasketElement.setAttribute(FLAG_ATTR, String.valueOf((ordersBasketTemplates.getHiddenFlag().get(i))));
				final ArrayList ordersBasketGroups = ordersBasketTemplates.getOrdersBasketGroups();
				final  OrdersBasketGroup ordersBasketGroup = (OrdersBasketGroup)ordersBasketGroups.get(i);
				final ArrayList ordersBasket = ordersBasketGroup.getOrdersBasket();
				for(int ii = 0; ii < ordersBasket.size(); ii++) {
					// Each order gets the same six attributes the reader takes, in list order, so
					// a saved basket reads back with the same orders.
					final Element order = docIn.createElement(ORDER_TAG);
					order.setAttribute(SYMBOL_ATTR, ((OrderBasket)ordersBasket.get(ii)).getSymbol());
					order.setAttribute(QTA_ATTR, ((OrderBasket)ordersBasket.get(ii)).getQta());
					order.setAttribute(PRICE_ATTR, ((OrderBasket)ordersBasket.get(ii)).getPrice());
					order.setAttribute(PAR_PZO_ATTR, ((OrderBasket)ordersBasket.get(ii)).getParPrice());
					order.setAttribute(TRADE_ACC_ATTR, ((OrderBasket)ordersBasket.get(ii)).getTradeAcc());
					order.setAttribute(SIGN_ATTR, ((OrderBasket)ordersBasket.get(ii)).getSign());
					ordersBasketElement.appendChild(order);
				}
				ordersBasketsElement.appendChild(ordersBasketElement);
			}			
			docIn.appendChild(ordersBasketsElement);
			
			FileOutputStream output = null;
			try {
				// After FileNotFoundException the folder and its parents are created and the open
				// is tried once more. This succeeds only when that folder is the one that holds
				// the target file.
				output = new FileOutputStream(clientOrdersBasketName);
			} catch (FileNotFoundException ex) {
				File temp = new File(configFolderPath);
				temp.mkdirs();
				output = new FileOutputStream(clientOrdersBasketName);
			}
			
			try {
				final XMLSerializer ser = new XMLSerializer(output, null);
				ser.serialize(docIn);
			} finally {
				// The stream is closed in finally, so the file is released even when serialization
				// throws.
				output.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
