/*
 * Reads and writes a chart configuration as XML. The root element carries a version attribute and
 * has two children, one for templates and one for preferred charts. Each child stores its Name and
 * Params values as "|"-separated lists that are paired by position, and the template child also
 * stores a default template name. Reading parses a file into a DOM tree and walks the root's
 * element children into an IWChartInfo. Writing builds the same structure from an IWChartInfo and
 * serializes it to a file.
 */
package it.milevo.app.redux.table.tableformat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Legge e scrive in formato XML la configurazione dei grafici IW
 * (template e grafici preferiti).
 */
public class XMLIWChartInfoParser
{
	/**
	 * Versione dell'XML
	 */
	protected static final String VERSION = "0.0";

	 /**
	 * Nome attributo file XML
	 */
	protected static final String NAME_ATTR = "Name";
	
	/**
	 * Nome attributo file XML
	 */
	protected static final String PARAMS_ATTR = "Params";
	
	/**
	 * Nome attributo file XML
	 */
	protected static final String VERSION_ATTR = "Version";
	
	/**
	 * Nome attributo file XML
	 */
	protected static final String DEFAULT_ATTR = "Default";	
	
	/**
	 * Tag file XML
	 */
	protected static final String CHART_INFO_TAG = "IWChartInfo";
	
	/**
	 * Tag file XML
	 */
	protected static final String IW_CHART_TAG = "IWCharts";
	
	/**
	 * Tag file XML
	 */
	protected static final String IW_TEMPLATES_TAG = "IWTemplates";

	/**
	 * Legge la configurazione dei grafici dal file XML indicato.
	 * @param fileName file da leggere
	 * @return la configurazione letta, oppure null se il documento non e' disponibile
	 * @throws SAXException
	 * @throws IOException
	 */
	public static IWChartInfo parseIWChartInfo(String fileName) throws SAXException, IOException {
		Document document = null;
		DOMParser parser = new DOMParser();
		
		// validazione, senza risoluzione di entita' esterne
		try {
			// Validation is turned on and external general and parameter entities are turned off.
			// A parser that does not recognise or support one of these features is silently
			// accepted, so the features set before it stay in effect.
			parser.setFeature("http://xml.org/sax/features/validation", true);
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXNotRecognizedException e) {
		}
		catch (SAXNotSupportedException e) {
		}
		parser.parse(fileName);
		document = parser.getDocument();
		if (document != null) {
			try {
				// Any failure while ending the document is only printed, and the root is still
				// converted.
				parser.endDocument(null);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return parseIWChartInfo(document.getDocumentElement());
		}
		
		// Null is returned only when the parser produced no document.
		return null;
	}
	
	/**
	 * Costruisce la configurazione dei grafici a partire dall'elemento radice.
	 * @param element elemento radice
	 * @return la configurazione letta
	 */
	public static IWChartInfo parseIWChartInfo(Element element) {
		// Null when the root has no Version attribute, because getAttributeValue goes through the
		// attribute node. The plain getAttribute call used below returns an empty string instead.
		String 		version = getAttributeValue(element, VERSION_ATTR);
        NodeList    node;

        node = element.getChildNodes();
        
        String[] preferedIWChartsName 	= null;
        String[] preferedIWChartsPar 	= null;
        
        String[] templIWChartsName 		= null;
        String[] templIWChartsPar 		= null;
        
        String defaultTemplate			= null;
        
        // Only element children are inspected, so whitespace text between tags is skipped. If a
        // tag appears twice, the later one replaces the arrays built from the earlier one.
        for (int i = 0; i < node.getLength(); i++) {
			Node child = node.item(i);
			if (!(child instanceof Element))
				continue;

			Element elem = (Element) child;
			String name = elem.getTagName();

			if (name.equals(IW_TEMPLATES_TAG)) {
				String names = elem.getAttribute(NAME_ATTR);
				String params = elem.getAttribute(PARAMS_ATTR);
				// DOM getAttribute returns "" for a missing attribute, so a file written without
				// Default reads back as an empty string rather than null.
				defaultTemplate = elem.getAttribute(DEFAULT_ATTR);

				// StringTokenizer drops empty tokens and keeps the newline the writer puts before
				// each "|". For example, "A\n|B" yields "A\n" and "B", which trim() turns into "A"
				// and "B".
				StringTokenizer stkNames = new StringTokenizer(names, "|");
				StringTokenizer stkPar = new StringTokenizer(params, "|");

				int count = stkNames.countTokens();
				// With zero names both arrays stay null and the loop below never runs.
				if (stkNames.countTokens() != 0) {
					templIWChartsName = new String[count];
					templIWChartsPar = new String[count];
				}

				int idx = 0;
				while (stkNames.hasMoreTokens()) {
					templIWChartsName[idx] = stkNames.nextToken().trim();
					// A Params token is taken for every Name token, so Params must hold at least
					// as many tokens as Name or nextToken throws NoSuchElementException.
					templIWChartsPar[idx] = stkPar.nextToken().trim();
					idx++;
				}
			}
			else if (name.equals(IW_CHART_TAG))
			{
				String 			names = 		elem.getAttribute(NAME_ATTR);
				String 			params = 		elem.getAttribute(PARAMS_ATTR);
				
				StringTokenizer stkNames = new StringTokenizer(names, "|");
				StringTokenizer stkPar = 	new StringTokenizer(params, "|");
				
				int count = stkNames.countTokens();
				if (stkNames.countTokens() != 0)
				{
					preferedIWChartsName = new String[count];
					preferedIWChartsPar = new String[count];
				}

				int idx = 0;
				while (stkNames.hasMoreTokens()) 
				{
					preferedIWChartsName[idx] = stkNames.nextToken().trim();
					preferedIWChartsPar[idx] = stkPar.nextToken().trim();
					idx++;
				}
			}
		}
		
		IWChartInfo chart = new IWChartInfo();
		chart.setVersion(version);
		chart.setPreferedIWChartsNames(preferedIWChartsName);
		chart.setPreferedIWChartsParam(preferedIWChartsPar);
		chart.setTemplatesIWChartsNames(templIWChartsName);
		chart.setTemplatesIWChartsParam(templIWChartsPar);
		chart.setDefaultTemplate(defaultTemplate);
		
		return chart;
	}

	/**
	 * Scrive la configurazione dei grafici su file XML.
	 * @param fileName file da scrivere
	 * @param chartInfo configurazione da salvare
	 */
	public static void writeIWChartInfo(String fileName, IWChartInfo chartInfo) {
		try {
			Document docIn = new DocumentImpl();
			// elemento root
			Element elemRoot = docIn.createElement(CHART_INFO_TAG);
			// The version written is always the class constant, not the version held by chartInfo.
			elemRoot.setAttribute(VERSION_ATTR, VERSION);
			
			// templates
			Element IWTempl = docIn.createElement(IW_TEMPLATES_TAG);
			String[] templIWName = 		chartInfo.getTemplatesIWChartsNames();
			String[] templIWParam = 	chartInfo.getTemplatesIWChartsParam();
			
			StringBuffer sbTemp = new StringBuffer();
			StringBuffer sbParam = new StringBuffer();
			
			for (int i = 0; templIWName != null && i < templIWName.length; i++) 
			{
				// Null names are skipped, but the parameter at the same index is appended
				// unchecked, and a null parameter appends the text "null".
				if(templIWName[i] != null)
				{
					sbTemp.append(templIWName[i]);
					sbParam.append(templIWParam[i]);
					
					// A separator follows every written entry except the one at the last index.
					// For names {"A","B"} and params {"p","q"}, this gives Name "A\n|B" and Params
					// "p\n|q".
					if(i + 1 < templIWName.length) 
					{
						sbTemp.append("\n|"); 
						sbParam.append("\n|");
					}
				}
			}			
			IWTempl.setAttribute(NAME_ATTR, sbTemp.toString());
			IWTempl.setAttribute(PARAMS_ATTR, sbParam.toString());

			String defaultTempl = chartInfo.getDefaultTemplate();

			// When there is no default template the attribute is left out, and reading the file
			// back gives "" for it.
			if(defaultTempl != null)
				IWTempl.setAttribute(DEFAULT_ATTR, defaultTempl);
			
			elemRoot.appendChild(IWTempl);
			
			// grafici preferiti
			Element IWChart = docIn.createElement(IW_CHART_TAG);
			String[] chartsIWName = 		chartInfo.getPreferedIWChartsNames();
			String[] chartsIWParam = 		chartInfo.getPreferedIWChartsParam();
			
			sbTemp = new StringBuffer();
			sbParam = new StringBuffer();
			
			for (int i = 0; chartsIWName != null && i < chartsIWName.length; i++) 
			{
				if(chartsIWName[i] != null)
				{
					sbTemp.append(chartsIWName[i]);
					sbParam.append(chartsIWParam[i]);
					
					if(i + 1 < chartsIWName.length) 
					{
						sbTemp.append("\n|"); 
						sbParam.append("\n|");
					}
				}
			}			
			IWChart.setAttribute(NAME_ATTR, sbTemp.toString());
			IWChart.setAttribute(PARAMS_ATTR, sbParam.toString());

			elemRoot.appendChild(IWChart);
			// aggiungo radice
			docIn.appendChild(elemRoot);

			FileOutputStream fout = null;
			fout = new FileOutputStream(fileName);
			try {
				XMLSerializer ser = new XMLSerializer(fout, null);
				ser.serialize(docIn);
			}
			finally {
				// The finally block closes the stream even if serialization fails. The outer catch
				// then prints the error, so the caller gets no sign that the write failed.
				fout.close();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Restituisce il valore dell'attributo indicato, oppure null se assente.
	 * @param element elemento
	 * @param name nome dell'attributo
	 * @return valore dell'attributo oppure null
	 */
	private static String getAttributeValue(Element element, String name) {
		String value = null;
		// Going through the attribute node lets a missing attribute be told apart from one that is
		// present but empty.
		Attr attr = element.getAttributeNode(name);
		if (attr != null) {
			value = attr.getValue();
		}
		return value;
	}
}
