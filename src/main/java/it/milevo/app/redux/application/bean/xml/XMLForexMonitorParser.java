/*
 * Reads and writes the Forex monitor composition XML: a ForexMonitorInfo root with a Version
 * attribute and a ForexMonitorComposition element whose Row children each hold one pipe-separated
 * Value string. The two parse overloads set up a validating DOMParser like the macro parser,
 * return null on failure, and pass the root to createForexOrderEntryInfo. That method collects the
 * Row values, splits each into a String array and turns the literal "null" into a null cell.
 * writeForexOrderEntryInfo does the reverse with a Xerces DOM and XMLSerializer, so a cell array
 * such as {"EURUSD", null} is written as "EURUSD|null|" and read back as the same two cells.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.ForexOrderEntryInfo;
import it.milevo.util.logging.LoggingService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Lettura e scrittura dell'xml di composizione del monitor Forex.
 */
public class XMLForexMonitorParser {
	
	/**
	 * VERSION_TAG is used as an attribute name on the root, not as a child element.
	 */
	protected static final String VERSION_TAG = "Version";
	protected static final String VALUE_ATTR = "Value";

	protected static final String FOREX_MONITOR_INFO_TAG = "ForexMonitorInfo";
	protected static final String FOREX_MONITOR_COMPOSITION_TAG = "ForexMonitorComposition";
	protected static final String FOREX_ROW_TAG = "Row";

	

	/**
	 * Effettua il parsing del file indicato.
	 *
	 * @param fileName String
	 *
	 * @return ForexOrderEntryInfo, null in caso di errore
	 *
	 */
	public static ForexOrderEntryInfo parse(String fileName) {
		// The check avoids building the message string when debug logging is off.
		if(LoggingService.getDefaultLogger().isLoggingDebug())
        	LoggingService.getDefaultLogger().logDebug(XMLWatchlistsParser.class, "ForexOrderEntryInfo ---> " + fileName);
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
			// Any parse exception returns null without logging.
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
			
			return XMLForexMonitorParser.createForexOrderEntryInfo(document.getDocumentElement());
		}
		
		return null;
	}
	
	
	/**
	 * Same as parse(String) but reads from the stream, which is closed after conversion unless
	 * parsing failed first.
	 */
	public static ForexOrderEntryInfo parse(InputStream inputStream) {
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
			InputSource is = new InputSource( inputStream );
			parser.parse( is );
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		ForexOrderEntryInfo foei = null;
		document = parser.getDocument();
		if (document != null) {
			foei = XMLForexMonitorParser.createForexOrderEntryInfo(document.getDocumentElement());
		}
		
		try {
			parser.endDocument(null);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return foei;
	}

	/**
	 * Costruisce le informazioni del monitor Forex a partire dall'elemento radice.
	 *
	 * @param element Element
	 *
	 * @return ForexOrderEntryInfo
	 *
	 */
	public static ForexOrderEntryInfo createForexOrderEntryInfo(Element element) {

		// Row Value strings in document order, before splitting.
		Vector <String>first = new Vector <String>();
		Element childElement;
		Node child;
		String attValue;
		String[] value;
		String[][] second;

		NodeList children = element.getChildNodes();
		ForexOrderEntryInfo forexInfo = new ForexOrderEntryInfo();

		//setta l'informazione relativa alla versione
		String version = element.getAttribute(VERSION_TAG);
		// getAttribute returns an empty string, not null, when Version is absent.
		forexInfo.setVersion(version);

		//Parso il file
		for (int e = 0; e < children.getLength(); e++) {
			child = children.item(e);

			if (child instanceof Element) {
				childElement = (Element) child;
				String tagName = childElement.getTagName();

				//gestisco i tag FOREX_MONITOR_COMPOSITION
				if (tagName.equals(FOREX_MONITOR_COMPOSITION_TAG))
				{
					NodeList children2 = childElement.getChildNodes();

					int e2 = 0;
					// The label lets a Row match jump straight to the next child node.
					childNodeLoop:for (; e2 < children2.getLength(); e2++) {
						child = (Node) children2.item(e2);
						if (child instanceof Element) {
							childElement = (Element) child;
							tagName = childElement.getTagName();
							//Gestisco i tag <Row>
							if (tagName.equals(FOREX_ROW_TAG)){
								attValue = childElement.getAttribute(VALUE_ATTR);
								//aggiungo le colonne dell'istrumento
								first.add(e2,attValue);
								continue childNodeLoop;
							}
						}
					}
				}
			}
		}
				
		//costruisco la mappa dell'intrumento		
		Vector<String[]> array = new Vector<String[]>();
		value = null;
		
		for (int i = 0; i < first.size(); i++) {

			// Empty tokens are skipped by StringTokenizer, so the trailing "|" the writer adds
			// produces no extra cell.
			StringTokenizer st = new StringTokenizer(first.elementAt(i), "|");

			// The token count sizes the cell array for this row.
			int count = st.countTokens();
			if (st.countTokens() != 0) {
				value = new String[count];
			}
			int j = 0;
			while (st.hasMoreTokens()) {
				String s = st.nextToken();

				// The literal "null" written for null cells is turned back into null.
				if (s.equals("null")) {
					value[j] = null;
				} else {
					value[j] = s;
				}
				j++;
			}
			array.add(i, value);
		}
		// Rows can have different lengths, so the result is a jagged array.
		second = new String[array.size()][];
		for (int i = 0; i < array.size(); i++) {
			second[i] = (String[])array.elementAt(i);
		}
		forexInfo.setInstrumentsComposition(second);
		return forexInfo;
	}

	/**
	 * Serializzazione della composizione del monitor Forex sul file indicato
	 *
	 * @param configFolderPath String
	 * @param clientMonitorCompoName String
	 * @param forexInfo ForexOrderEntryInfo
	 *
	 */
	public static void  writeForexOrderEntryInfo(String configFolderPath, String clientMonitorCompoName, ForexOrderEntryInfo forexInfo)  {
		try{
			Document docIn = new DocumentImpl();
			Element e = (Element) docIn.createElement(FOREX_MONITOR_INFO_TAG);
			e.setAttribute(VERSION_TAG, forexInfo.getVersion());
			Element monitorComposition = (Element) docIn.createElement(FOREX_MONITOR_COMPOSITION_TAG);
			String[][] forexMonitorComposition = forexInfo.getInstrumentsComposition();
			// A null composition throws here; the exception is only printed and no file is
			// written.
			for(int i=0; i<forexMonitorComposition.length; i++){

				StringBuffer sb = new StringBuffer();
				Element row = (Element) docIn.createElement(FOREX_ROW_TAG);
				for(int j=0; j<forexMonitorComposition[i].length; j++){
					if(forexMonitorComposition[i][j] != null){
						sb.append(forexMonitorComposition[i][j]);
					} else {
						sb.append("null");
					}
					// Every cell, the last included, is followed by "|"; a two-cell row gives
					// "A|B|".
					sb.append("|");
				}
				row.setAttribute(VALUE_ATTR, sb.toString());
				monitorComposition.appendChild(row);
			}
			e.appendChild(monitorComposition);
			docIn.appendChild(e);
			FileOutputStream output = null;
			try {
				// Opening can fail when the folder does not exist yet; the folder is then created
				// and the open retried once, so clientMonitorCompoName is expected to lie under
				// configFolderPath.
				output = new FileOutputStream(clientMonitorCompoName);
			} catch (FileNotFoundException ex) {
				File temp = new File(configFolderPath);
				temp.mkdirs();
				output = new FileOutputStream(clientMonitorCompoName);
			}
			// A null OutputFormat makes the serializer use its default output format.
			XMLSerializer ser = new XMLSerializer(output, null);
			ser.serialize(docIn);
			output.close();
		} catch (Exception e) {
			// All failures are only printed; the method returns normally and the caller cannot
			// tell whether the file was written.
			e.printStackTrace();
		}
	}
}
