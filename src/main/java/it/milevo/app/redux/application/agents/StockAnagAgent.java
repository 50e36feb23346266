/*
 * Forwards instrument reference-data queries to one remote component, whose path is fixed at
 * STOCKANAGHOME_COMPONENT_PATH, through the telecom agent's IWDynamoProxy taken from the shared
 * AgentsMap. Almost every public method builds a positional argument array, names the remote
 * method in callRemoteMethod, and casts the returned Object to the declared type, so a result of
 * another type fails with ClassCastException in the caller's thread. quickAnagSearch is the one
 * call that uses the LRU cache, keyed by makeKey, and isSearched reads the same cache to tell
 * whether a search is already stored. getPhaseList is the only method that changes the result,
 * wrapping each remote dictionary in a Phase.
 */
package it.milevo.app.redux.application.agents;

import it.milevo.app.redux.application.bean.Phase;
import it.milevo.util.IWException;
import it.milevo.util.cache.LRUCache;

import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

public class StockAnagAgent {
	/**
	 * Supplies the telecom agent; every remote call asks it again through getTelecomAgent() rather
	 * than keeping the agent or proxy in a field.
	 */
	AgentsMap agentsMap;
	/**
	 * Controls both reads and writes of cache in isSearched and quickAnagSearch; the other remote
	 * calls never use the cache whatever its value.
	 */
	boolean cacheEnabled = true;
	/**
	 * Only stored and returned by its getter and setter; the cache below is built with its own
	 * fixed arguments and never receives this value.
	 */
	long cacheValidityMilliseconds = 0;
	/**
	 * Built with 100 and 6 * 60 * 1000 = 360000; what those two numbers limit is decided by
	 * LRUCache.
	 */
	LRUCache cache = new LRUCache(100, 6 * 60 * 1000);

	public StockAnagAgent(AgentsMap agentsMap) {
		this.agentsMap = agentsMap;
	}

	/**
	 * Target component of every remote call in this class; only the method name and arguments
	 * change from call to call.
	 */
	final static String STOCKANAGHOME_COMPONENT_PATH = "/it/milevo/app/redux/city/StockAnagHome";

	public String getInstrumentIdFromSymbol(String symbol) throws IWException {
		String retValue = null;
		// The symbol travels as the single element of the argument array, and a null remote result
		// is passed back unchanged.
		retValue = (String) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH, "getInstrumentIdFromSymbol",
					new Object[] { symbol });
		return retValue;
	}
	
	public String[] getMarketsGiroTitoliById(String idInstrument) throws IWException {
		String[] retValue = null;
		retValue = (String[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH, "getMarketsGiroTitoliById",
				new Object[] { idInstrument });
		return retValue;
	}
	
	/**
	 * Performs the reverse of getInstrumentIdFromSymbol on the same component, taking the
	 * instrument id as the only argument.
	 */
	public String getSymbolFromInstrumentId(String idInstrument) throws IWException {
		String retValue = null;
		retValue = (String) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH, "getSymbolFromInstrumentId",
				new Object[] { idInstrument });
		return retValue;
	}

	public Dictionary<String, String> getMarketsGMT() throws IWException {
		Dictionary<String, String> retValue = null;
		// The generic cast is unchecked because of erasure, so entries of the wrong type only fail
		// later, when the caller reads them as String.
		retValue = (Dictionary<String, String>) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getMarketsGMT", new Object[] {});
		return retValue;
	}

	/**
	 * Chiama il metodo remoto findStocks della StockAnagHome per ottenere una lista di strumenti.
	 */
	public Object[][] findStocks(String symbol, String instrumentDescription, String market, String instrumentsTypes,
			String instrumentsSubTypes, Date expireDate, String issuer, String underlying, String isinCode, String alphaCode) throws IWException {
		Object[][] retValue = null;
		// Arguments are positional, so their order here must match the remote findStocks
		// signature; swapping two String parameters would compile and silently search the wrong
		// fields.
		retValue = (Object[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH, "findStocks",
				new Object[] { symbol, instrumentDescription, market, instrumentsTypes, instrumentsSubTypes, expireDate, issuer, underlying, isinCode, alphaCode });
		return retValue;
	}

	public String[] searchExpiryDateCW(String underliyngName) throws IWException {
		String[] retValue = null;
		retValue = (String[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH, "searchExpiryDateCW",
				new Object[] { underliyngName });
		return retValue;
	}

	public Dictionary getExpiryCoveredWarrantUnderlyingsTurboList() throws IWException {
		Dictionary retValue = null;
		// Passes null as the argument list, where getMarketsGMT passes an empty array; what the
		// proxy does with each is up to callRemoteMethod.
		retValue = (Dictionary) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getExpiryCoveredWarrantUnderlyingsTurboList", null);
		return retValue;
	}

	public Object[][] searchCWAnag(String uderliyngName, String issuerName, Number fromStrike, Number toStrike, String expiryFrom, String expiryTo)
			throws IWException {
		Object[][] retValue = null;
		// All six filters, including the Number strike bounds, are forwarded as given, with no
		// checks or defaults applied on this side.
		retValue = (Object[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH, "searchCWAnag",
				new Object[] { uderliyngName, issuerName, fromStrike, toStrike, expiryFrom, expiryTo });
		return retValue;
	}

	public Object[][][] findOptions(String underliyngId, Number fromStrike, Number toStrike) throws IWException {
		Object[][][] retValue = null;
		// Result is a three-level array, cast as a whole, so its shape is set entirely by the
		// remote findOptions.
		retValue = (Object[][][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH, "findOptions",
				new Object[] { underliyngId, fromStrike, toStrike });
		return retValue;
	}

	/**
	 * Chiama il metodo remoto findEngineOptions della StockAnagHome.
	 * @return lista di opzioni
	 * @throws IWException
	 */
	public Object[][][] findEngineOptions(String underliyngId, Number fromStrike, Number toStrike, String dateRangeSearch, String lastSearch)
			throws IWException {
		Object[][][] retValue = null;
		// Takes the same first three arguments as findOptions, followed by dateRangeSearch and
		// lastSearch in that order.
		retValue = (Object[][][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH, "findEngineOptions",
				new Object[] { underliyngId, fromStrike, toStrike, dateRangeSearch, lastSearch });
		return retValue;
	}

	public Object[][] getContinuosList() throws IWException {
		Object[][] retValue = null;
		retValue = (Object[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH, "getContinuosList",
				null);
		return retValue;
	}

	public String[][] getMarketsPlacesList() throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getMarketsPlacesList", null);
		return retValue;
	}

	public String[] getMarketsDelayList() throws IWException {
		String[] retValue = null;
		retValue = (String[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getMarketsDelayList", null);
		return retValue;
	}

	public String[] getMarketsScalperList() throws IWException {
		String[] retValue = null;
		retValue = (String[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getMarketsScalperList", null);
		return retValue;
	}

	public String[] getMarketsSCashList() throws IWException {
		String[] retValue = null;
		retValue = (String[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH, "getMarketsSCashList",
				null);
		return retValue;
	}

	public String[] getMarketsSFutureList() throws IWException {
		String[] retValue = null;
		retValue = (String[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getMarketsSFutureList", null);
		return retValue;
	}
	
	public String[][] getMarginiPanieri() throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getMarginiPanieri", null);
		return retValue;
	}

	public String[][] getMarketsList() throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH, "getMarketsList",
				null);
		return retValue;
	}

	public String[][] getInstrumentsTypesList() throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getInstrumentsTypesList", null);
		return retValue;
	}

	public String[][] getInstrumentsSubTypesList() throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getInstrumentsSubTypesList", null);
		return retValue;
	}

	public String[][] getUnderlyingsList() throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getUnderlyingsList", null);
		return retValue;
	}

	public String[][] getUnderlyingsAllowedList() throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getUnderlyingsAllowedList", null);
		return retValue;
	}

	public Dictionary[] getOptionsUnderlyingsTable() throws IWException {
		Dictionary[] retValue = null;
		retValue = (Dictionary[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getOptionsUnderlyingsTable", null);
		return retValue;
	}

	public String[][] getCoveredWarrantUnderlyingsList() throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getCoveredWarrantUnderlyingsList", null);
		return retValue;
	}

	public String[][] getCoveredWarrantUnderlyingsTurboList() throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getCoveredWarrantUnderlyingsTurboList", null);
		return retValue;
	}

	public String[][] getFutItaUnderlyingsList() throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getFutItaUnderlyingsList", null);
		return retValue;
	}

	public String[][] getFutOtherUnderlyingsList() throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getFutOtherUnderlyingsList", null);
		return retValue;
	}

	public String[][] getObbUnderlyingsList() throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getObbUnderlyingsList", null);
		return retValue;
	}

	public String[][] getIssuersList() throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH, "getIssuersList",
				null);
		return retValue;
	}

	public String[][] getCoveredWarrantIssuersList() throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getCoveredWarrantIssuersList", null);
		return retValue;
	}

	public String[][] getCoveredWarrantIssuersTurboList() throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getCoveredWarrantIssuersTurboList", null);
		return retValue;
	}

	public String[][] getFutOtherIssuersList() throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getFutOtherIssuersList", null);
		return retValue;
	}

	public String[][] getTresuryIssuersList() throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getTresuryIssuersList", null);
		return retValue;
	}

	public String[][] getObbIssuersList() throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getObbIssuersList", null);
		return retValue;
	}

	public Dictionary getAllList() throws IWException {
		Dictionary retValue = null;
		// The remote method called is getAllLists, which differs from the Java method name, so
		// searching for one name will not find the other.
		retValue = (Dictionary) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH, "getAllLists", null);
		return retValue;
	}

	public Dictionary[] getStatisticTreeComposition() throws IWException {
		Dictionary[] retValue = null;
		retValue = (Dictionary[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getStatisticTreeComposition", null);
		return retValue;
	}

	public Dictionary[] getDecodeTick() throws IWException {
		Dictionary[] retValue = null;
		retValue = (Dictionary[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH, "getDecodeTick",
				null);
		return retValue;
	}

	public Dictionary[] getDecodeTickMifid() throws IWException {
		Dictionary[] retValue = null;
		retValue = (Dictionary[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getDecodeTickMifid", null);
		return retValue;
	}
	public Dictionary[] getTickExceptions() throws IWException {
		Dictionary[] retValue = null;
		retValue = (Dictionary[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getTickExceptions", null);
		return retValue;
	}

	public Long getServerTime() throws IWException {
		Long retValue = null;
		// Returns the boxed Long as received; a caller that unboxes it to long gets a
		// NullPointerException if the remote returns null.
		retValue = (Long) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH, "getServerTime", null);
		return retValue;
	}

	public String[][] getLuceneFilesName(long dateInMillis) throws IWException {
		String[][] retValue = null;
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getLuceneFilesName", new Object[] { dateInMillis });
		return retValue;
	}

	/**
	 * Answers from the cache only and never contacts the remote side. After quickAnagSearch("ENI",
	 * "symbol") has stored a result, isSearched("ENI", "symbol") is true until the entry leaves
	 * the cache; with the cache disabled it is always false.
	 */
	public boolean isSearched(String searched, String fieldName) {
		if (cacheEnabled) {
			String key = makeKey(searched, fieldName);
			boolean found = cache.containsKey(key);
			return found;
		} else {
			return false;
		}
	}
	/**
	 * Ricerca rapida in anagrafica tramite la StockAnagHome; i risultati vengono tenuti in cache
	 * se la cache e' abilitata.
	 */
	public String[][] quickAnagSearch(String searched, String fieldName) throws IWException {
		String[][] retValue = null;
		// The key is built even when the cache is disabled; it is simply not used then.
		String key = makeKey(searched, fieldName);
		if (cacheEnabled) {
			// A null from the cache is treated as a miss. Because null remote results are stored
			// as empty arrays, an empty search that was already cached counts as a hit and is not
			// fetched again.
			retValue = (String[][]) cache.get(key);
			if (retValue != null) {
				return retValue;
			}
		}
		retValue = (String[][]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH, "quickAnagSearch",
				new Object[] { searched, fieldName });
		// Turns a null remote result into an empty array, so callers of this method never get null
		// and the empty answer can be cached.
		if (retValue == null) {
			retValue = new String[][] {};
		}
		if (cacheEnabled && retValue != null) {
			// The value stored is the same array that is returned, so later hits hand out that
			// same array instance.
			cache.put(key, retValue);
		}
		return retValue;
	}

	/**
	 * Joins the two parts with a pipe: ("ENI", "symbol") gives "ENI|symbol", and a null searched
	 * gives "null|symbol" through string concatenation.
	 */
	private String makeKey(String searched, String fieldName) {
		String key = searched + "|" + fieldName;
		return key;
	}

	public Dictionary getDodna() throws IWException {
		Dictionary retValue = null;
		retValue = (Dictionary) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH, "getDodna", null);
		return retValue;
	}

	public String[] getOptionsShortVisibilityMkt() throws IWException {
		String[] retValue = null;
		retValue = (String[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getOptionsShortVisibilityMkt", null);
		return retValue;
	}

	/**
	 * Il metodo remoto chiamato e' getOptionsVeryShortVisibilityMkts.
	 */
	public String[] getOptionsVeryShortVisibilityMkt() throws IWException {
		String[] retValue = null;
		retValue = (String[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getOptionsVeryShortVisibilityMkts", null);
		return retValue;
	}

	public Hashtable<String, String> getTickerMaxMinList() throws IWException {
		Hashtable<String, String> hash = null;
		// Passes an empty argument array; the Hashtable generic cast is unchecked, in the same way
		// as in getMarketsGMT.
		hash = (Hashtable<String, String>) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getTickerMaxMinList", new Object[] {});
		return hash;
	}

	public Vector<Phase> getPhaseList() throws IWException {
		Dictionary[] dict;
		// Unlike the other getters, the remote result is not returned as is; it is converted to
		// Phase objects below.
		dict = (Dictionary[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH, "getPhaseList",
				new Object[] {});
		Vector<Phase> vect = new Vector<>();
		// Iterates in array order, so the Vector keeps the remote order. A null result makes the
		// loop throw NullPointerException, and an element that is not a Dictionary fails the cast.
		for (Object item : dict) {
			Dictionary mapDict = (Dictionary) item;
			Phase phase = new Phase(mapDict);
			vect.add(phase);
		}
		return vect;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	/**
	 * Turning the cache off does not clear it, so entries already stored are seen again if it is
	 * turned back on, as long as LRUCache still holds them.
	 */
	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	public long getCacheValidityMilliseconds() {
		return cacheValidityMilliseconds;
	}

	/**
	 * Setting this has no effect on the cache built in the field initializer.
	 */
	public void setCacheValidityMilliseconds(long cacheValidityMilliseconds) {
		this.cacheValidityMilliseconds = cacheValidityMilliseconds;
	}

	/**
	 * pageN is forwarded as given, so paging is handled on the remote side; getBailIn, getPriips
	 * and getBestMkt take the same two arguments.
	 */
	public Dictionary[] getConflittoInteresse(String instrumentId, Number pageN) throws IWException {
		Dictionary[] retValue = null;
		retValue = (Dictionary[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getConflittoInteresse", new Object[] { instrumentId, pageN });
		return retValue;
	}

	public Dictionary[] getBailIn(String instrumentId, Number pageN) throws IWException {
		Dictionary[] retValue = null;
		retValue = (Dictionary[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getBailIn", new Object[] { instrumentId, pageN });
		return retValue;
	}

	public Dictionary[] getPriips(String instrumentId, Number pageN) throws IWException {
		Dictionary[] retValue = null;
		retValue = (Dictionary[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getPriips", new Object[] { instrumentId, pageN });
		return retValue;
	}

	public Dictionary[] getPriipsDer(String underlyingId, String instrumentId, Number pageN) throws IWException {
		Dictionary[] retValue = null;
		// Adds underlyingId before the instrumentId and pageN pair that the related calls take.
		retValue = (Dictionary[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getPriipsDer", new Object[] { underlyingId, instrumentId, pageN });
		return retValue;
	}
	
	public Dictionary[] getBestMkt(String instrumentId, Number pageN) throws IWException {
		Dictionary[] retValue = null;
		retValue = (Dictionary[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getBestMkt", new Object[] { instrumentId, pageN });
		return retValue;
	}

	public Hashtable<String,Number> getCountCiBiPriips() throws IWException {
		Hashtable<String,Number> retValue = null;
		// Takes no arguments; the Number values are cast unchecked, in the same way as the other
		// generic casts.
		retValue = (Hashtable<String,Number>) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getCountCiBiPriips", new Object[] { });
		return retValue;
	}
	
	public Dictionary<String,String>[] getNoPriips(String instrumentId, Number pageN) throws IWException {
		Dictionary<String,String>[] retValue = null;
		// Generic array cast is unchecked, so the element types are not verified until entries are
		// read.
		retValue = (Dictionary<String,String>[]) agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(STOCKANAGHOME_COMPONENT_PATH,
				"getNoPriips", new Object[] { instrumentId, pageN });
		return retValue;
	}
}
