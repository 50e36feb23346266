/*
 * Loads and saves order filter templates as XML. Each Template child of the root becomes one
 * OrdersFilterData, and writeOrdersTemplates turns the collection back into a Templates file. Both
 * parse overloads configure a Xerces DOM parser, pass the root element to createOrdersTemplates,
 * and return null when setup or parsing fails. The constants name the same attributes for reading
 * and writing, so changing one changes the file format both ways.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.bean.OrdersTemplates;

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

public class XMLOrdersTemplatesParser {

	// Xml tages names
	protected static final String 	TEMPLATES_TAG  			= "Templates";
	protected static final String 	TEMPLATE_TAG  			= "Template";
	protected static final String 	NAME_ATTR  				= "Name";
	protected static final String 	SYMBOL_ATTR  			= "Symbol";
	protected static final String 	PLACE_ATTR  			= "Place";
	protected static final String 	INSTRUMENT_TYPE_ATTR  	= "InstrumentType";
	protected static final String 	ORDER_NUMBER_ATTR  		= "OrderNumber";
	protected static final String 	STATUS_ATTR  			= "Status";
	protected static final String 	ACCOUNT_ATTR  			= "Account";
	protected static final String 	SIGN_ATTR  				= "Sign";


	/**
	 * Any exception from parsing, whether from a missing file or from bad markup, gives null with
	 * nothing printed. An exception thrown while building templates, such as a non-numeric
	 * OrderNumber, is outside every try and reaches the caller.
	 */
	public static OrdersTemplates parse(String fileName) {
		Document document = null;
		DOMParser parser = new DOMParser();
		try {
			// Turns validation on and external general entities off. If Xerces rejects either
			// feature, the method returns null before reading anything.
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
			// significa che tale file non esiste
			return null;
		}
		document = parser.getDocument();
		if (document != null) {
			try {
				parser.endDocument(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return createOrdersTemplates(document.getDocumentElement());			
		}
		return null;
	}
	
	/**
	 * Works like the file overload, except that parse errors are printed. After building the
	 * templates it also closes the caller's stream, so the stream cannot be reused after this
	 * call.
	 */
	public static OrdersTemplates parse(InputStream inputStream) {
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

		OrdersTemplates ordersTemplates = null;
		document = parser.getDocument();
		if (document != null) {
			ordersTemplates = createOrdersTemplates(document.getDocumentElement());			
		}
		try {
			parser.endDocument(null);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ordersTemplates;
	}
	
	/**
	 * Only the direct children of the root are visited. Text, comments and elements with other
	 * tags are skipped, and an empty root yields an empty OrdersTemplates, not null.
	 */
	public static OrdersTemplates createOrdersTemplates(Element element) {
		OrdersTemplates templates = new OrdersTemplates();
		NodeList ordersChildren = element.getChildNodes();														

		for (int i=0; i < ordersChildren.getLength(); i++) {
			Node ordersChild = ordersChildren.item(i);

			if(ordersChild instanceof Element) {
				Element childElement	= (Element) ordersChild;			

				if( TEMPLATE_TAG.equals(childElement.getTagName())) {											
					
					String templateName 	= getAttributeValue(childElement, NAME_ATTR);					
					String symbol 			= getAttributeValue(childElement, SYMBOL_ATTR);					
					String place 			= getAttributeValue(childElement, PLACE_ATTR);					
					String instType 		= getAttributeValue(childElement, INSTRUMENT_TYPE_ATTR);					
					String account 			= getAttributeValue(childElement, ACCOUNT_ATTR);					
					String status 			= getAttributeValue(childElement, STATUS_ATTR);					
					String sign 			= getAttributeValue(childElement, SIGN_ATTR);					
					String ord 				= getAttributeValue(childElement, ORDER_NUMBER_ATTR);					
					Long ordNum = null;
					// A missing or blank OrderNumber means no number. Otherwise the untrimmed text
					// is parsed, so "42" gives 42L, while " 42" or "4x" throws
					// NumberFormatException.
					if(ord != null && !ord.trim().equals("")){
						ordNum = new Long(ord);
					}
					OrdersFilterData ofd = new OrdersFilterData(symbol, place, instType, ordNum, account, status, sign);
					ofd.setTemplateName(templateName);
					templates.addTemplate(ofd);
				}	
			}
		}

		return templates;
	}

	/**
	 * Element.getAttribute returns an empty string when an attribute is absent, but this helper
	 * returns null, so absence stays visible.
	 */
	private static String getAttributeValue(Element element, String name) {
		String value = null;
		Attr attr = element.getAttributeNode(name);
		if(attr != null){
			value = attr.getValue();		
		}				
		return value;
	}


	/**
	 * Writes the templates in getTemplatesNames order, using each stored template's own name.
	 * Every exception is printed and swallowed, so the caller cannot tell whether the file was
	 * written.
	 */
	public static void writeOrdersTemplates(String configFolderPath, String clientStrategiesTemplateName, OrdersTemplates ordTemplates){

		try{
			Document docIn = new DocumentImpl();
			Element e= docIn.createElement(TEMPLATES_TAG);

			String []names 			= ordTemplates.getTemplatesNames();

			for(int i=0; names!= null && i<names.length; i++){
				Element template 	= docIn.createElement(TEMPLATE_TAG);
				OrdersFilterData ofd 	= ordTemplates.getTemplate(names[i]);
				template.setAttribute(NAME_ATTR, ofd.getTemplateName()); 
				template.setAttribute(SYMBOL_ATTR, ofd.getSymbol()); 
				template.setAttribute(PLACE_ATTR, ofd.getPlace()); 
				template.setAttribute(INSTRUMENT_TYPE_ATTR, ofd.getInstrumentType());				
				template.setAttribute(ACCOUNT_ATTR, ofd.getAccount());				
				template.setAttribute(STATUS_ATTR, ofd.getStatus());				
				template.setAttribute(SIGN_ATTR, ofd.getSign());
				// A null number is written as "", which the parser's blank check turns back into
				// null. 42 is written as "42" and read back as 42L.
				String ordNum = ofd.getOrderNumber() != null ? "" + ofd.getOrderNumber() : "";
				template.setAttribute(ORDER_NUMBER_ATTR, ordNum);				
				e.appendChild(template);

			}	

			docIn.appendChild(e);			
			FileOutputStream output = null;
			// A failed open is treated as a missing folder: configFolderPath is created and the
			// open is retried once. The retry only helps if the target file lies inside that
			// folder.
			try {
				output = new FileOutputStream(clientStrategiesTemplateName);	
			} catch (FileNotFoundException ex) {
				//ho l'eccezione perche' non c'e' la directory
				File temp = new File(configFolderPath);
				temp.mkdirs();	
				output = new FileOutputStream(clientStrategiesTemplateName);				
			}
			try {
				XMLSerializer ser = new XMLSerializer(output, null);
				ser.serialize(docIn);
			} finally {
				output.close();
			}

		}

		catch (Exception e){
			e.printStackTrace();
		}

	}
}
