/*
 * Bridges the trading application's data managers to a text stream of pipe-separated records, each
 * ended by carriage return and line feed and handed to a QueueConsumer. Commands reach init as
 * strings whose leading character picks a stream: portfolio, orders, order history, balance, stock
 * ticker, high/low, forex prices, book or liquidity. init subscribes this object, its inner
 * ForexListener or its book listener to the matching manager and writes a snapshot where one
 * exists. Later updates arrive through the update callbacks, are merged into cached tables and
 * rewritten as records. stopStreaming and the stop methods undo subscriptions and reset the flags
 * so a later init reloads; setQueueConsumer must come before any command because every record goes
 * through writeOutput.
 */
package it.milevo.app.redux.application.net;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.ForexOrdersFilterData;
import it.milevo.app.redux.application.bean.OrderHistory;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.QueueConsumer;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Listens to stock, order and portfolio feeds as an UpdateListener and to the liquidity data table
 * as a DataTableListener; forex feeds are routed to the separate ForexListener instance so their
 * callbacks stay apart from the stock ones.
 */
public class RemoteManager implements UpdateListener, DataTableListener{
	
	/**
	 * System property that, when set to a non-negative integer, replaces the default subscription
	 * limit in maxSubcribeItems.
	 */
	protected final String MAXNUMSUBSCRIBEKEY = "redux.MAXNUMSUBSCRIBEKEY";
	protected final String PIPE="|";
	protected final String EMPTY="";
	
	/**
	 * Carriage return and line feed characters that end every output record; appended to a String
	 * they add the characters themselves, not their numeric codes.
	 */
	private final char CR =13;
	private final char LF =10;
	
	/**
	 * Codes used both to pick a command in init or stopStreaming and, for most of them, as the
	 * first field of the records written; STOCK and FOREX also serve as separators between symbols
	 * in command parameters.
	 */
	private static  final String PORTFOLIO="P";
	private static  final String ORDERS="O";
	private static  final String ORDERS_HISTORY="OH";
	private static  final String SALDO="A";
	private static  final String STOCK="?";
	private static  final String ALL="ALL";
	private static  final String HIGH_LOW="HL";
	private static  final String PORTFOLIO_FOREX="PF";
	private static  final String ORDERS_FOREX="OF";
	private static  final String FOREX="$";
	private static  final String BOOK="B";
	
	/**
	 * Prefix of liquidity records only; init and stopStreaming test the literal "L" rather than
	 * this constant.
	 */
	private static  final String LIQUIDITA="L";
	
	protected Application application;
	
	/**
	 * Account filter for stock portfolio updates: null after initPortfolio(true) accepts every
	 * account, otherwise only rows whose field 1 equals it are streamed; getSaldo also reads the
	 * balance for this account.
	 */
	protected String pfAccount;
	/**
	 * First forex account returned by the user manager; ForexListener streams forex portfolio rows
	 * only when their field 1 equals it.
	 */
	protected String pfForexAccountId;
	
	protected DataFormat portafoglioDataFormat;
	protected DataFormat portafoglioForexDataFormat;
	protected DataFormat orderDataFormat;
	protected DataFormat orderForexDataFormat;

	/**
	 * Cached copies of the current portfolio and order rows; updates are merged into these tables
	 * and the merged row, not the raw update, is written out.
	 */
	protected UpdatableTableData 	portfolio;
	protected UpdatableTableData 	ordersData;
	protected UpdatableTableData 	portfolioForex;
	protected UpdatableTableData 	ordersDataForex;


	/**
	 * Number formatters set up in the constructor to print at most 4, 5 or 9 decimals with no
	 * trailing zeros, no grouping and '.' as separator; for example 1234.5 prints "1234.5" and
	 * 0.123456 with four digits prints "0.1235".
	 */
	protected DecimalFormat decimal4digitFormat;
	protected DecimalFormat decimal5digitFormat;
	protected DecimalFormat decimal9digitFormat;
	
	protected DateFormat dateFormat;
	protected DateFormat timeFormat;
	
	protected Double	usdExchange;
	protected Hashtable commissions;
	/**
	 * Stock instrument ids currently streamed, filled by initTicker and initBook and read by
	 * initHightLow and stopTicker; instrIdToSymbols maps each id to the symbol printed in ticker
	 * and high/low records.
	 */
	protected Vector instrumentIds;
	protected Hashtable instrIdToSymbols;
	/**
	 * Dossier names currently subscribed on the liquidity table, added by initLiquidita and
	 * removed by stopLiquidita.
	 */
	protected Vector portfolios;
	
	/**
	 * Forex counterparts of instrumentIds and instrIdToSymbols, filled by initForexPrices and
	 * emptied by stopForexPrice.
	 */
	protected Vector forexInstrumentIds;
	protected Hashtable fInstrIdToFSymbols;	
	protected ForexListener forexListener;
	/**
	 * Book subscriptions as instrument id to requested symbol, kept apart from instrumentIds so
	 * stopBook can drop book streams without touching ticker state.
	 */
	protected HashMap<String,String> bookSubscriptionMap;
	protected RemoteManagerListener bookListener = null;
	
	
	/**
	 * Each init flag makes the matching init method a no-op until the matching stop method clears
	 * it.
	 */
	protected boolean isInitialized=false;
	protected boolean initPortfolio=false;
	protected boolean initForexPortfolio=false;
	protected boolean initOrders=false;
	protected boolean initForexOrders=false;
	protected boolean initHightLow=false;
	/**
	 * Set by initIstOrders; together with isIstitutional it switches order records to the extended
	 * layout and enables history fetching.
	 */
	protected boolean isOrderHistory=false;
	protected boolean isIstitutional=false;
	/**
	 * Subscription limit; the checks use size() <= maxSubcribeItems, so a new id is still accepted
	 * when the list already holds 50 entries, allowing up to 51.
	 */
	protected int maxSubcribeItems=50;
	
	/**
	 * Destination of every record written by writeOutput; assigned through setQueueConsumer.
	 */
	protected QueueConsumer queueConsumer;
	/**
	 * Builds the empty collections, formatters and listeners, takes the date and time formats from
	 * the application and applies the optional limit property and the institutional check.
	 */
	public RemoteManager(Application appl) {
		application = appl;
		commissions=new Hashtable();
		instrumentIds=new Vector();
		portfolios=new Vector();
		forexInstrumentIds=new Vector();
		instrIdToSymbols=new Hashtable();
		fInstrIdToFSymbols=new Hashtable();
		forexListener=new ForexListener();
		decimal4digitFormat = new DecimalFormat("######.####");
		decimal5digitFormat = new DecimalFormat("######.#####");
		decimal9digitFormat = new DecimalFormat("######.#########");
		// Italian symbols with the decimal separator forced to '.', and grouping turned off below,
		// so a value like 12345.67 prints as "12345.67" with no thousands separator inside the
		// pipe-separated fields.
		DecimalFormatSymbols dfs	= new DecimalFormatSymbols(Locale.ITALIAN);
		dfs.setDecimalSeparator('.');
		decimal4digitFormat.setGroupingUsed(false);
		decimal5digitFormat.setGroupingUsed(false);
		decimal9digitFormat.setGroupingUsed(false);
		decimal4digitFormat.setDecimalFormatSymbols(dfs);
		decimal5digitFormat.setDecimalFormatSymbols(dfs);
		decimal9digitFormat.setDecimalFormatSymbols(dfs);
		bookSubscriptionMap = new HashMap<String,String>();
		// The book listener receives the same instrIdToSymbols map object, so symbols added later
		// by initTicker and initBook are visible to it.
		bookListener = new RemoteManagerListener(application, 4, this, instrIdToSymbols);
		
		dateFormat = application.getDateFormat();
		timeFormat= application.getLongTimeFormat();
		// A negative value keeps the default of 50; a non-numeric value makes Integer.parseInt
		// throw out of the constructor.
		String property = System.getProperty(MAXNUMSUBSCRIBEKEY);
		if(property!=null){
			int maxNum = Integer.parseInt(property);
			if (maxNum>=0)
			maxSubcribeItems=Integer.parseInt(property);
		}
		String clientSubView = application.getClientSubView();
		// Sub-views IST, MST and SLV count as institutional, which widens order records with the
		// extra account, market and parameter fields.
		isIstitutional = (clientSubView!=null && (clientSubView.equals("IST") || clientSubView.equals("MST") || clientSubView.equals("SLV")));
	}
	
	/**
	 * Must be called before any command that produces output, since writeOutput writes straight to
	 * this consumer.
	 */
	public void setQueueConsumer(QueueConsumer qc){
		queueConsumer = qc;
	}
	
	/**
	 * Dispatches one command by its leading code: "P" streams the default account portfolio and
	 * "PALL" (any case) every account, "O" orders, "OH" orders with history, "A" the balance,
	 * "?S1?S2" tickers, "HL" high/low, "$S1" forex prices, "BS1" book and "Ldossier" liquidity.
	 * Portfolio, orders and balance run on the calling thread; the other streams start a new
	 * thread and return at once.
	 */
	public void init(final String param) throws IOException {
		// Only records that a command was received; disconnetStreaming clears it.
		if (!isInitialized){
			isInitialized=true;
		}
		// When a required manager is missing, check has already written "NOT READY" and no command
		// runs.
		if (check()){
			// The trimmed first character decides this branch, so any command starting with P or
			// p, including "PF", lands here; a remainder other than "All" or blank writes nothing.
			if (param.trim().substring(0, 1).equalsIgnoreCase(PORTFOLIO)){//dati portafogliao
				String command=param.substring(1,param.length());
				if (command.trim().equalsIgnoreCase("All")){
					initPortfolio(true);
				}else if(command.trim().length()==0){
					initPortfolio(false);
				}
			} else if (param.equalsIgnoreCase(ORDERS)){//ordini
				initOrders();
			} else if (param.equalsIgnoreCase(ORDERS_HISTORY)){//ordini
				initIstOrders();
			} else if (param.equalsIgnoreCase(SALDO)){//saldo
				getSaldo();
			} else if (param.startsWith(STOCK)){//ticker
				final String symbols=param.substring(1,param.length());
				if(symbols!=null && symbols.trim().length()!=0){
					Runnable runnable = new Runnable() {
						public void run() {
							initTicker(symbols);
				        }
				    };
				    Thread subThread = new Thread (runnable);
				    subThread.start();
				}
			} else if (param.equalsIgnoreCase(HIGH_LOW)){//hightLow
				Runnable runnable = new Runnable() {
					public void run() {
			        	initHightLow();
			        }
			    };
			    Thread subThread = new Thread (runnable);
			    subThread.start();
			}else if (param.startsWith(FOREX)){//forex
				final String symbols = param.substring(1,param.length());
				if(symbols!=null && symbols.trim().length()!=0){
					Runnable runnable = new Runnable() {
						public void run() {
							initForexPrices(symbols);
				        }
				    };
				    Thread subThread = new Thread (runnable);
				    subThread.start();
				}
			} else if (param.startsWith(BOOK)){//stream book
				final String symbols = param.substring(1,param.length());
				if(symbols!=null && symbols.trim().length()!=0){
					Runnable runnable = new Runnable() {
						public void run() {
							initBook(symbols);
				        }
				    };
				    Thread subThread = new Thread (runnable);
				    subThread.start();
				}
			} else if (param.startsWith("L")) {
				final String portfolios = param.substring(1, param.length());
				Runnable runnable = new Runnable() {					
					public void run() {
						initLiquidita(portfolios);
					}
				};
				Thread subThread = new Thread(runnable);
				subThread.start();
			}
			else {
				 // Reached for any code not matched above, for example "X".
				 writeOutput("PARAMETER UNKNOWN"+CR+LF);
			}
		}
	}
	
	/**
	 * Succeeds only when all five managers used by the stream methods exist; otherwise writes NOT
	 * READY, and a failure of that write is only printed.
	 */
	private boolean check(){
		if(application.getStockAnagManager()!=null && application.getTickerPriceManager()!=null &&
				application.getOrderManager()!=null && application.getForexAnagManager()!=null &&
				application.getForexOrderEntryManager()!=null){
			return true;
		}else{
			try {
				writeOutput("NOT READY"+CR+LF);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
	}
	
	/**
	 * Resolves each '?'-separated symbol to an instrument id, records the new ones and subscribes
	 * them to ticker prices, and to stock info when high/low streaming is on. Being synchronized
	 * on this object, it cannot overlap the other synchronized init and stop methods started on
	 * separate threads.
	 */
	private synchronized void initTicker(String symbols){
		StringTokenizer st= new StringTokenizer(symbols,"?");
		Vector symbVect=new Vector();
    	while (st.hasMoreTokens()){
    		String s = st.nextToken();
    			if (s!=null && s.trim().length()>0)
    				symbVect.add(s.trim());    		
    	}
    	int count=0;
    	// Ids go into the slot of their symbol's position, so skipped symbols leave null gaps that
    	// the compaction below removes.
    	String[]  idsArray = new String[symbVect.size()];
		for(int i=0;i<symbVect.size();i++){
    		String symbol=(String)symbVect.get(i);
    		String id=null;
    		try {
				id=application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
			} catch (Exception e) {
				e.printStackTrace();
				id=null;
			}
    		// Ids that failed to resolve, are already streamed or exceed the limit are skipped
    		// silently.
    		if(id!=null && !instrumentIds.contains(id) && instrumentIds.size()<=maxSubcribeItems){
    			count++;
    			idsArray[i]=id;
    			instrumentIds.add(id);
    			// Stores the symbol as the registry reports it for the id, not the text the client
    			// typed.
    			symbol=application.getStockAnagManager().getSymbolFromInstrumentId(id);
    			instrIdToSymbols.put(id,symbol); 
    		}
    	}
    	// When every symbol was accepted the array has no gaps and is subscribed as is.
    	if(idsArray.length>0 && count==idsArray.length){
			application.getTickerPriceManager().multipleSubscribe(idsArray,this);
			if(initHightLow)
				application.getStockInfoManager().subscribe(idsArray,this);
		}else if (count>0){
	    	// Compaction example: for "A?B?C" with B already streamed, idsArray is [idA, null,
	    	// idC] and count is 2, so [idA, idC] is subscribed.
	    	String[] newIdsArray = new String[count];
	    	int j=0;
			for(int i=0;i<idsArray.length&j<count;i++){
				if(idsArray[i]!=null){
					newIdsArray[j]=idsArray[i];
					j++;
				}
			}
			if(newIdsArray.length>0){
				application.getTickerPriceManager().multipleSubscribe(newIdsArray,this);
				if(initHightLow)
					application.getStockInfoManager().subscribe(newIdsArray,this);
			}
		}        	
    }
	
	
	/**
	 * Same flow as initTicker for forex: '$'-separated symbols are resolved through the forex
	 * registry, recorded in the forex maps and subscribed with forexListener as the receiver.
	 */
	private synchronized void initForexPrices(String symbols){
		StringTokenizer st= new StringTokenizer(symbols,"$");
		Vector symbVect=new Vector();
		while (st.hasMoreTokens()){
    		String s = st.nextToken();
    			if (s!=null && s.trim().length()>0)
    				symbVect.add(s.trim());    		
    	}
		String[]  idsArray=new String[symbVect.size()];
		int count=0;
		for(int i=0;i<symbVect.size();i++){
    		String symbol=(String)symbVect.get(i);
    		String id=null;
    		try {
				id=application.getForexAnagManager().getInstrumentIdFromSymbol(symbol);
			} catch (Exception e) {
				e.printStackTrace();
				id=null;
			}
    		if(id!=null && !forexInstrumentIds.contains(id) && forexInstrumentIds.size()<=maxSubcribeItems){
    			count++;
    			idsArray[i]=id;
    			forexInstrumentIds.add(id);
    			symbol=application.getForexAnagManager().getSymbolFromInstrumentId(id);
    			fInstrIdToFSymbols.put(id,symbol);    			
    		}    		
    	}
    	if(idsArray.length>0 && count==idsArray.length){
			application.getForexAnagManager().subscribeForex(idsArray,forexListener);
		}else if (count>0){
	    	String[] newIdsArray = new String[count];
	    	int j=0;
			for(int i=0;i<idsArray.length;i++){
				if(idsArray[i]!=null){
					newIdsArray[j]=idsArray[i];
					j++;
				}
			}
			if(newIdsArray.length>0){
				application.getForexAnagManager().subscribeForex(newIdsArray,forexListener);
			}
		}		
	}
	
	
	
	/**
	 * Subscribes every currently streamed stock id to stock info once; afterwards initTicker adds
	 * stock info for newly streamed ids itself because initHightLow is true.
	 */
	private synchronized void initHightLow(){	
		if(!initHightLow){
			String[] array=new String[instrumentIds.size()];
			for(int i=0;i<instrumentIds.size();i++){
				array[i]=(String)instrumentIds.get(i);
			}
			application.getStockInfoManager().subscribeStocks(array, this);
			initHightLow=true;
		}
	}
	
	
	/**
	 * Subscribes the book stream for each '?'-separated symbol not yet booked and within the
	 * limit, and also records the id in the ticker maps so records can show its symbol; no ticker
	 * price subscription is made here.
	 */
	private synchronized void initBook(String isins){
		StockAnagManager anagManager = application.getStockAnagManager();
		ArrayList<String> idsList = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(isins,"?");
		while (st.hasMoreTokens()){
			String symbol = st.nextToken();
    		if (symbol!=null && symbol.trim().length()!=0){
    			try{
    				// Symbols are passed to the registry untrimmed, unlike initTicker which trims
    				// each token.
    				String id = anagManager.getInstrumentIdFromSymbol(symbol);
    				if(id != null && !bookSubscriptionMap.containsKey(id) && bookSubscriptionMap.size()<=maxSubcribeItems){
    					bookSubscriptionMap.put(id, symbol);
    					System.out.println("Book Subscription for "+symbol + " ["+id+"]");
    					idsList.add(id);
    				}
                    // Ids already in instrumentIds keep their existing symbol mapping.
                    if(id == null || this.instrumentIds.contains(id))
                        continue;
                    this.instrumentIds.add(id);
                    this.instrIdToSymbols.put(id, symbol);    				
    			} catch(Exception e){
    				e.printStackTrace();
    			}
    		}
    	}
		if(idsList.size()==0)
			return;
		// This local array shadows the field of the same name, so from here instrumentIds means
		// only the newly booked ids.
		String instrumentIds[] = (String [])idsList.toArray( new String[0] );


		 application.getBookManager().multipleSubscribe(instrumentIds, bookListener);
		
	}
	
	
	/**
	 * Writes one balance record such as "A|1500.25" for pfAccount, which is null until
	 * initPortfolio(false) has run or after initPortfolio(true); a null balance leaves the value
	 * field empty.
	 */
	private void getSaldo() throws IOException{
		Number saldoIniziogg=application.getUserManager().getSaldoInizioGG(pfAccount);
		writeOutput(SALDO+PIPE+(saldoIniziogg!=null?decimal4digitFormat.format(saldoIniziogg.doubleValue()):EMPTY)+CR+LF);
    }
               //metodo che recupera gli ordini e in coda assegna i listener
	private synchronized void initOrders() throws IOException{
		if(!initOrders){
			if(orderDataFormat==null){
	    		orderDataFormat=application.getDataFormat("Order");
	    	}
			OrdersFilterData ofd=new OrdersFilterData(null,null,null,null);
	    	try {
	    		ordersData=(UpdatableTableData)application.getOrderManager().search(ofd);
	    	} catch (Exception e) {
				e.printStackTrace();	
			}
    		for(int i=0;ordersData!=null && i<ordersData.getRowCount();i++){
    			writeOrderArrayData((ArrayData)ordersData.getRowData(i),false);
    		}
	    	// An empty table with format 7 replaces a failed search so update and insertRow can
	    	// work on ordersData.
	    	if(ordersData==null){
	    		ordersData=new UpdatableTableData(7,new ArrayData[0]);
	    	}
	    	application.getOrderManager().subscribeOrders(this,ofd);
	    	initOrders=true;
		}
	}

	/**
	 * Like initOrders, but sets isOrderHistory first so snapshot rows use the extended layout, and
	 * after each order writes its history synchronously. It shares the initOrders flag, so after O
	 * or OH the other command does nothing until stopOrders.
	 */
	private synchronized void initIstOrders() throws IOException {
		if(!initOrders){
			isOrderHistory=true;
			if(orderDataFormat==null){
	    		orderDataFormat=application.getDataFormat("Order");
	    	}
			OrdersFilterData ofd=new OrdersFilterData(null,null,null,null);
	    	try {
	    		ordersData=(UpdatableTableData)application.getOrderManager().search(ofd);
	    	} catch (Exception e) {
				e.printStackTrace();	
			}
    		for(int i=0;ordersData!=null && i<ordersData.getRowCount();i++){
    			ArrayData datum = (ArrayData) ordersData.getRowData(i);
    			writeOrderArrayData(datum, false);
    			// Field 0 is the order id used both as the history key and as the OH record's
    			// first field.
    			Number orderId = (Number)datum.getFieldValue(0);
    			if(orderId!=null){
                    try {
                    	OrderHistory[] details = application.getOrderManager().getSingleOrderHistory(orderId);
                    	writeOrderHistory(details, orderId);                    	
        			} catch (IWException e) {
        				e.printStackTrace();	
        			}
                }
    		}
	    	if(ordersData==null){
	    		ordersData=new UpdatableTableData(7,new ArrayData[0]);
	    	}
	    	application.getOrderManager().subscribeOrders(this,ofd);
	    	initOrders=true;
		}
		
	}
	

	/**
	 * Loads all forex orders with the ALL_FILTER_SEQUENCE filter, writes each as an OF record,
	 * keeps an empty format-23 table if the search failed and subscribes forexListener.
	 */
	private synchronized void initForexOrders() throws IOException{
		if(!initForexOrders){
			if(orderForexDataFormat==null){
	    		orderForexDataFormat=application.getDataFormat("OrderForex");
	    	}
			ForexOrdersFilterData ofd=new ForexOrdersFilterData(null,null,ForexOrdersFilterData.ALL_FILTER_SEQUENCE,null,null,null);			
	    	try {
	    		ordersDataForex=(UpdatableTableData)application.getForexOrderEntryManager().searchForexOrder(ofd);
	    	} catch (Exception e) {
				e.printStackTrace();	
			}
    		for(int i=0;ordersDataForex!=null && i<ordersDataForex.getRowCount();i++){
    			writeForexOrderArrayData((ArrayData)ordersDataForex.getRowData(i));
    		}
	    	if(ordersDataForex==null){
	    		ordersDataForex=new UpdatableTableData(23,new ArrayData[0]);
	    	}
	    	application.getForexOrderEntryManager().subscribeOrders(forexListener,ofd);
	    	initForexOrders=true;
		}
	}
	
	/**
	 * Loads the portfolio, for every account when flag is true or for the default account
	 * otherwise, writes each row as a P record and then subscribes; pfAccount is set here and
	 * filters later updates.
	 */
	private synchronized void initPortfolio(boolean flag){	
		if(!initPortfolio){
	    	if(portafoglioDataFormat==null){
	    		portafoglioDataFormat=application.getDataFormat("Portafoglio");
	    	}
	    	if(flag){
	    		portfolio=(UpdatableTableData)application.getPortafoglioManager().getAllPortafoglioData();
	    		pfAccount=null;
	    		if(portfolio==null)
	    			portfolio=new UpdatableTableData(9,new ArrayData[0]);
	    	}else{
	    		pfAccount = application.getUserSetup().getDefaultAccount();
	    		ArrayData[] pf = null;
	    		try {
					pf = application.getPortafoglioManager().getPortafoglioComposition(pfAccount, false);
				} catch (IWException e1) {
					e1.printStackTrace();
				}
	    		// A failed composition lookup is only printed and leaves an empty portfolio, so
	    		// the subscription still starts.
	    		portfolio=new UpdatableTableData(9, pf!=null ? pf : new ArrayData[0]);
	    	}
	    	for(int i=0;i<portfolio.getRowCount();i++){
	    		try {
					writePfArrayData((ArrayData)portfolio.getRowData(i));
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	application.getPortafoglioManager().subscribePortfoglio(this);
	    	initPortfolio=true;
		}
	}
	
	
	/**
	 * Loads the forex portfolio of the first forex account, writes each row as a PF record and
	 * subscribes forexListener.
	 */
	private synchronized void initForexPortfolio(){
		if(!initForexPortfolio){
			if(portafoglioForexDataFormat==null){
				portafoglioForexDataFormat=application.getDataFormat("PortafoglioForex");
				
			}
			String[] forexAccounts= application.getUserManager().getForexAccounts();
			if(forexAccounts!=null && forexAccounts.length>0){
				pfForexAccountId=forexAccounts[0];
			}else{
				forexAccounts=null;
			}		
			ArrayData[] arrayData=application.getForexOrderEntryManager().getPortafoglioComposition(pfForexAccountId);
	    	portfolioForex=new UpdatableTableData(22,arrayData!=null?arrayData:new ArrayData[0]);	    	
	    	for(int i=0;i<portfolioForex.getRowCount();i++){
	    		try {
					writeForexPfArrayData((ArrayData)portfolioForex.getRowData(i));
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	application.getForexOrderEntryManager().subscribePortfoglio(forexListener);
	    	initForexPortfolio=true;
		}
	}


	
	/**
	 * Routes an update by format id: 9 merges into the portfolio, 7 into the orders, 6 writes a
	 * ticker record and 5 a high/low record. Returns the matched row index, or -1 when nothing
	 * matched or the format was not handled.
	 */
	public int update(DataI dataUpdate, int keyIndex) {
		int row=-1;
		if(dataUpdate!=null && dataUpdate.getDataFormatId()==9){
			if(portfolio==null){
				portfolio=new UpdatableTableData(9,new ArrayData[0]);
			}
			// With pfAccount null every account passes; otherwise rows of other accounts are
			// ignored and -1 is returned.
			if(pfAccount==null || pfAccount.equals(dataUpdate.getFieldValue(1))){
				Object key =dataUpdate.getFieldValue(keyIndex);
				String instrumentId = (String)dataUpdate.getFieldValue(2);
				if(key!=null){
					row=portfolio.getRowNum(portafoglioDataFormat,key,keyIndex);				
					if(row!=-1){
						portfolio.updateRowData(portafoglioDataFormat,key,dataUpdate,keyIndex);
						Number pmc=(Number)dataUpdate.getFieldValue(4);
						Number qty=(Number)dataUpdate.getFieldValue(3);
						Number intradayPl=(Number)dataUpdate.getFieldValue(24);
						// Only changes to average price, quantity or intraday P/L are re-emitted;
						// other field changes update the cached row silently.
						if(pmc!=null  || qty!=null ||  intradayPl!=null){
							try {
								writePfArrayData((ArrayData)portfolio.getRowData(row));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// A null key or an unknown position is treated as new: it is inserted and the
				// table's last row is written.
				if(row==-1){
					insertRow(dataUpdate);
					try {
						writePfArrayData((ArrayData)portfolio.getRowData(portfolio.getRowCount()-1));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else if(ordersData!=null && dataUpdate!=null && dataUpdate.getDataFormatId()==7){
			Object key = dataUpdate.getFieldValue(0);
			if(key!=null){
				row=ordersData.getRowNum(orderDataFormat,key,keyIndex);
				if(row!=-1){
					ordersData.updateRowData(orderDataFormat,key,dataUpdate,0);
					// The status is read from the merged row, so a status received earlier still
					// allows output after a partial update.
					String status=(String)ordersData.getRowDataField(row,15);
					if(status!=null){
						try {
							writeOrderArrayData((ArrayData)ordersData.getRowData(row),true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}else if(dataUpdate!=null && dataUpdate.getDataFormatId()==6){
			try {
				writeTickerArrayData(dataUpdate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(dataUpdate!=null && dataUpdate.getDataFormatId()==5){
			try {
				writeHighLowData(dataUpdate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return row;
	}


	/**
	 * Adds a new portfolio row (format 9), creating the table if needed, or a new order (format 7)
	 * that is written at once and may trigger a history fetch.
	 */
	public void insertRow(DataI data) {
		if(data.getDataFormatId()==9){
			String id = (String)data.getFieldValue(2);
			if(portfolio!=null){
				portfolio.insertRowData(portafoglioDataFormat,false,data);
			} else {
					portfolio=new UpdatableTableData(9,new ArrayData[]{(ArrayData)data});
			}
		}else if(data.getDataFormatId()==7){
			int row=ordersData.insertRowData(orderDataFormat,true,data);
			if(row>=0){
				try {
					writeOrderArrayData((ArrayData)ordersData.getRowData(row),true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}


	/**
	 * Applies each row with key index 0 and returns true only when every row matched at an index
	 * above 0, so a match at row 0 also yields false.
	 */
	public boolean update(TableDataI data) {
		boolean result=true;
		for(int i=0;i<data.getRowCount(); i++){
			int row = update(data.getRowData(i),0);
			result =result && row>0;
		}
		return result;
	}


	/**
	 * Always reports this listener as valid to the managers.
	 */
	public boolean isValidListener() {
		return true;
	}
	
	
	/**
	 * Writes an order as "O|" followed by id, number, symbol, date, time, side, status, quantity,
	 * price, executed quantity, executed price and cancel status, 12 fields; the extended layout
	 * inserts modify status before cancel status and appends 12 more, 25 in all. Null prices print
	 * "0", other null fields stay empty, and rows without a status write nothing.
	 */
	protected void writeOrderArrayData(ArrayData ordRow, boolean writeHistory) throws IOException {
		String status=(String)ordRow.getFieldValue(15);
    	if(status!=null){
    		StringBuffer sb=new StringBuffer(ORDERS+PIPE);
    		Number ordId=(Number)ordRow.getFieldValue(0);
    		Number num=(Number)ordRow.getFieldValue(1);
    		String symbol=(String)ordRow.getFieldValue(5);
    		Number date=(Number)ordRow.getFieldValue(2);
    		String sign=(String)ordRow.getFieldValue(3);
    		Number qty=(Number)ordRow.getFieldValue(11);
    		Number prc=(Number)ordRow.getFieldValue(9);
    		Number exeQty=(Number)ordRow.getFieldValue(12);
    		Number exePrc=(Number)ordRow.getFieldValue(26);
    		String modStatus=(String)ordRow.getFieldValue(37);
    		String cancStatus=(String)ordRow.getFieldValue(16);
    		
    		//per isti
    		String alias=(String)ordRow.getFieldValue(39);
    		String account=(String)ordRow.getFieldValue(24);
    		String isin=(String)ordRow.getFieldValue(7);
    		String mkt=(String)ordRow.getFieldValue(25);
    		String timePar=(String)ordRow.getFieldValue(20);
    		Number expiryDate=(Number)ordRow.getFieldValue(13);
    		String pricePar=(String)ordRow.getFieldValue(19);
    		String qtyPar=(String)ordRow.getFieldValue(18);
    		String trigParam=(String)ordRow.getFieldValue(22);
    		Number trigPrice=(Number)ordRow.getFieldValue(21);
    		String title=(String)ordRow.getFieldValue(6);
    		String currency=(String)ordRow.getFieldValue(10);
    		
    		
    		sb.append((ordId!=null?ordId.toString():EMPTY)+PIPE);
    		sb.append((num!=null?num.toString():EMPTY)+PIPE);
    		sb.append((symbol!=null?symbol:EMPTY)+PIPE);
    		// The same timestamp fills two fields, formatted once with the application's date
    		// format and once with its long time format.
    		sb.append((date!=null?dateFormat.format(new Date(date.longValue())):EMPTY)+PIPE);
    		sb.append((date!=null?timeFormat.format(new Date(date.longValue())):EMPTY)+PIPE);
    		sb.append((sign!=null?sign:EMPTY)+PIPE);
    		sb.append((status!=null?status:EMPTY)+PIPE);
    		sb.append((qty!=null?qty.toString():EMPTY)+PIPE);
    		sb.append((prc!=null?decimal9digitFormat.format(prc.doubleValue()):"0")+PIPE);
    		sb.append((exeQty!=null?exeQty.toString():EMPTY)+PIPE);
    		sb.append((exePrc!=null?decimal9digitFormat.format(exePrc.doubleValue()):"0")+PIPE);
    		if(isOrderHistory || isIstitutional)  
    			sb.append((modStatus!=null?modStatus:EMPTY)+PIPE);
    		sb.append((cancStatus!=null?cancStatus:EMPTY)+PIPE);
    		
    		if(isOrderHistory || isIstitutional){//se e' istituzionale aggiungo questi campi
    			sb.append((account!=null?account:EMPTY)+PIPE);
    			sb.append((alias!=null?alias:EMPTY)+PIPE);
    			sb.append((isin!=null?isin:EMPTY)+PIPE);
    			sb.append((mkt!=null?mkt:EMPTY)+PIPE);
    			sb.append((timePar!=null?timePar:EMPTY)+PIPE);
    			sb.append((expiryDate!=null?dateFormat.format(new Date(expiryDate.longValue())):EMPTY)+PIPE);
    			sb.append((pricePar!=null?pricePar:EMPTY)+PIPE);
    			sb.append((qtyPar!=null?qtyPar:EMPTY)+PIPE);
    			sb.append((trigParam!=null?trigParam:EMPTY)+PIPE);
    			sb.append((trigPrice!=null?decimal9digitFormat.format(trigPrice.doubleValue()):EMPTY)+PIPE);
    			sb.append((title!=null?title:EMPTY)+PIPE);
    			sb.append((currency!=null?currency:EMPTY)+PIPE);
    		}  		
    		sb.append(CR);
    		sb.append(LF);
    		writeOutput(sb.toString());
    		// Only for extended layouts and statuses TEX or PEX, and only when the caller asks for
    		// history; the fetch runs on its own thread so the calling update callback does not
    		// wait for it.
    		if(writeHistory && status!=null && (isOrderHistory || isIstitutional) && (status.equals("TEX") || status.equals("PEX"))){
    			Runnable runnable = new OrderHistoryRunnable(ordId);
    			Thread subThread = new Thread (runnable);
    			subThread.start();            			
    		} 		
    	}
	}
	
	/**
	 * Fetches one order's history on a separate thread and writes it; lookup and write failures
	 * are only printed.
	 */
	public class OrderHistoryRunnable implements Runnable{
		
		final Number order_id;
		
		public OrderHistoryRunnable(Number id){
			order_id=id;
		}
		
        public void run() {
            if(order_id!=null){
               try {
                	OrderHistory[] details = application.getOrderManager().getSingleOrderHistory(order_id);
                	writeOrderHistory(details, order_id);                    	
    			} catch (IWException e) {
    				e.printStackTrace();	
    			} catch (IOException e) {
    				e.printStackTrace();
    			}                            	
            }            	
        }
    }
	
	/**
	 * Writes one "OH|" record per history event with order id, date, time, event id, quantity,
	 * price, exchange rate and execution id; quantity and execution id are truncated by intValue,
	 * so 10.7 prints 10, and null price or rate print "0".
	 */
	protected void writeOrderHistory(OrderHistory[] details, Number orderId) throws IOException{
		for(int i=0;details!=null && i<details.length;i++){
			StringBuffer sb=new StringBuffer(ORDERS_HISTORY+PIPE);
			Number date=details[i].getDate();
			String event_id=details[i].getEventId();
			Number qty=details[i].getQty();
			Number prc=details[i].getPrc();
			Number exchange = details[i].getExchange_rate();
    		Number exeId = details[i].getExecution_id();
    		sb.append((orderId!=null?orderId.toString():EMPTY)+PIPE);
    		sb.append((date!=null?dateFormat.format(new Date(date.longValue())):EMPTY)+PIPE);
    		sb.append((date!=null?timeFormat.format(new Date(date.longValue())):EMPTY)+PIPE);
    		sb.append((event_id!=null?event_id:EMPTY)+PIPE);
    		sb.append((qty!=null? qty.intValue():EMPTY)+PIPE);
    		sb.append((prc!=null?decimal9digitFormat.format(prc.doubleValue()):"0")+PIPE);
    		sb.append((exchange!=null?decimal5digitFormat.format(exchange.doubleValue()):"0")+PIPE);
    		sb.append((exeId != null? exeId.intValue():EMPTY)+PIPE);
    		sb.append(CR);
    		sb.append(LF);
    		writeOutput(sb.toString());
		}
	}
	
	/**
	 * Writes one "E|" record per execution row, using the caller's symbol for every row, with
	 * amounts and commissions at four decimals and null numbers as "0".
	 */
	protected void writeExecutedDetail(ArrayTableData details, String symbol) throws IOException{
		for(int i=0;details!=null && i<details.getRowCount();i++){
			DataI d = details.getRowData(i);
			StringBuffer sb=new StringBuffer("E"+PIPE);
			Number ordId=(Number)d.getFieldValue(0);
    		Number date=(Number)d.getFieldValue(1);
    		Number exeQty=(Number)d.getFieldValue(6);
    		Number exePrc=(Number)d.getFieldValue(3);
    		Number exchange = (Number)d.getFieldValue(4);
    		Number ammount = (Number)d.getFieldValue(7);
    		Number commissioni=(Number)d.getFieldValue(8);
    		
    		sb.append((ordId!=null?ordId.toString():EMPTY)+PIPE);
    		sb.append((symbol!=null?symbol:EMPTY)+PIPE);
    		sb.append((date!=null?dateFormat.format(new Date(date.longValue())):EMPTY)+PIPE);
    		sb.append((date!=null?timeFormat.format(new Date(date.longValue())):EMPTY)+PIPE);
    		sb.append((exeQty!=null?exeQty.toString():EMPTY)+PIPE);
    		sb.append((exePrc!=null?decimal9digitFormat.format(exePrc.doubleValue()):"0")+PIPE);
    		sb.append((exchange!=null?decimal5digitFormat.format(exchange.doubleValue()):"0")+PIPE);
    		sb.append((ammount!=null?decimal4digitFormat.format(ammount.doubleValue()):"0")+PIPE);
    		sb.append((commissioni!=null?decimal4digitFormat.format(commissioni.doubleValue()):"0")+PIPE);
    		sb.append(CR);
    		sb.append(LF);
    		writeOutput(sb.toString());
		}
	}
	
	/**
	 * Writes "HL|symbol|id|high|low|volume|open|" only when the id and at least one of the four
	 * values are present; the symbol is empty for ids not in instrIdToSymbols.
	 */
	protected void writeHighLowData(DataI data)throws IOException{
		String instrumentId=(String)data.getFieldValue(0);
		Number high=(Number)data.getFieldValue(25);
		Number low=(Number)data.getFieldValue(24);
		Number openPrc=(Number)data.getFieldValue(21);
		Number vol=(Number)data.getFieldValue(29);    		
		if(instrumentId!=null && (high!=null || low!=null || openPrc!=null || vol!=null)){
			String symbol=(String)instrIdToSymbols.get(instrumentId);
			StringBuffer sb=new StringBuffer(HIGH_LOW+PIPE);
			sb.append((symbol!=null?symbol:EMPTY)+PIPE);
			sb.append(instrumentId+PIPE);
			sb.append((high!=null?decimal9digitFormat.format(high):EMPTY)+PIPE);
			sb.append((low!=null?decimal9digitFormat.format(low):EMPTY)+PIPE);
			sb.append((vol!=null?vol.toString():EMPTY)+PIPE);
			sb.append((openPrc!=null?decimal9digitFormat.format(openPrc):EMPTY)+PIPE);
			sb.append(CR);
			sb.append(LF);
			writeOutput(sb.toString());
		}
	}
	
	/**
	 * Writes "S|symbol|id|last|time|volume|ask|bid|askQty|bidQty|" when at least one of the seven
	 * values is present; quantities use the four-decimal format and prices the nine-decimal one.
	 */
	protected void writeTickerArrayData(DataI ticker)throws IOException{
    	String instrumentId=(String)ticker.getFieldValue(1);
    	Number last=null;
    	Number time=null;
    	Number vol=null;
    	Number askPrc=null;
    	Number askQty=null;
    	Number bidPrc=null;
    	Number bidQty=null;
    	if(instrumentId!=null){
    		StringBuffer sb=new StringBuffer("S"+PIPE);
    		String symbol=(String)instrIdToSymbols.get(instrumentId);
    		last=(Number)ticker.getFieldValue(3);
    		time=(Number)ticker.getFieldValue(2);
    		vol=(Number)ticker.getFieldValue(4);
    		askPrc=(Number)ticker.getFieldValue(9);
    		askQty=(Number)ticker.getFieldValue(10);
    		bidPrc=(Number)ticker.getFieldValue(8);
    		bidQty=(Number)ticker.getFieldValue(7);
    		if(last!=null || time!=null || vol!=null || askPrc!=null || bidPrc!=null || askQty!=null || bidQty!=null){
    			sb.append((symbol!=null?symbol:EMPTY)+PIPE);
    			sb.append(instrumentId+PIPE);
    			sb.append((last!=null?decimal9digitFormat.format(last):EMPTY)+PIPE);
    			sb.append((time!=null?timeFormat.format(new Date(time.longValue())):EMPTY)+PIPE);
    			sb.append((vol!=null?vol.toString():EMPTY)+PIPE);
    			sb.append((askPrc!=null?decimal9digitFormat.format(askPrc):EMPTY)+PIPE);
    			sb.append((bidPrc!=null?decimal9digitFormat.format(bidPrc):EMPTY)+PIPE);

				sb.append((askQty!=null?decimal4digitFormat.format(askQty):EMPTY)+PIPE);
				sb.append((bidQty!=null?decimal4digitFormat.format(bidQty):EMPTY)+PIPE);

    			sb.append(CR);
    			sb.append(LF);
    			writeOutput(sb.toString());
    		}
    	}
    }
	
	
	/**
	 * Writes "P|position|symbol|id|name|qty|avgPrice|intradayPL|dossier|"; a missing intraday P/L
	 * prints "0" while other missing fields stay empty.
	 */
	protected void writePfArrayData(ArrayData pfRow) throws IOException{
		StringBuffer sb=new StringBuffer(PORTFOLIO+PIPE);
		String instrumentId = (String)pfRow.getFieldValue(2);
		Number pmc = (Number)pfRow.getFieldValue(4);
		Number positionId=(Number)pfRow.getFieldValue(0);
		Number qty=(Number)pfRow.getFieldValue(3);
		String symbol=(String)pfRow.getFieldValue(6);
		String name=(String)pfRow.getFieldValue(12);
		Number intradayPl=(Number)pfRow.getFieldValue(24);
		String dossier = (String)pfRow.getFieldValue(1);
		
		sb.append((positionId!=null?positionId.toString():EMPTY)+PIPE);
		sb.append((symbol!=null?symbol:EMPTY)+PIPE);
		sb.append((instrumentId!=null?instrumentId:EMPTY)+PIPE);
		sb.append((name!=null?name:EMPTY)+PIPE);
		sb.append((qty!=null?qty.toString():EMPTY)+PIPE);
		sb.append((pmc!=null?decimal9digitFormat.format(pmc.doubleValue()):EMPTY)+PIPE);
		sb.append((intradayPl!=null?decimal4digitFormat.format(intradayPl.doubleValue()):"0")+PIPE);
		sb.append((dossier!=null?dossier.toString():EMPTY)+PIPE);
		
		sb.append(CR);
		sb.append(LF);
		writeOutput(sb.toString());
    }
	
	/**
	 * Writes "SF|symbol|id|time|ask|bid|askQty|bidQty|", but only when time, ask or bid is
	 * present; an update carrying quantities alone writes nothing.
	 */
	protected void writeForexPriceArrayData(DataI forexPrice)throws IOException{
		String instrumentId=(String)forexPrice.getFieldValue(0);
		if(instrumentId!=null){
    		StringBuffer sb=new StringBuffer("SF"+PIPE);
    		String symbol=(String)fInstrIdToFSymbols.get(instrumentId);
    		Number time=(Number)forexPrice.getFieldValue(13);
    		Number askPrc=(Number)forexPrice.getFieldValue(12);
    		Number askQty=(Number)forexPrice.getFieldValue(11);
    		Number bidPrc=(Number)forexPrice.getFieldValue(9);
    		Number bidQty=(Number)forexPrice.getFieldValue(10);
    		if(time!=null || askPrc!=null ||  bidPrc!=null){
    			sb.append((symbol!=null?symbol:EMPTY)+PIPE);
    			sb.append(instrumentId+PIPE);
    			sb.append((time!=null?timeFormat.format(new Date(time.longValue())):EMPTY)+PIPE);    			
    			sb.append((askPrc!=null?decimal9digitFormat.format(askPrc):EMPTY)+PIPE);
    			sb.append((bidPrc!=null?decimal9digitFormat.format(bidPrc):EMPTY)+PIPE);
    			sb.append((askQty!=null?decimal4digitFormat.format(askQty):EMPTY)+PIPE);
    			sb.append((bidQty!=null?decimal4digitFormat.format(bidQty):EMPTY)+PIPE);
    			sb.append(CR);
    			sb.append(LF);
    			writeOutput(sb.toString());
    		}
    	}
	}
	
	/**
	 * Writes forex orders with the same 11 base fields as stock orders, reading them from other
	 * columns, with no cancel, extended or history fields; rows with a null status are skipped.
	 */
	protected void writeForexOrderArrayData(ArrayData forexOrdRow) throws IOException{
		String status=(String)forexOrdRow.getFieldValue(11);
		if(status!=null){
    		StringBuffer sb=new StringBuffer(ORDERS_FOREX+PIPE);
    		Number ordId=(Number)forexOrdRow.getFieldValue(0);
    		Number num=(Number)forexOrdRow.getFieldValue(1);
    		String symbol=(String)forexOrdRow.getFieldValue(5);
    		Number date=(Number)forexOrdRow.getFieldValue(2);
    		String sign=(String)forexOrdRow.getFieldValue(3);
    		Number qty=(Number)forexOrdRow.getFieldValue(10);
    		Number prc=(Number)forexOrdRow.getFieldValue(7);
    		Number exeQty=(Number)forexOrdRow.getFieldValue(8);
    		Number exePrc=(Number)forexOrdRow.getFieldValue(9);
    		
    		sb.append((ordId!=null?ordId.toString():EMPTY)+PIPE);
    		sb.append((num!=null?num.toString():EMPTY)+PIPE);
    		sb.append((symbol!=null?symbol:EMPTY)+PIPE);
    		sb.append((date!=null?dateFormat.format(new Date(date.longValue())):EMPTY)+PIPE);
    		sb.append((date!=null?timeFormat.format(new Date(date.longValue())):EMPTY)+PIPE);
    		sb.append((sign!=null?sign:EMPTY)+PIPE);
    		sb.append((status!=null?status:EMPTY)+PIPE);
    		sb.append((qty!=null?qty.toString():EMPTY)+PIPE);
    		sb.append((prc!=null?decimal9digitFormat.format(prc.doubleValue()):"0")+PIPE);
    		sb.append((exeQty!=null?exeQty.toString():EMPTY)+PIPE);
    		sb.append((exePrc!=null?decimal9digitFormat.format(exePrc.doubleValue()):"0")+PIPE);
    		sb.append(CR);
    		sb.append(LF);
    		writeOutput(sb.toString());
    	}
	}
	
	/**
	 * Writes "PF|" records with the same first seven fields as stock portfolio records but no
	 * dossier field.
	 */
	protected void writeForexPfArrayData(ArrayData forexPfRow) throws IOException{
		StringBuffer sb=new StringBuffer(PORTFOLIO_FOREX+PIPE);
		String instrumentId = (String)forexPfRow.getFieldValue(6);
		Number pmc = (Number)forexPfRow.getFieldValue(3);
		Number positionId=(Number)forexPfRow.getFieldValue(0);
		Number qty=(Number)forexPfRow.getFieldValue(2);
		String symbol=(String)forexPfRow.getFieldValue(7);
		String name=(String)forexPfRow.getFieldValue(13);
		Number intradayPl=(Number)forexPfRow.getFieldValue(4);
		
		sb.append((positionId!=null?positionId.toString():EMPTY)+PIPE);
		sb.append((symbol!=null?symbol:EMPTY)+PIPE);
		sb.append((instrumentId!=null?instrumentId:EMPTY)+PIPE);
		sb.append((name!=null?name:EMPTY)+PIPE);
		sb.append((qty!=null?qty.toString():EMPTY)+PIPE);
		sb.append((pmc!=null?decimal9digitFormat.format(pmc.doubleValue()):EMPTY)+PIPE);
		sb.append((intradayPl!=null?decimal4digitFormat.format(intradayPl.doubleValue()):"0")+PIPE);
    		
		sb.append(CR);
		sb.append(LF);
		writeOutput(sb.toString());
	}
	
	/**
	 * Detaches from portfolio updates and drops the cached table so the next P command reloads and
	 * rewrites the snapshot.
	 */
	public void stopPortfolio(){
		if(portfolio!=null){
			String[] composition =  new String[portfolio.getRowCount()];
			for(int i=0;i<composition.length;i++){
				composition[i] = (String)portfolio.getRowDataField(i,2);
			}
			application.getPortafoglioManager().removeListener( this);
		}
		portfolio=null;
		initPortfolio=false;
	}
	
	/**
	 * Detaches from order updates and clears isOrderHistory, so a later O uses the base layout
	 * unless the client is institutional.
	 */
	public void stopOrders(){
		if(initOrders){
			application.getOrderManager().removeListner(this);
		}
		initOrders=false;
		isOrderHistory=false;
	}
	
	/**
	 * Unsubscribes stock info for every id currently in instrumentIds and clears the flag so a
	 * later HL subscribes again.
	 */
	public synchronized void stopHighLow(){
		if(initHightLow){
			String[] array=new String[instrumentIds.size()];
			for(int i=0;i<instrumentIds.size();i++){
				array[i]=(String)instrumentIds.get(i);
			}
			application.getStockInfoManager().multipleUnsubscribe(array, this);
			initHightLow=false;
		}
	}
	/**
	 * With null, blank or "ALL" unsubscribes every streamed stock id and empties the maps;
	 * otherwise removes only the listed '?'-separated symbols that are streamed, using the same
	 * gap-and-compact scheme as initTicker.
	 */
	public synchronized void stopTicker(String symbols){
		
		if (symbols!=null && symbols.trim().length()!=0 && !symbols.equals(ALL)){//stop dello stream
			StringTokenizer st= new StringTokenizer(symbols,"?");
			Vector symbVect=new Vector();
			while (st.hasMoreTokens()){
				String s = st.nextToken();
				if (s!=null && s.trim().length()>0)
					symbVect.add(s.trim());    		
			}
			String[] idsArray = new String[symbVect.size()];
			int count=0;
			for(int i=0;i<symbVect.size();i++){
				String id=null;
				try{
					id=application.getStockAnagManager().getInstrumentIdFromSymbol((String)symbVect.get(i));
				}catch (Exception e) {
					e.printStackTrace();
					id=null;
				}
				if(id!=null && instrumentIds.contains(id)){
					count++;
					instrumentIds.remove(id);
					instrIdToSymbols.remove(id);
					idsArray[i]=id;
				}
			}
			
			if(idsArray.length!=0 && idsArray.length==count){
				application.getTickerPriceManager().mulipleUnsubscribe(idsArray,this);
				if(initHightLow)
					application.getStockInfoManager().multipleUnsubscribe(idsArray, this);
			}else if (count>0){
				String[] newIdsArray = new String[count];
				int j=0;
				for(int i=0;i<idsArray.length;i++){
					if(idsArray[i]!=null){
						newIdsArray[j]=idsArray[i];
						j++;
					}
				}
				if(newIdsArray.length>0){
					application.getTickerPriceManager().mulipleUnsubscribe(newIdsArray,this);
					if(initHightLow)
						application.getStockInfoManager().multipleUnsubscribe(newIdsArray, this);
					
				}
			}
		}else if(instrumentIds.size()>0){
			String[] array=new String[instrumentIds.size()];
			for(int i=0;i<instrumentIds.size();i++){
				array[i]=(String)instrumentIds.get(i);
			}
			// stopHighLow must run before the clear because it builds its unsubscribe list from
			// instrumentIds.
			application.getTickerPriceManager().mulipleUnsubscribe(array, this);
			if(initHightLow)
				stopHighLow();
			instrumentIds.clear();
			instrIdToSymbols.clear();
		}
	}
	
	
	/**
	 * Forex counterpart of stopTicker: null, blank or "ALL" drops every forex id, otherwise only
	 * the listed '$'-separated symbols that are streamed.
	 */
	public synchronized void stopForexPrice(String symbols){
		
		if (symbols!=null && symbols.trim().length()!=0 && !symbols.equals(ALL)){//stop dello stream
			StringTokenizer st= new StringTokenizer(symbols,"$");
			Vector symbVect=new Vector();
			while (st.hasMoreTokens()){
				String s = st.nextToken();
				if (s!=null && s.trim().length()>0)
					symbVect.add(s.trim());    		
			}
			String[] ids=new String[symbVect.size()];
			int count=0;
			for(int i=0;i<symbVect.size();i++){
				String id=null;
				try{
					id=application.getForexAnagManager().getInstrumentIdFromSymbol((String)symbVect.get(i));
				}catch (Exception e) {
					e.printStackTrace();
					id=null;
				}
				if(id!=null && forexInstrumentIds.contains(id)){
					forexInstrumentIds.remove(id);
					fInstrIdToFSymbols.remove(id);
					ids[i]=id;
					count++;
				}
			}
			if(ids.length>0 && ids.length==count){
				application.getForexAnagManager().unsubscribeForex(ids,forexListener);
			}else if (count>0){
				String[] newIdsArray = new String[count];
				int j=0;
				for(int i=0;i<ids.length;i++){
					if(ids[i]!=null){
						newIdsArray[j]=ids[i];
						j++;
					}
				}
				if(newIdsArray.length>0){
					application.getForexAnagManager().unsubscribeForex(newIdsArray,forexListener);
					
				}
			}
		}else if(forexInstrumentIds.size()>0){
			String[] array=new String[forexInstrumentIds.size()];
			for(int i=0;i<forexInstrumentIds.size();i++){
				array[i]=(String)forexInstrumentIds.get(i);
			}
			application.getForexAnagManager().unsubscribeForex(array, forexListener);
			
			forexInstrumentIds.clear();
			fInstrIdToFSymbols.clear();
		}
	}
	
	
	
	
	
	
	/**
	 * Detaches forexListener from forex order updates when the order stream was started and clears
	 * the flag.
	 */
	public void stopForexOrders(){
		if(initForexOrders){
			application.getForexOrderEntryManager().removeOrderListner(forexListener);
		}
		initForexOrders=false;
	}
	
	/**
	 * Drops the cached forex portfolio and clears the flag so a later start reloads it.
	 */
	public void stopForexPortfolio(){
		if(portfolioForex!=null){
			application.getForexOrderEntryManager().removeOrderListner(forexListener);
		}
		portfolioForex=null;
		initForexPortfolio=false;
	}
	
	/**
	 * With null or blank drops every book subscription; otherwise resolves each '?'-separated
	 * symbol and unsubscribes only ids that were in bookSubscriptionMap. The ids stay in
	 * instrumentIds.
	 */
	public synchronized void stopBook(String isins){
		if(isins==null || isins.length()==0){
			String[] array=bookSubscriptionMap.keySet().toArray(new String[0]);
			application.getBookManager().multipleUnsubscribe(array, bookListener);
			bookSubscriptionMap.clear();
			System.out.println("Removed ALL Book Subscriptions!");
		}else{
			StockAnagManager anagManager = application.getStockAnagManager();
			ArrayList<String> idsToRemoveList = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(isins,"?");
			while (st.hasMoreTokens()){
				String symbol = st.nextToken();
				if (symbol!=null && symbol.trim().length()!=0){
					try{
						String id = anagManager.getInstrumentIdFromSymbol(symbol);
						if(bookSubscriptionMap.remove(id)!=null){							
                            idsToRemoveList.add(id);                        	                            
                            System.out.println("Removed Book Subscription for "+symbol + " ["+id+"]");
						}						
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			}					
			if(idsToRemoveList.size()==0)
				return;
			String array[] = (String [])idsToRemoveList.toArray( new String[0] );
			application.getBookManager().multipleUnsubscribe(array, bookListener);
		}
		
	}
	
	
	/**
	 * Each stream is tested on its own, so one call can stop several: null, blank or "ALL" stops
	 * every stream, while "O", "PF", "OF", "HL", "?S1?S2", "$S1" or "L..." stop only their own.
	 * Ticker, book, high/low and forex price stops run on new threads, the rest on the caller's
	 * thread.
	 */
	public void stopStreaming(final String params){
		if(params==null || params.trim().length()==0 || params.equalsIgnoreCase(PORTFOLIO) || params.equalsIgnoreCase(ALL)){
			stopPortfolio();
		}
		if(params==null || params.trim().length()==0 || params.equalsIgnoreCase(ORDERS) || params.equalsIgnoreCase(ALL)){
			stopOrders();
		}
		// The whole parameter goes to stopLiquidita, which strips the leading L itself.
		if(params==null || params.trim().length()==0 || params.trim().startsWith("L") || params.equalsIgnoreCase(ALL)){
			stopLiquidita(params);
		}
		if(params==null || params.trim().length()==0 || params.equalsIgnoreCase(ALL)){
			Runnable runnable = new Runnable() {
				public void run() {
		        	stopTicker(null);
		        	stopBook(null);
		        }
		    };
		    Thread subThread = new Thread (runnable);
		    subThread.start();
		}else if (params!=null && params.trim().length()!=0 && params.startsWith(STOCK)){
			final String sss = params.substring(1,params.length());
				Runnable runnable = new Runnable() {
					public void run() {
						stopTicker(sss);
						stopBook(sss);
					}
				};
				Thread subThread = new Thread (runnable);
				subThread.start();
		}
		if(params!=null && params.equalsIgnoreCase(HIGH_LOW)){
			Runnable runnable = new Runnable() {
				public void run() {
					stopHighLow();
				}
			};
			Thread subThread = new Thread (runnable);
			subThread.start();
		}
		
		if(params==null || params.trim().length()==0 || params.equalsIgnoreCase(ALL)){
			Runnable runnable = new Runnable() {
				public void run() {
					stopForexPrice(null);
				}
			};
			Thread subThread = new Thread (runnable);
			subThread.start();
			
		}else if (params!=null && params.trim().length()!=0 && params.startsWith(FOREX)){
			final String sss = params.substring(1,params.length());
			Runnable runnable = new Runnable() {
				public void run() {
					stopForexPrice(sss);
				}
			};
			Thread subThread = new Thread (runnable);
			subThread.start();
		}
		
		
		if(params==null || params.trim().length()==0 || params.equalsIgnoreCase(ORDERS_FOREX) || params.equalsIgnoreCase(ALL)){
			stopForexOrders();
		}
		if(params==null || params.trim().length()==0 || params.equalsIgnoreCase(PORTFOLIO_FOREX) || params.equalsIgnoreCase(ALL)){
			stopForexPortfolio();
		}
		
	}
	/**
	 * Stops every stream and marks the manager as not initialized.
	 */
	public void disconnetStreaming() throws Exception{
		stopStreaming(ALL);
		isInitialized=false;
	}
	/**
	 * Single sink for every record and status line; IOExceptions from the consumer go back to the
	 * caller.
	 */
	protected void writeOutput(String outString) throws IOException {
		queueConsumer.write(outString);
	}
	
	/**
	 * Inner listener for forex prices, orders and portfolio; it reads and updates the outer
	 * object's forex tables and formats.
	 */
	public class ForexListener implements UpdateListener{

		/**
		 * Only forex portfolio rows (format 22) are inserted here, creating the table on first
		 * use.
		 */
		public void insertRow(DataI data) {
			if(data.getDataFormatId()==22){
				if(portfolioForex!=null){
					portfolioForex.insertRowData(portafoglioForexDataFormat,true,data);
				} else {
					portfolioForex=new UpdatableTableData(22,new ArrayData[]{(ArrayData)data});
				}
			}			
		}

		public boolean isValidListener() {
			return true;
		}

		/**
		 * Same aggregation as the outer update(TableDataI): true only when every row matched at an
		 * index above 0.
		 */
		public boolean update(TableDataI data) {
			boolean result= true;
			for(int i = 0;i<data.getRowCount();i++){
				int row = update(data.getRowData(i),0);
				result = result && row>0;
			}
			return result;
		}

		/**
		 * Format 21 writes a forex price, 23 merges or inserts a forex order and 22 merges or
		 * inserts a forex portfolio row; returns the row index or -1.
		 */
		public int update(DataI dataUpdate, int keyIndex) {
			int row=-1;
			if(dataUpdate!=null && dataUpdate.getDataFormatId()==21){
				try {
					writeForexPriceArrayData(dataUpdate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(ordersDataForex!=null && dataUpdate!=null && dataUpdate.getDataFormatId()==23){
				Object key = dataUpdate.getFieldValue(0);
				
				if(key!=null){
					row=ordersDataForex.getRowNum(orderForexDataFormat,key,keyIndex);
					if(row!=-1){
						ordersDataForex.updateRowData(orderForexDataFormat,key,dataUpdate,0);
						String status=(String)ordersDataForex.getRowDataField(row,11);
						if(status!=null){
							try {
								writeForexOrderArrayData((ArrayData)ordersDataForex.getRowData(row));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Unlike stock orders, unknown forex orders are inserted here and written at once.
				if(row==-1){
					row=ordersDataForex.insertRowData(orderForexDataFormat,true,dataUpdate);
					if(row>=0){
						try {
							writeForexOrderArrayData((ArrayData)ordersDataForex.getRowData(row));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}else if(portfolioForex!=null && dataUpdate!=null && dataUpdate.getDataFormatId()==22 && pfForexAccountId.equals(dataUpdate.getFieldValue(1))){
				Object key = dataUpdate.getFieldValue(keyIndex);
				
				if(key!=null){
					row=portfolioForex.getRowNum(portafoglioForexDataFormat,key,keyIndex);
					if(row!=-1){
						// Every matched forex portfolio update is re-emitted, without the field
						// checks used for stock positions.
						portfolioForex.updateRowData(portafoglioForexDataFormat,key,dataUpdate,keyIndex);
						try {
							writeForexPfArrayData((ArrayData)portfolioForex.getRowData(row));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if(row==-1){
					insertRow(dataUpdate);
					try {
						writeForexPfArrayData((ArrayData)portfolioForex.getRowData(portfolioForex.getRowCount()-1));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}			
			return row;
		}
		
	}
	
	
	/**
	 * Subscribes this object to the LIQUIDITY data table for each '?'-separated dossier, keyed by
	 * customer id and dossier; a token "ALL" subscribes a filter on the customer alone, and an
	 * empty list subscribes the default account. Each subscribed name is added to portfolios.
	 */
	private synchronized void initLiquidita(String portfolios) {
        DataTable liquidityDataTable = null;
		
		try {
			liquidityDataTable = (DataTable) application.getReduxControlCenter().getCityHall().getDataStore().getDataTable("LIQUIDITY");
		} catch (IWException e) {
			e.printStackTrace();
		}
        
        String customerId = null;
        int indexDDECustomerId = -1;

        // Only the presence of this attribute matters: without it customerId stays null in every
        // subscription key.
        if (liquidityDataTable.getTableMetaData().getAttribute("INDEXDDECUSTOMERID")!=null) {
            indexDDECustomerId = Integer.valueOf((String)liquidityDataTable.getTableMetaData().getAttribute("INDEXDDECUSTOMERID")).intValue();
            customerId = application.getUserManager().getCustomerId();
        }
        
        if (portfolios!=null && portfolios.trim().length()!=0) {
            StringTokenizer st = new StringTokenizer(portfolios,"?");
            while (st.hasMoreTokens()) {
                String portfolio = st.nextToken();
                if (portfolio!=null && portfolio.trim().length()!=0) {
                    try {
						// con ALL registro la chiamata in modo che mi restituisca
						// le tuple per tutti i dossier
						if ("ALL".equalsIgnoreCase(portfolio.trim())) {
							// The filter form on customer id alone returns rows for all of that
							// customer's dossiers.
							liquidityDataTable.subscribeFilter(new Object[] {customerId}, this);
						}
						else {
							liquidityDataTable.subscribe(new Object[] {customerId, portfolio.trim()}, this);
						}
                        this.portfolios.add(portfolio.trim());
					} catch (IWException e) {
						e.printStackTrace();
					}
                }
            }
        } else {
			String defaultDossier = application.getUserSetup().getDefaultAccount();
						
			try {
				liquidityDataTable.subscribe(new Object[] {customerId, defaultDossier}, this);
				this.portfolios.add(defaultDossier);
			} catch (IWException e) {
				e.printStackTrace();
			}
		}
        
    }
	
	
	/**
	 * With null, blank, "ALL" or a bare "L" removes every liquidity subscription; otherwise strips
	 * the leading character and unsubscribes each '?'-separated dossier, so "LD1?D2" drops D1 and
	 * D2.
	 */
	private void stopLiquidita(final String stopLiquidityParams) {
		DataTable liquidityDataTable = null;
		
		try {
			liquidityDataTable = (DataTable) application.getReduxControlCenter().getCityHall().getDataStore().getDataTable("LIQUIDITY");
		} catch (IWException e) {
			e.printStackTrace();
		}
		
		String customerId = application.getUserManager().getCustomerId();
		
		if (stopLiquidityParams==null || stopLiquidityParams.trim().length()==0 || stopLiquidityParams.equalsIgnoreCase(ALL) || stopLiquidityParams.trim().equalsIgnoreCase("L")) {
			try {
				liquidityDataTable.unsubscribe(this);
				portfolios.clear();
			} catch (IWException e) {
				e.printStackTrace();
			}
        } else {
            String params = stopLiquidityParams.substring(1,stopLiquidityParams.length());
            StringTokenizer st = new StringTokenizer(params,"?");
            while (st.hasMoreTokens()) {
                String portfolio = st.nextToken();
                if (portfolio!=null && portfolio.trim().length()!=0) {
                    try {
                        // con ALL mi ero registrato per farmi filtrare informazioni su tutti i dossier
                        if ("ALL".equalsIgnoreCase(portfolio.trim())) {
                            liquidityDataTable.unsubscribe(this);
                            portfolios.clear();
                            return;
                        }
						liquidityDataTable.unsubscribe(new Object[] {customerId, portfolio.trim()}, this);
                        portfolios.remove(portfolio.trim());
					} catch (IWException e) {
						e.printStackTrace();
					}
                }
            }
        }
		
	}
	
	/**
	 * Asynchronous table updates produce no output; liquidity records come only from
	 * update(DataTable, Object[]).
	 */
	@Override
	public void asyncUpdate(DataTable dataTable, Object[] values) {
		
	}
	
	/**
	 * Writes "L|" followed by values from index 1 onward, skipping values[0]; BigDecimals with
	 * more than six decimals are rounded half-up to six, so 1.23456789 prints 1.234568, and other
	 * values print through toString, with nulls left empty.
	 */
	protected void writeLiquidityArrayData(Object[] values) throws IOException {	
		StringBuffer sb=new StringBuffer(LIQUIDITA+PIPE);	
		for (int i=1;i<values.length;i++) {
			sb.append((values[i]==null?EMPTY:
				 (values[i] instanceof BigDecimal && ((BigDecimal) values[i]).scale() > 6 ? 
				 ((BigDecimal) values[i]).setScale(6, RoundingMode.HALF_UP) : values[i])) + PIPE);
		}
		sb.append(CR);
		sb.append(LF);
		writeOutput(sb.toString());
	}

	/***************** METODI INTERFACE DataTableListener APPLICATI DAL METODO subscribe PER LA RICEZIONE DEGLI UPDATE **********************************/
	public void update(DataTable dataTable, Object[] values) {

		// Rows from tables other than LIQUIDITY are ignored.
		if("LIQUIDITY".equalsIgnoreCase(dataTable.getTableMetaData().getId())){
			try {
				writeLiquidityArrayData(values);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Keyed multi-column updates are ignored; only the full-row update above writes liquidity
	 * records.
	 */
	public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
		
	}

	
	/**
	 * Single-column updates are ignored as well.
	 */
	public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
		
	}
	
	
	
	
}
