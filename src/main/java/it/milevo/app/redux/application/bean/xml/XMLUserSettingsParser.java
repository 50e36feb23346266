/*
 * Loads and saves a user's settings as XML, mapping between a UserSetup bean and a document whose
 * root element carries most flags as attributes and whose child elements group quantities, layout,
 * book, highlighter, feed, sound, per-instrument, chart and note settings. Both parse methods set
 * up a validating Xerces DOMParser with external entities turned off, parse, and hand the root
 * element to readUserSettings, returning null when setup or parsing fails. readUserSettings reads
 * every attribute through getAttributeValue, which yields null for an absent attribute, and turns
 * the strings into booleans ("1" is true), numbers and pipe-separated lists. writeUserSettings
 * does the reverse, building a fresh DOM with the same tag and attribute names and serializing it
 * to a file. Reading matches child elements by tag name, so their order in the file does not
 * matter, but list-valued attributes depend on the same "|" separator on both sides.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.config.RssAddRemoveFeed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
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
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Holds only static methods and name constants, with no state of its own; all state lives in the
 * UserSetup passed in or returned, so the methods can be called in any order.
 */
public class XMLUserSettingsParser {

	/**
	 * Element tag names. The reader compares each child of the root with these using exact,
	 * case-sensitive equals, so a child whose tag matches none of them is skipped without notice.
	 */
	private static final String SETUP_NODE = "Setup";
	private static final String CASH_NODE = "Cash";
	private static final String DERIVATI_NODE = "Derivati";
	private static final String OBBLIGAZIONI_NODE = "Obbligazioni";
	private static final String CW_NODE = "CW";
	private static final String CODES_NODE = "Codes";
	private static final String CHART_NODE = "Chart";
	/**
	 * Tag of each per-instrument entry nested inside the Codes element; any other tag found there
	 * is ignored by the reader.
	 */
	private static final String NODE = "Node";
	private static final String LAYOUT_NODE = "Layout";
	private static final String SOUNDS_NODE = "Suoni";
	private static final String RSS_NODE = "Rss";
	private static final String NOTES_NODE = "Note";
	private static final String PL_NODE = "PL";
	private static final String COMPUTE_PL_CTV_NODE = "ComputePlCtv";
	private static final String BOOK_NODE = "Book";
	private static final String HIGHLIGHTER = "Highlighter";

	/**
	 * Shared by two elements: on Chart it holds the default chart, and on Note it holds the whole
	 * notes string.
	 */
	private static final String VALUE_ATTR = "Value";

	/**
	 * The added, qta and displayed attributes appear on the Cash, Derivati, Obbligazioni and CW
	 * elements and on each Codes entry, where ctrval and instrument join them.
	 */
	private static final String ADDED_QTY_ATTR = "added";
	private static final String QUANTITY_ATTR = "qta";
	private static final String CTRVAL_ATTR = "ctrval";
	private static final String DISPLAYED_QTY_ATTR = "displayed";
	private static final String INSTRUMENT_ATTR = "instrument";
	/**
	 * From here on the names are attributes of the root Setup element. writeUserSettings spells
	 * several of them, such as showCancelMsg, enableDom and FontScreen, as string literals instead
	 * of using these constants, so renaming one has to be done in both places.
	 */
	private static final String SHOW_CANCEL_ATTR = "showCancelMsg";
	private static final String ENABLE_MOUSE_MODIFY = "enableMouseModify";
	private static final String HIDE_AVAILABILITY = "hideAvailability";
	private static final String SHOW_LAST_NEWS = "showLastNews";
	private static final String SHOW_LAST_NEWS_TEXT = "showLastNewsText";
	private static final String BLOCK_LAST_NEWS_TEXT = "blockLastNewsText";
	private static final String ENABLE_DELETE_ORDER = "enableDelete";
	private static final String ENABLE_DOM = "enableDom";
	private static final String RIDIREZIONA_MOUSE = "ridirezionaMouse";
	private static final String CONFERMA_TASTO_ACQUISTA = "confermaTastoAcquista";
	private static final String GESTIONE_MOD_MULTIPLA = "gestioneModMultipla";
	private static final String CHECK_QUANTITY = "CheckQuantity";
	private static final String FONT_SCREEN = "FontScreen";
	private static final String CONFIRM_CONDITION  = "confirmCond";
	private static final String ERASE_OLD_WL_ATTR  = "eraseOldWl";
	private static final String EXTERNAL_CONFIRM  = "externalConfirm";
	private static final String EXTERNAL_OEM_CONFIRM = "externalOemConfirm";
	private static final String LUCENE_SEARCH_ATTR = "luceneSearch";
	private static final String LUCENE_SEARCH_TYPE_ATTR = "luceneSearchType";
	private static final String SHOW_ORDER_ENTRY_ATTR = "showOrderEntryMsg";
	private static final String SHOW_EXT_ORDER_ENTRY_ATTR = "showExternalOrderEntryMsg";
	private static final String CHART_OPEN_SYMBOL_ATTR = "ChartOpenSymbol";
	private static final String DEFAULT_ACCOUNT_ATTR = "DefaultAccount";
	private static final String DEFAULT_ACCOUNT_DER_ATTR = "DefaultAccountDer";
	private static final String BIP_TO_EXECUTED_ATTR = "bipToExecuted";
	private static final String ON_TRADE_SOUND_ATTR = "onTradeSound";
	private static final String EXECUTED_SOUND_ATTR = "executedSound";
	private static final String PERC_PRICE_WARNING_ATTR = "percPriceWarning";
	private static final String CONTROVAL_WARNING_ATTR = "controvalWarning";
	private static final String DDE_FORMAT = "DDEFormat";
	private static final String DATA_FORMAT = "DataFormat";
	private static final String INT_DECIMAL_SEPARATOR = "IntDecimal";
	private static final String INT_THOUSAND_SEPARATOR = "IntThousand";
	private static final String DDE_DECIMAL_SEPARATOR = "DDEDecimal";
	private static final String DDE_THOUSAND_SEPARATOR = "DDEThousand";
	/**
	 * Chart element attribute that holds up to six pairs of tokens as one pipe-separated list.
	 */
	private static final String BENCHMARKS_ATTR = "Benchmarks";
	private static final String ICONS_ATTR = "Icons";
	/**
	 * Read from and written to the Layout element only.
	 */
	private static final String STYLE_ATTR = "Style";
	/**
	 * Used on two elements: on the root it holds the numeric settings version, and on the Layout
	 * element it holds the value passed to setLayout.
	 */
	private static final String VERSION_ATTR = "Version";
	private static final String GIF_BACKGROUND = "GifBackground";
	private static final String PERSONALIZED_GIF_BACKGROUND = "PersonalizedGifBackground";
	private static final String UNIFORM_BACKGROUND =  "UniformBackground";
	private static final String UNIFORM_BACKGROUND_ON =  "UniformBackgroundON";
	private static final String ON_PARTIAL_TRADE_SOUND_ATTR = "onPartialTradeSound";
	private static final String ON_RJB_TRADE_SOUND_ATTR = "rjbTradeSound";
	private static final String ON_DISCONNECT_SOUND_ATTR = "disconnectSound";

	/**
	 * Attributes of the Rss element: the feed list joined by "|" and the refresh period, which is
	 * parsed as an integer.
	 */
	private static final String RSS_URLS_ATTR = "rssUrls";
	private static final String RSS_TIMER = "rssTimer";

	/**
	 * Attributes of the Suoni element, each holding a pipe-separated list of sound file paths.
	 */
	private static final String SOUNDS_ATTR = "personalSounds";
	private static final String SOUNDS_ALLARM_ATTR = "personalAllarmSounds";
	/**
	 * Sole attribute of the PL element; it must hold an integer whenever that element is present.
	 */
	private static final String PL_PORTFOLIO_ATTR = "plPortfolio";
	/**
	 * Sole attribute of the ComputePlCtv element; it too must be an integer whenever the element
	 * exists.
	 */
	private static final String PL_CTV_BOND_ATTR="useBondData";
	/**
	 * Attributes of the Book element. bookClick is required, while the four price fields may be
	 * absent or empty.
	 */
	private static final String BOOK_CLICK_ATTR="bookClick";
	private static final String BOOK_TRIG_FIELD = "trigPriceField";
	private static final String BOOK_EXEC_FIELD = "execPriceField";
	private static final String BOOK_SL_FIELD   = "slField";
	private static final String BOOK_TP_FIELD   = "tpField";

	/**
	 * Root attributes for the check flags, written as "1" or "0" by writeUserSettings.
	 */
	private static final String PASS_CONFIRM_EI_ATTR = "passConfirm";
	private static final String NO_EXTERNAL_INTERFACE_ATTR = "noExternalInterface";
	private static final String IP_CHECK_ATTR = "ipCheck";
	private static final String ACCOUNT_CHECK_ATTR = "accountCheck";
	private static final String POPUP_EXE_CHECK_ATTR = "popupExeCheck";
	private static final String LIVE_ORDERS_CHECK_ATTR = "liveOrdersCheck";
	private static final String OPTION_TF_CHECK_ATTR = "optionSortTFCheck";


	/**
	 * Attributes of the Highlighter element. The reader needs all five to be present: the two
	 * flags as "1" or "0" and the three colors as integers.
	 */
	private static final String MONOCROMATIC_HIGHLIGHTER = "monocromaticHighlighter";
	private static final String HIGHLIGHTER_ENABLED = "highlighterEnabled";
	private static final String BICOLOR1 = "bicolor1";
	private static final String BICOLOR2 = "bicolor2";
	private static final String MONOCOLOR = "monoColor";

	/**
	 * Parses the named file and returns the settings it describes. It returns null when a parser
	 * feature cannot be set, when parsing throws, or when no document results. Exceptions thrown
	 * while converting values inside readUserSettings are not caught here and reach the caller.
	 */
	public static UserSetup parse(String fileName) {
		Document document = null;
		DOMParser parser = new DOMParser();

		try {
			// Turns validation on and both kinds of external entity off. If any of the three
			// features cannot be set, the method returns null rather than parsing with different
			// settings.
			parser.setFeature("http://xml.org/sax/features/validation", true);
			// External entities are not resolved
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXNotRecognizedException nre) {
			return null;
		} catch (SAXNotSupportedException nse) {
			return null;
		}

		try {
			// Any exception here, including I/O and well-formedness errors, only becomes a null
			// result. Unlike the stream variant, nothing is printed.
			parser.parse(fileName);
		} catch (Exception e) {
			return null;
		}

		document = parser.getDocument();

		if (document != null) {
			try {
				// A failure in this call is only printed, and the document already obtained is
				// still read.
				parser.endDocument(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The root element is read whatever its tag name, because readUserSettings does not
			// check that it is Setup.
			return readUserSettings((org.w3c.dom.Element) document.getDocumentElement());
		}

		return null;
	}

	/**
	 * Works like the file variant but reads from a stream, and prints a parse failure before
	 * returning null.
	 */
	public static UserSetup parse(InputStream inputStream) {
		Document document = null;
		DOMParser parser = new DOMParser();

		try {
			parser.setFeature("http://xml.org/sax/features/validation", true);
			// External entities are not resolved
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXNotRecognizedException nre) {
			return null;
		} catch (SAXNotSupportedException nse) {
			return null;
		}

		try {
			// Wrapping the byte stream in an InputSource lets the parser detect the encoding from
			// the document's own declaration or byte order mark.
			parser.parse(new InputSource(inputStream));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// us stays null when no document was produced, so in that case the method closes the
		// stream and returns null.
		UserSetup us = null;
		document = parser.getDocument();
		if (document != null) {
			us = readUserSettings((org.w3c.dom.Element) document.getDocumentElement());
		}
		try {
			// The stream is closed only on this path. When parsing fails the method returns above
			// with the stream still open, and an exception thrown by readUserSettings also skips
			// this close.
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return us;

	}

	/**
	 * Builds a new UserSetup from a root element. It first fetches all root attributes, then
	 * converts and applies them, then dispatches each direct child element on its tag name. A
	 * setting whose attribute or element is missing keeps whatever the UserSetup constructor set,
	 * except where a default is applied here. A non-numeric value in any numeric attribute throws
	 * NumberFormatException out of this method, with rssTimer as the only exception.
	 */
	public static UserSetup readUserSettings(org.w3c.dom.Element element) {
		// Every root attribute is read up front into a local string that is null when the
		// attribute is absent. This is how the conversions below tell "missing" apart from
		// "present but empty".
		String version = getAttributeValue(element, VERSION_ATTR);
		String showCancel = getAttributeValue(element, SHOW_CANCEL_ATTR);
		String showOrderEntry = getAttributeValue(element, SHOW_ORDER_ENTRY_ATTR);
		String showExtOrderEntry = getAttributeValue(element, SHOW_EXT_ORDER_ENTRY_ATTR);
		String enableMouseModify = getAttributeValue(element, ENABLE_MOUSE_MODIFY);
		String enableDeleteOrder = getAttributeValue(element, ENABLE_DELETE_ORDER);
		String enableDom = getAttributeValue(element, ENABLE_DOM);
		String ridirezionaMouse = getAttributeValue(element, RIDIREZIONA_MOUSE);
		String confermaTastoAcquista = getAttributeValue(element, CONFERMA_TASTO_ACQUISTA);
		String gestioneModificaMultipla = getAttributeValue(element, GESTIONE_MOD_MULTIPLA);
		String checkQuantity = getAttributeValue(element, CHECK_QUANTITY);
		String fontScreen = getAttributeValue(element, FONT_SCREEN);
		String hideAvailability = getAttributeValue(element, HIDE_AVAILABILITY);
		String showLastNews = getAttributeValue(element, SHOW_LAST_NEWS);
		String showLastNewsText = getAttributeValue(element, SHOW_LAST_NEWS_TEXT);
		String blockLastNewsText = getAttributeValue(element, BLOCK_LAST_NEWS_TEXT);
		String confirmCondition = getAttributeValue(element, CONFIRM_CONDITION);
		String externalConfirm = getAttributeValue(element, EXTERNAL_CONFIRM);
		String externalOemConfirm = getAttributeValue(element, EXTERNAL_OEM_CONFIRM);
		String eraseOldWatchlist = getAttributeValue(element, ERASE_OLD_WL_ATTR);
		String chartOpenSymbol = getAttributeValue(element, CHART_OPEN_SYMBOL_ATTR);
		String defaultAccount = getAttributeValue(element, DEFAULT_ACCOUNT_ATTR);
		String defaultAccountDer = getAttributeValue(element, DEFAULT_ACCOUNT_DER_ATTR);
		String bipToExecuted = getAttributeValue(element, BIP_TO_EXECUTED_ATTR);
		String executedSound = getAttributeValue(element, EXECUTED_SOUND_ATTR);
		String onTradeSound = getAttributeValue(element, ON_TRADE_SOUND_ATTR);
		String percPriceWarn = getAttributeValue(element, PERC_PRICE_WARNING_ATTR);
		String controvalWarn = getAttributeValue(element, CONTROVAL_WARNING_ATTR);
		String ddeFormat = getAttributeValue(element, DDE_FORMAT);
		String ddeDecimal = getAttributeValue(element, DDE_DECIMAL_SEPARATOR);
		String ddeThousand = getAttributeValue(element, DDE_THOUSAND_SEPARATOR);
		String intFormat = getAttributeValue(element, DATA_FORMAT);
		String intDecimal = getAttributeValue(element, INT_DECIMAL_SEPARATOR);
		String intThousand = getAttributeValue(element, INT_THOUSAND_SEPARATOR);
		String gifBackground = getAttributeValue(element, GIF_BACKGROUND);
		String personalizedGifBackground = getAttributeValue(element, PERSONALIZED_GIF_BACKGROUND);
		String uniformBackground = getAttributeValue(element, UNIFORM_BACKGROUND);
		String uniformBackgroundOn = getAttributeValue(element, UNIFORM_BACKGROUND_ON);

		String onPartialTradeSound = getAttributeValue(element, ON_PARTIAL_TRADE_SOUND_ATTR);
		String onRJBTradeSound = getAttributeValue(element, ON_RJB_TRADE_SOUND_ATTR);
		String onDisconnectSound = getAttributeValue(element, ON_DISCONNECT_SOUND_ATTR);

		String passConfirm = getAttributeValue(element, PASS_CONFIRM_EI_ATTR);
		String noExternalInterface = getAttributeValue(element, NO_EXTERNAL_INTERFACE_ATTR);
		String ipCheck = getAttributeValue(element, IP_CHECK_ATTR);
		String accountCheck = getAttributeValue(element, ACCOUNT_CHECK_ATTR);
		String popupExeCheck = getAttributeValue(element, POPUP_EXE_CHECK_ATTR);
		String liveOrdersCheck = getAttributeValue(element, LIVE_ORDERS_CHECK_ATTR);
		
		String luceneSearchCheck = getAttributeValue(element, LUCENE_SEARCH_ATTR);
		String luceneSearchType = getAttributeValue(element, LUCENE_SEARCH_TYPE_ATTR);
		String optionSortTFCheck = getAttributeValue(element, OPTION_TF_CHECK_ATTR);

		UserSetup userSetup = new UserSetup();
		// The version falls back to 0.0 when absent, so "2.5" becomes 2.5, while an empty string
		// makes parseDouble throw.
		userSetup.setVersion(version == null ? 0.0 : Double.parseDouble(version));
		// showCancelMsg and showOrderEntryMsg are compared without a null check, so the root has
		// to carry both. Every other flag below tolerates absence.
		userSetup.setShowCancelMsg((showCancel.equals("1") ? true : false));
		userSetup.setShowOrderEntryMsg((showOrderEntry.equals("1") ? true : false));
		// Absent flags get different defaults: this one and the three news flags below default to
		// true, and the other flags in this run default to false. Any present value other than
		// "1", such as "0" or "true", means false.
		userSetup.setShowExternalOrderEntryMsg(showExtOrderEntry == null || showExtOrderEntry.equals("1") ? true : false);
		userSetup.setEnableMouseModify((enableMouseModify == null || !enableMouseModify.equals("1") ? false : true));
		userSetup.setEnableDeleteOrders((enableDeleteOrder == null || !enableDeleteOrder.equals("1") ? false : true));
		userSetup.setEnableDom((enableDom == null || !enableDom.equals("1") ? false : true));
		userSetup.setRidirezMouse((ridirezionaMouse == null || !ridirezionaMouse.equals("1") ? false : true));
		userSetup.setBuyKey((confermaTastoAcquista == null || !confermaTastoAcquista.equals("1") ? false : true));
		userSetup.setModMultipla((gestioneModificaMultipla == null || !gestioneModificaMultipla.equals("1") ? false : true));
		userSetup.setCheckQty((checkQuantity == null || !checkQuantity.equals("1") ? false : true));
		// FontScreen is applied only when it is non-empty, so an empty attribute keeps the bean's
		// default, and "12" gives 12.
		if (fontScreen != null && !fontScreen.isEmpty())
			userSetup.setFontScreen(new Integer(fontScreen));
		userSetup.setHideAvailability((hideAvailability == null || !hideAvailability.equals("1") ? false : true));
		userSetup.setShowLastNews((showLastNews == null || showLastNews.equals("1") ? true : false));
		userSetup.setShowLastNewsText((showLastNewsText == null || showLastNewsText.equals("1") ? true : false));
		userSetup.setBlockLastNewsText((blockLastNewsText == null || blockLastNewsText.equals("1") ? true : false));
		// Both background names are passed on as-is, null included when the attribute is absent.
		userSetup.setBackgroundGifName(gifBackground);
		userSetup.setPersonalizedGifNames(personalizedGifBackground);
		// Unlike FontScreen, an empty UniformBackground is not skipped, so it reaches the Integer
		// constructor and fails to parse.
		if(uniformBackground != null) {
			userSetup.setUniformColor(new Integer(uniformBackground));
		}
		// An absent UniformBackgroundON means off; when it is present, only "1" turns it on.
		if(uniformBackgroundOn != null) {
			userSetup.setUniformBackgroundON(uniformBackgroundOn.equals("1") ? true : false);
		} else {
			userSetup.setUniformBackgroundON(false);
		}
		
		// These two are left untouched when absent, so the bean keeps its own values.
		if(luceneSearchCheck != null) {
			userSetup.setLuceneSearchIsSelected(luceneSearchCheck.equals("1") ? true : false);
		}
		if(luceneSearchType != null) {
			userSetup.setSearchType(new Integer(luceneSearchType));
		}

		// The integer options below are set only when present, and absent ones keep the bean's
		// defaults.
		if (confirmCondition != null) {
			userSetup.setConfirmCondition(new Integer(confirmCondition));
		}

		if (eraseOldWatchlist != null) {
			userSetup.setEraseOldWatchlist(new Integer(eraseOldWatchlist));
		}

		if (externalConfirm != null) {
			userSetup.setExternalConfirm(new Integer(externalConfirm));
		}

		if (externalOemConfirm != null) {
			userSetup.setExternalOemConfirm(new Integer(externalOemConfirm));
		}

		// The chart symbol and both default accounts are passed on even when null.
		userSetup.setChartOpenSymb(chartOpenSymbol);

		userSetup.setDefaultAccount(defaultAccount);
		userSetup.setDefaultAccountDer(defaultAccountDer);

		// A non-empty executedSound wins. If the attribute is absent and bipToExecuted is "0", the
		// name becomes "nessuno". An empty executedSound, or an absent one with bipToExecuted "1"
		// or missing, leaves the bean's default.
		if (executedSound != null && executedSound.length() != 0) {
			userSetup.setExecutedWavName(executedSound);
		}
		if (executedSound == null) {
			if (bipToExecuted != null && bipToExecuted.equals("0")) {
				userSetup.setExecutedWavName(new String("nessuno"));
			}
		}
		// The remaining sound names and the two warning thresholds are applied only when
		// non-empty; a threshold such as "2.5" is stored as a Double.
		if (onTradeSound != null && onTradeSound.length() != 0) {
			userSetup.setOnTradeWavName(onTradeSound);
		}
		if(onPartialTradeSound != null && onPartialTradeSound.length() != 0) {
			userSetup.setOnPartialTradeWavName(onPartialTradeSound);
		}
		if(onRJBTradeSound != null && onRJBTradeSound.length() != 0) {
			userSetup.setOnRJBTradeWavName(onRJBTradeSound);
		}
		if(onDisconnectSound != null && onDisconnectSound.length() != 0) {
			userSetup.setOnDisconnectWavName(onDisconnectSound);
		}
		if (percPriceWarn != null && percPriceWarn.length() != 0) {
			userSetup.setPercPriceWarning(new Double(percPriceWarn));
		}
		if (controvalWarn != null && controvalWarn.length() != 0) {
			userSetup.setControvalWarning(new Double(controvalWarn));
		}

		// passConfirm defaults to true when absent or empty, while the other check flags below
		// simply keep the bean's values in that case.
		if (passConfirm != null && passConfirm.length() != 0) {
			userSetup.setPassConfirmCheck(passConfirm.equals("1") ? true : false);
		}
		else {
			userSetup.setPassConfirmCheck(true);
		}
		if (noExternalInterface != null && noExternalInterface.length() != 0) {
			userSetup.setNoExternalInterfaceCheck(noExternalInterface.equals("1") ? true : false);
		}
		if (ipCheck != null && ipCheck.length() != 0) {
			userSetup.setIpCheck(ipCheck.equals("1") ? true : false);
		}
		if (accountCheck != null && accountCheck.length() != 0) {
			userSetup.setAccountCheck(accountCheck.equals("1") ? true : false);
		}
		if (popupExeCheck != null && popupExeCheck.length() != 0) {
			userSetup.setPopupExeCheck(popupExeCheck.equals("1") ? true : false);
		}
		if (liveOrdersCheck != null && liveOrdersCheck.length() != 0) {
			userSetup.setLiveOrdersCheck(liveOrdersCheck.equals("1") ? true : false);
		}
		if (optionSortTFCheck != null && optionSortTFCheck.length() != 0) {
			userSetup.setOptionSortTFCheck(optionSortTFCheck.equals("1") ? true : false);
		}
		// Locale settings are passed as triples, null members included, so the bean decides how a
		// missing format or separator is handled.
		userSetup.setExtUserLocale(ddeFormat, ddeDecimal, ddeThousand);
		userSetup.setIntUserLocale(intFormat, intDecimal, intThousand);

		// Only direct children of the root are examined. Text nodes such as whitespace between
		// elements fail the instanceof test, and unknown tags fall through every branch and are
		// ignored.
		NodeList children = element.getChildNodes();

		for (int e = 0; e < children.getLength(); e++) {
			Node child = children.item(e);

			if (child instanceof org.w3c.dom.Element) {
				org.w3c.dom.Element childElement = (org.w3c.dom.Element) child;
				String name = childElement.getTagName();
				// These are reset for each child and hold the three quantity attributes shared by
				// the Cash, Derivati, Obbligazioni and CW branches.
				String qty = null;
				String added = null;
				String displayed = null;

				// Each of the four quantity branches sets only the values that are present. A
				// repeated element with the same tag overwrites the values set by the earlier one.
				if (name.equals(CASH_NODE)) {
					qty = getAttributeValue(childElement, QUANTITY_ATTR);
					added = getAttributeValue(childElement, ADDED_QTY_ATTR);
					displayed = getAttributeValue(childElement, DISPLAYED_QTY_ATTR);
					if (qty != null) {
						userSetup.setCashQty(Integer.parseInt(qty));
					}
					if (added != null) {
						userSetup.setAddCashQty(Integer.parseInt(added));
					}
					if (displayed != null) {
						userSetup.setDisplayedCashQty(Integer.parseInt(displayed));
					}
				} else if (name.equals(DERIVATI_NODE)) {
					qty = getAttributeValue(childElement, QUANTITY_ATTR);
					added = getAttributeValue(childElement, ADDED_QTY_ATTR);
					displayed = getAttributeValue(childElement, DISPLAYED_QTY_ATTR);
					if (qty != null) {
						userSetup.setDerQty(Integer.parseInt(qty));
					}
					if (added != null) {
						userSetup.setAddDerQty(Integer.parseInt(added));
					}
					if (displayed != null) {
						userSetup.setDisplayedDerQty(Integer.parseInt(displayed));
					}
				} else if (name.equals(OBBLIGAZIONI_NODE)) {
					qty = getAttributeValue(childElement, QUANTITY_ATTR);
					added = getAttributeValue(childElement, ADDED_QTY_ATTR);
					displayed = getAttributeValue(childElement, DISPLAYED_QTY_ATTR);
					if (qty != null) {
						userSetup.setObligQty(Integer.parseInt(qty));
					}
					if (added != null) {
						userSetup.setAddObligQty(Integer.parseInt(added));
					}
					if (displayed != null) {
						userSetup.setDisplayedObligQty(Integer.parseInt(displayed));
					}
				} else if (name.equals(CW_NODE)) {
					qty = getAttributeValue(childElement, QUANTITY_ATTR);
					added = getAttributeValue(childElement, ADDED_QTY_ATTR);
					displayed = getAttributeValue(childElement, DISPLAYED_QTY_ATTR);
					if (qty != null) {
						userSetup.setCwQty(Integer.parseInt(qty));
					}
					if (added != null) {
						userSetup.setAddCwQty(Integer.parseInt(added));
					}
					if (displayed != null) {
						userSetup.setDisplayedCwQty(Integer.parseInt(displayed));
					}
				} else if (name.equals(LAYOUT_NODE)) {
					// On Layout, the Version attribute carries the value for setLayout and Style
					// carries the style; both are optional.
					String style = getAttributeValue(childElement, VERSION_ATTR);
					if (style != null) {
						userSetup.setLayout(style);
					}
					String layoutStyle = getAttributeValue(childElement, STYLE_ATTR);
					if (layoutStyle != null) {
						userSetup.setLayoutStyle(layoutStyle);
					}

				} else if(name.equals(RSS_NODE)) {

					// rssUrls must be present, because a null makes the StringTokenizer
					// constructor throw. Empty tokens are dropped, so "a||b" gives two URLs, and
					// the new Vector replaces the bean's list even when it ends up empty.
					Vector<String> rssVector = new Vector<String>();
					String rssParameters = getAttributeValue(childElement, RSS_URLS_ATTR);
					StringTokenizer st = new StringTokenizer(rssParameters, "|");

					while (st.hasMoreTokens()) {
						String token = st.nextToken();
						rssVector.add(token);
					}
					userSetup.setRssUrls(rssVector);

					String rssTimer = getAttributeValue(childElement, RSS_TIMER);
					// A missing or non-numeric rssTimer throws inside this try, and the timer
					// falls back to the default refresh minutes from RssAddRemoveFeed.
					try {
						userSetup.setRssTimer(new Integer(rssTimer));
					} catch (Exception ex) {
						userSetup.setRssTimer(new Integer(RssAddRemoveFeed.RSS_DEFAULT_REFRESH_MINUTES));
					}
				} else if (name.equals(SOUNDS_NODE)) {
					// Sounds are keyed by file name, so "/a/bell.wav|/b/bell.wav" keeps only the
					// second path under "bell.wav", at the first one's position in the
					// LinkedHashMap. personalSounds must be present. setSoundMap is called only
					// once a token exists, so an empty list leaves the bean's map unchanged.
					LinkedHashMap<String, File> soundMap = new LinkedHashMap<String, File>();
					LinkedHashMap<String, File> allarmSoundMap = new LinkedHashMap<String, File>();
					String sounds = getAttributeValue(childElement, SOUNDS_ATTR);
					StringTokenizer st = new StringTokenizer(sounds, "|");
					while (st.hasMoreTokens()) {
						String token = st.nextToken();
						File f = new File(token);
						String soundName = f.getName();
						soundMap.put(soundName, new File(token));
						userSetup.setSoundMap(soundMap);
					}

					// The alarm list is optional and uses the same keying by file name, with the
					// same rule that an empty list sets nothing.
					String allarmSounds = getAttributeValue(childElement, SOUNDS_ALLARM_ATTR);
					if (allarmSounds != null) {
						st = new StringTokenizer(allarmSounds, "|");
						while (st.hasMoreTokens()) {
							String token = st.nextToken();
							File f = new File(token);
							String soundName = f.getName();
							allarmSoundMap.put(soundName, new File(token));
							userSetup.setAllarmSoundMap(allarmSoundMap);
						}
					}
				} else if (name.equals(COMPUTE_PL_CTV_NODE)) {
					// bond_choice is required once the element exists: new Integer(null) throws
					// NumberFormatException, which is not caught here.
					String bond_choice = getAttributeValue(childElement, PL_CTV_BOND_ATTR);

					userSetup.setBondChoice(new Integer(bond_choice));

				} else if (name.equals(PL_NODE)) {
					// Same rule as ComputePlCtv: plPortfolio must be an integer string.
					String pl_choice = getAttributeValue(childElement, PL_PORTFOLIO_ATTR);
					userSetup.setPAndLChoice(new Integer(pl_choice));

				} else if (name.equals(BOOK_NODE)) {
					// bookClick is required and must be an integer; the price fields that follow
					// are optional.
					String bookClickOption = getAttributeValue(childElement, BOOK_CLICK_ATTR);
					userSetup.setBookClickOption(new Integer(bookClickOption));
					
					// The trigger price is set only when non-empty; otherwise the bean keeps its
					// value.
					String trigField = getAttributeValue(childElement, BOOK_TRIG_FIELD);
					if(trigField != null && trigField.length() != 0)
						userSetup.setTriggerPriceField(new Double(trigField));
					
					// The execution price has three outcomes: absent gives 0, empty gives null,
					// and "10.5" gives 10.5. writeUserSettings writes an empty string for a null
					// field, so a saved null comes back as null rather than 0.
					String execField = getAttributeValue(childElement, BOOK_EXEC_FIELD);
					if (execField != null) {
						if (execField.length() != 0) {
							userSetup.setExecutionPriceField(new Double(execField));
						} else {
							userSetup.setExecutionPriceField(null);
						}
					} else {
						userSetup.setExecutionPriceField(0);
					}
					
					// Stop-loss and take-profit are set only when non-empty. The writer reads the
					// stop-loss back through getStopLossField.
					String slField = getAttributeValue(childElement, BOOK_SL_FIELD);
					if(slField != null && slField.length() != 0)
						userSetup.setStopLoss(new Double(slField));
					
					String tpField = getAttributeValue(childElement, BOOK_TP_FIELD);
					if(tpField != null && tpField.length() != 0)
						userSetup.setTakeProfitField(new Double(tpField));


				} else if (name.equals(HIGHLIGHTER)) {
					// All five Highlighter attributes are read without null checks, so each must
					// be present, and the colors go through Integer.parseInt.
					String monocromatic = getAttributeValue(childElement, MONOCROMATIC_HIGHLIGHTER);
					userSetup.setMonocromaticHighlighter(monocromatic.equals("1") ? true : false);
					
					String highlighterEnabled = getAttributeValue(childElement, HIGHLIGHTER_ENABLED);
					userSetup.setHighlighterEnabled(highlighterEnabled.equals("1") ? true : false);
					
					String bicolor1 = getAttributeValue(childElement, BICOLOR1);
					userSetup.setBiColor1(Integer.parseInt(bicolor1));
					
					String bicolor2 = getAttributeValue(childElement, BICOLOR2);
					userSetup.setBiColor2(Integer.parseInt(bicolor2));
					
					
					String moncolor = getAttributeValue(childElement, MONOCOLOR);
					userSetup.setMonoColor(Integer.parseInt(moncolor));
				}else if (name.equals(CHART_NODE)) {
					// Chart's Value attribute is optional and overwrites the default chart only
					// when present.
					String chartDefault = getAttributeValue(childElement, VALUE_ATTR);
					if (chartDefault != null) {
						userSetup.setChartDefault(chartDefault);
					}
					String bch = getAttributeValue(childElement, BENCHMARKS_ATTR);
					if (bch != null) {
						// Tokens are read in pairs into a fixed 6x2 array, so "A|1|B|2" fills rows
						// 0 and 1 and leaves rows 2 to 5 null. More than six pairs overrun the
						// array, and an odd token count runs out of tokens; both cases throw.
						String[][] benchmarcks = new String[6][2];
						StringTokenizer st = new StringTokenizer(bch, "|");
						int i = 0;
						while (st.hasMoreElements()) {
							benchmarcks[i][0] = (String) st.nextElement();
							benchmarcks[i][1] = (String) st.nextElement();
							i++;
						}
						userSetup.setChartBenchmarks(benchmarcks);
					}

				} else if (name.equals(CODES_NODE)) {
					// Each Node child of Codes describes one instrument; other children, text
					// nodes included, are skipped.
					NodeList children2 = childElement.getChildNodes();

					for (int e2 = 0; e2 < children2.getLength(); e2++) {
						Node child2 = children2.item(e2);
						if (child2 instanceof org.w3c.dom.Element) {
							org.w3c.dom.Element childElement2 = (org.w3c.dom.Element) child2;
							String name2 = childElement2.getTagName();
							String symbol = null;
							String qty2 = null;
							String ctrval = null;
							String added2 = null;
							String displayed2 = null;
							if (name2.equals(NODE)) {
								symbol = getAttributeValue(childElement2, INSTRUMENT_ATTR);
								qty2 = getAttributeValue(childElement2, QUANTITY_ATTR);
								ctrval = getAttributeValue(childElement2, CTRVAL_ATTR);
								added2 = getAttributeValue(childElement2, ADDED_QTY_ATTR);
								displayed2 = getAttributeValue(childElement2, DISPLAYED_QTY_ATTR);

								// displayed defaults to "1000" when the attribute is absent.
								if (displayed2 == null) {
									displayed2 = "1000";
								}
								// An entry is kept only when instrument, qta and added are all
								// present, and a missing ctrval becomes 0. The values are passed
								// as qty, ctrval, added, displayed, the same order in which the
								// writer reads indexes 0 to 3 of each stored array.
								if (symbol != null && qty2 != null && added2 != null) {
									userSetup.setPersonalQuantity(symbol, new Integer(qty2), ctrval != null ? new Integer(ctrval) : new Integer(0), new Integer(added2),
											new Integer(displayed2));
								}
							}
						}
					}

				} else if (name.equals(NOTES_NODE)) {
					// The raw Note value goes to setArrayNotes unsplit; the writer builds it by
					// ending each note with "|".
					String notes = getAttributeValue(childElement, VALUE_ATTR);
					if (notes != null) {
						userSetup.setArrayNotes(notes);
					}
				}
			}
		}

		return userSetup;
	}

	/**
	 * Writes userSetup to the file named userSetupFileName, as a Setup root with every flag as an
	 * attribute followed by a fixed sequence of child elements. configFolderPath is used only to
	 * create missing directories when the first open fails. The file name is opened as given, so
	 * it must already include the folder. Every exception, including a failed second open, is
	 * printed and not rethrown, so the caller cannot tell whether the file was written.
	 */
	public static void writeUserSettings(String configFolderPath, String userSetupFileName, UserSetup userSetup) {
		try {
			org.w3c.dom.Document docIn = new DocumentImpl();
			org.w3c.dom.Element rootElement = docIn.createElement(SETUP_NODE);

			double version = userSetup.getVersion();
			// The version is written by double-to-string concatenation, so 2.5 becomes "2.5",
			// which Double.parseDouble reads back.
			rootElement.setAttribute(VERSION_ATTR, "" + version);

			boolean value = userSetup.getShowCancelMsg();
			// Booleans are written as "1" or "0", matching the reader's equals("1") test.
			rootElement.setAttribute("showCancelMsg", (value ? "1" : "0"));

			value = userSetup.getShowOrderEntryMsg();
			rootElement.setAttribute("showOrderEntryMsg", (value ? "1" : "0"));

			value = userSetup.getShowExternalOrderEntryMsg();
			rootElement.setAttribute("showExternalOrderEntryMsg", (value ? "1" : "0"));

			value = userSetup.getEnableMouseModify();
			rootElement.setAttribute("enableMouseModify", (value ? "1" : "0"));
			
			value = userSetup.getEnableDeleteOrders();
			rootElement.setAttribute("enableDelete", (value ? "1" : "0"));

			value = userSetup.getEnableDom();
			rootElement.setAttribute("enableDom", (value ? "1" : "0"));

			value = userSetup.getRidirezMouse();
			rootElement.setAttribute("ridirezionaMouse", (value ? "1" : "0"));

			value = userSetup.isBuyKey();
			rootElement.setAttribute("confermaTastoAcquista", (value ? "1" : "0"));

			value = userSetup.isModMultipla();
			rootElement.setAttribute("gestioneModMultipla", (value ? "1" : "0"));

			value = userSetup.isCheckQty();
			rootElement.setAttribute("CheckQuantity", (value ? "1" : "0"));
			
			rootElement.setAttribute("FontScreen", (userSetup.getFontScreen() != null ? userSetup.getFontScreen().toString() : null));

			value = userSetup.getHideAvailability();
			rootElement.setAttribute(HIDE_AVAILABILITY, (value ? "1" : "0"));

			value = userSetup.getShowLastNews();
			rootElement.setAttribute(SHOW_LAST_NEWS, (value ? "1" : "0"));

			value = userSetup.getShowLastNewsText();
			rootElement.setAttribute(SHOW_LAST_NEWS_TEXT, (value ? "1" : "0"));

			value = userSetup.getBlockLastNewsText();
			rootElement.setAttribute(BLOCK_LAST_NEWS_TEXT, (value ? "1" : "0"));
			
			value = userSetup.isLuceneSearchIsSelected();
			rootElement.setAttribute(LUCENE_SEARCH_ATTR, (value ? "1" : "0"));
			
			// The integer options are always written, so a file saved here carries them even
			// though the reader treats them as optional.
			int luceneSearchType = userSetup.getSearchType();
			rootElement.setAttribute(LUCENE_SEARCH_TYPE_ATTR, ""+luceneSearchType);

			int confirmCondition = userSetup.getConfirmCondition();
			rootElement.setAttribute(CONFIRM_CONDITION, "" + confirmCondition);

			int externalConfirm = userSetup.getExternalConfirm();
			rootElement.setAttribute(EXTERNAL_CONFIRM, "" + externalConfirm);

			int externalOemConfirm = userSetup.getExternalOemConfirm();
			rootElement.setAttribute(EXTERNAL_OEM_CONFIRM, "" + externalOemConfirm);

			int eraseOldWatchlist = userSetup.getEraseOldWatchlist();
			rootElement.setAttribute(ERASE_OLD_WL_ATTR, "" + eraseOldWatchlist);

			value = userSetup.getBipToExecution();
			rootElement.setAttribute(BIP_TO_EXECUTED_ATTR, (value ? "1" : "0"));

			rootElement.setAttribute(CHART_OPEN_SYMBOL_ATTR, userSetup.getChartOpenSymb());

			// Default accounts are left out when null, and the reader then passes null back to the
			// bean.
			String defaultAccount = userSetup.getDefaultAccount();
			if (defaultAccount != null)
				rootElement.setAttribute(DEFAULT_ACCOUNT_ATTR, defaultAccount);

			String defaultAccountDer = userSetup.getDefaultAccountDer();
			if (defaultAccountDer != null)
				rootElement.setAttribute(DEFAULT_ACCOUNT_DER_ATTR, defaultAccountDer);

			rootElement.setAttribute(ON_TRADE_SOUND_ATTR, userSetup.getOnTradeWavName());
			rootElement.setAttribute(EXECUTED_SOUND_ATTR, userSetup.getExecutedWavName());
			rootElement.setAttribute(ON_PARTIAL_TRADE_SOUND_ATTR, userSetup.getOnPartialTradeWavName());
			rootElement.setAttribute(ON_RJB_TRADE_SOUND_ATTR, userSetup.getOnRJBTradeWavName());
			rootElement.setAttribute(ON_DISCONNECT_SOUND_ATTR, userSetup.getOnDisconnectWavName());

			rootElement.setAttribute(PASS_CONFIRM_EI_ATTR, (userSetup.isPassConfirmCheck() ? "1" : "0"));
			rootElement.setAttribute(NO_EXTERNAL_INTERFACE_ATTR, (userSetup.isNoExternalInterfaceCheck() ? "1" : "0"));
			rootElement.setAttribute(IP_CHECK_ATTR, (userSetup.isIpCheck() ? "1" : "0"));
			rootElement.setAttribute(ACCOUNT_CHECK_ATTR, (userSetup.isAccountCheck() ? "1" : "0"));
			rootElement.setAttribute(POPUP_EXE_CHECK_ATTR, (userSetup.isPopupExeCheck() ? "1" : "0"));
			rootElement.setAttribute(LIVE_ORDERS_CHECK_ATTR, (userSetup.isLiveOrdersCheck() ? "1" : "0"));
			rootElement.setAttribute(OPTION_TF_CHECK_ATTR, (userSetup.isOptionSortTFCheck() ? "1" : "0"));

			// Warning thresholds are left out when null, and the reader then leaves the bean's
			// values unchanged.
			Number priceWarning = userSetup.getPercPriceWarning();
			if (priceWarning != null) {
				rootElement.setAttribute(PERC_PRICE_WARNING_ATTR, priceWarning.toString());
			}

			Number contrvalWarning = userSetup.getcontrovalWarning();
			if (contrvalWarning != null) {
				rootElement.setAttribute(CONTROVAL_WARNING_ATTR, contrvalWarning.toString());
			}

			// Format, separator and background values are collected first, and each is then
			// written only when non-null.
			String ddeFormat = userSetup.getExtUserLocale();
			String ddeDecimal = userSetup.getExtDecimalSymbol();
			String ddeThousand = userSetup.getExtThousandSymbol();
			String intFormat = userSetup.getIntUserLocale();
			String intDecimal = userSetup.getIntDecimalSymbol();
			String intThousand = userSetup.getIntThousandSymbol();

			String gifBackground = userSetup.getBackgroundGifName();
			String personalGifBackground = userSetup.getPersonalizedGifNames();
			String uniformBackground = ""+userSetup.getUniformColor();
			String uniformBackgroundOn = userSetup.isUniformBackgroundON() ? "1" : "0";

			if (ddeFormat != null) {
				rootElement.setAttribute(DDE_FORMAT, ddeFormat);
			}
			if (ddeDecimal != null) {
				rootElement.setAttribute(DDE_DECIMAL_SEPARATOR, ddeDecimal);
			}
			if (ddeThousand != null) {
				rootElement.setAttribute(DDE_THOUSAND_SEPARATOR, ddeThousand);
			}
			if (intFormat != null) {
				rootElement.setAttribute(DATA_FORMAT, intFormat);
			}
			if (intDecimal != null) {
				rootElement.setAttribute(INT_DECIMAL_SEPARATOR, intDecimal);
			}
			if (intThousand != null) {
				rootElement.setAttribute(INT_THOUSAND_SEPARATOR, intThousand);
			}
			if (gifBackground != null) {
				rootElement.setAttribute(GIF_BACKGROUND, gifBackground);
			}
			if (personalGifBackground != null) {
				rootElement.setAttribute(PERSONALIZED_GIF_BACKGROUND, personalGifBackground);
			}
			if (uniformBackground != null) {
				rootElement.setAttribute(UNIFORM_BACKGROUND, uniformBackground);
			}
			if (uniformBackgroundOn != null) {
				rootElement.setAttribute(UNIFORM_BACKGROUND_ON, uniformBackgroundOn);
			}

			// The root is attached to the document before its children are added; elements
			// appended to it later still end up under the document's root.
			docIn.appendChild(rootElement);
			// The child elements follow in a fixed order. The reader dispatches by tag name, so
			// reading them back does not depend on this order.
			org.w3c.dom.Element child = docIn.createElement(CASH_NODE);
			child.setAttribute(QUANTITY_ATTR, "" + userSetup.getCashQty());
			child.setAttribute(ADDED_QTY_ATTR, "" + userSetup.getAddCashQty());
			child.setAttribute(DISPLAYED_QTY_ATTR, "" + userSetup.getDisplayedCashQty());
			rootElement.appendChild(child);

			child = docIn.createElement(DERIVATI_NODE);
			child.setAttribute(QUANTITY_ATTR, "" + userSetup.getDerQty());
			child.setAttribute(ADDED_QTY_ATTR, "" + userSetup.getAddDerQty());
			child.setAttribute(DISPLAYED_QTY_ATTR, "" + userSetup.getDisplayedDerQty());
			rootElement.appendChild(child);

			child = docIn.createElement(OBBLIGAZIONI_NODE);
			child.setAttribute(QUANTITY_ATTR, "" + userSetup.getObligQty());
			child.setAttribute(ADDED_QTY_ATTR, "" + userSetup.getAddObligQty());
			child.setAttribute(DISPLAYED_QTY_ATTR, "" + userSetup.getDisplayedObligQty());
			rootElement.appendChild(child);

			child = docIn.createElement(CW_NODE);
			child.setAttribute(QUANTITY_ATTR, "" + userSetup.getCwQty());
			child.setAttribute(ADDED_QTY_ATTR, "" + userSetup.getAddCwQty());
			child.setAttribute(DISPLAYED_QTY_ATTR, "" + userSetup.getDisplayedCwQty());
			rootElement.appendChild(child);

			child = docIn.createElement(LAYOUT_NODE);
			child.setAttribute(VERSION_ATTR, "" + userSetup.getLayout());
			child.setAttribute(STYLE_ATTR, "" + userSetup.getLayoutStyle());
			rootElement.appendChild(child);

			child = docIn.createElement(COMPUTE_PL_CTV_NODE);
			child.setAttribute(PL_CTV_BOND_ATTR, "" + userSetup.getBondChoice());
			rootElement.appendChild(child);

			child = docIn.createElement(PL_NODE);
			child.setAttribute(PL_PORTFOLIO_ATTR, "" + userSetup.getPAndLChoice());
			rootElement.appendChild(child);

			// Each Book price field is written as an empty string when null. On reading, an empty
			// trigger, stop-loss or take-profit leaves the bean's value unchanged, while an empty
			// execution price becomes null.
			child = docIn.createElement(BOOK_NODE);
			child.setAttribute(BOOK_CLICK_ATTR, "" + userSetup.getBookClickOption());
			Number trigField = userSetup.getTriggerPriceField();
			if(trigField != null)
				child.setAttribute(BOOK_TRIG_FIELD, trigField.toString());
			else
				child.setAttribute(BOOK_TRIG_FIELD, "");
			Number execField = userSetup.getExecutionPriceField();
			if(execField != null)
				child.setAttribute(BOOK_EXEC_FIELD, execField.toString());
			else
				child.setAttribute(BOOK_EXEC_FIELD, "");
			
			Number slField = userSetup.getStopLossField();
			if(slField != null)
				child.setAttribute(BOOK_SL_FIELD, slField.toString());
			else
				child.setAttribute(BOOK_SL_FIELD, "");
			
			Number tpField = userSetup.getTakeProfitField();
			if(tpField != null)
				child.setAttribute(BOOK_TP_FIELD, tpField.toString());
			else
				child.setAttribute(BOOK_TP_FIELD, "");
			rootElement.appendChild(child);

			child = docIn.createElement(HIGHLIGHTER);
			child.setAttribute(MONOCROMATIC_HIGHLIGHTER, ""+(userSetup.isMonocromaticHighlighter()?"1":"0"));
			child.setAttribute(HIGHLIGHTER_ENABLED, ""+(userSetup.isHighlighterEnabled()?"1":"0"));
			child.setAttribute(BICOLOR1, ""+userSetup.getBiColor1());
			child.setAttribute(BICOLOR2, ""+userSetup.getBiColor2());
			child.setAttribute(MONOCOLOR, ""+userSetup.getMonoColor());
			rootElement.appendChild(child);

			// Writing the news feeds:
			child = docIn.createElement(RSS_NODE);
			// URLs are joined with "|" between items and no trailing separator, so ["a","b"] gives
			// "a|b". A null list writes an empty attribute, which the reader turns into an empty
			// list.
			Vector<String> rssVector = userSetup.getRssUrls();
			String rssParameters = "" ;
			if(rssVector!=null) {
				Enumeration<String> enumeration = rssVector.elements();
				int rssCount = rssVector.size();
				int y =0;
				while (enumeration.hasMoreElements()) {
					rssParameters += (String)enumeration.nextElement();
					if((rssCount>0) && (y != (rssCount-1))) {
						rssParameters += "|";
					}
					y++;
				}
			}
			child.setAttribute(RSS_URLS_ATTR, rssParameters);
			// The timer is written in its string form, and the reader falls back to the default if
			// it does not parse.
			child.setAttribute(RSS_TIMER, "" + userSetup.getRssTimer());
			rootElement.appendChild(child);

			// Writing the personal and alarm sounds
			child = docIn.createElement(SOUNDS_NODE);
			// Each non-null sound file is written as its path followed by "|", as in
			// "/s/a.wav|/s/b.wav|"; the reader's StringTokenizer ignores the trailing empty token.
			// The order follows the map's key iteration.
			HashMap<String, File> sounds = userSetup.getSoundMap();
			String soundsStr = "";

			if (sounds != null && sounds.keySet() != null) {
				Iterator<String> en = sounds.keySet().iterator();
				while (en.hasNext()) {
					String k = (String) en.next();
					if (sounds.get(k) != null) {
						soundsStr += sounds.get(k) + "|";
					}
				}
			}
			child.setAttribute(SOUNDS_ATTR, soundsStr);
			rootElement.appendChild(child);

			// Alarm sounds go onto the same Suoni element as a second attribute, built the same
			// way. The element being already appended does not matter, since it is the same node.
			// An empty map writes an empty string, which the reader treats as no entries.
			HashMap<String, File> allarmSounds = userSetup.getAllarmSoundMap();
			soundsStr = "";

			if (allarmSounds != null && allarmSounds.keySet() != null) {
				Iterator<String> en = allarmSounds.keySet().iterator();
				while (en.hasNext()) {

					String k = (String) en.next();
					if (allarmSounds.get(k) != null) {
						soundsStr += allarmSounds.get(k) + "|";
					}
				}
			}

			child.setAttribute(SOUNDS_ALLARM_ATTR, soundsStr);
			rootElement.appendChild(child);

			child = docIn.createElement(CODES_NODE);
			// Each key of the personal-quantity table becomes one Node entry, with the instrument
			// written via toString and four values taken from indexes 0 to 3 of an Integer array.
			// The table must be non-null.
			Hashtable table = userSetup.getPersonalQuantity();
			Enumeration e = table.keys();

			while (e.hasMoreElements()) {
				org.w3c.dom.Element child2 = docIn.createElement(NODE);
				Object key = e.nextElement();
				Integer[] num = (Integer[]) table.get(key);
				child2.setAttribute(INSTRUMENT_ATTR, key.toString());
				child2.setAttribute(QUANTITY_ATTR, "" + num[0]);
				child2.setAttribute(CTRVAL_ATTR, "" + num[1]);
				child2.setAttribute(ADDED_QTY_ATTR, "" + num[2]);
				child2.setAttribute(DISPLAYED_QTY_ATTR, "" + num[3]);
				child.appendChild(child2);
			}

			rootElement.appendChild(child);
			child = docIn.createElement(CHART_NODE);
			String chartDefault = userSetup.getChartDefault();
			if (chartDefault != null) {
				child.setAttribute(VALUE_ATTR, chartDefault);
			}

			// Each benchmark row writes two tokens, each followed by "|", and the reader accepts
			// at most six rows. The benchmark array must be non-null.
			String[][] benchmarks = userSetup.getChartBenchmarks();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < benchmarks.length; i++) {
				sb.append(benchmarks[i][0] + "|");
				sb.append(benchmarks[i][1] + "|");
			}
			child.setAttribute(BENCHMARKS_ATTR, sb.toString());
			rootElement.appendChild(child);

			child = docIn.createElement(NOTES_NODE);
			// Each note is written followed by "|", so ["x","y"] becomes "x|y|". The notes vector
			// must be non-null.
			Vector<String> notes = userSetup.getArrayNotes();
			sb = new StringBuffer();
			for (int i = 0; i < notes.size(); i++) {
				sb.append(notes.elementAt(i) + "|");
			}
			child.setAttribute(VALUE_ATTR, sb.toString());
			rootElement.appendChild(child);

			FileOutputStream output = null;

			// If the first open fails, for example because the folder does not exist, the config
			// folder and its parents are created and the open is retried once. A second failure
			// goes to the outer catch.
			try {
				output = new FileOutputStream(userSetupFileName);
			} catch (FileNotFoundException ex) {
				File temp = new File(configFolderPath);
				temp.mkdirs();
				output = new FileOutputStream(userSetupFileName);
			}
			// A null OutputFormat makes XMLSerializer use its default XML output format.
			XMLSerializer ser = new XMLSerializer(output, null);
			ser.serialize(docIn);
			output.close();
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses getAttributeNode rather than getAttribute, because DOM's getAttribute returns an empty
	 * string for a missing attribute. Here an absent attribute gives null and a present but empty
	 * one gives "", a difference the reader relies on, for example for the execution price field.
	 */
	private static String getAttributeValue(org.w3c.dom.Element element, String attributeName) {
		String value = null;
		Attr attr = element.getAttributeNode(attributeName);

		if (attr != null)
			value = attr.getValue();

		return value;
	}
}
