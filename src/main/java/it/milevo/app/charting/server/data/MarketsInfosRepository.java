/*
 * Loads market configuration from XML files and answers lookups from in-memory maps. startService
 * calls init, which parses trading calendars first, then market infos, then forex symbol mappings,
 * then an optional alias table. The order matters, because each market calendar resolves its
 * trading calendar by id from the map filled in the first step. Forex and alias lookups return the
 * input unchanged when no mapping exists. Market lookups fall back to a DEFAULT entry unless the
 * key is TAH. The configuration paths must be set before startService, and stopService empties the
 * market, calendar and forex maps.
 */
package it.milevo.app.charting.server.data;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;

import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.MarketCalendar.MarketOffset;
import it.milevo.app.charting.data.MarketInfos;
import it.milevo.app.charting.data.TradingCalendar;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;


public class MarketsInfosRepository implements ServiceListener {
	
	/**
	 * Keyed by MarketInfos.MarketInfosKey built from the marketid, segmentid and tah attributes; a
	 * later element with the same key replaces an earlier one.
	 */
	private Map marketsinfos ;

	/**
	 * Keyed by each tradingcalendar id attribute, plus DEFAULT_TRADING_CALENDAR for the
	 * defaulttradingcalendar element.
	 */
	private Map tradingCalendars;
	
	/**
	 * Both forex maps are keyed by the iwbankSymbol attribute of each code element.
	 */
	private Map forexRoutersCodes;
	
	private Map forexRTKCodes;
	
	private Map reutersRICAlias;
	
	private static final String TIME_SEPARATOR = ":";
	private static final Logger log = LoggingService.getDefaultLogger(); 

	private String marketsInfosConfPath;
	private String tradingDaysConfPath;
	private String forexCodesConfPath;
	private String reutersAliasConfPath;
	
	private static final String DEFAULT_TRADING_CALENDAR = "DEFAULT";
	
	public MarketsInfosRepository() {
		this.marketsinfos = new HashMap();	
		this.tradingCalendars = new HashMap();	
		this.forexRoutersCodes = new HashMap();
		this.forexRTKCodes = new HashMap();
		this.reutersRICAlias = new HashMap();
	}	
	
	/**
	 * On a miss it logs an error and returns the input, so callers get a usable code but cannot
	 * tell a miss from an identity mapping.
	 */
	public String getForexRoutersCode(String strIwbankForexCode){
	
		String tmp = (String) this.forexRoutersCodes.get(strIwbankForexCode);
	
		if(tmp==null){
			if(log.isLoggingError()){
				log.logError(this, "ATTENZIONE : codifica Routers del codice = " + strIwbankForexCode + " non trovata");
			}
			return strIwbankForexCode;
		}else
			return tmp;
	}
	
	public String getForexRTKCode(String strIwbankForexCode){
	
		String tmp = (String) this.forexRTKCodes.get(strIwbankForexCode);
	
		if(tmp==null){
			if(log.isLoggingError()){
				log.logError(this, "ATTENZIONE : codifica Realtick del codice = " + strIwbankForexCode + " non trovata");
			}
			return strIwbankForexCode;
		}else
			return tmp;
	}
	
	/**
	 * Null and empty aliases are returned as they are without a lookup, and an unknown alias is
	 * also returned unchanged.
	 */
	public String getReutersRICFromAlias(String strAlias){
	
		if(strAlias != null) {
			if( strAlias.length() != 0){
				String ric = (String)this.reutersRICAlias.get(strAlias);
				if(ric == null)
					return strAlias;
				else
					return ric;
			}else
				return strAlias;
		}else
			return strAlias;
	}
	
	/**
	 * On a miss, a TAH key throws, while a non-TAH key falls back to the ("DEFAULT", "DEFAULT",
	 * false) entry, which is null if the configuration defines none.
	 */
	public MarketInfos getMarketInfos(MarketInfos.MarketInfosKey key) {
		
		MarketInfos infos =  (MarketInfos) this.marketsinfos.get(key);
		
		if(infos == null){
			if (key.isTAH())
				throw new IllegalArgumentException("Market " + key.getMarketId() + "has not TAH phase");
			
			infos = (MarketInfos) this.marketsinfos.get(MarketInfos.getMarketInfosKey("DEFAULT", "DEFAULT", false));
		}
		
		return infos;
	}
	
	/**
	 * If neither the key nor the default entry exists, getMarketInfos returns null and this call
	 * fails with a NullPointerException.
	 */
	public MarketCalendar getCalendar(MarketInfos.MarketInfosKey key) {
		return this.getMarketInfos(key).getCalendar();
	}
	
	/**
	 * Returns the HashMap's live values view, so it reflects later loads and is emptied by
	 * stopService.
	 */
	public Collection getMarketsIntosList() {
		return this.marketsinfos.values();
	}
	
	/**
	 * Stores each tradingcalendar by id, then stores the first defaulttradingcalendar under
	 * DEFAULT_TRADING_CALENDAR, replacing any calendar whose id is "DEFAULT"; if that element is
	 * absent, item(0) is null and parsing fails with a NullPointerException.
	 */
	private void loadTradingCalendars() throws SAXException, IOException {
		DOMParser parser = new DOMParser();
		parser.parse(tradingDaysConfPath);
		Document document = parser.getDocument();
		
		Element root = document.getDocumentElement();
		
		NodeList nodeList = root.getElementsByTagName("tradingcalendar");
	
		for(int nodeIndex = 0; nodeIndex <nodeList.getLength(); nodeIndex++){
			
			Element node = (Element) nodeList.item(nodeIndex);
			TradingCalendar days = loadTradingCalendarsElement(node);
			this.tradingCalendars.put(days.getId(), days);	
		}
		
		Element defaultTd = (Element) root.getElementsByTagName("defaulttradingcalendar").item(0); 
		TradingCalendar days = loadTradingCalendarsElement(defaultTd);
		
		this.tradingCalendars.put(DEFAULT_TRADING_CALENDAR, days);
	}
	
	/**
	 * The id is read before the loop, because node is reused as the current year element.
	 */
	private TradingCalendar loadTradingCalendarsElement(Element node) {
		String id = node.getAttribute("id");

		HashMap values = new HashMap();	
		NodeList yearNodes = node.getElementsByTagName("year");
		for (int ii = 0; ii < yearNodes.getLength(); ii ++) {
			// Bits mark the holiday day numbers listed for the year, keyed by the year attribute
			// string; 367 bits fit indices up to 366 without growth.
			BitSet days = new BitSet(367);
			node = (Element) yearNodes.item(ii);
			String year = node.getAttribute("value");
						
			Element holidays = (Element) node.getElementsByTagName("holidays").item(0);
			// Only the first child of holidays is read, so it must be the text holding the day
			// list.
			Text text = (Text) holidays.getChildNodes().item(0);
		
			if (text != null) {
				StringTokenizer st = new StringTokenizer(text.getData(), ",");
				while(st.hasMoreTokens()) {
					String day = (st.nextToken()).trim();
					// Blank tokens are skipped; for example " 1, 6 ,25" sets bits 1, 6 and 25, and
					// a non-numeric token throws NumberFormatException.
					if (!day.equals("")) {
						days.set(Integer.parseInt(day));
					}
				}			
			}
			values.put(year, days);
		}
		return new TradingCalendar(id, values);
	}
	
	public void init() throws IOException, SAXException {
		
		if(log.isLoggingInfo())
			log.logInfo(this, "inizializing MarketsInfosRepository");
		
		this.loadTradingCalendars();
		this.loadMarketCalendars();
		this.loadForexCodes();
		this.loadReutersRICAlias();
		
		
		if(log.isLoggingInfo())
			log.logInfo(this, "MarketsInfosRepository has been initialized");
	}	
	
	/**
	 * DOM getAttribute yields an empty string for a missing attribute. A symbol without
	 * routersSymbol is therefore mapped to the empty string, while a blank rtk_code is skipped and
	 * its lookup falls back to the input symbol.
	 */
	private void loadForexCodes() throws SAXException, IOException {
	
		DOMParser parser = new DOMParser();
		parser.parse(this.forexCodesConfPath);
		Document document = parser.getDocument();
		
		Element root = document.getDocumentElement();
		
		NodeList nodeList = root.getElementsByTagName("code");
		for(int i = 0; i <nodeList.getLength(); i++){
			
			Element node = (Element) nodeList.item(i);
			String symbol =	node.getAttribute("iwbankSymbol");
			String routersCode = node.getAttribute("routersSymbol");
			String rtk_code = node.getAttribute("rtk_code");
			
			if ((symbol!= null) && (routersCode!= null))
				this.forexRoutersCodes.put(symbol, routersCode);
			
			if ((symbol != null) &&(rtk_code!= null) && !rtk_code.trim().equals(""))
				this.forexRTKCodes.put(symbol, rtk_code);
			
		}
	}
	
	private void loadReutersRICAlias() throws SAXException, IOException {
	
		// Without a path the alias map stays empty, so every alias resolves to itself.
		if ((this.reutersAliasConfPath == null) || (this.reutersAliasConfPath.length() == 0)){
			if(log.isLoggingInfo()){
				log.logInfo(this, "loadReutersRICAlias - There is no path for Reuters RIC-ALIAS transcode");
			}
			return;
		}
		
		DOMParser parser = new DOMParser();
		parser.parse(this.reutersAliasConfPath);
		Document document = parser.getDocument();
		
		Element root = document.getDocumentElement();
		
		NodeList nodeList = root.getElementsByTagName("instrument");
		for(int i = 0; i <nodeList.getLength(); i++){
			
			Element node = (Element) nodeList.item(i);
			String alias =	node.getAttribute("alias");
			String realRIC = node.getAttribute("realRIC");
			
			if ((alias!= null) && (alias.length() != 0) && (realRIC!= null) && (realRIC.length() != 0))
				this.reutersRICAlias.put(alias, realRIC);

		}
	}
	
	/**
	 * Builds one MarketInfos per marketinfos element, reading only direct child elements:
	 * marketcalendar supplies times, offsets and the trading calendar reference, seriesdepth
	 * supplies the limits, and candleoffset supplies the hours.
	 */
	private void loadMarketCalendars() throws SAXException, IOException {
		
		DOMParser parser = new DOMParser();
		parser.parse(this.marketsInfosConfPath);
		Document document = parser.getDocument();
		
		Element root = document.getDocumentElement();
		
		NodeList nodeList = root.getElementsByTagName("marketinfos");

		for(int calendarIndex = 0; calendarIndex <nodeList.getLength(); calendarIndex++){
		
			String marketId = null;
			String segmentId = null;
			String desc = null;
			boolean isTah = false;			
			String openTime = null;
			String closeTime = null;
			String tradingCalendarRef = null;
			
			// The value -1 marks a missing seriesdepth element, which the check below rejects; a
			// missing candleoffset leaves the offset at 0.
			int maxMinutes = -1;
			int maxPoints = -1;
			int hoursOffset = 0;
			
			
			Element node = (Element) nodeList.item(calendarIndex);
					
			marketId = (String) node.getAttribute("marketid");
			segmentId = (String) node.getAttribute("segmentid");
			
			desc = (String) node.getAttribute("desc");
			// Boolean parsing is true only for "true" in any case, so a missing tah attribute
			// means false.
			isTah = (new Boolean(node.getAttribute("tah"))).booleanValue();

			NodeList innerNodes = node.getChildNodes();
			MarketOffset[] mkOffsets = null;

			for (int innerIndex = 0; innerIndex < innerNodes.getLength(); innerIndex ++) {
				Node tmpNode = innerNodes.item(innerIndex);
				
				if (tmpNode.getNodeType() == Node.ELEMENT_NODE) {
					Element innerNode = (Element) tmpNode;
					
					if (innerNode.getNodeName().equals("marketcalendar")) {					
						openTime = (String) innerNode.getAttribute("opentime");
						
						closeTime = (String) innerNode.getAttribute("closetime");

						mkOffsets = getMarketOffsets(innerNode.getElementsByTagName("marketoffset"));
					
						tradingCalendarRef = (String) innerNode.getAttribute("tradingCalendarRef");
					} else {
						if (innerNode.getNodeName().equals("seriesdepth")) {
							try {
								maxMinutes = Integer.parseInt((String) innerNode.getAttribute("maxminutes"));
								maxPoints = Integer.parseInt((String) innerNode.getAttribute("maxpoints"));
							} catch (NumberFormatException e) {
								// Unparseable limits become 0, which passes the check below,
								// unlike a missing element.
								maxMinutes = 0;
								maxPoints = 0;
								e.printStackTrace();
							}
						} else if (innerNode.getNodeName().equals("candleoffset")) {
							try {
								hoursOffset = Integer.parseInt((String) innerNode.getAttribute("hours"));
							} catch (NumberFormatException e) {
								hoursOffset = 0;
								e.printStackTrace();
							}
						}
					}
						
				}
			}
			
			// getAttribute returns empty strings rather than null, so in practice this rejects an
			// element without a marketcalendar child.
			if (marketId == null || desc == null || openTime == null || closeTime == null) {
				throw new IllegalArgumentException("Wrong XML configuration file. the Elements marketId, desc, openTime and closeTime can't be null");
			}
			
			if (maxPoints < 0 || maxMinutes < 0) {
				throw new IllegalArgumentException("Wrong XML configuration file. the Elements maxPoints and maxminutes  must be greater than -1");
			}
	
			if(log.isLoggingDebug()){
				log.logDebug(this, "creating calendar for market id " + marketId + " segmenet id " + segmentId);
			}
			MarketCalendar calendar = null;
	
			calendar = createCalendar(openTime, closeTime, tradingCalendarRef, mkOffsets);
			
			MarketInfos.MarketInfosKey key = MarketInfos.getMarketInfosKey(marketId, segmentId, isTah);
					
			MarketInfos infos = new MarketInfos(key, desc, maxMinutes, maxPoints, hoursOffset, calendar);
			
			if(log.isLoggingDebug()){
				log.logDebug(this, "Adding new marketinfos to repository " + infos);
			}
			
			this.marketsinfos.put(key, infos);
		}
	
	}

	/**
	 * Builds one MarketOffset per marketoffset element, parsing the open and close offsets as ints
	 * and the comma-separated weeks into an int array. For example, "1, ,3" gives [1, 0, 3]: a
	 * blank token becomes 0, and StringTokenizer skips adjacent commas. With no elements the
	 * result is an empty array, not null.
	 */
	private MarketOffset[] getMarketOffsets(NodeList nodes) {
		MarketOffset[] mktoffsets = null;
		List valueList = new ArrayList();
	
		for (int ii = 0; ii < nodes.getLength(); ii++) {
			
			Element node = (Element) nodes.item(ii);
			String openOffset = (String) node.getAttribute("openoffset");
			String closeOffset = (String) node.getAttribute("closeoffset");

			String weeks = (String) node.getAttribute("weeks");

			StringTokenizer st = new StringTokenizer(weeks, ",");
			int[] weeksArr = new int[st.countTokens()];
			int jj = 0;
			while (st.hasMoreTokens()) {
				String week = (st.nextToken()).trim();
				if(!week.equals(""))
					weeksArr[jj] = Integer.parseInt(week);
				else
					weeksArr[jj] = 0;
				
				jj++;
			}
			
			MarketOffset mktOffset = new MarketOffset(Integer.parseInt(openOffset), 
													Integer.parseInt(closeOffset), 
													weeksArr);
			valueList.add(mktOffset);
		}

		mktoffsets = (MarketOffset[]) valueList.toArray(new MarketOffset[0]);
		return mktoffsets;
	}	
	

	/**
	 * The paths are read only by init, so they must be set before startService.
	 */
	public void setMarketsInfosConfPath(String marketsInfosConfPath) {
		this.marketsInfosConfPath = marketsInfosConfPath;
	}

	public void setTradingDaysConfPath(String tradingDaysConfPath) {
		this.tradingDaysConfPath = tradingDaysConfPath;
	}
	
	public void setForexCodesConfPath(String tmp) {
		this.forexCodesConfPath = tmp;
	}
	
	public void setReutersAliasConfPath(String tmp){
		this.reutersAliasConfPath = tmp;
	}
	

	/**
	 * Wraps any init failure in ServiceException so the service fails to start instead of running
	 * with partly loaded maps.
	 */
	public void startService(ServiceEvent event) throws ServiceException {
		try {
			this.init();
		} catch (Exception e) {
			throw new ServiceException(e);
		} 		
	}

	public void stopService() throws ServiceException {
		if(log.isLoggingInfo())
			log.logInfo(this, "Stopping MarketsInfosRepository service");
			
		this.marketsinfos.clear();
		this.tradingCalendars.clear();
		this.forexRoutersCodes.clear();
		this.forexRTKCodes.clear();
	}

	/**
	 * Splits "HH:MM" at the colon; for example "09:05" gives pos 2, hour 9 and minute 5. A time
	 * without a colon makes substring throw, and values must fit in a byte.
	 */
	private MarketCalendar createCalendar(String openTime, String closeTime, String tradingCalendarRef, MarketOffset[] marketOffset) {
	
		MarketCalendar marketCalendar = null;

		int pos = openTime.indexOf(TIME_SEPARATOR);
		byte openH = Byte.parseByte( openTime.substring(0,pos));
		byte openM = Byte.parseByte( openTime.substring(pos+TIME_SEPARATOR.length()));
	
		pos = closeTime.indexOf(TIME_SEPARATOR);
		byte closeH = Byte.parseByte( closeTime.substring(0,pos));
		byte closeM = Byte.parseByte( closeTime.substring(pos+TIME_SEPARATOR.length()));
	
		TradingCalendar tradingCalendar = (TradingCalendar) this.tradingCalendars.get(tradingCalendarRef);	
		// An absent or unknown tradingCalendarRef falls back to the default trading calendar
		// loaded by loadTradingCalendars.
		if (tradingCalendar == null) {
			if(log.isLoggingDebug()){
				log.logDebug(this, "TradingCalendar calendar not found, using default");
			}
			
			
			tradingCalendar = (TradingCalendar) this.tradingCalendars.get(DEFAULT_TRADING_CALENDAR);
		}

		if (marketOffset == null)			
			marketCalendar =  new MarketCalendar(openH, openM, closeH, closeM, tradingCalendar);
		else
			marketCalendar =  new MarketCalendar(openH, openM, closeH, closeM, tradingCalendar, marketOffset);
		
		return marketCalendar;
	}
	
	
	
	
	/**
	 * Manual harness that sets only the trading-day and market paths, then looks up the key given
	 * by args[0] market id, args[1] segment id and args[2] TAH flag.
	 */
	public static void main(String[] args) throws IOException, SAXException {
		MarketsInfosRepository rep = new  MarketsInfosRepository();		
		
		Calendar cal = Calendar.getInstance();
		
		rep.setTradingDaysConfPath("D:\\dev\\examplebank\\charting\\appconfig\\calendar\\tradingdays.xml");
		rep.setMarketsInfosConfPath("D:\\dev\\examplebank\\charting\\appconfig\\calendar\\marketsinfos.xml");
		rep.init();
		
		
		
		MarketInfos infos = rep.getMarketInfos(MarketInfos.getMarketInfosKey(args[0], args[1], Boolean.valueOf(args[2]).booleanValue()));
		if (infos == null) {
			System.out.println("marketinfos not found for segment id =" + args[0]);
		} else {
			System.out.println("retreived marketinfos for segmentid = " + args[0] + " infos = " + infos);
		}
	}

}
