/*
 * Reads and writes portfolio filter conditions as XML, one PortfolioFilter element per condition
 * under a PortfolioFilters root. It uses the same parser setup and error handling as the other
 * template parsers. The parse overloads pass the root element to createPortfolioFilterCondition,
 * which returns a plain array. writePortfolioFilterCondition serializes such an array back to a
 * file, keeping the same four lowercase attribute names.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.PortfolioFilterCondition;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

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

public class XMLPortfolioFilterConditionParser {

	// Xml tages names
	protected static final String PORTAFOLIO_FILTERS_TAG	= "PortfolioFilters";
	protected static final String PORTAFOLIO_FILTER_TAG  	= "PortfolioFilter";
	protected static final String FILTER_NAME_ATTR  		= "name";
	protected static final String ACCOUNTS_ATTR  			= "accounts";
	protected static final String MARKET_ATTR  				= "markets";
	protected static final String FILTER_TYPE_ATTR  		= "filterType";
	

	/**
	 * Returns null if the feature setup or the parse fails, and parse exceptions are not printed.
	 */
	public static PortfolioFilterCondition[] parse(String fileName) {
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
			return createPortfolioFilterCondition(document.getDocumentElement());			
		}
		return null;
	}
	
	/**
	 * Parse errors are printed before returning null. On success the stream is closed after the
	 * array is built.
	 */
	public static PortfolioFilterCondition[] parse(InputStream inputStream) {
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

		PortfolioFilterCondition[] pfcArray = null;
		document = parser.getDocument();
		if (document != null) {
			pfcArray = createPortfolioFilterCondition(document.getDocumentElement());			
		}
		try {
			parser.endDocument(null);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pfcArray;
	}
	
	/**
	 * Collects matching direct children in document order, then copies them into an array of
	 * exactly that size. A root without PortfolioFilter children therefore gives an empty array,
	 * not null.
	 */
	public static PortfolioFilterCondition[] createPortfolioFilterCondition(Element element) {		

		PortfolioFilterCondition[] pfcArray = null;
		
		NodeList children = element.getChildNodes();														

		Vector pfcVector = new Vector();
		for (int i=0; i < children.getLength(); i++) {
			Node child = children.item(i);
			
			if(child instanceof Element) {
				Element childElement	= (Element) child;			
								
				if( PORTAFOLIO_FILTER_TAG.equals(childElement.getTagName()) ) {

					// An absent attribute reaches the setters as null rather than as an empty
					// string.
					String pfFilterName 	= getAttributeValue(childElement, FILTER_NAME_ATTR);
					String accountsStr 	= getAttributeValue(childElement, ACCOUNTS_ATTR);					
					String marketsStr 	= getAttributeValue(childElement, MARKET_ATTR);
					String filterTypeStr	= getAttributeValue(childElement, FILTER_TYPE_ATTR);
					
					PortfolioFilterCondition pfc=new PortfolioFilterCondition();
					pfc.setTabDescription(pfFilterName);
					pfc.setAccountIdsStr(accountsStr);
					pfc.setMarketsStr(marketsStr);
					pfc.setFilterType(filterTypeStr);
					pfcVector.add(pfc);
				}	
			}
		}
		
		pfcArray = new PortfolioFilterCondition[pfcVector.size()];
		for (int i=0;i<pfcVector.size();i++){
			pfcArray[i] = (PortfolioFilterCondition) pfcVector.elementAt(i);
		}
		
		return pfcArray;
	}


	private static String getAttributeValue(Element element, String name) {
		String value = null;
		Attr attr = element.getAttributeNode(name);
		if(attr != null){
			value = attr.getValue();		
		}				
		return value;
	}


	/**
	 * Builds the whole document in memory before opening the file. If pfcArray is null, the length
	 * check throws before any file is touched, and the outer catch only prints the exception.
	 */
	public static void writePortfolioFilterCondition(String configFolderPath, String clientPortfolioFilterConditionName, PortfolioFilterCondition[] pfcArray){

		try{
			Document docIn = new DocumentImpl();
			Element element = docIn.createElement(PORTAFOLIO_FILTERS_TAG);

			// Array order becomes element order, and the parser reads the elements back in that
			// same order.
			for(int i=0; i<pfcArray.length; i++){
				Element pfElement 	= docIn.createElement(PORTAFOLIO_FILTER_TAG);
				pfElement.setAttribute(FILTER_NAME_ATTR, pfcArray[i].getTabDescription());
				pfElement.setAttribute(ACCOUNTS_ATTR, pfcArray[i].getAccountIdsStr());				
				pfElement.setAttribute(MARKET_ATTR, pfcArray[i].getMarketsStr());	
				pfElement.setAttribute(FILTER_TYPE_ATTR, pfcArray[i].getFilterType());							
				element.appendChild(pfElement);
			}	

			docIn.appendChild(element);			
			FileOutputStream output = null;
			// If the open fails, configFolderPath is created and the open is tried once more. A
			// second failure goes to the outer catch.
			try {
				output = new FileOutputStream(clientPortfolioFilterConditionName);	
			} catch (FileNotFoundException ex) {
				//ho l'eccezione perche' non c'e' la directory
				File temp = new File(configFolderPath);
				temp.mkdirs();	
				output = new FileOutputStream(clientPortfolioFilterConditionName);				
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
