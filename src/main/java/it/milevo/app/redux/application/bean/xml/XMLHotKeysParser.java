/*
 * Reads a hotkey configuration from XML into a HotKeysInfos and writes one back. Both parse
 * overloads set up a validating Xerces DOMParser with external general entities turned off, parse
 * the source, then hand the root element to createHotKeysInfos. createHotKeysInfos walks the
 * root's direct Hotkey children, reads the mandatory attributes, fills in defaults for the
 * optional ones, and registers each HotKey together with its visibility flag. writeHotKeysInfos
 * goes the other way: it builds a DOM with one Hotkey element per registered name and serializes
 * it to a file, creating the configuration folder when the first open fails.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.HotKey;
import it.milevo.app.redux.application.bean.HotKeysInfos;

import java.awt.Color;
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

/**
 * Parser XML for the HotKeys
 * 
 */

public class XMLHotKeysParser {
	
	/** Tag version for hot keys configuration. */
	protected final static String VERSION_TAG = "Version";
	/** Root tag for hotkeys */
	protected final static String HOTKEYS_TAG = "Hotkeys";	
	/** Tag for hotkey */
	protected final static String HOTKEY_TAG = "Hotkey";
	/** Name attribute name. */
	protected final static String NAME_ATTR = "Name";
	/** sign attribute name. */
	protected final static String SIGN_ATTR = "sign";
	/** prcType attribute name. */
	protected final static String PRICE_TYPE_ATTR = "prcType";
	/** trigSign attribute name. */
	protected final static String TRIG_SIGN_ATTR = "trigSign";
	/** trigPrcType attribute name. */
	protected final static String TRIG_PRICE_TYPE_ATTR = "trigPrcType";
	/** prcTick attribute name. */
	protected final static String PRICE_TYCK_ATTR = "prcTick";
	/** trigPrcTick attribute name. */
	protected final static String TRIG_PRICE_TICK_ATTR = "trigPrcTick";
	/** quantity attribute name. */
	protected final static String QUANTITY_ATTR = "quantity";
	/** qtyType attribute name. */
	protected final static String QUANTITY_TYPE_ATTR = "qtyType";
	/** buttonName attribute name. */
	protected final static String BUTTON_NAME_ATTR = "buttonName";
	/** buttonFg attribute name. */
	protected final static String FOREGROUND_ATTR = "buttonFg";
	/** buttonBg attribute name. */
	protected final static String BACKGROUND_ATTR = "buttonBg";
	/** buttonFont attribute name. */
	protected final static String FONT_ATTR = "buttonFont";	
	/** font size attribute name. */
	protected final static String FONT_SIZE_ATTR = "buttonFontSize";
	/** close percentage attribute name. */
	protected final static String CLOSE_PERCENTAGE_ATTR = "closePercentage";
	/** close price type attribute name. */
	protected final static String CLOSE_PRC_TYPE = "closePrcType";
	/** close ticks attribute name. */
	protected final static String CLOSE_TICK = "closeTick";
	/** visible attribute name. */
	protected final static String VISIBLE_ATTR = "visible";
	/** Buy and Sell first ticks */
	protected final static String BUY_AND_SELL_TICKS1_ATTR = "firstTick";
	/** Buy and Sell second ticks */
	protected final static String BUY_AND_SELL_TICKS2_ATTR="secondTick";
	/** Buy and Sell first reference price */
	protected final static String BUY_AND_SELL_REFERENCE_PRICE1_ATTR = "referencePrice1";
	/** Buy and Sell second reference price */
	protected final static String BUY_AND_SELL_REFERENCE_PRICE2_ATTR = "referencePrice2";
	/** delete option attribute name. */
	protected final static String DELETE_OPTION_ATTR = "deleteOption";
	/** modify option attribute name. */
	protected final static String MODIFY_OPTION = "modifyOption";
	/** delta qty attribute name. */
	protected final static String DELTA_QTY = "deltaQty";
	/** delta prz attribute name. */
	protected final static String DELTA_PRZ = "deltaPrz";
	
	/**
	 * Parses the hotkeys infos file.
	 * @param fileName hot keys configuration file.
	 * @return the current hotkeys infos
	 */
	public static HotKeysInfos parse (String fileName)
	{
		Document document = null;
		DOMParser parser = new DOMParser();
		try
		{
			// Validation checks the document against the grammar it declares, and turning off
			// external general entities keeps references to outside resources from being expanded.
			// If either feature is rejected, the method returns null before anything is parsed.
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
			parser.parse(fileName);
		}
		catch (Exception e)
		{
			// Any exception from reading or parsing the file yields null without logging anything,
			// whereas the stream overload prints the stack trace first.
			return null;
		}
		document = parser.getDocument();
		if (document != null)
		{
			try
			{
				// A failure in endDocument is only printed; the document already obtained is still
				// converted below.
				parser.endDocument(null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// This call is outside any try block. A NumberFormatException or NullPointerException
			// from a bad or missing mandatory numeric attribute therefore reaches the caller
			// instead of producing null.
			return createHotKeysInfos(document.getDocumentElement());
		}
		return null;
	}
	
	/**
	 * Parses the hotkeys infos file.
	 * @param inputStream hot keys configuration stream.
	 * @return the current hotkeys infos.
	 */
	public static HotKeysInfos parse (InputStream inputStream)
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
		HotKeysInfos hkInfos = null;
		document = parser.getDocument();
		if (document != null)
		{
			// Conversion happens before the stream is closed. Because endDocument and close share
			// one try block, an exception from endDocument skips the close, but the parsed result
			// is still returned.
			hkInfos = createHotKeysInfos(document.getDocumentElement());
		}
		try
		{
			parser.endDocument(null);
			inputStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return hkInfos;
	}
	
	/**
	 * Create the hotkeys infos. 
	 * @param element the root element of the input stream.
	 * @return the current hotkeys infos.
	 */
	public static HotKeysInfos createHotKeysInfos(Element element)
	{
		HotKeysInfos hotKeysInfos = new HotKeysInfos();
		NodeList children = element.getChildNodes();
		String version = element.getAttribute (VERSION_TAG);
		hotKeysInfos.setVersion(version);
		Node child;
		// Only direct children of the root are scanned; text nodes, other tags and deeper nesting
		// are ignored. Several Hotkey elements each produce one addHotKey call, in document order.
		for (int e = 0; e < children.getLength(); e++)
		{
			child = children.item(e);
			if (child instanceof Element)
			{
				Element childElement = (Element) child;
				String name = childElement.getTagName();
				if (name.equals(HOTKEY_TAG)) 
				{
					String hotKeyName = getAttributeValue(childElement, NAME_ATTR);
					// The Boolean string constructor gives true only for "true", ignoring case. A
					// missing attribute (null) or any other text gives false, so that hotkey is
					// added as hidden.
					boolean visible = (new Boolean(getAttributeValue(childElement, VISIBLE_ATTR))).booleanValue();
					//HotKey attributes
					String sign = getAttributeValue(childElement, SIGN_ATTR);
					String pricType = getAttributeValue(childElement, PRICE_TYPE_ATTR);
					String trigSign = getAttributeValue(childElement, TRIG_SIGN_ATTR);
					String trigPricType = getAttributeValue(childElement, TRIG_PRICE_TYPE_ATTR);
					// These four attributes are mandatory: Integer.decode throws
					// NullPointerException when the attribute is absent and NumberFormatException
					// when it is not numeric. decode accepts decimal, hex with 0x or #, and octal
					// with a leading zero, so "010" gives 8 and "0x1F" gives 31.
					int pricTick = Integer.decode(getAttributeValue(childElement, PRICE_TYCK_ATTR)).intValue();
					int trigPricTick = Integer.decode(getAttributeValue(childElement, TRIG_PRICE_TICK_ATTR)).intValue();
					int quantity = Integer.decode(getAttributeValue(childElement, QUANTITY_ATTR)).intValue();
					int quantityType = Integer.decode(getAttributeValue(childElement, QUANTITY_TYPE_ATTR)).intValue();
					
					//parse all parameters not mandatory
					Color bg = null;
					String temp = getAttributeValue(childElement, BACKGROUND_ATTR);
					if (temp != null)  {
						// parseInt reads decimal only, unlike decode. The stored value is a packed
						// colour as written by getRGB; Color(int) ignores the top byte and yields
						// an opaque colour, so -1 gives white. A missing background stays null,
						// whereas a missing foreground defaults to black.
						bg = new Color(Integer.parseInt(temp));
					}
					
				Color fg = null;
					temp = getAttributeValue(childElement, FOREGROUND_ATTR);
					if (temp != null)  {
					fg = new Color(Integer.parseInt(temp));
					}
					else fg = Color.BLACK;
					
					String font = getAttributeValue(childElement, FONT_ATTR);
					// A missing font name becomes "Dialog" and a missing size becomes 10.
					if(font == null)
						font = "Dialog";
					temp = getAttributeValue(childElement, FONT_SIZE_ATTR);
					int fontSize;
					if (temp != null) {
						fontSize = Integer.decode(temp).intValue();
					}
					else {
					fontSize = 10;
					}
					// Each remaining optional integer defaults to 0 only when its attribute is
					// absent. A present but malformed value still throws from decode and aborts
					// the whole parse.
					int closePercentage;
					temp = getAttributeValue(childElement, CLOSE_PERCENTAGE_ATTR);
					if (temp != null)  {
						closePercentage = Integer.decode(temp).intValue();
					}
					else {
						closePercentage = 0;
					}
					int closePrcType;
					temp = getAttributeValue(childElement, CLOSE_PRC_TYPE);
					if (temp != null)  {
						closePrcType = Integer.decode(temp).intValue();
					}
					else {
						closePrcType = 0;
					}
					int closeTick;
					temp = getAttributeValue(childElement, CLOSE_TICK);
					if (temp != null){
						closeTick = Integer.decode(temp).intValue();
					}
					else {
						closeTick = 0;
					}
					int firstTickBuyAndSell;
					temp = getAttributeValue(childElement, BUY_AND_SELL_TICKS1_ATTR);
					if (temp != null){
						firstTickBuyAndSell = Integer.decode(temp).intValue();
					}
					else {
						firstTickBuyAndSell = 0;
					}
					int secondTickBuyAndSell;
					temp = getAttributeValue(childElement, BUY_AND_SELL_TICKS2_ATTR);
					if (temp != null){
						secondTickBuyAndSell = Integer.decode(temp).intValue();
					}
					else {
						secondTickBuyAndSell = 0;
					}
					int firstReferencePrice;
					temp = getAttributeValue(childElement, BUY_AND_SELL_REFERENCE_PRICE1_ATTR);
					if (temp != null){
						firstReferencePrice = Integer.decode(temp).intValue();
					}
					else {
						firstReferencePrice = 0;
					}
					int secondReferencePrice;
					temp = getAttributeValue(childElement, BUY_AND_SELL_REFERENCE_PRICE2_ATTR);
					if (temp != null){
						secondReferencePrice = Integer.decode(temp).intValue();
					}
					else {
						secondReferencePrice = 0;
					}
					int deleteOption;
					temp = getAttributeValue(childElement, DELETE_OPTION_ATTR);
					if(temp != null){
					 deleteOption= Integer.decode(temp).intValue();
					}
					else{ 
						deleteOption = 0;				
					}
					int modifyOption;
					temp = getAttributeValue(childElement, MODIFY_OPTION);
					if(temp != null) {
					 modifyOption = Integer.decode(temp).intValue();	
					}
					else{
						modifyOption = 0;	
					}
					int deltaQty;
					temp = getAttributeValue(childElement, DELTA_QTY);
					if(temp != null){
					 deltaQty = Integer.decode(temp).intValue();
					}
					else{
						deltaQty = 0;
					}
					int deltaPrz;					
					temp = getAttributeValue(childElement, DELTA_PRZ);
					if(temp != null){
					 deltaPrz = Integer.decode(temp).intValue();
					}
					else {
						deltaPrz = 0;
					}
					// The argument order must match the HotKey constructor exactly, since many
					// adjacent parameters are plain ints or Strings that the compiler cannot tell
					// apart.
					HotKey hotKey = new HotKey(sign, pricType, trigSign, trigPricType, pricTick, trigPricTick, quantity, quantityType, hotKeyName, fg, bg, 
							font, fontSize, closePercentage, closePrcType, closeTick, firstTickBuyAndSell, secondTickBuyAndSell, firstReferencePrice, 
							secondReferencePrice, deleteOption, modifyOption, deltaQty, deltaPrz);
					// Visibility is not stored in the HotKey itself; HotKeysInfos receives it
					// separately, and the writer reads it back through getVisibleHotKeysNames.
					hotKeysInfos.addHotKey(hotKey, visible);
				}
			}
		}
		return hotKeysInfos;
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
		// getAttributeNode returns null only when the attribute is absent, which lets callers tell
		// absent from empty. An empty value is passed on as is, so defaults apply only to missing
		// attributes.
		Attr attr = element.getAttributeNode(name);
		if (attr != null)
		{
			value = attr.getValue();
		}
		return value;
	}
	
	/**
	 * Writes every registered hotkey to clientHotKeysInfosName. All exceptions are caught and
	 * printed here, so the caller receives no signal that the write failed.
	 */
	public static void writeHotKeysInfos(String configFolderPath, String clientHotKeysInfosName, HotKeysInfos hkInfos) {
		try {
			Document docIn = new DocumentImpl();
			Element e = docIn.createElement(HOTKEYS_TAG);
			e.setAttribute(VERSION_TAG, hkInfos.getVersion());
			//all names hotkeys
			Vector names = hkInfos.getAllHotKeysNames();
			//visible hotkeys
			Vector visibleHk = hkInfos.getVisibleHotKeysNames();
			//for every hotkeys
			for(int i=0; names != null && i<names.size(); i++) {
				Element hotkey = docIn.createElement(HOTKEY_TAG);
				HotKey hk = hkInfos.getHotKey((String) names.elementAt(i));
				// contains gives "true" or "false", which createHotKeysInfos turns back into the
				// same flag through the Boolean constructor.
				hotkey.setAttribute(VISIBLE_ATTR, "" + visibleHk.contains(names.elementAt(i)));
				hotkey.setAttribute(NAME_ATTR, (String)names.elementAt(i));
				hotkey.setAttribute(SIGN_ATTR, hk.getSign());
				hotkey.setAttribute(PRICE_TYPE_ATTR, hk.getPrcType());
				hotkey.setAttribute(TRIG_SIGN_ATTR, hk.getTrigSign());
				hotkey.setAttribute(TRIG_PRICE_TYPE_ATTR, hk.getTrigPrcType());
				hotkey.setAttribute(PRICE_TYCK_ATTR, hk.getPrcTick()+"");
				hotkey.setAttribute(TRIG_PRICE_TICK_ATTR, hk.getTrigPrcTick()+"");
				hotkey.setAttribute(QUANTITY_ATTR, hk.getQuantity()+"");
				hotkey.setAttribute(QUANTITY_TYPE_ATTR, hk.getQtyType()+"");
				// Setting Name again replaces the value written above, so the saved Name is the
				// button name, and on reading it becomes the hotkey name.
				hotkey.setAttribute(NAME_ATTR, hk.getButtonName());
				// The background is written only when set, which matches the null default on
				// reading; the foreground is always written.
				if (hk.getButtonBg() != null)
					hotkey.setAttribute(BACKGROUND_ATTR, hk.getButtonBg().getRGB()+"");
				// getRGB includes the alpha byte, so opaque black is written as -16777216;
				// parseInt reads this back and Color(int) restores black.
				hotkey.setAttribute(FOREGROUND_ATTR, hk.getButtonFg().getRGB()+"");
				hotkey.setAttribute(FONT_ATTR, hk.getButtonFont()+"");
				hotkey.setAttribute(FONT_SIZE_ATTR, hk.getButtonFontSize()+"");
				hotkey.setAttribute(CLOSE_PERCENTAGE_ATTR, hk.getClosePercentage()+"");
				hotkey.setAttribute(CLOSE_PRC_TYPE, hk.getClosePrcType()+"");
				hotkey.setAttribute(CLOSE_TICK, hk.getCloseTick()+"");
				hotkey.setAttribute(BUY_AND_SELL_TICKS1_ATTR, hk.getFirstTicksBuyAndSell()+"");
				hotkey.setAttribute(BUY_AND_SELL_TICKS2_ATTR,hk.getSecondTicksBuyAndSell()+"");
				hotkey.setAttribute(BUY_AND_SELL_REFERENCE_PRICE1_ATTR, hk.getFirstReferencePrice()+"");
				hotkey.setAttribute(BUY_AND_SELL_REFERENCE_PRICE2_ATTR, hk.getSecondReferencePrice()+"");
				hotkey.setAttribute(DELETE_OPTION_ATTR, hk.getDeleteOption()+"");
				hotkey.setAttribute(MODIFY_OPTION, hk.getModifyOption()+"");
				hotkey.setAttribute(DELTA_QTY, hk.getDeltaQty()+"");
				hotkey.setAttribute(DELTA_PRZ, hk.getDeltaPrz()+"");
				
				e.appendChild(hotkey);
			}
			docIn.appendChild(e);
			// create output stream
			FileOutputStream output = null;
			// FileNotFoundException covers a missing parent folder. In that case the folder at
			// configFolderPath and its ancestors are created and the open is tried once more, and
			// a second failure falls through to the outer catch.
			try {
				//creates the client hotkeys configuration file
				output = new FileOutputStream(clientHotKeysInfosName);
			}
			catch(FileNotFoundException ex) {
				//if the folder is not present, it is created first
				File temp=new File(configFolderPath);
				temp.mkdirs();
				output = new FileOutputStream(clientHotKeysInfosName);				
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
