/*
 * Lets external programs drive the trading client: each public method is an entry point that
 * checks the session state kept here, then calls the Application managers to read chart series,
 * portfolio, order history and instrument records, or to place and delete orders. A caller must
 * first pass checkValidation, which records the caller's IP address, sets isActive and stores the
 * accepted profile id in externalPfId; confirmValidation and close then work on that state. Many
 * order and query methods need isActive and a signature equal, ignoring case, to externalPfId.
 * Order entry builds OrderEntryVerify records, sends them through the OrderEntryManager verify
 * calls, links the returned order ids into parent and child rows, stores them with an alias of
 * instrument field 1 plus the current time, and notifies an open ReduxDDEOrdersDispatcher window.
 * Query answers are written through PEIHelper as text, and failures are returned by
 * manageAppException as a "{code} description" string rather than thrown.
 */
package it.milevo.app.redux.application;

import it.milevo.app.charting.application.ExternalSeriesService;
import it.milevo.app.redux.application.bean.ClientStockSearchData;
import it.milevo.app.redux.application.dialog.DynamicOrderDataHelper;
import it.milevo.app.redux.application.manager.OrderEntryManager;
import it.milevo.app.redux.application.manager.OrderManager;
import it.milevo.app.redux.application.manager.PortafoglioManager;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.application.manager.UserManager;
import it.milevo.app.redux.application.net.PEICodes;
import it.milevo.app.redux.application.net.PEIException;
import it.milevo.app.redux.application.net.PEIHelper;
import it.milevo.app.redux.application.panel.DynamicOrdersPanel;
import it.milevo.app.redux.awt.tree.OrderTreeNode;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.OrderHistoryQueryData;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.app.redux.util.ValidationInteface;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 *  <p> Interfaccia esterna per altre applicazioni </p>
 *  <p> E usata attraverso interfaccie fisiche di comunicazione, così come
 *  implementate in altre classi </p>
 */
public class ReduxExternalInterface implements ValidationInteface {
	
	/** identificativo del caso TradeStation */
	protected final String TRADESTATION_ID						= "TRSTD"; 	

    /**
     * Shared application object; every manager, dialog, format and resource string used by this
     * class is reached through it.
     */
    private Application application;
    /**
     * Chart series service taken from the application in the constructor; the chart methods below
     * only hand it out or call it after the request-count and activation checks.
     */
    public ExternalSeriesService externalSeriesService;
    /**
     * Session flag: set only by checkValidation, and only true once both the user and the profile
     * checks succeed; close sets it back to false.
     */
    private boolean isActive = false;
    /**
     * Profile id accepted by the last successful checkValidation; signatures on trading and query
     * calls are compared against it, ignoring case.
     */
    protected String externalPfId = null;
    /**
     * Profile code for which chart data is refused even on an active session; it comes from the
     * redux.externalInterfaceCode system property, or "EXINT" when that property is absent.
     */
    protected String clientPfCod = null;

    /**
     * IP address of the caller that passed checkValidation; while it is set, checkValidation and
     * confirmValidation reject other addresses, and only close clears it.
     */
    private String firstIpAdress = null;
    /**
     * Upper bound on chart requests; the count is compared with a strict greater-than, so 500
     * calls are served and the 501st is refused.
     */
    private final int maxChartRequestCount = 500;
    /**
     * Shared by the four chart methods and incremented before any other check, so refused calls
     * also count; nothing in this class lowers it.
     */
    private int chartRequestCount = 0;
    /**
     * Listener handed to the stock info manager when getPortafoglio reads one price record per
     * portfolio row; it is unsubscribed right after each read.
     */
    private DummyUpdateListener mDummyListener = null;
    /**
     * Strict dd/MM/yyyy parser used for order validity and history dates; because lenient parsing
     * is off, a day 31 in a 30-day month is rejected instead of rolling into the next month.
     */
    private SimpleDateFormat mDateFormat = null;

    private AccountInfo[] mAccountsInfo = null;    // memorizza gli account info una volta sola.
    /**
     * Market codes accepted by getSelector, getAnagrafica and getAnagTitoli, keyed by column 0 of
     * the market table loaded in loadMarketsMaps.
     */
    private HashMap<String, String> mAvailabeMarkets = null;
    /**
     * Instrument types accepted by getAnagrafica and getAnagTitoli, keyed by column 0 of the type
     * table.
     */
    private HashMap<String, String> mAvailabeTypes = null;
    /**
     * Margin lookup for getSelector; unlike the other two maps it is keyed by column 1 of the
     * source rows and holds column 0 as the value, which getSelector parses as a Double.
     */
    private HashMap<String, String> mAvailableMargins = null;
    /**
     * Carriage return and line feed close every getLiquidity answer, also the empty one.
     */
    private final char CR = (char) 13;
    private final char LF = (char) 10;

    /**
     *  <p> Crea una nuova interfaccia esterna </p>
     *
     * @param  appl
     *            Application riferimento generale
     */
    public ReduxExternalInterface(Application appl) {
        // The series service is read from appl before the application field is set; both come from
        // the same argument, so the order does not matter.
        externalSeriesService = appl.getExternalSeriesService();
        application = appl;

        // Without the system property the refused chart profile defaults to "EXINT".
        clientPfCod = System.getProperty("redux.externalInterfaceCode");
        if (clientPfCod == null) {
            clientPfCod = "EXINT";
        }

        // Lenient mode is switched off once here, so every later parse through this shared
        // formatter stays strict.
        mDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        mDateFormat.setLenient(false);

        mDummyListener = new DummyUpdateListener();

		// carica le mappe con i dati delle anagrafiche
		loadMarketsMaps();
    }
    
    
    /**
    * Carica le mappe con i dati delle anagrafiche
    */
	private void loadMarketsMaps()
	{
		// Each map is created even when its source table is null, so later containsKey and get
		// calls find an empty map instead of null.
		mAvailabeMarkets = new HashMap<String, String>();
		String[][] markets = application.getStockAnagManager().getAllMarket();
		if(markets != null){
			for ( int i=0 ; i<markets.length; i++ )
				mAvailabeMarkets.put( markets[i][0], markets[i][1] );
		}
			
		mAvailabeTypes = new HashMap<String,String>();
		String[][] types = application.getStockAnagManager().getAllTypes();
		if(types != null)
		{
			for(int i = 0; i < types.length; i++)
				mAvailabeTypes.put(types[i][0],types[i][1]);			
		}

		mAvailableMargins = new HashMap<String,String>();
		String margins[][] = application.getStockAnagManager().getMarginiPanieri();
		if(margins != null)
		{
			for(int i = 0; i < margins.length; i++){
				// Reversed on purpose compared with the two loops above: the value given by the
				// caller to getSelector is looked up in column 1 and turned into the column 0
				// value.
				mAvailableMargins.put(margins[i][1],margins[i][0]);
			}
		}					
	}


    /**
     *  return ExternalSeriesService
     *  <p> Incrementa il contatore delle richieste di dati di chart</p>
     */
    public ExternalSeriesService getExternalSeriesService() {
        // Counted before the activation test, so calls made while inactive still use up the
        // 500-call budget shared with getSeries, getSeriesLimited and getForexSeries.
        chartRequestCount++;
        if ( chartRequestCount > maxChartRequestCount ) {
            if ( LoggingService.getDefaultLogger().isLoggingError() )
                LoggingService.getDefaultLogger().logError ( this, "getExternalSeriesService too many chart request" );

            return null;
        }

        // Short-circuit order matters: when isActive is false externalPfId may still be null, and
        // equals is never reached; when active, a profile equal to clientPfCod also gets the
        // warning dialog and null.
        if (!isActive || externalPfId.equals(clientPfCod)) {
            showUserWarning();
            return null;
        }

        return externalSeriesService;
    }


    /**
     *  <p> String </p>
     *  <p> Incrementa il contatore delle richieste di dati di chart</p>
     *
     * @param  ids
     * @param  options
     */
    public String getSeries(String[] ids,String[] options) {
        // Same gate as getExternalSeriesService: request number 501 and later return null with an
        // error log, without a dialog.
        chartRequestCount++;
        if ( chartRequestCount > maxChartRequestCount ) {
            if ( LoggingService.getDefaultLogger().isLoggingError() )
                LoggingService.getDefaultLogger().logError ( this, "getSeries too many chart request" );

            return null;
        }

        if (!isActive || externalPfId.equals(clientPfCod)) {
            showUserWarning();
            return null;
        }
        // The answer string is passed back unchanged from the series service.
        return externalSeriesService.getSeries(ids,options);
    }


    /**
     *  <p> String </p>
     *  <p> Incrementa il contatore delle richieste </p>
     *
     * @param  ids
     * @param  options
     * @param  limits
     */
    public String getSeriesLimited(String[] ids,String[] options, String[] limits) {
        // Same count and activation gate, then the limits array is forwarded with ids and options.
        chartRequestCount++;
        if ( chartRequestCount > maxChartRequestCount ) {
            if ( LoggingService.getDefaultLogger().isLoggingError() )
                LoggingService.getDefaultLogger().logError ( this, "getSeriesLimited too many chart request" );

            return null;
        }

        if (!isActive || externalPfId.equals(clientPfCod)) {
            showUserWarning();
            return null;
        }
         return externalSeriesService.getSeriesLimited(ids,options,limits);
    }


    /**
     *  Richiede i dati di un forex
     *
     * @param  ids
     * @param  options
     * @return       Stringa
     */
    public String getForexSeries(String[] ids,String[] options) {
        // Forex series share the chart budget; the logged text names getSeries, not this method.
        chartRequestCount++;
        if ( chartRequestCount > maxChartRequestCount ) {
            if ( LoggingService.getDefaultLogger().isLoggingError() )
                LoggingService.getDefaultLogger().logError ( this, "getSeries too many chart request" );
            return null;
        }

        if (!isActive || externalPfId.equals(clientPfCod)) {
            showUserWarning();
            return null;
        }
        return externalSeriesService.getForexSeries(ids,options);
    }



    /**
     *  Richiede l'account trader
     *
     * @return    The TradingAccount value
     */
    public Object getTradingAccount() {
        // Same activation and profile gate as the chart methods, but without touching the request
        // count.
        if (!isActive || externalPfId.equals(clientPfCod)) {
            showUserWarning();
            return null;
        }
        

        try {
            // Listing trading accounts needs the account-check option in the user setup; otherwise
            // a PEIException is raised and caught just below.
            if ( !(application.getUserSetup().isAccountCheck()) ) {
                PEIException ex = new PEIException(PEICodes.ERR_NOT_ALLOWED_TRACCOUNT);
                throw ex;
            }

            String[][] userAccounts = application.getUserManager().getTradeAccount();
            StringBuffer buffer = new StringBuffer();
            // Each account becomes "[col1,col0]" with no separator between entries; an empty
            // account table gives an empty string.
            for (int i = 0; i < userAccounts.length; i++) {
                buffer.append("[" + userAccounts[i][1] + "," + userAccounts[i][0] + "]");
            }
            return buffer.toString();

        } catch (PEIException ex) {
            // Unlike most methods here, errors come back as a one-element Integer array holding
            // the PEI code id, not as a manageAppException string, and no dialog is shown.
            return new Integer[]{ex.getErrorCodePEI().getId()};
        }
    }


    /**
     * Delegates straight to the application with no activation or signature test.
     */
    public boolean ccReconnectNewUser(String ccLogin) {
        return application.ccReconnectNewUser(ccLogin);
    }


    public Object insertTakeProfitAndStopLoss(String symbol, long quantity, String validityStr,
            double tpPrice,double slPrice,double tpPriceCond,double slPriceCond,String signature) {
        // Convenience overload: a null trading account makes the full method use the order
        // dispatcher's default account.
        return insertTakeProfitAndStopLoss(symbol,quantity,validityStr,tpPrice,slPrice,tpPriceCond,slPriceCond,null,signature);
    }

    /**
     * Implementazione di insertTakeProfitAndStopLoss
     * @return    Object
     * @param  slPrice
     * @param  signature
     * @param  validityStr
     * @param  quantity
     * @param  symbol
     * @param  tpPrice
     * @param  tpPriceCond
     * @param  slPriceCond
     * @param  trAccountId
     */
    public Object insertTakeProfitAndStopLoss(String symbol, long quantity, String validityStr,
            double tpPrice,double slPrice,double tpPriceCond,double slPriceCond,String trAccountId,String signature) {
        // Places a linked stop-loss and take-profit pair. The direction comes from the trigger
        // conditions: tpPriceCond above slPriceCond gives sign V, below gives C, equal is
        // rejected. A price of 0 selects ECO, a positive one LDP; trigger conditions must be
        // positive. Both orders are verified together, stored as a pair that points at each other,
        // and reported to the dispatcher. The result is a Number[] of the two ids, or an error
        // string.
        if( LoggingService.getDefaultLogger().isLoggingDebug() )
            LoggingService.getDefaultLogger().logDebug(ReduxExternalInterface.class,
                "insertTakeProfitAndStopLoss ---> symbol = "+symbol+
                " quantity = "+quantity+
                " validityStr = "+validityStr+
                " tpPrice = "+tpPrice+
                " slPrice = "+slPrice+
                " tpPriceCond = "+tpPriceCond+
                " slPriceCond = "+slPriceCond+
                " signature = "+signature);

		Long          click_time             =null;
		Long          rt   =null;		
		// Server time and last round trip are taken before any validation and later passed to
		// verifyMultipleOrders, so they describe when the call arrived, not when checks ended.
		click_time = application.getPerfomanceManager().getServerTime();
		rt = application.getPerfomanceManager().getLastRoundTrip();

		
        try {
            // Uses inline checks equivalent to checkIsActive and checkExternalPfId; a null
            // signature counts as an unknown interface.
            if (!isActive) {
                PEIException ex = new PEIException(PEICodes.ERR_DISABLE_INTFACE);
                throw ex;
            }

            if (signature == null || ! (signature.equalsIgnoreCase(externalPfId))) {
                PEIException ex = new PEIException(PEICodes.ERR_INTFACE_UNKNOWN);
                throw ex;
            }

            Date validity = null;
            String tpPriceParameter = null;
            String slPriceParameter = null;
            String qtyParameter = null;
            String sign = null;

            OrderEntryVerify[] verifyArray = new OrderEntryVerify[2];

            // The instrument row is looked up before the account checks, but a null row is only
            // rejected after them, so an account error is reported first.
            DataI anag = application.getStockAnagManager().getRowAnagFromSymbol(symbol);

            /* TrAccount management */
            String defaultTrAccount = application.getOrderEntryManager().getOrdersDispatcherAccount();
            // A default dispatcher account must exist even when an explicit account is given;
            // checkAccount applies the same rule for the other order methods.
            if (defaultTrAccount == null) {
                PEIException ex = new PEIException(PEICodes.ERR_MISSING_TRACCOUNT);
                throw ex;
            }

            // An explicit account needs the account-check option and must pass
            // validateTraderAccount; a blank string counts as no account.
            if (trAccountId != null && trAccountId.trim().length() != 0) {

                if ( !(application.getUserSetup().isAccountCheck()) ) {
                    PEIException ex = new PEIException(PEICodes.ERR_NOT_ALLOWED_TRACCOUNT);
                    throw ex;
                }

                boolean check = application.getOrderEntryManager().validateTraderAccount(trAccountId);
                if ( ! check ) {
                    PEIException ex = new PEIException(PEICodes.ERR_WRONG_TRACCOUNT);
                    throw ex;
                }
            }
            // Example: trAccountId " A1 " passes validation and is used as "A1"; null or "   "
            // falls back to the default account.
            String orderTrAccount = (trAccountId != null && trAccountId.trim().length() != 0) ? trAccountId.trim() : defaultTrAccount;
            if (anag == null) {
                PEIException ex = new PEIException(PEICodes.ERR_INCORRECT_SYMBOL);
                throw ex;
            }

            // Zero prices are allowed here and turned into ECO below; only negative prices fail.
            if (tpPrice < 0.0) {
                PEIException ex = new PEIException(PEICodes.ERR_INCORRECT_PRICE);
                throw ex;
            }

            if (slPrice < 0.0) {
                PEIException ex = new PEIException(PEICodes.ERR_INCORRECT_PRICE);
                throw ex;
            }

            // Trigger conditions must be strictly positive because they set the sign and each
            // order's trigger level.
            if (tpPriceCond <= 0.0) {
                PEIException ex = new PEIException(PEICodes.ERR_INCORRECT_TRIG_PRICE,"Wrong TP price condition");
                throw ex;
            }

            if (slPriceCond <= 0.0) {
                PEIException ex = new PEIException(PEICodes.ERR_INCORRECT_TRIG_PRICE,"Wrong SL price condition");
                throw ex;
            }

            // Quantity is a long and must be at least 1.
            if (quantity <= 0) {
                PEIException ex = new PEIException(PEICodes.ERR_INCORRECT_QUANTITY);
                throw ex;
            }

            // Validity is parsed with the application's date format, not mDateFormat; a blank or
            // null string keeps validity null, which later selects "VSC" instead of "VSD".
            if (validityStr != null && validityStr.trim().length() != 0) {
                if (validityStr != null && validityStr.trim().length() != 0) {
                    try {
                        validity = application.getDateFormat().parse(validityStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PEIException ex = new PEIException(PEICodes.ERR_DATE_INCORRECT);
                        throw ex;
                    }
                }
            }
            else {
                validity = null;
            }

            // Each leg picks its price parameter independently, so one leg can be ECO while the
            // other is LDP.
            if (tpPrice == 0.0) {
                tpPriceParameter = "ECO";
            }
            else {
                tpPriceParameter = "LDP";
            }

            if (slPrice == 0.0) {
                slPriceParameter = "ECO";
            }
            else {
                slPriceParameter = "LDP";
            }

            /** Default sign */
            boolean buy=false;
            // Example: tpPriceCond 110, slPriceCond 90 gives sign V and buy=false, so the stop leg
            // gets TRD1 and the take-profit leg TRD0; with 90 and 110 the sign is C and the
            // trigger types swap.
            if (tpPriceCond > slPriceCond) {
                sign = "V";
                buy=false;
            }
            else if (tpPriceCond < slPriceCond) {
               sign = "C";
               buy=true;
            }
            else {
                PEIException ex = new PEIException(PEICodes.ERR_TP_SL_INCORRECT);
                throw ex;
            }

            // The signature already matched externalPfId above, so here it is only upper-cased
            // before being stored on both orders.
            if (signature == null) {
                signature = "EXINT";
            }
            else {
                signature = signature.toUpperCase();
            }

            // Entry 0 is the stop-loss leg: slPrice and slPriceCond, with visible quantity 0L and
            // no quantity parameter.
            verifyArray[0] = new OrderEntryVerify((String)anag.getFieldValue(0),
                                                  sign, quantity, slPrice,
                                                  validity, qtyParameter, slPriceParameter,
                                                  (validity == null) ? "VSC" : "VSD",
                                                  null, 0L, slPriceCond, buy ? "TRD0" : "TRD1",
                                                  orderTrAccount, signature);
            // Entry 1 is the take-profit leg, built the same way from tpPrice and tpPriceCond.
            verifyArray[1] = new OrderEntryVerify((String)anag.getFieldValue(0),
                                                  sign, quantity, tpPrice,
                                                  validity, qtyParameter, tpPriceParameter,
                                                  (validity == null) ? "VSC" : "VSD",
                                                  null, 0L, tpPriceCond, buy ? "TRD1" : "TRD0",
                                                  orderTrAccount, signature);
            OrderEntryManager oemanager = application.getOrderEntryManager();
            VerifyOrderResult[] results = null;
			// Both legs are verified in one call with parameter "0" and the captured timing; a
			// null result is reported as a client cancellation.
			results = oemanager.verifyMultipleOrders(null, anag, verifyArray, "0",  true, click_time, rt);
               if (results == null) throw new PEIException(PEICodes.ERR_CLIENT_CANC);

            Number[] ordersIdResult = new Number[results.length];
            Number[][] orderNums = new Number[results.length][2];

            // The code reads results[0] and results[1] as the stop and take outcomes; each row
            // holds its own id and the negated id of its partner. Example: ids 501 and 502 give
            // rows {501,-502} and {502,-501}.
            orderNums[0][0] = results[0].getOrderId();
            orderNums[0][1] = new Long(results[1].getOrderId().longValue()*-1);
            
            orderNums[1][0] = results[1].getOrderId();
            orderNums[1][1] = new Long(results[0].getOrderId().longValue()*-1);

            // Only the positive own ids are returned to the caller, in the same order as the legs.
            for (int i = 0; i < results.length; i++) {
            	ordersIdResult[i] = orderNums[i][0];
            }

            /** Auto-generated alias */
            Date d = new Date(System.currentTimeMillis());
            // The alias is instrument field 1 plus the current time in the application's
            // month-time format, shared by both legs.
            String date = application.getMonthTimeFormat().format(d);
            String alias = ""+anag.getFieldValue(1)+" "+date;
            // Storing the linked pair can fail without an exception; a false result becomes
            // ERR_DB_ERROR, and the dispatcher is not notified then.
            boolean insert = application.getOrderEntryManager().insertMultipleOrders(orderNums, alias);
            if (!insert)
                throw new PEIException(PEICodes.ERR_DB_ERROR);

            /* Segnala gli ordini inseriti al dispatcher, se presente */
            Vector vect = application.getWindowsManager().getWindowByClass("it.milevo.app.redux.application.ReduxDDEOrdersDispatcher");
            // Only the first dispatcher window found by class name is notified; with none open the
            // orders are still placed.
            ReduxDDEOrdersDispatcher dispacher = null;

            if (vect.size() > 0) {
                dispacher = (ReduxDDEOrdersDispatcher)vect.elementAt(0);
            }
            // Each leg is reported with the shared sign and quantity but its own price, price
            // parameter and id.
            if (dispacher != null) {
                dispacher.orderReceived(symbol, sign, quantity, slPrice,slPriceParameter, (Number)ordersIdResult[0]);
                dispacher.orderReceived(symbol, sign, quantity, tpPrice,tpPriceParameter, (Number)ordersIdResult[1]);
            }
            return ordersIdResult;
        } catch (PEIException ex) {
            // Known validation failures become an error string; ERR_DISABLE_INTFACE and
            // ERR_INTFACE_UNKNOWN also show a dialog.
            return manageAppException(ex);
        } catch (Exception ex) {
			/* Unhandled exception */
	        String errstr = application.getResourseError(application.getExceptionCode(ex));
	        // Any other exception is wrapped as ERR_GENERIC_ERROR with the resource text for its
	        // exception code, so no exception reaches the external caller.
	        return manageAppException(new PEIException(PEICodes.ERR_GENERIC_ERROR, errstr));
        }
    }



    public Object insertOrderAdvanced(String symbol, String sign, long quantity,
            double price, double trigerPrice, String validityStr, double stopLoss,
            double takeProfit, String signature) {
        // Without a trading account, visible quantity 0, no trigger type and no time-and-sale
        // flag; insertOrderComplete does the work.
        return insertOrderComplete(symbol,sign,quantity,0,price,null,trigerPrice,validityStr,stopLoss,takeProfit,null,null,signature);
    }

    /**
     *  <p> Object; inserisce un ordine avanzato</p>
     *
     * @param  symbol
     *            java.lang.String id titolo
     * @param  sign
     *            java.lang.String segno
     * @param  quantity
     *            long quantita
     * @param  price
     *            double prezzo
     * @param  trigerPrice
     *            double prezzo trigger
     * @param  validityStr
     *            java.lang.String Data validita
     * @param  stopLoss
     *            double Stop Loss
     * @param  takeProfit
     *            double Take Profit
     * @param  trAccountId
     *            java.lang.String trading account
     * @param  signature
     *            java.lang.String DDE id
     * @return    Object
     */
    public Object insertOrderAdvanced(String symbol, String sign, long quantity,
            double price, double trigerPrice, String validityStr, double stopLoss,
            double takeProfit, String trAccountId ,String signature) {
        // Same delegation but with an explicit trading account, which checkAccount validates.
        return insertOrderComplete(symbol,sign,quantity,0,price,null,trigerPrice,validityStr,stopLoss,takeProfit,trAccountId,null,signature);
    }



    /**
     * Cancella un ordine
     * @param orderId possibile identificativo di ordine
     */
    public void deleteOrder(Number orderId,String signature){

        // Deletion runs only when goTrade accepts the signature; otherwise goTrade has already
        // shown a dialog and the call silently returns.
        if (goTrade(signature)) {
            application.getOrderEntryManager().deleteOrder(orderId);
        }
    }



    /**
     *  <p> Object; cancella tutti gli ordini</p>
     *  <p> Se tutti i campi sono null, elimina tutti gli ordini</p>
     *
     * @param  shortName
     *            java.lang.String short name
     * @param  market
     *            java.lang.String mercato
     * @param  dossier
     *            java.lang.String id dossier
     * @param  signature
     *            java.lang.String id DDE
     * @return    Object
     */
    public Object deleteAllOrders(String shortName,String market,String dossier,String signature){

        // Stays null when goTrade refuses the signature or no cached order matches, so the caller
        // cannot tell those two cases apart from the result.
        Number[] ordersDeleted = null;

        try{

            // Returns false when goTrade refuses the signature and throws when both shortName and
            // market are given; only then is the cached order table scanned.
            if (isValidDeleteAllOrdersInputParamater(shortName, market, signature)) {
                UpdatableTableData data = null;
                ArrayList<Number> tmlListOrderId = new ArrayList<Number>();
                // Works on the order manager's cached table, not a fresh server read.
                data = application.getOrderManager().getCachedOrders();
                if (data != null) {
                    for (int i = 0; i < data.getRowCount(); i++) {
                        DataI d = data.getRowData(i);
                        String status = (String)d.getFieldValue(15);
                        String symbolData = (String)d.getFieldValue(5);
                        String marketData = (String)d.getFieldValue(25);
                        String dossierData = (String)d.getFieldValue(24);
                        // Only orders in status ACS, ACM, PND or WAI are candidates; other
                        // statuses are skipped whatever the filters say.
                        if (status.equals("ACS") || status.equals("ACM") ||
                            status.equals("PND") || status.equals("WAI")) {
                            // Each filter is ignored when null or empty and otherwise matched
                            // ignoring case; with no filters at all every candidate order is
                            // deleted.
                            if ((shortName==null || shortName.equalsIgnoreCase("") || (symbolData.equalsIgnoreCase(shortName))) &&
                                (market == null || market.equalsIgnoreCase("") || marketData.equalsIgnoreCase(market)) &&
                                (dossier == null || dossier.equalsIgnoreCase("") || dossier.equalsIgnoreCase(dossierData)))
                                tmlListOrderId.add((Number)d.getFieldValue(0));
                        }
                    }
                }

                // All matching ids go in one deleteOrders call, and the same ids are returned.
                if (tmlListOrderId.size() > 0){
                    application.getOrderEntryManager().deleteOrders((Number[])tmlListOrderId.toArray(new Number[tmlListOrderId.size()]));
                    ordersDeleted = (Number[])tmlListOrderId.toArray(new Number[tmlListOrderId.size()]);
                }
            }
            // On success the deleted ids are returned as Number[]; a PEIException from the
            // parameter check becomes an error string.
            return ordersDeleted;
        }
        catch (PEIException ex) {
            return manageAppException(ex);
        }

    }




    /**
     * ritorna l'instrument id corrispondente al ric di un titolo
     * @param ric ric del titolo
     * @return String
     */
    public String getInstrumentIdFromRic(String ric){
        // Needs an active session but no signature; when inactive the user warning is shown and
        // null returned.
        if(isActive){
            return application.getStockAnagManager().getInstrumentIdFromSymbol(ric);
        }
        else{
            showUserWarning();
            return null;
        }
    }




    /**
     * @param  pfId
     *            java.lang.String id portfolio
     * @return    boolean
     */
    private boolean goTrade(String pfId) {
        if( LoggingService.getDefaultLogger().isLoggingDebug() )
            LoggingService.getDefaultLogger().logDebug(ReduxExternalInterface.class,"goTrade ---> pfId = "+pfId+" externalPfId = " + externalPfId);

        // Shared gate for deleteOrder and deleteAllOrders: returns true only for an active session
        // and a signature equal to externalPfId ignoring case, and shows the matching dialog in
        // each refusing case.
        if (!isActive) {
            showUserWarning();
            return false;
        }
        // A null pfId is refused with the unknown-profile dialog.
        if (pfId != null && pfId.equalsIgnoreCase(externalPfId)) {
            return true;
        }
        else {
            showUnknowPfWarning();
            return false;
        }
    }



    /**
     * Verifica la validità dei parametri per la cancellazione di tutti gli ordini
     * @param shortName short name
     * @param market mercato
     * @param signature id DDE
     * @throws PEIException
     */
    private boolean isValidDeleteAllOrdersInputParamater(String shortName, String market, String signature) throws PEIException{

        boolean parameterValid = false;

        // A refused signature returns false without throwing, so deleteAllOrders returns null
        // instead of an error string.
        if (!goTrade(signature))
            return parameterValid;

        // Short name and market filters may not both be non-empty; either one alone, or neither,
        // is accepted.
        if (shortName!=null && shortName.length()>0 && market!=null && market.length()>0){
            PEIException ex = new PEIException(PEICodes.ERR_SHORTNAME_MARKET_VALUED_SAME_TIME);
            throw ex;
        }


        parameterValid = true;

        return parameterValid;
    }


    /**
     *  <p> messaggio di errore</p>
     */
    private void showUserWarning() {
        // Modal message for an inactive interface or unknown user, also used by the chart gates
        // and manageAppException.
        application.showMessageDialog(application.getResourceString("UNKNOW_USER_WARNING"), false);
    }



    /**
     *  <p> messaggio di errore profilo</p>
     */
    private void showUnknowPfWarning() {
        // Warning for a profile that does not match or is not enabled, shown at a fixed 350 by 90
        // size.
        application.showMessageDialog(application.getResourceString("ENABLE_USER_WARNING"), application.getResourceString("WARNING_LABEL"), new Dimension(350, 90), false);
    }


    /**
     *  <p> warning sulla chiamata su interfaccia esterna da un IP address diverso
     *  </p>
     */
    public void showIpAddressError(){
        // Needs firstIpAdress to be set; it is called from confirmValidation only after the null
        // case has been handled.
        String ip = null;
        if(firstIpAdress.equals("127.0.0.1"))
            ip = "localhost";
        else
            ip = firstIpAdress;
        System.out.println("showIpAddressError = "+application.getResourceStringParameter("AUTHORIZATION_WARNING", ip));
        application.showMessageDialog(application.getResourceStringParameter("AUTHORIZATION_WARNING", ip), false);


    }

    
    /**
     * <p>ritorna l'ip address con cui la validazione è stata fatta</p>
     * @return firstIpAdress
     */
    public String getFirstIPAddress(){
    	// Null until checkValidation succeeds and again after close.
    	return this.firstIpAdress;
    }
    
    /**
     *  <p> La conferma della connessione è attiva?
     *  </p>
     *
     * @return    boolean
     */
    @Override
    public boolean isValidated() {
        // Reports the flag set by checkValidation; it does not check the IP.
        return isActive;
    }



    /**
     *  <p> Object</p>
     *  <p> Chiude interfaccia</p>
     *
     * @return    Object
     */
    public Object close(String pfId) {
        // Closing needs an active session and the matching profile id; both failures go through
        // manageAppException and show their dialogs.
        try {
            if ( !isActive ) {
                PEIException ex = new PEIException(PEICodes.ERR_DISABLE_INTFACE);
                throw ex;
            }

            // Case-insensitive match against the stored profile id; null is refused.
            if (pfId == null || !pfId.equalsIgnoreCase(externalPfId)) {
                PEIException ex = new PEIException(PEICodes.ERR_INTFACE_UNKNOWN);
                throw ex;
            }

            // Clearing the pinned IP lets the next checkValidation come from any address;
            // externalPfId is kept but is not used while inactive.
            firstIpAdress = null;
            isActive = false;
            return 1;
        }
        catch (PEIException ex) {
            return manageAppException(ex);
        }
    }



    /**
     *  <p> Integer, verifica stato chiamata su interfaccia esterna</p>
     *
     * @param  ipAddress
     *            java.lang.String IP address chiamante
     * @param  userId
     *            java.lang.String id utente
     * @param  idPF
     *            java.lang.String id profilo
     * @return    Integer
     */
    @Override
    public Number checkValidation(String ipAddress, String userId, String idPF) {

        // ipAddress must not be null, because it is dereferenced in the checks below before
        // anything else can fail.
        System.out.println("PEI, ipAddress = "+ipAddress+" userId = "+userId+" idPF = "+idPF);
        System.out.println("PEI, firstIpAdress: "+firstIpAdress);
        // Once a session has pinned an IP, a call from another address is refused at once, with no
        // dialog and no state change.
        if (firstIpAdress != null && !firstIpAdress.equals(ipAddress)) {
            return PEICodes.ERR_INVALID_IP_ADDRESS.getId();
        }

        System.out.println("PEI, !application.getUserSetup().isIpCheck(): "+!application.getUserSetup().isIpCheck());
        System.out.println("PEI, ipAddress.equals(\"localhost\"): "+ipAddress.equals("localhost"));
        if(application.getUserSetup().isIpCheck() && !ipAddress.equals("localhost") && !ipAddress.equals("127.0.0.1")) {
            application.showMessageDialog(application.getResourceString("ACCESS_BY_LOCALHOST_ONLY_ALLOWED_WARNING"), false);
            return PEICodes.ERR_INVALID_IP_ADDRESS.getId();
        }

        if( LoggingService.getDefaultLogger().isLoggingDebug() )
            LoggingService.getDefaultLogger().logDebug(ReduxExternalInterface.class,"2 checkValidation ---> userId = "+userId+" pfid = "+idPF);

        boolean valid = false;

        // The user id is turned into a hash by the application, and that hash is what the password
        // dialog and user validation receive.
        String userHash = application.getUserHash(userId);

        // The password confirmation dialog is shown only when the setup asks for it; otherwise the
        // step counts as passed.
        if(application.getUserSetup().isPassConfirmCheck()){
            valid = application.showValidationDialog(userHash, ipAddress);
        }else{
            valid = true;
        }

        if(!valid)
          return PEICodes.ERR_RJ_AUTHORIZATION.getId();

        // isActive is assigned from the user check and then overwritten by the profile check, so
        // it ends true only when both succeed; a failure leaves it false even if an earlier
        // session was active.
        isActive = application.getUserManager().externalIntefaceUserValidation(userHash);
        System.out.println("externalIntefaceUserValidation userId = "+userId+" isActive = "+isActive);
        if (!isActive) {
            if( LoggingService.getDefaultLogger().isLoggingDebug() )
                LoggingService.getDefaultLogger().logDebug(ReduxExternalInterface.class,"2 checkValidation ---> userId = "+userId+" return USER_UNKNOWN");
            application.showMessageDialog(application.getResourceString("UNKNOW_USER_WARNING"), false);
            return PEICodes.ERR_USER_UNKNOWN.getId();
        }

        // The profile id is validated only after the user is accepted.
        isActive = application.getUserManager().externalIntefacePfValidation(idPF);
        if (!isActive){
            if( LoggingService.getDefaultLogger().isLoggingDebug() )
                LoggingService.getDefaultLogger().logDebug(ReduxExternalInterface.class,"2 checkValidation ---> userId = "+userId+" pfid = "+idPF+" return PF_NOT_ENABLE");
            application.showMessageDialog(application.getResourceString("ENABLE_USER_WARNING"), application.getResourceString("WARNING_LABEL"), new Dimension(350, 90), false);
            return PEICodes.ERR_PF_NOT_ENABLE.getId();
        }

        // Profile id and IP are recorded only on full success, and 1 is returned as the success
        // code; every failure returns a PEI code id instead.
        externalPfId = idPF;
        firstIpAdress = ipAddress;
        System.out.println("-------->checkValidation  firstIpAdress="+firstIpAdress+" ipAddress = "+ipAddress);
        return 1;
    }


    /**
     *  <p> Conferma validazione chiamata esterna</p>
     *
     * @param  ipAddress
     *            java.lang.String IP address
     * @return    boolean
     */
    @Override
    public boolean confirmValidation(String ipAddress) {
        System.out.println("------>confirmValidation");
        // Confirmation before any successful validation is refused with the user warning.
        if(firstIpAdress == null) {
            showUserWarning();
            return false;
        }
        // A different address than the one pinned by checkValidation is refused with the
        // authorization dialog naming the pinned address.
        if(!firstIpAdress.equals(ipAddress)){
            System.out.println("---------->confirmValidation firstIpAdress = "+firstIpAdress+" ipAddress = "+ipAddress);
            showIpAddressError();
            return false;
        }
        // With a matching address the result is the current session flag, so after close it is
        // false.
        return isActive;
    }

    /**
     *  <p> La stringa identificativa dell'interfaccia esterna</p>
     *
     * @return    String
     */
    @Override
    public String toString() {
        return "ReduxExternalInterface";
    }

    /**
     * Confronta l'id PF con quello interno, se sono disformi si solleva un'eccezione
     * @param signature id PF
     * @throws PEIException eccezione dovuta al disallineamento
     */
    private void checkExternalPfId(String signature) throws PEIException {
        // Shared signature test for the newer entry points: null or any value not equal to
        // externalPfId, ignoring case, throws ERR_INTFACE_UNKNOWN.
        if (signature == null || !signature.equalsIgnoreCase(externalPfId)) {
            PEIException ex = new PEIException(PEICodes.ERR_INTFACE_UNKNOWN);
            throw ex;
        }
    }

    /**
     * Verifica che l'interfaccia esterna sia attiva
     * @throws PEIException se l'interfaccia non e' attiva
     */
    private void checkIsActive() throws PEIException {
        // Called first in the newer entry points so an inactive session fails before any parameter
        // is read.
        if (!isActive) {
            throw new PEIException(PEICodes.ERR_DISABLE_INTFACE);
        }
    }


    /**
     * Se esiste un'eccezione sull'interrogazione all'interfaccia esterna
     * manda un messaggio all'utente
     * @return String
     * @param ex PEIException
     */
    private synchronized String manageAppException(PEIException ex) {

        // Only these two codes show a dialog; every other code is returned quietly as text.
        if(ex.getErrorCodePEI() == PEICodes.ERR_DISABLE_INTFACE)
            showUserWarning();
        else if(ex.getErrorCodePEI() == PEICodes.ERR_INTFACE_UNKNOWN)
            showUnknowPfWarning();

        // Example: a code with id 12 and description "X" gives "{12} X"; the description is
        // appended as given, so a null one reads "null".
        String toReturn = "{" + ex.getErrorCodePEI().getId() + "}";
        toReturn += " " + ex.getInternalDescription();

        return toReturn;

    }

    /**
     * @param  symbol
     * @param  sign
     * @param  quantity
     * @param  price
     * @param  triggerPrice
     * @param  timeValue
     * @param  stopLossPrice
     * @param  trailing1Price
     * @param  trailing2Price
     * @param  trailing1Ticks
     * @param  trailing2Ticks
     * @param  forced
     * @param  trAccountId
     * @param  signature
     * @return Object
     */
    public Object insertOrderMultidynAC(String symbol, String sign, long quantity, double price,
                                        double triggerPrice, String timeValue, double stopLossPrice,
                                        double trailing1Price, double trailing1Ticks,
                                        double trailing2Price, double trailing2Ticks, boolean forced,
                                        String trAccountId, String signature) {

        // Places a dynamic or multidynamic order tied to a stop. trailing2Price 0 selects the
        // single dynamic variant for the sign; a positive value selects the multidynamic one.
        // DynamicOrderDataHelper turns the prices into a tree of order nodes, each node is
        // checked, and the first becomes the parent. The verified orders are stored as a parent
        // with two children, and the id table is returned.
        Logger logger = LoggingService.getDefaultLogger();
        final boolean bLogDebg = logger.isLoggingDebug();

        if (bLogDebg) {
            logger.logDebug(ReduxExternalInterface.class,
                            "insertOrderMultidynAC ---> symbol = " + symbol + " " + "sign = " + sign +
                            " " + "quantity = " + quantity + " " + "price = " + price + " " +
                            "trigerPrice = " + triggerPrice + " " + "timeValue = " + timeValue + " " +
                            "stopLoss = " + stopLossPrice + " " + "forced = " + forced + " " +
                            "trailing1Price = " + trailing1Price + " " + "trailing1Ticks = " +
                            trailing1Ticks + " " + "trailing2Price = " + trailing2Price + " " +
                            "trailing2Ticks = " + trailing2Ticks + " " + "signature = " + signature);
        }

        // Timing is captured before validation and passed to verifyMultipleDynamicOrders, as in
        // the other order methods.
        Long          click_time             =null;
        Long          rt   =null;
        click_time = application.getPerfomanceManager().getServerTime();
        rt = application.getPerfomanceManager().getLastRoundTrip();

        try {
            /** Controllo stato PEI ed externalPfId*/
            checkIsActive();
            // Both session checks come first, so a wrong signature is reported before any
            // parameter error.
            checkExternalPfId(signature);

            /** parametri obbligatori **/
            PEIHelper.checkNotNullString(symbol, PEICodes.ERR_NULL_DATA, "SYMBOL");
            DataI anag = application.getStockAnagManager().getRowAnagFromSymbol(symbol);

            // A symbol not found in the instrument table fails with ERR_SYMBOL_NOT_AVAILABLE
            // carrying the symbol text.
            PEIHelper.checkNotNullObject(anag, PEICodes.ERR_SYMBOL_NOT_AVAILABLE, symbol);
            String instrID = (String)anag.getFieldValue(0);
            PEIHelper.checkSignValue(sign, PEICodes.ERR_INCORRECT_SIGN, true);
            PEIHelper.checkGreaterZero(quantity, PEICodes.ERR_INCORRECT_QUANTITY);

            // Price and trigger price may be 0, while both first-trailing values must be strictly
            // positive.
            PEIHelper.checkGreaterEqualZero(price, PEICodes.ERR_INVALID_PRICE, "PRICE");
            PEIHelper.checkGreaterEqualZero(triggerPrice, PEICodes.ERR_INVALID_PRICE, "TRIGGEPRC");
            PEIHelper.checkGreaterZero(trailing1Price, PEICodes.ERR_INVALID_PRICE, "TRAILINGTRA");
            PEIHelper.checkGreaterZero(trailing1Ticks, PEICodes.ERR_INVALID_TICKS, "TRAILINGTIA");

            // The second trailing pair is only checked when trailing2Price is non-zero;
            // trailing2Ticks alone is ignored when the price is 0.
            if(trailing2Price != 0){
                PEIHelper.checkGreaterZero(trailing2Price, PEICodes.ERR_INVALID_PRICE, "TRAILINGTRB");
                PEIHelper.checkGreaterZero(trailing2Ticks, PEICodes.ERR_INVALID_TICKS, "TRAILINGTIB");
            }

            /** parametri opzionali **/
            String account = checkAccount(trAccountId);

            /** controllo stopType **/
            int strgType = -1;

            // Sign C picks a buy variant and any other accepted sign a sell variant; the constants
            // come from DynamicOrdersPanel.
            if(sign.equals("C"))
                if(trailing2Price == 0)
                    strgType = DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_AND_STOP_BUY;
                else
                    strgType = DynamicOrdersPanel.HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_BUY;
            else
                if(trailing2Price == 0)
                    strgType = DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_AND_STOP_SELL;
                else
                    strgType = DynamicOrdersPanel.HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_SELL;

            // The helper is bound to this instrument row; it builds the nodes, checks them,
            // adjusts dates and builds the verify records.
            DynamicOrderDataHelper helper = new DynamicOrderDataHelper(this.application, anag);
            OrderTreeNode nodes[] = helper.getOrderTreeNodes(strgType, Long.valueOf(quantity),
                                                             Double.valueOf(price), Double.valueOf(triggerPrice),
                                                             Double.valueOf(stopLossPrice), Double.valueOf(trailing1Price),
                                                             Double.valueOf(trailing1Ticks), Double.valueOf(trailing2Price),
                                                             Double.valueOf(trailing2Ticks), forced);

            // A null node array means the helper could not build the order tree from these values.
            if(nodes == null) throw new PEIException(PEICodes.ERR_VALIDATION_ERROR);

            /** Check degli ordini **/
            boolean check = true;
            // Once a check fails the && short-circuits and the remaining nodes are not checked;
            // any failure rejects the whole request.
            for(int i = 0; i < nodes.length; i++)
                check = check && helper.checkDynamicConditions(nodes[i]);

            if(!check) throw new PEIException(PEICodes.ERR_VALIDATION_ERROR);

            /** Definizione del nodo/ordine padre **/
            nodes[0].setFather(true);
            // Node 0 has just been marked as parent before the nodes are copied in order into the
            // vector the helper reads.
            Vector<OrderTreeNode> verifyOrders = new Vector<OrderTreeNode>();

            for(int i = 0; i < nodes.length; i++)
                verifyOrders.add(i, nodes[i]);


            // A null timeValue is treated as empty, and validoFinoOra is true only for a non-empty
            // time.
            if(timeValue == null) timeValue = "";
            boolean validoFinoOra = timeValue.length() > 0;

            Date maximumVsoTime = null;

            try {
                // Instrument field 18 supplies the latest time; when it is null a fixed time
                // string is parsed with the VSO time format instead, and both are passed through
                // helper.adjustDate.
                Number dateVso = (Number) anag.getFieldValue( 18 );
                if ( dateVso == null ) {
                    // Any parse or conversion failure here is reported as ERR_INVALID_DATE with
                    // the text "VALIDILITY".
                    Date d = application.getVsoTimeFormat().parse( "17:20" );
                    maximumVsoTime = helper.adjustDate(d);
                }
                else {
                    maximumVsoTime = helper.adjustDate(new Date( dateVso.longValue() ));
                }
            } catch ( Exception ex) {
                ex.printStackTrace();

                throw new PEIException(PEICodes.ERR_INVALID_DATE, "VALIDILITY");
            }

            // Validity is always the fixed label "Oggi"; only timeValue and the adjusted time
            // vary.
            String validity = "Oggi";
            OrderEntryVerify[] verifyArray = helper.getOrderEntryVerifyArray(verifyOrders, validity, timeValue, maximumVsoTime, validoFinoOra, instrID, account);

            if(verifyArray == null) throw new PEIException(PEICodes.ERR_VALIDATION_ERROR);

            OrderEntryManager oemanager = application.getOrderEntryManager();
            VerifyOrderResult[] results = null;

            // Dynamic orders are verified with parameter "0" and the flag false, unlike
            // verifyMultipleOrders in the plain order path.
            results = oemanager.verifyMultipleDynamicOrders(null, anag, verifyArray, "0", false, click_time, rt);

            if(results == null) throw new PEIException(PEICodes.ERR_VERIFICATION_ERROR);

            // The code reads results[0] to results[2]: row 0 is the parent with a null link, rows
            // 1 and 2 link to the parent id. Example: ids 800, 801, 802 give {800,null},
            // {801,800}, {802,800}. Fewer results raise an index error, which ends in the
            // generic-error branch.
            Number[][] orderNums = new Number[results.length][2];

            orderNums[0][0] = results[0].getOrderId();
			orderNums[0][1] = null;
            orderNums[1][0] = results[1].getOrderId();
            orderNums[1][1] = results[0].getOrderId();
            orderNums[2][0] = results[2].getOrderId();
            orderNums[2][1] = results[0].getOrderId();
            
			/** Auto-generated alias */
			Date d = new Date(System.currentTimeMillis());
			String date = application.getMonthTimeFormat().format(d);
			String alias = ""+anag.getFieldValue(1)+" "+date;
            // A false insert is reported as ERR_EXCUTION_ERROR, not ERR_DB_ERROR as in the plain
            // order path.
            boolean insert = application.getOrderEntryManager().insertMultipleDynamicOrders(orderNums, alias);
            if (!insert) throw new PEIException(PEICodes.ERR_EXCUTION_ERROR);

            // The caller receives the whole id table as Number[][], not a flat id list.
            return orderNums;
        }
        catch (PEIException ex) {
            return manageAppException(ex);
        }
        catch (Exception ex) {
            // The message puts the exception code in brackets before its resource text, then wraps
            // it as a generic error.
            String errstr = "[" + application.getExceptionCode(ex) + "] - ";
            errstr += application.getResourseError(application.getExceptionCode(ex));

            return manageAppException(new PEIException(PEICodes.ERR_GENERIC_ERROR, errstr));
        }
    }


    /**
     * Inserisce un ordine dinamico o multidinamico combinato con uno stop loss.
     * @param  symbol
     * @param  sign
     * @param  quantity
     * @param  timeValue
     * @param  stopLossPrice
     * @param  trailing1Price
     * @param  trailing1Ticks
     * @param  trailing2Price
     * @param  trailing2Ticks
     * @param  forced
     * @param  trAccountId
     * @param  signature
     * @return Object
     */
    public Object insertMultidynC(String symbol, String sign,
                                  long quantity, String timeValue,
                                  double stopLossPrice, double trailing1Price,
                                  double trailing1Ticks, double trailing2Price,
                                  double trailing2Ticks, boolean forced,
                                  String trAccountId, String signature) {

        // Same flow as insertOrderMultidynAC but without price or trigger price; here the two
        // resulting orders are linked to each other like a stop and take pair, not as a parent and
        // children.
        Logger logger = LoggingService.getDefaultLogger();
        final boolean bLogDebg = logger.isLoggingDebug();

        if (bLogDebg) {
            logger.logDebug(ReduxExternalInterface.class, "insertOrderMultidynAC ---> symbol = " +
                                                          symbol + " " + "sign = " + sign + " " +
                                                          "quantity = " + quantity + " " +
                                                          "timeValue = " + timeValue + " " +
                                                          "stopLoss = " + stopLossPrice + " " +
                                                          "forced = " + forced + " " +
                                                          "trailing1Price = " + trailing1Price + " " +
                                                          "trailing1Ticks = " + trailing1Ticks + " " +
                                                          "trailing2Price = " + trailing2Price + " " +
                                                          "trailing2Ticks = " + trailing2Ticks + " " +
                                                          "signature = " + signature);
        }

        Long          click_time             =null;
        Long          rt   =null;
        click_time = application.getPerfomanceManager().getServerTime();
        rt = application.getPerfomanceManager().getLastRoundTrip();

        try {
            /** Controllo stato PEI ed externalPfId*/
            checkIsActive();
            checkExternalPfId(signature);

            /** parametri obbligatori **/
            PEIHelper.checkNotNullString(symbol, PEICodes.ERR_NULL_DATA, "SYMBOL");
            DataI anag = application.getStockAnagManager().getRowAnagFromSymbol(symbol);

            PEIHelper.checkNotNullObject(anag, PEICodes.ERR_SYMBOL_NOT_AVAILABLE, symbol);
            String instrID = (String)anag.getFieldValue(0);
            // Sign and quantity use the ERR_INVALID_SIGN and ERR_INVALID_QTY codes, not the
            // ERR_INCORRECT codes of insertOrderMultidynAC.
            PEIHelper.checkSignValue(sign, PEICodes.ERR_INVALID_SIGN, true);
            PEIHelper.checkGreaterZero(quantity, PEICodes.ERR_INVALID_QTY);
            // Stop-loss may be 0, trailing1 price and ticks must be positive.
            PEIHelper.checkGreaterEqualZero(stopLossPrice, PEICodes.ERR_INVALID_PRICE, "STOPLM");
            PEIHelper.checkGreaterZero(trailing1Price, PEICodes.ERR_INVALID_PRICE, "TRAILINGTRA");
            PEIHelper.checkGreaterZero(trailing1Ticks, PEICodes.ERR_INVALID_TICKS, "TRAILINGTIA");

            // With trailing2Price 0 the second pair is skipped and the single dynamic variant is
            // chosen below.
            if(trailing2Price != 0){
                PEIHelper.checkGreaterZero(trailing2Price, PEICodes.ERR_INVALID_PRICE);
                PEIHelper.checkGreaterZero(trailing2Ticks, PEICodes.ERR_INVALID_TICKS, "TRAILINGTIB");
            }

            /** parametri opzionali **/
            String account = checkAccount(trAccountId);

            /** controllo stopType **/
            int strgType = -1;

            // Chooses among the four HELP_ constants, not the HELP_ORDER_COL_ ones used by
            // insertOrderMultidynAC.
            if(sign.equals("C"))
                if(trailing2Price == 0)
                    strgType = DynamicOrdersPanel.HELP_DYNAMIC_AND_STOP_BUY;
                else
                    strgType = DynamicOrdersPanel.HELP_MULTIDYNAMIC_AND_STOP_BUY;
            else //sign.equals("V")
                if(trailing2Price == 0)
                    strgType = DynamicOrdersPanel.HELP_DYNAMIC_AND_STOP_SELL;
                else
                    strgType = DynamicOrdersPanel.HELP_MULTIDYNAMIC_AND_STOP_SELL;

            DynamicOrderDataHelper helper = new DynamicOrderDataHelper(this.application, anag);
            // This helper overload takes no price and no trigger price.
            OrderTreeNode nodes[] = helper.getOrderTreeNodes(strgType, Long.valueOf(quantity),
                                                             Double.valueOf(stopLossPrice),
                                                             Double.valueOf(trailing1Price),
                                                             Double.valueOf(trailing1Ticks),
                                                             Double.valueOf(trailing2Price),
                                                             Double.valueOf(trailing2Ticks), forced);

            if(nodes == null) throw new PEIException(PEICodes.ERR_VALIDATION_ERROR);

            /** Check degli ordini **/
            boolean check = true;
            for(int i = 0; i < nodes.length; i++)
                check = check && helper.checkDynamicConditions(nodes[i]);
            if(!check) throw new PEIException(PEICodes.ERR_VALIDATION_ERROR);

            // Unlike insertOrderMultidynAC, no node is marked as parent before the vector is
            // built.
            Vector<OrderTreeNode> verifyOrders = new Vector<OrderTreeNode>();
            for(int i = 0; i < nodes.length; i++)
                verifyOrders.add(i, nodes[i]);

            if(timeValue == null) timeValue = "";
            boolean validoFinoOra = timeValue.length() > 0;

            // Same latest-time rule: instrument field 18, or the fixed time string when it is
            // null.
            Date maximumVsoTime = null;
            try {
                Number dateVso = (Number)anag.getFieldValue(18);
                if(dateVso == null){
                    Date d = application.getVsoTimeFormat().parse("17:20");
                    maximumVsoTime = helper.adjustDate(d);
                }
                else
                    maximumVsoTime = helper.adjustDate(new Date(dateVso.longValue()));
            }
            catch (Exception ex) {
                ex.printStackTrace();
                throw new PEIException(PEICodes.ERR_INVALID_DATE, "VALIDILITY");
            }

            String validity = "Oggi";
            OrderEntryVerify[] verifyArray = helper.getOrderEntryVerifyArray(verifyOrders, validity, timeValue, maximumVsoTime, validoFinoOra, instrID, account);
            if(verifyArray == null) throw new PEIException(PEICodes.ERR_VALIDATION_ERROR);

			OrderEntryManager oemanager = application.getOrderEntryManager();
            VerifyOrderResult[] results = null;

            // A null result is reported as ERR_VERIFICATION_ERROR.
            results = oemanager.verifyMultipleDynamicOrders(null, anag, verifyArray, "0", false, click_time, rt);
            if(results == null) throw new PEIException(PEICodes.ERR_VERIFICATION_ERROR);

			// The code reads results[0] and results[1] and stores each with its partner's negated
			// id. Example: ids 900 and 901 give {900,-901} and {901,-900}.
			Number[][] orderNums = new Number[results.length][2];

		    orderNums[0][0] = results[0].getOrderId();
		    orderNums[0][1] = new Long(0-results[1].getOrderId().longValue());

			orderNums[1][0] = results[1].getOrderId();
			orderNums[1][1] = new Long(0-results[0].getOrderId().longValue());

			/** Auto-generated alias */
			Date d = new Date(System.currentTimeMillis());
			String date = application.getMonthTimeFormat().format(d);
			String alias = ""+anag.getFieldValue(1)+" "+date;
			// The pair is stored under the same alias format as the other order methods.
			boolean insert = application.getOrderEntryManager().insertMultipleDynamicOrders(orderNums, alias);
			if(!insert) throw new PEIException(PEICodes.ERR_EXCUTION_ERROR);

            return orderNums;
        }
        catch(PEIException ex){
            return manageAppException(ex);
        }
        catch(Exception ex){
            // Unexpected exceptions get the bracketed code and resource text, as in
            // insertOrderMultidynAC.
            String errstr = "[" + application.getExceptionCode(ex) + "] - ";
            errstr += application.getResourseError(application.getExceptionCode(ex));

			return manageAppException(new PEIException(PEICodes.ERR_GENERIC_ERROR, errstr));
        }
    }




   /**
    * controlla la qualita' dell'input del trading account
    * si assicura che ci sia e che sia stato passato un trAccount valido,
    * se il trAccountId e' stato settato.
    * @param  trAccountId
    * @return String
    * @throws PEIException
    */
   private String checkAccount(String trAccountId) throws PEIException {

        // Without a dispatcher account every order method fails, even when an explicit account is
        // given.
        String defaultTrAccount = application.getOrderEntryManager().getOrdersDispatcherAccount();
	    if(defaultTrAccount == null) throw new PEIException(PEICodes.ERR_MISSING_TRACCOUNT);

	    // An explicit account counts only when non-null and not blank after trimming.
	    final boolean bIsValidAccount = (trAccountId != null) && (trAccountId.trim().length() != 0);
        if (bIsValidAccount) {

			if(!(application.getUserSetup().isAccountCheck())) throw new PEIException(PEICodes.ERR_NOT_ALLOWED_TRACCOUNT);

			boolean check = application.getOrderEntryManager().validateTraderAccount(trAccountId);
			if(!check) throw new PEIException(PEICodes.ERR_WRONG_TRACCOUNT);
		}

	    // validateTraderAccount receives the untrimmed value, while the trimmed value is what the
	    // order carries.
	    return bIsValidAccount ? trAccountId.trim() : defaultTrAccount;
	}


    /**
     * Main single-order path used by both insertOrderAdvanced overloads. After the session,
     * account and parameter checks it builds one OrderEntryVerify and lets externalTradeAdvanced
     * add optional stop-loss and take-profit children, verify and store them. The returned ids are
     * reported to the dispatcher and returned as Number[], or an error string comes back.
     */
    public Object insertOrderComplete(String symbol, String sign, long quantity, long visQuantity,
            double price, String triggerType, double triggerPrice, String validityStr, double stopLoss,
            double takeProfit, String trAccountId,String tahFlag,String signature) {
        Logger logger = LoggingService.getDefaultLogger();
        final boolean bLogDebg = logger.isLoggingDebug();

        if (bLogDebg) {
            logger.logDebug(ReduxExternalInterface.class,"insertOrderComplete ---> symbol = " + symbol + " " +
                					 "sign = " + sign + " " +
                					 "quantity = " + quantity + " " +
                					 "price = " + price + " " +
                					 "triggerType = " + triggerType + " " +
                					 "visQuantity = " + visQuantity + " " +
                					 "trigerPrice = " + triggerPrice + " " +
                					 "validityStr = " + validityStr + " " +
                					 "stopLoss = " + stopLoss + " " +
                					 "takeProfit = " + takeProfit + " " +
                					 "trAccountId = " + trAccountId + " " +
                					 "tah = " + tahFlag + " " +
                					 "signature = " + signature);
		}

		Long          click_time             =null;
		Long          rt   =null;		
		click_time = application.getPerfomanceManager().getServerTime();
		rt = application.getPerfomanceManager().getLastRoundTrip();
		
		
		try{
			/** Controllo stato PEI ed externalPfId*/
			checkIsActive();
			checkExternalPfId(signature);
			// Safe to upper-case here because checkExternalPfId has already refused a null
			// signature.
			signature = signature.toUpperCase();

            // The account is resolved before the symbol lookup, so account errors are reported
            // first.
            String orderTrAccount = checkAccount(trAccountId);

			DataI anag = application.getStockAnagManager().getRowAnagFromSymbol(symbol);

	        /*Controlli sui parametri dell'ordine */
	        PEIHelper.checkNotNullObject(anag, PEICodes.ERR_NULL_DATA, "SYMBOL");
	        // A missing instrument is reported as null data for SYMBOL; price and trigger price
	        // may be 0, quantity must be positive.
	        PEIHelper.checkGreaterEqualZero(price, PEICodes.ERR_INCORRECT_PRICE);
	        PEIHelper.checkGreaterZero(quantity, PEICodes.ERR_INCORRECT_QUANTITY);
	        PEIHelper.checkGreaterEqualZero(triggerPrice, PEICodes.ERR_INCORRECT_TRIG_PRICE);
	    	PEIHelper.checkSignValue(sign, PEICodes.ERR_INCORRECT_SIGN, true);
	    	// Validity is parsed with the strict dd/MM/yyyy formatter; the returned date may be
	    	// null, and then "VSC" is used instead of "VSD".
	    	Date validity = PEIHelper.checkValidityDate(validityStr, mDateFormat, PEICodes.ERR_DATE_INCORRECT);
			
			String priceParameter = null;
			String qtyParameter = null;

			// Price 0 means ECO and any positive price LDP.
			if(price == 0) priceParameter = "ECO";
			else priceParameter = "LDP";

			// When no trigger type is given, one is set only for a positive trigger price: TRD0
			// for sign C, TRD1 otherwise; a given type is converted by PEIHelper, which throws
			// ERR_INVALID_TRIGGER_TYPE when it cannot convert it.
			if(triggerType==null || triggerType.trim().length()==0) {
				if (triggerPrice > 0) {
					triggerType = sign.equals("C") ? "TRD0" : "TRD1";
				}
			}else {
				triggerType = PEIHelper.convertTriggerType(triggerType, PEICodes.ERR_INVALID_TRIGGER_TYPE);
			}
			
			// controllo eventuale specifica dal parametro della TimeAndSale
			tahFlag = PEIHelper.convertTAHValue(tahFlag, PEICodes.ERR_INVALID_TAH); 

			// The instrument id in field 0 is what the order record carries, not the caller's
			// symbol.
			String instrumenID = (String)anag.getFieldValue(0);

			//Costruzione dell'oggetto OrderEntryVerify (oev)
			OrderEntryVerify vr = new OrderEntryVerify(instrumenID,sign,quantity,price,validity,qtyParameter,priceParameter,
								(validity==null)?"VSC":"VSD",null,visQuantity,triggerPrice,triggerType,orderTrAccount, signature);

			//Validazione ed inserimento
			Number[] result = new Integer[1];
			// Stop-loss and take-profit become child orders only when strictly positive; 0 or
			// negative values are passed as null and no child is made.
			result = externalTradeAdvanced(vr,
										(stopLoss>0) ? new Double(stopLoss) : null,
										(takeProfit>0) ? new Double(takeProfit) : null,
										anag, tahFlag, click_time, rt);


			/** La seguente porzione di codice segnala sull'apposito Dispatcher
			 *  L'avvenuta inserzione *
			 */
			Vector vect = application.getWindowsManager().getWindowByClass("it.milevo.app.redux.application.ReduxDDEOrdersDispatcher");
            // The dispatcher is found by class name, and only the first matching window is used.
            ReduxDDEOrdersDispatcher dispacher = null;

            if (vect.size() > 0)
                dispacher = (ReduxDDEOrdersDispatcher)vect.elementAt(0);

			if(dispacher != null) {
			    // Index 0 is the main order with its own sign and price; every later id is
			    // reported with the opposite sign, price 0.0 and ECO. Example: sign C with two
			    // children reports C, then V, then V.
			    for(int i = 0;result != null && i < result.length;i++) {
                    if(i == 0){
                        dispacher.orderReceived(symbol,sign,quantity,price,priceParameter,(Number)result[i]);
			    	}
                    else
                        dispacher.orderReceived(symbol,sign.equals("C") ? "V" : "C",quantity,0.0,"ECO",(Number)result[i]);
                }

			}

			return result;

		} catch (PEIException ex) {
			return manageAppException(ex);
		} catch (Exception ex) {
			// Unexpected exceptions are reported with the bracketed code and resource text.
			String errstr = "[" + application.getExceptionCode(ex) + "] - ";
			errstr += application.getResourseError(application.getExceptionCode(ex));
			return manageAppException(new PEIException(PEICodes.ERR_GENERIC_ERROR, errstr));
		}
    }

    /**
     * Validazione ed inserzione degli ordini
     * @param oev
     * @param stopPrice
     * @param takePrice
     * @param anag
     * @param tahFlag
     * @param click_time
     * @param rt
     * @return identificativi degli ordini inseriti
     * @throws Exception
     */
	public Number[] externalTradeAdvanced(OrderEntryVerify oev,
			Number stopPrice,Number takePrice, DataI anag,String tahFlag,Long click_time, Long rt) throws Exception {
		// Builds the order list for one main order: the main entry first, then a stop-loss child
		// when stopPrice is set, then a take-profit child when takePrice is set. It returns the
		// verified ids with the main order first, or only the trade4PEI id when a visible quantity
		// is set.
		ArrayList<OrderEntryVerify> verifyEntryList = new ArrayList<OrderEntryVerify>();
		OrderEntryManager oemanager = null;
		OrderEntryVerify[] verifyArray = null;

		// buy is false when the main sign is C and true otherwise, so the children always carry
		// the opposite sign of the main order: main C gives children V, main V gives children C.
		boolean buy=(oev.getSign().trim().equalsIgnoreCase("C") ? false:true);
		String sign=(buy ? "C":"V");
		String mkt = (String)anag.getFieldValue(4);

		String qtaParam = null;

		// The main order is always entry 0, which later makes results[0] the parent id.
		verifyEntryList.add(oev);

		/* check stopPrice < takePrice */		
		if( stopPrice != null && takePrice != null && ((buy==false && stopPrice.doubleValue() >= takePrice.doubleValue()) || (buy==true && stopPrice.doubleValue() <= takePrice.doubleValue())) ) {
			// With both prices set, a main C order needs stop below take and a main V order needs
			// stop above take. Example: main C, stop 95, take 105 passes; stop 105, take 95 shows
			// the warning dialog and throws ERR_TP_SL_INCORRECT.
			application.showMessageDialog(application.getResourceString("COND38_WARNING"));
			throw new PEIException(PEICodes.ERR_TP_SL_INCORRECT);
		}

		// The stop child is an ECO order at price 0 whose trigger is the stop price; PEIHelper
		// derives its trigger type from the main order's trigger type and sign.
		if(stopPrice != null) {
			String slTriggerType = PEIHelper.getSLTriggerType(oev.getTriggerType(), oev.getSign(), PEICodes.ERR_INCORRECT_TRIG_PARAM);
			OrderEntryVerify slOrderEntry = new OrderEntryVerify(oev.getInstrumentId(),
		                                                           sign,
		                                                           oev.getOrderQuantity(),
		                                                           0.0,
                                                                   oev.getValidity(),
                                                                   qtaParam,
                                                                   "ECO",
                                                                   oev.getValidityParameter(),
                                                                   oev.getQuantityLimit(),
                                                                   0L,
                                                                   stopPrice.doubleValue(),
                                                                   slTriggerType,
                                                                   oev.getTradeAccountCod(),
                                                                   oev.getTriggerInstrumentId(),
                                                                   null,
                                                                   oev.getNote(),
                                                                   null,
                                                                   null,
                                                                   "0",
                                                                   oev.getOeWindow());
            verifyEntryList.add(slOrderEntry);
        }

        // The take child is built like the stop child, with the take price as trigger and its own
        // derived trigger type.
        if(takePrice != null) {
			String tpTriggerType = PEIHelper.getTPTriggerType(oev.getTriggerType(), oev.getSign(), PEICodes.ERR_INCORRECT_TRIG_PARAM);
			OrderEntryVerify tpOrderEntry = new OrderEntryVerify(oev.getInstrumentId(),
		                                                           sign,
		                                                           oev.getOrderQuantity(),
		                                                           0.0,
                                                                   oev.getValidity(),
                                                                   qtaParam,
                                                                   "ECO",
                                                                   oev.getValidityParameter(),
                                                                   oev.getQuantityLimit(), 
                                                                   0L,
                                                                   takePrice.doubleValue(),
                                                                   tpTriggerType,
                                                                   oev.getTradeAccountCod(),
                                                                   oev.getTriggerInstrumentId(),
                                                                   null,
                                                                   oev.getNote(),
                                                                   null,
                                                                   null,
                                                                   "0",
                                                                   oev.getOeWindow());
            verifyEntryList.add(tpOrderEntry);
        }
        oemanager = application.getOrderEntryManager();
        // A positive visible quantity sends only the main order through trade4PEI with a fresh
        // instrument row, and returns its single id; the child entries built above are not sent on
        // this path.
        if (oev.getVisQuantity() > 0) {

        	/* ordine con quantita' visibile */
            String[] ids = new String[] {oev.getInstrumentId()};
            DataI stockAnag = application.getStockAnagManager().getStocksFromInstrumentIds(ids).getRowData(0);
            final Number orderNumber = application.getOrderEntryManager().trade4PEI(oev, stockAnag,tahFlag,click_time, rt);
            return new Number[]{orderNumber};
        }
        else
            verifyArray = ((OrderEntryVerify[])verifyEntryList.toArray(new OrderEntryVerify[]{}));

        VerifyOrderResult[] results = null;
		// The whole list is verified in one call with the time-and-sale flag; a null result is
		// reported as a client cancellation.
		results = oemanager.verifyMultipleOrders(null, anag, verifyArray, tahFlag, true, click_time,rt);
           if (results == null) throw new PEIException(PEICodes.ERR_CLIENT_CANC);

		Number[] ordersIdResult = new Number[results.length];
		// The first result is taken as the parent; row 0 keeps a null link and each later row
		// links to the parent. Example: ids 700, 701, 702 give {700,null}, {701,700}, {702,700}.
		Number fatherNum = results[0].getOrderId();
		Number[][] orderNums = new Number[results.length][2];

		orderNums[0][0] = fatherNum;
		ordersIdResult[0] = results[0].getOrderId();
		// The returned id list follows the result order, parent first.
		for ( int i=1 ; i<results.length ; i++ ) {
			ordersIdResult[i] = results[i].getOrderId();
			orderNums[i][0] = results[i].getOrderId();
			orderNums[i][1] = fatherNum;
		}

		/** Alias del batch di ordini incatenati */
		String alias = null;
        /** Auto-generated alias */
        if (results.length>1) {
            // An alias is only made when children exist; a single order is stored with a null
            // alias.
            Date d = new Date(System.currentTimeMillis());
            String date = application.getMonthTimeFormat().format(d);
            alias = ""+anag.getFieldValue(1)+" "+date;
        }
            // A false insert is reported as ERR_DB_ERROR.
            boolean insert = oemanager.insertMultipleOrders(orderNums, alias);
            if (insert)
                return ordersIdResult;
            else
                throw new PEIException(PEICodes.ERR_DB_ERROR);

    }

    /**
     * <p>Ritorna l'elenco delle righe di portafoglio dell'utente.</p>
     * <p>Ritorna la stringa vuota se non presenti righe di portafoglio.
     * </p>
     *
     * @param  signature String: identificativo della procedura.
     * @return String: lista delle righe dei portafogli dell'utente.
     */
    public synchronized String getPortafoglio ( String signature ) {
        // Builds one text line per portfolio row: portfolio fields, an exchange ratio to EUR and
        // several fields of the latest stock record, each added through PEIHelper. An empty
        // portfolio gives an empty string.
        try {
            StringBuilder out = new StringBuilder();
            PEIHelper helper = new PEIHelper(out, application);

            System.out.println("-------->getPortafoglio");
            /** Controllo stato PEI ed externalPfId*/
            checkIsActive();
            checkExternalPfId(signature);

            PortafoglioManager pfManager = application.getPortafoglioManager();
            System.out.println("!getAllPortafoglioData: "+System.currentTimeMillis());
            UpdatableTableData portfolio = (UpdatableTableData)pfManager.getAllPortafoglioData();
            System.out.println("!getAllPortafoglioData: "+System.currentTimeMillis());
            System.out.println("!for: "+System.currentTimeMillis());
            // The portfolio table is cast to UpdatableTableData; rows that come back null are
            // skipped.
            for ( int i=0 ; i<portfolio.getRowCount() ; i++ ) {
                ArrayData pfData = (ArrayData)portfolio.getRowData( i );
                if ( pfData != null ) {
                    String instrumentId = (String)pfData.getFieldValue( 2 );
                    // The stock record is read once with the dummy listener, which is unsubscribed
                    // right away, so only that snapshot is used.
                    DataI spData = application.getStockInfoManager().getStock( instrumentId, mDummyListener );
                    application.getStockInfoManager().unsubscribe( instrumentId, mDummyListener );

                    helper.addString( pfData.getFieldValue( 1 ) ); // dossier
                    helper.addString( pfData.getFieldValue( 2 ) ); // instrumentId
                    helper.addString( pfData.getFieldValue( 8 ) ); // symbol
                    helper.addString( pfData.getFieldValue( 6 ) ); // shortName
                    helper.addString( pfData.getFieldValue( 9 ) ); // type
                    String currency = (String)pfData.getFieldValue( 13 );
                    helper.addString( currency ); // currency
                    helper.addNumber( pfData.getFieldValue( 3 ) ); // quantity
                    helper.addNumber( pfData.getFieldValue( 4 ) ); // lastPrice
                    helper.addNumber( pfData.getFieldValue( 19 ) );

                    // cambio medio (bid+ask)/2 della valuta rispetto all'euro
                    double ratio = 1.0;
                    // found stays true for EUR, IND or a null currency, so those rows report a
                    // ratio of 1.0.
                    boolean found = true;
                    // Other currencies look up the forex instrument named "EUR" plus the currency
                    // code and use the mean of bid (field 9) and ask (field 12). Example: bid 1.10
                    // and ask 1.12 give 1.11.
                    if ( currency != null && ! currency.equals( "EUR" ) && ! currency.equals( "IND" ) ) {
                        found = false;
                        String[] forexIds = new String[1];
                        forexIds[0] = application.getForexAnagManager().getInstrumentIdFromSymbol( "EUR"+currency );
                        ArrayData data = application.getForexAnagManager().getForexPrice( forexIds[0] );
                        if ( data != null ) {
                            Number bid = (Number)data.getFieldValue( 9 );
                            Number ask = (Number)data.getFieldValue( 12 );
                            if ( bid != null && ask != null ) {
                                ratio = ( bid.doubleValue()+ask.doubleValue() ) / 2;
                                found = true;
                            }
                        }
                    }

                    // Without a forex price, or when bid or ask is missing, an empty field is
                    // written instead of a number, so the column count stays the same.
                    if ( found ) {
                        helper.addNumber( ratio ); // ratio
                    }
                    else {
                        helper.addString( "" ); // ratio
                    }

                    helper.addNumber( spData.getFieldValue( 34 ) );
                    helper.addNumber( spData.getFieldValue( 37 ) );
                    helper.addNumber( spData.getFieldValue( 26 ) );
                    helper.addString( spData.getFieldValue( 49 ) );
                    helper.addTime( spData.getFieldValue( 23 ) );
                    helper.addNumber( spData.getFieldValue( 19 ) );
                    helper.addNumber( spData.getFieldValue( 21 ) );
                    // The line ends with a bare newline added here, not through PEIHelper.
                    out.append("\n");
                }
            }
            System.out.println("!for: "+System.currentTimeMillis());

            // PEIHelper writes into the same builder, so its text is what this returns.
            return out.toString();
        }
        catch(PEIException ex){
            return manageAppException( ex );
        }
    }


    //*******************************************************************************************************
    // ============================ GET ORDER HISTORY (getHistOrders) =====================================
    //*******************************************************************************************************

/*
 * getOrderHistory: consente di richiedere lo storico degli ordini
 * dell'utente (tutti i suoi dossier) compresi in un certo periodo di
 * tempo (max 31 giorni)
 * Parametri entrata :
 *  * symbol (nome breve dello strumento finanziario)
 *  * sign (segno 'C' o 'V')
 *  * dateFrom (data di inizio periodo ricerca)
 *  * dateTo (data di fine periodo ricerca)
 *  * status (stato dell'ordine)
 */

    private OrderHistoryQueryData mQueryData = null;
    /**
     * Order rows cached by getOrderHistory; they are reused when a new query lies inside the range
     * of the last server query stored in mQueryData.
     */
    private List<DataI> mListaOrdini = new ArrayList<DataI>();

    /**
     * Lower bound for history start dates, built once in the static block from the current time
     * with year, month and day replaced, so the time of day is kept.
     */
    static private Date s112007Date = null;
    static {
	    Calendar cal = Calendar.getInstance();
	    cal.set(Calendar.YEAR,2007);
	    cal.set(Calendar.MONTH,Calendar.FEBRUARY);
	    cal.set(Calendar.DAY_OF_MONTH,1);
    	s112007Date = cal.getTime();
    }

    /**
     * Filters the cached rows by symbol, sign, status and insertion date, writes each match as one
     * line through PEIHelper, and returns how many matched. Empty filters match everything;
     * symbol, sign and status compare ignoring case.
     */
    private int getOrdiniFromList(PEIHelper helper, OrderHistoryQueryData queryData){
        int counter = 0;

        String filterSymbol	= getNullifiedEmptyString(queryData.getSymbol());
        String filterSign	= getNullifiedEmptyString(queryData.getSign());
        String filterStatus	= getNullifiedEmptyString(queryData.getStatus());
        Date filterFromDate	= queryData.getFromDate();
        // The end date is cloned before being moved one day forward, so the caller's query object
        // keeps its original date. Example: an end date at midnight of the 10th lets rows up to
        // midnight of the 11th pass, which takes in the whole 10th.
        Date filterToDate =(Date)queryData.getToDate().clone();
	    Calendar c1 = Calendar.getInstance();
        c1.setTime(filterToDate);
        c1.add(Calendar.DATE,1);
        filterToDate = c1.getTime();

        // Reads the shared cache field, so it must run while the caller holds the lock of the
        // synchronized getOrderHistory.
        for (DataI row: mListaOrdini) {
            String symbol = (String) row.getFieldValue(5);
            if (filterSymbol==null || filterSymbol.equalsIgnoreCase(symbol)) {
                String sign = (String) row.getFieldValue(3);
                if (filterSign==null || filterSign.equalsIgnoreCase(sign)) {
                    String status = (String) row.getFieldValue(15);
                    if (filterStatus==null || filterStatus.equalsIgnoreCase(status)) {
                        // Rows with no insertion time in field 2 are always skipped.
                        Long lDate = (Long) row.getFieldValue(2);
		                Date date =lDate==null?null:new Date(lDate.longValue());
			            // Both range ends are inclusive, since before and after are strict.
			            if (date!=null && !date.before(filterFromDate) && !date.after(filterToDate)) {
			                helper.addString( row.getFieldValue( 24 ) );   // dossier
			                helper.addString( row.getFieldValue( 6 ) );
			                helper.addString( row.getFieldValue( 5 ) );    // symbol
			                helper.addDate( row.getFieldValue( 2 ) );      // data inserimento
			                helper.addTime( row.getFieldValue( 2 ) );      // ora inserimento
			                helper.addString( row.getFieldValue( 3 ) );    // segno
			                helper.addNumber( row.getFieldValue( 9 ) );
			                helper.addNumber( row.getFieldValue( 26 ) );
			                helper.addNumber( row.getFieldValue( 11 ) );
			                helper.addNumber( row.getFieldValue( 12 ) );
			                helper.addNumber( row.getFieldValue( 1 ) );
			                helper.addString( row.getFieldValue( 15 ) );   // status
			                helper.addNumber( row.getFieldValue( 23 ) );
			                helper.addNumber( row.getFieldValue( 27 ) );
			                helper.addString( row.getFieldValue( 28 ) );
			                helper.addString( row.getFieldValue( 43 ) );
			                helper.addString( row.getFieldValue( 44 ) );
			                helper.addNewLine();
			                counter++;
			            }
                    }
                }
            }
        }
	    // The count lets the caller report ERR_NO_DATA_FOUND when nothing matched.
	    return counter;
    }

    /**
     * Turns a blank or whitespace-only string into null so it is treated as no filter; other
     * values, and null, are returned unchanged.
     */
    private String getNullifiedEmptyString(String value) {
        if (value!=null && value.trim().length()==0)
            value = null;
        return value;
    }

    /**
     * Returns true when the cached rows might not cover the new query and the server must be asked
     * again: no cache yet, a symbol or sign filter dropped or changed, an earlier start or a later
     * end. A narrower query, such as adding a symbol filter when none was cached, returns false.
     * Status is not compared.
     */
    private boolean compareOHQueryData(OrderHistoryQueryData nuova, OrderHistoryQueryData current){
        if (current==null)
            return true;
        int result=0;
        String newSymbol = getNullifiedEmptyString(nuova.getSymbol());
        String curSymbol = getNullifiedEmptyString(current.getSymbol());
        // New null with cached value, or two different values, needs a fresh read; a new value
        // against a cached null does not.
        if ((newSymbol==null && curSymbol!=null) || (newSymbol!=null && curSymbol!=null && !newSymbol.equals(curSymbol)))
            return true;
        String newSign = getNullifiedEmptyString(nuova.getSign());
        String curSign = getNullifiedEmptyString(current.getSign());
        if ((newSign==null && curSign!=null) || (newSign!=null && curSign!=null && !newSign.equals(curSign)))
            return true;
        Date newDate = nuova.getFromDate();
        Date curDate = current.getFromDate();
        // Example: cached from the 1st to the 20th; new 5th to 10th reuses the cache, new 1st to
        // 25th does not.
        result = newDate.compareTo(curDate);
        if (result<0)
            return true;
        newDate = nuova.getToDate();
        curDate = current.getToDate();
        result = newDate.compareTo(curDate);
        if(result>0)
            return true;
        return false;
    }

    /**
     * Returns the user's orders across all dossiers in a date range, one line per order. The range
     * is checked against a fixed lower bound and a maximum length; the server is queried per
     * account only when compareOHQueryData says the cache is too narrow, and the rows are then
     * filtered in memory. No signature is checked, only an active session.
     */
    public synchronized String getOrderHistory(String symbol,String sign,String dateFrom,String dateTo,String status){
        try {
            StringBuilder out = new StringBuilder();
            PEIHelper helper = new PEIHelper(out,application);
            System.out.println("-------->getHistOrders");
            checkIsActive();

            if (sign!=null)
                sign=sign.toUpperCase();
            // Sign is upper-cased before the check, and the false flag passed here appears to
            // allow an empty sign.
            PEIHelper.checkSignValue(sign, PEICodes.ERR_INVALID_SIGN, false);

            PEIHelper.checkNotNullString(dateFrom, PEICodes.ERR_NULL_DATA, "DATEFROM");
            Date dtFrom=PEIHelper.checkValidityDate(dateFrom, mDateFormat, PEICodes.ERR_INVALID_DATE, "DATEFROM");

            PEIHelper.checkNotNullString(dateTo, PEICodes.ERR_NULL_DATA, "DATETO");
            Date dtTo=PEIHelper.checkValidityDate(dateTo, mDateFormat, PEICodes.ERR_INVALID_DATE, "DATETO");

            // The start must not be before the static lower bound nor after the end date.
            if (dtFrom.before(s112007Date) || dtFrom.after(dtTo))
                throw new PEIException(PEICodes.ERR_INVALID_DATE_RANGE); // non prima del 01/02/2007
            // The span between the two parsed dates may be at most 2678400000 ms; an exactly equal
            // span passes because the test is strictly greater.
            if (dtTo.getTime()-dtFrom.getTime() > 2678400000L)
                throw new PEIException(PEICodes.ERR_INVALID_DATE_RANGE);

	        Logger logger = LoggingService.getDefaultLogger();
            if( logger.isLoggingDebug() )
        	    logger.logDebug(ReduxExternalInterface.class,"Range from: '"+dateFrom+"', to: '"+dateTo+"'");

            if (status!=null)
                status=status.toUpperCase();

            // Account list is cached after the first call, so accounts added later are not
            // queried.
            AccountInfo[] accounts=getUserAccounts();
            OrderHistoryQueryData newQueryData = new OrderHistoryQueryData();
            newQueryData.setSymbol(symbol);
            newQueryData.setStatus(status);
            newQueryData.setSign(sign);
            newQueryData.setFromDate(dtFrom);
            newQueryData.setToDate(dtTo);
            int counter=0;
            // The new query is compared with the last one sent to the server.
            boolean wider = compareOHQueryData(newQueryData,mQueryData);            // confronta.. se e' piu' ampia ..
            if (wider) {
            	System.out.println("-------->getHistOrders: rifaccio la richiesta al server");
                TableDataI ordersHistory=null;
                DataI row=null;
                OrderManager manager = application.getOrderManager();
                    // The cache is emptied before reading, so a failure part way leaves no mixed
                    // data.
                    mListaOrdini.clear();
                // The same query object is reused with each account's code set as dossier, and the
                // rows of all accounts go into one list.
                for (int i = 0; i < accounts.length; i++) {
                    try {
	                    newQueryData.setDossier(accounts[i].code);
                        ordersHistory = manager.getOrderInfoHistorySTC(newQueryData);
	                    if (ordersHistory != null) {
	                        for (int j = 0; j < ordersHistory.getRowCount(); j++) {
	                            row = ordersHistory.getRowData(j);
	                            if (row != null && row.getFieldCount() > 0) {
	                                mListaOrdini.add(row);
	                            }
	                        }
                         }
                    } catch (IWException ex) {
                        // On a server error both cache and stored query are dropped, so the next
                        // call always reads again; the wrapped cause message is returned with
                        // ERR_EXCUTION_ERROR.
                        mQueryData=null;
                        mListaOrdini.clear();
                        String causa = ((IWException)ex).getWrappedException().getMessage();
                        throw new PEIException(PEICodes.ERR_EXCUTION_ERROR, causa);
                    }
                }
                // The query is stored only after every account was read.
                mQueryData = newQueryData;      // la nuova richiesta gia testata attualmente in essere...
            }

            // Filtering always runs on the cache, whether it was just loaded or reused.
            counter=getOrdiniFromList(helper, newQueryData);
            // No matching rows throws ERR_NO_DATA_FOUND instead of returning an empty string.
            PEIHelper.checkGreaterZero(counter, PEICodes.ERR_NO_DATA_FOUND, "Storico Ordini");

            return out.toString();

        } catch(PEIException ex){
            return manageAppException(ex);
        }
    }

    // *********************************************************************************************
    // ================================= OPTION LIST (getOptionList) =====================================
    // *********************************************************************************************

    public String getOptionList(String symbol,double strikeMin,double strikeMax) {
        // Without a type, so convertOptionTypeValue gets null.
        return getOptionList(symbol,strikeMin,strikeMax,null);
    }

    /*
 * Nome metodo : getOptionList
 * Descrizione metodo : consente di restituire una lista di opzioni call e put.
 * Parametri entrata :
 *			symbol (nome breve dello strumento finanziario sottostante)
 *			strike min, strike max e tipo opzione
*/
    public synchronized String getOptionList(String symbol,double strikeMin,double strikeMax,String type) {
        try {
            StringBuilder out = new StringBuilder();
            PEIHelper helper = new PEIHelper(out,application);
            System.out.println("-------->getOptionList");
            // Lists call and put options of an underlying within an optional strike range: calls
            // first, each line marked "C", then puts marked "P". A strike of 0 means no bound on
            // that side.
            checkIsActive();

		    /* controllo dei parametri:
         	 * 1-->se il simbolo non è valorizzato --> Exception
         	 * 2-->se il simbolo è valorizzato e non esistono opzioni --> Exception
         	 */

            PEIHelper.checkNotNullString(symbol, PEICodes.ERR_NULL_DATA, "SYMBOL");
            // The symbol must map to an instrument id, else ERR_SYMBOL_NOT_AVAILABLE.
            String instId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
            PEIHelper.checkNotNullString(instId, PEICodes.ERR_SYMBOL_NOT_AVAILABLE, symbol);

    	    // 1)If strikeMin/Max <0 it's an error
    	    PEIHelper.checkGreaterEqualZero(strikeMin, PEICodes.ERR_INVALID_STRIKE, ""+strikeMin);
            PEIHelper.checkGreaterEqualZero(strikeMax, PEICodes.ERR_INVALID_STRIKE, ""+strikeMax);
            // The type goes through PEIHelper, which throws ERR_TYPE_NOT_AVAILABLE when it cannot
            // convert the value.
            type = PEIHelper.convertOptionTypeValue(type, PEICodes.ERR_TYPE_NOT_AVAILABLE);   // CALL/PUT

            StockAnagManager manager = application.getStockAnagManager();
            // Example: strikeMin 0 and strikeMax 30 give no lower bound and an upper bound of 30.
            Number nStrikeMin = (strikeMin>0) ? new Double(strikeMin) : null;
            Number nStrikeMax = (strikeMax>0) ? new Double(strikeMax) : null;
            UpdatableTableData[] optionsData = manager.searchEngineOptions(instId, nStrikeMin, nStrikeMax, type, null);
            ArrayList<String> listaCALL = new ArrayList<String>();
            ArrayList<String> listaPUT = new ArrayList<String>();

            // Row 0 of each table is skipped; from row 1 on, field 1 feeds the call list and field
            // 22 the put list, so both lists grow together.
            for (int i=0; i<optionsData.length; i++)
                for (int j=1; j<optionsData[i].getRowCount(); j++) {
                    DataI row = optionsData[i].getRowData(j);
                    listaCALL.add((String)row.getFieldValue(1)); // solo per recuperare l'instrumentId
                    listaPUT.add((String)row.getFieldValue(22)); // solo per recuperare l'instrumentId
                }
            // When no row was read the answer is an error, not an empty string.
            if ( listaCALL.size()==0 )
                throw new PEIException(PEICodes.ERR_NO_DATA_FOUND, "Call Options");

            TableDataI anagCALL = manager.getAnagFromInstrumentIds( listaCALL.toArray(new String[0]) );
            for (int i=0; i<anagCALL.getRowCount(); i++) {
                DataI row=anagCALL.getRowData(i);
                String instrID = (String) row.getFieldValue(0);
                // Records without an instrument id in field 0 are left out of the answer.
                if (instrID!=null && instrID.trim().length()!=0) {
                    helper.addString("C");
                    helper.addString(row.getFieldValue(15));
                    helper.addNumber(row.getFieldValue(14));
                    helper.addDate(row.getFieldValue(13));
                    helper.addString(row.getFieldValue(6));
                    helper.addString(row.getFieldValue(3));
                    helper.addString(row.getFieldValue(1));
                    helper.addString(row.getFieldValue(0));
                    helper.addNewLine();
                }
            }

            if ( listaPUT.size()==0 )
                throw new PEIException(PEICodes.ERR_NO_DATA_FOUND, "Put Options");
            TableDataI anagPUT = manager.getAnagFromInstrumentIds( listaPUT.toArray(new String[0]) );
            for (int i=0; i<anagPUT.getRowCount(); i++) {
                DataI row=anagPUT.getRowData(i);
                String instrID = (String) row.getFieldValue(0);
                if (instrID!=null && instrID.trim().length()!=0) {
                    helper.addString("P");
                    helper.addString(row.getFieldValue(15));
                    helper.addNumber(row.getFieldValue(14));
                    helper.addDate(row.getFieldValue(13));
                    helper.addString(row.getFieldValue(6));
                    helper.addString(row.getFieldValue(3));
                    helper.addString(row.getFieldValue(1));
                    helper.addString(row.getFieldValue(0));
                    helper.addNewLine();
                }
            }

            return out.toString();
        } catch (IWException ex) {
            // Server errors report the message of the wrapped exception as ERR_EXCUTION_ERROR.
            String causa = ((IWException)ex).getWrappedException().getMessage();
            return manageAppException(new PEIException(PEICodes.ERR_EXCUTION_ERROR, causa));
        } catch(PEIException ex) {
            return manageAppException(ex);
        }
    }


    //*******************************************************************************************************
    // ======================================= ANAGRAFICHE (getSelector) =====================================
    //*******************************************************************************************************

    private HashMap<String,DataI> getMapFromTD(int keyIndex, TableDataI data) {
        // Indexes rows by the string in field keyIndex; rows with the same key keep only the last
        // one, and a null table gives an empty map.
        HashMap<String,DataI> mappa = new HashMap<String, DataI>();
        if (data==null) {
            return mappa;
        }
        for (int i=0; i < data.getRowCount(); i++) {
            DataI row=data.getRowData(i);
            String instrID = (String) row.getFieldValue(keyIndex);
            mappa.put(instrID, row);
        }
        return mappa;
    }

    private TreeMap<String,DataI> getTreeMapFromTD(int keyIndex, TableDataI data) {
        // Same as getMapFromTD but sorted by key; TreeMap's natural ordering throws on a null key,
        // so the key field must be filled in every row.
        TreeMap<String,DataI> mappa = new TreeMap<String, DataI>();
        if (data==null) {
            return mappa;
        }
        for (int i=0; i < data.getRowCount(); i++) {
            DataI row=data.getRowData(i);
            String instrID = (String) row.getFieldValue(keyIndex);
            mappa.put(instrID, row);
        }
        return mappa;
    }



    /**
     * Runs the user manager's selector query of kind 1, 2 or 3 with optional filters and writes
     * one line per row, sorted and de-duplicated on field 0. Every kind writes fields 0 to 4, then
     * extra columns that depend on the kind.
     */
    public synchronized String getSelector( int selector, String symbol, String description, String margin, String market, String opType) {
        try {
            StringBuilder out = new StringBuilder();
            PEIHelper helper = new PEIHelper(out,application);
            System.out.println("-------->getAnagrafica");
            checkIsActive();

            // Only kinds 1 to 3 are accepted.
            if (selector<1 || selector>3)
                throw new PEIException(PEICodes.ERR_INVALID_SELECTOR, "");

            // Blank filters become null so the selector ignores them.
            symbol = PEIHelper.nullifyEmptyString(symbol, true);
            description = PEIHelper.nullifyEmptyString(description, true);

            margin = PEIHelper.nullifyEmptyString(margin, true);

            market = PEIHelper.nullifyEmptyString(market, true);



            Double dmargin = null;
            // The margin is used only for kind 1; an unknown value is ignored and leaves dmargin
            // null rather than failing.
            if (margin!=null && selector==1) {
                String mappedValue = mAvailableMargins.get(""+margin);
                if (mappedValue!=null) {
                    dmargin = new Double(mappedValue);
                }
            }
            // The market is upper-cased and must be a key of the market map, else
            // ERR_MARKET_NOT_AVAILABLE.
            if (market!=null) {
                market = market.toUpperCase();
                PEIHelper.checkMapContains(market, mAvailabeMarkets, PEICodes.ERR_MARKET_NOT_AVAILABLE, market);
            }


            // Any opType other than "1", null included, becomes "0".
            if (!"1".equals(opType))
                opType = "0";


            UserManager userm = application.getUserManager();
            int keyIndex = 0;

            TableDataI selectorTable = userm.selector(selector,description,symbol,market,dmargin,opType);
            // Keying on field 0 sorts the output and keeps one row per key.
            TreeMap<String,DataI> selectorMap = getTreeMapFromTD(keyIndex, selectorTable);
            System.out.println("Selector Table Size: "+selectorMap.size());

            int counter=0;
            for (DataI row : selectorMap.values()) {
                helper.addString(row.getFieldValue(0));
                helper.addString(row.getFieldValue(1));
                helper.addString(row.getFieldValue(2));
                helper.addString(row.getFieldValue(3));
                helper.addString(row.getFieldValue(4));
                // Kind 1 adds fields 12 and 6, kind 2 fields 12, 13, 8 and 6, kind 3 fields 12 and
                // 13.
                if (selector==1){
                    helper.addNumber(row.getFieldValue(12));
                    helper.addString(row.getFieldValue(6));

                } else if (selector==2){
                    helper.addNumber(row.getFieldValue(12));
                    helper.addNumber(row.getFieldValue(13));
                    helper.addNumber(row.getFieldValue(8));
                    helper.addString(row.getFieldValue(6));

                } else if (selector==3){
                    helper.addNumber(row.getFieldValue(12));
                    helper.addNumber(row.getFieldValue(13));
                }
                helper.addNewLine();
                counter++;
            }
            System.out.println("Counter: "+counter);

            return out.toString();

        } catch (IWException ex) {
            // Server errors come back as ERR_EXCUTION_ERROR with the wrapped cause.
            String causa = ((IWException)ex).getWrappedException().getMessage();
            return manageAppException(new PEIException(PEICodes.ERR_EXCUTION_ERROR, causa));
        } catch(PEIException ex) {
            return manageAppException(ex);
        }
    }


    //*******************************************************************************************************
    // ======================================= ANAGRAFICHE (getAnagrafica) =====================================
    //*******************************************************************************************************

    public synchronized String getAnagrafica(String issuer, String underlying, String market, String tipol) {
        try {
            StringBuilder out = new StringBuilder();
            PEIHelper helper = new PEIHelper(out,application);
            System.out.println("-------->getAnagrafica");
            // Searches instruments by market and type, both required and checked against the
            // lookup maps, with optional issuer and underlying filters; one line per result,
            // sorted on field 1.
            checkIsActive();

            if (market!=null)
                market=market.toUpperCase();

            // Market is upper-cased first, then must be present and known; the type is not
            // upper-cased before its check.
            PEIHelper.checkNotNullString(market, PEICodes.ERR_NULL_DATA, "MARKETID"); // il servizio lo richiede obbligatorio
            PEIHelper.checkMapContains(market, mAvailabeMarkets, PEICodes.ERR_MARKET_NOT_AVAILABLE, market);
            PEIHelper.checkNotNullString(tipol, PEICodes.ERR_NULL_DATA, "TYPE");
            PEIHelper.checkMapContains(tipol, mAvailabeTypes, PEICodes.ERR_TYPE_NOT_AVAILABLE, tipol);

            // The false flag differs from getSelector's true; its effect lies in PEIHelper.
            issuer = PEIHelper.nullifyEmptyString(issuer, false);
            underlying = PEIHelper.nullifyEmptyString(underlying, false);

            StockAnagManager manager = application.getStockAnagManager();
            ClientStockSearchData searchData = new ClientStockSearchData();
            searchData.setPlace(market);
            searchData.setType(tipol);
            searchData.setIssuer(issuer);
            searchData.setUnderlying(underlying);

            TableDataI anag = manager.search(searchData);
            // Rows are keyed and sorted by field 1, so rows sharing that value collapse into one;
            // no rows throws ERR_NO_DATA_FOUND.
            TreeMap<String,DataI> anagMap = getTreeMapFromTD(1, anag);
            System.out.println("Anagrafica Table Size: "+anagMap.size());
            PEIHelper.checkGreaterZero(anagMap.size(), PEICodes.ERR_NO_DATA_FOUND, "Anagrafica");

            int counter=0;
            for (DataI row : anagMap.values()) {
                helper.addString(row.getFieldValue(1));
                helper.addString(row.getFieldValue(4));
                helper.addString(row.getFieldValue(6));
                helper.addString(row.getFieldValue(3));
                helper.addNumber(row.getFieldValue(9));
                helper.addString(row.getFieldValue(0));
                helper.addString(row.getFieldValue(7));
                helper.addString(row.getFieldValue(11));
                helper.addString(row.getFieldValue(12));
                helper.addDate(row.getFieldValue(13));
                helper.addString(row.getFieldValue(15));
                helper.addString(row.getFieldValue(16));
                helper.addNewLine();
                counter++;
            }
            System.out.println("Counter: "+counter);

            return out.toString();

        } catch (IWException ex) {
            String causa = ((IWException)ex).getWrappedException().getMessage();
            return manageAppException(new PEIException(PEICodes.ERR_EXCUTION_ERROR, causa));
        } catch(PEIException ex) {
            return manageAppException(ex);
        }
    }


    //*******************************************************************************************************
    // ==================================== ANAGRAFICHE TITOLI (getAnagTitoli) =====================================
    //*******************************************************************************************************

    public synchronized String getAnagTitoli( String issuer, String underlying, String market, String tipo, String sottotipo, String descrizione, String expiry, String isin ) {
        try {
            System.out.println("-------->getAnagTitoli");
            // Wider instrument search where every filter is optional; market and type are checked
            // only when given, description and ISIN may not both be set, and the output is built
            // by searchAnagrafica.
            checkIsActive();

            if (market!=null)
                market=market.toUpperCase();

            // A non-null market is upper-cased and must be known, so an empty string fails here
            // instead of being ignored.
            if (market!=null) {
                PEIHelper.checkMapContains(market, mAvailabeMarkets, PEICodes.ERR_MARKET_NOT_AVAILABLE, market);
            }

            if (tipo!=null) {
                PEIHelper.checkMapContains(tipo, mAvailabeTypes, PEICodes.ERR_TYPE_NOT_AVAILABLE, tipo);
            }
            // Giving both a description and an ISIN is refused.
            if (descrizione !=null && descrizione.length()>0 && isin !=null && isin.length()>0) {
                PEIException ex = new PEIException(PEICodes.ERR_DESCR_ISIN_VALUED_SAME_TIME);
                throw ex;
            }

            Date expiryDate = null;
            // Expiry is parsed as month and two-digit year by getDate, with the Italian locale.
            if ( expiry !=null && expiry.length()>0)
                expiryDate = getDate( new SimpleDateFormat("MMyy", Locale.ITALIAN), expiry, "mmyy");

            // The subtype is zero-padded to two digits and, when a type is given, prefixed by the
            // padded type. Example: tipo "3" and sottotipo "7" give "0307". Non-numeric values
            // raise NumberFormatException, which is not caught here and reaches the caller.
            if(sottotipo != null && !sottotipo.equalsIgnoreCase("")){
                sottotipo = String.format( "%02d", Integer.parseInt(sottotipo) );

                if(tipo != null && !tipo.equalsIgnoreCase(""))
                    sottotipo = String.format( "%02d", Integer.parseInt(tipo) ) + sottotipo;
            }

            // Name, market, type, subtype, expiry, issuer, underlying and ISIN are passed on;
            // symbol and alpha code stay null.
            String result = searchAnagrafica(descrizione, null, market, tipo, sottotipo, expiryDate, issuer, underlying, isin, null);
            return result;

        } catch (IWException ex) {
            String causa = ((IWException)ex).getWrappedException().getMessage();
            return manageAppException(new PEIException(PEICodes.ERR_EXCUTION_ERROR, causa));
        } catch(PEIException ex) {
            return manageAppException(ex);
        }
    }

    /**
     * Fills a search object, turning blank strings into null so they do not filter, then
     * delegates.
     */
    private String searchAnagrafica(String name, String symbol, String place, String type, String subtype, Date expiryDate, String issuer, String underlying, String isinCode, String alphaCode) throws IWException, PEIException{

        ClientStockSearchData searchData = new ClientStockSearchData();
        // The expiry date is set as is; only strings go through nullifyEmptyString.
        searchData.setSymbol(PEIHelper.nullifyEmptyString(symbol, false));
        searchData.setName(PEIHelper.nullifyEmptyString(name, false));
        searchData.setPlace(PEIHelper.nullifyEmptyString(place, false));
        searchData.setType(PEIHelper.nullifyEmptyString(type, false));
        searchData.setSubtype(PEIHelper.nullifyEmptyString(subtype, false));
        searchData.setExpiryDate(expiryDate);
        searchData.setIssuer(PEIHelper.nullifyEmptyString(issuer, false));
        searchData.setUnderlying(PEIHelper.nullifyEmptyString(underlying, false));
        searchData.setIsinCode(PEIHelper.nullifyEmptyString(isinCode, false));
        searchData.setAlphaCode(PEIHelper.nullifyEmptyString(alphaCode, false));

        return searchAnagrafica(searchData);
    }

    /**
     * Runs the search and writes one line per result, using the same columns and order as
     * getAnagrafica.
     */
    private String searchAnagrafica( ClientStockSearchData searchData) throws IWException, PEIException {
        StringBuilder out = new StringBuilder();
        PEIHelper helper = new PEIHelper(out,application);

        StockAnagManager manager = application.getStockAnagManager();

        TableDataI anag = manager.search(searchData);

        // Sorted and de-duplicated on field 1; no rows throws ERR_NO_DATA_FOUND.
        TreeMap<String,DataI> anagMap = getTreeMapFromTD(1, anag);
        System.out.println("Anagrafica Table Size: "+anagMap.size());
        PEIHelper.checkGreaterZero(anagMap.size(), PEICodes.ERR_NO_DATA_FOUND, "Anagrafica");

        int counter=0;
        for (DataI row : anagMap.values()) {
            helper.addString(row.getFieldValue(1));
            helper.addString(row.getFieldValue(4));
            helper.addString(row.getFieldValue(6));
            helper.addString(row.getFieldValue(3));
            helper.addNumber(row.getFieldValue(9));
            helper.addString(row.getFieldValue(0));
            helper.addString(row.getFieldValue(7));
            helper.addString(row.getFieldValue(11));
            helper.addString(row.getFieldValue(12));
            helper.addDate(row.getFieldValue(13));
            helper.addString(row.getFieldValue(15));
            helper.addString(row.getFieldValue(16));
            helper.addNewLine();
            counter++;
        }
        System.out.println("Counter: "+counter);

        return out.toString();
    }


    /**
     * Funzione che ritorna un oggetto <code>Date</code> se la <code>String</code>
     * passata in ingresso e' valida altrimenti si solleva una
     * <code>PEIException</code>
     *
     * @param  formatter
     *            DateFormat formattatore della data
     * @param  text
     *            java.lang.String <code>String</code> rappresentante data
     * @param  stringFormat
     *            java.lang.String stringa che rappresenta forma del parametro
     * @return                       java.util.Date oggetto Date se ok
     * @exception  PEIException
     *                se 'text' non e' valida
     */
    private Date getDate(DateFormat formatter, String text, String stringFormat) throws PEIException {
        Date date = null;
        // Strictly parses text with formatter and returns that date at midnight in the formatter's
        // calendar; any failure, including a null text, becomes ERR_INVALID_DATE.
        ParsePosition parsePos = new ParsePosition(0);

        formatter.setLenient(false);
        try {
            date = formatter.parse(text, parsePos);
            // Rejects leftover characters and text longer than the stringFormat pattern. Example:
            // with "mmyy", "12345" fails the length test.
            if(parsePos.getIndex() < text.length() || text.length() > stringFormat.length()) {
                date = null;
                throw new Exception();
            }
            // Formatting and parsing again gives the date in its normal form before the time is
            // cleared.
            text = formatter.format(date);
            date = formatter.parse(text);

            // Uses the formatter's own calendar and changes its state, so a formatter passed here
            // should not be shared between threads.
            Calendar calendar = formatter.getCalendar();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTime();
        }catch(Exception ex) {
            // Any failure, parse errors included, is turned into ERR_INVALID_DATE.
            throw new PEIException(PEICodes.ERR_INVALID_DATE);
        }
    }


    /**
     * Builds the account list from the user manager on the first call and returns the same array
     * afterwards.
     */
    private AccountInfo[] getUserAccounts(){
        // The cache is never refreshed here, so later account changes are not seen by
        // getOrderHistory.
        if (mAccountsInfo!=null)
            return mAccountsInfo;
	    String[][] userAccounts = application.getUserManager().getTradeAccount();
        // Column 0 becomes code, used as dossier in history queries, and column 1 becomes descr.
        mAccountsInfo = new AccountInfo[userAccounts.length];
        for (int i = 0; i < userAccounts.length; i++) {
            mAccountsInfo[i]=new AccountInfo();
            mAccountsInfo[i].code=userAccounts[i][0];
            mAccountsInfo[i].descr=userAccounts[i][1];
        }
        return mAccountsInfo;
    }


    /**
     * Gestione query al servizio di liquidità
     * @param value
     * @param signature
     * @return valori separati da '|' terminati da CR LF
     */
    public String getLiquidity(String value, String signature){

    	// Session and signature errors are returned as strings before any data is read.
    	try {
    		/** Controllo stato PEI ed externalPfId*/
    		checkIsActive();
    		checkExternalPfId(signature);
    	} catch (PEIException ex) {
    		return manageAppException(ex);
    	}

    	DataTable liquidityDataTable = null;
    	try {
			// Reads the data-store table "LIQUIDITY"; a lookup failure is only printed and leaves
			// the table null.
			liquidityDataTable = application.getReduxControlCenter().getCityHall().getDataStore().getDataTable("LIQUIDITY");
		} catch (IWException e) {
			e.printStackTrace();
		}
		String customerId = null;
		int indexDDECustomerId = -1;
		// A customer id is added to the key only when the table metadata has INDEXDDECUSTOMERID;
		// otherwise the key starts with null.
		if(liquidityDataTable.getTableMetaData().getAttribute("INDEXDDECUSTOMERID")!=null){
			indexDDECustomerId = Integer.valueOf( (String)liquidityDataTable.getTableMetaData().getAttribute("INDEXDDECUSTOMERID") );
			customerId = application.getUserManager().getCustomerId();
		}
    	Object[] values=null;
		try {
			// The lookup key is customer id plus the caller's value; a failure is printed and
			// leaves values null.
			values = liquidityDataTable.get(new Object[]{customerId,value});
		} catch (IWException e1) {
			e1.printStackTrace();
		}
		StringBuffer sb = new StringBuffer();
		
		// Index 0 is never written; every later value is followed by "|", so a row with three
		// values gives "a|b|" before the line end.
		if(values!=null){
	    	for(int i = 1; i < values.length; i++){
	    		// Null values become empty text; BigDecimals with more than six decimals are
	    		// rounded half-up to six, for example 1.23456789 becomes 1.234568; others use
	    		// toString.
	    		String val = values[i]==null?"":values[i] instanceof BigDecimal && ((BigDecimal)values[i]).scale()>6 ? ((BigDecimal)values[i]).setScale(6,RoundingMode.HALF_UP).toString() : values[i].toString();
	    		sb.append(val + "|");
	    	}
		}
		// CR LF closes the answer even when nothing was found, so an empty result is just the line
		// end.
		sb.append( CR );
		sb.append( LF );
		
		return sb.toString();
    }
    
}
