/*
 * Drives the Redux client stack from the command line, and each main-style method builds its own
 * connection. main, main_2 and main_0 use a control center, while main_1 builds a bare proxy on a
 * fresh session id. They call remote homes or subscribe data tables and log the results. The JDI_
 * helpers take an already started ReduxControlCenter and each exercise one area: login, user data,
 * accounts, stock lookup or tables. printCommStat calls between their steps log traffic counters.
 * Output goes through internalLogDebug to the default LoggingService logger, and main, main_2 and
 * main_0 end by blocking for a fixed time so pushed events can still arrive.
 */
package it.milevo.app.redux.application.test;

import it.milevo.app.redux.application.ReduxControlCenter;
import it.milevo.app.redux.application.bean.AccountInfo;
import it.milevo.app.redux.sharedobjects.AvailabilityInfo;
import it.milevo.app.redux.sharedobjects.DerivativeDispoInfo;
import it.milevo.app.redux.sharedobjects.DerivativeFifoElement;
import it.milevo.net.app.IWDynamoClientUtil;
import it.milevo.net.app.IWDynamoProxy;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.net.widecomm.WideComm;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.SpecializedAdminListener;
import it.milevo.util.SpecializedPublisher;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.datastore.TestDataTableListener;
import it.milevo.util.datastore.ddesampler.MilevoControlCenter;
import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;

public class Redux {
    /**
     * Bean paths for the data store validator and server. main and disableValidator use the
     * package-level copy in remoteDataStoreSeverBeanPath, and main_1 and main_0 use local copies.
     */
    public static final String REMOTE_DATA_STORE_VALIDATOR_BEAN_PATH="/it/milevo/app/redux/datastore/ReduxAccessValidator";
    public static final String REMOTE_DATA_STORE_SERVER_BEAN_PATH="/it/milevo/app/redux/datastore/IWDataStoreNetServer";

    static String remoteDataStoreSeverBeanPath="/it/milevo/app/redux/datastore/IWDataStoreNetServer";

    static String newsHomePath="/it/milevo/app/redux/city/NewsHome";

    /**
     * Base address of the server; main appends the servlet paths below to it to form full URLs,
     * for example reduxHomeURL + iwDynamoServletURL.
     */
    static String reduxHomeURL="http://dev-server.example:18848";

    static String sessionName="sessionid";
    /**
     * Relative paths: main prefixes them with reduxHomeURL, while main_2 passes them to
     * MilevoControlCenter unchanged.
     */
    static String iwDynamoServletURL="/IWDynamoReduxServlet.dyn";
    static String wideCommServletURL="/WideCommReduxServlet.dyn";


    public static void main(String[] args) throws Exception{

        // Built with the data store bean path, the home URL, the session name and three full
        // servlet URLs; the last two arguments are the same WideComm URL.
        ReduxControlCenter iwCountry=new ReduxControlCenter(
                remoteDataStoreSeverBeanPath,
                reduxHomeURL,
                sessionName,
                reduxHomeURL + iwDynamoServletURL,
                reduxHomeURL + wideCommServletURL,
                reduxHomeURL + wideCommServletURL
                );

        // Started with all four arguments null, before its WideComm and proxy are taken for the
        // listener, validator and stats calls.
        iwCountry.startMeUp(null,null,null,null);
        addEventListener(iwCountry.getWideCommm());

         disableValidator(iwCountry.getIWDynamoProxy());

        new TestDataTableListener();

        printCommStat(iwCountry.getIWDynamoProxy());


        // Sleeps five minutes (5*60*1000 = 300000 ms) to keep the process alive for incoming
        // events.
        Thread.currentThread().sleep(5*60*1000);
    }

   /**
    * Invokes setAccessValidator on the data store server bean with an argument list of one null
    * element, which is distinct from passing a null array.
    */
   public static void disableValidator(IWDynamoProxy iwDynamoProxy){
        // disabilita accesso controllato ai dati
        try {
            iwDynamoProxy.callRemoteMethod(remoteDataStoreSeverBeanPath,
                        "setAccessValidator", new Object[]{null});
        } catch(Exception e) {
            // Any failure is logged against Redux and swallowed, so the caller continues even if
            // the validator stays on.
            LoggingService.getDefaultLogger().logError(Redux.class, e);
        }
    }


    public static void main_2(String[] args) throws Exception {
        // Unlike main, this control center receives the home URL and the relative servlet paths
        // separately, and no startMeUp call is made here.
        MilevoControlCenter iwCountry = new MilevoControlCenter(
                reduxHomeURL, sessionName, iwDynamoServletURL, wideCommServletURL);

        iwCountry.disableValidator();

        addEventListener(iwCountry.getWideComm());

        DataTableListener dtListener=new TestDataTableListener();

        printCommStat(iwCountry.getIWDynamoProxy());

        // The same listener is subscribed under two filter values, so it receives updates from
        // both.
        iwCountry.getDataStore().getDataTable("NEWS").subscribeFilter(new Object[]{"IR"}, dtListener);
        iwCountry.getDataStore().getDataTable("NEWS").subscribeFilter(new Object[]{"RN"}, dtListener);

        // Turns on debug logging on the default logger, which internalLogDebug writes to, before
        // the remote news call.
        LoggingService.getDefaultLogger().setLoggingDebug(true);
        // Called with a null argument array, while main_1 passes a single "%".
        Object news=iwCountry.getIWDynamoProxy().callRemoteMethod(newsHomePath, "retrieveLastAvailableNews", null);

        System.out.println(it.milevo.util.DataTools.arrayToString(news));

        Thread.currentThread().sleep(5*60*1000);
    }

    public static void main_1(String[] args) throws Exception {
        Object[][] ids=new Object[1][];
        ids[0]=new Object[]{"aa"};

        String remoteDataStoreSeverBeanPath="/it/milevo/app/redux/datastore/IWDataStoreNetServer";

        String milevoURL="http://dev-server.example:18848/";

        String sessionName="sessionid";
        String iwDynamoServletURL="http://dev-server.example:18848/IWDynamoReduxServlet.dyn";
        String wideCommServletURL="http://dev-server.example:18848/WideCommReduxServlet.dyn";

        // Obtains a fresh session id from the server and builds the proxy directly with it,
        // without a control center.
        String sessionValue = IWDynamoClientUtil.getDynamoNewSessionId(milevoURL, sessionName);
        IWDynamoProxy proxy=new IWDynamoProxyImpl(iwDynamoServletURL, sessionName, sessionValue);
        String newsHomePath="/it/milevo/app/redux/city/NewsHome";
        Object news=proxy.callRemoteMethod(newsHomePath, "retrieveLastAvailableNews", new Object[]{"%"});
        System.out.println(it.milevo.util.DataTools.arrayToString(news));
    }


    public static void main_0(String[] args) throws Exception {

        String remoteDataStoreSeverBeanPath="/it/milevo/app/redux/datastore/IWDataStoreNetServer";

        String milevoURL="http://dev-server.example:18848/";

        String sessionName="sessionid";
        String iwDynamoServletURL="http://dev-server.example:18848/IWDynamoReduxServlet.dyn";
        String wideCommServletURL="http://dev-server.example:18848/WideCommReduxServlet.dyn";

        ReduxControlCenter iwCountry = new ReduxControlCenter(
                                                    remoteDataStoreSeverBeanPath,
                                                    milevoURL,
                                                    sessionName,
                                                    iwDynamoServletURL,
                                                    wideCommServletURL,
                                                    wideCommServletURL
                                                    );

        // Logs are disabled and then enabled again, so after both calls the enabled state applies.
        ReduxControlCenter.disableAllLogs();
        ReduxControlCenter.enableAllLogs();

        iwCountry.startMeUp(null,null,null, null);
        addEventListener(iwCountry.getWideCommm());
        printCommStat(iwCountry.getIWDynamoProxy());

        // Login runs before the portfolio calls below, which read the customer id from UserHome.
        JDI_login(iwCountry);

        System.out.println("===========ModifyOrder BEGIN============");
        System.out.println("===========ModifyOrder END============");

        printCommStat(iwCountry.getIWDynamoProxy());

        DataTableListener dtListener=new TestDataTableListener();

        String[] multiTit={"153","152"};

        // Turns debug logging off on the control center's logger before the portfolio calls.
        ReduxControlCenter.getLogger().setLoggingDebug(false);

        // Each query has its own try block, so a failure in the dispo call does not skip the FIFO
        // call.
        try {
            System.out.println("DISPO: Entering");
            DerivativeDispoInfo dispo = iwCountry.getCityHall().getCityMap().getPortfolioHome().getDerivativeDispo("56657");
            System.out.println("DISPO: "+dispo);
        } catch (IWException iwe){
            iwe.printStackTrace();
        }

        try {
            System.out.println("FIFO: Entering");
            String customerId=iwCountry.getCityHall().getCityMap().getUserHome().getCustomerId();
            // The FIFO query takes the customer id read from UserHome, the same account id as the
            // dispo query, and null as its third argument.
            DerivativeFifoElement[] fifo = iwCountry.getCityHall().getCityMap().getPortfolioHome().getDerivativeFifo(customerId, "56657", null);
            System.out.println("FIFO: "+DataTools.arrayToString(fifo));
        } catch (IWException iwe){
            iwe.printStackTrace();
        }

        // Waits up to 30 seconds so pushed data can still arrive. wait needs the monitor of
        // dummyObj, hence the synchronized block, and nothing here notifies it. Any exception,
        // including interruption, is ignored.
        try {
            Object dummyObj=new Object();
            synchronized(dummyObj){
                dummyObj.wait(30*1000);
            }
        } catch (Exception e){
            // nothing
        }
    }

    /**
     * Logs the proxy's traffic counters: bytes read with the uncompressed count in brackets, bytes
     * written and the number of remote method calls.
     */
    private static void printCommStat(IWDynamoProxy iwDynamoProxy) {
        internalLogDebug("Comm STATS==== ");
        internalLogDebug("Bytes read: "+iwDynamoProxy.getReadBytesCount() + " == [" + iwDynamoProxy.getReadUncompressedBytesCount() + "]");
        internalLogDebug("Bytes written: "+iwDynamoProxy.getWrittenBytesCount());
        internalLogDebug("Remote calls count: "+iwDynamoProxy.getRemoteMethodCallsCount());
        internalLogDebug("\n");

    }

    /**
     * Logs each element with its index and recurses into elements that are arrays, labelling them
     * "===> [i]", so nested results appear level by level. A null result is reported instead of
     * iterated.
     */
    private static void printResult(String message,Object[] result) {
        internalLogDebug("Printing==== "+message);
        if (result==null){
            internalLogDebug("Result is nulll!");
        }else{
            for (int i = 0; i < result.length; i++) {
                if (result[i]!=null && result[i].getClass().isArray()){
                    printResult("===> ["+i+"]", (Object[])result[i]);
                }else{
                    internalLogDebug("["+i+"]: "+result[i]);
                }
            }
        }
    }

    /**
     * Registers an admin listener on WideComm that logs every publisher event with its publisher,
     * code and event object; channel-specific events are received but ignored.
     */
    private static void addEventListener(WideComm wideComm) {
        SpecializedAdminListener bongo=new SpecializedAdminListener(){
            public void onPublisherEvent(SpecializedPublisher o, int eventCode, Object event) {
                if (eventCode!=3002){
                    internalLogDebug ("onPublisherEvent(Publisher ["+o+"], eventCode ["+eventCode+"], eventObject ["+event+"]");
                }else{
                    internalLogDebug ("onPublisherEvent(Publisher ["+o+"], eventCode ["+eventCode+"], eventObject ["+event+"]");
                }
            }
            public void onPublisherChannelSpecificEvent(SpecializedPublisher o, int eventCode, Object event, int channel) {
            }
        };
        wideComm.addEventListener(bongo);
    }

    /**
     * Prints traffic counters before and after the single getStockTradingInfo call, so its traffic
     * can be read from the difference.
     */
    public static void JDI_StockTradingInfo(ReduxControlCenter iwCountry) throws IWException {
        printCommStat(iwCountry.getIWDynamoProxy());
        String customerId=iwCountry.getCityHall().getCityMap().getUserHome().getCustomerId();
        Dictionary result=iwCountry.getCityHall().getCityMap().getOrderEntryHome().getStockTradingInfo(customerId, "154");
        internalLogDebug(""+result);
        printCommStat(iwCountry.getIWDynamoProxy());
    }
    /**
     * Fetches each StockAnagHome list in turn and logs it followed by the traffic counters, so
     * each call's share of the traffic can be seen.
     */
    public static void JDI_StockAnagList(ReduxControlCenter iwCountry) throws IWException {
        Dictionary dodna=iwCountry.getCityHall().getCityMap().getStockAnagHome().getDodna();
        internalLogDebug("Dodna: "+DataTools.arrayToString(dodna));
        printCommStat(iwCountry.getIWDynamoProxy());

        String[][] list=iwCountry.getCityHall().getCityMap().getStockAnagHome().getIssuersList();
        internalLogDebug("IssuersList: "+DataTools.arrayToString(list));
        printCommStat(iwCountry.getIWDynamoProxy());

        list=iwCountry.getCityHall().getCityMap().getStockAnagHome().getInstrumentsSubTypesList();
        internalLogDebug("InstrumentsSubTypesList: "+DataTools.arrayToString(list));
        printCommStat(iwCountry.getIWDynamoProxy());

        list=iwCountry.getCityHall().getCityMap().getStockAnagHome().getInstrumentsTypesList();
        internalLogDebug("InstrumentsTypesList: "+DataTools.arrayToString(list));
        printCommStat(iwCountry.getIWDynamoProxy());

        list=iwCountry.getCityHall().getCityMap().getStockAnagHome().getUnderlyingsList();
        internalLogDebug("UnderlyingsInfos: "+DataTools.arrayToString(list));
        printCommStat(iwCountry.getIWDynamoProxy());


        list=iwCountry.getCityHall().getCityMap().getStockAnagHome().getMarketsPlacesList();
        internalLogDebug("MarketsPlacesList: "+DataTools.arrayToString(list));
        printCommStat(iwCountry.getIWDynamoProxy());

    }
    public static void JDI_UserInfo(ReduxControlCenter iwCountry) throws IWException {
        internalLogDebug("Name: "+iwCountry.getCityHall().getCityMap().getUserHome().getName());
        internalLogDebug("LastName: "+iwCountry.getCityHall().getCityMap().getUserHome().getLastName());
        internalLogDebug("Language: "+iwCountry.getCityHall().getCityMap().getUserHome().getLanguage());
    }
    public static void JDI_StockAnagSearch(ReduxControlCenter iwCountry) throws IWException {
        Object[][] result=iwCountry.getCityHall().getCityMap().getStockAnagHome().findStocks("FIA", null, null, null, null, null, null, null, null, null);
        internalLogDebug(DataTools.arrayToString(result));
    }
    /**
     * Fetches the availability ids, then calls getAvailabilityInfo once per id. A null id array
     * would fail at result.length with a NullPointerException.
     */
    public static void JDI_Availability(ReduxControlCenter iwCountry) throws IWException {
        String[] result=iwCountry.getCityHall().getCityMap().getUserHome().getAvailabilityIds();
        for (int i = 0; i < result.length; i++) {
            AvailabilityInfo avail=iwCountry.getCityHall().getCityMap().getUserHome().getAvailabilityInfo(result[i]);
            internalLogDebug("AvailabilityId["+i+"] - "+result[i]+": "+avail);
        }
    }
    /**
     * Logs portfolio ids, stock accounts, cash accounts and availability ids; result and
     * resultDict are reused for the later calls.
     */
    public static void JDI_AllAccounts(ReduxControlCenter iwCountry) throws IWException {
        String[] result=iwCountry.getCityHall().getCityMap().getUserHome().getPortfolioIds();
        internalLogDebug("PortfolioIs: "+DataTools.arrayToString(result));

        AccountInfo[] resultDict=iwCountry.getCityHall().getCityMap().getUserHome().getStockAccounts();
        internalLogDebug("StockAccounts: "+DataTools.arrayToString(resultDict));

        resultDict=iwCountry.getCityHall().getCityMap().getUserHome().getCashAccounts();
        internalLogDebug("CashAccounts: "+DataTools.arrayToString(resultDict));

        result=iwCountry.getCityHall().getCityMap().getUserHome().getAvailabilityIds();
        internalLogDebug("Availability: "+DataTools.arrayToString(result));
        
    }
    /**
     * Subscribes the STOCK_PRICE table for a single key with a logging test listener.
     */
    public static void JDI_StockPriceDataTable(ReduxControlCenter iwCountry) throws IWException {
        Object[] params=new Object[]{
            "5496"
        };
        DataTableListener dtListener= new TestDataTableListener();
        iwCountry.getDataStore().getDataTable("STOCK_PRICE").subscribe(params, dtListener);
    }
    /**
     * Uses subscribeFilter rather than subscribe on the ORDER table, with one filter value.
     */
    public static void JDI_OrderDataTable(ReduxControlCenter iwCountry) throws IWException {
        Object[] params=new Object[]{
            "1"
        };
        DataTableListener dtListener=new TestDataTableListener();
        iwCountry.getDataStore().getDataTable("ORDER").subscribeFilter(params,dtListener);
        internalLogDebug("===>Done");
    }
    /**
     * Logs in with fixed credentials, then logs the outcome and the customer id. An IWException is
     * caught here and its wrapped exception logged, so callers continue even when login fails.
     */
    public static void JDI_login(ReduxControlCenter iwCountry) throws IWException {
        try{
            boolean logged=iwCountry.getCityHall().getCityMap().getUserHome().login("testuser", "PASSWORD_PLACEHOLDER",  null, null, null, null, null);
            internalLogDebug("logged=========>"+logged);
            internalLogDebug("customerId=========>"+iwCountry.getCityHall().getCityMap().getUserHome().getCustomerId());
         }catch (IWException iwe){
            internalLogDebug("Errore===>"+iwe.getWrappedException());
         }
    }

    /**
     * Both overloads write to the default LoggingService logger at debug level, tagged with
     * Redux.class.
     */
    public static void internalLogDebug(String msg){
        LoggingService.getDefaultLogger().logDebug(Redux.class, msg);
    }

    public static void internalLogDebug(Throwable throwable){
        LoggingService.getDefaultLogger().logDebug(Redux.class, throwable);
    }

}
