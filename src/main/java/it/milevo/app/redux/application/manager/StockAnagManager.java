/*
 * Wraps a StockAnagHome with client-side caching and reshaping of instrument master data. It
 * converts raw rows into DataI records through named data formats, and it lazily loads and keeps
 * lookup lists such as markets, types, subtypes, issuers, underlyings and tick tables. It turns
 * flat option and covered-warrant results into strike grids with calls and puts side by side. The
 * constructor reads type codes and the search level, then starts a background worker that fills
 * most caches, and later getters reuse whatever that worker stored. It also maps instruments to
 * exchange-qualified symbols and, under client search, downloads zipped Lucene segments into a
 * local cache folder and merges them into one index.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.charting.application.InstrumentResolver;
import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.ClientStockSearchData;
import it.milevo.app.redux.application.bean.DecodeTickInfo;
import it.milevo.app.redux.application.bean.OptionUnderling;
import it.milevo.app.redux.application.bean.Phase;
import it.milevo.app.redux.application.city.StockAnagHome;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.misc.PipeAnalyzer;
import it.milevo.app.redux.util.DataTableDataFormatUtil;
import it.milevo.app.redux.util.QuickSort;
import it.milevo.app.redux.util.Sortable;
import it.milevo.app.redux.util.SwingWorker;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * Many getters report failures through application.handleException or a printed trace and then
 * return null, so callers need to check for null results.
 */
public class StockAnagManager implements InstrumentResolver
{
	/**
	 * Search levels held in luceneSearchLevel: no local search, client search over an index built
	 * from downloaded segments, and server search, which is also the default. loadLuceene and
	 * loadAllLucene do nothing except under client search.
	 */
	public static int LUCENE_NO_SEARCH =0;
	public static int LUCENE_CLIENT_SEARCH =1;
	public static int LUCENE_SERVER_SERCH =2;
	
	/**
	 * Keys read from each tick-exception row in getTickExceptions; a row lacking any of the four
	 * values is skipped.
	 */
	static final String ID_MARKET_KEY = "id_market";
	static final String STOCK_TYPE_KEY = "stock_type";
	static final String DESC_SEGMENT_KEY = "desc_segmento";
	static final String STOCK_TYPE_EXC_KEY = "stock_type_exc";
	
	public static final int OPTIONS_VERY_SHORT_VISIBILITY_PERC = 4;
	public static final int OPTIONS_SHORT_VISIBILITY_PERC = 8;
	public static final int OPTIONS_VISIBILITY_PERC = 30;
	public static final int OPTIONS_VISIBILITY_REFRESH = 3;
	public static final String OPTIONS_TYPE_EU = "EUROPEAN";
    public static final String OPTIONS_TYPE_US = "AMERICAN";
    
    /**
     * True from construction under server search. Under client search it turns true only after
     * prepareIndex merges the index, and false again if that fails.
     */
    private boolean optSearchActive = false;

	/**
	 * Formats looked up by name in the constructor. The same raw row is converted with a different
	 * one depending on the caller: full anag, stock, portfolio, book portfolio or option grid.
	 */
	private DataFormat stockAnagDataFormat;
	private DataFormat stockDataFormat;
	private DataFormat stockPFDataFormat;
	private DataFormat stockBookPFDataFormat;
	private DataFormat optionsDataFormat;
	
	private StockAnagHome stockAnagHome;
	
	private Application application;
    
	/**
	 * Filled together with tickerMaxMinDesc on the first successful load; the description array
	 * holds this table's keys.
	 */
	private Hashtable<String, String> tickerMaxMinList;
	private Vector<Phase> phaseList;
	private String[] tickerMaxMinDesc; 
	/**
	 * Resolved once by getIndicesComposition and reused afterwards.
	 */
	private String[] indicesComposition = null;
	private Vector<String> currenciesFut;
	
	/**
	 * Defaults for the option and warrant codes. The constructor replaces the stock, MIBO, option
	 * subtype and CW type values with resource values, while the CW call and put subtypes keep
	 * these literals. Literals such as 06 are octal in Java but equal their decimal value for
	 * these digits.
	 */
	public int STOCK_OPTION_TYPE = 17;
    public int MIBO_OPTION_TYPE = 16;
    public int OPTION_CALL_SUBTYPE_0 = 06;
    public int OPTION_PUT_SUBTYPE_0 = 07;
    public int OPTION_CALL_SUBTYPE_1 = 01;
    public int OPTION_PUT_SUBTYPE_1 = 02;
    
    public int CW_CALL_SUBTYPE = 20;
    public int CW_PUT_SUBTYPE = 21;
    public int CW_TYPE = 8;
    public String CW_TYPE_STRING = "08";
							
	/**
	 * Lazily built two-column tables of [code, label] derived from marketsList by
	 * getEstMarketList, getDerMarketList, getDerEstMarketList and getAllMarket.
	 */
	protected String[][] estMarkets = null;
	protected String[][] derMarket = null;
	protected String[][] derEstMarket = null;
	protected String[][] allMarket = null;
	
	/**
	 * Subtype tables of [code, label], filtered by code prefix from the instrument subtype list
	 * and built on first use.
	 */
	protected String[][] cwSubtype;
	protected String[][] optionSubType;
	protected String[][] allSubTypes = null;
	
	/**
	 * Type tables of [code, label], filtered by exact code from the instrument type list.
	 */
	protected String[][] futuresTypes;
	protected String[][] optionTypes;
	protected String[][] allTypes = null;
	
	/**
	 * Raw lists fetched from the home. Each stays null until a load succeeds, so a failed fetch is
	 * retried on the next call.
	 */
	String[][] instrumentsTypesList;
	String[][] marketsList;
	String[][] issuersList;
	String[][] marketsPlacesList;
	String[] delayedMarketsList;
	String[] marketsScalperList;
	String[] marketsSCashList;
	String[] marketsSFutureList;
	String[][] marginiPanieri;
	
	String[][] coveredWarrantIssuersList;
	String[][] coveredWarrantIssuersTurboList;
	String[][] futOtherIssuersList;
	String[][] tresuryIssuersList;
	String[][] obbIssuersList;
	
	/**
	 * Underlying lists cached after sortList has ordered them by display name in column 1.
	 */
	String[][] underlyingsList;
	String[][] underlyingsAllowedList;
	String[][] coveredWarrantUnderlyingsList;
	String[][] coveredWarrantUnderlyingsTurboList;
	/**
	 * Option underlyings grouped by market id; built by getOptionsUnderlyingsTable.
	 */
	Hashtable<String, Vector<OptionUnderling>> optionsUnderlyingsTable;
	String[][] futItaUnderlyingsList;
	String[][] futOtherUnderlyingsList;
	String[][] obbUnderlyingsList;
	
	/**
	 * Tick tables keyed by DecodeTickInfo.getKey(): one for the standard decode and one for the
	 * MiFID decode, chosen by getTickMap.
	 */
	Dictionary<String, Vector<DecodeTickInfo>> ticksRepository;
	Dictionary<String, Vector<DecodeTickInfo>> ticksMifidRepository;
	Hashtable<String, String> exceptionsTickRepository = null;
	/**
	 * Page counts per key for getCountCiBiPriips; loaded once.
	 */
	Hashtable<String, Number> pages = null;
	
	/**
	 * Set by prepareIndex to the folder that holds the merged index.
	 */
	protected String indexPath;
	protected int luceneSearchLevel = StockAnagManager.LUCENE_SERVER_SERCH;
	
    /**
     * Formats and type codes have to be in place before any conversion, so they are read first.
     * Integer.decode also accepts hex (0x or #) and leading-zero octal forms in the resource
     * strings. currenciesFut holds the whitespace-separated tokens of a graphic string.
     */
    public StockAnagManager(Application app, StockAnagHome stockAnagHome) {
    	this.stockAnagHome = stockAnagHome;
    	application = app;
		stockDataFormat = app.getDataFormat("Stock");
		stockAnagDataFormat = app.getDataFormat("StockAnag");
		stockPFDataFormat = app.getDataFormat("StockPortafoglio");
		stockBookPFDataFormat = app.getDataFormat("StockBookPortafoglio");
		optionsDataFormat = app.getDataFormat("Options");
		STOCK_OPTION_TYPE = Integer.decode(application.getResourceString("STOCK_OPTION_TYPE")).intValue();
	    OPTION_CALL_SUBTYPE_0 = Integer.decode(application.getResourceString("STOCK_OPTION_CALL_SUPTYPE")).intValue();
	    OPTION_PUT_SUBTYPE_0 = Integer.decode(application.getResourceString("STOCK_OPTION_PUT_SUBTYPE")).intValue();
	    MIBO_OPTION_TYPE = Integer.decode(application.getResourceString("MIBO_OPTION_TYPE")).intValue();
	    OPTION_CALL_SUBTYPE_1 = Integer.decode(application.getResourceString("MIBO_OPTION_CALL_SUPTYPE")).intValue();
	    OPTION_PUT_SUBTYPE_1 = Integer.decode(application.getResourceString("MIBO_OPTION_PUT_SUBTYPE")).intValue();
	    CW_TYPE = Integer.decode(application.getResourceString("CW_TYPE")).intValue();
	    CW_TYPE_STRING = application.getResourceString("CW_TYPE_STRING");
	    currenciesFut = tokenize(application.getGraphicString("CURRENCIES_FUT_NAME"));
	    
	    
	    // Under a 1.5 runtime local search is disabled outright. Otherwise the
	    // redux.luceneSearchLevel system property picks the level, and a missing or non-numeric
	    // value falls back to server search. Example: "1" selects client search and "abc" selects
	    // server search; any other integer is stored as it is.
	    String jv = System.getProperties().getProperty("java.version");
	    if(jv != null && jv.startsWith("1.5"))
	    	luceneSearchLevel = LUCENE_NO_SEARCH;
	    else
	    {
	    	String searchLevel = (String)System.getProperties().get("redux.luceneSearchLevel");
	    	if(LoggingService.getDefaultLogger().isLoggingInfo())
				LoggingService.getDefaultLogger().logInfo(this, " searchLevel = " + searchLevel);
	    	try
			{
	    		luceneSearchLevel = searchLevel != null ? Integer.parseInt(searchLevel) : LUCENE_SERVER_SERCH; 
			} catch(NumberFormatException e)
			{
				luceneSearchLevel = LUCENE_SERVER_SERCH;
			}
	    }
	    // Only server search is usable at once; client search waits for prepareIndex to succeed.
	    if(luceneSearchLevel == LUCENE_SERVER_SERCH)
	    	optSearchActive = true;
	    
	    // Runs the loads on a SwingWorker thread so the constructor returns at once. The calls
	    // share one try block, so an IWException from one skips the rest; each skipped item is
	    // then loaded lazily on first use by its getter. The tick getters are synchronized, so a
	    // caller reaching them during this warm-up waits for the load in progress.
	    SwingWorker backgroundWork = new SwingWorker()
	     {
		    public Object construct() 
		    {
		    	try
		    	{
		    		StockAnagManager.this.stockAnagHome.getAllList();
		    		StockAnagManager.this.getTickDecode();
		    		StockAnagManager.this.getTickMifidDecode();
		    		StockAnagManager.this.getTickExceptions();
		    		StockAnagManager.this.getTickerMaxMinList();
		    		StockAnagManager.this.getAnagPhaseList();
		    		StockAnagManager.this.getMarketsScalperList();
		    		StockAnagManager.this.getMarketsSCashList();
		    		StockAnagManager.this.getMarketsSFutureList(); 
		    		StockAnagManager.this.getOptionsUnderlyingsTable();
		    	} catch(IWException e)
		        {
		    		e.printStackTrace();
		        }
		        return  new Object();
		    }
	    };
	    backgroundWork.start();
    }
	
	/**
	 * Upper-cases the symbol, maps it to an instrument id and converts that id's row with the full
	 * anag format. Returns null for a null symbol, an unknown symbol or a missing row; lookup
	 * errors go to application.handleException.
	 */
	public DataI getRowAnagFromSymbol(String symbol) {
		DataI anagData = null;
		if(symbol!=null) {
			try
			{
				String instrumentId = stockAnagHome.getInstrumentIdFromSymbol(symbol.toUpperCase());
				if(instrumentId != null) {
					anagData = getRowAnagFromInstrumentId(instrumentId);
				}
			} catch(Exception e) {
				application.handleException(e);
			}
		}
		return anagData;
	}
	/**
	 * Converts the cached raw row for the id with the anag format. Returns null when the home has
	 * no row; any conversion error is printed and also gives null.
	 */
	public DataI getRowAnagFromInstrumentId(String instrumentId)
	{
		DataI anag = null;

		try
		{
            // The anag data table is passed along with the format so the conversion can map the
            // raw column array.
            Object[] objs = stockAnagHome.get(instrumentId);

            if(objs != null)
            {
                anag = DataTableDataFormatUtil.convertUpdate2DataI(stockAnagDataFormat, stockAnagHome.getStockAnagDataTable(), objs);
            }

		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return anag;
	}
	
	/**
	 * Loaded once. A failed load leaves the field null, so the next call retries.
	 */
	public Vector<Phase> getAnagPhaseList()
	{
		
		try {
			
			if (phaseList == null)
			  phaseList = stockAnagHome.getPhaseList();
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		 return phaseList;
	}
	
	
	/**
	 * Same lookup as getRowAnagFromInstrumentId, but converted with the Stock format, so the
	 * record has that format's field layout.
	 */
	public DataI getRowFromInstrumentId(String instrumentId)
	{
		DataI anag = null;

		try
		{
            Object[] objs = stockAnagHome.get(instrumentId);

            if(objs != null)
            {
                anag = DataTableDataFormatUtil.convertUpdate2DataI(stockDataFormat, stockAnagHome.getStockAnagDataTable(), objs);
            }

		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return anag;
	}
	
	/**
	 * Symbols are matched upper-cased. A null symbol throws inside the try, and that ends as a
	 * printed trace with null returned.
	 */
	public String getInstrumentIdFromSymbol(String symbol)
	{
		String instrumentId = null;
		
		try
		{
			instrumentId = stockAnagHome.getInstrumentIdFromSymbol(symbol.toUpperCase());
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return instrumentId; 
	}
	
	public String getSymbolFromInstrumentId(String instrumentId)
	{
		String symbol = null;
		
		try
		{
			symbol = stockAnagHome.getSymbolFromInstrumentId(instrumentId);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return symbol; 
	}
	
	/**
	 * Fetches all rows in one multipleGet call and converts them by position: row j belongs to
	 * instrumentIds[j]. A null or empty array gives null without touching the home; an IWException
	 * goes to the application and also gives null.
	 */
	public TableDataI getAnagFromInstrumentIds(String[] instrumentIds)
	{
		ArrayTableData data = null;
		try
		{
			if(instrumentIds!=null && instrumentIds.length>0)
			{
				Object[][] anagArray = stockAnagHome.multipleGet(instrumentIds);
				
				ArrayData[] anagData = new ArrayData[instrumentIds.length];
				for(int j=0; j<instrumentIds.length;j++)
					anagData[j] = (ArrayData)DataTableDataFormatUtil.convertUpdate2DataI(stockAnagDataFormat, stockAnagHome.getStockAnagDataTable(), anagArray[j]);
				
				data = new UpdatableTableData(1, anagData);
			}
		} catch(IWException e)
		{
			application.handleException(e);
		}
		
		return data;
	}
    

	/**
	 * Same batch conversion as getAnagFromInstrumentIds, returned as the bare record array instead
	 * of a table.
	 */
	public ArrayData[] getArrayAnagFromInstrumentIds(String[] instrumentIds)
	{
		ArrayData[] anagData = null;
		try
		{
			if(instrumentIds!=null && instrumentIds.length>0)
			{
				Object[][] anagArray = stockAnagHome.multipleGet(instrumentIds);
				
				anagData = new ArrayData[instrumentIds.length];
				for(int j=0; j<instrumentIds.length;j++)
				{
					anagData[j] = (ArrayData)DataTableDataFormatUtil.convertUpdate2DataI(stockAnagDataFormat, stockAnagHome.getStockAnagDataTable(), anagArray[j]);
				}
			}
		} catch(IWException e)
		{
			application.handleException(e);
		}
		
		return anagData;
	}

	/**
	 * Picks the book-portfolio format when dataFormatNid equals that format's nid and the plain
	 * portfolio format for any other value. It then converts each row by position, as
	 * getAnagFromInstrumentIds does.
	 */
	public TableDataI getPFStockAnagFromInstrumentIds(String[] instrumentIds,int dataFormatNid)
	{
		ArrayTableData data = null;
		try
		{
			if(instrumentIds!=null && instrumentIds.length>0)
			{
				Object[][] anagArray = stockAnagHome.multipleGet(instrumentIds);
				
				ArrayData[] stocksPFData = new ArrayData[instrumentIds.length];
				for(int j=0; j<instrumentIds.length;j++)
				{
					stocksPFData[j] = (ArrayData)DataTableDataFormatUtil.convertUpdate2DataI(dataFormatNid==stockBookPFDataFormat.getNid().intValue()?stockBookPFDataFormat:stockPFDataFormat, stockAnagHome.getStockAnagDataTable(), anagArray[j]);
				}
				data = new UpdatableTableData(17, stocksPFData);
			}
		} catch(IWException e)
		{
			application.handleException(e);
		}
		
		return data;
	}

	/**
	 * Converts with the Stock format. Returns null for null or empty input or on an IWException.
	 */
	public TableDataI getStocksFromInstrumentIds(String[] instrumentIds)
	{
		ArrayTableData data = null;
		try
		{
			if(instrumentIds!=null && instrumentIds.length>0)
			{
				Object[][] anagArray = stockAnagHome.multipleGet(instrumentIds);
				ArrayData[] stocksData = new ArrayData[instrumentIds.length];
				for(int j=0 ; j<instrumentIds.length ; j++)
				{
					stocksData[j] = (ArrayData)DataTableDataFormatUtil.convertUpdate2DataI(stockDataFormat, stockAnagHome.getStockAnagDataTable(), anagArray[j]);
				}
				data = new UpdatableTableData(5, stocksData);
			}
		} catch(IWException e)
		{
			application.handleException(e);
		}
		
		return data;
	}
	
	
	public String[] searchExpiryDateCW(String underlyingName) throws IWException
	{
		String[] result = stockAnagHome.searchExpiryDateCW(underlyingName);
		
		return result;
	}
	
	
	public Dictionary getExpiryCoveredWarrantUnderlyingsTurboList() throws IWException
	{
		Dictionary result = stockAnagHome.getExpiryCoveredWarrantUnderlyingsTurboList();
		
		return result;
	}
	
	
	/**
	 * Tries the watchlist composition named "Indici", then "Indices". Only when both are null or
	 * empty does it fall back to the INDICES_COMPOSITION resource split on '|'. Example: "A|B|C"
	 * gives three entries, and because StringTokenizer drops empty tokens, "A||B" gives two. The
	 * first non-empty result is cached for later calls.
	 */
	public String[] getIndicesComposition()
	{
		if(indicesComposition == null)
		{
			indicesComposition = application.getWatchlistsCompositions().getComposition("Indici");
			if (indicesComposition == null || indicesComposition.length ==0)
				indicesComposition = application.getWatchlistsCompositions().getComposition("Indices");
			if(indicesComposition == null || indicesComposition.length ==0)
			{
				String str = application.getResourceString("INDICES_COMPOSITION");
				StringTokenizer st = new StringTokenizer(str, "|");
				indicesComposition = new String[st.countTokens()];
				int i = 0;
				while(st.hasMoreTokens()) {
					indicesComposition[i] = st.nextToken();
					i++;
				}
			} 
		}
		return indicesComposition;
	}
	
	
	/**
	 * Passes field 1 of the underlying record to the home search and field 0 to sortOptionsData,
	 * which stores it in the header row of the first group.
	 */
	public UpdatableTableData[] searchOptions(DataI underlyingAnag, Number fromStrike, Number toStrike) throws IWException
	{
		String underlyingSymbol = (String)underlyingAnag.getFieldValue(1);
		String underlyingId = (String)underlyingAnag.getFieldValue(0);
		DataI[][] composition = stockAnagHome.findOptions(underlyingSymbol, fromStrike, toStrike, stockAnagDataFormat);
		return sortOptionsData(composition,underlyingId);
	}
	
	/**
	 * Turns each group composition[i] into one option grid: calls fill the left columns of a row,
	 * and puts are merged into the row with the matching key. Each group is expected to hold calls
	 * and puts in equal numbers, because h, half the group size, caps both sides. A group of 5
	 * keeps at most 2 calls and 2 puts. Returns one table per group, in input order.
	 */
	protected UpdatableTableData[] sortOptionsData(DataI[][] composition,String underlyingId)
	{
		ArrayData[][] putAnag = new ArrayData[composition.length][];
		ArrayData[][] optionsArrayData = new ArrayData[composition.length][];
		String[] marketInfos = new String[composition.length];
		
		for(int i=0; i<composition.length; i++)
		{
			// Example: 6 records, 3 calls and 3 puts, give h = 3 slots for each side.
			int h = composition[i].length/2;
			
			optionsArrayData[i] = new ArrayData[h];
			putAnag[i] = new ArrayData[h];
			
			int c = 0;
			int p = 0;
			int j = 0;
			for(j=0; j<composition[i].length; j++)
			{
				DataI anag = composition[i][j];
				
				int type = -1;
				int subtype = -1;
				// Field 15 is parsed as the type code and field 16 as the subtype. If either is
				// missing, both stay -1 and the record matches neither branch. Field 4 is taken as
				// the group's market, keeping the first non-null value seen.
				Object s = anag.getFieldValue(16);
				Object t = anag.getFieldValue(15);
				Object m = anag.getFieldValue(4);
				if(marketInfos[i] == null && m!=null)
				    marketInfos[i] =  (String)m;
				// Field 6 must be non-null for every record. For calls and puts it must also be
				// non-empty, since its last character is dropped to form the key in column 41.
				String subName = ((String)anag.getFieldValue(6)).trim();
				if(s!=null && t!=null)
				{
					type = new Integer(t.toString()).intValue();
					subtype = new Integer(s.toString()).intValue();
				}
				
				if(LoggingService.getDefaultLogger().isLoggingDebug())
					LoggingService.getDefaultLogger().logDebug(this, "findOptions ---> [" + i + "][" + j + "] data = " + anag.getFieldValue(6) + " subType = " + s);
				
				// A call goes into a new 43-column row with the options format: strike in 0, type
				// in 24, expiry in 23 and the call's own identifiers in 1 to 5.
				if(((type == STOCK_OPTION_TYPE) || (type == MIBO_OPTION_TYPE)) && ((subtype == OPTION_CALL_SUBTYPE_0) || (subtype == OPTION_CALL_SUBTYPE_1)))
				{
					if(c<h)
					{
		               optionsArrayData[i][c] = new ArrayData(16, new Object[43], optionsDataFormat);
		               optionsArrayData[i][c].setFieldValue(0,  anag.getFieldValue(14)); 
			           optionsArrayData[i][c].setFieldValue(24, t);
		               optionsArrayData[i][c].setFieldValue(1,  anag.getFieldValue(0));
		               optionsArrayData[i][c].setFieldValue(23, anag.getFieldValue(13));
		               optionsArrayData[i][c].setFieldValue(2,  anag.getFieldValue(1));
		               optionsArrayData[i][c].setFieldValue(3,  anag.getFieldValue(6));
		               optionsArrayData[i][c].setFieldValue(4,  anag.getFieldValue(16));
		               optionsArrayData[i][c].setFieldValue(5,  anag.getFieldValue(20));
					   optionsArrayData[i][c].setFieldValue(40, m);
					   optionsArrayData[i][c].setFieldValue(41, subName.substring(0, subName.length()-1));
					   optionsArrayData[i][c].setFieldValue(42, anag.getFieldValue(38));
					   c++;
					}
				} else if((type == STOCK_OPTION_TYPE || type == MIBO_OPTION_TYPE) && (subtype == OPTION_PUT_SUBTYPE_0 || subtype == OPTION_PUT_SUBTYPE_1))
				{
					// A put gets its own row, without a format. It holds strike, type and expiry
					// in the same columns as a call, but its identifiers go in 18 to 22, the
					// mirror of the call columns, so both can later share one row.
					if(p<h)
					{
					   putAnag[i][p] = new ArrayData(16, new Object[43]);
					   putAnag[i][p].setFieldValue(0,  anag.getFieldValue(14));
					   putAnag[i][p].setFieldValue(24, t);
		               putAnag[i][p].setFieldValue(22, anag.getFieldValue(0));
		               putAnag[i][p].setFieldValue(21, anag.getFieldValue(1));
		               putAnag[i][p].setFieldValue(20, anag.getFieldValue(6));
		               putAnag[i][p].setFieldValue(19, anag.getFieldValue(16));
		               putAnag[i][p].setFieldValue(18, anag.getFieldValue(20));
					   putAnag[i][p].setFieldValue(40, m);
					   putAnag[i][p].setFieldValue(41, subName.substring(0, subName.length()-1));
					   putAnag[i][p].setFieldValue(42, anag.getFieldValue(38));
					   p++;
					}
				}
			}
			
			// The call array is sorted by strike, and opStrikeComparer sends null slots to the
			// end, so filled rows come first. Row 0 of the new array is a header carrying field 23
			// and field 42 of old[0].
			QuickSort optionSort = new QuickSort();
			// Fewer calls than slots: only the c filled rows are kept. Example: with h = 3 and 2
			// calls at strikes 12 and 10, the result is [header, 10, 12]. With c = 0 only the
			// header remains, holding null values.
			if(c != h)
			{
			   ArrayData[] old = optionsArrayData[i];
			   ArrayData[] newOption = new ArrayData[c+1];
			   int[] indeces = new int[old.length];
			   optionSort.sort(old, 0, old.length-1, old.length, opStrikeComparer, indeces);
			   newOption[0] = new ArrayData(16, new Object[43]);
			   newOption[0].setFieldValue(0,(old[0]==null?null:old[0].getFieldValue(23)));
			   newOption[0].setFieldValue(42, (old[0]==null?null:old[0].getFieldValue(42)));
			   // indeces[k] is the original position of the k-th row in comparator order, so row s
			   // takes old[indeces[s-1]].
			   for(int s=1; s<c+1; s++)
			   	  newOption[s] = old[indeces[s-1]];
			   
			   optionsArrayData[i] = newOption;
			} else if(c!=0)
			{ 
			   ArrayData[] old = optionsArrayData[i];
			   ArrayData[] newOption = new ArrayData[old.length+1];
			   int[] indeces = new int[old.length];
			   optionSort.sort(old, 0, old.length-1, old.length, opStrikeComparer, indeces);
			   newOption[0] = new ArrayData(16, new Object[43]);
			   newOption[0].setFieldValue(0,old[0].getFieldValue(23));
			   newOption[0].setFieldValue(42, (old[0]==null?null:old[0].getFieldValue(42)));
			   if(i==0)
			   	  newOption[0].setFieldValue(1, underlyingId);
			   for(int s=1; s<old.length+1; s++)
				   newOption[s] = old[indeces[s-1]];
			   optionsArrayData[i] = newOption;
			}
		}
		
		// Puts are merged into the call grid. For the DER market the key is column 41, the field-6
		// name minus its last character; for other markets it is the strike in column 0.
		UpdatableTableData[] optionsAnag = new UpdatableTableData[optionsArrayData.length];
		for(int i=0; i<putAnag.length;i++)
		{
			optionsAnag[i] = new UpdatableTableData(16, optionsArrayData[i]);
			if(marketInfos[i]!=null && marketInfos[i].equals("DER"))
			{
				for(int j=0; j<putAnag[i].length;j++)
				{
					if(putAnag[i][j]!=null)
					   optionsAnag[i].updateRowData(optionsDataFormat,putAnag[i][j].getFieldValue(41),(DataI)putAnag[i][j],41);
				}
			} else
			{
				for(int j=0; j<putAnag[i].length;j++)
				{
					if(putAnag[i][j]!=null)
					   optionsAnag[i].updateRowData(optionsDataFormat,putAnag[i][j].getFieldValue(0),(DataI)putAnag[i][j]);
				}
			}
		}
		
		return optionsAnag;
	}
	
	
	/**
	 * Server-side search by underlying id, strike range, type and expiry filter. The result goes
	 * through the same grid building as searchOptions.
	 */
	public UpdatableTableData[] searchEngineOptions(String underlyingId, Number fromStrike, Number toStrike, String type, String expFilter) throws IWException
	{
		DataI[][] anags = stockAnagHome.findEngineOptions(underlyingId,fromStrike,toStrike,type,expFilter,stockAnagDataFormat);
		return sortOptionsData(anags,underlyingId);
	}
	
	/**
	 * Loaded once. The exception is captured inside the try and reported after it, and on failure
	 * the field stays null so a later call retries. The single-list getters below follow the same
	 * pattern.
	 */
	public String[][] getMarketsPlacesList()
	{
		if(marketsPlacesList == null)
		{
			IWException exception = null;
			try
			{
			   marketsPlacesList = stockAnagHome.getMarketsPlacesList();
			} catch(IWException e)
			{
			   exception = e;
			}
			
			if(exception != null)
			{
			   application.handleException(exception);
			}
		}
		
		return marketsPlacesList;
	}
	
	public String[] getDelayedMarketsList()
	{
		if(delayedMarketsList == null)
		{
			IWException exception = null;
			try
			{
			   delayedMarketsList = stockAnagHome.getMarketsDelayList();
			} catch(IWException e)
			{
			   exception = e;
			}
			
			if(exception != null)
			{
			   application.handleException(exception);
			}
		}
		
		return delayedMarketsList;
	}
	
	public String[] getMarketsScalperList()
	{
		if(marketsScalperList == null)
		{
			IWException exception = null;
			try
			{
			   marketsScalperList = stockAnagHome.getMarketsScalperList();
			} catch(IWException e)
			{
			   exception = e;
			}
			
			if(exception != null)
			{
			   application.handleException(exception);
			}
		}
		
		return marketsScalperList;
	}
	
	public String[] getMarketsSCashList()
	{
		if(marketsSCashList == null)
		{
			IWException exception = null;
			try
			{
			   marketsSCashList = stockAnagHome.getMarketsSCashList();
			} catch(IWException e)
			{
			   exception = e;
			}
			
			if(exception != null)
			{
			   application.handleException(exception);
			}
		}
		
		return marketsSCashList;
	}	
	public String[] getMarketsSFutureList()
	{
		if(marketsSFutureList == null)
		{
			IWException exception = null;
			try
			{
			   marketsSFutureList = stockAnagHome.getMarketsSFutureList();
			} catch(IWException e)
			{
			   exception = e;
			}
			
			if(exception != null)
			{
			   application.handleException(exception);
			}
		}
		
		return marketsSFutureList;
	}	
	
	public String[][] getMarginiPanieri()
	{
		if(marginiPanieri == null)
		{
		   IWException exception = null;
		   try
		   {
		      marginiPanieri = stockAnagHome.getMarginiPanieri();
		   } catch(IWException e)
		   {
		      exception = e;
		   }
	
		   if(exception != null)
		   {
		      application.handleException(exception);
		   }
		}
		return marginiPanieri;
	}
	
	/**
	 * Keeps markets whose column 2, trimmed, is "F", and labels each with its MKT_<id> resource,
	 * or with column 1 when no resource exists. Example: the row ["X", "Name", "F "] becomes ["X",
	 * label]. Built once, in marketsList order.
	 */
	public String[][] getEstMarketList()
	{
		if(estMarkets == null)
		{
			String[][] result = getMarketsList();
		   
		    Vector temp1 = new Vector();
		    Vector temp2 = new Vector();
		    for(int i=0; i<result.length; i++)
		    {
		    	if(result[i][2]!=null && result[i][2].trim().equals("F"))
		    	{				  
				   String str = application.getResourceString("MKT_"+result[i][0]);
				   str = str == null ? result[i][1] : str;
				   temp1.add(result[i][0]);
				   temp2.add(str);
		    	}
		    }
	      
		    estMarkets = new String[temp1.size()][2];
		    for(int i=0; i<temp1.size(); i++)
		    {
		       estMarkets[i][0] = (String)temp1.elementAt(i);
	           estMarkets[i][1] = (String)temp2.elementAt(i);
		    }
		}
		
		return estMarkets;
	}
	
	/**
	 * Same as getEstMarketList, but keeps markets flagged "E" or "D".
	 */
	public String[][] getDerMarketList()
	{
		if(derMarket == null)
		{
			String[][] result = getMarketsList();
		   
		    Vector temp1 = new Vector();
		    Vector temp2 = new Vector();
		    for(int i=0; i<result.length; i++)
		    {
		    	if(result[i][2]!=null && (result[i][2].trim().equals("E") || result[i][2].trim().equals("D")))
		    	{				  
				   String str = application.getResourceString("MKT_"+result[i][0]);
				   str = str == null ? result[i][1] : str;
				   temp1.add(result[i][0]);
				   temp2.add(str);
		    	}
		    }
	      
		    derMarket = new String[temp1.size()][2];
		    for(int i=0; i<temp1.size(); i++)
		    {
		       derMarket[i][0] = (String)temp1.elementAt(i);
	           derMarket[i][1] = (String)temp2.elementAt(i);
		    }
		}
		
		return derMarket;
	}
	
	/**
	 * Keeps only markets flagged "E", a subset of getDerMarketList.
	 */
	public String[][] getDerEstMarketList()
	{
		if(derEstMarket == null)
		{
			String[][] result = getMarketsList();
		   
		    Vector temp1 = new Vector();
		    Vector temp2 = new Vector();
		    for(int i=0; i<result.length; i++)
		    {
		    	if(result[i][2]!=null && result[i][2].trim().equals("E"))
		    	{				  
				   String str = application.getResourceString("MKT_"+result[i][0]);
				   str = str == null ? result[i][1] : str;
				   temp1.add(result[i][0]);
				   temp2.add(str);
		    	}
		    }
	      
		    derEstMarket = new String[temp1.size()][2];
		    for(int i=0; i<temp1.size(); i++)
		    {
		       derEstMarket[i][0] = (String)temp1.elementAt(i);
		       derEstMarket[i][1] = (String)temp2.elementAt(i);
		    }
		}
		
		return derEstMarket;
	}
	
	public String[][] getMarketsList()
	{
		if(marketsList == null)
		{
			IWException exception = null;
			try
			{
			   marketsList = stockAnagHome.getMarketsList();
			} catch(IWException e)
			{
			   exception = e;
			}
			
			if(exception != null)
			{
			   application.handleException(exception);
			}
		}

		return marketsList;
	}
	
	/**
	 * All markets with localized labels, in marketsList order. Nothing is cached while the raw
	 * list is null, so a later call can still build the table.
	 */
	public String[][] getAllMarket()
	{
		String[][] result = getMarketsList();
		
		if(allMarket == null && result!=null)
		{
			allMarket = new String[result.length][2];
		   
		    for(int i=0; i<result.length; i++)
		    {
			   allMarket[i][0] = result[i][0];
			   String str = application.getResourceString("MKT_"+result[i][0]);
			   allMarket[i][1] = str == null ? result[i][1] : str;
		    }
		}
		
		return allMarket;
	}
	
	/**
	 * Keeps instrument types whose trimmed code is exactly "15" or "19". Labels come from
	 * STR_<code> resources, with the raw name as fallback.
	 */
	public String[][] getFuturesTypes()
	{
		if(futuresTypes == null)
		{
			String[][] result = getInstrumentsTypesList();
		   
		    Vector temp1 = new Vector();
		    Vector temp2 = new Vector();
		    for(int i=0; i<result.length; i++)
		    {
		    	if(result[i][0].trim().equals("15") || result[i][0].trim().equals("19"))
		    	{
				   String str = application.getResourceString("STR_"+result[i][0]);
				   str = str == null ? result[i][1] : str;
				   temp1.add(result[i][0]);
				   temp2.add(str);
		    	}
		    }
	      
		    futuresTypes = new String[temp1.size()][2];
		    for(int i=0; i<temp1.size(); i++)
		    {
		       futuresTypes[i][0] = (String)temp1.elementAt(i);
	           futuresTypes[i][1] = (String)temp2.elementAt(i);
		    }
		}
		
		return futuresTypes;
	}
	
	/**
	 * Same filtering for codes "16" and "17"; getOptionSubTypes uses these as subtype prefixes.
	 */
	public String[][] getOptionTypes()
	{
		if(optionTypes == null)
		{
			String[][] result = getInstrumentsTypesList();
		   
		    Vector temp1 = new Vector();
		    Vector temp2 = new Vector();
		    for(int i=0; i<result.length; i++)
		    {
		    	if(result[i][0].trim().equals("16") || result[i][0].trim().equals("17"))
		    	{
				   String str = application.getResourceString("STR_"+result[i][0]);
				   str = str == null ? result[i][1] : str;
				   temp1.add(result[i][0]);
				   temp2.add(str);
		    	}
		    }
	      
		    optionTypes = new String[temp1.size()][2];
		    for(int i=0; i<temp1.size(); i++)
		    {
		       optionTypes[i][0] = (String)temp1.elementAt(i);
	           optionTypes[i][1] = (String)temp2.elementAt(i);
		    }
		}
		
		return optionTypes;
	}
	
	/**
	 * All instrument types with STR_ labels; cached only once the raw list is non-null.
	 */
	public String[][] getAllTypes()
	{
		String[][] result = getInstrumentsTypesList();
		
		if(allTypes == null && result!=null)
		{
			allTypes = new String[result.length][2];
		   
		    for(int i=0; i<result.length; i++)
		    {
			   allTypes[i][0] = result[i][0];
			   String str = application.getResourceString("STR_"+result[i][0]);
			   allTypes[i][1] = str == null ? result[i][1] : str;
		    }
		}
		
		return allTypes;

	}
	
	public String[][] getInstrumentsTypesList()
	{
		if(instrumentsTypesList == null)
		{
			IWException exception = null;
			try
			{
			   instrumentsTypesList = stockAnagHome.getInstrumentsTypesList();
			} catch(IWException e)
			{
			   exception = e;
			}
			
			if(exception != null)
			{
			   application.handleException(exception);
			}
		}

		return instrumentsTypesList;
	}
	
	/**
	 * Subtype codes are matched by prefix: a code starting with CW_TYPE_STRING counts as a warrant
	 * subtype. Example: with CW_TYPE_STRING "08", a code beginning "08" is kept and one beginning
	 * "16" is not. Labels come from SUB_TYPE_<code>.
	 */
	public String[][] getCWSubTypes()
	{
		if(cwSubtype == null)
		{
			String[][] result = getInstrumentsSubTypesList();
		   
		    Vector temp1 = new Vector();
		    Vector temp2 = new Vector();
		    for(int i=0; i<result.length; i++)
		    {
		    	if(result[i][0].startsWith(CW_TYPE_STRING))
		    	{
				   String str = application.getResourceString("SUB_TYPE_"+result[i][0]);
				   str = str == null ? result[i][1] : str;
				   temp1.add(result[i][0]);
				   temp2.add(str);
		    	}
		    }
	      
		    cwSubtype = new String[temp1.size()][2];
		    for(int i=0; i<temp1.size(); i++)
		    {
		       cwSubtype[i][0] = (String)temp1.elementAt(i);
	           cwSubtype[i][1] = (String)temp2.elementAt(i);
		    }
		}

		return cwSubtype;
	}
	
	/**
	 * Keeps subtype codes beginning "16" or "17", the option type codes listed by getOptionTypes.
	 */
	public String[][] getOptionSubTypes()
	{
		if(optionSubType == null)
		{
			String[][] result = getInstrumentsSubTypesList();
		   
		    Vector temp1 = new Vector();
		    Vector temp2 = new Vector();
		    for(int i=0; i<result.length; i++)
		    {
		    	if(result[i][0].startsWith("16") || result[i][0].startsWith("17"))
		    	{
				   String str = application.getResourceString("SUB_TYPE_"+result[i][0]);
				   str = str == null ? result[i][1] : str;
				   temp1.add(result[i][0]);
				   temp2.add(str);
		    	}
		    }
	      
		    optionSubType = new String[temp1.size()][2];
		    for(int i=0; i<temp1.size(); i++)
		    {
		       optionSubType[i][0] = (String)temp1.elementAt(i);
	           optionSubType[i][1] = (String)temp2.elementAt(i);
		    }
		}

		return optionSubType;
	}
	
	/**
	 * All subtypes with SUB_TYPE_ labels; cached once the raw list is non-null.
	 */
	public String[][] getAllSubTypes()
	{
		String[][] result = getInstrumentsSubTypesList();
		
		if(allSubTypes == null && result!=null)
		{
			allSubTypes = new String[result.length][2];
		   
		    for(int i=0; i<result.length; i++)
		    {
			   allSubTypes[i][0] = result[i][0];
			   String str = application.getResourceString("SUB_TYPE_"+result[i][0]);
			   allSubTypes[i][1] = str == null ? result[i][1] : str;
		    }
		}
		
		return allSubTypes;
	}
	
	/**
	 * Not cached, unlike the other list getters: each call goes to the home. The filtered getters
	 * above call it only while building their own caches.
	 */
	public String[][] getInstrumentsSubTypesList()
	{
		String[][] result = null;
		IWException exception = null;
		try
		{
		   result = stockAnagHome.getInstrumentsSubTypesList();
		} catch(IWException e)
		{
		   exception = e;
		}		
		
		if(exception != null)
		{
		   application.handleException(exception);
		}

		return result;
	}
	
	/**
	 * Cached after sorting by display name. On failure it returns null and the next call retries.
	 * The other underlying and issuer getters below follow this pattern.
	 */
	public String[][] getUnderlyingsList()
	{
		if(underlyingsList != null)
			return underlyingsList;
		
		String[][] result = null;
		IWException exception = null;
		try
		{
		   String[][] result1 = stockAnagHome.getUnderlyingsList();
		   result = underlyingsList = sortList(result1);
		} catch(IWException e)
		{
		   exception = e;
		}
				
		if(exception != null)
		{
		   application.handleException(exception);
		}

		return result;

	}
	
	public String[][] getUnderlyingsAllowedList()
	{
		if(underlyingsAllowedList != null)
			return underlyingsAllowedList;
		
		String[][] result = null;
		IWException exception = null;
		try
		{
		   String[][] result1 = stockAnagHome.getUnderlyingsAllowedList();
		   result = underlyingsAllowedList = sortList(result1);
		} catch(IWException e)
		{
		   exception = e;
		}
				
		if(exception != null)
		{
		   application.handleException(exception);
		}

		return result;

	}
	
	
	/**
	 * Groups each underlying row by its market id, keeping the home's order within each market.
	 * The table is stored before the load, so if the home throws, the empty or partly filled table
	 * stays cached and later calls return it without retrying.
	 */
	public Hashtable<String, Vector<OptionUnderling>> getOptionsUnderlyingsTable()
	{
		if(optionsUnderlyingsTable != null)
			return optionsUnderlyingsTable;
		
		optionsUnderlyingsTable = new Hashtable<String, Vector<OptionUnderling>>();
		IWException exception = null;
		try
		{
			Dictionary<String, String>[] result1 = stockAnagHome.getOptionsUnderlyingsTable();
			for(int i = 0; i < result1.length; i++)
			{
				OptionUnderling underling = new OptionUnderling(result1[i]);
				// OptionUnderling builds itself from the raw dictionary row, and its market id is
				// the grouping key.
				Vector<OptionUnderling> v = optionsUnderlyingsTable.get(underling.getMarket_id());
				if(v == null) {
					v = new Vector<OptionUnderling>();
					optionsUnderlyingsTable.put(underling.getMarket_id(), v);
				}
				v.add(underling);
			}
			
		} catch(IWException e)
		{
		   exception = e;
		}
		if(exception != null)
		{
		   application.handleException(exception);
		}

		return optionsUnderlyingsTable;

	}
	
	public String[][] getCoveredWarrantUnderlyingsList()
	{
		if(coveredWarrantUnderlyingsList != null)
			return coveredWarrantUnderlyingsList;
		
		String[][] result = null;
		IWException exception = null;
		try
		{
			String[][] result1 = stockAnagHome.getCoveredWarrantUnderlyingsList();
		   result = coveredWarrantUnderlyingsList = sortList(result1);
		} catch(IWException e)
		{
		   exception = e;
		}
				
		if(exception != null)
		{
		   application.handleException(exception);
		}

		return result;
	}
	
	public String[][] getCoveredWarrantUnderlyingsTurboList()
	{
		if(coveredWarrantUnderlyingsTurboList != null)
			return coveredWarrantUnderlyingsTurboList;
		
		IWException exception = null;
		try
		{
			String[][] result1 = stockAnagHome.getCoveredWarrantUnderlyingsTurboList();
		   coveredWarrantUnderlyingsTurboList = sortList(result1);
		} catch(IWException e)
		{
		   exception = e;
		}
				
		if(exception != null)
		{
		   application.handleException(exception);
		}

		return coveredWarrantUnderlyingsTurboList;
	}
	
	public String[][] getFutItaUnderlyingsList()
	{
		if(futItaUnderlyingsList != null)
			return futItaUnderlyingsList;
		
		IWException exception = null;
		try {
			String[][] result1 = stockAnagHome.getFutItaUnderlyingsList();
		   futItaUnderlyingsList = sortList(result1);
		} catch(IWException e) {
		   exception = e;
		}
				
		if(exception != null)
		{
		   application.handleException(exception);
		}

		return futItaUnderlyingsList;
	}
	
	public String[][] getFutOtherUnderlyingsList()
	{
		if(futOtherUnderlyingsList != null)
			return futOtherUnderlyingsList;
		
		IWException exception = null;
		try {
			String[][] result1 = stockAnagHome.getFutOtherUnderlyingsList();
		   futOtherUnderlyingsList = sortList(result1);
		} catch(IWException e) {
		   exception = e;
		}
				
		if(exception != null)
		{
		   application.handleException(exception);
		}

		return futOtherUnderlyingsList;
	}
	
	public String[][] getObbUnderlyingsList()
	{
		if(obbUnderlyingsList != null)
			return obbUnderlyingsList;
		
		IWException exception = null;
		try {
			String[][] result1 = stockAnagHome.getObbUnderlyingsList();
		   obbUnderlyingsList = sortList(result1);
		} catch(IWException e) {
		   exception = e;
		}
				
		if(exception != null)
		{
		   application.handleException(exception);
		}

		return obbUnderlyingsList;
	}
	
	public String[][] getIssuersList()
	{
		if(issuersList != null)
			return issuersList;
		
		String[][] result = null;
		IWException exception = null;
		try
		{
		   String[][] result1 = stockAnagHome.getIssuersList();
		   result = issuersList = sortList(result1);
		} catch(IWException e)
		{
		   exception = e;
		}				
		
		if(exception != null)
		{
		   application.handleException(exception);
		}

		return result;
	}
	
	public String[][] getCoveredWarrantIssuersList()
	{
		if(coveredWarrantIssuersList != null)
			return coveredWarrantIssuersList;
		
		String[][] result = null;
		IWException exception = null;
		try
		{
		   String[][] result1 = stockAnagHome.getCoveredWarrantIssuersList();
		   result = coveredWarrantIssuersList = sortList(result1);
		} catch(IWException e)
		{
		   exception = e;
		}				
		
		if(exception != null)
		{
		   application.handleException(exception);
		}

		return result;
	}
	
	public String[][] getCoveredWarrantIssuersTurboList()
	{
		if(coveredWarrantIssuersTurboList != null)
			return coveredWarrantIssuersTurboList;
		
		String[][] result = null;
		IWException exception = null;
		try
		{
		   String[][] result1 = stockAnagHome.getCoveredWarrantIssuersTurboList();
		   result = coveredWarrantIssuersTurboList = sortList(result1);
		} catch(IWException e)
		{
		   exception = e;
		}				
		
		if(exception != null)
		{
		   application.handleException(exception);
		}

		return result;
	}
	
	public String[][] getFutOtherIssuersList()
	{
		if(futOtherIssuersList != null)
			return futOtherIssuersList;
		
		String[][] result = null;
		IWException exception = null;
		try
		{
		   String[][] result1 = stockAnagHome.getFutOtherIssuersList();
		   result = futOtherIssuersList = sortList(result1);
		} catch(IWException e)
		{
		   exception = e;
		}				
		
		if(exception != null)
		{
		   application.handleException(exception);
		}

		return result;
	}
	
	public String[][] getTresuryIssuersList()
	{
		if(tresuryIssuersList != null)
			return tresuryIssuersList;
		
		String[][] result = null;
		IWException exception = null;
		try
		{
		   String[][] result1 = stockAnagHome.getTresuryIssuersList();
		   result = tresuryIssuersList = sortList(result1);
		} catch(IWException e)
		{
		   exception = e;
		}				
		
		if(exception != null)
		{
		   application.handleException(exception);
		}

		return result;
	}
	
	public String[][] getObbIssuersList()
	{
		if(obbIssuersList != null)
			return obbIssuersList;
		
		String[][] result = null;
		IWException exception = null;
		try
		{
		   String[][] result1 = stockAnagHome.getObbIssuersList();
		   result = obbIssuersList = sortList(result1);
		} catch(IWException e)
		{
		   exception = e;
		}				
		
		if(exception != null)
		{
		   application.handleException(exception);
		}

		return result;
	}
	
	/**
	 * Sorts rows by column 1 through nameComparer. QuickSort fills indeces with the original
	 * position of each row in sorted order, so result[i] = list[indeces[i]]. Example: [[a,
	 * "Beta"], [b, "Alpha"]] gives indeces [1, 0] and the result [[b, "Alpha"], [a, "Beta"]]. The
	 * returned rows are the same inner arrays as in list.
	 */
	protected String[][] sortList(String[][] list)
	{
		QuickSort qs = new QuickSort();
        int[] indeces = new int[list.length];
		qs.sort(list, 0, list.length-1, list.length, nameComparer, indeces);
		
		String[][] result = new String[list.length][2];
		for(int i=0; i<result.length; i++)
			result[i] = list[indeces[i]];
		
		return result;
	}
	
	/**
	 * The cast needs the home to return a real ArrayData[] array; a DataI[] that merely holds
	 * ArrayData elements would throw ClassCastException. A null result passes through as null.
	 */
	public ArrayTableData getContinuosList() throws IWException
	{
		DataI[] data = stockAnagHome.getContinuosList(stockAnagDataFormat);		
		return data == null ? null : new UpdatableTableData(1, (ArrayData[])data);
	}
	
	public String[] getMarketsGiroTitoliById(String instrumentId) throws IWException
	{
		return stockAnagHome.getMarketsGiroTitoliById(instrumentId); 
	}
	
	private Dictionary<String, String> marketsGMT;
	
	/**
	 * Cached after the first non-null result; an IWException propagates to the caller.
	 */
	public Dictionary<String, String> getMarketsGMT() throws IWException
	{
		if(marketsGMT == null)
			marketsGMT = stockAnagHome.getMarketsGMT(); 
		
		return marketsGMT;
	}
	
	/**
	 * Passes every search criterion to the home in one call. Null results and the cast follow the
	 * same rules as getContinuosList.
	 */
	public ArrayTableData search(ClientStockSearchData searchData) throws IWException
	{
		DataI[] data = stockAnagHome.findStocks(searchData.getSymbol(),	searchData.getName(), searchData.getPlace(), searchData.getType(),
									searchData.getSubtype(), searchData.getExpiryDate(), searchData.getIssuer(), searchData.getUnderlying(),
									searchData.getIsinCode(), searchData.getAlphaCode(), stockAnagDataFormat);
		
		return data == null ? null : new UpdatableTableData(1, (ArrayData[])data);
	}
	
	public UpdatableTableData[] searchCWAnag(String uderliyngName, String issuerName, Number fromStrike, Number toStrike, String expiryFrom, String expiryTo) throws IWException
	{
		DataI[] data = stockAnagHome.searchCWAnag(uderliyngName,issuerName,fromStrike,toStrike,expiryFrom,expiryTo,stockAnagDataFormat);

		return sortCw(data);
	}

    
    /**
     * Groups warrants by expiry month, builds one strike grid per month and returns the grids
     * ordered by month date. Records with a null expiry in field 13 are dropped. Within a month,
     * each call adds a row for its strike, and each put adds a row only for a strike no call
     * already has. Calls and puts then fill the left and right halves of those rows.
     */
    public UpdatableTableData[] sortCw(DataI[] data)
    {
       Hashtable expiryToAnag = new Hashtable();
       for(int i=0; i<data.length; i++)
       {
    	  Number e = (Number)data[i].getFieldValue(13);
    	  if(e!=null)
    	  {
    	     // Field 13 holds epoch milliseconds. Expiries that format to the same string under
    	     // the application's month format share one group.
    	     String expStr = application.getMonthDateFormat().format(new Date(e.longValue()));
    	     
    	     Vector anags = (Vector)expiryToAnag.get(expStr);
    	     if(anags==null)
    		 {
    		    anags = new Vector();
    		    expiryToAnag.put(expStr,anags);
    		 }
    	     anags.add(data[i]);
    	  }
    	  
       }
       
       // One result grid per distinct month key.
       int expiryCount = expiryToAnag.size();
       UpdatableTableData[] cwCallPutResult = new UpdatableTableData[expiryCount];

       String[] expiryStr = new String[expiryCount];
       int j=0;
       Enumeration keys = expiryToAnag.keys();
       while(keys.hasMoreElements())
       {
    	  String expStr = (String)keys.nextElement();
    	  expiryStr[j]=expStr;
    	  Object expiryDate = null;
    	  Vector anags = (Vector)expiryToAnag.get(expStr);
    	  Vector callV = new Vector();
    	  Vector putV = new Vector();
    	  // strikes gets one entry per call, duplicates included, so two calls at the same strike
    	  // get two rows.
    	  Vector strikes = new Vector();
    	  for(int i=0; (anags!=null && i<anags.size()); i++)
    	  {
    		 DataI anag = (DataI)anags.get(i);
    		 // The raw expiry value of the first record becomes the header of the month's grid.
    		 if(expiryDate==null)
    			expiryDate = anag.getFieldValue(13);
    		 String subType = (String)anag.getFieldValue(16);
    		 Number strike = (Number)anag.getFieldValue(14);
    		 if(subType!=null && strike!=null)
    		 {
    			// Field 16 is parsed as a string, so a non-numeric subtype throws
    			// NumberFormatException out of sortCw.
    			if(Integer.parseInt(subType)==CW_CALL_SUBTYPE)
    			{
    		   	   callV.add(trascribeAnagToOptions(anag,true));
    			   strikes.add(strike);
    			} else if(Integer.parseInt(subType)==CW_PUT_SUBTYPE)
    			   putV.add(trascribeAnagToOptions(anag,false));
    		 }
    	  }
    	  
          // A put strike is added only if it is absent. Vector.contains uses equals, so a Double
          // 10.0 and an Integer 10 count as different strikes. Example: calls at 10, 10 and 12
          // with puts at 10 and 14 give strikes [10, 10, 12, 14], which means four rows plus a
          // header.
          for(int i=0; (putV!=null && i<putV.size()); i++)
          {
        	  DataI anag = (DataI)putV.get(i);
        	  Number strike = (Number)anag.getFieldValue(0);
        	  if(strike!=null)
        	  {
        		  if(!strikes.contains(strike))
        		     strikes.add(strike);
        	  }
          }
          
          // Each strike becomes an empty 43-column row that holds only the strike in column 0;
          // calls and puts fill it later.
          ArrayData[] strikeRows = new ArrayData[strikes.size()];
          for(int i=0; i<strikes.size();i++)
          {
        	  strikeRows[i] = new ArrayData(16, new Object[43]);
        	  strikeRows[i].setFieldValue(0, strikes.elementAt(i));
          }
          
          QuickSort qs = new QuickSort();
          int[] indeces = new int[strikeRows.length];
     	  // Rows are ordered by strike, with the header inserted in front.
     	  qs.sort(strikeRows, 0, strikeRows.length-1, strikeRows.length, cwStrikeComparer, indeces);
          ArrayData[] sortedRows = new ArrayData[strikeRows.length+1];
          sortedRows[0] = new ArrayData(16, new Object[43]);
          sortedRows[0].setFieldValue(0, expiryDate);
          for(int i=0; i<indeces.length; i++)
        	  sortedRows[i+1] = strikeRows[indeces[i]];
          
          UpdatableTableData compos = new UpdatableTableData(16, sortedRows);
          
    	  // Each call goes into the first row with its strike whose call slot is still empty, so
    	  // duplicate call strikes spread over their duplicate rows. Puts do the same against the
    	  // put slot. Example: with calls at 10, 10 and a put at 10, the put joins the first row
    	  // at 10.
    	  for(int e=0; e<callV.size();e++)
    	  {
    		 DataI call = (DataI)callV.elementAt(e);
    		 Object strk = call.getFieldValue(0);
    		 int row = getRowNum(compos.getData(),strk,true);
    		 if(row>=0)
    			compos.updateRowDataByIndex(optionsDataFormat,strk,(DataI)call,row);
    	  } 
    	  for(int e=0; e<putV.size();e++)
    	  {
    	     DataI put = (DataI)putV.elementAt(e);
    	     Object strk = put.getFieldValue(0);
       		 int row = getRowNum(compos.getData(),strk,false);
    		 if(row>=0)
    		    compos.updateRowDataByIndex(optionsDataFormat,strk,(DataI)put,row);
    	  }
    	  
    	  cwCallPutResult[j]=compos;
    	  j++;
       }
       
       // Hashtable enumeration order is unspecified, so the month keys are sorted with
       // StringTodateComparer. indeces maps each sorted position to the grid built for that key.
       QuickSort qs = new QuickSort();
       int[] indeces = new int[expiryStr.length];
	   qs.sort(expiryStr, 0, expiryStr.length-1, expiryStr.length, new StringTodateComparer(), indeces);
	   UpdatableTableData[] result = new UpdatableTableData[cwCallPutResult.length];
	   for(int i=0; i<result.length; i++)
		  result[i] = cwCallPutResult[indeces[i]];
	   return result;
	}

    // first row with the given strike whose call (or put) slot is still empty, -1 if none
    private int getRowNum(ArrayData[] data,Object key,boolean isCall)
    {
    	int index=-1;
    	int i=0;
    	// The loop body is empty: the condition moves i past rows whose strike differs or whose
    	// slot is already filled (field 1 for calls, field 22 for puts). Matching uses key.equals,
    	// so the strike object must be of the same class as the row's strike.
    	for(i=0;(i<data.length && (!key.equals(data[i].getFieldValue(0)) || ((isCall && data[i].getFieldValue(1)!=null) || (!isCall && data[i].getFieldValue(22)!=null)) ));i++);
    	if(i<data.length)
    	   index = i;
    	return index;
    }
    
    /**
     * Copies an anag record into a 43-column option row. Calls use the left columns (1 to 5, 33,
     * 35, 37) and puts the mirrored right columns (18 to 22, 34, 36, 38). Strike (0), expiry (23)
     * and type (24) are shared, which lets getRowNum and updateRowDataByIndex pair a call and a
     * put in one row.
     */
    private DataI trascribeAnagToOptions(DataI anag, boolean isCall)
    {
    	ArrayData d = new ArrayData(16, new Object[43]);
    	if(isCall)
    	{
    	   d.setFieldValue(1, anag.getFieldValue(0));
    	   d.setFieldValue(3, anag.getFieldValue(6));
    	   d.setFieldValue(2, anag.getFieldValue(1));
    	   d.setFieldValue(5, anag.getFieldValue(20));
    	   d.setFieldValue(4, anag.getFieldValue(16));
    	   d.setFieldValue(33, anag.getFieldValue(12));
    	   d.setFieldValue(23, anag.getFieldValue(13));
    	   d.setFieldValue(0, anag.getFieldValue(14));
    	   d.setFieldValue(24, anag.getFieldValue(15));
    	   d.setFieldValue(37, anag.getFieldValue(2));
    	   d.setFieldValue(35, anag.getFieldValue(3));
    	} else
    	{
    	   d.setFieldValue(22, anag.getFieldValue(0));	
    	   d.setFieldValue(20, anag.getFieldValue(6));
    	   d.setFieldValue(21, anag.getFieldValue(1));
    	   d.setFieldValue(18, anag.getFieldValue(20));
    	   d.setFieldValue(19, anag.getFieldValue(16));
    	   d.setFieldValue(34, anag.getFieldValue(12));
    	   d.setFieldValue(38, anag.getFieldValue(2));
    	   d.setFieldValue(36, anag.getFieldValue(3));
    	   d.setFieldValue(23, anag.getFieldValue(13));
    	   d.setFieldValue(0, anag.getFieldValue(14));
    	   d.setFieldValue(24, anag.getFieldValue(15));
    	}
    	return d;
    }
    
	/**
	 * Builds an exchange-qualified symbol: field 17 is the service and field 4 the market. It
	 * returns null for a blocked market, or when the service is not "I" and the market is null.
	 * Only service "F" outside DER gets the market-specific rewrites below. Every other case,
	 * including any market not listed, falls through to isin2IsgSymbol. The service field must be
	 * non-null.
	 */
	public String anag2IsgSymbol(DataI anag, boolean tah)
	{
		String result = null;
		
		String service = (String)anag.getFieldValue(17);
		String mkt = (String)anag.getFieldValue(4);
		if (!service.equals("I") && mkt == null)
			return null;
		if (application.getUserManager().isABlockedMatket(mkt))
			return null;
		String symbol = null;
		String isgExchange = null;
		
		if(service.equalsIgnoreCase("F") && !mkt.equals("DER"))
		{
			// These markets keep the symbol unchanged and only get the ISG_<market> suffix
			// appended. Example: symbol S on CBO becomes "S." followed by the ISG_CBO resource.
			if( 	  mkt.equalsIgnoreCase("CBO") 
					|| mkt.equalsIgnoreCase("CSC")
					|| mkt.equalsIgnoreCase("ECB")
					|| mkt.equalsIgnoreCase("CBF")
			)
			{
				result = (String)anag.getFieldValue(1);
				isgExchange = application.getResourceString("ISG_"+mkt);
				result =  result + "." + isgExchange;
			}
			else if(mkt.equalsIgnoreCase("LIF"))
			{
				// The symbol minus its last two characters is replaced through the LIF_<root>
				// resource, and those two characters are appended back. Example: "XYZH5" becomes
				// the LIF_XYZ value, then "H5", then "." and ISG_LIF.
				symbol  = (String)anag.getFieldValue(1);
				result = symbol.substring(0, symbol.length()-2);
				result = application.getResourceString("LIF_"+result);
				result = result +symbol.substring(symbol.length()-2,symbol.length());
				
				isgExchange = application.getResourceString("ISG_"+mkt);
				result =  result + "." + isgExchange;
			}
			else if(mkt.equalsIgnoreCase("EUX"))
			{
				String temp;
				
				// Type "15" rebuilds field 2 with a four-digit year: "ABCD24" becomes "ABCD2024F"
				// before the exchange suffix is added.
				String type = (String)anag.getFieldValue(15);
				if (type.equals("15"))
				{
					temp = result = (String)anag.getFieldValue(2);
					result = result.substring( 0,result.length()-2);
					result = result + "20" + temp.substring(temp.length()-2,temp.length()) + "F";
					isgExchange = application.getResourceString("ISG_"+mkt);
					result =  result + "." + isgExchange;
				}
				else
				{
					// Other types split the last ten characters of field 2, which must be at least
					// ten long. Example: "XX" + "abcdefghij" gives "XX20abc000defghi" followed by
					// a backslash and "1"; the final character j is dropped.
					temp = result = (String)anag.getFieldValue(2);
					result = result.substring( 0,result.length()-10);
					temp = temp.substring(temp.length()-10,temp.length());
					result = result + "20" + temp.substring(0,3) + "000";
					temp = temp.substring(3,temp.length());
					temp = temp.substring(0,temp.length()-1);
					result = result + temp + "\\1";
					isgExchange = application.getResourceString("ISG_"+mkt);
					result =  result + "." + isgExchange;
				}
			}
			else if(mkt.equalsIgnoreCase("CME") || mkt.equalsIgnoreCase("CMF"))
			{
				// month letters H, Z, M, U are remapped to C, T, I, P
				result = (String)anag.getFieldValue(1);
				// Example: "RYH5" loses its first letter and gains a "V", giving "VYH5", and after
				// the month remap it becomes "VYC5".
				if(result.startsWith("RY"))
				{
					result = result.substring(1, result.length());
					result = "V" + result;
					char y = result.charAt(3);
					char m = result.charAt(2);
					if(m == 'H')
						m = 'C';
					else if(m == 'Z')
						m = 'T';
					else if(m == 'M')
						m = 'I';
					else if(m == 'U')
						m = 'P';
					result = result.substring(0, 2) + m + y;
				}
				else if(!result.startsWith("ES") && !result.startsWith("NQ") && !result.startsWith("SP") && !result.startsWith("ND"))
				{
					// Example: "EDZ4" becomes "GET4".
					if(result.startsWith("ED"))
					{
						char y = result.charAt(3);
						char m = result.charAt(2);
						if(m == 'H')
							m = 'C';
						else if(m == 'Z')
							m = 'T';
						else if(m == 'M')
							m = 'I';
						else if(m == 'U')
							m = 'P';
						result = "GE" + m + y;
					}
					else if(result.startsWith("UROM") && result.length() == 6)
					{
						// Only six-character UROM symbols are handled here: "UROMH5" becomes
						// "EVC5". Longer UROM symbols fall to the URO branch.
						char y = result.charAt(5);
						char m = result.charAt(4);
						if(m == 'H')
							m = 'C';
						else if(m == 'Z')
							m = 'T';
						else if(m == 'M')
							m = 'I';
						else if(m == 'U')
							m = 'P';
						result = "EV" + m + y;
					}
					else if(result.startsWith("URO"))
					{
						// Keeps the last two characters: "UROZ4" gives "ECZ4" and then "ECT4".
						result = result.substring(result.length()-2, result.length());
						result = "EC" + result;
						char y = result.charAt(3);
						char m = result.charAt(2);
						if(m == 'H')
							m = 'C';
						else if(m == 'Z')
							m = 'T';
						else if(m == 'M')
							m = 'I';
						else if(m == 'U')
							m = 'P';
						result = result.substring(0, 2) + m + y;
					}
					else if(result.startsWith("RE"))
					{
						// Example: "REM5" becomes "MRI5"; the intermediate "V" form only positions
						// the month and year characters.
						String res = "MR";
						result = result.substring(1, result.length());
						result = "V" + result;
						char y = result.charAt(3);
						char m = result.charAt(2);
						if(m == 'H')
							m = 'C';
						else if(m == 'Z')
							m = 'T';
						else if(m == 'M')
							m = 'I';
						else if(m == 'U')
							m = 'P';
						result = "MR" + m + y;
					}
					else if(result.startsWith("ADSS") || result.startsWith("CDSS") || result.startsWith("JYSS") || result.startsWith("SFSS"))
					{
						// Keeps the first two letters and takes month and year from positions 4
						// and 5: "ADSSU5" becomes "ADP5". CME symbols matching none of these
						// prefixes keep their text unchanged.
						String res = result.substring(0, 2);
						char y = result.charAt(5);
						char m = result.charAt(4);
						if(m == 'H')
							m = 'C';
						else if(m == 'Z')
							m = 'T';
						else if(m == 'M')
							m = 'I';
						else if(m == 'U')
							m = 'P';
						result = res + m + y;
					}
				}
				else
				{
					// ES, NQ, SP and ND keep their two-letter root: "ESZ4" becomes "EST4".
					char y = result.charAt(3);
					char m = result.charAt(2);
					if(m == 'H')
						m = 'C';
					else if(m == 'Z')
						m = 'T';
					else if(m == 'M')
						m = 'I';
					else if(m == 'U')
						m = 'P';
					result = result.substring(0, 2) + m + y;
				}
				// Every CME or CMF result, rewritten or not, gets the ISG_<market> suffix.
				isgExchange = application.getResourceString("ISG_"+mkt);
				result =  result + "." + isgExchange;
			}
		}
		// A null here means no market-specific rule applied, so the generic mapping decides.
		if(result!=null)
		{
			if(LoggingService.getDefaultLogger().isLoggingInfo())
		        LoggingService.getDefaultLogger().logInfo(this, "Symbol = "+anag.getFieldValue(1)+" IsgCode 1 = "+result);
		    return result;
		} else
			return isin2IsgSymbol(anag, tah);
		
	}

	
	
    /**
     * Generic symbol mapping. Service "I" uses the ISG_<symbol> resource as it is. DER records of
     * type "17" and MCW records look up the ISIN plus a suffix in the ISG settings and fall back
     * to field 1. DER ends in ".DER"; MCW ends in ".TAH" when tah is set and in ".AFF" otherwise.
     * Returns null when no rule yields a value.
     */
    public String isin2IsgSymbol(DataI anag, boolean tah)
    {
		String result = null;
		
		String service = (String)anag.getFieldValue(17);
		String mkt = (String)anag.getFieldValue(4);
    	if (service.equalsIgnoreCase("I"))
    	{
    		String symbol = (String)anag.getFieldValue(1);
    		if (symbol != null)
    			result = application.getResourceString("ISG_"+symbol);
    	}
    	else if(   mkt != null 
    			&& mkt.equals("DER")
    			&& anag.getFieldValue(15).equals("17")
    	)
    	{
   			// Field 3 is used as the ISIN; without one the result stays null, even for DER.
   			String isincode	   =  (String)anag.getFieldValue(3);
   			if (isincode != null)
   			{
   				result = application.getIsgSettings().ISIN2Symbol(isincode+".DER");
   				if (result == null || result.length() == 0)
   					result = (String)anag.getFieldValue(1);
   				result =  result+ ".DER";
   			}
    	} 
    	else if(   mkt != null 
    			&& mkt.equals("MCW")
        )
    	{
   			String isincode	   =  (String)anag.getFieldValue(3);
   			if (isincode != null)
   			{
   			    result = application.getIsgSettings().ISIN2Symbol(isincode+".AFF");
   			    if (result == null || result.length() == 0)
   			    	result = (String)anag.getFieldValue(1);
   			    if(tah)
   			         result =  result+ ".TAH";
   			    else 
   			    	 result =  result+ ".AFF";
   			}
    	} else
     	{
    	 	// Other markets need an ISG_<market> resource. The alpha code in field 2 wins when
    	 	// present, and for MTA with tah set the suffix is ".TAH" instead of the exchange.
    	 	// Example: alpha code "ABC" on a market whose resource is "X" gives "ABC.X".
    	 	String isgExchange = application.getResourceString("ISG_"+mkt);
    	 	String alphacode =  (String)anag.getFieldValue(2);
    	 	if (alphacode != null && isgExchange != null)
    	 	{
    	 		 if(mkt != null && mkt.equals("MTA") && tah) {
 	    	 		result = alphacode + ".TAH";
 	    	 	} else {
 	    	 		result = alphacode + "." + isgExchange;
 	    	 	}
	    	 	}
    	 	else if (isgExchange != null) 
    	 	{
    	 		// Without an alpha code, the ISIN lookup is tried first, then field 1 cut at its
    	 		// first dot: "ABC.MI" becomes "ABC" before the suffix is added. A null ISIN leaves
    	 		// the result null.
    	 		String isincode	   =  (String)anag.getFieldValue(3);
    			if (isincode != null)
    			{
					result = application.getIsgSettings().ISIN2Symbol(isincode+"."+isgExchange);
					if (result == null || result.length() == 0)
					{
						result = (String)anag.getFieldValue(1);
						if(result!=null && result.indexOf(".")>=0)
						   result = result.substring(0,result.indexOf("."));
					}
					
					if(result != null && mkt != null && mkt.equals("MTA") && tah) {
	 	    	 		result = result + ".TAH";
	 	    	 	} else if(result != null) {
	 	    	 		result = result + "." + isgExchange;
	 	    	 	}
    			}
	    	}
     	}
    	
    	if(LoggingService.getDefaultLogger().isLoggingInfo())
              LoggingService.getDefaultLogger().logInfo(this, "Symbol = "+anag.getFieldValue(1)+" IsgCode 2 = "+result);
    	
		return result;
    }

	/**
	 * Builds the exception map once. The key is market id, stock type and segment description
	 * joined, and the value is the exception stock type. Example: "A", "B" and "C" give the key
	 * "ABC". The map is stored before loading, so a failed load keeps an empty map cached.
	 * Synchronized, so the background warm-up and callers build it only once.
	 */
	public synchronized Hashtable<String, String> getTickExceptions()
	{
		if(exceptionsTickRepository == null)
		{
			exceptionsTickRepository = new Hashtable<String, String>();
			try {
				Dictionary<String, Object>[] array = stockAnagHome.getTickExceptions();
				for(int i = 0; i < array.length; i++) {
					String mktId = (String)array[i].get(ID_MARKET_KEY);
					String stockType = (String)array[i].get(STOCK_TYPE_KEY);
					String descSegm = (String)array[i].get(DESC_SEGMENT_KEY);
					String stockTypeExc = (String)array[i].get(STOCK_TYPE_EXC_KEY);
					if ( mktId != null && stockType != null && descSegm != null && stockTypeExc != null)	{
						String key = mktId+stockType+descSegm;
						exceptionsTickRepository.put(key, stockTypeExc);
					}
				}
	 		} catch (IWException e) {e.printStackTrace();}
		}
		
		Enumeration<String> en = exceptionsTickRepository.keys();
		while (en.hasMoreElements()) {
			String key = en.nextElement();
			String s = (String)exceptionsTickRepository.get(key);
		}
		
		return exceptionsTickRepository;
	}

	/**
	 * Any non-null priceformatCode selects the MiFID tick table without looking at its content; a
	 * null code selects the standard table.
	 */
	public Dictionary<String, Vector<DecodeTickInfo>> getTickMap(String priceformatCode)
    {
		Dictionary<String, Vector<DecodeTickInfo>> ticksRepository = null;
     	if(priceformatCode != null)
		{
		  ticksRepository = getTickMifidDecode();
		}
     	else
		{
     		ticksRepository = getTickDecode();
		}
     	
     	return  ticksRepository;
    }
     
	/**
	 * Groups tick rules by their key. The map is assigned before the load, so an IWException
	 * leaves it empty or partial and it is not reloaded. Synchronized on this manager, like the
	 * other tick loader.
	 */
	private synchronized Dictionary<String, Vector<DecodeTickInfo>> getTickMifidDecode()
	{
		if(ticksMifidRepository == null)
	    { 
			ticksMifidRepository = new Hashtable<String, Vector<DecodeTickInfo>>();
	        try
	        {
	        	Dictionary<String, Object>[] array = stockAnagHome.getDecodeTickMifid();
				for(int i = 0; i < array.length; i++) {
					DecodeTickInfo decodeTickInfo = new DecodeTickInfo(array[i]);
					
					String key = decodeTickInfo.getKey();
					Vector<DecodeTickInfo> v = ticksMifidRepository.get(key);
					if(v == null) {
						v = new Vector<DecodeTickInfo>();
						ticksMifidRepository.put(key, v);
					}
					
					boolean found = false;
					int j;
					for(j = 0 ; !found && j < v.size() ; j++) {
						DecodeTickInfo dti = (DecodeTickInfo)v.get(j); 
						if(dti.getMinPrice().doubleValue() > decodeTickInfo.getMinPrice().doubleValue())
							found = true;
					}
					v.add(j, decodeTickInfo);
				}
	        } catch (IWException e) { e.printStackTrace(); }
		}
		
		return ticksMifidRepository;
	}
	
	/**
	 * Same construction as getTickMifidDecode, over the standard decode rows.
	 */
	private synchronized Dictionary<String, Vector<DecodeTickInfo>> getTickDecode()
	{
        if(ticksRepository == null)
        {
			ticksRepository = new Hashtable<String, Vector<DecodeTickInfo>>();
            try
            {
            	Dictionary<String, Object>[] array = stockAnagHome.getDecodeTick();
				for(int i = 0; i < array.length; i++) {
					DecodeTickInfo decodeTickInfo = new DecodeTickInfo(array[i]);
					
					String key = decodeTickInfo.getKey();
					Vector<DecodeTickInfo> v = ticksRepository.get(key);
					if(v == null) {
						v = new Vector<DecodeTickInfo>();
						ticksRepository.put(key, v);
					}
					
					boolean found = false;
					int j;
					for(j = 0 ; !found && j < v.size() ; j++) {
						DecodeTickInfo dti = (DecodeTickInfo)v.get(j); 
						if(dti.getMinPrice().doubleValue() > decodeTickInfo.getMinPrice().doubleValue())
							found = true;
					}
					v.add(j, decodeTickInfo);
				}
            } catch (IWException e) { e.printStackTrace(); }
        }
            
        return ticksRepository;
	}
		
	/**
	 * Loads once and records the table's keys in tickerMaxMinDesc, in Hashtable enumeration order.
	 * If the home returns null or throws, both stay unset and the next call retries.
	 */
	public Hashtable<String, String> getTickerMaxMinList()
	{
		if(tickerMaxMinList == null)
		{
		   try
		   {
			 tickerMaxMinList = stockAnagHome.getTickerMaxMinList();
			 if(tickerMaxMinList!=null)
			 {
				Enumeration<String> keys = tickerMaxMinList.keys();
				tickerMaxMinDesc = new String[tickerMaxMinList.size()];
				int j = 0;
		        while(keys.hasMoreElements())
		        {
		           String k = keys.nextElement();
		    	   tickerMaxMinDesc[j]=k;
		    	   j++;
	            }
			 }
		   } catch (IWException e) { e.printStackTrace(); }
		}
		
		return tickerMaxMinList;
	}
	
	/**
	 * Null until getTickerMaxMinList has loaded a non-null table.
	 */
	public String[] getTickerMaxMinDesc()
	{
		return tickerMaxMinDesc;
	}

    
	
	/**
	 * Market lists fetched lazily. When the home returns null or throws, the default arrays below
	 * are returned and the fetch is retried next time.
	 */
	private String[] optionsShortVisibilityMkts = null;
	private String[] optionsVeryShortVisibilityMkts = null;
	
	private String[] defaultOptionsSVMkts	=  {"CME", "CBOT"};
	private String[] defaultOptionsVSVMkts	=  {"NYM", "COM"};
	
	public String[] getOptionsShortVisibilityMkt()
	{
	     if(optionsShortVisibilityMkts == null)
	     {
	    	try
	    	{
	    	    optionsShortVisibilityMkts =  stockAnagHome.getOptionsShortVisibilityMkt();
	    	} catch (IWException e)
	    	{  
	    		e.printStackTrace();
	    	}
	     }
	     return optionsShortVisibilityMkts != null ? optionsShortVisibilityMkts : defaultOptionsSVMkts ;
	}

	
	public String[] getOptionsVeryShortVisibilityMkts()
	{
		if(optionsVeryShortVisibilityMkts == null)
		{
			try
			{
				optionsVeryShortVisibilityMkts= stockAnagHome.getOptionsVeryShortVisibilityMkt();
			} catch (IWException e)
			{  
				e.printStackTrace();
			}
		}
		return optionsVeryShortVisibilityMkts != null ? optionsVeryShortVisibilityMkts : defaultOptionsVSVMkts ;
	} 

  	/**
  	 * Orders option rows by strike in field 0, ascending by double value. Null rows and rows with
  	 * a null strike sort after all others. Returns only -1, 0 or 1.
  	 */
  	protected static Sortable opStrikeComparer = new Sortable()
  	{
  		public long compare(Object o1, Object o2)
  		{
  			if(o1 == null)
  			{
  			    if (o2 == null)
  			        return 0;
  			    else
  			        return 1;
  			} else if(o2 == null)
  			    return -1;
  			
  			ArrayData data1 = (ArrayData)o1;
  			ArrayData data2 = (ArrayData)o2;
  			
  			Number d1 = (Number)data1.getFieldValue(0);
  			Number d2 = (Number)data2.getFieldValue(0);
  			
  			if(d1 == null)
  			{
  			   if (d2 == null)
  			      return 0;
  			   else
  			      return 1;
  			}else if(d2==null)
  			    return -1;
  			long result = 0;
  			if(d1.doubleValue() > d2.doubleValue())
              result = 1;
            else if(d2.doubleValue() > d1.doubleValue())
              result = -1;
            else
              result = 0;
  			
  			return result;
         }
  	};
  	
    /**
     * Same ordering as opStrikeComparer; sortCw uses it for warrant strike rows.
     */
    protected static Sortable cwStrikeComparer = new Sortable()
    {
        public long compare(Object o1, Object o2)
	    {
	        if(o1 == null)
	        {
	            if (o2 == null)
	                return 0;
	            else
	                return 1;
	        } else if(o2 == null)
	            return -1;
	        
	        ArrayData data1 = (ArrayData)o1;
	        ArrayData data2 = (ArrayData)o2;
	        
	        Number d1 = (Number)data1.getFieldValue(0);
	        Number d2 = (Number)data2.getFieldValue(0);
	        
	        if(d1 == null)
	        {
	           if (d2 == null)
	              return 0;
	           else
	              return 1;
	        }else if(d2==null)
	            return -1;
	        long result = 0;
	        if(d1.doubleValue() > d2.doubleValue())
	          result = 1;
	        else if(d2.doubleValue() > d1.doubleValue())
	          result = -1;
	        else
	          result = 0;
	        
	        return result;
	     }
	};
  	
	/**
	 * Orders month keys by parsing them with the application's month format, which is why it is an
	 * inner class that needs application. Nulls sort last. Equal dates compare as -1, and a parse
	 * failure prints the trace and yields 0.
	 */
	public class StringTodateComparer implements Sortable
	{
		public long compare(Object o1, Object o2)
		{
			if(o1 == null)
			{
			   if(o2 == null)
			      return 0;
			   else
			      return 1;
			} else if(o2 == null)
			   return -1;
			
			long result = 0;
			
			try
			{
				Date date1 = application.getMonthDateFormat().parse((String)o1);
				Date date2 = application.getMonthDateFormat().parse((String)o2);
				
				result = date1.getTime() > date2.getTime() ? 1 : -1;
			} catch(Exception e)
			{
			   e.printStackTrace();
			}
			
			return result;
         }
     }
	
	
	/**
	 * Any exception, not only IWException, goes to the application handler, and null is returned.
	 */
	public Long getServerTime()
	{
		Long result = null;
		try
		{
			result = stockAnagHome.getServerTime();
		} catch (Exception e)
		{
			application.handleException(e);
		}
		return result;
	}
	
	/**
	 * Asks the home which index segments changed since time; loadLuceene reads each row as [folder
	 * name, zip file name]. Returns null on IWException, which loadLuceene answers with a full
	 * download.
	 */
	public String[][] getLuceneFilesName(long time)
	{
		String[][] result = null;
		try
		{
			result = stockAnagHome.getLuceneFilesName(time);
		} catch (IWException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean isSearched(String text, String fieldId)
	{
		return stockAnagHome.isSearched(text, fieldId);
	}
	
	public String[][] quickAnagSearch(String text, String fieldId)
	{
		String[][] result = null;
		try
		{
			result = stockAnagHome.quickAnagSearch(text, fieldId);
		} catch (IWException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Refreshes the local search data, under client search only. With no cache folder or no
	 * update.txt stamp, everything is downloaded through loadAllLucene; otherwise only the
	 * segments changed since the stamp are replaced. update.txt is then overwritten with now, and
	 * prepareIndex rebuilds the index. The stamp must be one parsable long, or
	 * NumberFormatException ends the call.
	 */
	public void loadLuceene(long now) throws IOException
	{
		if(luceneSearchLevel == LUCENE_CLIENT_SEARCH) {
		String sss = application.getConfigurationDataloader().getClientFinalPath();
		// Paths are joined with a backslash, so the folder layout follows Windows path syntax.
		String clientFinalPath = sss + "cache\\";
		File dir = new File(clientFinalPath);
		if(LoggingService.getDefaultLogger().isLoggingInfo()) LoggingService.getDefaultLogger().logInfo(this, " clientFinalPath = "+clientFinalPath+" exist = "+dir.exists());			
		
		if(dir.exists())
		{
			String[][] dirFilesName = null;
			File f = new File(sss + "update.txt");
			
			long time = 0;
			if(!f.exists())
			{
				if(LoggingService.getDefaultLogger().isLoggingInfo()) LoggingService.getDefaultLogger().logInfo(this, "update.txt non esite");
				loadAllLucene();
			} else
			{
				
				if(LoggingService.getDefaultLogger().isLoggingInfo()) LoggingService.getDefaultLogger().logInfo(this, "update.txt esiste");
				BufferedReader bir 	= 	new BufferedReader(new FileReader(f));
				String timeStr 		= 	bir.readLine();
				time 				= 	Long.parseLong(timeStr);
				bir.close();
				dirFilesName		= 	getLuceneFilesName(time);
				// A failed change query falls back to a full download with an empty list of
				// changed segments.
				if(dirFilesName == null)
				{
					loadAllLucene();
					dirFilesName = new String[0][];
				}
				
				
				if(LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, " dirFilesName = "+DataTools.arrayToString(dirFilesName));
				
				// Each changed segment folder is emptied of its direct files, or created, and then
				// refilled from the zip at redux.luceneAnagPath + folder + "/" + file name.
				for(int j= 0; j<dirFilesName.length; j++)
				{
					String nowDirName = clientFinalPath + dirFilesName[j][0];
					File dir0 = new File(nowDirName);
					if(dir0.exists())
					{
						File[] oldfile = dir0.listFiles();
						for(int i=0; i<oldfile.length; i++)
						{
							oldfile[i].delete();
						}
					}
					else
						dir0.mkdirs();
					// The property value is used as a URL prefix with names appended directly, so
					// it has to end with a separator.
					String lucenePath = (String)System.getProperties().get("redux.luceneAnagPath");
					if(LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, "lucenePath = " + lucenePath);
					String address = lucenePath 
							+ dirFilesName[j][0] + "/" + dirFilesName[j][1];
					URL url = new URL(address);
					if(LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, "URL = " + url);
					// Entries are read in stream order, and each is read to its end before
					// getNextEntry moves on.
					ZipInputStream zis = new ZipInputStream(new BufferedInputStream(url.openStream()));
					
					ZipEntry entry;
					while ((entry = zis.getNextEntry()) != null)
					{
						if(LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, "Extracting: " + entry);
						
						int count;
						final int BUFFER = 2048;
						byte data[] = new byte[BUFFER];
						
						// Entry paths are resolved under the segment folder. An entry whose
						// canonical path falls outside the cache folder is skipped, not written.
						File outFile = new File(clientFinalPath + dirFilesName[j][0] +"\\"+ entry);
						if(!isInsideFolder(dir, outFile))
						{
							if(LoggingService.getDefaultLogger().isLoggingInfo()) LoggingService.getDefaultLogger().logInfo(this, "Skipping entry outside cache folder: " + entry);
							continue;
						}
						FileOutputStream fos = new FileOutputStream(outFile);
						BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
						while ((count = zis.read(data, 0, BUFFER)) != -1)
						{
							dest.write(data, 0, count);
						}
						dest.flush();
						dest.close();
					}
				}
				if(!f.exists())
					f.createNewFile();
			}
		} else
		{
			dir.mkdir();
			loadAllLucene();
		}

		// Written after a full download as well, so the next run asks only for changes since now.
		BufferedWriter biw 	= 	new BufferedWriter(new FileWriter(sss + "update.txt"));
		biw.write(now+"");
		biw.flush();
		biw.close();
		prepareIndex(clientFinalPath);
		}
	}
	
	/**
	 * Buffer size for extraction; the loops declare local constants of the same name that shadow
	 * it.
	 */
	static final int BUFFER = 2048;
	
	/**
	 * Downloads cache.zip from the redux.luceneAnagPath property, which is used as a URL prefix.
	 * Errors during extraction are printed and then thrown as an IOException.
	 */
	private void loadAllLucene() throws IOException
	{
		// Only entries under a top-level folder are written. A name without '/' is ignored, the
		// first segment becomes a folder under the cache, and a name ending in '/' only creates
		// that folder. Example: "seg1/_0.cfs" creates cache\seg1 and writes the file into it.
		// Deeper names such as "a/b/c" need the folder a\b to exist already.
		if(luceneSearchLevel == LUCENE_CLIENT_SEARCH)
		{
		    String clientFinalPath = application.getConfigurationDataloader().getClientFinalPath()+"cache\\";
		    File cacheDir = new File(clientFinalPath);
		    String lucenePath;
		    BufferedOutputStream dest = null;
		    ZipInputStream zis = null;
		
		    try
		    {
			
		    	lucenePath = (String)System.getProperties().get("redux.luceneAnagPath");
				
		    	URL url = new URL(lucenePath+"cache.zip");
		    	if(LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, ">>>> url = "+url);
		    	zis = new ZipInputStream(new BufferedInputStream(url.openStream()));
		    	
		    	ZipEntry entry;
		    	while ((entry = zis.getNextEntry()) != null)
		    	{
		    		if(LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, "Extracting: " + entry);
					
		    		int count;
					final int BUFFER = 2048;
					byte data[] = new byte[BUFFER];
					
					String fileName = entry.getName();
					
					int i = fileName.indexOf("/");
					if(i>=0)
					{
						String dirName = fileName.substring(0,i);
						File f = new File( clientFinalPath + dirName);
						File outFile = new File(clientFinalPath + fileName);
						// Both the folder and the file must resolve inside the cache folder,
						// otherwise the entry is skipped.
						if(!isInsideFolder(cacheDir, f) || !isInsideFolder(cacheDir, outFile))
						{
							if(LoggingService.getDefaultLogger().isLoggingInfo()) LoggingService.getDefaultLogger().logInfo(this, "Skipping entry outside cache folder: " + fileName);
							continue;
						}
						if(!f.exists())
							f.mkdir();
						if(i!=fileName.length()-1)
						{
							FileOutputStream fos = new FileOutputStream(outFile);
							dest = new BufferedOutputStream(fos, BUFFER);
							while ((count = zis.read(data, 0, BUFFER)) != -1)
							{
								dest.write(data, 0, count);
							}
							dest.flush();
							fos.close();
							dest.close();
						}
					}
		    	}
		    	
		    } catch(Exception e)
		    {
		    	e.printStackTrace();
		    	if(zis != null)
		    	{
		    		try
					{
						zis.close();
					} catch(IOException e1)
					{
						e1.printStackTrace();
					}
		    	}
		    	throw new IOException(e.toString());
		    } finally
		    {
		    	if(zis != null)
		    	{
		    		zis.close();
				}
    	    }
		}
	}
	
	/**
	 * Compares canonical paths, which resolves ".." and links. The separator added to the prefix
	 * keeps sibling folders out: base C:\app\cache rejects C:\app\cache2\x but accepts
	 * C:\app\cache\seg\x.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
	
	public boolean isOptSearchActive()
	{
		return optSearchActive;
	}
	
	/**
	 * Rebuilds the merged index in <clientFinalPath>index\ from scratch. It adds each entry listed
	 * in clientFinalPath as a separate Lucene directory, then optimizes and closes. Success
	 * enables option search and an IOException disables it. The index folder comes from the
	 * configuration, not from the argument.
	 */
	public void prepareIndex(String clientFinalPath)
	{
		try
		{
			indexPath = application.getConfigurationDataloader().getClientFinalPath()+"index\\";
			File f = new File(indexPath);
			if (!f.exists())
			{
				f.mkdir();
			}
			Directory dir = FSDirectory.getDirectory(indexPath);
			// The true flag creates a new index, replacing any index already at indexPath.
			IndexWriter iWriter = new IndexWriter(dir, new PipeAnalyzer( ),true);
		    // Compound files keep each segment in a single file.
		    iWriter.setUseCompoundFile(true);
			
			File anagDir = new File(clientFinalPath);
			String[] names = anagDir.list();
			// list() returns null when the folder is missing or unreadable; in that case an empty
			// array is merged.
			Directory[] dirs = new Directory[names == null ? 0 : names.length]; 
			for(int s = 0; names!= null && s < names.length; s++) 
			{
				dirs[s] = FSDirectory.getDirectory(clientFinalPath+names[s]);
			}
			// addIndexes copies all segment folders into the writer, and optimize then merges
			// them.
			iWriter.addIndexes(dirs);
			iWriter.optimize();
			iWriter.close();
			optSearchActive = true;
		} catch (IOException e)
		{
			e.printStackTrace();
			optSearchActive = false;
		}
	}
	
	/**
	 * Copies in 256-byte chunks until end of stream, then flushes and closes both streams, so
	 * callers must not reuse them.
	 */
	public static void copyStream(InputStream in, OutputStream out)
	  throws IOException
	{
	  int bytesRead;
	  byte[] buffer = new byte[256];

	  while(true)
	  {
	    bytesRead = in.read(buffer);
	    if (bytesRead == -1) break;
	    out.write(buffer, 0, bytesRead);
	  }
	  out.flush();

	  in.close();
	  out.close();
	}
	
	/**
	 * Orders [code, name] rows by name with String.compareTo, so the order is case-sensitive:
	 * "Zeta" sorts before "alpha". Null rows go last.
	 */
	public static Sortable nameComparer = new Sortable()
  	{
  		public long compare(Object o1, Object o2)
  		{
  			if(o1 == null)
  			{
  			    if (o2 == null)
  			        return 0;
  			    else
  			        return 1;
  			} else if(o2 == null)
  			    return -1;
  			
  			String[] names1 = (String[])o1;
  			String[] names2 = (String[])o2;
  			
  			return names1[1].compareTo(names2[1]);
         }
  	};
  	
  	public String getIndexPath()
  	{
  		return indexPath;
  	}
	
	
	public int getLuceneSearchLevel()
	{
		return luceneSearchLevel;
	}

	/**
	 * Changing the level does not update optSearchActive; it only affects later calls to
	 * loadLuceene and loadAllLucene.
	 */
	public void setLuceneSearchLevel(int luceneSearchLevel)
	{
		this.luceneSearchLevel = luceneSearchLevel;
	}

	public DataFormat getStockAnagDataFormat()
	{
		return stockAnagDataFormat;
	}
	
	public Vector<String> getCurrenciesFut() {
		return currenciesFut;
	}

	public void setCurrenciesFut(Vector<String> currenciesFut) {
		this.currenciesFut = currenciesFut;
	}
	
    /**
     * Splits on whitespace; an empty input gives an empty vector.
     */
    private Vector<String> tokenize(String inputString)
    {
         Vector<String> v = new Vector<String>();
         StringTokenizer t = new StringTokenizer(inputString);
         while(t.hasMoreTokens())
         {
            v.addElement(t.nextToken());
         }
         return v;
    }

    /**
     * Delegates the paged lookup for one ISIN; an IWException is printed and null returned.
     * getBailIn, getPriips, getNoPriips, getPriipsDer and getBestMkt below behave the same way.
     */
    public Dictionary<String,String>[] getConflittoInteresse(String isincode,Number pageNum)
    {
    	    Dictionary<String,String>[] result =  null;
			try
			{
				result = stockAnagHome.getConflittoInteresse(isincode,pageNum);
			} catch(IWException e)
			{
				e.printStackTrace();
			}
		
    	return result;			
    }
    
    
    public Dictionary<String,String>[] getBailIn(String isincode,Number pageNum)
    {
    	    Dictionary<String,String>[] result =  null;
			try
			{
				result = stockAnagHome.getBailIn(isincode,pageNum);
			} catch(IWException e)
			{
				e.printStackTrace();
			}
		
    	return result;			
    }
    
    public Dictionary<String,String>[] getPriips(String isincode,Number pageNum)
    {
    	    Dictionary<String,String>[] result =  null;
			try
			{
				result = stockAnagHome.getPriips(isincode,pageNum);
			} catch(IWException e)
			{
				e.printStackTrace();
			}
		
    	return result;			
    }
    
	public Dictionary<String,String>[] getNoPriips(String isincode,Number pageNum)
    {
    	    Dictionary<String,String>[] result =  null;
			try
			{
				result = stockAnagHome.getNoPriips(isincode,pageNum);
			} catch(IWException e)
			{
				e.printStackTrace();
			}
		
    	return result;			
    }
		
    public Dictionary[] getPriipsDer(String isincode, String alphacode,Number pageNum)
    {
    	    Dictionary[] result =  null;
			try
			{
				result = stockAnagHome.getPriipsDer(isincode, alphacode,pageNum);
			} catch(IWException e)
			{
				e.printStackTrace();
			}
		
    	return result;			
    }
    
    public Dictionary<String,String>[] getBestMkt(String isincode,Number pageNum)
    {
        	Dictionary<String,String>[] result =  null;
			try
			{
				result = stockAnagHome.getBestMkt(isincode,pageNum);
			} catch(IWException e)
			{
				e.printStackTrace();
			}
		
    	return result;			
    }

	/**
	 * Loads the page-count table once and returns the count for key, or 1 when the table could not
	 * be loaded. A failed load is retried on the next call. The key must exist in a loaded table.
	 */
	public int getCountCiBiPriips(String key)
	{
		int numPages=1;
		if(pages==null)
		{
			try {
				pages = stockAnagHome.getCountCiBiPriips();
			} catch (IWException e) {
				e.printStackTrace();
			}
		}
		if(pages!=null)
			numPages =  pages.get(key).intValue();
		return numPages;
	}
	
}
