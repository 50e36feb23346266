/*
 * Reads and writes the fonts and colours setup held in an XML file. Each parse method builds a
 * Xerces DOM with validation on and passes the root to createFontsColors, which sends each
 * top-level section (order status, table colours, chart colours, book templates) to a helper that
 * fills one shared FontsColors. Table sections get a TableGraphics subclass picked by tag name,
 * and createTableGraphics fills it from its Colors and Fonts children. writeFontsColors walks a
 * FontsColors back out, using createFontsAndColorsNodes for each table. Colours travel as the
 * decimal text of Color.getRGB and flags as "1" or "0", so reader and writer must keep the same
 * names.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.AllarmTableGraphics;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.ChartColor;
import it.milevo.app.redux.application.bean.DatiMacroTableGraphic;
import it.milevo.app.redux.application.bean.FontsColors;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.TickerMmTableGraphic;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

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

public class XMLFontsColorsParser
{
    /**
     * Element tag names shared by the reader and the writer; a tag under TableColors is also the
     * key under which its TableGraphics is stored in FontsColors.
     */
    protected static final String FONTS_COLOR_TAG = "FontsColors";

    protected static final String ORDER_STATUS_TAG = "OrderStatus";

    protected static final String CHART_COLORS_TAG = "ChartColors";

    protected static final String BOOK_TEMPLATE_TAG = "BookTemplates";

    protected static final String TEMPLATE_TAG = "Template";

    protected static final String STATUS_TAG = "Status";

    protected static final String TABLE_COLORS_TAG = "TableColors";

    protected static final String ORDER_TAG = "Order";

    protected static final String WATCHLIST_TAG = "Watchlist";

    protected static final String OE_MONITOR_TAG = "OrderEntryMonitor";

    protected static final String CERCA_TAG = "Cerca";

    protected static final String CONTRACT_TAG = "Contract";

    protected static final String PORTAFOGLIO_TAG = "Portafoglio";

    protected static final String PORTAFOGLIO_FOREX_TAG = "ForexPortafoglio";

    protected static final String ORDER_ENTRY_FOREX_TAG = "ForexOrderEntry";

    protected static final String DATI_MACRO_TAG = "DatiMacro";

    protected static final String BOOK_TAG = "Book";

    protected static final String VERTICAL_MATRIX_TAG = "VerticalMatrix";
    
    protected static final String COLORS_TAG = "Colors";

    protected static final String FONTS_TAG = "Fonts";
    
    protected static final String TICKER_MIN_MAX_TAG = "TickerMaxMin";

    protected static final String TICKER_MIN_MAX_INSTR_TAG = "TickerMaxMinInstr";

    /**
     * Attribute names shared by the reader and the writer. Colour attributes hold the signed
     * decimal form of Color.getRGB, and flag attributes hold "1" for true, with any other value
     * read as false.
     */
    protected static final String DESCRIPTION_ATTR = "Description";

    protected static final String COLOR_ATTR = "Color";

    protected static final String CBG_ATTR = "CBG";

    protected static final String ODDBG_ATTR = "ODDBG";

    protected static final String ODDFG_ATTR = "ODDFG";

    protected static final String CFG_ATTR = "CFG";

    protected static final String HBG_ATTR = "HBG";
    
    protected static final String MIDDLE_HBG_ATTR = "MiddleHBG";

    protected static final String HFG_ATTR = "HFG";
    
    protected static final String ROW_COL_ATTR = "rowColors";

    protected static final String ALL_MAX_ATTR = "AllMax";

    protected static final String ALL_MIN_ATTR = "AllMin";

    protected static final String FLAG_ATTR = "Flag";

    protected static final String LIVE_ORD_FLAG_ATTR = "LiveOrdFlag";

    protected static final String PEX_ORD_FLAG_ATTR = "PexOrdFlag";

    protected static final String QUANTITY_ATTR = "Quantity";

    protected static final String CONTRACT_COLOR_ATTR = "ContractColor";

    protected static final String QUANTITY_REL_ATTR = "QuantityRelative";

    protected static final String QTA_COLUMNS_COLOR_ATTR = "QtaColor";

    protected static final String TEMPALTE_NAME_ATTR = "name";

    protected static final String COLOR_SHORT_ATTR = "ColorShort";

    protected static final String COLOR_LONG_ATTR = "ColorLong";

    protected static final String COLOR_TODAY_ATTR = "ColorToday";

    protected static final String COLOR_TODAY_FG_ATTR = "ColorTodayFg";
    
    protected static final String COLOR_MAX_FG_ATTR = "MaxFg";

    protected static final String COLOR_MIN_FG_ATTR = "MinFg";

    protected static final String V_LAST_PRICE_ATTR = "vLastPrice";

    protected static final String V_MAX_MIN_ATTR = "vMaxMin";

    protected static final String V_LEVEL_COLOR_ATTR = "vLevelColor";
    
    protected static final String V_INTESTAZIONE = "vIntestazione";

    protected static final String FONT_CONTENT_NAME_ATTR = "CFName";

    protected static final String FONT_HEADER_NAME_ATTR = "HFName";

    protected static final String FONT_CONTENT_SIZE_ATTR = "CFsize";

    protected static final String FONT_HEADER_SIZE_ATTR = "HFsize";

    protected static final String FONT_ASK_NAME_ATTR = "AskFName";

    protected static final String FONT_BID_NAME_ATTR = "BidFName";

    protected static final String FONT_ASK_SIZE_ATTR = "AskFsize";

    protected static final String FONT_BID_SIZE_ATTR = "BidFsize";

    protected static final String BID_BG_ATTR = "BidBG";

    protected static final String ASK_BG_ATTR = "AskBG";

    protected static final String BID_FG_ATTR = "BidFG";

    protected static final String ASK_FG_ATTR = "AskFG";

    protected static final String EMPTY_BG_ATTR = "EmptyBG";

    protected static final String VERTICAL_ROWS_NUM_ATTR = "RowsNum";

    protected static final String VERSION_ATTR = "Version";

    /**
     * Returns null if a parser feature cannot be set or the file fails to parse. Once the DOM
     * exists, a missing required chart attribute or a non-numeric number makes createFontsColors
     * throw, and that exception reaches the caller because it is outside both try blocks.
     */
    static public FontsColors parse(String fileName)
    {
        Document document = null;
        DOMParser parser = new DOMParser();
        try {
            // Validation must be requested before parse is called; a parser that rejects either
            // feature makes this method give up with null rather than parse with other settings.
            parser.setFeature("http://xml.org/sax/features/validation", true);
            // do not resolve external general entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (SAXNotRecognizedException nre) {
            return null;
        } catch (SAXNotSupportedException nse) {
            return null;
        }
        try {
			// Any parse or I/O error, including an invalid document under validation, is swallowed
			// here and shows up to the caller only as a null result.
			parser.parse(fileName);
		} catch (Exception e1) {
			return null;
		}
        document = parser.getDocument();
        FontsColors fc = null;
        if (document != null) {
            try {
				// A failure in endDocument is only printed; the document was already obtained, so
				// conversion still goes ahead.
				parser.endDocument(null);
			} catch (Exception e) {
                e.printStackTrace();
			}
            fc = createFontsColors(document.getDocumentElement());
        }
        return fc;
    }

    /**
     * Same flow as the file-name overload, but reads from a stream and closes that stream itself
     * once conversion is done. If parsing fails it returns null before reaching the close call.
     */
    static public FontsColors parse(InputStream inputStream) {

        Document document = null;
        DOMParser parser = new DOMParser();
        FontsColors fc;
        try {
            parser.setFeature("http://xml.org/sax/features/validation", true);
            // do not resolve external general entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // fc starts as null so a null document still yields a null result.
            fc = null;
        } catch (SAXNotRecognizedException nre) {
            return null;
        } catch (SAXNotSupportedException nse) {
            return null;
        }
        try {
            // Wrapping the stream in an InputSource lets the parser read bytes that have no file
            // name or system id.
            parser.parse(new InputSource(inputStream));
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
        document = parser.getDocument();
        if (document != null) {
            fc = createFontsColors(document.getDocumentElement());
        }
        try {
            // The stream is closed only after the DOM has been converted; a failure while closing
            // is printed and does not discard the FontsColors already built.
            inputStream.close();
            parser.endDocument(null);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return fc;
    }

    /**
     * Builds a FontsColors from the root element. Unknown child tags are skipped. A child's
     * position among its siblings does not matter, because the version is stored before the loop
     * starts.
     */
    public static FontsColors createFontsColors(Element element) {
        // Null when the root has no Version attribute; FontsColors then receives null, and
        // createOrderStatusConfig treats that like an old version.
        String version = getAttributeValue(element, VERSION_ATTR);
        FontsColors fontsColors = new FontsColors(version);
        fontsColors.setVersion(version);
        NodeList children = element.getChildNodes();
        // getChildNodes also returns text and comment nodes such as the whitespace between tags,
        // so only Element children are handled.
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                Element childElement = (Element) child;
                String name = childElement.getTagName();
                // BookTemplates is read only when getVersionNumber is at least 3; in older files
                // the section is silently ignored even when present.
                if (name.equals(ORDER_STATUS_TAG))
                    createOrderStatusConfig(childElement, fontsColors);
                else if (name.equals(TABLE_COLORS_TAG))
                    createTableColorsConfig(childElement, fontsColors);
                else if (name.equals(CHART_COLORS_TAG))
                    createChartColors(childElement, fontsColors);
                else if ((fontsColors.getVersionNumber() >= 3) &&
                    (name.equals(BOOK_TEMPLATE_TAG))) {
                    createBookTemplates(childElement, fontsColors);
                }
            }
        }
        return fontsColors;
    }

    /**
     * Reads the Colors child of ChartColors into one ChartColor. If several Colors children exist,
     * only the last survives; if there are none, setChartColor receives null.
     */
    private static void createChartColors(Element element ,  FontsColors fontsColors) {
        ChartColor cc = null;
        NodeList elements = element.getChildNodes();
        for (int i = 0; i < elements.getLength(); i++) {
            Node child = elements.item(i);
            if (child instanceof Element) {
                Element childElement = (Element) child;
                String name = childElement.getTagName();
                // Six attributes (cMainInd3 and cPivotLines1 to 5) are optional with fixed
                // defaults, which lets files written before they existed still load. Every other
                // attribute passed to the constructor is required.
                if (name.equals(COLORS_TAG)) {
                    
                    Color cMainInd3Color=null;
                    
                    Color cPivotLines1=null;
                    Color cPivotLines2=null;
                    Color cPivotLines3=null;
                    Color cPivotLines4=null;
                    Color cPivotLines5=null;
                    String temp =null;
                    temp = getAttributeValue(childElement ,  "cMainInd3");
                    if (temp != null) {
                        // new Color(int) keeps only the low 24 bits and makes the colour opaque.
                        // For example, a red written as getRGB gives -65536, and
                        // Integer.parseInt("-65536") gives back the same red.
                        cMainInd3Color = new Color(Integer.parseInt(temp));
                    }
                    else {
                        // Unlike the other defaults this one is built with Color.decode from hex
                        // text, not from a signed getRGB integer.
                        cMainInd3Color=Color.decode("0x00FFFF");
                    }
                    
                    temp = getAttributeValue(childElement ,  "cPivotLines1");
                    if (temp != null) {
                        cPivotLines1 = new Color(Integer.parseInt(temp));
                    }
                    else {
                        cPivotLines1 = new Color(-16777216);
                    }
                    
                    temp = getAttributeValue(childElement ,  "cPivotLines2");
                    if (temp != null) {
                        cPivotLines2 = new Color(Integer.parseInt(temp));
                    }
                    else {
                        cPivotLines2 = new Color(-16738816);
                    }
                    
                    temp = getAttributeValue(childElement ,  "cPivotLines3");
                    if (temp != null) {
                        cPivotLines3 = new Color(Integer.parseInt(temp));
                    }
                    else {
                        cPivotLines3 = new Color(-16738816);
                    }
                    
                    temp = getAttributeValue(childElement ,  "cPivotLines4");
                    if (temp != null) {
                        cPivotLines4 = new Color(Integer.parseInt(temp));
                    }
                    else {
                        cPivotLines4 = new Color(-650218);
                    }
                    temp = getAttributeValue(childElement ,  "cPivotLines5");
                    if (temp != null) {
                        cPivotLines5 = new Color(Integer.parseInt(temp));
                    }
                    else {
                        cPivotLines5 = new Color(-650218);
                    }
                    
                    // Arguments are positional, so their order must match the ChartColor
                    // constructor exactly. A missing required attribute passes null to
                    // Integer.parseInt, which throws NumberFormatException out of this method.
                    cc = new ChartColor( 
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cChartBackground"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cChartLegendBack"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cScaleLines"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cScaleText"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cIndUpperMount"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cIndLowerMount"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cCloseLine"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cLastBoxBack"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cLastBoxFront"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cMainInd1"))),    
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cMainInd2"))),   
                        cMainInd3Color,   
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cAroonUp"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cAroonDown"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cADXMountain"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cADX"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cVolumeUp"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cVolumeDown"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cCandlePos"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cCandleNeg"))),
                        cPivotLines1,
                        cPivotLines2,
                        cPivotLines3,
                        cPivotLines4,
                        cPivotLines5,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cAROON_OSC1"))),   
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cAROON_OSC2"))),   
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cAROON_OSC3"))),   
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cAROON_OSC4"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cADL"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cATR"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cCMF1"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cCMF2"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cCCI"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cDMI"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cDMI1"))),   
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cDMI2"))),   
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cFS"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cFSGD"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cMACD1"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cMACD2"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cMACD3"))),   
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cMOMENTUM"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cMFI"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cNVI"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cOBV"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cPVI"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cROC"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cRSI"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cSRSI"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cSS"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cSSGD"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cTBI"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cULT"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cVHF"))) ,
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cWPR"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cQuoteBackground"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cQuoteForeground"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cQuoteLines"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cQuotePos"))),
                        new Color(Integer.parseInt(getAttributeValue(childElement ,  "cQuoteNeg")))
                    );
                }
            }
        }
        // Called even when no Colors child was found, in which case any chart colour already held
        // by fontsColors is replaced with null.
        fontsColors.setChartColor(cc);
    }

    /**
     * Creates one TableGraphics per child of TableColors and stores it under the child's tag name;
     * a repeated tag name is handed to addTableGraphic again with the same key.
     */
    private static void createTableColorsConfig(Element element,
                                                FontsColors fontsColors) {
        NodeList elements = element.getChildNodes();
        for (int i = 0; i < elements.getLength(); i++) {
            Node child = elements.item(i);
            if (child instanceof Element) {
                TableGraphics tg;
                Element childElement = (Element) child;
                String tableName = childElement.getTagName();
                // The tag name alone picks the subclass, and that subclass decides which extra
                // attributes createTableGraphics reads. Book, VerticalMatrix and ForexOrderEntry
                // share BookTableGraphic, both ticker tags share TickerMmTableGraphic, and any
                // other name gets a plain TableGraphics.
                if (tableName.equals(BOOK_TAG) ||
                    tableName.equals(VERTICAL_MATRIX_TAG) || 
                    tableName.equals(ORDER_ENTRY_FOREX_TAG))
                    tg = new BookTableGraphic();
                else if (tableName.equals(PORTAFOGLIO_TAG) || tableName.equals(PORTAFOGLIO_FOREX_TAG)) {
                    tg = new PFTableGraphic();
                }
                else if (tableName.equals(DATI_MACRO_TAG)) {
                    tg = new DatiMacroTableGraphic();	
                }
                else if (tableName.equals(TICKER_MIN_MAX_TAG)) {
                    tg = new TickerMmTableGraphic();
                }
                else if (tableName.equals(TICKER_MIN_MAX_INSTR_TAG)) {
                    tg = new TickerMmTableGraphic();
                }
                else
                    tg = new TableGraphics();
                // The returned object is the same one that was passed in, filled in place.
                tg = createTableGraphics(childElement, tg);
                fontsColors.addTableGraphic(tableName, tg);
            }
        }
    }

    /**
     * Fills tg from the Colors and Fonts children of childElement and returns that same instance.
     * The branch taken depends on tg's runtime class, so callers must create the right subclass
     * first. Absent attributes reach the setters as null.
     */
    public static TableGraphics createTableGraphics(Element childElement, TableGraphics tg) {
        NodeList children = childElement.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element) {
                Element tableElement = (Element) node;
                String name = tableElement.getTagName();
                // get the color details
                if (name.equals(COLORS_TAG)) {
                    // These base attributes are read for every table type, even though
                    // createFontsAndColorsNodes does not write HBG, HFG or MiddleHBG for book
                    // tables.
                    tg.setCBG(getAttributeValue(tableElement, CBG_ATTR));
                    tg.setOddBG(getAttributeValue(tableElement, ODDBG_ATTR));
                    tg.setOddFG(getAttributeValue(tableElement, ODDFG_ATTR));
                    tg.setCFG(getAttributeValue(tableElement, CFG_ATTR));
                    tg.setHBG(getAttributeValue(tableElement, HBG_ATTR));
                    // When MiddleHBG is missing, as in files that lack it, the header middle
                    // colour falls back to Color.lightGray instead of null.
                    String middle = getAttributeValue(tableElement, MIDDLE_HBG_ATTR);
                    if (middle != null)
                    	tg.setMiddleHBG(middle);
                    else
                    	tg.setMiddleHBG(Color.lightGray);
                    tg.setHFG(getAttributeValue(tableElement, HFG_ATTR));
                    if (tg instanceof BookTableGraphic) {
                        ((BookTableGraphic)tg).setAskBG(getAttributeValue(tableElement,ASK_BG_ATTR));
                        ((BookTableGraphic)tg).setBidBG(getAttributeValue(tableElement,BID_BG_ATTR));
                        ((BookTableGraphic)tg).setAskFG(getAttributeValue(tableElement,ASK_FG_ATTR));
                        ((BookTableGraphic)tg).setBidFG(getAttributeValue(tableElement,BID_FG_ATTR));
                        // EmptyBG is applied only when present, so an absent attribute leaves
                        // whatever value BookTableGraphic already holds.
                        String temp = getAttributeValue(tableElement,EMPTY_BG_ATTR);
                        if (temp != null) {
                        	((BookTableGraphic)tg).setEmptyBg(temp);
                        }
                        // rowColors is a "|" separated list of getRGB integers. For example
                        // "-65536|-16711936" gives a five-slot array holding red, green, then
                        // three nulls; the writer stops at the first null.
                        temp = getAttributeValue(tableElement,ROW_COL_ATTR);
                        if (temp != null) {
                        	StringTokenizer st = new StringTokenizer(temp,"|");
                        	// The array has five slots, so the attribute may hold at most five
                        	// colours. A sixth token indexes past the end and throws
                        	// ArrayIndexOutOfBoundsException.
                        	Color[] rowColors = new Color[5];
                        	int colorIndex = 0;
                        	while (st.hasMoreTokens()) {
                        		rowColors[colorIndex] = new Color(Integer.parseInt(st.nextToken()));
                        		colorIndex++;
                        	}
                        	((BookTableGraphic)tg).setRowColors(rowColors);
                        }
                        // RowsNum must be a decimal integer; any other text makes the Integer
                        // constructor throw NumberFormatException.
                        temp = getAttributeValue(tableElement,VERTICAL_ROWS_NUM_ATTR);
                        if (temp != null) {
                        	((BookTableGraphic)tg).setVerticalRowsNum(new Integer(temp));
                        }
                        // Each boolean flag follows the same rule: absent leaves the current
                        // value, "1" sets true, and anything else sets false.
                        String flag = getAttributeValue(tableElement,FLAG_ATTR);
                        if (flag != null) {
                            ((BookTableGraphic)tg).setColorFlag(flag.equals("1")?true:false);
                        }
                        String liveOrdFlag = getAttributeValue(tableElement,LIVE_ORD_FLAG_ATTR);
                        if (liveOrdFlag != null) {
                            ((BookTableGraphic)tg).setLiveOrdersFlag(liveOrdFlag.equals("1")?true:false);
                        }
                        String pexOrdFlag = getAttributeValue(tableElement,PEX_ORD_FLAG_ATTR);
                        if (pexOrdFlag != null) {
                            ((BookTableGraphic)tg).setPexOrdersFlag(pexOrdFlag.equals("1")?true:false);
                        }
                        String quantityFlag = getAttributeValue(tableElement,QUANTITY_ATTR);
                        if (quantityFlag != null) {
                        	((BookTableGraphic)tg).setHeavyQuantity(quantityFlag.equals("1")?true:false);
                        }
                        // QuantityRelative must be read after Quantity, because when it is absent
                        // it copies the heavy-quantity flag just set. This keeps older files,
                        // which lack the relative flag, behaving as before.
                        String quantityFlagRel = getAttributeValue(tableElement,QUANTITY_REL_ATTR);
                        if (quantityFlagRel != null) {
                        	((BookTableGraphic)tg).setHeavyQuantityRelative(quantityFlagRel.equals("1")?true:false);
                        } else {
                        	((BookTableGraphic)tg).setHeavyQuantityRelative(((BookTableGraphic)tg).getHeavyQuantity());
                        }
                        flag = getAttributeValue(tableElement,QTA_COLUMNS_COLOR_ATTR);
                        if (flag != null) {
                            ((BookTableGraphic)tg).setVerticalColomnColor(flag.equals("1")?true:false);
                        }
                        flag = getAttributeValue(tableElement,V_LAST_PRICE_ATTR);
                        if (flag != null) {
                            ((BookTableGraphic)tg).setVLastPrice(flag.equals("1")?true:false);
                        }
                        flag = getAttributeValue(tableElement,V_MAX_MIN_ATTR);
                        if (flag != null) {
                            ((BookTableGraphic)tg).setVMaxMin(flag.equals("1")?true:false);
                        }
                        flag = getAttributeValue(tableElement,V_LEVEL_COLOR_ATTR);
                        if (flag != null) {
                            ((BookTableGraphic)tg).setVLevelColor(flag.equals("1")?true:false);
                        }
                        flag = getAttributeValue(tableElement,V_INTESTAZIONE);
                        if (flag != null) {
                            ((BookTableGraphic)tg).setVIntestaz(flag.equals("1")?true:false);
                        }
                        String contractColor = getAttributeValue(tableElement,CONTRACT_COLOR_ATTR);
                        if (contractColor != null) {
                            ((BookTableGraphic)tg).setContractColor(contractColor.equals("1")?true:false);
                        }
                    }
                    else if (tg instanceof AllarmTableGraphics) {
                        ((AllarmTableGraphics)tg).setMaxPriceColor(getAttributeValue(tableElement,ALL_MAX_ATTR));
                        ((AllarmTableGraphics)tg).setMinPriceColor(getAttributeValue(tableElement,ALL_MIN_ATTR));
                    }
                    else if (tg instanceof PFTableGraphic) {
                        ((PFTableGraphic)tg).setShortBG(getAttributeValue(tableElement,COLOR_SHORT_ATTR));
                        ((PFTableGraphic)tg).setLongBG(getAttributeValue(tableElement,COLOR_LONG_ATTR));
                    }
                    else if (tg instanceof DatiMacroTableGraphic) {
                        ((DatiMacroTableGraphic)tg).setTodayBG(getAttributeValue(tableElement,COLOR_TODAY_ATTR));
                        ((DatiMacroTableGraphic)tg).setTodayFG(getAttributeValue(tableElement,COLOR_TODAY_FG_ATTR));
                    }
                    else if (tg instanceof TickerMmTableGraphic) {
	                    ((TickerMmTableGraphic)tg).setMaxFG(getAttributeValue(tableElement,COLOR_MAX_FG_ATTR));
	                    ((TickerMmTableGraphic)tg).setMinFG(getAttributeValue(tableElement,COLOR_MIN_FG_ATTR));
                    }
                }
                else if (name.equals(FONTS_TAG)) {
                    // Name and size are passed to setCFont as raw strings, possibly null; turning
                    // them into a Font is left to TableGraphics.
                    String fontName = getAttributeValue(tableElement,FONT_CONTENT_NAME_ATTR);
                    String fontSize = getAttributeValue(tableElement,FONT_CONTENT_SIZE_ATTR);
                    tg.setCFont(fontName,fontSize);
                    fontName = getAttributeValue(tableElement,FONT_HEADER_NAME_ATTR);
                    fontSize = getAttributeValue(tableElement,FONT_HEADER_SIZE_ATTR);
                    tg.setHFont(fontName,fontSize);
                    if (tg instanceof BookTableGraphic) {
                        fontName = getAttributeValue(tableElement,FONT_BID_NAME_ATTR);
                        fontSize = getAttributeValue(tableElement,FONT_BID_SIZE_ATTR);
                        ((BookTableGraphic)tg).setBidFont(fontName,fontSize);
                        fontName = getAttributeValue(tableElement,FONT_ASK_NAME_ATTR);
                        fontSize = getAttributeValue(tableElement,FONT_ASK_SIZE_ATTR);
                        ((BookTableGraphic)tg).setAskFont(fontName,fontSize);
                        // This Flag on the Fonts element sets the dimension flag. It is a separate
                        // setting from the Flag attribute on Colors, which sets the colour flag.
                        String flag = getAttributeValue(tableElement,FLAG_ATTR);
                        if (flag != null) {
                            ((BookTableGraphic)tg).setDimensionFlag(flag.equals("1")?true:false);
                        }
                    }
                }
            }
        }
        return tg;
    }

	/**
	 * Every element child counts as a status entry, whatever its tag, and its Description and
	 * Color go to addStatusColor even when either is null.
	 */
	private static void createOrderStatusConfig(Element element,
                                                FontsColors fontsColors) {
        NodeList elements = element.getChildNodes();
        for (int i = 0; i < elements.getLength(); i++) {
            Node child = elements.item(i);
            if (child instanceof Element) {
                Element childElement = (Element) child;
                fontsColors.addStatusColor(getAttributeValue(childElement,
                    DESCRIPTION_ATTR),
                                           getAttributeValue(childElement,
                    COLOR_ATTR));
            }
        }
        // For a null version, or one that parses to 2 or less, a PEN status colour is added, so
        // "2" adds it and "3" does not. A version string that is not a number makes
        // Double.parseDouble throw NumberFormatException.
        if(fontsColors.getVersion()==null || (Double.parseDouble(fontsColors.getVersion()) <= 2)) {
            //aggiungo la voce per PEN
            fontsColors.addStatusColor("PEN", "-16777216");
        }
    }

    /**
     * Each Template child yields one book template made of a Book table and one other table.
     * Within a template, a later element of either kind replaces an earlier one.
     */
    private static void createBookTemplates(Element element,
                                            FontsColors fontsColors) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                Element childElement = (Element) child;
                String name = childElement.getTagName();
                if (name.equals(TEMPLATE_TAG)) {
                	NodeList elements = childElement.getChildNodes();
                	TableGraphics tg = null;
                	TableGraphics btg = null;
                	String templateName = getAttributeValue(childElement, TEMPALTE_NAME_ATTR);
                	for (int j = 0; j < elements.getLength(); j++) {
                        Node templateNode = elements.item(j);
                        if (templateNode instanceof Element) {
                            Element tableElement = (Element) templateNode;
                            String tableName = tableElement.getTagName();
                            // Only the Book tag gives a BookTableGraphic; every other tag, such as
                            // the Contract tag the writer uses, is read as a plain TableGraphics.
                            if (tableName.equals(BOOK_TAG)) {
                                btg = new BookTableGraphic();
                                btg = createTableGraphics(tableElement, btg);
                            } else {
                                tg = new TableGraphics();
                                tg = createTableGraphics(tableElement, tg);
                            }
                        }
                    }
                	// A template without a name, or missing either of its two tables, is dropped
                	// without notice. The cast is valid because btg is only ever assigned a
                	// BookTableGraphic.
                	if (templateName != null && tg!= null && btg != null)
                		fontsColors.addBookTemplate(templateName, (BookTableGraphic) btg, tg);
                }
            }
        }
    }

    /**
     * Returns null only when the attribute node is absent; an attribute present with empty text
     * returns "". Callers depend on this to tell a missing setting from a given one.
     */
    private static String getAttributeValue(Element element, String name) {
        String value = null;
        Attr attr = element.getAttributeNode(name);
        if (attr != null)
            value = attr.getValue();
        return value;
    }

    /**
     * Builds the whole DOM first and opens the output file only after that, so an exception while
     * building leaves any existing file untouched. Every exception is printed and swallowed, and
     * the caller gets no sign of failure.
     */
    public static void writeFontsColors(String configFolderPath,String clientFontsColorsName,FontsColors fc) {
        try {
            // DocumentImpl is Xerces' own DOM implementation, which lets the serializer below
            // write it.
            Document docIn = new DocumentImpl();
            Element root = docIn.createElement(FONTS_COLOR_TAG);
            // Version is written only when set; when reading, a missing Version is handled as the
            // oldest format, so BookTemplates would be skipped.
            if (fc.getVersion() != null)
                root.setAttribute(VERSION_ATTR,fc.getVersion());
            Element tableColors = docIn.createElement(TABLE_COLORS_TAG);
            Element orderStatus = docIn.createElement(ORDER_STATUS_TAG);
            Element chartColors = docIn.createElement(CHART_COLORS_TAG);
            Element bookTemplate = docIn.createElement(BOOK_TEMPLATE_TAG);

            // Table Colors & Fonts
            Hashtable tgMap = fc.getTableFontsColors();
            // Hashtable enumeration order is not fixed, so table elements may appear in any order
            // in the output; the reader does not depend on their order.
            Enumeration keys = tgMap.keys();
            while(keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                TableGraphics tg = (TableGraphics)tgMap.get(key);
                Element tableName = docIn.createElement(key);
                createFontsAndColorsNodes(docIn, tableName, tg);
                tableColors.appendChild(tableName);
            }
            

            // Order status color
            Hashtable osMap = fc.getOrderStatusColor();
            // Statuses are written under the Status tag, although the reader accepts any tag name
            // here.
            Enumeration osKeys = osMap.keys();
            while(osKeys.hasMoreElements()) {
                String desc = (String)osKeys.nextElement();
                Element status = docIn.createElement(STATUS_TAG);
                Color color = (Color)osMap.get(desc);
                status.setAttribute(DESCRIPTION_ATTR,desc);
                // A null colour leaves out the Color attribute, which is read back as a null
                // colour string.
                if (color != null)
                    status.setAttribute(COLOR_ATTR,""+color.getRGB());
                orderStatus.appendChild(status);
            }
            
            Element colorsNode = docIn.createElement(COLORS_TAG);
            ChartColor cc = fc.getChartColor();
            // attributeNames and getMethodNames are used as parallel arrays by index, so
            // getMethodNames must be at least as long as attributeNames. A null chart colour
            // object makes this line throw, and the outer catch then stops the write.
            for (int i = 0; i < ChartColor.attributeNames.length;  i++) {
            	Color col = cc.getColor(ChartColor.getMethodNames[i]);
                if (col != null)
                	colorsNode.setAttribute(ChartColor.attributeNames[i],""+col.getRGB());
            }
            chartColors.appendChild(colorsNode);
            
            
            // Book Template Colors
            Hashtable bookTempl = fc.getAllBookTemplates();
            // Each template value is expected to be a TableGraphics array; a null array writes an
            // empty Template element, which the reader then drops because it lacks both tables.
            keys = bookTempl.keys();
            while (keys.hasMoreElements()) {
            	String key = (String) keys.nextElement();
            	TableGraphics[] tgs = (TableGraphics[])bookTempl.get(key);
            	Element template = docIn.createElement(TEMPLATE_TAG);
            	template.setAttribute(TEMPALTE_NAME_ATTR, key);
            	// The element tag comes from the runtime class: BookTableGraphic becomes Book and
            	// anything else becomes Contract, matching the reader's Book versus non-Book
            	// split.
            	for (int i = 0; tgs!= null && i < tgs.length; i++) {
            		if (tgs[i] instanceof BookTableGraphic) {
            			Element bookElement = docIn.createElement(BOOK_TAG);
                		createFontsAndColorsNodes(docIn, bookElement, tgs[i]);
                		template.appendChild(bookElement);
            		} else {
            			Element contractElement = docIn.createElement(CONTRACT_TAG);
                		createFontsAndColorsNodes(docIn, contractElement, tgs[i]);
                		template.appendChild(contractElement);
            		}
            	}
            	bookTemplate.appendChild(template);
            }

            // Sections are appended in a fixed order; the reader dispatches by tag name, so the
            // order matters only for any validation rule that enforces it.
            root.appendChild(tableColors);
            root.appendChild(orderStatus);
            root.appendChild(chartColors);
            root.appendChild(bookTemplate);
            docIn.appendChild(root);
            // The file is opened from clientFontsColorsName alone; configFolderPath is used only
            // to create missing directories when the first open fails.
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(clientFontsColorsName);
            } catch (FileNotFoundException ex) {
                // mkdirs creates the whole folder chain; if the second open still fails, its
                // exception goes to the outer catch and nothing is written.
                File temp = new File(configFolderPath);
                temp.mkdirs();
                output = new FileOutputStream(clientFontsColorsName);
            }
            // No OutputFormat is given, so the serializer uses its defaults.
            XMLSerializer ser = new XMLSerializer(output, null);
            ser.serialize(docIn);
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	/**
	 * Adds Colors and Fonts children describing tg to the given parent element. The attribute set
	 * is the inverse of createTableGraphics, picked by tg's runtime class. CBG, CFG, the content
	 * font and the class-specific colours without null checks must be non-null, or a
	 * NullPointerException follows.
	 */
	public static void createFontsAndColorsNodes(Document docIn,
			Element tableName, TableGraphics tg) {
		Element colorNode = docIn.createElement(COLORS_TAG);
        Element fontNode = docIn.createElement(FONTS_TAG);
        // put the color details as attributes to the node
        colorNode.setAttribute(CBG_ATTR,""+tg.getCBG().getRGB());
        Color odd = tg.getOddBG();
        if (odd != null)
            colorNode.setAttribute(ODDBG_ATTR,""+odd.getRGB());
        odd = tg.getOddFG();
        if (odd != null)
            colorNode.setAttribute(ODDFG_ATTR,""+odd.getRGB());
        colorNode.setAttribute(CFG_ATTR,""+tg.getCFG().getRGB());
        
        // Book tables write every flag as "1" or "0" instead of leaving some out, so a round trip
        // sets each flag explicitly rather than keeping reader defaults.
        if (tg instanceof BookTableGraphic) {
            BookTableGraphic btg = (BookTableGraphic)tg;
            colorNode.setAttribute(ASK_BG_ATTR,""+btg.getAskBG().getRGB());
            colorNode.setAttribute(BID_BG_ATTR,""+btg.getBidBG().getRGB());
            colorNode.setAttribute(ASK_FG_ATTR,""+btg.getAskFG().getRGB());
            colorNode.setAttribute(BID_FG_ATTR,""+btg.getBidFG().getRGB());
            // Writes up to the first null slot. For [red, green, null, null, null], i=0 appends
            // red and then "|" because slot 1 is set; i=1 appends green and no separator because
            // slot 2 is null; the loop stops at i=2, giving "-65536|-16711936".
            Color[] rc = btg.getRowColors();
            if (rc != null) {
            	if (rc[0] != null) {
            		StringBuffer sb = new StringBuffer();
            		// The rc[i+1] check guards the separator only; testing i against the last
            		// index first prevents reading past the end when all slots are full.
            		for (int i = 0; i < rc.length && rc[i] != null; i++) {
            			sb.append(rc[i].getRGB());
                        if (i != rc.length-1 && rc[i+1] != null)
                            sb.append("|");
            		}
            		colorNode.setAttribute(ROW_COL_ATTR,sb.toString());
            	}
            }
            // getEmptyBg must be non-null here, unlike EmptyBG on reading, which is optional.
            colorNode.setAttribute(EMPTY_BG_ATTR,""+btg.getEmptyBg().getRGB());
            colorNode.setAttribute(FLAG_ATTR,btg.getColorFlag()?"1":"0");
            colorNode.setAttribute(LIVE_ORD_FLAG_ATTR,btg.getLiveOrdersFlag()?"1":"0");
            colorNode.setAttribute(PEX_ORD_FLAG_ATTR,btg.getPexOrdersFlag()?"1":"0");
            colorNode.setAttribute(QUANTITY_ATTR,btg.getHeavyQuantity()?"1":"0");
            colorNode.setAttribute(QUANTITY_REL_ATTR,btg.getHeavyQuantityRelative()?"1":"0");
            colorNode.setAttribute(CONTRACT_COLOR_ATTR,btg.getContractColor()?"1":"0");
            colorNode.setAttribute(QTA_COLUMNS_COLOR_ATTR,btg.getVerticalColomnColor()?"1":"0");
            // RowsNum is written as the text of the stored value, and it must parse back as an
            // integer when read.
            colorNode.setAttribute(VERTICAL_ROWS_NUM_ATTR,""+btg.getVerticalRowsNum());
            colorNode.setAttribute(V_LAST_PRICE_ATTR,btg.getVLastPrice()?"1":"0");
            colorNode.setAttribute(V_MAX_MIN_ATTR,btg.getVMaxMin()?"1":"0");
            colorNode.setAttribute(V_LEVEL_COLOR_ATTR,btg.getVLevelColor()?"1":"0");
            colorNode.setAttribute(V_INTESTAZIONE,btg.isVIntestaz()?"1":"0");
        }
        else {
            // HBG, MiddleHBG and HFG are written only in this non-book branch, so a book table
            // read back from this output gets its header colours from the reader's defaults and
            // null values.
            if (tg instanceof AllarmTableGraphics) {
                colorNode.setAttribute(ALL_MAX_ATTR,""+ ((AllarmTableGraphics)tg).getMaxPriceColor().getRGB());
                colorNode.setAttribute(ALL_MIN_ATTR,""+ ((AllarmTableGraphics)tg).getMinPriceColor().getRGB());
            }
            else if (tg instanceof PFTableGraphic) {
                Color cS = ((PFTableGraphic)tg).getShortBG();
                Color cL = ((PFTableGraphic)tg).getLongBG();
                if (cS != null)
                    colorNode.setAttribute(COLOR_SHORT_ATTR,""+cS.getRGB());
                if (cL != null)
                    colorNode.setAttribute(COLOR_LONG_ATTR,""+cL.getRGB());
            }
            else if (tg instanceof DatiMacroTableGraphic) {
                if (((DatiMacroTableGraphic)tg).getTodayBG() != null)
                    colorNode.setAttribute(COLOR_TODAY_ATTR,""+((DatiMacroTableGraphic)tg).getTodayBG().getRGB());
                if (((DatiMacroTableGraphic)tg).getTodayFG() != null)
                    colorNode.setAttribute(COLOR_TODAY_FG_ATTR,""+((DatiMacroTableGraphic)tg).getTodayFG().getRGB());
            }
            else if (tg instanceof TickerMmTableGraphic) {
                if (((TickerMmTableGraphic)tg).getMaxFG() != null)
                    colorNode.setAttribute(COLOR_MAX_FG_ATTR,""+((TickerMmTableGraphic)tg).getMaxFG().getRGB());
                if (((TickerMmTableGraphic)tg).getMinFG() != null)
                    colorNode.setAttribute(COLOR_MIN_FG_ATTR,""+((TickerMmTableGraphic)tg).getMinFG().getRGB());
            }
            // HBG and HFG must be non-null; MiddleHBG may be null and is then left out, and the
            // reader turns that into lightGray.
            colorNode.setAttribute(HBG_ATTR,""+tg.getHBG().getRGB());
            if (tg.getMiddleHBG() != null)
            	colorNode.setAttribute(MIDDLE_HBG_ATTR,""+tg.getMiddleHBG().getRGB());
            colorNode.setAttribute(HFG_ATTR,""+tg.getHFG().getRGB());
        }
        
        // put the font details as attributes to the node
        fontNode.setAttribute(FONT_CONTENT_NAME_ATTR,tg.getCFont().getName());
        // The content font name and size are written for every table type; the size is the integer
        // point size from Font.getSize.
        fontNode.setAttribute(FONT_CONTENT_SIZE_ATTR,""+tg.getCFont().getSize());
        
        
        // Book tables write bid and ask fonts and the dimension flag but no header font, while
        // other tables write the header font instead.
        if (tg instanceof BookTableGraphic) {
            fontNode.setAttribute(FONT_BID_NAME_ATTR,((BookTableGraphic)tg).getBidFont().getName());
            fontNode.setAttribute(FONT_BID_SIZE_ATTR,""+((BookTableGraphic)tg).getBidFont().getSize());
            fontNode.setAttribute(FONT_ASK_NAME_ATTR,((BookTableGraphic)tg).getAskFont().getName());
            fontNode.setAttribute(FONT_ASK_SIZE_ATTR,""+((BookTableGraphic)tg).getAskFont().getSize());
            fontNode.setAttribute(FLAG_ATTR,((BookTableGraphic)tg).getDimensionFlag()?"1":"0");
        }
        else {
            Font hFont = tg.getHFont(); 
            fontNode.setAttribute(FONT_HEADER_NAME_ATTR,hFont.getName());
            fontNode.setAttribute(FONT_HEADER_SIZE_ATTR,""+hFont.getSize());
        }
        // Colors is appended before Fonts; the reader matches children by tag name, so this order
        // is not required for reading.
        tableName.appendChild(colorNode);
        tableName.appendChild(fontNode);
	}
}
