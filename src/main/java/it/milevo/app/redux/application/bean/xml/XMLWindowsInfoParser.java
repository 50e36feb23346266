/*
 * Reads and writes two XML files with the Xerces DOM parser and serializer: a window layout file
 * rooted at Windows and an initialization file rooted at Info. The parse methods build a DOM tree,
 * and createWindowsInfo or parseInitializationInfo walks it into WindowsInfo or InitializationInfo
 * beans. createWindowInfo turns each Window element, and recursively each LinkedWindow inside it,
 * into a WindowInfo. The write methods build a fresh DOM from the beans and serialize it to a
 * file. Both directions rely on the shared tag constants and on '|' as the separator inside
 * multi-value attributes.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.ForexOrderEntryInfo;
import it.milevo.app.redux.application.bean.InitializationInfo;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.bean.WindowsInfo;

import java.awt.Dimension;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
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
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class XMLWindowsInfoParser {
	/**
	 * Element and attribute names shared by readers and writers; a reader only finds what the
	 * matching writer emitted under the same name, so renaming one constant changes how existing
	 * files are read.
	 */
	protected static final String WINDOWS_TAG = "Windows";
	protected static final String WINDOW_TAG = "Window";
	protected static final String LINKED_WINDOW_TAG = "LinkedWindow";
	protected static final String INFO_TAG = "Info";
	/**
	 * Element holding the preferred desk paths; the reader keeps at most four of them.
	 */
	protected static final String PREFERED_DESK = "MultiDesk";

	protected static final String NAME_TAG = "Name";
	protected static final String SIZE_TAG = "Size";
	protected static final String LOCATE_TAG = "Locate";
	protected static final String IS_ICON_TAG = "IsIcon";
	protected static final String PARAMETERS_TAG = "Parameters";
	protected static final String CHART_PARMS_ATTR = "Params";
	protected static final String COLUMNS_TAG = "Columns";
	protected static final String COLUMNS_SIZE_TAG = "ColumnsSize";
	protected static final String TOOLBAR_ATTR = "toolbar";
	protected static final String VALUE_ATTR = "Value";
	protected static final String WIDTH_ATTR = "w";
	protected static final String HIGHT_ATTR = "h";
	protected static final String X_LOCTION_ATTR = "x";
	protected static final String Y_LOCATION_ATTR = "y";
	protected static final String DEFAULT_ATTR = "Default";
	protected static final String VERSION_ATTR = "Version";

	protected static final String CHART_TAG = "Charts";
	protected static final String ALLARM_TAG = "Allarms";
	protected static final String PERSONAL_ALLARM_TAG = "PersonalAllarms";
	protected static final String MASTER_ALARM_TAG = "MasterAlarms";

	protected static final String CLOCK_TAG = "Clock";

	protected static final String IW_CHART_TAG = "IWCharts";

	protected static final String IW_TEMPLATES_TAG = "IWTemplates";

	// forex monitor
	protected static final String FOREX_MONITOR_COMPOSITION_TAG = "ForexMonitorComposition";
	protected static final String FOREX_ROW_TAG = "Row";

	/**
	 * Parses a layout from a stream; returns null only when the parser yields no document, and in
	 * that branch it also ends the parse and closes the stream, logging any failure there instead
	 * of throwing it.
	 */
	static public WindowsInfo parse(InputStream inputStream, String version)
			throws SAXException, IOException {
		Document document = null;
		DOMParser parser = new DOMParser();
		try {
			// Turns on DTD validation and turns off expansion of external general entities; if the
			// parser does not know a feature, the exception is ignored and parsing goes on with
			// its defaults.
			parser.setFeature("http://xml.org/sax/features/validation", true);
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXNotRecognizedException e) {
		} catch (SAXNotSupportedException e) {
		}
		WindowsInfo wi = null;
		parser.parse(new InputSource(inputStream));
		document = parser.getDocument();
		if (document != null) {
			wi = createWindowsInfo(document.getDocumentElement(), version);
		} else {
			try {
				parser.endDocument(null);
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return wi;
	}

	/**
	 * Same as the stream version but parses a file name or URI; returns null when no document is
	 * produced, otherwise the WindowsInfo built from the root element.
	 */
	static public WindowsInfo parse(String fileName, String version)
			throws SAXException, IOException {
		Document document = null;
		DOMParser parser = new DOMParser();
		try {
			parser.setFeature("http://xml.org/sax/features/validation", true);
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXNotRecognizedException e) {
		} catch (SAXNotSupportedException e) {
		}

		parser.parse(fileName);
		document = parser.getDocument();
		if (document != null) {
			try {
				// Errors from ending the parse are only printed, so a document that was already
				// produced is still converted and returned.
				parser.endDocument(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return createWindowsInfo(document.getDocumentElement(), version);
		}
		return null;

	}

	/**
	 * Parses the initialization file the same way and hands its root element to
	 * parseInitializationInfo, returning null when no document is produced.
	 */
	static public InitializationInfo parseInitialization(String fileName)
			throws SAXException, IOException {
		Document document = null;
		DOMParser parser = new DOMParser();
		try {
			parser.setFeature("http://xml.org/sax/features/validation", true);
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXNotRecognizedException e) {
		} catch (SAXNotSupportedException e) {
		}
		parser.parse(fileName);
		document = parser.getDocument();
		if (document != null) {
			try {
				parser.endDocument(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parseInitializationInfo(document.getDocumentElement());
		}
		return null;
	}

	/**
	 * Builds the window set from the root Windows element: reads size, offset, toolbar flag and
	 * Version from root attributes, then adds one WindowInfo for each direct Window child in
	 * document order; other children are ignored.
	 */
	public static WindowsInfo createWindowsInfo(Element element, String version) {
		WindowsInfo windowsInfo = new WindowsInfo();
		WindowInfo window;
		Element child;
		NodeList children = element.getChildNodes();
		Node node;

		String WIversion = element.getAttribute(VERSION_ATTR);
		windowsInfo.setVersion(WIversion);
		String w = element.getAttribute(WIDTH_ATTR);
		String h = element.getAttribute(HIGHT_ATTR);
		int witdh = 0;
		int height = 0;
		// Missing attributes come back from getAttribute as empty strings and leave the value at
		// 0; a present but non-numeric value throws NumberFormatException.
		if (w.length() != 0)
			witdh = (new Integer(w)).intValue();
		if (h.length() != 0)
			height = (new Integer(h)).intValue();
		// The dimension is only set when both sides are non-zero, e.g. w="800" with no h leaves
		// the bean's own default dimension.
		if (witdh != 0 && height != 0) {
			windowsInfo.setDimension(witdh, height);
		}

		String xOffset = element.getAttribute(X_LOCTION_ATTR);
		String yOffset = element.getAttribute(Y_LOCATION_ATTR);
		int x = 0;
		int y = 0;
		if (xOffset.length() != 0)
			x = (new Integer(xOffset)).intValue();
		if (yOffset.length() != 0)
			y = (new Integer(yOffset)).intValue();
		windowsInfo.setXOffset(x);
		windowsInfo.setYOffset(y);

		String tool = element.getAttribute(TOOLBAR_ATTR);
		// Only an explicit "0" turns the toolbar off; a missing attribute reads as "" and so
		// counts as on, matching the "1"/"0" the writer emits.
		boolean isToolbarOn = !tool.equals("0");
		windowsInfo.setToolbarOn(isToolbarOn);
		for (int e = 0; e < children.getLength(); e++) {
			node = children.item(e);
			if (node instanceof Element) {
				child = (Element) node;

				String name = child.getTagName();
				if (name.equals(WINDOW_TAG)) {
					// Windows receive the root's Version attribute; an empty one makes
					// createWindowInfo convert old '-' separators to '|'.
					window = createWindowInfo(child, WIversion);
					windowsInfo.setWindow(window);
				}
			}
		}
		return windowsInfo;
	}

	/**
	 * Collects the initialization settings from the Info root's direct children by tag name, then
	 * copies them into a new InitializationInfo. A tag that holds one value and appears twice
	 * keeps the last occurrence, while alarm tags add to their lists. A missing tag leaves its
	 * field null, except the four-slot preferred desk array and the alarm arrays, which are always
	 * set and may be empty.
	 */
	public static InitializationInfo parseInitializationInfo(Element element) {
		Element child;
		NodeList children = element.getChildNodes();
		Node node;

		String[] lastFiles = null;

		// Fixed at four slots; missing desks stay null, e.g. Value="a|b" gives
		// {"a","b",null,null}.
		String[] preferedDesk = new String[4];
		String[] preferedChartsName = null;
		String[] preferedChartsPar = null;
		String[] preferedIWChartsName = null;
		String[] preferedIWChartsPar = null;

		String[] templIWChartsName = null;
		String[] templIWChartsPar = null;
		String defaultTemplate = null;

		// Alarm values are gathered here first because their count is only known after the walk,
		// then copied into arrays or a table.
		Vector<String> allarms = new Vector<String>();
		Vector<String> masterAllarms = new Vector<String>();
		Vector<String> personalAllarms = new Vector<String>();
		Vector<String> forexInfo = new Vector<String>();

		String clockPar = null;

		Element personalAllarmChild = null;
		for (int e = 0; e < children.getLength(); e++) {
			node = children.item(e);
			if (node instanceof Element) {
				Element alarmChild;
				child = (Element) node;
				String name = child.getTagName();
				// Alarm containers hold children with the same tag, e.g. <Allarms><Allarms
				// Value="..."/></Allarms>; only children whose tag matches their container are
				// read, each contributing its Value.
				if (name.equals(MASTER_ALARM_TAG)) {
					NodeList children2 = child.getChildNodes();
					for (int e2 = 0; e2 < children2.getLength(); e2++) {
						node = children2.item(e2);
						if (node instanceof Element) {
							alarmChild = (Element) node;
							String name2 = alarmChild.getTagName();
							if (name2.equals(MASTER_ALARM_TAG)) {
								masterAllarms.add(alarmChild
										.getAttribute(VALUE_ATTR));
							}
						}
					}

				} else if (name.equals(ALLARM_TAG)) {
					NodeList children2 = child.getChildNodes();
					for (int e2 = 0; e2 < children2.getLength(); e2++) {
						node = children2.item(e2);
						if (node instanceof Element) {
							alarmChild = (Element) node;
							String name2 = alarmChild.getTagName();
							if (name2.equals(ALLARM_TAG)) {
								allarms.add(alarmChild.getAttribute(VALUE_ATTR));
							}
						}
					}
				} else if (name.equals(PERSONAL_ALLARM_TAG)) {
					NodeList children3 = child.getChildNodes();
					for (int i = 0; i < children3.getLength(); i++) {
						node = children3.item(i);
						if (node instanceof Element) {
							personalAllarmChild = (Element) node;
							String name3 = personalAllarmChild.getTagName();
							if (name3.equals(PERSONAL_ALLARM_TAG)) {
								personalAllarms
										.add(personalAllarmChild
												.getAttribute(VALUE_ATTR));
							}
						}
					}
				} else if (name.equals(CLOCK_TAG)) {
					// Single-value elements read attributes from the current child; a later
					// duplicate overwrites an earlier one.
					child = (Element) children.item(e);
					clockPar = child.getAttribute(VALUE_ATTR);
				} else if (name.equals(WINDOWS_TAG)) {
					child = (Element) children.item(e);
					String files = child.getAttribute(VALUE_ATTR);

					// Splits the path list on '|' with empty tokens dropped, e.g. "a||b|" gives
					// {"a","b"}; an empty Value leaves lastFiles null because the array is only
					// created for a non-zero token count.
					StringTokenizer st = new StringTokenizer(files, "|");
					int count = st.countTokens();
					if (st.countTokens() != 0) {
						lastFiles = new String[count];
					}
					int i = 0;
					while (st.hasMoreTokens()) {
						lastFiles[i] = st.nextToken();
						i++;
					}
				} else if (name.equals(PREFERED_DESK)) {
					child = (Element) children.item(e);
					String files = child.getAttribute(VALUE_ATTR);
					StringTokenizer st = new StringTokenizer(files, "|");
					st.countTokens();
					// Tokens beyond the fourth are ignored, so "a|b|c|d|e" keeps a to d.
					for (int i = 0; st.hasMoreTokens() && i < 4; i++) {
						preferedDesk[i] = st.nextToken();
					}
				} else if (name.equals(CHART_TAG)) {
					child = (Element) children.item(e);
					String names = child.getAttribute(NAME_TAG);
					String params = child.getAttribute(CHART_PARMS_ATTR);

					// Names and params are paired by position: each name token pulls the next
					// param token, so Params must hold at least as many tokens as Name, or
					// nextToken throws NoSuchElementException.
					StringTokenizer st = new StringTokenizer(names, "|");
					StringTokenizer st2 = new StringTokenizer(params, "|");
					int count = st.countTokens();
					if (st.countTokens() != 0) {
						preferedChartsName = new String[count];
						preferedChartsPar = new String[count];
					}
					int i = 0;
					while (st.hasMoreTokens()) {
						preferedChartsName[i] = st.nextToken();
						preferedChartsPar[i] = st2.nextToken();
						i++;
					}
				} else if (name.equals(IW_TEMPLATES_TAG)) {
					child = (Element) children.item(e);
					String names = child.getAttribute(NAME_TAG);
					String params = child.getAttribute(CHART_PARMS_ATTR);

					// Read as a plain attribute: when absent it becomes an empty string, not null.
					defaultTemplate = child.getAttribute(DEFAULT_ATTR);

					StringTokenizer st = new StringTokenizer(names, "|");
					StringTokenizer st2 = new StringTokenizer(params, "|");
					int count = st.countTokens();
					if (st.countTokens() != 0) {
						templIWChartsName = new String[count];
						templIWChartsPar = new String[count];
					}
					int i = 0;
					while (st.hasMoreTokens()) {
						templIWChartsName[i] = st.nextToken();
						templIWChartsPar[i] = st2.nextToken();
						i++;
					}
				} else if (name.equals(IW_CHART_TAG)) {
					child = (Element) children.item(e);
					String names = child.getAttribute(NAME_TAG);
					String params = child.getAttribute(CHART_PARMS_ATTR);

					StringTokenizer st = new StringTokenizer(names, "|");
					StringTokenizer st2 = new StringTokenizer(params, "|");
					int count = st.countTokens();
					if (st.countTokens() != 0) {
						preferedIWChartsName = new String[count];
						preferedIWChartsPar = new String[count];
					}
					int i = 0;
					while (st.hasMoreTokens()) {
						preferedIWChartsName[i] = st.nextToken();
						preferedIWChartsPar[i] = st2.nextToken();
						i++;
					}
				} 
			}
		}

		// Arrays and strings are passed to the bean as built; null means the matching tag was
		// absent or empty.
		InitializationInfo info = new InitializationInfo();
		new ForexOrderEntryInfo();
		info.setLastDesksPaths(lastFiles);
		info.setPreferedDesksPaths(preferedDesk);
		info.setPreferedChartsNames(preferedChartsName);
		info.setPreferedChartsParam(preferedChartsPar);
		info.setPreferedIWChartsNames(preferedIWChartsName);
		info.setPreferedIWChartsParam(preferedIWChartsPar);
		info.setTemplatesIWChartsNames(templIWChartsName);
		info.setTemplatesIWChartsParam(templIWChartsPar);
		info.setDefaultTemplate(defaultTemplate);
		// adding allarms
		String[] allarmsInfo = new String[allarms.size()];

		for (int i = 0; i < allarms.size(); i++) {
			allarmsInfo[i] = allarms.elementAt(i);
		}
		info.setAllarmsInfo(allarmsInfo);
		Hashtable<String,String> masterAlInfo = new Hashtable<String,String>();
		for (int i = 0; i < masterAllarms.size(); i++) {
			String s = (String) masterAllarms.elementAt(i);
			// Each master alarm is keyed by the text before its first '|', e.g. "A|x|y" is stored
			// under "A"; a value without '|' makes substring throw, and two values sharing a
			// prefix keep only the later one.
			masterAlInfo.put(s.substring(0, s.indexOf("|")), s);
		}

		info.setMasterAllarmsInfo(masterAlInfo);
		String[] personalAllarmsInfo = new String[personalAllarms.size()];
		for (int i = 0; i < personalAllarms.size(); i++) {
			personalAllarmsInfo[i] = (String) personalAllarms.elementAt(i);
		}
		info.setPersonalAllarmsInfo(personalAllarmsInfo);

		info.setClockInfo(clockPar);

		return info;
	}

	/**
	 * Unlike Element.getAttribute, which returns "" for a missing attribute, this returns null, so
	 * callers can tell absent from empty.
	 */
	private static String getAttributeValue(Element element, String attrName) {
		String value = null;
		Attr attr = element.getAttributeNode(attrName);
		if (attr != null) {
			value = attr.getValue();
			return value;
		}
		return value;
	}

	/**
	 * Builds one WindowInfo from a Window or LinkedWindow element by dispatching on each direct
	 * child's tag; unknown tags are skipped and a repeated tag overwrites the earlier value.
	 */
	protected static WindowInfo createWindowInfo(Element element, String version) {
		WindowInfo window = new WindowInfo();
		Element child;
		NodeList children = element.getChildNodes();
		Node node;
		for (int e = 0; e < children.getLength(); e++) {
			node = children.item(e);
			if (node instanceof Element) {
				child = (Element) node;

				String name = child.getTagName();
				if (name.equals(NAME_TAG)) {
					String windowName = getAttributeValue(child, VALUE_ATTR);

					window.setWindowName(windowName);
				} else if (name.equals(SIZE_TAG)) {
					String width = getAttributeValue(child, WIDTH_ATTR);
					String height = getAttributeValue(child, HIGHT_ATTR);
					// Size and Locate need both attributes present and numeric; a missing one
					// gives null and new Integer throws NumberFormatException, which leaves this
					// method and the parse call that reached it.
					int w = (new Integer(width)).intValue();
					int h = (new Integer(height)).intValue();
					window.setDimension(new Dimension(w, h));
				} else if (name.equals(LOCATE_TAG)) {

					String xs = getAttributeValue(child, X_LOCTION_ATTR);
					String ys = getAttributeValue(child, Y_LOCATION_ATTR);
					int x = (new Integer(xs)).intValue();
					int y = (new Integer(ys)).intValue();
					window.setX(x);
					window.setY(y);
				} else if (name.equals(IS_ICON_TAG)) {
					String param = getAttributeValue(child, VALUE_ATTR);
					if (param != null) {
						// Boolean's string constructor gives true only for "true" ignoring case,
						// so "1" or "yes" read as false; a missing Value also gives false.
						Boolean bool = new Boolean(param);
						window.setIsIcon(bool.booleanValue());
					} else {
						window.setIsIcon(false);
					}
				} else if (name.equals(PARAMETERS_TAG)) {
					String param = getAttributeValue(child, VALUE_ATTR);
					// Files without a Version use '-' as separator; every '-' is turned into '|',
					// e.g. "a-b-c" becomes "a|b|c", while versioned files keep the value as
					// written.
					if (param != null
							&& (version == null || version.length() == 0)) {
						if (param.lastIndexOf("-") >= 0) {
							param = param.replace('-', '|');
						}
					}
					window.setParameters(param);
				} else if (name.equals(COLUMNS_TAG)) {
					String param = getAttributeValue(child, VALUE_ATTR);
					if (param != null
							&& (version == null || version.length() == 0)) {
						if (param.lastIndexOf("-") >= 0) {
							param = param.replace('-', '|');
						}
					}
					window.setColumnsName(param);
				} else if (name.equals(COLUMNS_SIZE_TAG)) {
					String param = getAttributeValue(child, VALUE_ATTR);
					if (param != null
							&& (version == null || version.length() == 0)) {
						if (param.lastIndexOf("-") >= 0) {
							param = param.replace('-', '|');
						}
					}
					window.setColumnsSize(param);
				} else if (name.equals(LINKED_WINDOW_TAG)) {
					// Linked windows are parsed recursively with the same version rule and can
					// nest to any depth.
					window.addLinkedWindow(createWindowInfo(child, version));
				}
			}
		}
		// A window named TimesAndSales is stored under the name "6"; the window needs a Name
		// child, since a null name fails at equals.
		if (window.getWindowName().equals("TimesAndSales")) {
			window.setWindowName("6");
		}
		return window;
	}

	/**
	 * Writes the initialization settings under an Info root, overwriting fileName. Any exception
	 * is printed and swallowed, so callers get no signal of failure.
	 */
	public static void writeInitializationInfo(String fileName,
			InitializationInfo info) {

		try {
			Document docIn = new DocumentImpl();
			Element e = docIn.createElement(INFO_TAG);
			Element window = docIn.createElement(WINDOWS_TAG);
			String[] filesPaths = info.getLastDesksPaths();
			StringBuffer sb = new StringBuffer();
			// Null entries are skipped but the separator depends only on position, so {"a",null}
			// writes "a|"; the reader drops empty tokens, reading back {"a"}.
			for (int i = 0; i < filesPaths.length; i++) {
				if (filesPaths[i] != null) {
					sb.append(filesPaths[i]);
					if (i + 1 < filesPaths.length) {
						sb.append("|");
					}
				}
			}
			window.setAttribute(VALUE_ATTR, sb.toString());
			e.appendChild(window);

			Element prefDesk = docIn.createElement(PREFERED_DESK);
			String[] prefDeskPaths = info.getPreferedDesksPaths();
			sb = new StringBuffer();
			// The four desk slots are joined the same way; null slots are dropped and come back as
			// trailing nulls when read.
			for (int i = 0; i < prefDeskPaths.length; i++) {
				if (prefDeskPaths[i] != null) {
					sb.append(prefDeskPaths[i]);
					if (i + 1 < prefDeskPaths.length) {
						sb.append("|");
					}
				}
			}
			prefDesk.setAttribute(VALUE_ATTR, sb.toString());
			e.appendChild(prefDesk);

			Element charts = docIn.createElement(CHART_TAG);
			String[] chartsName = info.getPreferedChartsNames();
			String[] chartsParam = info.getPreferedChartsParam();
			StringBuffer sb1 = new StringBuffer();
			StringBuffer sb2 = new StringBuffer();
			// Names and params are joined in step, so chartsParam must be at least as long as
			// chartsName; a null param is written as the text "null".
			for (int i = 0; i < chartsName.length; i++) {
				if (chartsName[i] != null) {
					sb1.append(chartsName[i]);
					sb2.append(chartsParam[i]);
					if (i + 1 < chartsName.length) {
						sb1.append("|");
						sb2.append("|");
					}
				}
			}
			charts.setAttribute(NAME_TAG, sb1.toString());
			charts.setAttribute(CHART_PARMS_ATTR, sb2.toString());
			e.appendChild(charts);

			// IWTemplates, with the default template, and IWCharts are written like Charts. A null
			// array gives empty attributes, which the reader turns back into null.
			String[] iwTags = { IW_TEMPLATES_TAG, IW_CHART_TAG };
			String[][] iwNames = { info.getTemplatesIWChartsNames(), info.getPreferedIWChartsNames() };
			String[][] iwParams = { info.getTemplatesIWChartsParam(), info.getPreferedIWChartsParam() };
			for (int t = 0; t < iwTags.length; t++) {
				Element iw = docIn.createElement(iwTags[t]);
				sb1 = new StringBuffer();
				sb2 = new StringBuffer();
				for (int i = 0; iwNames[t] != null && i < iwNames[t].length; i++) {
					if (iwNames[t][i] != null) {
						sb1.append(iwNames[t][i]);
						sb2.append(iwParams[t][i]);
						if (i + 1 < iwNames[t].length) {
							sb1.append("|");
							sb2.append("|");
						}
					}
				}
				iw.setAttribute(NAME_TAG, sb1.toString());
				iw.setAttribute(CHART_PARMS_ATTR, sb2.toString());
				if (t == 0 && info.getDefaultTemplate() != null)
					iw.setAttribute(DEFAULT_ATTR, info.getDefaultTemplate());
				e.appendChild(iw);
			}

			// Only table values are written, since they already start with their key; the reader
			// rebuilds each key from the text before the first '|'. Hashtable enumeration order
			// decides element order.
			Element masterAllarms = docIn.createElement(MASTER_ALARM_TAG);
			Hashtable<String,String> masterAlarmsInfo = info.getMasterAllarmsInfo();
			if (masterAlarmsInfo != null) {
				Enumeration<String> en = masterAlarmsInfo.keys();
				String key;
				while (en.hasMoreElements()) {
					key = en.nextElement();
					Element masterAlarm = docIn.createElement(MASTER_ALARM_TAG);
					masterAlarm
							.setAttribute(VALUE_ATTR, masterAlarmsInfo.get(key));
					masterAllarms.appendChild(masterAlarm);
				}
			}
			e.appendChild(masterAllarms);
			Element allarms = docIn.createElement(ALLARM_TAG);
			String[] allarmsInfo = info.getAllarmsInfo();
			if (allarmsInfo != null) {
				for (int i = 0; i < allarmsInfo.length; i++) {
					Element allarm = docIn.createElement(ALLARM_TAG);
					allarm.setAttribute(VALUE_ATTR, allarmsInfo[i]);
					allarms.appendChild(allarm);
				}
			}
			e.appendChild(allarms);

			// Personal alarms and the clock are written only when present; alarm and master alarm
			// containers are always written, possibly empty.
			String[] personalAllarmsInfo = info.getPersonalAllarmsInfo();

			if (personalAllarmsInfo != null) {
				Element personalAllarms = docIn.createElement(PERSONAL_ALLARM_TAG);
				for (int i = 0; personalAllarmsInfo != null
						&& i < personalAllarmsInfo.length; i++) {
					Element pAllarm = docIn.createElement(PERSONAL_ALLARM_TAG);
					pAllarm.setAttribute(VALUE_ATTR, personalAllarmsInfo[i]);
					personalAllarms.appendChild(pAllarm);
				}
				e.appendChild(personalAllarms);
			}

			if (info.getClockInfo() != null) {
				Element clockEl = docIn.createElement(CLOCK_TAG);
				clockEl.setAttribute(VALUE_ATTR, info.getClockInfo());
				e.appendChild(clockEl);
			}
			docIn.appendChild(e);
			FileOutputStream output = null;
			output = new FileOutputStream(fileName);
			// A null output format makes the serializer use its default format.
			XMLSerializer ser = new XMLSerializer(output, null);
			ser.serialize(docIn);
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the window layout under a Windows root, overwriting fileName; exceptions are printed
	 * and swallowed as in writeInitializationInfo.
	 */
	public static void writeWindowsInfo(String fileName,
			WindowsInfo windowsInfo) {

		try {
			Document docIn = new DocumentImpl();
			Element e = docIn.createElement(WINDOWS_TAG);
			// Size is written as plain numbers, so a 0 width or height is skipped again when read
			// back by createWindowsInfo.
			e.setAttribute(VERSION_ATTR, windowsInfo.getVersion());
			e.setAttribute(WIDTH_ATTR, "" + windowsInfo.getWidth());
			e.setAttribute(HIGHT_ATTR, "" + windowsInfo.getHeight());
			e.setAttribute(X_LOCTION_ATTR, "" + windowsInfo.getXOffset());
			e.setAttribute(Y_LOCATION_ATTR, "" + windowsInfo.getYOffset());
			e.setAttribute(TOOLBAR_ATTR, windowsInfo.getToolbarOn() ? "1" : "0");
			WindowInfo wi = null;
			for (int i = 0; i < windowsInfo.size(); i++) {
				wi = windowsInfo.getWindow(i);
				Element eWindow = docIn.createElement(WINDOW_TAG);
				writeWindowInfoNode(docIn, eWindow, wi);
				// Only one level of linked windows is written: writeWindowInfoNode does not
				// descend into a linked window's own links.
				Vector linkedWindows = wi.getLinkedWindows();
				for (int j = 0; linkedWindows != null
						&& j < linkedWindows.size(); j++) {
					Element lWindow = docIn.createElement(LINKED_WINDOW_TAG);
					WindowInfo lwi = (WindowInfo) linkedWindows.elementAt(j);
					writeWindowInfoNode(docIn, lWindow, lwi);
					eWindow.appendChild(lWindow);
				}
				e.appendChild(eWindow);
			}
			docIn.appendChild(e);
			FileOutputStream output = null;
			output = new FileOutputStream(fileName);
			XMLSerializer ser = new XMLSerializer(output, null);
			ser.serialize(docIn);
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the Name, Size, Locate, IsIcon and Parameters children to eWindow, plus Columns and
	 * ColumnsSize when set; wi must have a non-null dimension.
	 */
	public static void writeWindowInfoNode(Document docIn, Element eWindow,
			WindowInfo wi) {
		Element eName = docIn.createElement(NAME_TAG);
		eName.setAttribute(VALUE_ATTR, wi.getWindowName());
		eWindow.appendChild(eName);
		Element eSize = docIn.createElement(SIZE_TAG);
		eSize.setAttribute(WIDTH_ATTR, "" + wi.getDimension().width);
		eSize.setAttribute(HIGHT_ATTR, "" + wi.getDimension().height);
		eWindow.appendChild(eSize);

		Element eLocate = docIn.createElement(LOCATE_TAG);
		eLocate.setAttribute(X_LOCTION_ATTR, "" + wi.getX());
		eLocate.setAttribute(Y_LOCATION_ATTR, "" + wi.getY());
		eWindow.appendChild(eLocate);

		Element eIsIcon = docIn.createElement(IS_ICON_TAG);
		// Written as "true" or "false", which the Boolean parsing in createWindowInfo reads back
		// unchanged.
		eIsIcon.setAttribute(VALUE_ATTR, "" + wi.IsIcon());
		eWindow.appendChild(eIsIcon);

		Element eParameters = docIn.createElement(PARAMETERS_TAG);
		eParameters.setAttribute(VALUE_ATTR, wi.getParameters());
		eWindow.appendChild(eParameters);

		// Columns and ColumnsSize are omitted when null, so a reread window keeps its bean default
		// for them.
		if (wi.getColumnsName() != null) {
			Element eColumns = docIn.createElement(COLUMNS_TAG);
			eColumns.setAttribute(VALUE_ATTR, wi.getColumnsName());
			eWindow.appendChild(eColumns);
		}

		if (wi.getColumnsSize() != null) {
			Element eColumnsSize = docIn.createElement(COLUMNS_SIZE_TAG);
			eColumnsSize.setAttribute(VALUE_ATTR, wi.getColumnsSize());
			eWindow.appendChild(eColumnsSize);
		}
	}
}
