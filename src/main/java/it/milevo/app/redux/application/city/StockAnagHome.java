/*
 * Serves instrument master data from two sources: a local data table named STOCK_ANAG, opened once
 * from cityHall.dataStore and kept in a field, and a StockAnagAgent looked up through
 * cityHall.agentsCarrier on every call. Row lookups by instrument id go to the table. Searches,
 * reference lists and paged queries go to the agent, and where a DataFormatI is supplied the
 * agent's rows are converted with the inherited convertToDataI/convertToDataIArray using the
 * table's layout. Many reference lists are kept in fields: each lazy getter asks the agent only
 * while its field is null, and getAllList and getDodna overwrite several of those fields in one
 * call.
 */
package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.StockAnagAgent;
import it.milevo.app.redux.application.bean.Phase;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.data.DataI;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.RemovableDataTable;

import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

public class StockAnagHome extends HomesFoundations{

	/**
	 * Name passed to cityHall.dataStore.getDataTable by getStockAnagDataTable.
	 */
	private final String STOCK_ANAG_TABLE_NAME="STOCK_ANAG";
	/**
	 * SYMBOL and INSTRUMENT_ID are column names handed to the table metadata's getColumnIndex, not
	 * positions; the positions they resolve to are kept in the byte fields further down.
	 */
	private final String SYMBOL="0";
	private final String INSTRUMENT_ID="122";

	/**
	 * These constants are the keys of the Dictionary returned by the agent's getAllList, and
	 * getAllList maps each one onto the field of similar name; getDodna reads six of the same
	 * entries through equal string literals.
	 */
	public static String MARKETS_PLACES_LIST="MARKETS_PLACES_LIST";
	public static String MARKETS_DELAY_LIST="MARKETS_DELAY_LIST";
	public static String MARKETS_LIST="MARKETS_LIST";
	public static String INSTRUMENTS_TYPES_LIST="INSTRUMENTS_TYPES_LIST";
	public static String INSTRUMENTS_SUBTYPES_LIST="INSTRUMENTS_SUBTYPES_LIST";
	public static String UNDERLYINGS_LIST="UNDERLYINGS_LIST";
	public static String UNDERLYINGS_ALLOWED_LIST="UNDERLYINGS_ALLOWED_LIST";
	public static String OPTIONS_UNDERLYINGS_LIST="OPTIONS_UNDERLYINGS_LIST";
	public static String COVERED_WARRANT_UNDERLYINGS_LIST="COVERED_WARRANT_UNDERLYINGS_LIST";
	public static String COVERED_WARRANT_UNDERLYINGS_TURBO_LIST="COVERED_WARRANT_UNDERLYINGS_TURBO_LIST";
	public static String FUT_ITA_UNDERLYINGS_LIST="FUT_ITA_UNDERLYINGS_LIST";
	public static String FUT_OTHER_UNDERLYINGS_LIST="FUT_OTHER_UNDERLYINGS_LIST";
	public static String OBB_UNDERLYINGS_LIST="OBB_UNDERLYINGS_LIST";
	public static String ISSUERS_LIST="ISSUERS_LIST";
	public static String COVERED_WARRANT_ISSUERS_LIST="COVERED_WARRANT_ISSUERS_LIST";
	public static String COVERED_WARRANT_ISSUERS_TURBO_LIST="COVERED_WARRANT_ISSUERS_TURBO_LIST";
	public static String FUT_OTHER_ISSUERS_LIST="FUT_OTHER_ISSUERS_LIST";
	public static String TRESURY_ISSUERS_LIST="TRESURY_ISSUERS_LIST";
	public static String OBB_ISSUERS_LIST="OBB_ISSUERS_LIST";
	public static String EXPIRYNG_DATE_COVERED_WARRANT="EXPIRYNG_DATE_COVERED_WARRANT";

	/**
	 * Null until the first getStockAnagDataTable call, which fills it once.
	 */
	private DataTable stockAnagDataTable;
	/**
	 * Name of the search that removeByColumns runs on the table to find rows matching a column
	 * mask.
	 */
	private String searchByColumnsName="SEARCH_INTO_TIME_CAHCE_BY_COLUMNS";

	public StockAnagHome(CityHall cityHall) {
		super(cityHall);
	}

	/**
	 * The key is a one-element array holding just the instrument id.
	 */
	public Object[] get(String instrumentId) throws IWException {
		return getStockAnagDataTable().get(new String[]{instrumentId});
	}

	/**
	 * Same single-key lookup, asking the table only for the columns whose positions are listed in
	 * columnsIndex.
	 */
	public Object[] get(String instrumentId, byte[] columnsIndex) throws IWException {
		return getStockAnagDataTable().get(new String[]{instrumentId},columnsIndex);
	}

	/**
	 * Each id is wrapped in its own one-element key, so keys[i], and the returned row i, match
	 * instrumentIds[i]; an empty id array gives an empty key array.
	 */
	public Object[][] multipleGet(String[] instrumentIds) throws IWException {		
		Object[][] keys = new Object[instrumentIds.length][];
		for (int i = 0; i < instrumentIds.length; i++) {
			keys[i]=new String[]{instrumentIds[i]};
		}		
		Object[][] arrays = null;
		// If the table throws IllegalThreadStateException, the result keeps the input length with
		// empty rows, e.g. three ids give three Object[0]; any other exception still reaches the
		// caller.
		try {
			arrays = getStockAnagDataTable().multipleGet(keys);
		} catch (IllegalThreadStateException ignored) { 
			// no answer from the table: one empty row per key
			 arrays = new Object[keys.length][0];
		}
		return arrays;
	}

	/**
	 * Reads the raw row first, then converts it with the table's own layout into the requested
	 * format.
	 */
	public DataI getDataI(String instrumentId, DataFormatI df) throws IWException {
		Object[] result = get(instrumentId);
		return convertToDataI(df, getStockAnagDataTable(), result);
	}

	public DataI[] multipleGetDataI(String[] instrumentIds, DataFormatI df) throws IWException {		
		Object[][] results = multipleGet(instrumentIds);
		return convertToDataIArray(df, getStockAnagDataTable(), results);
	}

	/**
	 * Symbol-to-instrument-id cache; only non-null answers from the agent are stored, so an
	 * unknown symbol asks the agent again on every call.
	 */
	Hashtable symbol2InstrumentId=new Hashtable();

	public String getInstrumentIdFromSymbol(String symbol) throws IWException {
		// The early return is needed because Hashtable.get throws NullPointerException on a null
		// key.
		if(symbol==null){
			return null;
		}
		String result=(String)symbol2InstrumentId.get(symbol);
		if(result!=null){
			return result;
		}
		result=getStockAnagAgent().getInstrumentIdFromSymbol(symbol);
		if(result==null){
			return null;
		}
		symbol2InstrumentId.put(symbol, result);
		return result;
	}

	/**
	 * Returns null when the table has no row or the row is too short to hold the symbol column;
	 * e.g. with the symbol at position 5, a row of length 5 gives 5-1=4 < 5 and so null.
	 */
	public String getSymbolFromInstrumentId(String instrumentId) throws IWException {
		Object[] result=getStockAnagDataTable().get(new Object[]{instrumentId});
		if(result==null || result.length-1<getSymbolIndexInStockAnagDataTable()){
			return null;
		}
		return (String)result[getSymbolIndexInStockAnagDataTable()];
	}

	public String[] getMarketsGiroTitoliById(String instrumentId) throws IWException {
		return getStockAnagAgent().getMarketsGiroTitoliById(instrumentId); 
	}
	
	public Dictionary<String,String> getMarketsGMT() throws IWException{
		return getStockAnagAgent().getMarketsGMT();
	}
	
	/**
	 * Raw agent rows, returned unconverted.
	 */
	public Object[][] findStocks(String symbol, String description, String piazza, String strumento, String tipo, Date dataScadenza, String emittente, String sottostante, String isincode, String alphacode) throws IWException {
		Object[][] results=getStockAnagAgent().findStocks(symbol, description, piazza, strumento, tipo, dataScadenza, emittente, sottostante, isincode, alphacode);
		return results;
	}

	/**
	 * Same agent search as above, but the rows are converted as if they had the column layout of
	 * the STOCK_ANAG table.
	 */
	public DataI[] findStocks(String symbol, String description, String piazza, String strumento, String tipo, Date dataScadenza, String emittente, String sottostante, String isincode, String alphacode, DataFormatI dataFormat) throws IWException {		
		Object[][] results=getStockAnagAgent().findStocks(symbol, description, piazza, strumento, tipo, dataScadenza, emittente, sottostante, isincode, alphacode);
		return convertToDataIArray(dataFormat,getStockAnagDataTable() ,results);		
	}

	/**
	 * Pass-through to the agent; the result is not cached.
	 */
	public String[] searchExpiryDateCW(String underlyingName)throws IWException{
		String[] results=getStockAnagAgent().searchExpiryDateCW(underlyingName);
		return results;
	}

	public Object[][] searchCWAnag(String uderliyngName,String issuerName,Number fromStrike, Number toStrike,String expiryFrom,String expiryTo)throws IWException {
		Object[][] results=getStockAnagAgent().searchCWAnag(uderliyngName, issuerName, fromStrike, toStrike, expiryFrom, expiryTo);
		return results;
	}

	/**
	 * Converted counterpart of the search above, using the table's layout for each row.
	 */
	public DataI[] searchCWAnag(String uderliyngName,String issuerName,Number fromStrike, Number toStrike,String expiryFrom,String expiryTo, DataFormatI dataFormat)throws IWException {		
		Object[][] results=getStockAnagAgent().searchCWAnag(uderliyngName, issuerName, fromStrike, toStrike, expiryFrom, expiryTo);
		return convertToDataIArray(dataFormat,getStockAnagDataTable() ,results);		
	}

	/**
	 * The agent returns groups of rows; each group is converted separately, so the output keeps
	 * the same outer length and grouping, and a null from the agent gives null.
	 */
	public DataI[][] findEngineOptions(String underlyingId, Number fromStrike, Number toStrike, String type, String expFilter, DataFormatI dataFormat) throws IWException {
		Object[][][] results=getStockAnagAgent().findEngineOptions(underlyingId, fromStrike, toStrike, type, expFilter);
		if(results==null){
			return null;
		}
		ArrayData[][] optionsAnag= new ArrayData[results.length][];
		for (int i = 0; i < results.length; i++) {
			// The cast requires convertToDataIArray to hand back an ArrayData[]; any other array
			// type throws ClassCastException here.
			optionsAnag[i]=(ArrayData[])convertToDataIArray(dataFormat,getStockAnagDataTable() ,results[i]); 
		}	
		return optionsAnag;
	}

	/**
	 * Same grouping and conversion as findEngineOptions, but the agent is asked by symbol and
	 * strike range only.
	 */
	public DataI[][] findOptions(String symbol, Number fromStrike, Number toStrike, DataFormatI dataFormat) throws IWException {
		Object[][][] results=getStockAnagAgent().findOptions(symbol, fromStrike, toStrike);
		if(results==null){
			return null;
		}
		ArrayData[][] optionsAnag= new ArrayData[results.length][];
		for (int i = 0; i < results.length; i++) {
			optionsAnag[i]=(ArrayData[])convertToDataIArray(dataFormat,getStockAnagDataTable() ,results[i]); 
		}	
		return optionsAnag;
	}

	/**
	 * The tick tables below are fetched from the agent on each call, with nothing kept here.
	 */
	public Dictionary<String, Object>[] getDecodeTick()throws IWException {
		return getStockAnagAgent().getDecodeTick();
	}
	
	public Dictionary<String, Object>[] getDecodeTickMifid()throws IWException {
		return getStockAnagAgent().getDecodeTickMifid();
	}

	public Dictionary<String, Object>[] getTickExceptions()throws IWException {
		return getStockAnagAgent().getTickExceptions();
	}

	public String[] getOptionsShortVisibilityMkt()throws IWException {
		return getStockAnagAgent().getOptionsShortVisibilityMkt();
	}
	public String[] getOptionsVeryShortVisibilityMkt()throws IWException {
		return getStockAnagAgent().getOptionsVeryShortVisibilityMkt();
	}

	public Hashtable<String,String> getTickerMaxMinList() throws IWException{
		return getStockAnagAgent().getTickerMaxMinList();
	}
	
	public Vector<Phase> getPhaseList() throws IWException{
		return getStockAnagAgent().getPhaseList();
	}

	/**
	 * Resolved through cityHall on every call instead of being stored, so each agent call uses
	 * whatever agent the map holds at that moment.
	 */
	private StockAnagAgent getStockAnagAgent() {		
		return cityHall.agentsCarrier.getAgentsMap().getStockAnagAgent();
	}

	/**
	 * -1 means not yet resolved; a negative result from getColumnIndex leaves the field negative,
	 * so the lookup is repeated on the next call.
	 */
	private byte symbolIndexInStockAnagDataTable=-1;
	private byte instrumentIdIndexInStockAnagDataTable=-1;

	/**
	 * Resolves the SYMBOL column position once from the table metadata and reuses it afterwards.
	 */
	private byte getSymbolIndexInStockAnagDataTable() throws IWException {
		if(symbolIndexInStockAnagDataTable < 0)
			symbolIndexInStockAnagDataTable=getStockAnagDataTable().getTableMetaData().getColumnIndex(SYMBOL);
		return symbolIndexInStockAnagDataTable;
	}
	
	/**
	 * Same lazy resolution for the INSTRUMENT_ID column.
	 */
	private byte getInstrumentIdIndexInStockAnagDataTable() throws IWException {
		if(instrumentIdIndexInStockAnagDataTable < 0)
			instrumentIdIndexInStockAnagDataTable=getStockAnagDataTable().getTableMetaData().getColumnIndex(INSTRUMENT_ID);
		return instrumentIdIndexInStockAnagDataTable;
	}

	/**
	 * Cached agent results; null means not fetched yet. continuosList and the scalper, SCash and
	 * SFuture market lists are filled only by their own getters, never by getAllList or getDodna.
	 */
	Object[][] continuosList;
	String[][] marketsPlacesList;
	String[][] marketsList;
	String[] marketsDelayList;
	String[] marketsScalperList;
	String[] marketsSCashList;
	String[] marketsSFutureList;
	String[][] intrumentsTypesList;
	String[][] intrumentsSubTypesList;
	String[][] issuersList;
	String[][] coveredWarrantIssuersList;
	String[][] coveredWarrantIssuersTurboList;
	String[][] futOtherIssuersList;
	String[][] tresuryIssuersList;
	String[][] obbIssuersList;
	String[][] underlyingsList;
	String[][] underlyingsAllowedList;
	String[][] coveredWarrantUnderlyingsList;
	String[][] coveredWarrantUnderlyingsTurboList;
	Dictionary[] optionsUnderlyingsList;
	String[][] futItaUnderlyingsList;
	String[][] futOtherUnderlyingsList;
	String[][] obbUnderlyingsList;
	Dictionary expiryCoveredWarrant;

	/////////////// CACHING DELL QUERY
	public void getAllList() throws IWException{
		// One agent call fills every list at once, overwriting what is cached; an entry whose
		// value is null leaves its field null, so the matching lazy getter will fetch that list on
		// its own later.
		Dictionary result=getStockAnagAgent().getAllList();
		marketsPlacesList=(String[][])result.get(MARKETS_PLACES_LIST);
		marketsList=(String[][])result.get(MARKETS_LIST);
		marketsDelayList=(String[])result.get(MARKETS_DELAY_LIST);
		intrumentsTypesList=(String[][])result.get(INSTRUMENTS_TYPES_LIST);
		intrumentsSubTypesList=(String[][])result.get(INSTRUMENTS_SUBTYPES_LIST);
		issuersList=(String[][])result.get(ISSUERS_LIST);
		coveredWarrantIssuersList=(String[][])result.get(COVERED_WARRANT_ISSUERS_LIST);
		coveredWarrantIssuersTurboList=(String[][])result.get(COVERED_WARRANT_ISSUERS_TURBO_LIST);
		futOtherIssuersList=(String[][])result.get(FUT_OTHER_ISSUERS_LIST);
		tresuryIssuersList=(String[][])result.get(TRESURY_ISSUERS_LIST);
		obbIssuersList=(String[][])result.get(OBB_ISSUERS_LIST);
		underlyingsList=(String[][])result.get(UNDERLYINGS_LIST);
		underlyingsAllowedList=(String[][])result.get(UNDERLYINGS_ALLOWED_LIST);
		coveredWarrantUnderlyingsList=(String[][])result.get(COVERED_WARRANT_UNDERLYINGS_LIST);
		coveredWarrantUnderlyingsTurboList=(String[][])result.get(COVERED_WARRANT_UNDERLYINGS_TURBO_LIST);
		optionsUnderlyingsList=(Dictionary[])result.get(OPTIONS_UNDERLYINGS_LIST);
		futItaUnderlyingsList=(String[][])result.get(FUT_ITA_UNDERLYINGS_LIST);
		futOtherUnderlyingsList=(String[][])result.get(FUT_OTHER_UNDERLYINGS_LIST);
		obbUnderlyingsList=(String[][])result.get(OBB_UNDERLYINGS_LIST);
		expiryCoveredWarrant=(Dictionary)result.get(EXPIRYNG_DATE_COVERED_WARRANT);
	}


	/**
	 * Reads the same field that getAllList fills from the EXPIRYNG_DATE_COVERED_WARRANT entry, so
	 * after getAllList no agent call is made here.
	 */
	public Dictionary getExpiryCoveredWarrantUnderlyingsTurboList()throws IWException{
		if (expiryCoveredWarrant != null) 
			return expiryCoveredWarrant;					
		this.expiryCoveredWarrant = getStockAnagAgent().getExpiryCoveredWarrantUnderlyingsTurboList();
		return expiryCoveredWarrant;
	}


	/**
	 * Only the raw rows are cached; the conversion runs on each call, so callers passing different
	 * formats share one fetched list.
	 */
	public DataI[] getContinuosList(DataFormatI dataFormat) throws IWException {
		if (continuosList== null) {
			continuosList = getStockAnagAgent().getContinuosList();
		}			
		return convertToDataIArray(dataFormat, getStockAnagDataTable(), continuosList);
	}

	/**
	 * Lazy getter pattern repeated below: a null answer from the agent is not kept, so the next
	 * call asks again, while an empty array is kept and returned from then on.
	 */
	public String[][] getMarketsPlacesList() throws IWException{
		if (marketsPlacesList != null) 
			return marketsPlacesList;			
		this.marketsPlacesList = getStockAnagAgent().getMarketsPlacesList();
		return marketsPlacesList;
	}


	/**
	 * Filled either here or by getAllList under MARKETS_DELAY_LIST.
	 */
	public String[] getMarketsDelayList() throws IWException {
		if(marketsDelayList != null)
	         return marketsDelayList;
		marketsDelayList = getStockAnagAgent().getMarketsDelayList();
	    return marketsDelayList;
	}

	/**
	 * Filled only by this getter.
	 */
	public String[] getMarketsScalperList() throws IWException {
		if(marketsScalperList != null)
	         return marketsScalperList;
		marketsScalperList = getStockAnagAgent().getMarketsScalperList();
	    return marketsScalperList;
	}

	public String[] getMarketsSCashList() throws IWException {
		if(marketsSCashList != null)
	         return marketsSCashList;
		marketsSCashList = getStockAnagAgent().getMarketsSCashList();
	    return marketsSCashList;
	}
	
	public String[] getMarketsSFutureList() throws IWException {
		if(marketsSFutureList!= null)
	         return marketsSFutureList;
		marketsSFutureList = getStockAnagAgent().getMarketsSFutureList();
	    return marketsSFutureList;
	}

	/**
	 * Not cached: every call goes to the agent.
	 */
	public String[][] getMarginiPanieri() throws IWException {
		return getStockAnagAgent().getMarginiPanieri();
	}
	
	/**
	 * Also refreshed by getAllList and getDodna.
	 */
	public String[][] getMarketsList() throws IWException{
		if (marketsList!= null) 
			return marketsList;			
		this.marketsList = getStockAnagAgent().getMarketsList();
		return marketsList;
	}

	public String[][] getInstrumentsTypesList() throws IWException{
		if (intrumentsTypesList!= null) 
			return intrumentsTypesList;			
		this.intrumentsTypesList = getStockAnagAgent().getInstrumentsTypesList();
		return intrumentsTypesList;
	}

	public String[][] getInstrumentsSubTypesList() throws IWException{
		if (intrumentsSubTypesList!= null) 
			return intrumentsSubTypesList;			
		this.intrumentsSubTypesList = getStockAnagAgent().getInstrumentsSubTypesList();
		return intrumentsSubTypesList;
	}

	/**
	 * Also refreshed by getAllList and getDodna.
	 */
	public String[][] getUnderlyingsList() throws IWException {
		if (underlyingsList != null) 
			return underlyingsList;			
		this.underlyingsList = getStockAnagAgent().getUnderlyingsList();
		return underlyingsList;
	}


	public String[][] getUnderlyingsAllowedList() throws IWException {
		if (underlyingsAllowedList != null)
			return underlyingsAllowedList;					
		this.underlyingsAllowedList = getStockAnagAgent().getUnderlyingsAllowedList();
		return underlyingsAllowedList;
	}


	/**
	 * Holds a Dictionary per entry rather than a String row; getAllList fills it from
	 * OPTIONS_UNDERLYINGS_LIST.
	 */
	public Dictionary[] getOptionsUnderlyingsTable() throws IWException {
		if (optionsUnderlyingsList!= null) 
			return optionsUnderlyingsList;			
		this.optionsUnderlyingsList = getStockAnagAgent().getOptionsUnderlyingsTable();
		return optionsUnderlyingsList;
	}

	public String[][] getCoveredWarrantUnderlyingsList() throws IWException {
		if (coveredWarrantUnderlyingsList != null) 
			return coveredWarrantUnderlyingsList;			
		this.coveredWarrantUnderlyingsList = getStockAnagAgent().getCoveredWarrantUnderlyingsList();
		return coveredWarrantUnderlyingsList;
	}

	public String[][] getCoveredWarrantUnderlyingsTurboList() throws IWException {
		if (coveredWarrantUnderlyingsTurboList!= null) 
			return coveredWarrantUnderlyingsTurboList;			
		this.coveredWarrantUnderlyingsTurboList = getStockAnagAgent().getCoveredWarrantUnderlyingsTurboList();
		return coveredWarrantUnderlyingsTurboList;
	}

	public String[][] getFutItaUnderlyingsList() throws IWException {
		if (futItaUnderlyingsList != null) 
			return futItaUnderlyingsList;			
		this.futItaUnderlyingsList = getStockAnagAgent().getFutItaUnderlyingsList();
		return futItaUnderlyingsList;
	}

	public String[][] getFutOtherUnderlyingsList() throws IWException {
		if (futOtherUnderlyingsList != null) 
			return futOtherUnderlyingsList;			
		this.futOtherUnderlyingsList = getStockAnagAgent().getFutOtherUnderlyingsList();
		return futOtherUnderlyingsList;
	}

	public String[][] getObbUnderlyingsList() throws IWException {
		if (obbUnderlyingsList != null) 
			return obbUnderlyingsList;			
		this.obbUnderlyingsList = getStockAnagAgent().getObbUnderlyingsList();
		return obbUnderlyingsList;
	}

	/**
	 * Also refreshed by getAllList and getDodna.
	 */
	public String[][] getIssuersList()  throws IWException {
		if (issuersList != null) 
			return issuersList;			
		this.issuersList = getStockAnagAgent().getIssuersList();
		return issuersList;
	}

	public String[][] getCoveredWarrantIssuersList()  throws IWException {
		if (coveredWarrantIssuersList!= null) 
			return coveredWarrantIssuersList;			
		this.coveredWarrantIssuersList = getStockAnagAgent().getCoveredWarrantIssuersList();
		return coveredWarrantIssuersList;
	}

	public String[][] getCoveredWarrantIssuersTurboList() throws IWException {
		if (coveredWarrantIssuersTurboList!= null) 
			return coveredWarrantIssuersTurboList;			
		this.coveredWarrantIssuersTurboList = getStockAnagAgent().getCoveredWarrantIssuersTurboList();
		return coveredWarrantIssuersTurboList;
	}

	public String[][] getFutOtherIssuersList() throws IWException {
		if (futOtherIssuersList != null) 
			return futOtherIssuersList;			
		this.futOtherIssuersList = getStockAnagAgent().getFutOtherIssuersList();
		return futOtherIssuersList;
	}

	public String[][] getTresuryIssuersList() throws IWException{
		if (tresuryIssuersList != null) 
			return tresuryIssuersList;			
		this.tresuryIssuersList = getStockAnagAgent().getTresuryIssuersList();
		return tresuryIssuersList;
	}

	public String[][] getObbIssuersList() throws IWException {
		if (obbIssuersList != null) 
			return obbIssuersList;			
		this.obbIssuersList = getStockAnagAgent().getObbIssuersList();
		return obbIssuersList;
	}	

	/**
	 * The agent's Number is unboxed with longValue and boxed again as a Long; a null from the
	 * agent throws NullPointerException.
	 */
	public Long getServerTime() throws IWException{
		return new Long(getStockAnagAgent().getServerTime().longValue());
	}
	
	/**
	 * Refreshes six cached lists from the agent's reply and hands the whole Dictionary back, so
	 * later calls to getIssuersList, getUnderlyingsList, the two type lists and the two market
	 * lists answer from the cache.
	 */
	public Dictionary getDodna() throws IWException {
		Dictionary dodna = getStockAnagAgent().getDodna();
		this.issuersList=(String[][])dodna.get("ISSUERS_LIST");
		this.underlyingsList=(String[][])dodna.get("UNDERLYINGS_LIST");
		this.intrumentsSubTypesList=(String[][])dodna.get("INSTRUMENTS_SUBTYPES_LIST");
		this.intrumentsTypesList=(String[][])dodna.get("INSTRUMENTS_TYPES_LIST");
		this.marketsPlacesList=(String[][])dodna.get("MARKETS_PLACES_LIST");
		this.marketsList=(String[][])dodna.get("MARKETS_LIST");
		return dodna;
	}
	/////////////// FINE CACHING DELL QUERY
	
	public void removeByColumns(Object[][] mask) {
		try {
			// A null mask, a table that cannot remove rows, or a search with no hits all end the
			// method with nothing removed.
			if (mask == null)
				return;
			DataTable stockAnagDataTable = getStockAnagDataTable();
			if (!(stockAnagDataTable instanceof RemovableDataTable))
				return;
			RemovableDataTable removableDataTable = (RemovableDataTable) stockAnagDataTable;
			final Object[][] valuesArray = removableDataTable.search(searchByColumnsName, mask);
			if (valuesArray == null || valuesArray.length == 0)
				return;
			// Keys are rebuilt from key column positions; e.g. key positions {0,2} and a row
			// [a,b,c] give the key [a,c].
			final byte[] keysIndeces = removableDataTable.getTableMetaData().getDataTableKeysIndex();
			final Object[][] keysArray = new Object[valuesArray.length][keysIndeces.length];
			for (int i = 0; i < valuesArray.length; i++)
				for (int j = 0; j < keysIndeces.length; j++)
					keysArray[i][j] = valuesArray[i][keysIndeces[j]];
			removableDataTable.multipleRemove(keysArray);
		} catch (IWException e) {
			// The IWException is only printed, so the caller cannot tell whether any rows were
			// removed.
			e.printStackTrace();
		}
	}
	
	/**
	 * Opened from the data store on first use and reused afterwards; every DataI conversion in
	 * this class takes its layout from here.
	 */
	public DataTable getStockAnagDataTable() throws IWException {
		if (stockAnagDataTable == null)
			stockAnagDataTable = cityHall.dataStore.getDataTable(STOCK_ANAG_TABLE_NAME);
		return stockAnagDataTable;
	}

	/**
	 * Pass-through to the agent with the caller's time value.
	 */
	public String[][] getLuceneFilesName(long time)  throws IWException{
		String[][] result=getStockAnagAgent().getLuceneFilesName(time);
		return result;
	}
	
	/**
	 * Quick text search answered by the agent; nothing is cached here.
	 */
	public String[][] quickAnagSearch(String text, String fieldId)  throws IWException{
		String[][] result=getStockAnagAgent().quickAnagSearch(text, fieldId);
		return result;
	}
	
	/**
	 * Unlike most methods here, declares no IWException.
	 */
	public boolean isSearched(String text, String fieldId){
		return getStockAnagAgent().isSearched(text, fieldId); 
	}
	
	/**
	 * This method and the ones below are paged pass-throughs to the agent, keyed by ISIN code and
	 * page number, with nothing cached.
	 */
	public Dictionary<String, String>[] getConflittoInteresse(String isincode, Number pageNum) throws IWException {
		return getStockAnagAgent().getConflittoInteresse(isincode, pageNum); 
	}

	public Dictionary<String, String>[] getBailIn(String isincode, Number pageNum) throws IWException {
		return getStockAnagAgent().getBailIn(isincode, pageNum); 
	}
	
	public Dictionary<String, String>[] getPriips(String isincode, Number pageNum) throws IWException {
		return getStockAnagAgent().getPriips(isincode, pageNum); 
	}
	 /**
	  * Also takes an alphacode besides the ISIN and returns untyped Dictionaries.
	  */
	 public Dictionary[] getPriipsDer(String isin, String alphacode, Number pageNum) throws IWException {
		return getStockAnagAgent().getPriipsDer(isin, alphacode, pageNum); 
	}
	 
	public Dictionary<String, String>[] getBestMkt(String isincode, Number pageNum) throws IWException {
		return getStockAnagAgent().getBestMkt(isincode, pageNum); 
	}

	/**
	 * Takes no arguments and returns the agent's counts keyed by String.
	 */
	public Hashtable<String, Number> getCountCiBiPriips() throws IWException {
		return getStockAnagAgent().getCountCiBiPriips(); 
	}
	
	public Dictionary<String, String>[] getNoPriips(String isincode, Number pageNum) throws IWException {
		return getStockAnagAgent().getNoPriips(isincode, pageNum); 
	}
}
