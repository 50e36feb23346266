package it.milevo.app.redux.server.city;

import it.milevo.app.redux.server.agents.OrderAgent;
import it.milevo.app.redux.sharedobjects.ModifyOrderResult;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.OrderHistoryQueryData;
import it.milevo.app.redux.sharedobjects.PartialExecutedOrderDetails;
import it.milevo.app.redux.sharedobjects.VerifyClosePositionResult;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.zip.GZipper;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class OrderHome extends HomesFoundations {

    private OrderAgent orderAgent;
    private DataTable orderDataTable;
    private InstrumentHome instrumentHome;

    // delimiter of the message ids returned by the agent
    private String stringArrDelim = "&";

    // length of the conditional order information above which a warning is logged
    int maxInfoLength = 1300;

    // length of the conditional order information above which it is zipped
    int noZipLimit = 1000;

    GZipper zipper;

    /**
     * One compressor per home, shared by zipIfNecessary and unzipIfNecessary.
     */
    public OrderHome() {
        zipper = new GZipper();
    }

    // SEARCH ALL ORDERS
    //==================

    /**
     * Searches all orders satisfying the specified parameters and returns their detailed informations.
     *
     * @param customerId The customer id
     * @param symbol The instrument symbol
     * @param idPlace The place id
     * @param instrumentType The instrument type
     * @param orderNumber The order number
     * @param dossier The dossier
     * @param statusFilterSequence The status filter sequence
     * @param sign The sign
     * @return detailed informations of the orders found or null if no order ids are returned
     * @exception IWException some error occurred
     */
    public Object[][] searchOrders(String customerId, String symbol,
                                   String idPlace, String instrumentType,
                                   Number orderNumber,
                                   String dossier,
                                   String statusFilterSequence,
                                   String sign) throws IWException {
        checkAccess();
        String customerId_Server = getUserHome().getCustomerId();
        if (!customerId_Server.equals( customerId )) {
          throw new IWException ("check Server: customerId del client diverso da quello del Server",888003);
        }
        Number[] orderIds = null;
        try {
            orderIds =  getOrderAgent().searchOrdersId(
                    customerId, symbol, idPlace, instrumentType, orderNumber, dossier, statusFilterSequence, sign);
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
        // A null id array from the agent is passed on as null instead of an empty array.
        if (orderIds == null)
            return (Object[][])null;
        // Each key is the pair customer id and order id. A null id leaves a null key at that
        // index, so the rows from multipleGet stay aligned with the agent's ids.
        Object[][] keys = new Object[orderIds.length][];
        for (int i = 0; i < keys.length; i++)
            if (orderIds[i] != null) {
                keys[i] = new Object[]{ customerId, orderIds[i] };
            }
        return getOrderDataTable().multipleGet(keys);
    }


    /**
     * Searches the orders by note and date range and returns their detailed informations.
     *
     * @param customerId The customer id
     * @param nota The note to search
     * @param fromDate The lower date bound
     * @param toDate The upper date bound
     * @return detailed informations of the orders found or null if no order ids are returned
     * @exception IWException some error occurred
     */
    public Object[][] searchOrdersNote(String customerId, String nota, Date fromDate, Date toDate) throws IWException {
        checkAccess();
        Number[] orderIds = null;
        try {
            orderIds =  getOrderAgent().searchOrdersNoteId(
                    customerId, nota, fromDate, toDate);
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
        if (orderIds == null)
            return (Object[][])null;
        Object[][] keys = new Object[orderIds.length][];
        for (int i = 0; i < keys.length; i++)
            if (orderIds[i] != null) {
                keys[i] = new Object[]{ customerId, orderIds[i] };
            }
        return getOrderDataTable().multipleGet(keys);
    }

    /**
     * Returns the trading info of an instrument, with the instrument id added under INSTRUMENT_ID.
     *
     * @param customerId The customer id
     * @param instrumentId The input instrument id
     * @return the trading info or null
     * @exception IWException some error occurred
     */
    public Dictionary getStockTradingInfo(String customerId, String instrumentId) throws IWException {
        Dictionary result = null;

        checkAccess();
        try {
            result = getOrderAgent().getStockTradingInfo(customerId, instrumentId);
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }

        if (result == null) {
            return null;
        }

        // The agent's map is changed in place so the trading info carries the instrument it was
        // asked for.
        result.put("INSTRUMENT_ID", instrumentId);

        return result;
    }

    /**
     * Verifies an order without TAH flag.
     *
     * @param customerId The customer id
     * @param instrumentId The product id
     * @param sign The sign
     * @param quantity The quantity
     * @param price The price
     * @param validity The validity
     * @param quantityParameter The quantity parameter
     * @param priceParameter The price parameter
     * @param validityParameter The validity parameter
     * @param triggerPrice The trigger price
     * @param triggerType The trigger type
     * @param tradeAccountCod the account to trade
     * @param instrumentId_StopOrderReference the reference instrument of a stop order
     * @param shownQuantity shown quantity
     * @return the verification result or null
     * @exception IWException some error occurred
     */
    public VerifyOrderResult verifyOrder(String customerId, String instrumentId,
                                         String sign, Number quantity,  Number price,  Date validity,
                                         String quantityParameter,  String priceParameter, String validityParameter,
                                         Number triggerPrice, String triggerType, String tradeAccountCod,
                                         String instrumentId_StopOrderReference, Number shownQuantity, String oeWindows) throws IWException {
      // Delegates with a null TAH flag.
      return verifyOrder(customerId, instrumentId,
                         sign, quantity,  price,  validity,
                         quantityParameter,  priceParameter,  validityParameter,
                         triggerPrice, triggerType,  tradeAccountCod,  instrumentId_StopOrderReference,
                         shownQuantity,null,oeWindows);
    }

    public VerifyOrderResult verifyOrder(String customerId, String instrumentId,
                                         String sign, Number quantity,  Number price,  Date validity,
                                         String quantityParameter,  String priceParameter, String validityParameter,
                                         Number triggerPrice, String triggerType, String tradeAccountCod,
                                         String instrumentId_StopOrderReference, Number shownQuantity, String flagTah, String oeWindows) throws IWException {

        Dictionary result = verifyOrder_0(customerId, instrumentId,
                                           sign, quantity,price,validity,
                                           quantityParameter, priceParameter,validityParameter,
                                           triggerPrice, triggerType, tradeAccountCod,
                                           instrumentId_StopOrderReference, shownQuantity,flagTah, oeWindows);
        if (result == null)
            return null;
        return new VerifyOrderResult(result);
    }

    /**
     * Verifies an order, after the static data verification of the instrument.
     * When user tuning is enabled, timings are added under keys 20, 30, 40 and 50.
     *
     * @return the map returned by the agent, or null
     * @exception IWException some error occurred
     */
    public Dictionary verifyOrder_0(String customerId, String instrumentId,
                                         String sign, Number quantity, Number price, Date validity,
                                         String quantityParameter, String priceParameter, String validityParameter,
                                         Number triggerPrice, String triggerType, String tradeAccountCod,
                                         String instrumentId_StopOrderReference, Number shownQuantity, String flagTah, String oeWindows) throws IWException {
        long arrive_time = System.currentTimeMillis();
        Dictionary result = null;

        checkAccess();

        long db_cal=0, db_end=0;
        try {
            // static data verification of the instrument
            instrumentHome.instrumentVerification(instrumentId);

            db_cal = System.currentTimeMillis();
            result =  getOrderAgent().verifyOrder(customerId, instrumentId,
                                                  sign, quantity, quantityParameter,
                                                  price,  priceParameter,  validity, validityParameter,
                                                  triggerPrice, triggerType, tradeAccountCod,
                                                  instrumentId_StopOrderReference, shownQuantity, flagTah, oeWindows);
            db_end = System.currentTimeMillis();

        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
        long end_time = System.currentTimeMillis();

        if (result == null) {
            return null;
        }

        // Timings are added only when tuning is enabled. 20 is arrival, 30 is after the instrument
        // check and before the agent call, 40 is after the agent call, and 50 is just before
        // returning. Example: 40 minus 30 is the agent's time alone.
        if (getUserHome().isUserTunningEnable()) {
            result.put(new Integer(20), new Long(arrive_time));
            result.put(new Integer(30), new Long(db_cal));
            result.put(new Integer(40), new Long(db_end));
            result.put(new Integer(50), new Long(end_time));
        }
        return result;
    }

    /**
     * Builds one VerifyOrderResult per agent map from its OUT_ keys; null maps stay null at the
     * same index. OUT_MSGID is split on stringArrDelim. The OUT_SHOW_ flags go through getBool, so
     * a value other than 1, 0, TRUE or FALSE fails the whole call with an IWException.
     */
    public VerifyOrderResult[] verifyMultipleOrders(String customerId, OrderEntryVerify[] orderEntryVerifyArr, String tahFlag) throws IWException {
        Dictionary[] results = verifyMultipleOrders_0(customerId, orderEntryVerifyArr, tahFlag);
        VerifyOrderResult[] resultsObjs = new VerifyOrderResult[results.length];
        for (int i=0; i<resultsObjs.length; i++) {
            if (results[i] != null) {
                resultsObjs[i] = new VerifyOrderResult(
                (Number) results[i].get("OUT_ID_ORDER"),
                (Number) results[i].get("OUT_ORDER_NUMBER"),
                (Number) results[i].get("OUT_STOP_NUMBER"),
                getStringArr((String) results[i].get("OUT_MSGID"), stringArrDelim),
                (String) results[i].get("OUT_PHASEID"),
                (String) results[i].get("OUT_LOCAL_CURRENCY"),
                (Number) results[i].get("OUT_EXCHANGE_RATE"),
                (Number) results[i].get("OUT_RATEO_LORDO"),
                (Number) results[i].get("OUT_IMPOSTA_RATEO"),
                (Number) results[i].get("OUT_IMPOSTA_SCARTO"),
                (Number) results[i].get("OUT_COEFF_INDIC"),
                (Number) results[i].get("OUT_GROSS_CONSIDERATION"),
                getBool(results[i].get("OUT_SHOW_CONFIRM")),
                getBool(results[i].get("OUT_SHOW_NUMBER")),
                (Number) results[i].get("OUT_ERR_CODE")
                                                );
            }
        }
        return resultsObjs;
    }


    public Dictionary[] verifyMultipleOrders_0(String customerId, OrderEntryVerify[] orderEntryVerifyArr, String tahFlag) throws IWException {
        Dictionary[] results = null;
        long arrive_time = System.currentTimeMillis();

        checkAccess();

        if (orderEntryVerifyArr == null) {
            throw new IWException("Parametro non valido [null]!", 111001);
        }

        // Only the first entry's instrument is checked for static data. An empty array skips the
        // check and still goes to the agent.
        String instrumentId = ((orderEntryVerifyArr != null) && (orderEntryVerifyArr.length > 0)) ?
                orderEntryVerifyArr[0].getInstrumentId() :
                null;
        if (instrumentId != null) {
            instrumentHome.instrumentVerification(instrumentId);
        }

        // Each entry is turned into a map before the call because the agent takes maps, not
        // OrderEntryVerify objects.
        Dictionary[] orderEntryVerifyDictsArr = new Dictionary[orderEntryVerifyArr.length];
        for (int i=0; i<orderEntryVerifyArr.length; i++) {
            orderEntryVerifyDictsArr[i] = orderEntryVerifyArr[i].toDictionary();
        }

        long db_call=0, db_end=0;
        try {
            db_call = System.currentTimeMillis();
            results = getOrderAgent().verifyMultipleOrders(customerId, orderEntryVerifyDictsArr, tahFlag);
            db_end = System.currentTimeMillis();

            // 20 is arrival, 30 is just before the agent call and 40 just after it. 50 is read per
            // entry inside the loop, so later entries can show a slightly later time.
            if (getUserHome().isUserTunningEnable()) {
                for (int i=0; (results != null) && (i<results.length); i++) {
                    results[i].put(new Integer(20), new Long(arrive_time));
                    results[i].put(new Integer(30), new Long(db_call));
                    results[i].put(new Integer(40), new Long(db_end));
                    results[i].put(new Integer(50), new Long(System.currentTimeMillis()));
                }
            }
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
        if (results == null) {
            return null;
        }
        return results;
    }


    public VerifyOrderResult[] verifyMultipleDynamicOrders(String customerId, OrderEntryVerify[] orderEntryVerifyArr, String tahFlag) throws IWException {
        Dictionary[] results = verifyMultipleDynamicOrders_0(customerId, orderEntryVerifyArr, tahFlag);
        VerifyOrderResult[] resultsObjs = new VerifyOrderResult[results.length];
        for (int i=0; i<resultsObjs.length; i++) {
            if (results[i] != null) {
                resultsObjs[i] = new VerifyOrderResult(
                (Number) results[i].get("OUT_ID_ORDER"),
                (Number) results[i].get("OUT_ORDER_NUMBER"),
                (Number) results[i].get("OUT_STOP_NUMBER"),
                getStringArr((String) results[i].get("OUT_MSGID"), stringArrDelim),
                (String) results[i].get("OUT_PHASEID"),
                (String) results[i].get("OUT_LOCAL_CURRENCY"),
                (Number) results[i].get("OUT_EXCHANGE_RATE"),
                (Number) results[i].get("OUT_RATEO_LORDO"),
                (Number) results[i].get("OUT_IMPOSTA_RATEO"),
                (Number) results[i].get("OUT_IMPOSTA_SCARTO"),
                (Number) results[i].get("OUT_COEFF_INDIC"),
                (Number) results[i].get("OUT_GROSS_CONSIDERATION"),
                getBool(results[i].get("OUT_SHOW_CONFIRM")),
                getBool(results[i].get("OUT_SHOW_NUMBER")),
                (Number) results[i].get("OUT_ERR_CODE")
                                                );
            }
        }
        return resultsObjs;
    }


    public Dictionary[] verifyMultipleDynamicOrders_0(String customerId, OrderEntryVerify[] orderEntryVerifyArr, String tahFlag) throws IWException {
        Dictionary[] results = null;
        long arrive_time = System.currentTimeMillis();

        checkAccess();

        if (orderEntryVerifyArr == null) {
            throw new IWException("Parametro non valido [null]!", 111001);
        }

        String instrumentId = ((orderEntryVerifyArr != null) && (orderEntryVerifyArr.length > 0)) ?
                orderEntryVerifyArr[0].getInstrumentId() :
                null;
        if (instrumentId != null) {
            instrumentHome.instrumentVerification(instrumentId);
        }

        Dictionary[] orderEntryVerifyDictsArr = new Dictionary[orderEntryVerifyArr.length];
        for (int i=0; i<orderEntryVerifyArr.length; i++) {
            orderEntryVerifyDictsArr[i] = orderEntryVerifyArr[i].toDictionary();
            // add the "to save" conditional order information, zipped if too long
            String info = zipIfNecessary(orderEntryVerifyArr[i].getConditionalInfo());
            // INFO is added only when the entry has conditional info, so entries without it carry
            // no INFO key.
            if (info != null) {
              orderEntryVerifyDictsArr[i].put("INFO", info);
              if (info.length() > maxInfoLength)
                LoggingService.getDefaultLogger().logWarning(this, "'To Save' result length ["+info.length()+"] is > than maxInfoLength ["+maxInfoLength+"]");
            }
        }

        long db_call=0, db_end=0;
        try {
            db_call = System.currentTimeMillis();
            results = getOrderAgent().verifyMultipleDynamicOrders(customerId, orderEntryVerifyDictsArr, tahFlag);
            db_end = System.currentTimeMillis();

            if (getUserHome().isUserTunningEnable()) {
                for (int i=0; (results != null) && (i<results.length); i++) {
                    results[i].put(new Integer(20), new Long(arrive_time));
                    results[i].put(new Integer(30), new Long(db_call));
                    results[i].put(new Integer(40), new Long(db_end));
                    results[i].put(new Integer(50), new Long(System.currentTimeMillis()));
                }
            }
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
        if (results == null) {
            return null;
        }
        return results;
    }


    /**
     * Splits on any character of diff, because StringTokenizer treats the string as a set of
     * single-character delimiters. Empty tokens are dropped. Example: "M1&&M2" with "&" gives
     * ["M1", "M2"]. Null input gives null, and an empty string gives an empty array.
     */
    private String[] getStringArr(String val, String diff) {
        if (val == null) return null;
        StringTokenizer tokenizer = new StringTokenizer(val, diff);
        int len = tokenizer.countTokens();
        String [] result = new String [len];
        int i = 0;
        while(tokenizer.hasMoreTokens()) {
            result[i++] = tokenizer.nextToken();
        }
        return result;
    }

    /**
     * Maps agent flags to booleans after trimming and upper-casing. Null, "0" and "FALSE" give
     * false; "1" and "TRUE" give true, so " true " is true. Any other value throws IWException
     * 111000.
     */
    private boolean getBool(Object val) throws IWException {
        if (val == null) return false;
        String d = (val.toString()).trim().toUpperCase();
        if (d.equals("1") || d.equals("TRUE")) return true;
        if (d.equals("0") || d.equals("FALSE")) return false;
        throw new IWException("Bad Boolean value:[! " + val + "]", 111000);
    }


    /**
     * Inserts multiple orders.
     *
     * @param customerId The customer id as logged in
     * @param orderParentOrderRelsArr matrix of Order IDs
     * @return true if OK
     * @exception IWException some error occurred
     */
    public boolean insertMultipleOrders(String customerId, Number[][] orderParentOrderRelsArr) throws IWException {
      return insertMultipleOrders(customerId, null, orderParentOrderRelsArr);
    }


    /**
     * Inserts multiple orders.
     *
     * @param customerId The customer id as logged in
     * @param alias The alias
     * @param orderParentOrderRelsArr matrix of Order IDs
     * @return true if OK
     * @exception IWException some error occurred
     */
    public boolean insertMultipleOrders(String customerId, String alias, Number[][] orderParentOrderRelsArr) throws IWException {

        Dictionary[] d = insertMultipleOrders_0(customerId, alias, orderParentOrderRelsArr);
        return (d != null);
    }


    public Dictionary[] insertMultipleOrders_0(String customerId, String alias, Number[][] orderParentOrderRelsArr) throws IWException {
        long arrive_time = System.currentTimeMillis();

        checkAccess();

        if (orderParentOrderRelsArr == null) {
            throw new IWException("Parametro non valido [null]!", 111001);
        }

        try {

            long db_call = System.currentTimeMillis();
            getOrderAgent().insertMultipleOrders(customerId, alias, orderParentOrderRelsArr);

            long end_time = System.currentTimeMillis();

            // The array always has one slot per row, so the caller's non-null test succeeds even
            // though slots are filled only when user tuning is enabled. Here ORDER_ID holds the
            // whole row array.
            Dictionary[] d = new Hashtable[orderParentOrderRelsArr.length];

            if (getUserHome().isUserTunningEnable()) {
                for (int i=0; i<orderParentOrderRelsArr.length; i++) {
                    d[i] = new Hashtable();
                    // 80 is arrival and 90 is the agent call start. 100 and 110 both hold the end
                    // time because nothing runs between the call and the return.
                    d[i].put(new Integer(80), new Long(arrive_time));
                    d[i].put(new Integer(90), new Long(db_call));
                    d[i].put(new Integer(100), new Long(end_time));
                    d[i].put(new Integer(110), new Long(end_time));
                    d[i].put("ORDER_ID", orderParentOrderRelsArr[i]);
                }
            }
            return d;
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
    }
    /**
     * Inserts multiple dynamic orders.
     *
     * @param customerId The customer id as logged in
     * @param orderParentOrderRelsArr matrix of Order IDs
     * @return true if OK
     * @exception IWException some error occurred
     */
    public boolean insertMultipleDynamicOrders(String customerId, Number[][] orderParentOrderRelsArr) throws IWException {
        return insertMultipleDynamicOrders(customerId, null, orderParentOrderRelsArr);
    }


    public boolean insertMultipleDynamicOrders(String customerId, String alias, Number[][] orderParentOrderRelsArr) throws IWException {
        Dictionary[] d = insertMultipleDynamicOrders_0(customerId, alias, orderParentOrderRelsArr);
        return (d != null);
    }


    public Dictionary[] insertMultipleDynamicOrders_0(String customerId, String alias, Number[][] orderParentOrderRelsArr) throws IWException {
        long arrive_time = System.currentTimeMillis();

        checkAccess();

        if (orderParentOrderRelsArr == null) {
            throw new IWException("Parametro non valido [null]!", 111001);
        }

        try {

            long db_call = System.currentTimeMillis();
            getOrderAgent().insertMultipleDynamicOrders(customerId, alias, orderParentOrderRelsArr);

            long end_time = System.currentTimeMillis();

            // Unlike insertMultipleOrders_0, every slot is filled regardless of tuning, and
            // ORDER_ID holds the first id of each row. A row with no elements fails with an index
            // exception, which the catch below turns into code 111000.
            Dictionary[] d = new Hashtable[orderParentOrderRelsArr.length];
            for (int i=0; i<orderParentOrderRelsArr.length; i++) {
                d[i] = new Hashtable();
                d[i].put(new Integer(80), new Long(arrive_time));
                d[i].put(new Integer(90), new Long(db_call));
                d[i].put(new Integer(100), new Long(end_time));
                d[i].put(new Integer(110), new Long(end_time));
                d[i].put("ORDER_ID", orderParentOrderRelsArr[i][0]);
            }
            return d;
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
    }

    /**
     * Verifies the closing of a position.
     *
     * @param customerId The customerId as logged in
     * @param instrumentId Instrument id
     * @param price The price
     * @param tradeAccountCod the account to trade
     * @return the verification result or null
     * @exception IWException some error occurred
     */
    public VerifyClosePositionResult verifyClosePosition(String customerId, String instrumentId, Number price, String tradeAccountCod) throws IWException {
        Dictionary d = verifyClosePosition_0(customerId, instrumentId, price, tradeAccountCod);
        return d != null ? new VerifyClosePositionResult(d) : null;
    }

    public Dictionary verifyClosePosition_0(String customerId, String instrumentId, Number price, String tradeAccountCod) throws IWException {
        Dictionary result = null;
        Long arrive_time = new Long(System.currentTimeMillis());

        checkAccess();
        try {

            Long db_call = new Long(System.currentTimeMillis());
            result =  getOrderAgent().verifyClosePosition(customerId, instrumentId, price, tradeAccountCod);
            Long db_end = new Long(System.currentTimeMillis());

            // 86 is arrival, 96 is the agent call start, and 106 and 116 are both the agent call
            // end.
            if (getUserHome().isUserTunningEnable()) {
                result.put(new Integer(86), arrive_time);
                result.put(new Integer(96), db_call);
                result.put(new Integer(106), db_end);
                result.put(new Integer(116), db_end);
            }
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
        if (result == null) {
            return null;
        }
        return result;
    }

    /**
     * Inserts an already verified order.
     *
     * @param customerId as logged in
     * @param orderId ID of an existing order after it is verified.
     * @return true if OK
     * @exception IWException some error occurred
     */
    public boolean insertOrder(String customerId, Number orderId) throws IWException {
        return insertOrderAdvanced (customerId, orderId, (String)null);
    }
    public Dictionary insertOrder_0(String customerId, Number orderId) throws IWException {
        return insertOrderAdvanced_0 (customerId, orderId, (String)null);
    }

    /**
     * Inserts an already verified order with a note.
     *
     * @param customerId as logged in
     * @param orderId ID of an existing order after it is verified.
     * @param note the note of the order
     * @return true if OK
     * @exception IWException some error occurred
     */
    public boolean insertOrderAdvanced (String customerId, Number orderId, String note) throws IWException {
        // True whenever the insertion did not throw, because insertOrderAdvanced_0 always returns
        // a map.
        Dictionary d = insertOrderAdvanced_0(customerId, orderId, note);
        return d != null;
    }

    public Dictionary insertOrderAdvanced_0 (String customerId, Number orderId, String note) throws IWException {
        Long arrive_time = new Long(System.currentTimeMillis());

        checkAccess();
        Long db_call = new Long(System.currentTimeMillis());
        Dictionary d;
        try {
            d =  getOrderAgent().insertOrder(customerId, orderId, note);
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
        Long end_time = new Long(System.currentTimeMillis());
        // A null from the agent is replaced by an empty map, so this method never returns null and
        // insertOrderAdvanced returns true unless an exception is thrown.
        if (d == null)
            d = new Hashtable();

        // 80 is arrival, 90 is after the access check and before the agent call, and 100 and 110
        // are both the end time.
        if (getUserHome().isUserTunningEnable()) {
            d.put(new Integer(80), arrive_time);
            d.put(new Integer(90), db_call);
            d.put(new Integer(100), end_time);
            d.put(new Integer(110), end_time);
            d.put("ORDER_ID", orderId);
        }
        return d;
    }


    /**
     * Verifies an order and, if no confirmation messages or errors are returned, inserts it.
     *
     * @return the verification result when confirmations or errors exist, null otherwise
     * @exception IWException some error occurred
     */
    public VerifyOrderResult verifyAndInsertOrder(String customerId,
                                                  String instrumentId,
                                                  String sign,
                                                  Number quantity, Number price, Date validity,
                                                  String quantityParameter, String priceParameter, String validityParameter,
                                                  Number triggerPrice, String triggerType, String tradeAccountCod,
                                                  String instrumentId_StopOrderReference, Number shownQuantity, String oeWindows) throws IWException {
      return verifyAndInsertOrder( customerId, instrumentId, sign,  quantity, price,  validity,
          quantityParameter, priceParameter, validityParameter, triggerPrice, triggerType,  tradeAccountCod,
          instrumentId_StopOrderReference, shownQuantity, null, null, oeWindows);
    }


    /**
     * Verifies an order and, if no confirmation messages or errors are returned, inserts it with a note.
     *
     * @param flagTah the TAH flag
     * @param note the note of the order
     * @return the verification result when confirmations or errors exist, null otherwise
     * @exception IWException some error occurred
     */
    public VerifyOrderResult verifyAndInsertOrder(String customerId,
                                                  String instrumentId,
                                                  String sign,
                                                  Number quantity, Number price, Date validity,
                                                  String quantityParameter, String priceParameter, String validityParameter,
                                                  Number triggerPrice, String triggerType, String tradeAccountCod,
                                                  String instrumentId_StopOrderReference, Number shownQuantity, String flagTah, String note,
                                                  String oeWindows) throws IWException {

        checkAccess();
        VerifyOrderResult verifyResult = verifyOrder(customerId, instrumentId, sign,
                                                     quantity, price, validity,
                                                     quantityParameter, priceParameter, validityParameter,
                                                     triggerPrice, triggerType, tradeAccountCod,
                                                     instrumentId_StopOrderReference, shownQuantity, flagTah,  oeWindows);
        // The order is inserted only when no confirmation message id and no non-zero error code
        // came back. A message array whose first element is null counts as having no messages.
        String[] messages = verifyResult.getMessagesIds();
        Number errCode = verifyResult.getErrCode();

        if (((messages != null) && (messages.length > 0) && (messages[0] != null)) ||  // Some confirmation(s) messages exist.
                ((errCode != null) && (errCode.longValue() != 0)))                       // Error in confirmation (to the end-user)
            return verifyResult;

        // On insertion the method returns null, so a null return means the order went in and a
        // non-null one carries what the user must confirm or the error.
        insertOrderAdvanced (customerId, verifyResult.getOrderId(), note);
        return null;
    }

    /**
     * Verifies an order and, if no confirmation messages or errors are returned, inserts it with a note.
     *
     * @return the verification map when confirmations or errors exist, otherwise the insertion map
     *   merged with the verification map
     * @exception IWException some error occurred
     */
    public Dictionary verifyAndInsertOrder_0(String customerId,
                                             String instrumentId,
                                             String sign,
                                             Number quantity, Number price, Date validity,
                                             String quantityParameter, String priceParameter, String validityParameter,
                                             Number triggerPrice, String triggerType, String tradeAccountCod,
                                             String instrumentId_StopOrderReference, Number shownQuantity, String flagTah, String note,
                                             String oeWindows) throws IWException {
        long arrive_time = System.currentTimeMillis();
        checkAccess();
        Dictionary verifyResult = verifyOrder_0(customerId, instrumentId, sign,
                                                quantity, price, validity,
                                                quantityParameter, priceParameter,  validityParameter,
                                                triggerPrice, triggerType, tradeAccountCod,
                                                instrumentId_StopOrderReference, shownQuantity, flagTah,  oeWindows);
        String[] messages = (String []) verifyResult.get("MESSAGES_IDS");
        Number errCode = (Number) verifyResult.get("ERR_CODE");

        if (((messages != null) && (messages.length > 0) && (messages[0] != null)) ||  // Some confirmation(s) messages exist.
                ((errCode != null) && (errCode.longValue() != 0)))                       // Error in confirmation (to the end-user)
            return verifyResult;

        // Reached only when verification returned no message ids and a null or zero error code.
        Number orderId = (Number) verifyResult.get("ORDER_ID");
        Dictionary d =  insertOrderAdvanced_0 (customerId, orderId, note);
        long end_time = System.currentTimeMillis();

        // Every verification entry is copied into the insertion map and overwrites any key both
        // maps share. The caller therefore sees the verification data plus whatever the insertion
        // call added under other keys.
        Enumeration e = verifyResult.keys();
        Object key;
        while (e.hasMoreElements())
            d.put(key=e.nextElement(), verifyResult.get(key));

        // Hashtable rejects null values with NullPointerException. If a timing key is missing from
        // a callee's map, the put fails and the catch stops the remaining puts without failing the
        // order.
        if (getUserHome().isUserTunningEnable()) {
            try {
                d.put("ORDER_ID", orderId);
                // 81 is arrival in this combined call and 91 is its end. 30 and 40 are copied so
                // the verification's agent call times stay in the combined map.
                d.put(new Integer(81), new Long(arrive_time));
                d.put(new Integer(91), new Long(end_time));
                d.put(new Integer(30), verifyResult.get(new Integer(30)));
                d.put(new Integer(40), verifyResult.get(new Integer(40)));
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return d;
    }


    /**
     * Verifies a new order and, if no confirmation messages or errors are returned, uses it to modify an old one.
     *
     * @param oldOrderId the id of the order to be modified
     * @return the verification result when confirmations or errors exist, null otherwise
     * @exception IWException some error occurred
     */
    public VerifyOrderResult verifyAndModifyOrder(String customerId,
                                                  String instrumentId,
                                                  String sign,
                                                  Number quantity, Number price,  Date validity,
                                                  String quantityParameter, String priceParameter, String validityParameter,
                                                  Number triggerPrice, String triggerType, String tradeAccountCod,
                                                  String instrumentId_StopOrderReference, Number oldOrderId, Number shownQuantity ,String oeWindows) throws IWException {

        checkAccess();
        VerifyOrderResult verifyResult = verifyOrder(customerId, instrumentId, sign,
                                                     quantity, price,  validity,
                                                     quantityParameter, priceParameter,  validityParameter,
                                                     triggerPrice, triggerType,  tradeAccountCod,
                                                     instrumentId_StopOrderReference, shownQuantity, null, oeWindows);
        String[] messages = verifyResult.getMessagesIds();
        Number errCode = verifyResult.getErrCode();

        if (((messages != null) && (messages.length > 0) && (messages[0] != null)) ||  // Some confirmation(s) messages exist.
                ((errCode != null) && (errCode.longValue() != 0)))                       // Error in confirmation (to the end-user)
            return verifyResult;

        // The verified new order replaces oldOrderId; null is returned when that step was reached.
        modifyOrder(customerId, oldOrderId, verifyResult.getOrderId());
        return null;
    }

    /**
     * Verifies a new order and, if no confirmation messages or errors are returned, uses it to modify an old one.
     *
     * @param oldOrderId the id of the order to be modified
     * @return the verification map when confirmations or errors exist, otherwise a map with the timings
     * @exception IWException some error occurred
     */
    public Dictionary verifyAndModifyOrder_0(String customerId,
                                             String instrumentId,
                                             String sign,
                                             Number quantity, Number price, Date validity,
                                             String quantityParameter, String priceParameter, String validityParameter,
                                             Number triggerPrice, String triggerType, String tradeAccountCod,
                                             String instrumentId_StopOrderReference, Number oldOrderId, Number shownQuantity,
                                             String oeWindows) throws IWException {
        long arrive_time = System.currentTimeMillis();

        checkAccess();
        Dictionary verifyResult = verifyOrder_0(customerId, instrumentId, sign,
                                                quantity, price, validity,
                                                quantityParameter, priceParameter,  validityParameter,
                                                triggerPrice, triggerType, tradeAccountCod,
                                                instrumentId_StopOrderReference, shownQuantity, null, oeWindows);
        String[] messages = (String []) verifyResult.get("MESSAGES_IDS");
        Number errCode = (Number) verifyResult.get("ERR_CODE");

        if (((messages != null) && (messages.length > 0) && (messages[0] != null)) ||  // Some confirmation(s) messages exist.
                ((errCode != null) && (errCode.longValue() != 0)))                       // Error in confirmation (to the end-user)
            return verifyResult;

        // Reached only when verification returned no message ids and a null or zero error code.
        // The newly verified order replaces oldOrderId.
        Number orderId = (Number) verifyResult.get("ORDER_ID");
        Dictionary r = modifyOrder_0(customerId, oldOrderId, orderId);
        long end_time = System.currentTimeMillis();

        // On success the returned map holds only timings, and is empty when tuning is off. The
        // verification map is returned only when confirmation messages or an error exist.
        Dictionary d = new Hashtable();
        if (getUserHome().isUserTunningEnable()) {
            try {
                // 84 and 104 time the whole call, 30 and 40 come from verification, and 92 and 102
                // come from the modification step.
                d.put("ORDER_ID", orderId);
                d.put(new Integer(84), new Long(arrive_time));
                d.put(new Integer(104), new Long(end_time));
                d.put(new Integer(30), verifyResult.get(new Integer(30)));
                d.put(new Integer(40), verifyResult.get(new Integer(40)));
                d.put(new Integer(92), r.get(new Integer(92)));
                d.put(new Integer(102), r.get(new Integer(102)));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return d;
    }


    /**
     * Verifies the closing of a position and, if no confirmation messages or errors are returned,
     * inserts the closing order.
     *
     * @param customerId The customerId as logged in
     * @param instrumentId Instrument id
     * @param price The price
     * @param tradeAccountCod the account to trade
     * @return the verification result when confirmations or errors exist, null otherwise
     * @exception IWException some error occurred
     */
    public VerifyClosePositionResult verifyClosePositionAndInsertOrder(String customerId, String instrumentId, Number price, String tradeAccountCod) throws IWException {
        checkAccess();
        VerifyClosePositionResult verifyCloseResult = verifyClosePosition(customerId, instrumentId, price, tradeAccountCod);
        // Same gate as verifyAndInsertOrder: any confirmation message id or non-zero error code
        // stops the insertion and is returned to the caller.
        String[] messages = verifyCloseResult.getMessagesIds();
        Number errCode = verifyCloseResult.getErrCode();

        if (((messages != null) && (messages.length > 0) && (messages[0] != null)) ||  // Some confirmation(s) messages exist.
                ((errCode != null) && (errCode.longValue() != 0)))                       // Error in confirmation (to the end-user)
            return verifyCloseResult;
        // The closing order is inserted without a note.
        insertOrderAdvanced (customerId, verifyCloseResult.getOrderId(), (String)null);
        return null;
    }


    /**
     * Verifies the closing of a position and, if no confirmation messages or errors are returned,
     * inserts the closing order.
     *
     * @param customerId The customerId as logged in
     * @param instrumentId Instrument id
     * @param price The price
     * @param tradeAccountCod the account to trade
     * @return the verification map when confirmations or errors exist, otherwise a map with the timings
     * @exception IWException some error occurred
     */
    public Dictionary verifyClosePositionAndInsertOrder_0(String customerId, String instrumentId, Number price, String tradeAccountCod) throws IWException {
        long arrive_time = System.currentTimeMillis();
        checkAccess();
        Dictionary verifyCloseResult = verifyClosePosition_0(customerId, instrumentId, price, tradeAccountCod);
        String[] messages = (String []) verifyCloseResult.get("MESSAGES_IDS");
        Number errCode = (Number) verifyCloseResult.get("ERR_CODE");

        if (((messages != null) && (messages.length > 0) && (messages[0] != null)) ||  // Some confirmation(s) messages exist.
                ((errCode != null) && (errCode.longValue() != 0)))                       // Error in confirmation (to the end-user)
            return verifyCloseResult;

        // Reached only when verification returned no message ids and a null or zero error code.
        // The closing order is inserted without a note.
        Number orderId = (Number) verifyCloseResult.get("ORDER_ID");
        Dictionary r = insertOrderAdvanced_0 (customerId, orderId, (String)null);
        long end_time = System.currentTimeMillis();

        Dictionary d = new Hashtable();
        if (getUserHome().isUserTunningEnable()) {
            try {
                // 87 and 107 time the whole call, 96 and 106 come from the close verification, and
                // 90 and 100 come from the insertion.
                d.put("ORDER_ID", orderId);
                d.put(new Integer(87), new Long(arrive_time));
                d.put(new Integer(107), new Long(end_time));
                d.put(new Integer(96), verifyCloseResult.get(new Integer(96)));
                d.put(new Integer(106), verifyCloseResult.get(new Integer(106)));
                d.put(new Integer(90), r.get(new Integer(90)));
                d.put(new Integer(100), r.get(new Integer(100)));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return d;
    }

    /**
     * acceptOrder
     *
     * @param customerId The customer id
     * @param orderId Order id
     * @return true if OK
     * @exception IWException some error occurred
     */
    public boolean acceptOrder(String customerId, Number orderId) throws IWException {
        boolean result = false;
        checkAccess();
        try {
            result =  getOrderAgent().acceptOrder(customerId, orderId);
            return result;
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
    }

    /**
     * rejectOrder
     *
     * @param customerId The customer id
     * @param orderId Order id
     * @return true if OK
     * @exception IWException some error occurred
     */
    public boolean rejectOrder(String customerId, Number orderId) throws IWException {
        boolean result = false;
        checkAccess();
        try {
            result =  getOrderAgent().rejectOrder(customerId, orderId);
            return result;
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
    }

    /**
     * acceptModOrder
     *
     * @param customerId The customer id
     * @param orderId Order id
     * @return true if OK
     * @exception IWException some error occurred
     */
    public boolean acceptModOrder(String customerId, Number orderId) throws IWException {
        boolean result = false;
        checkAccess();
        try {
            result =  getOrderAgent().acceptModOrder(customerId, orderId);
            return result;
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
    }


    /**
     * rejectModOrder
     *
     * @param customerId The customer id
     * @param orderId Order id
     * @return true if OK
     * @exception IWException some error occurred
     */
    public boolean rejectModOrder(String customerId, Number orderId) throws IWException {
        boolean result = false;
        checkAccess();
        try {
            result =  getOrderAgent().rejectModOrder(customerId, orderId);
            return result;
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
    }


    /**
     * deleteOrder
     *
     * @param customerId The customer id
     * @param orderId Order id
     * @return true if OK
     * @exception IWException some error occurred
     */
    public boolean deleteOrder(String customerId, Number orderId) throws IWException {
        boolean result = false;
        checkAccess();
        String customerId_Server = getUserHome().getCustomerId();
        if (!customerId_Server.equals( customerId )) {
          throw new IWException ("check Server: customerId del client diverso da quello del Server",888003);
        }
        try {
            result =  getOrderAgent().deleteOrder(customerId, orderId);
            return result;
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
    }

    /**
     * deleteOrders
     *
     * @param customerId The customer id
     * @param ordersIds Order ids
     * @return true if OK
     * @exception IWException some error occurred
     */
    public boolean deleteOrders(String customerId, Number[] ordersIds) throws IWException {
      boolean result = false;
      checkAccess();
      String customerId_Server = getUserHome().getCustomerId();
      if (!customerId_Server.equals( customerId )) {
        throw new IWException ("check Server: customerId del client diverso da quello del Server",888003);
      }
      try {
        // Calls the agent's deleteOrder overload that takes an array of ids in one call.
        result =  getOrderAgent().deleteOrder(customerId, ordersIds);
        return result;
      }
      catch (IWException iwe) {
        throw iwe;
      }
      catch (Exception ie) {
        if (isLoggingError())
          internalLogError(ie);
        throw new IWException("Errore di sistema!", 111000, ie);
      }
    }


    /**
     * changeOrderNote
     *
     * @param customerId The customer id
     * @param orderId Order id
     * @param note the new note
     * @return true if OK
     * @exception IWException some error occurred
     */
    public boolean changeOrderNote(String customerId, Number orderId, String note) throws IWException {
        boolean result = false;
        checkAccess();
        try {
            result = getOrderAgent().changeNoteOrder(customerId, orderId, note);
            return result;
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
    }

    /**
     * deleteStockOrders
     *
     * @param customerId The customer id
     * @param instrumentId Instrument id
     * @return true if OK
     * @exception IWException some error occurred
     */
    public boolean deleteStockOrders(String customerId, String instrumentId) throws IWException {
        boolean result = false;
        checkAccess();
        try {
            result =  getOrderAgent().deleteStockOrder(customerId, instrumentId);
            return result;
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
    }

    // getOrderExecutionDetails
    // ========================

    /**
     * Returns the execution details of the specified order.
     *
     * @param customerId The customer id
     * @param orderId The id of the order
     * @return the execution details or null
     * @exception IWException some error occurred
     */
    public PartialExecutedOrderDetails[] getOrderExecutionDetails(String customerId, Number orderId) throws IWException {
        checkAccess();
        try {
            Dictionary[] resultDicts = getOrderAgent().getExecuteDetails(customerId, orderId);
            if (resultDicts == null) return null;
            PartialExecutedOrderDetails[] result = new PartialExecutedOrderDetails[resultDicts.length];
            for (int i=0; i<resultDicts.length; i++) {
                // Each detail gets the requested order id added before wrapping, because the agent
                // maps are used as they come back.
                resultDicts[i].put("ORDER_ID", orderId);
                result[i] = new PartialExecutedOrderDetails(resultDicts[i]);
            }
            return result;
        }

        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
    }


    /**
     * Modifies the price and quantity of an existing market order.
     *
     * @param customerId The customer id
     * @param orderId Order id
     * @param newPrice the new price
     * @param newQty the new quantity
     * @return the modification result or null
     * @exception IWException some error occurred
     */
    public ModifyOrderResult modifyMktOrder(String customerId,
                                            Number orderId, Number newPrice,
                                            Number newQty) throws IWException {
      Dictionary d = modifyMktOrder_0(customerId, orderId, newPrice, newQty);
      return  d ==  null ?  null : new ModifyOrderResult(d);
    }

    public Dictionary modifyMktOrder_0(String customerId,
                                       Number orderId,
                                       Number newPrice,
                                       Number newQty) throws IWException {
        Dictionary result = null;
        Long arrive_time = new Long(System.currentTimeMillis());

        checkAccess();

        try {
            result =  getOrderAgent().modifyMktOrder(customerId, orderId, newPrice, newQty);
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
        if (result == null) {
            return null;
        }
        Long end_time = new Long(System.currentTimeMillis());

        if (getUserHome().isUserTunningEnable()) {
            // There is no separate agent start time here: 20 and 30 both hold arrival, and 40 and
            // 50 both hold the end time.
            result.put(new Integer(20), arrive_time);
            result.put(new Integer(30), arrive_time);
            result.put(new Integer(40), end_time);
            result.put(new Integer(50), end_time);
            result.put("ORDER_ID", orderId);
        }

        return result;
    }


    /**
     * Replaces an order with a new, already verified one.
     *
     * @param customerId The customer id
     * @param orderId the id of the order to be modified
     * @param newOrderId the id of the new order
     * @return true if OK
     * @exception IWException some error occurred
     */
    public boolean modifyOrder(String customerId, Number orderId, Number newOrderId) throws IWException {
        Dictionary d = modifyOrder_0(customerId, orderId, newOrderId);
        return d != null;
    }

    public Dictionary modifyOrder_0(String customerId, Number orderId, Number newOrderId) throws IWException {
        Long arrive_time = new Long(System.currentTimeMillis());

        checkAccess();
        boolean result = true;
        try {
            result =  getOrderAgent().modifyOrder(customerId, orderId, newOrderId);
            // A false from the agent becomes a null map, which modifyOrder turns into false.
            if (! result)
                return null;
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
        Long end_time = new Long(System.currentTimeMillis());
        Dictionary d = new Hashtable();
        if (getUserHome().isUserTunningEnable()) {
            // 82 and 92 both hold arrival and 102 and 112 both hold the end time. The map is empty
            // when tuning is off but still non-null, which signals success.
            d.put(new Integer(82), arrive_time);
            d.put(new Integer(92), arrive_time);
            d.put(new Integer(102), end_time);
            d.put(new Integer(112), end_time);
            d.put("ORDER_ID", orderId);
        }
        return d;
    }


    /**
     * Modifies a market order and, if no confirmation messages or errors are returned, inserts the modification.
     *
     * @param customerId The customer id
     * @param orderId Order id
     * @param newPrice the new price
     * @param newQty the new quantity
     * @return the modification result when confirmations or errors exist, null otherwise
     * @exception IWException some error occurred
     */
    public VerifyOrderResult modifyMktAndInsertOrder(String customerId,
                                                     Number orderId,
                                                     Number newPrice,
                                                     Number newQty) throws IWException {
        // The modification result is returned as a VerifyOrderResult, so ModifyOrderResult must be
        // a subtype of it.
        checkAccess();
        ModifyOrderResult verifyResult = modifyMktOrder(customerId, orderId, newPrice, newQty);
        String[] messages = verifyResult.getMessagesIds();
        Number errCode = verifyResult.getErrCode();

        if (((messages != null) && (messages.length > 0) && (messages[0] != null)) || // Some confirmation(s) messages exist.
                ((errCode != null) && (errCode.longValue() != 0)))                       // Error in confirmation (to the end-user)
            return verifyResult;
        // Inserts the modification only when no message ids and no non-zero error code came back.
        // The ids of both the order and the modification come from the modification result.
        insertModMktOrder(customerId, verifyResult.getOrderId(), verifyResult.getModId());
        return null;
    }


    /**
     * Modifies a market order and, if no confirmation messages or errors are returned, inserts the modification.
     *
     * @param customerId The customer id
     * @param orderId Order id
     * @param newPrice the new price
     * @param newQty the new quantity
     * @return the modification map when confirmations or errors exist, otherwise a map with the timings
     * @exception IWException some error occurred
     */
    public Dictionary modifyMktAndInsertOrder_0(String customerId, Number orderId, Number newPrice, Number newQty) throws IWException {
        long arrive_time = System.currentTimeMillis();
        checkAccess();
        Dictionary verifyResult = modifyMktOrder_0(customerId, orderId, newPrice, newQty);
        String[] messages = (String []) verifyResult.get("MESSAGES_IDS");
        Number errCode = (Number) verifyResult.get("ERR_CODE");

        if (((messages != null) && (messages.length > 0) && (messages[0] != null)) ||  // Some confirmation(s) messages exist.
                ((errCode != null) && (errCode.longValue() != 0)))                       // Error in confirmation (to the end-user)
            return verifyResult;

        // The modification id identifies what insertModMktOrder_0 has to confirm; the original
        // order id is passed alongside it.
        Number modId = (Number) verifyResult.get("MOD_ID");
        Dictionary r = insertModMktOrder_0(customerId, orderId, modId);
        long end_time = System.currentTimeMillis();

        Dictionary d = new Hashtable();
        if (getUserHome().isUserTunningEnable()) {
            try {
                // Here ORDER_ID holds the modification id, not the order id. 85 and 105 time the
                // whole call, 30 and 40 come from the modification step, and 93 and 103 come from
                // the insertion step.
                d.put("ORDER_ID", modId);
                d.put(new Integer(85), new Long(arrive_time));
                d.put(new Integer(105), new Long(end_time));
                d.put(new Integer(30), verifyResult.get(new Integer(30)));
                d.put(new Integer(40), verifyResult.get(new Integer(40)));
                d.put(new Integer(93), r.get(new Integer(93)));
                d.put(new Integer(103), r.get(new Integer(103)));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return d;
    }


    /**
     * Inserts the modification of a market order.
     *
     * @param customerId The customer id
     * @param orderId Order id
     * @param modId the id of the modification
     * @return true if OK
     * @exception IWException some error occurred
     */
    public boolean insertModMktOrder(String customerId, Number orderId, Number modId) throws IWException {
        Dictionary d = insertModMktOrder_0(customerId, orderId, modId);
        return d !=  null;
    }

    public Dictionary insertModMktOrder_0(String customerId, Number orderId, Number modId) throws IWException  {
        Long arrive_time = new Long(System.currentTimeMillis());

        checkAccess();
        try {
            getOrderAgent().insertModMktOrder(customerId, orderId, modId);
            Long end_time = new Long(System.currentTimeMillis());
            Dictionary d = new Hashtable();
            if (getUserHome().isUserTunningEnable()) {
                // 83 and 93 both hold arrival and 103 and 113 the end time. The agent's result is
                // not inspected; only an exception means failure.
                d.put(new Integer(83), arrive_time);
                d.put(new Integer(93), arrive_time);
                d.put(new Integer(103), end_time);
                d.put(new Integer(113), end_time);
                d.put("ORDER_ID", orderId);
            }
            return d;
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
    }


    /**
     * getAdvancedOrderInfo
     *
     * @param customerId The customer id as logged in
     * @param orderId order ID
     * @return Array detailed informations
     * @exception IWException some error occurred
     */
    public Object[][] getAdvancedOrderInfo(String customerId, Number orderId) throws IWException {
        checkAccess();
        // A null order id is rejected with code 111001 before the agent is called.
        if (orderId == null)
            throw new IWException("Il numero dell'ordine non puo' essere nullo!", 111001);
        Number[] orderIds = null;
        try {
            orderIds =  getOrderAgent().getAdvancedOrderInfoIds(customerId, orderId);
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
        if (orderIds == null)
            return (Object[][])null;
        Object[][] keys = new Object[orderIds.length][];
        for (int i = 0; i < keys.length; i++)
            if (orderIds[i] != null) {
                keys[i] = new Object[]{ customerId, orderIds[i] };
            }
        return getOrderDataTable().multipleGet(keys);
    }


    /**
     * getOrderInfoHistory
     *
     * @param customerId The customer id as logged in
     * @param symbol The instrument symbol
     * @param idPlace The place id
     * @param instrumentType The instrument type
     * @param orderId order ID
     * @param fromDate The lower date bound
     * @param toDate The upper date bound
     * @param sign The sign
     * @return Array detailed informations
     * @exception IWException some error occurred
     */
     public Object[][] getOrderInfoHistory(String customerId, String symbol, String idPlace, String instrumentType,
                                          Number orderId, Date fromDate, Date toDate, String sign) throws IWException {
        checkAccess();

        // The agent returns these ids as Object rather than Number; they are used only as the
        // second part of the data table key.
        Object[] orderIds = null;
        try {
            orderIds =  getOrderAgent().getOrderInfoHistoryIds(customerId, symbol, idPlace, instrumentType, orderId, fromDate, toDate, sign);
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
        if (orderIds == null)
            return (Object[][])null;
        Object[][] keys = new Object[orderIds.length][];
        for (int i = 0; i < keys.length; i++)
            if (orderIds[i] != null) {
               keys[i] = new Object[]{
                    customerId,
                    orderIds[i]
                };
            }
        return getOrderDataTable().multipleGet(keys);
    }

    /**
     * Column positions in the order data table, all -1 until initIndex fills them together.
     * Several of these fields share names with method parameters elsewhere (sign, symbol,
     * instrumentId, triggerPrice, triggerType, tradeAccountCod). Inside those methods the
     * parameter hides the field, so there these names mean values, not column indexes.
     */
    private int customerIdIndex = -1;
    private int orderIdIndex = -1;
    private int orderNumIndex = -1;
    private int orderDateIndex = -1;
    private int sign = -1;
    private int instrumentId = -1;
    private int symbol = -1;
    private int placeId = -1;
    private int name = -1;
    private int orderPrice = -1;
    private int currency = -1;
    private int orderQuantity = -1;
    private int expiryTime = -1;
    private int orderPhaseId = -1;
    private int allowCancel = -1;
    private int orderStatusId = -1;
    private int cancelStatusId = -1;
    private int rejectCode = -1;
    private int qtyParam = -1;
    private int priceParam = -1;
    private int validityParam = -1;
    private int triggerPrice = -1;
    private int triggerType = -1;
    private int parentOrderNum = -1;
    private int tradeAccountCod = -1;
    private int avExePriceCod  = -1;
    private int orderCodeCod = -1;
    private int cancelCodeCod = -1;
    private int idMaster = -1;
    private int approveTime = -1;
    private int approveFlag = -1;
    private int executedQuantity = -1;
    private int msgConfl = -1;
    private int flagOrdineDelegato = -1;

    /**
     * Looks up every column position by its column key in the order data table metadata. It needs
     * orderDataTable to be set and is only called from getOrderInfoHistorySTC.
     */
    private void initIndex() {
        customerIdIndex = orderDataTable.getTableMetaData().getColumnIndex("419");
        orderIdIndex = orderDataTable.getTableMetaData().getColumnIndex("400");
        orderNumIndex = orderDataTable.getTableMetaData().getColumnIndex("401");
        orderDateIndex = orderDataTable.getTableMetaData().getColumnIndex("402");
        sign = orderDataTable.getTableMetaData().getColumnIndex("403");
        instrumentId = orderDataTable.getTableMetaData().getColumnIndex("122");
        symbol = orderDataTable.getTableMetaData().getColumnIndex("0");
        placeId = orderDataTable.getTableMetaData().getColumnIndex("47");
        name = orderDataTable.getTableMetaData().getColumnIndex("1");
        orderPrice = orderDataTable.getTableMetaData().getColumnIndex("404");
        currency = orderDataTable.getTableMetaData().getColumnIndex("129");
        orderQuantity = orderDataTable.getTableMetaData().getColumnIndex("405");
        expiryTime = orderDataTable.getTableMetaData().getColumnIndex("406");
        orderPhaseId = orderDataTable.getTableMetaData().getColumnIndex("407");
        allowCancel = orderDataTable.getTableMetaData().getColumnIndex("408");
        orderStatusId = orderDataTable.getTableMetaData().getColumnIndex("409");
        cancelStatusId = orderDataTable.getTableMetaData().getColumnIndex("411");
        rejectCode = orderDataTable.getTableMetaData().getColumnIndex("412");
        qtyParam = orderDataTable.getTableMetaData().getColumnIndex("413");
        priceParam = orderDataTable.getTableMetaData().getColumnIndex("414");
        validityParam = orderDataTable.getTableMetaData().getColumnIndex("415");
        triggerPrice = orderDataTable.getTableMetaData().getColumnIndex("416");
        triggerType  = orderDataTable.getTableMetaData().getColumnIndex("417");
        parentOrderNum = orderDataTable.getTableMetaData().getColumnIndex("421");
        tradeAccountCod = orderDataTable.getTableMetaData().getColumnIndex("512");
        avExePriceCod = orderDataTable.getTableMetaData().getColumnIndex("603");
        orderCodeCod = orderDataTable.getTableMetaData().getColumnIndex("436");
        cancelCodeCod = orderDataTable.getTableMetaData().getColumnIndex("437");
        idMaster = orderDataTable.getTableMetaData().getColumnIndex("438");
        approveTime = orderDataTable.getTableMetaData().getColumnIndex("439");
        approveFlag = orderDataTable.getTableMetaData().getColumnIndex("440");
        executedQuantity = orderDataTable.getTableMetaData().getColumnIndex("410");
        msgConfl = orderDataTable.getTableMetaData().getColumnIndex("443");
        flagOrdineDelegato =  orderDataTable.getTableMetaData().getColumnIndex("444");
    }


    public Object[][] getOrderInfoHistorySTC (OrderHistoryQueryData queryData) throws IWException {
        checkAccess();

        String customerId = queryData.getCustomerID();
        String dossier = queryData.getDossier();
        String market = queryData.getMarket();
        String symbolo = queryData.getSymbol();
        String orderStatus = queryData.getStatus();
        Date fromDate = queryData.getFromDate();
        Date toDate = queryData.getToDate();
        String segno = queryData.getSign();

        // The customer id in the query must match the customer logged in on this server, otherwise
        // the call fails with code 888003 before any data is read.
        String customerId_Server = getUserHome().getCustomerId();
        if (!customerId_Server.equals( customerId )) {
          throw new IWException ("check Server: customerId del client diverso da quello del Server",888003);
        }

        // Loads the customer's accounts when none are held yet, before the dossier is checked as a
        // trade account of this user.
        Dictionary[] portfolioAccounts = getUserHome().getPortfolioAccounts();
        if (portfolioAccounts == null)
          getUserHome().getAllAccountsMulti(customerId);
        getUserHome().checkTradeAccount(dossier);

        Logger logger = LoggingService.getDefaultLogger();
        boolean bLog = isLoggingInfo();

        Object[][] yesterdayOrders  = null;
        if (toDate != null) {
            // Both bounds are normalised to 01:00:00.000 of their day so they compare with
            // "yesterday", which is built the same way. fromDate is rewritten here, but toDate
            // keeps its time of day unless it matches yesterday. fromDate is read only when toDate
            // is set.
            Calendar to = Calendar.getInstance();
            to.setTime(toDate);
            to.set(Calendar.HOUR_OF_DAY,1);
            to.set(Calendar.MINUTE,0);
            to.set(Calendar.SECOND,0);
            to.set(Calendar.MILLISECOND,0);

            Calendar from = Calendar.getInstance();
            from.setTime(fromDate);
            from.set(Calendar.HOUR_OF_DAY,1);
            from.set(Calendar.MINUTE,0);
            from.set(Calendar.SECOND,0);
            from.set(Calendar.MILLISECOND,0);
        fromDate = from.getTime();

            Calendar yesterday = Calendar.getInstance();
            yesterday.setTimeInMillis(System.currentTimeMillis());
            // Calendar is lenient by default, so on the 1st of a month day 0 rolls back to the
            // last day of the previous month.
            yesterday.set(Calendar.DAY_OF_MONTH,yesterday.get(Calendar.DAY_OF_MONTH)-1);
            yesterday.set(Calendar.HOUR_OF_DAY,1);
            yesterday.set(Calendar.MINUTE,0);
            yesterday.set(Calendar.SECOND,0);
            yesterday.set(Calendar.MILLISECOND,0);
            if(bLog) {
                internalLogDebug("OrderHome getOrderInfoHistorySTC toDate = " + toDate + " yesterday = " + yesterday.getTime() + " uguali = " + to.equals(yesterday) + " to.after(yesterday) = " + to.after(yesterday) );
            }

            // yesterday's orders are read separately, the history query then stops at the day before
            if(to.equals(yesterday)){
                // Yesterday's orders come from the same lookup as getOrderInfoHistory. Both date
                // bounds are the caller's toDate, and instrument type and order id are not
                // filtered. The rows come back in the order data table's column layout.
                Object[][]  yestOrders = getOrderInfoHistory(customerId, symbolo, market, null, null, toDate, toDate, segno);
                // Moves the agent query's upper bound back one more day, so the history query ends
                // the day before yesterday and does not overlap yesterday's rows. Example: with
                // today the 10th, yesterday's orders come from the 9th and toDate becomes 01:00 on
                // the 8th.
                yesterday.set(Calendar.DAY_OF_MONTH, yesterday.get(Calendar.DAY_OF_MONTH)-1);
                toDate = yesterday.getTime();
                if (bLog)
                    logger.logInfo(this, " getOrderInfoHistorySTC toDate l'altro ieri = " + toDate);

                Vector temp = new Vector();
                for (int i = 0; yestOrders != null && i < yestOrders.length; i++) {
                    if (bLog)
                        logger.logInfo(this, " getOrderInfoHistorySTC yesterdayOrders_0[" + i + "] = " + DataTools.arrayToString(yestOrders[i]));

                    if (yestOrders[i] != null) {
                        // Resolves the column positions on first use; tradeAccountCod is still -1
                        // until initIndex has run.
                        if (tradeAccountCod < 0)
                            initIndex();
                        String tradeAccount = (String) yestOrders[i][tradeAccountCod];
                        // getOrderInfoHistory does not filter by dossier, so only rows whose trade
                        // account column equals the requested dossier are kept. Rows with a null
                        // account are dropped.
                        if (tradeAccount != null && tradeAccount.equals(dossier))
                            temp.add(yestOrders[i]);
                    }
                }
                yesterdayOrders = new Object[temp.size()][];
                for (int j = 0; j < temp.size(); j++)
                    yesterdayOrders[j] = (Object[])temp.get(j);
            }
        }

        Object[] histOrders = null;
        try {
            histOrders =  getOrderAgent().getOrderInfoHistorySTC(dossier,market, symbolo,orderStatus,fromDate,toDate,segno);
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }

        // A null from either source counts as empty so the two lengths can be added.
        if(histOrders == null)
            histOrders = new Object[]{};
        if(yesterdayOrders == null)
            yesterdayOrders = new Object[][]{};

        // Yesterday's rows come first, then one slot per agent entry. Example: 2 kept rows from
        // yesterday and 3 history entries give 5 rows, with the history rows at positions 2 to 4.
        Object[][] result = new Object[yesterdayOrders.length+histOrders.length][];

        // When both sources are empty the result is null rather than an empty array, the same as
        // the other search methods when no ids come back.
        if (result.length == 0) {
            if (bLog)
                logger.logInfo(this, " getOrderInfoHistorySTC result lenght = 0");
            return (Object[][]) null;
        }

        // j is declared outside the loop because it carries on after the yesterday rows and
        // becomes the first slot for the history rows.
        int j=0;
        for( ; j<yesterdayOrders.length; j++) {
            result[j] = yesterdayOrders[j];
            if (bLog) LoggingService.getDefaultLogger().logInfo(this, " yesterdayOrders[" + j + "] = " + DataTools.arrayToString(result[j]));
        }

        Dictionary res = null;
        String key = null;
        for(int i=0; histOrders !=null && i<histOrders.length; i++) {
            // Only Dictionary entries can be turned into rows. Any other entry has its class
            // logged, and j still advances, so its slot in the result stays null and the result
            // length stays as computed above.
            if(histOrders[i] instanceof Dictionary)
                res = (Dictionary) histOrders[i];
            else {
                logger.logInfo(this,histOrders[i].getClass().toString());
                // the row is left empty
                j++;
                continue;
            }

            if (bLog) logger.logInfo(this, " getOrderInfoHistorySTC orderIds[" + i + "]" + res.toString());

            // Each history row is sized to the data table's column count, so it has the same
            // layout as rows from multipleGet. Columns with no matching key stay null.
            result[j] = new Object[orderDataTable.getTableMetaData().getColumnsCount()];
            // Column positions are resolved lazily on the first row that needs them. -1 means not
            // resolved yet.
            if (customerIdIndex ==-1)
                initIndex();
            result[j][customerIdIndex] = customerId;
            if (isLoggingInfo()) {
                logger.logInfo(this, " getOrderInfoHistorySTC result[" + j + "] = " + DataTools.arrayToString(result[j]));
            }

            // Each known agent key is copied into its column. Unknown keys are ignored. ORDER_DATE
            // and EXPIRY_TIME go from Timestamp to epoch millis as Long and are skipped when null.
            // INSTRUMENT_ID is stored as its string form. A value of another type fails its cast
            // with ClassCastException, which is not wrapped into IWException because this loop is
            // outside the try block.
            for (Enumeration keys = res.keys(); keys.hasMoreElements(); ) {
                key = (String)keys.nextElement();
                if (key.equals("ORDER_ID"))
                    result[j][orderIdIndex] = (Number)res.get(key);
                else if (key.equals("ORDER_NUMBER"))
                    result[j][orderNumIndex] = (Number)res.get(key);
                else if (key.equals("ORDER_DATE") && res.get(key) != null) {
                    result[j][orderDateIndex] = new Long(((Timestamp)res.get(key)).getTime());
                }
                else if (key.equals("SIGN"))
                    result[j][sign] = (String)res.get(key);
                else if (key.equals("INSTRUMENT_ID") && res.get(key) != null)
                    result[j][instrumentId] = res.get(key).toString();
                else if (key.equals("SYMBOL"))
                    result[j][symbol] = (String)res.get(key);
                else if (key.equals("MARKET_ID"))
                    result[j][placeId] =  (String)res.get(key);
                else if (key.equals("TITLE"))
                    result[j][name] = (String)res.get(key);
                else if (key.equals("LIMIT_PRC"))
                    result[j][orderPrice] = (Number)res.get(key);
                else if (key.equals("CURRENCY"))
                    result[j][currency] = (String)res.get(key);
                else if (key.equals("QTY"))
                    result[j][orderQuantity] = (Number) res.get(key);
                else if (key.equals("EXPIRY_TIME") && res.get(key) != null)
                    result[j][expiryTime] =  new Long(((Timestamp)res.get(key)).getTime());
                else if (key.equals("PHASE_ID"))
                    result[j][orderPhaseId] =  (String)res.get(key);
                else if (key.equals("ALLOW_CANCEL"))
                    result[j][allowCancel] =  (Number)res.get(key);
                else if (key.equals("ORDER_STATUS_ID"))
                    result[j][orderStatusId] =  (String)res.get(key);
                else if (key.equals("CANCEL_STATUS_ID"))
                    result[j][cancelStatusId] = (String)res.get(key);
                else if (key.equals("REJECTED_CODE"))
                    result[j][rejectCode] = (String)res.get(key);
                else if (key.equals("QTY_PARAMETER"))
                    result[j][qtyParam] = (String)res.get(key);
                else if (key.equals("PRC_PARAMETER"))
                    result[j][priceParam] = (String)res.get(key);
                else if (key.equals("VALIDITY_PARAMATER"))
                    result[j][validityParam] = (String)res.get(key);
                else if (key.equals("TRIGGER_PRICE"))
                    result[j][triggerPrice] = (Number) res.get(key);
                else if (key.equals("TRIGGER_TYPE"))
                    result[j][triggerType] = (String) res.get(key);
                else if (key.equals("PARENT_ID_ORDER"))
                    result[j][parentOrderNum] = (Number) res.get(key);
                else if (key.equals("DOSSIER"))
                    result[j][tradeAccountCod] = (String) res.get(key);
                else if (key.equals("BLOCCO"))
                    result[j][orderCodeCod] = (String) res.get(key);
                else if (key.equals("BLOCCO_CANC"))
                    result[j][cancelCodeCod] = (String) res.get(key);
                else if (key.equals("AV_EXE_PRICE"))
                    result[j][avExePriceCod] = (Number) res.get(key);
                else if (key.equals("ID_MASTER"))
                    result[j][idMaster] = (Number) res.get(key);
                else if (key.equals("MASTER_DATE"))
                    result[j][approveTime] = (Number) res.get(key);
                else if (key.equals("TO_CHECK"))
                    result[j][approveFlag] = (Number) res.get(key);
                else if (key.equals("EXE_QTY"))
                    result[j][executedQuantity] = (Number) res.get(key);
                else if (key.equals("MSG_CONFL"))
                    result[j][msgConfl] = (String) res.get(key);
                else if (key.equals("FLAG_ORDINE_DELEGATO"))
                    result[j][flagOrdineDelegato] = (String) res.get(key);

            }
            if (bLog)
                logger.logInfo(this, " olderOrder result ["+j+"] = " + DataTools.arrayToString(result[j]));
            j++;
        }
        if (bLog)
            logger.logInfo(this, " getOrderInfoHistorySTC result.lenght = " + result.length );
        return result;
    }


    /**
     * Convenience form that builds the query object. Market is never set, so the query runs with a
     * null market.
     */
    public Object[][] getOrderInfoHistorySTC (String customerId, String dossier,   String orderStatus, Date fromDate, Date toDate,
                                              String IN_symbol, String IN_sign) throws IWException {

        OrderHistoryQueryData queryData = new OrderHistoryQueryData();
        queryData.setCustomerID(customerId);
        queryData.setDossier(dossier);
        queryData.setStatus(orderStatus);
        queryData.setFromDate(fromDate);
        queryData.setToDate(toDate);
        queryData.setSymbol(IN_symbol);
        queryData.setSign(IN_sign);

        return getOrderInfoHistorySTC(queryData);
    }

    /**
     * Requests an instrument quote.
     *
     * @param customerId The customer id as logged in
     * @param instrumentId ID of instruments
     * @return true if OK
     * @exception IWException some error occurred
     */
    public boolean quoteRequest(String customerId, String instrumentId) throws IWException {
        boolean result = false;
        checkAccess();
        // The request time is taken after the access check and sent to the agent as a Date.
        long time = System.currentTimeMillis();
        try {
            result =  getOrderAgent().quoteRequest(customerId, instrumentId, new Date(time));
            return result;
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
    }


    public Dictionary[] getOrderHystory(String customerId, Number orderId) throws IWException {

        checkAccess();

        // Same rule as getOrderInfoHistorySTC: the client's customer id must match the logged-in
        // one, otherwise the call fails with code 888003. The agent is then queried by order id
        // alone.
        String customerId_Server = getUserHome().getCustomerId();
        if (!customerId_Server.equals( customerId )) {
          throw new IWException ("check Server: customerId del client diverso da quello del Server",888003);
        }

        try {
            return getOrderAgent().getOrderHystory(orderId);
        }
        catch (IWException iwe) {
            throw iwe;
        }
        catch (Exception ie) {
            if (isLoggingError())
                internalLogError(ie);
            throw new IWException("Errore di sistema!", 111000, ie);
        }
    }

    public OrderAgent getOrderAgent() {
        return orderAgent;
    }

    public void setOrderAgent(OrderAgent orderAgent) {
        this.orderAgent = orderAgent;
    }


    public DataTable getOrderDataTable() {
        return orderDataTable;
    }

    public void setOrderDataTable(DataTable orderDataTable) {
        this.orderDataTable = orderDataTable;
    }


    public void setInstrumentHome(InstrumentHome in_instrumentHome) {
        instrumentHome = in_instrumentHome;
    }

    public InstrumentHome getInstrumentHome() {
        return instrumentHome;
    }

    public String getStringArrDelim() {
        return stringArrDelim;
    }

    public void setStringArrDelim(String delim) {
        this.stringArrDelim = delim;
    }

    public int getNoZipLimit() {
      return noZipLimit;
    }
    public void setNoZipLimit(int noZipLimit) {
      this.noZipLimit = noZipLimit;
    }

    public int getMaxInfoLength() {
      return maxInfoLength;
    }

    public void setMaxInfoLength(int maxInfoLength) {
      this.maxInfoLength = maxInfoLength;
    }

    /**
     * Compresses only above noZipLimit, so with the default of 1000 a 1000-character string stays
     * plain and a 1001-character one is compressed. If compression fails, the warning is logged
     * and the original text is returned unchanged.
     */
    private String zipIfNecessary(String dummy) {
      if ((dummy != null) && (dummy.length() > noZipLimit)) {
        try {
          dummy = zipper.compress(dummy);
        }
        catch (IWException iwe) {
          LoggingService.getDefaultLogger().logWarning(this, "zipIfNecessary: Compression Failed.");
        }
        return dummy;
      }
      return dummy;
    }

    /**
     * Decompresses only when the zipper recognises the text as compressed. On failure the input is
     * returned as it was, after a warning.
     */
    private String unzipIfNecessary(String dummy) {
      if (zipper.isCompressed(dummy))
        try {
          dummy = zipper.uncompress(dummy);
        }
        catch (IWException iwe) {
          LoggingService.getDefaultLogger().logWarning(this, "unzipIfNecessary: Uncompression Failed.");
        }
      return dummy;
    }

}
