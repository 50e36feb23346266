/*
 * Persists watchlist templates as XML. Each Template element pairs a name with a TableFormat
 * child, read and written by XMLTableFormatWriter, and an optional FontsColors child, handled by
 * XMLFontsColorsParser. The parse overloads build a validating DOM parser and pass the root to
 * createWatchlistsTemplate. writeWatchlistTemplates builds the same layout from a
 * WatchlistTemplates and saves it. The root's Version attribute decides whether font and colour
 * data is read at all.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WatchlistTemplates;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.XMLTableFormatWriter;
import it.milevo.util.logging.LoggingService;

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

public class XMLWatchlistTemplatesParser {

	// Xml tags names
	public static final String TEMPALTES_TAG  	= "Templates";
	public static final String TEMPALTE_TAG      = "Template";
	protected static final String TABLEFORMAT_TAG  	= "TableFormat";
	protected static final String FONT_AND_COLOR_TAG = "FontsColors";
	protected static final String VALUE_ATTR  	= "Value";
	protected static final String NAME_ATTR  	= "Name";
	protected static final String VERSION_TAG  	= "Version";


	/**
	 * Logs the file name when debug logging is on. Returns null without printing anything if setup
	 * or parsing fails.
	 */
	public static WatchlistTemplates parse(String fileName) {

		if(LoggingService.getDefaultLogger().isLoggingDebug()){
			LoggingService.getDefaultLogger().logDebug(XMLWatchlistsParser.class, "WatchlistsCompositions ---> "+  fileName );
		}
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
			return createWatchlistsTemplate(document.getDocumentElement());			
		}
		return null;
	}
	
	/**
	 * Parse errors are printed and give null. After a successful parse the caller's stream is
	 * closed here.
	 */
	public static WatchlistTemplates parse(InputStream inputStream) {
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

		WatchlistTemplates wc = null;
		document = parser.getDocument();
		if (document != null) {
			wc = createWatchlistsTemplate(document.getDocumentElement());			
		}
		try {
			parser.endDocument(null);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wc;
	}
	
	/**
	 * Scans only direct Template children of the root and their own direct children. Unknown tags
	 * at either level are ignored.
	 */
	public static WatchlistTemplates createWatchlistsTemplate(Element element) {
		
		WatchlistTemplates templates = new WatchlistTemplates();

		NodeList children = element.getChildNodes();	

		String version		= element.getAttribute(VERSION_TAG);		
		
		// getAttribute returns "" for a missing Version, so a missing or blank value leaves the
		// WatchlistTemplates default in place.
		if(version != null && version.trim().length() != 0)
			templates.setVersion(version);
		
		for (int i=0; i < children.getLength(); i++) {
			Node child = children.item(i);

			if(child instanceof Element) {
				Element childElement	= (Element) child; 
				String name	= childElement.getTagName();

				if(name.equals(TEMPALTE_TAG)) {

					String templateName = getAttributeValue(childElement, NAME_ATTR);
					ClientTableFormat ctf =null;
					TableGraphics tg = null;

					NodeList childrenElement = childElement.getChildNodes();

					for(int j = 0; j < childrenElement.getLength(); j++)
					{			
						Node childOfTemplate = childrenElement.item(j);

						if(childOfTemplate instanceof Element) {
							Element templateChildElement = (Element)childOfTemplate;

							String childTagName	= templateChildElement.getTagName();
							
							// If a template holds several TableFormat children, each one is parsed
							// and the last one wins.
							if(childTagName.equals(TABLEFORMAT_TAG) ) {					
								ctf = XMLTableFormatWriter.parseClientTableFormat(templateChildElement);

							}else if(childTagName.equals(FONT_AND_COLOR_TAG) && version != null && version.trim().length() != 0 ) {
								tg = XMLFontsColorsParser.createTableGraphics(templateChildElement, new TableGraphics());
							}
						}
					}
					// A template is kept only when it has both a Name and a parsed TableFormat.
					// The graphics may still be null, for example when no FontsColors child is
					// present.
					if(templateName != null && ctf != null)
						templates.setTemplate(templateName, ctf, tg);
				}
			}
		}

		return templates;
	}

	/**
	 * Writes every named template in getTemplatesNames order under a root carrying the current
	 * version. Any exception is printed and swallowed.
	 */
	public static void writeWatchlistTemplates(String configFolderPath, String clientWatchlistTemplatesName, WatchlistTemplates wlt){

		try{
			Document docIn = new DocumentImpl();
			Element e= docIn.createElement(TEMPALTES_TAG);
			e.setAttribute(VERSION_TAG, wlt.getVersion());

			String []names = wlt.getTemplatesNames();			

			for(int i=0; names!= null && i<names.length; i++){
				Element wl = docIn.createElement(TEMPALTE_TAG);
				wl.setAttribute(NAME_ATTR, names[i]);

				ClientTableFormat ctf = wlt.getClientWLTableFormat(names[i]);
				Element ctfNode = null;
				if(ctf != null){
					ctfNode = docIn.createElement(TABLEFORMAT_TAG);
					XMLTableFormatWriter.createClientTableFormatElement(docIn, ctfNode, ctf);
				}
				TableGraphics tg = wlt.getWLTableGraphics(names[i]);
				Element fontColor = null;
				if(tg != null){
					fontColor = docIn.createElement(FONT_AND_COLOR_TAG);
					XMLFontsColorsParser.createFontsAndColorsNodes(docIn, fontColor, tg);
				}
				// FontsColors is placed before TableFormat, which the parser accepts in either
				// order. A template without a table format is written but dropped when read back.
				if(fontColor != null)
					wl.appendChild(fontColor);
				if(ctfNode != null)
					wl.appendChild(ctfNode);
				
				e.appendChild(wl);
			}	

			docIn.appendChild(e);			
			FileOutputStream output = null;
			try {
				// A failed open leads to creating configFolderPath and one retry. A second failure
				// goes to the outer catch.
				output = new FileOutputStream(clientWatchlistTemplatesName);	
			} catch (FileNotFoundException ex) {
				//ho l'eccezione perche' non c'e' la directory
				File temp = new File(configFolderPath);
				temp.mkdirs();	
				output = new FileOutputStream(clientWatchlistTemplatesName);				
			}
			XMLSerializer ser = new XMLSerializer(output, null);
			try {
				ser.serialize(docIn);
			} finally {
				output.close();
			}

		}

		catch (Exception e){
			e.printStackTrace();
		}

	}
	
	private static String getAttributeValue(Element element, String name) {
		String value = null;
		Attr attr = element.getAttributeNode(name);
		if (attr != null)
			value = attr.getValue();
		return value;
	}
}
