package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.ForexWatchlistComposition;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.XMLTableFormatWriter;
import it.milevo.util.logging.LoggingService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.NumberFormat;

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

/**
 * 
 * Parser XML for the FOREXWL Stores information about the composition of Forex Watchlists and their table format
 * 
 */

public class XMLForexWatchlistsParser {
	/** Tag version for watchlists composition. */
	protected final static String VERSION_TAG = "Version";
	/** Root tag for Watchlists */
	protected final static String WATCHLISTS_TAG = "Watchlists";
	/** Watchlist tag name */
	protected final static String WATCHLIST_TAG = "Watchlist";


	/** Tag (for watchlist table) table format. */
	protected final static String TABLEFORMAT_TAG = "TableFormat";
	/** Instruments tag name. */
	protected final static String INSTRUMENTS_TAG = "Instruments";

	protected final static String VISIBLE_TAG = "Visible";
	/** Value attribute name. */
	protected final static String VALUE_ATTR = "Value";	

	/**
	 * Parses the watchlist composition file. Optionally, it also parses the
	 * table format for the current watchlist.
	 * @param fileName watchlists composition file.
	 * @param decimalFmt the NumberFormat for prices and quantities
	 * @return the current forex watchlist configuration.
	 */
	public static ForexWatchlistComposition parse (String fileName, NumberFormat decimalFmt)
	{
		if(LoggingService.getDefaultLogger().isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(XMLWatchlistsParser.class, "ForexWatchlistComposition ---> " + fileName);
		}		
		Document document = null;
		DOMParser parser = new DOMParser();
		try
		{
			// Validation is turned on, and external general entities are not expanded, so entity
			// references to outside files are not pulled into the document.
			parser.setFeature("http://xml.org/sax/features/validation", true);
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		}
		catch (SAXNotRecognizedException nre)
		{
			// If the parser rejects either feature, nothing is parsed and the caller gets null,
			// the same as for a missing or unreadable file.
			return null;
		}
		catch (SAXNotSupportedException nse)
		{
			return null;
		}
		try
		{
			parser.parse(fileName);
		}
		catch (Exception e)
		{
			// Any exception from parsing gives null. This overload prints no stack trace; the
			// stream overload does.
			return null;
		}
		document = parser.getDocument();
		if (document != null)
		{
			try
			{
				// A failure in endDocument is only printed. The document already built is still
				// turned into a composition.
				parser.endDocument(null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return createForexWatchlistComposition(document.getDocumentElement(), decimalFmt);
		}
		return null;
	}

	public static ForexWatchlistComposition parse (InputStream inputStream, NumberFormat decimalFmt)
	{
		Document document = null;
		DOMParser parser = new DOMParser();
		try
		{
			parser.setFeature("http://xml.org/sax/features/validation", true);
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		}
		catch (SAXNotRecognizedException nre)
		{
			return null;
		}
		catch (SAXNotSupportedException nse)
		{
			return null;
		}
		try
		{
			parser.parse(new InputSource(inputStream));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		ForexWatchlistComposition fwc = null;
		document = parser.getDocument();
		if (document != null)
		{
			fwc = createForexWatchlistComposition(document.getDocumentElement(), decimalFmt);
		}
		try
		{
			parser.endDocument(null);
			// The caller's stream is closed here, after the composition has been built. A close
			// failure is only printed and the composition is still returned.
			inputStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return fwc;
	}
	/**
	 * Creates the forex watchlist composition and parses the instruments. Optionally, it also parses the
	 * table format for the current watchlist. 
	 * @param element the root element of the input stream.
	 * @param decimalFmt the NumberFormat for prices and quantities
	 * @return the current forex watchlist composition.
	 */
	public static ForexWatchlistComposition createForexWatchlistComposition(Element element, NumberFormat decimalFmt)
	{
		ForexWatchlistComposition composition = new ForexWatchlistComposition(decimalFmt);
		NodeList children = element.getChildNodes();
		// DOM getAttribute returns an empty string, not null, when the attribute is absent. So the
		// version is never null here.
		String WLversion=element.getAttribute (VERSION_TAG);
		composition.setVersion(WLversion);
		Node child;
		for (int e = 0; e < children.getLength(); e++)
		{
			child = children.item(e);
			if (child instanceof Element)
			{
				Element childElement = (Element) child;
				String name = childElement.getTagName();
				// Only Watchlist children of the root are read; other elements are ignored. Each
				// Watchlist that has Instruments calls setComposition again, in document order.
				if (name.equals(WATCHLIST_TAG)) {
					String param=null;
					ClientTableFormat ctf=null;
					TableGraphics tg=null;
					String templateName=null;
					NodeList childrenElement = childElement.getChildNodes();
					for (int e2 = 0; e2 < childrenElement.getLength(); e2++) {
						Node child2 = childrenElement.item(e2);
						if (child2 instanceof Element) {
							Element childElement2 = (Element) child2;
							String name2 = childElement2.getTagName();
							if (name2.equals(INSTRUMENTS_TAG))
							{
								// If a Watchlist holds more than one Instruments or TableFormat
								// element, the last one of each wins.
								param = getAttributeValue(childElement2, VALUE_ATTR);

							}
							else if (name2.equals(TABLEFORMAT_TAG)) {

								// Parses the watchlist table format.
								ctf = XMLTableFormatWriter.parseClientTableFormat(childElement2);

							}
						}
					}
					// A Watchlist without an Instruments element is skipped entirely, even if it
					// has a TableFormat. The table format is applied only together with a
					// composition.
					if(param!=null) {
						composition.setComposition(param);
						if(ctf!=null)
							composition.setClientWLTableFormat(ctf);
					}

				}
			}
		}
		return composition;
	}

	/**
	 * Gets the value of the specified attribute of an element. If the attribute
	 * is not present, the method returns null.
	 * @param element the element containing the attribute.
	 * @param name the attribute's name.
	 * @return the attribute's value or null if the attribute is not present.
	 */
	private static String getAttributeValue (Element element, String name)
	{
		String value = null;
		Attr attr = element.getAttributeNode(name);
		if (attr != null)
		{
			value = attr.getValue();
		}
		return value;
	}

	public static void writeForexWatchlistComposition(String configFolderPath, String clientWatchlistCompoName,ForexWatchlistComposition fwlc) {

		try {
			Document docIn = new DocumentImpl();
			Element e = docIn.createElement("Watchlists");
			e.setAttribute("Version", fwlc.getVersion());
			Element fwl=docIn.createElement("Watchlist");

			Element instrumentsNode=docIn.createElement("Instruments");
			String[] composition = fwlc.getComposition();
			StringBuffer sb = new StringBuffer();
			// Joins the instruments with "|". A null entry still gets its separator, so the
			// segment count is kept: {"A", null, "B"} gives "A||B". A null array gives an empty
			// Value.
			for(int j=0; composition != null && j<composition.length; j++) {
				if (composition[j] != null){
					sb.append(composition[j]);
				}
				if (j != (composition.length)-1) {
					sb.append("|");
				}
			}
			instrumentsNode.setAttribute("Value", sb.toString());
			fwlc.getClientTableFormat();
			fwl.appendChild(instrumentsNode);

			e.appendChild(fwl);

			docIn.appendChild(e);

			// create output stream
			FileOutputStream output = null;
			try {
				// If the file cannot be opened, the config folder is created and the open is tried
				// once more. This assumes the file lies inside configFolderPath. A second failure
				// goes to the outer catch and is only printed.
				output = new FileOutputStream(clientWatchlistCompoName);
			}
			catch(FileNotFoundException ex) {
				File temp=new File(configFolderPath);
				temp.mkdirs();
				output = new FileOutputStream(clientWatchlistCompoName);				
			}

			// serialization of the document
			XMLSerializer ser = new XMLSerializer(output, null);			
			ser.serialize(docIn);
			output.close();

		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}

}
