/*
 * Serves instrument master data to callers by delegating to StockAnagAgent and reshaping what it
 * returns. Searches run in two steps: the agent returns matching ids, then each id is wrapped as a
 * one-column key row and the full records are read from stockAnagDataTable in one multipleGet
 * call, so the agent and the table must share the same id keys. Reference lists come back from the
 * agent as Dictionary arrays and are flattened to {id, description} rows ({id, description, flag}
 * for markets); getAllLists bundles them under the public list-name constants. Customer-specific
 * and search methods call checkAccess first and take the customer id from getUserHome. Market GMT
 * offsets and market times are cached after their first load, and a ServerLuceneSearcher built
 * from QuickSearchHome serves quick text search and is closed in stopService.
 */
package it.milevo.app.redux.server.city;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

import it.milevo.app.redux.server.agents.StockAnagAgent;
import it.milevo.app.redux.server.util.ServerLuceneSearcher;
import it.milevo.app.redux.sharedobjects.BasketsComposition;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.logging.LoggingService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class StockAnagHome extends HomesFoundations {

	/**
	 * Source of every id, lookup and reference list. It must be set before any data method runs,
	 * because none of them checks it for null.
	 */
	StockAnagAgent stockAnagAgent;
	
	/**
	 * Record store read by multipleGet, keyed by the same instrument ids that the agent's searches
	 * return.
	 */
	DataTable stockAnagDataTable;

	Hashtable codeRtkToInstrumendId = new Hashtable();

	/**
	 * Hit limit handed to ServerLuceneSearcher. It is read only when a searcher is built, so
	 * changing it later leaves an existing searcher unchanged.
	 */
	int maxLuceneResult = 20;
	protected QuickSearchHome quickSearchHome;
	/**
	 * Built by setQuickSearchHome, or on the first quickAnagSearch if it is still null, and closed
	 * in stopService.
	 */
	protected ServerLuceneSearcher searcher;
	
	protected BasketHome basketHome;
	
	/**
	 * Market id to stock type entries. Each entry becomes one extra row appended by getDecodeTick
	 * on every call.
	 */
	protected Properties tickDecodeMapExceptions = new Properties();

	protected String[] optionsShortVisibilityMkt;
	protected String[] optionsVeryShortVisibilityMkts;

	/**
	 * Name to id entries that getTickerMaxMinList merges with tickerWLNames into one table.
	 */
	private Properties tickerMktNames = new Properties();
	
	private Properties tickerWLNames = new Properties();
	
	
	// Le keys di allAnagLists possono essere tranquillamente delle String
	public static String MARKETS_PLACES_LIST = "MARKETS_PLACES_LIST";
	public static String MARKETS_DELAY_LIST  = "MARKETS_DELAY_LIST";
	public static String MARKETS_LIST        = "MARKETS_LIST"; 
	public static String INSTRUMENTS_TYPES_LIST = "INSTRUMENTS_TYPES_LIST";
	public static String INSTRUMENTS_SUBTYPES_LIST = "INSTRUMENTS_SUBTYPES_LIST";
	public static String UNDERLYINGS_LIST = "UNDERLYINGS_LIST";
	public static String UNDERLYINGS_ALLOWED_LIST = "UNDERLYINGS_ALLOWED_LIST";
	public static String OPTIONS_UNDERLYINGS_LIST = "OPTIONS_UNDERLYINGS_LIST";
	public static String COVERED_WARRANT_UNDERLYINGS_LIST = "COVERED_WARRANT_UNDERLYINGS_LIST";
	public static String COVERED_WARRANT_UNDERLYINGS_TURBO_LIST = "COVERED_WARRANT_UNDERLYINGS_TURBO_LIST";
	public static String EXPIRYNG_DATE_COVERED_WARRANT = "EXPIRYNG_DATE_COVERED_WARRANT";
	public static String FUT_ITA_UNDERLYINGS_LIST = "FUT_ITA_UNDERLYINGS_LIST";
	public static String FUT_OTHER_UNDERLYINGS_LIST = "FUT_OTHER_UNDERLYINGS_LIST";
	public static String OBB_UNDERLYINGS_LIST = "OBB_UNDERLYINGS_LIST";
	public static String ISSUERS_LIST = "ISSUERS_LIST";
	public static String COVERED_WARRANT_ISSUERS_LIST = "COVERED_WARRANT_ISSUERS_LIST";
	public static String COVERED_WARRANT_ISSUERS_TURBO_LIST = "COVERED_WARRANT_ISSUERS_TURBO_LIST";
	public static String FUT_OTHER_ISSUERS_LIST = "FUT_OTHER_ISSUERS_LIST";
	public static String TRESURY_ISSUERS_LIST = "TRESURY_ISSUERS_LIST";
	public static String OBB_ISSUERS_LIST = "OBB_ISSUERS_LIST";
	/**
	 * Stored in getAllLists only when the statistics tree loads without an IWException and is
	 * non-null.
	 */
	public static String STATISTIC_LIST = "STATISTIC_LIST";
	
	
	
	/* Chiave del dizionario: id mercato */
	static final String ID_MARKET_KEY = "id_market";
	/* Chiave del dizionario: tipo di strumento (ordinari, warrant, ecc.)*/
	static final String STOCK_TYPE_KEY = "stock_type";
	/* Chiave del dizionario: prezzo minimo */
	static final String PRC_MIN_KEY = "prc_min";
	/* Chiave del dizionario: prezzo massimo */
	static final String PRC_MAX_KEY = "prc_max";
	/* Chiave del dizionario: tick */
	static final String TICK_KEY = "tick";
	/* Chiave del dizionario: orario inizio */
	static final String ORA_INIZIO_TAH_KEY = "ora_inizio_tah";
	/* Chiave del dizionario: orario fine */
	static final String ORA_FINE_TAH_KEY = "ora_fine_tah";
	
	/**
	 * Market id to GMT offset string, filled by getMarketsGMT. It stays null until a load
	 * completes.
	 */
	private Dictionary marketsGMTDictionary;
	
	/**
	 * Raw rows filled by getMarketsTimes. While the agent returns null this stays null, and the
	 * agent is asked again on the next call.
	 */
	private Dictionary[] marketsTimes;
	
	public StockAnagAgent getStockAnagAgent() {
		return stockAnagAgent;
	}

	public void setStockAnagAgent(StockAnagAgent stockAnagAgent) {
		this.stockAnagAgent = stockAnagAgent;
	}

	public DataTable getStockAnagDataTable() {
		return stockAnagDataTable;
	}

	public void setStockAnagDataTable(DataTable stockAnagDataTable) {
		this.stockAnagDataTable = stockAnagDataTable;
	}
	
	/**
	 * Returns null instead of failing when no BasketHome is wired. The access check still runs
	 * first, so an unauthorised caller fails even then.
	 */
	public BasketsComposition getBasketcomposition() throws Exception {
		checkAccess();
		if (basketHome == null )
			return null;
		return basketHome.getBasketsComposition();
	}
	
	/**
	 * Follows the same rule as getBasketcomposition: access check, then null if no BasketHome is
	 * set, otherwise the date goes to BasketHome unchanged.
	 */
	public Dictionary[] retrieveTassi(Date IN_date) throws Exception {
		checkAccess();
		if (basketHome == null )
			return null;
		return basketHome.retrieveTassi(IN_date);
	}
	
	/**
	 * Each of the three id and symbol translators checks access and then forwards a single agent
	 * lookup.
	 */
	public String getInstrumentIdFromSymbol(String symbol) throws Exception {
		checkAccess();
		return stockAnagAgent.getInstrumentIdFromSymbol(symbol);
	}
	
	public String getSymbolFromInstrumentId(String instrumentId) throws Exception {
		checkAccess();
		return stockAnagAgent.getSymbolFromInstrumentId(instrumentId);
	}
	
	public String getInstrumentIdFromCodeRtk(String codeRtk) throws Exception {
		checkAccess();
		return stockAnagAgent.getInstrumentIdFromCodeRtk(codeRtk);
	}
	
	/**
	 * Also needs a user context, because the customer id of the current user is passed to the
	 * agent together with the instrument id.
	 */
	public String[] getMarketsGiroTitoliById(String instrumentId) throws IWException {
		checkAccess();
		return stockAnagAgent.getMarketsGiroTitoliById(getUserHome().getCustomerId(),instrumentId);
	}
	
	/**
	 * Searches in two steps: the agent matches the filters and returns ids, then the table loads
	 * the full records. Example: ids {"A","B"} become key rows {{"A"},{"B"}}, and multipleGet
	 * returns one record row per key. A null id array gives null. An empty one is still passed to
	 * multipleGet.
	 */
	public Object[][] findStocks(
			String symbol, 
			String description, 
			String piazza, 
			String strumento, 
			String tipo, 
			Date dataScadenza, 
			String emittente, 
			String sottostante, 
			String isincode,
			String alphacode
			) throws Exception {
		checkAccess();
		String[] resultsIds = (String[]) stockAnagAgent.searchAnag(
				symbol, 
				description, 
				piazza, 
				strumento, 
				tipo, 
				dataScadenza, 
				emittente, 
				sottostante, 
				isincode,
				alphacode);
		// Both this component's debug flag and the default logger's must be on; only then is the
		// id array formatted into a string.
		if (isLoggingDebug() && LoggingService.getDefaultLogger().isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this, DataTools.arrayToString(resultsIds));
		}
		if (resultsIds == null) return (Object[][]) null;
		// Each id becomes a single-column key row, which is the key shape multipleGet takes.
		Object[][] ids = new Object[resultsIds.length][];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new Object[] {resultsIds[i]};
		}
		if (resultsIds == null) return (Object[][]) null;
		// Recupera tutte le anagrafiche con un'unica lettura
		Object[][] results = stockAnagDataTable.multipleGet(ids);
		return results;
	}		
	
	
	/**
	 * Expiry dates of the covered warrants on one underlying, passed straight through from the
	 * agent with null kept as null. getExpiryCoveredWarrantUnderlyingsTurboList calls it once per
	 * turbo underlying, so each of those calls also checks access.
	 */
	public String[] searchExpiryDateCW (String uderliyngName) throws IWException {
		checkAccess();
		String[] resultsIds = (String[]) stockAnagAgent.searchExpiryDateCW(uderliyngName);
		if (isLoggingDebug() && LoggingService.getDefaultLogger().isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this, DataTools.arrayToString(resultsIds));
		}
		if (resultsIds == null) return null;
		else return resultsIds;
	}

	/**
	 * Uses the same id-then-record loading as findStocks, filtered by underlying, issuer, strike
	 * range and expiry range. The expiry bounds reach the agent as unparsed strings.
	 */
	public Object[][] searchCWAnag(
			String uderliyngName,
			String issuerName,
			Number fromStrike,
			Number toStrike,
			String expiryFrom,
			String expiryTo
			) throws Exception {
		checkAccess();
		String[] resultsIds = (String[]) stockAnagAgent.searchCWAnag(uderliyngName, issuerName, fromStrike, toStrike, expiryFrom, expiryTo);
		if (isLoggingDebug() && LoggingService.getDefaultLogger().isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this, DataTools.arrayToString(resultsIds));
		}
		if (resultsIds == null) return (Object[][]) null;
		Object[][] ids = new Object[resultsIds.length][];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new Object[] {resultsIds[i]};
		}
		if (resultsIds == null) return (Object[][]) null;
		Object[][] results = stockAnagDataTable.multipleGet(ids);
		return results;
	}		
	
	/**
	 * The agent returns one id array per group. Each group is loaded with its own multipleGet, so
	 * the result keeps the grouping. Example: ids {{"c1","c2"},{"p1"}} give a result of length 2,
	 * whose first element holds two records and whose second holds one.
	 */
	public Object[][][] findOptions(
			String symbol,
			Number fromStrike,
			Number toStrike) throws Exception {
		checkAccess();
		String[][] resultsIds = stockAnagAgent.searchOptionAnag(symbol, fromStrike, toStrike);
		if (isLoggingDebug() && LoggingService.getDefaultLogger().isLoggingDebug()) {
			// The null guard sits in the loop condition because this debug output runs before the
			// null return below.
			for (int i = 0; resultsIds != null && i < resultsIds.length ; i++) {
				LoggingService.getDefaultLogger().logDebug(this, DataTools.arrayToString(resultsIds[i]));
			}
		}
		if (resultsIds == null) return (Object[][][]) null;
		Object[][][] optionsAnag = new Object[resultsIds.length][][];
		for (int j = 0; j < optionsAnag.length; j++) {
			// Each inner array must be non-null, since its length is read directly. An empty group
			// yields whatever multipleGet returns for no keys.
			Object[][] ids = new Object[resultsIds[j].length][];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = new Object[] {resultsIds[j][i]};
			}
			optionsAnag[j] = stockAnagDataTable.multipleGet(ids); 
		}		
		return optionsAnag;
	}
	
	/**
	 * Uses the same grouped loading as findOptions, filtered by underlying id, strike range,
	 * option type and an expiry filter string passed to the agent as is.
	 */
	public Object[][][] findEngineOptions(
			String underlyingId, 
			Number fromStrike,
			Number toStrike, 
			String type,
			String expFilter) throws Exception {
		checkAccess();
		String[][] resultsIds = stockAnagAgent.searchEngineOptionAnag(underlyingId, fromStrike, toStrike, type, expFilter);
		if (isLoggingDebug() && LoggingService.getDefaultLogger().isLoggingDebug()) {
			for (int i = 0; resultsIds != null && i < resultsIds.length ; i++) {
				LoggingService.getDefaultLogger().logDebug(this, DataTools.arrayToString(resultsIds[i]));
			}
		}
		if (resultsIds == null) return (Object[][][]) null;
		Object[][][] optionsAnag = new Object[resultsIds.length][][];
		for (int j = 0; j < optionsAnag.length; j++) {
			Object[][] ids = new Object[resultsIds[j].length][];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = new Object[] {resultsIds[j][i]};
			}
			optionsAnag[j] = stockAnagDataTable.multipleGet(ids); 
		}
		return optionsAnag;
	}
	
	/**
	 * Builds the whole reference-data bundle in one call. This method does not check access
	 * itself, but the expiry entry goes through searchExpiryDateCW, which does, once per turbo
	 * underlying. Every list except the statistics tree must load and be non-null, because an
	 * exception here propagates and Hashtable rejects null values.
	 */
	public Dictionary getAllLists() throws IWException {
		Dictionary allLists = new Hashtable();
		allLists.put(MARKETS_PLACES_LIST, getMarketsPlacesList());
		allLists.put(MARKETS_DELAY_LIST, getMarketsDelayList());
		allLists.put(MARKETS_LIST, getMarketsList());
		allLists.put(INSTRUMENTS_TYPES_LIST, getInstrumentsTypesList());
		allLists.put(INSTRUMENTS_SUBTYPES_LIST, getInstrumentsSubTypesList());
		allLists.put(UNDERLYINGS_LIST, getUnderlyingsList());
		allLists.put(UNDERLYINGS_ALLOWED_LIST, getUnderlyingsAllowedList());
		allLists.put(COVERED_WARRANT_UNDERLYINGS_LIST, getCoveredWarrantUnderlyingsList());
		allLists.put(COVERED_WARRANT_UNDERLYINGS_TURBO_LIST, getCoveredWarrantUnderlyingsTurboList());
		allLists.put(EXPIRYNG_DATE_COVERED_WARRANT, getExpiryCoveredWarrantUnderlyingsTurboList());
		allLists.put(FUT_ITA_UNDERLYINGS_LIST, getFutItaUnderlyingsList());
		allLists.put(FUT_OTHER_UNDERLYINGS_LIST, getFutOtherUnderlyingsList());
		allLists.put(OBB_UNDERLYINGS_LIST, getObbUnderlyingsList());
		allLists.put(ISSUERS_LIST, getIssuersList());
		allLists.put(COVERED_WARRANT_ISSUERS_LIST, getCoveredWarrantIssuersList());
		allLists.put(COVERED_WARRANT_ISSUERS_TURBO_LIST, getCoveredWarrantIssuersTurboList());
		allLists.put(FUT_OTHER_ISSUERS_LIST, getFutOtherIssuersList());
		allLists.put(TRESURY_ISSUERS_LIST, getTresuryIssuersList());
		allLists.put(OBB_ISSUERS_LIST, getObbIssuersList());
		Object result;
		// L'albero delle statistiche è facoltativo: gli errori vengono ignorati
		try {
			result = getStatisticTreeComposition();
			// A null tree is left out instead of stored, because Hashtable rejects null values.
			if (result != null)	{
				allLists.put(STATISTIC_LIST, result);
			}
		} catch(IWException e) {}
		return allLists;
	}

	/**
	 * Keeps only the id column of the agent's rows, drops the description, and loads the matching
	 * records from the table. Null from the agent gives null.
	 */
	public Object[][] getContinuosList() throws IWException {
		Dictionary[] result = stockAnagAgent.getContinuosList();
		String[][] resultIds = convertDictArrToBiArr(result);
		if (resultIds == null) return (Object[][]) null;
		Object[][] ids = new Object[resultIds.length][];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new Object[] {resultIds[i][0]};
		}
		if (resultIds == null) return (Object[][]) null;
		Object[][] results = stockAnagDataTable.multipleGet(ids);
		return results;
	}

	public String[][] getMarketsPlacesList() throws IWException {
		Dictionary[] result = stockAnagAgent.getMarketsPlacesList();
		return convertDictArrToBiArr(result);
	}
	
	/**
	 * Flattens the values of every returned dictionary into one array sized by the number of
	 * dictionaries, and discards the keys. Each dictionary must hold exactly one entry: two
	 * entries overflow the array, and none leaves a null slot at the end. Example:
	 * [{k="X"},{k="Y"}] gives {"X","Y"}.
	 */
	public String[] getMarketsDelayList() throws IWException {
		Dictionary[] result = stockAnagAgent.getMarketsDelayList();
		String[] array = new String[result.length];
		int j = 0;
		for (int i = 0; i < result.length; i++) {
			Enumeration e = result[i].keys();
			while (e.hasMoreElements()) {
				array[j++] = (String) (result[i].get(e.nextElement()));
			}
		}
		return array;
	}
	
	/**
	 * Uses the same one-entry-per-dictionary flattening as getMarketsDelayList, applied to the
	 * agent's scalper market rows.
	 */
	public String[] getMarketsScalperList() throws IWException {
		Dictionary[] result = stockAnagAgent.getMarketsScalperList();
		String[] array = new String[result.length];
		int j = 0;
		for (int i = 0; i < result.length; i++) {
			Enumeration e = result[i].keys();
			while (e.hasMoreElements()) {
				array[j++] = (String) (result[i].get(e.nextElement()));
			}
		}
		return array;
	}

	/**
	 * Uses the same one-entry-per-dictionary flattening as getMarketsDelayList, applied to the
	 * agent's SCash market rows.
	 */
	public String[] getMarketsSCashList() throws IWException {
		Dictionary[] result = stockAnagAgent.getMarketsSCashList();
		String[] array = new String[result.length];
		int j = 0;
		for (int i = 0; i < result.length; i++) {
			Enumeration e = result[i].keys();
			while (e.hasMoreElements()) {
				array[j++] = (String) (result[i].get(e.nextElement()));
			}
		}
		return array;
	}

	/**
	 * Uses the same one-entry-per-dictionary flattening as getMarketsDelayList, applied to the
	 * agent's SFuture market rows.
	 */
	public String[] getMarketsSFutureList() throws IWException {
		Dictionary[] result = stockAnagAgent.getMarketsSFutureList();
		String[] array = new String[result.length];
		int j = 0;
		for (int i = 0; i < result.length; i++) {
			Enumeration e = result[i].keys();
			while (e.hasMoreElements()) {
				array[j++] = (String) (result[i].get(e.nextElement()));
			}
		}
		return array;
	}

	/**
	 * Projects each row to the pair {leva, margine} in that order, with null in place of a missing
	 * key. Null from the agent gives null.
	 */
	public String[][] getMarginiPanieri() throws IWException {
		Dictionary[] array = stockAnagAgent.getMarginiPanieri();
		if (array == null) return null;
		String[][] result = new String[array.length][];
		for (int i = 0; i < array.length; i++) {
			result[i] = new String[] {(String) array[i].get("leva"), (String) array[i].get("margine")};
		}
		return result;
	}
	
	/**
	 * Unlike the other lists, keeps the flag column as a third element in each row.
	 */
	public String[][] getMarketsList() throws IWException {
		Dictionary[] result = stockAnagAgent.getMarketsList();
		return convertDictArrToTriArr(result);
	}
	
	public String[][] getInstrumentsTypesList() throws IWException {
		Dictionary[] result = stockAnagAgent.getIntrumentsTypesList();
		return convertDictArrToBiArr(result);
	}
	
	public String[][] getInstrumentsSubTypesList() throws IWException {
		Dictionary[] result = stockAnagAgent.getIntrumentsSubTypesList();
		return convertDictArrToBiArr(result);
	}
	
	public String[][] getUnderlyingsList() throws IWException {
		Dictionary[] result = stockAnagAgent.getUnderlyingsList();
		return convertDictArrToBiArr(result);
	}
	
	public String[][] getUnderlyingsAllowedList() throws IWException {
		Dictionary[] result = stockAnagAgent.getUnderlyingsAllowedList();
		return convertDictArrToBiArr(result);
	}
	
	/**
	 * Returns the agent's raw rows for the same data that getOptionsUnderlyingsList flattens to
	 * {id, description} pairs.
	 */
	public Dictionary[] getOptionsUnderlyingsTable() throws IWException {
		Dictionary[] result =stockAnagAgent.getOptionsUnderlyingsList();
		return result;
		
	}

	public String[][] getOptionsUnderlyingsList() throws IWException {
		Dictionary[] result =stockAnagAgent.getOptionsUnderlyingsList();
		return convertDictArrToBiArr(result);
	}
		
	public String[][] getCoveredWarrantUnderlyingsList() throws IWException {
		Dictionary[] result = stockAnagAgent.getCoveredWarrantUnderlyingsList();
		return convertDictArrToBiArr(result);
	}

	public String[][] getCoveredWarrantUnderlyingsTurboList() throws IWException {
		Dictionary[] result = stockAnagAgent.getCoveredWarrantUnderlyingsTurboList();
		return convertDictArrToBiArr(result);
	}
	/**
	 * Maps each turbo underlying, keyed by its description (column 1 of the flattened row), to its
	 * expiry dates, and leaves out underlyings with no dates. If two rows share a description, the
	 * later one overwrites the earlier. The underlying list must be non-null, since its length is
	 * read directly.
	 */
	public Dictionary getExpiryCoveredWarrantUnderlyingsTurboList() throws IWException {
		String[][] underlyings = getCoveredWarrantUnderlyingsTurboList();
		Hashtable hash = new Hashtable();
		for (int i = 0; i < underlyings.length; i++)
		{
		    String[] expiryDates = searchExpiryDateCW(underlyings[i][1]);
		    if (expiryDates != null) {
		        hash.put(underlyings[i][1], expiryDates);
		    }
		}
		return hash;
	}
	
	public String[][] getFutItaUnderlyingsList() throws IWException {
		Dictionary[] result = stockAnagAgent.getFutItaUnderlyingsList();
		return convertDictArrToBiArr(result);
	}

	public String[][] getFutOtherUnderlyingsList() throws IWException {
		Dictionary[] result = stockAnagAgent.getFutOtherUnderlyingsList();
		return convertDictArrToBiArr(result);
	}

	public String[][] getObbUnderlyingsList() throws IWException {
		Dictionary[] result = stockAnagAgent.getObbUnderlyingsList();
		return convertDictArrToBiArr(result);
	}

	public String[][] getIssuersList() throws IWException {
		Dictionary[] result = stockAnagAgent.getIssuersList();
		return convertDictArrToBiArr(result);
	}

	public String[][] getCoveredWarrantIssuersList() throws IWException {
		Dictionary[] result = stockAnagAgent.getCoveredWarrantIssuersList();
		return convertDictArrToBiArr(result);
	}
	
	public String[][] getCoveredWarrantIssuersTurboList() throws IWException {
		Dictionary[] result = stockAnagAgent.getCoveredWarrantIssuersTurboList();
		return convertDictArrToBiArr(result);
	}
	
	public String[][] getFutOtherIssuersList() throws IWException {
		Dictionary[] result = stockAnagAgent.getFutOtherIssuersList();
		return convertDictArrToBiArr(result);
	}

	public String[][] getTresuryIssuersList() throws IWException {
		Dictionary[] result = stockAnagAgent.getTresuryIssuersList();
		return convertDictArrToBiArr(result);
	}

	public String[][] getObbIssuersList() throws IWException {
		Dictionary[] result = stockAnagAgent.getObbIssuersList();
		return convertDictArrToBiArr(result);
	}

	public Dictionary[] getStatisticTreeComposition() throws IWException {
		return stockAnagAgent.getStatisticTreeComposition();
	}
	
	public Dictionary[] getPhaseList() throws IWException {
		return stockAnagAgent.getPhaseList();
	}

	/**
	 * With no exceptions configured, the agent's array is returned as is, null included. Otherwise
	 * the agent's result must be non-null. Example: 3 agent rows and 2 exceptions give 5 slots;
	 * the agent rows fill slots 0 to 2 and the exception rows fill slots 3 and 4.
	 */
	public Dictionary[] getDecodeTick() throws IWException {
		Dictionary[] result = stockAnagAgent.getDecodeTick();
		// Accoda le eccezioni configurate, con prezzi e tick a -1
		int exceptionCount = tickDecodeMapExceptions.size();
		if(exceptionCount > 0) {
			Dictionary[] temp = new Dictionary[result.length + exceptionCount];
			int i = 0;
			for(i = 0; i < result.length; i++) {
				temp[i] = (Dictionary) result[i];
			}
			Enumeration e = tickDecodeMapExceptions.keys();
			while(e.hasMoreElements()) {
				String mkt = (String) e.nextElement();
				String stockType = (String) tickDecodeMapExceptions.get(mkt);
				Hashtable t = new Hashtable();
				t.put(ID_MARKET_KEY, mkt);
				t.put(STOCK_TYPE_KEY, stockType);
				t.put(PRC_MIN_KEY, new BigDecimal("-1"));
				t.put(PRC_MAX_KEY, new BigDecimal("-1"));
				t.put(TICK_KEY, new BigDecimal("-1"));
				// i still holds result.length from the copy loop, so the exception rows land
				// directly after the agent's rows, in the Properties enumeration order.
				temp[i]	= t;
				i++;
			}
			result = temp;
		}
		return result;
	}
	
	public Dictionary[] getDecodeTickMifid() throws IWException {
		stockAnagAgent.getDecodeTickMifid();
		return stockAnagAgent.getDecodeTickMifid();
	}
	
	public Dictionary[] getTickExceptions() throws IWException {
		Dictionary[] result = stockAnagAgent.getTickExceptions();
		return result;
	}
  
	public Dictionary getMarketsGMT() throws IWException {
		// Built on the first successful call and then reused for the life of the component. Later
		// changes from the agent are not seen. Rows with a missing marketId or deltaGmt are
		// skipped, because Hashtable rejects null keys and values.
		if(marketsGMTDictionary == null) {
			Dictionary gmtDictionary = new Hashtable();
			// If the agent's array is null, this throws before the cache is set, so the next call
			// tries again.
			Dictionary[] result = stockAnagAgent.getMarketsGMT();
			for(int i = 0; i < result.length; i++) {
				Dictionary t = result[i];
				String key = (String) t.get("marketId");
				String value = (String) t.get("deltaGmt");
				if(key != null && value != null) {
					gmtDictionary.put(key, value);
				}
			}
			marketsGMTDictionary = gmtDictionary;
		}
		return marketsGMTDictionary;
	}

	/**
	 * Cached like getMarketsGMT but kept as the agent's raw rows. Every caller gets the same
	 * array, so a change made to it by one caller is seen by later callers.
	 */
	public Dictionary[] getMarketsTimes() throws IWException {
		if(marketsTimes == null) {
			marketsTimes = stockAnagAgent.getMarketsTimes();
		}
		return marketsTimes;
	}
	
	public Dictionary getStatisticFromId(String statisticId) throws IWException {
		return stockAnagAgent.getStatisticFromId(statisticId);
	}
	
	/**
	 * Returns a subset of getAllLists. The keys are written as literals, so renaming the constants
	 * does not change them.
	 */
	public Dictionary getDodna() throws IWException {
		Dictionary result = new Hashtable();
		result.put("ISSUERS_LIST", getIssuersList());
		result.put("UNDERLYINGS_LIST", getUnderlyingsList());
		result.put("MARKETS_PLACES_LIST", getMarketsPlacesList());
		result.put("MARKETS_LIST", getMarketsList());
		result.put("INSTRUMENTS_TYPES_LIST", getInstrumentsTypesList());
		result.put("INSTRUMENTS_SUBTYPES_LIST", getInstrumentsSubTypesList());
		return result;
	}
	
	/**
	 * Returns the server clock in epoch milliseconds and needs no access check.
	 */
	public Long getServerTime() {
		return new Long(System.currentTimeMillis());
	}
	
	/**
	 * This method and the paged lookups below share one shape: an access check, then the agent
	 * call with the current customer id, the ISIN and the page number passed through unchanged.
	 */
	public Dictionary[] getConflittoInteresse(
			String isincode,
			Number pageNum
			) throws Exception {
		checkAccess();
		return stockAnagAgent.getConflittoInteresse(getUserHome().getCustomerId(), isincode, pageNum);
	}
	public Dictionary[] getBailIn(
			String isincode,
			Number pageNum
			) throws Exception {
		checkAccess();
		return stockAnagAgent.getBailIn(getUserHome().getCustomerId(), isincode, pageNum);
	}

	public Dictionary[] getPriips(
			String isincode,
			Number pageNum
			) throws Exception {
		checkAccess();
		return stockAnagAgent.getPriips(getUserHome().getCustomerId(), isincode, pageNum);
	}

	/**
	 * The only one of these lookups that also takes an alphacode besides the ISIN.
	 */
	public Dictionary[] getPriipsDer(
			String isincode,
			String alphacode,
			Number pageNum
			) throws Exception { 
		checkAccess();
		return stockAnagAgent.getPriipsDer(getUserHome().getCustomerId(), isincode, alphacode, pageNum);
	}
	
	public Dictionary[] getBestMkt(
			String isincode,
			Number pageNum
			) throws Exception {
		checkAccess();
		return stockAnagAgent.getBestMkt(getUserHome().getCustomerId(), isincode, pageNum);
	}
	
	/**
	 * Takes only the customer id and returns the agent's Hashtable as is.
	 */
	public Hashtable getCountCiBiPriips() throws Exception {
		checkAccess();
		return stockAnagAgent.getCountCiBiPriips(getUserHome().getCustomerId());
	}

	public Dictionary[] getNoPriips(
			String isincode,
			Number pageNum
			) throws Exception {
		checkAccess();
		return stockAnagAgent.getNoPriips(getUserHome().getCustomerId(), isincode, pageNum);
	}
	/* Metodo centralizzato per la conversione */
	protected String[][] convertDictArrToBiArr(Dictionary[] dictArr) {
		// Null in gives null out. Each row becomes {id, description}, with null for a missing key.
		// Example: [{id="1", description="A"}] gives {{"1","A"}}.
		if (dictArr == null) return null;
		String[][] result = new String[dictArr.length][];
		for (int i = 0; i < dictArr.length; i++) {
			result[i] = new String[] { 
				(String) dictArr[i].get("id"), 
				(String) dictArr[i].get("description")
			};
		}
		return result;
	}

	/**
	 * Works like convertDictArrToBiArr but adds flag as a third column; in this class only
	 * getMarketsList uses it.
	 */
	protected String[][] convertDictArrToTriArr(Dictionary[] dictArr) {
		if (dictArr == null) return null;
		String[][] result = new String[dictArr.length][];
		for (int i = 0; i < dictArr.length; i++) {
			result[i] = new String[] { 
				(String) dictArr[i].get("id"), 
				(String) dictArr[i].get("description"),
				(String) dictArr[i].get("flag")
			};
		}
		return result;
	}

	/**
	 * Runs without an access check. If setQuickSearchHome has not built a searcher, one is built
	 * here, which needs quickSearchHome set. The blocked markets are those of the user at build
	 * time and are reused for every later search.
	 */
	public String[][] quickAnagSearch(String text, String fieldId) {
		if (LoggingService.getDefaultLogger().isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this,
					"StockAnagHome.quickAnagSearch parameters : text = " + text + " fieldId = " + fieldId);
		}
		if (searcher == null) {
			searcher = new ServerLuceneSearcher(quickSearchHome.getLuceneServerCachePath(),
					maxLuceneResult, getUserHome().getBlockedMarkets());
		}
		String[][] result = (String[][]) null;
		if (searcher != null) {
			result = searcher.optimazeSearch(text, fieldId);
		}
		return result;
	}

	/**
	 * Merges both name to id tables into a new Hashtable. A name present in both keeps the
	 * tickerWLNames value, because that table is merged last. Every key and value must be a String
	 * for the casts to succeed.
	 */
	public Hashtable<String, String> getTickerMaxMinList() {
		Hashtable<String, String> result = new Hashtable<String, String>();
		Properties mktList = getTickerMktNames();
		Properties wlList = getTickerWLNames();
		for(Enumeration<?> e = mktList.keys(); e.hasMoreElements();) {
			String mktName = (String) e.nextElement();
			String mktId = (String) mktList.get(mktName);
			result.put(mktName, mktId);
		}
		for(Enumeration<?> e = wlList.keys(); e.hasMoreElements();) {
			String wlName = (String) e.nextElement();
			String wlId = (String) wlList.get(wlName);
			result.put(wlName, wlId);
		}
		return result;
	}
	
	public String[][] getLuceneFilesName(long time) {
		return quickSearchHome.getLuceneFilesName(time);
	}
	
	public QuickSearchHome getQuickSearchHome() {
		return quickSearchHome;
	}
	
	/**
	 * Builds a new searcher at once, so the user home must already be available, and
	 * maxLuceneResult must be set before this call to take effect. Any searcher built earlier is
	 * replaced.
	 */
	public void setQuickSearchHome(QuickSearchHome quickSearchHome) {
		this.quickSearchHome = quickSearchHome;
		searcher = new ServerLuceneSearcher(quickSearchHome.getLuceneServerCachePath(),
				maxLuceneResult, getUserHome().getBlockedMarkets());
	}
	
	/*
	 * @see atg.nucleus.GenericService#startService(atg.nucleus.ServiceEvent)
	 */
	@Override
	public void startService(ServiceEvent e) throws ServiceException {
		super.startService(e);
	}

	/**
	 * @see atg.nucleus.GenericService#stopService()
	 */
	@Override
	public void stopService() throws ServiceException {
		// Releases the Lucene searcher before the base class shutdown runs.
		if (searcher != null) {
			searcher.close();
		}
		super.stopService();
	}
	
	public int getMaxLuceneResult() {
		return maxLuceneResult;
	}

	/**
	 * Only searchers built after this call use the new limit.
	 */
	public void setMaxLuceneResult(int maxLuceneResult) {
		this.maxLuceneResult = maxLuceneResult;
	}
	
	public BasketHome getBasketHome() {
		return basketHome;
	}

	public void setBasketHome(BasketHome basketHome) {
		this.basketHome = basketHome;
	}

	/**
	 * 	Restituisce la Property contenente l'elenco di codici che contengono un'eccezione sul Tick
	 */
	public Properties getTickDecodeMapExceptions() {
		return tickDecodeMapExceptions;
	}
	/**
	 *  Setta la Property contenente l'elenco di codici che contengono un'eccezione sul Tick
	 * @param tickDecodeMapExceptions Property
	 */
	public void setTickDecodeMapExceptions(Properties tickDecodeMapExceptions) {
		// getDecodeTick reads this table on every call, so the replacement takes effect on the
		// next call.
		this.tickDecodeMapExceptions = tickDecodeMapExceptions;
	}
	
	public String[] getOptionsShortVisibilityMkt() {
		return optionsShortVisibilityMkt;
	}

	public void setOptionsShortVisibilityMkt(String[] optionsShortVisibilityMkt) {
		this.optionsShortVisibilityMkt = optionsShortVisibilityMkt;
	}

	public String[] getOptionsVeryShortVisibilityMkts() {
		return optionsVeryShortVisibilityMkts;
	}

	public void setOptionsVeryShortVisibilityMkts(
			String[] optionsVeryShortVisibilityMkts) {
		this.optionsVeryShortVisibilityMkts = optionsVeryShortVisibilityMkts;
	}

	public Properties getTickerMktNames() {
		return tickerMktNames;
	}

	public void setTickerMktNames(Properties tickerMktNames) {
		this.tickerMktNames = tickerMktNames;
	}

	public Properties getTickerWLNames() {
		return tickerWLNames;
	}

	public void setTickerWLNames(Properties tickerWLNames) {
		this.tickerWLNames = tickerWLNames;
	}
	
}
