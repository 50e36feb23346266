/*
 * Reads and writes an XML description of a set of watchlists, held in a WatchlistsCompositions
 * object. Both parse overloads set up a validating Xerces DOM parser, read a file name or a
 * stream, and pass the root element to createWatchlistsComposition. That method walks the root's
 * child elements into the composition. writeWatchlistComposition saves the full composition:
 * template names, table formats, fonts and colours, and the order-entry monitor.
 * exportWatchlistComposition writes a reduced form that adds an optional country attribute. Every
 * list is stored as one attribute value joined with "|"; parse failures return null, while write
 * failures only print a stack trace.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WatchlistsCompositions;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.XMLTableFormatWriter;
import it.milevo.util.logging.LoggingService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.NumberFormat;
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

public class XMLWatchlistsParser {

	protected static final String VERSION_TAG = "Version";
	protected static final String FONT_COLOR_VER_TAG = "fontColorVersion";
	protected static final String WATCHLISTS_TAG = "Watchlists";
	protected static final String COUNTRY_TAG = "Country";
	protected static final String WATCHLIST_TAG = "Watchlist";
	protected static final String TABLEFORMAT_TAG = "TableFormat";
	protected static final String NAME_TAG = "Name";
	protected static final String INSTRUMENTS_TAG = "Instruments";
	protected static final String FONT_AND_COLOR_TAG = "FontsColor";
	protected static final String VISIBLE_TAG = "Visible";
	protected static final String VALUE_ATTR = "Value";
	protected static final String OE_BAR_ATTR = "Bar";
	protected static final String ORDER_ENTRY_MONITOR_TAG = WatchlistsCompositions.OE_MONITOR_NAME;
	protected static final String TEMPLATE_NAME_ATTR = "template";

	public XMLWatchlistsParser() {

	}

	/**
	 * Returns null when the attribute is absent, unlike Element.getAttribute, which returns an
	 * empty string. Callers use this to tell a missing Name, Instruments or Bar value apart from
	 * an empty one.
	 */
	private static String getAttributeValue(Element element, String name) {
		String value = null;
		Attr attr = element.getAttributeNode(name);
		if (attr != null) value = attr.getValue();
		return value;
	}

	/**
	 * Returns null in three cases: a parser feature cannot be set, parsing throws, or no document
	 * is produced. A parse exception here is swallowed without printing, unlike the stream
	 * overload.
	 */
	public static WatchlistsCompositions parse(String fileName, NumberFormat numberFormat) {
		if (LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(XMLWatchlistsParser.class, "WatchlistsCompositions ---> " + fileName);
		Document document = null;
		DOMParser parser = new DOMParser();
		try {
			// If the parser rejects either feature, the method returns before the file is read at
			// all.
			parser.setFeature("http://xml.org/sax/features/validation", true);
			// external entities are not resolved
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXNotRecognizedException snre) {
			return null;
		} catch (SAXNotSupportedException snse) {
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
				// A failure in endDocument is only printed; the composition is still built from
				// the document already obtained.
				parser.endDocument(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return createWatchlistsComposition(document.getDocumentElement(), numberFormat);
		}
		return null;
	}

	/**
	 * The composition is built before endDocument and inputStream.close run, so an exception while
	 * closing is printed but the result is still returned.
	 */
	public static WatchlistsCompositions parse(InputStream inputStream, NumberFormat numberFormat) {
		Document document = null;
		DOMParser parser = new DOMParser();
		try {
			parser.setFeature("http://xml.org/sax/features/validation", true);
			// external entities are not resolved
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXNotRecognizedException snre) {
			return null;
		} catch (SAXNotSupportedException snse) {
			return null;
		}
		try {
			parser.parse(new InputSource(inputStream));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		WatchlistsCompositions wc = null;
		document = parser.getDocument();
		if (document != null) {
			wc = createWatchlistsComposition(document.getDocumentElement(), numberFormat);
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
	 * Only direct element children of the root are examined; text and comment nodes are skipped.
	 * Version is set even when the attribute is missing, in which case it is the empty string.
	 */
	public static WatchlistsCompositions createWatchlistsComposition(Element element, NumberFormat numberFormat) {
		WatchlistsCompositions wc = new WatchlistsCompositions(numberFormat);
		NodeList children = element.getChildNodes();
		String WLversion = element.getAttribute(VERSION_TAG);
		String fontColorVer = element.getAttribute(FONT_COLOR_VER_TAG);
		wc.setVersion(WLversion);
		// A non-blank fontColorVersion is recorded here, and it also gates the reading of
		// FontsColor elements below. A file without it has every FontsColor block ignored.
		if (fontColorVer != null && fontColorVer.trim().length() != 0) {
			wc.setFontColorVersion(fontColorVer);
		}
		String allVisibleWl = null;
		String oemInstruments = null;
		String oemBar = null;
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element) {
				Element childElement = (Element) child;
				String name = childElement.getTagName();
				if (name.equals(WATCHLIST_TAG)) {
					String wlname = null;
					String param = null;
					ClientTableFormat ctf = null;
					TableGraphics tg = null;
					String templateName = null;
					NodeList detailNodes = childElement.getChildNodes();
					// Inside one Watchlist, a repeated Name or Instruments element overwrites the
					// value read earlier, so the last one wins.
					for (int d = 0; d < detailNodes.getLength(); d++) {
						Node detailNode = detailNodes.item(d);
						if (detailNode instanceof Element) {
							Element detailElement = (Element) detailNode;
							String detailName = detailElement.getTagName();
							if (detailName.equals(NAME_TAG)) {
								wlname = getAttributeValue(detailElement, VALUE_ATTR);
								templateName = getAttributeValue(detailElement, TEMPLATE_NAME_ATTR);
							} else if (detailName.equals(INSTRUMENTS_TAG)) {
								param = getAttributeValue(detailElement, VALUE_ATTR);
							} else if (detailName.equals(TABLEFORMAT_TAG)) {
								ctf = XMLTableFormatWriter.parseClientTableFormat(detailElement);
							} else if (detailName.equals(FONT_AND_COLOR_TAG) && fontColorVer != null && fontColorVer.trim().length() != 0) {
								tg = XMLFontsColorsParser.createTableGraphics(detailElement, new TableGraphics());
							}
						}
					}
					// A watchlist is recorded only when both Name and Instruments carry a Value
					// attribute. Otherwise its table format, graphics and template name are
					// dropped along with it.
					if (wlname != null && param != null) {
						wc.setInstrumentsIs(wlname, param);
						if (ctf != null) wc.setClientWLTableFormat(wlname, ctf);
						if (tg != null) wc.setWLTableGraphics(wlname, tg);
						if (templateName != null) wc.setWLTemplatesName(wlname, templateName);
					}
				} else if (name.equals(VISIBLE_TAG)) {
					// If several Visible elements appear, the last one's value is kept.
					allVisibleWl = getAttributeValue(childElement, VALUE_ATTR);
				} else if (name.equals(ORDER_ENTRY_MONITOR_TAG)) {
					oemInstruments = getAttributeValue(childElement, VALUE_ATTR);
					oemBar = getAttributeValue(childElement, OE_BAR_ATTR);
				}
			}
		}
		// Called even when no Visible element was found, in which case null is passed.
		wc.setVisibleWL(allVisibleWl);
		if (oemInstruments != null) {
			wc.setOEMInstrumentsIs(oemInstruments);
		}
		if (oemBar != null) wc.setOeBarComposition(oemBar);
		return wc;
	}

	/**
	 * The file is named by clientWatchlistCompoName. configFolderPath is only used to create
	 * directories when that file cannot be opened.
	 */
	public static void writeWatchlistComposition(String configFolderPath, String clientWatchlistCompoName, WatchlistsCompositions wlc) {
		try {
			Document docIn = new DocumentImpl();
			Element e = docIn.createElement(WATCHLISTS_TAG);
			e.setAttribute(VERSION_TAG, wlc.getVersion());
			// Defaulting to "1.0" means the attribute is never blank, so the FontsColor blocks
			// written below are read back by createWatchlistsComposition.
			e.setAttribute(FONT_COLOR_VER_TAG, wlc.getFontColorVersion() != null ? wlc.getFontColorVersion() : "1.0");
			String[] names = wlc.getWatchlistsNames();
			for (int i = 0; names != null && i < names.length; i++) {
				Element wl = docIn.createElement(WATCHLIST_TAG);
				Element nameNode = docIn.createElement(NAME_TAG);
				nameNode.setAttribute(VALUE_ATTR, names[i]);
				String templateName = wlc.getWLTemplatesName(names[i]);
				if (templateName != null) {
					nameNode.setAttribute(TEMPLATE_NAME_ATTR, templateName);
				}
				Element instrumentsNode = docIn.createElement(INSTRUMENTS_TAG);
				String[] composition = wlc.getComposition(names[i]);
				StringBuffer sb = new StringBuffer();
				// Null entries give empty segments and a null array gives an empty string. For
				// example, {"A", null, "C"} becomes "A||C" and {} becomes "".
				for (int j = 0; composition != null && j < composition.length; j++) {
					if (composition[j] != null) sb.append(composition[j]);
					if (j != composition.length - 1) sb.append("|");
				}
				instrumentsNode.setAttribute(VALUE_ATTR, sb.toString());
				ClientTableFormat ctf = wlc.getClientWLTableFormat(names[i]);
				Element ctfNode = null;
				if (ctf != null) {
					ctfNode = docIn.createElement(TABLEFORMAT_TAG);
					XMLTableFormatWriter.createClientTableFormatElement(docIn, ctfNode, ctf);
				}
				TableGraphics tg = wlc.getWLTableGraphics(names[i]);
				Element fontColor = null;
				if (tg != null) {
					fontColor = docIn.createElement(FONT_AND_COLOR_TAG);
					XMLFontsColorsParser.createFontsAndColorsNodes(docIn, fontColor, tg);
				}
				// Children are written in the order Name, Instruments, FontsColor, TableFormat.
				// The reader matches by tag name, so it does not depend on this order.
				wl.appendChild(nameNode);
				wl.appendChild(instrumentsNode);
				if (fontColor != null) {
					wl.appendChild(fontColor);
				}
				if (ctfNode != null) {
					wl.appendChild(ctfNode);
				}
				e.appendChild(wl);
			}
			Element vis = docIn.createElement(VISIBLE_TAG);
			Vector visible = wlc.getVisibleWL();
			StringBuffer sb = new StringBuffer();
			// This uses the same "|" joining as the instruments, applied to the visible watchlist
			// vector.
			for (int j = 0; visible != null && j < visible.size(); j++) {
				if (visible.elementAt(j) != null) sb.append(visible.elementAt(j));
				if (j != visible.size() - 1) sb.append("|");
			}
			vis.setAttribute(VALUE_ATTR, sb.toString());
			e.appendChild(vis);
			// The order-entry monitor element is always written. If the composition is null or
			// empty, its Value is "", so a reread passes "" rather than skipping
			// setOEMInstrumentsIs.
			Element oem = docIn.createElement(ORDER_ENTRY_MONITOR_TAG);
			String[] oemc = wlc.getOEMComposition();
			sb = new StringBuffer();
			for (int j = 0; oemc != null && j < oemc.length; j++) {
				if (oemc[j] != null) sb.append(oemc[j]);
				if (j != oemc.length - 1) sb.append("|");
			}
			oem.setAttribute(VALUE_ATTR, sb.toString());
			String oeBar = wlc.getOeBarCompositionStr();
			// Bar is omitted when there is no bar string, so a reread leaves setOeBarComposition
			// uncalled.
			if (oeBar != null) {
				oem.setAttribute(OE_BAR_ATTR, oeBar);
			}
			e.appendChild(oem);
			docIn.appendChild(e);
			FileOutputStream output = null;
			try {
				// If opening fails, the folder path is created with mkdirs and the open is retried
				// once. A second failure falls through to the outer catch, and nothing is written.
				output = new FileOutputStream(clientWatchlistCompoName);
			} catch (FileNotFoundException ex) {
				File temp = new File(configFolderPath);
				temp.mkdirs();
				output = new FileOutputStream(clientWatchlistCompoName);
			}
			try {
				// A null output format makes the serializer use its default formatting.
				XMLSerializer ser = new XMLSerializer(output, null);
				ser.serialize(docIn);
			} finally {
				// The stream is closed even when serialization throws; that exception then reaches
				// the outer catch and is printed.
				output.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only names, instruments, the visible list, and Country when it is non-null. Template
	 * names, table formats, fonts and colours, fontColorVersion and the order-entry monitor are
	 * all left out.
	 */
	public static void exportWatchlistComposition(String fileName, WatchlistsCompositions wlc) {
		try {
			Document docIn = new DocumentImpl();
			Element e = docIn.createElement(WATCHLISTS_TAG);
			e.setAttribute(VERSION_TAG, wlc.getVersion());
			// Country is written here, but createWatchlistsComposition does not read it back.
			if (wlc.getCountry() != null) e.setAttribute(COUNTRY_TAG, wlc.getCountry());
			String[] names = wlc.getWatchlistsNames();
			for (int i = 0; names != null && i < names.length; i++) {
				Element wl = docIn.createElement(WATCHLIST_TAG);
				Element nameNode = docIn.createElement(NAME_TAG);
				nameNode.setAttribute(VALUE_ATTR, names[i]);
				Element instrumentsNode = docIn.createElement(INSTRUMENTS_TAG);
				String[] composition = wlc.getComposition(names[i]);
				StringBuffer sb = new StringBuffer();
				for (int j = 0; composition != null && j < composition.length; j++) {
					if (composition[j] != null) sb.append(composition[j]);
					if (j != composition.length - 1) sb.append("|");
				}
				instrumentsNode.setAttribute(VALUE_ATTR, sb.toString());
				wl.appendChild(nameNode);
				wl.appendChild(instrumentsNode);
				e.appendChild(wl);
			}
			Element vis = docIn.createElement(VISIBLE_TAG);
			Vector visible = wlc.getVisibleWL();
			StringBuffer sb = new StringBuffer();
			for (int j = 0; visible != null && j < visible.size(); j++) {
				if (visible.elementAt(j) != null) sb.append(visible.elementAt(j));
				if (j != visible.size() - 1) sb.append("|");
			}
			vis.setAttribute(VALUE_ATTR, sb.toString());
			e.appendChild(vis);
			docIn.appendChild(e);
			FileOutputStream output = null;
			// Unlike writeWatchlistComposition, no missing directory is created here, so a
			// FileNotFoundException goes straight to the outer catch.
			output = new FileOutputStream(fileName);
			try {
				XMLSerializer ser = new XMLSerializer(output, null);
				ser.serialize(docIn);
			} finally {
				output.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
