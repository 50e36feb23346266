/*
 * Sends order operations (search, verify, insert, accept, reject, modify, delete, trading info,
 * quote requests, history) to database stored procedures through the BaseAgent helpers. Most
 * operations come in pairs. A typed overload usually rejects null required arguments, fills
 * defaults and packs the values in the procedure's positional order. An Object[] overload looks up
 * the procedure name in getProcedureMap() by a key constant, executes it, runs checkProcedureError
 * and unpacks the outputs by index. Batch inputs become STRUCT and ARRAY values built from
 * descriptor names that must first be set through the setters. History (STC) calls use a second
 * procedure wrapper.
 */
package it.milevo.app.redux.server.agents;

import it.milevo.app.redux.db.StoredProceduresUtilWrapperI;
import it.milevo.app.redux.server.util.ServerUtil;
import it.milevo.app.redux.sharedobjects.TimsParametri;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.tuning.TuningService;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;

import oracle.sql.ARRAY;
import oracle.sql.STRUCT;

/**
 * Instance state is configuration only: descriptor names, view names, the row limit and the
 * history wrapper. No method here writes these outside their setters, so calls do not depend on
 * one another once the agent is configured.
 */
public class OrderAgent extends BaseAgent implements AbstractInstrumentAgent, AbstractOrderAgent {
    /**
     * Caps how many input or output entries executeProcedureHistory prints into tuning events.
     * With 15 inputs the text reads "Parameters printed 10/15"; with 4 inputs it reads "4/4".
     * There is no setter, so the cap stays at 10.
     */
    private int maxNumberTuningParameterPrint = 10;
    /**
     * Each constant is a key into getProcedureMap(), not a procedure name. The methods cast the
     * mapped value to String and pass it on, so a key missing from the map yields a null procedure
     * name; executeProcedureHistory rejects that with IWException 111001. Changing a value here
     * requires the matching entry in the configured map.
     */
    private final String SEARCHORDERSIDPROCEDUREKEY = "SEARCHORDERSID";
    private final String SEARCHORDERSNOTEIDPROCEDUREKEY = "SEARCHORDERSNOTEID";
    private final String ORDERPROCEDUREDKEY = "ORDER";
    private final String VERIFYORDERKEY = "VERIFYORDER";
    private final String VERIFYORDERADVANCEDKEY = "VERIFYORDERADVANCED";
    private final String INSERTORDERADVANCEDKEY = "INSERTORDERADVANCED";
    private final String DELETEORDERSKEY = "DELETEORDERS";
    private final String DELETEORDERKEY = "DELETEORDER";
    private final String ACCEPTORDERKEY = "ACCEPTORDER";
    private final String REJECTORDERKEY = "REJECTORDER";
    private final String ACCEPTMODORDERKEY = "ACCEPTMODORDER";
    private final String REJECTMODORDERKEY = "REJECTMODORDER";
    private final String CHANGENOTEORDERKEY = "CHANGENOTEORDER";
    private final String QUOTEREQUESTKEY = "QUOTEREQUEST";
    private final String STOCKTRADINGINFOKEY = "STOCKTRADINGINFO";
    private final String EXECUTEDETAILS = "EXECUTEDETAILS";
    private final String SINGLEORDERHYSTORYKEY = "SINGLEORDERHYSTORY";
    private final String STOCKDELETEORDERKEY = "STOCKDELETEORDER";
    private final String MODIFYORDERKEY = "MODIFYORDER";
    private final String VERIFYCLOSEPOSITIONKEY = "VERIFYCLOSEPOSITION";
    private final String VERIFYMULTIPLEORDERSKEY = "VERIFYMULTIPLEORDERS";
    private final String INSERTMULTIPLEORDERSKEY = "INSERTMULTIPLEORDERS";
    private final String VERIFYMULTIPLEDYNAMICORDERSKEY = "VERIFYMULTIPLEORDERSDYNAMIC";
    private final String INSERTMULTIPLEDYNAMICORDERSKEY = "INSERTMULTIPLEORDERSDYNAMIC";
    /**
     * Unlike most keys above, these values carry the literal suffix KEY, so the map entries must
     * use these exact strings.
     */
    private final String ADVANCEDORDERPROCEDUREKEY = "ADVANCEDORDERPROCEDUREKEY";
    private final String HISTORICALORDERPROCEDUREKEY = "HISTORICALORDERPROCEDUREKEY";
    private final String HISTORICALORDERPROCEDURESTCKEY = "HISTORICALORDERPROCEDURESTCKEY";
    private final String ADVANCEDHISTORICALORDERPROCEDUREKEY = "ADVANCEDHISTORICALORDERPROCEDUREKEY";
    private final String MODIFYMKTORDERKEY = "MODIFYMKTORDER";
    private final String INSERTMODMKTORDERKEY = "INSERTMODMKTORDER";
    private final String INSTRUMENTVERIFICATIONKEY = "INSTRUMENTVERIFICATION";

    /**
     * The descriptor strings injected here name database object types. createStruct and
     * createArrayParameter receive them to build STRUCT rows and ARRAY collections, so each type's
     * attribute order must match the Object[] rows the batch methods assemble.
     */
    public void setInsertMultipleOrdersStructDescriptorString(String IN_insertMultipleOrdersStructDescriptorString) {
        this.insertMultipleOrdersStructDescriptorString = IN_insertMultipleOrdersStructDescriptorString;
    }

    public String getInsertMultipleOrdersStructDescriptorString() {
        return this.insertMultipleOrdersStructDescriptorString;
    }

    public void setVerifyMultipleOrdersStructDescriptorString(String IN_verifyMultipleOrdersStructDescriptorString) {
        this.verifyMultipleOrdersStructDescriptorString = IN_verifyMultipleOrdersStructDescriptorString;
    }

    public String getVerifyMultipleOrdersStructDescriptorString() {
        return this.verifyMultipleOrdersStructDescriptorString;
    }

    //STRUCT 
    private String insertMultipleOrdersStructDescriptorString;
    /**
     * Types the 12-element rows built in verifyMultipleOrders. Its array counterpart wraps those
     * rows, and the dynamic pair below types the 15-element rows of verifyMultipleDynamicOrders.
     */
    private String verifyMultipleOrdersStructDescriptorString;
    //Array descritor
    private String insertMultipleOrderArrayDescriptorString;
    private String verifyMultipleOrdersArrayDescriptorString;
    private String verifyMultipleDynamicOrdersStructDescriptorString;
    private String verifyMultipleDynamicOrdersArrayDescriptorString;
    /**
     * Second stored-procedure wrapper, used only by getOrderInfoHistorySTC and
     * executeProcedureHistory. It is assigned only through its setter and must be set before those
     * calls; while null, dereferencing it throws NullPointerException.
     */
    protected StoredProceduresUtilWrapperI storedProceduresUtilWrapperIHistory;

    public String getInsertMultipleOrderArrayDescriptorString() {
        return this.insertMultipleOrderArrayDescriptorString;
    }

    public void setInsertMultipleOrderArrayDescriptorString(String IN_insertMultipleOrderArrayDescriptorString) {
        this.insertMultipleOrderArrayDescriptorString = IN_insertMultipleOrderArrayDescriptorString;
    }

    public void setVerifyMultipleOrdersArrayDescriptorString(String IN_verifyMultipleOrdersArrayDescriptorString) {
        this.verifyMultipleOrdersArrayDescriptorString = IN_verifyMultipleOrdersArrayDescriptorString;
    }

    public String getVerifyMultipleOrdersArrayDescriptorString() {
        return this.verifyMultipleOrdersArrayDescriptorString;
    }

    public void setVerifyMultipleDynamicOrdersStructDescriptorString(String IN_verifyMultipleDynamicOrdersStructDescriptorString) {
        this.verifyMultipleDynamicOrdersStructDescriptorString = IN_verifyMultipleDynamicOrdersStructDescriptorString;
    }

    public String getVerifyMultipleDynamicOrdersStructDescriptorString() {
        return this.verifyMultipleDynamicOrdersStructDescriptorString;
    }

    public void setVerifyMultipleDynamicOrdersArrayDescriptorString(String IN_verifyMultipleDynamicOrdersArrayDescriptorString) {
        this.verifyMultipleDynamicOrdersArrayDescriptorString = IN_verifyMultipleDynamicOrdersArrayDescriptorString;
    }

    public String getVerifyMultipleDynamicOrdersArrayDescriptorString() {
        return this.verifyMultipleDynamicOrdersArrayDescriptorString;
    }

    public StoredProceduresUtilWrapperI getStoredProceduresUtilWrapperIHistory() {
        return storedProceduresUtilWrapperIHistory;
    }

    public void setStoredProceduresUtilWrapperIHistory(StoredProceduresUtilWrapperI IN_storedProceduresUtilWrapperIHistory) {
        this.storedProceduresUtilWrapperIHistory = IN_storedProceduresUtilWrapperIHistory;
    }

    /**
     * Array type used by deleteOrder(String, Number[]) to pack the order ids into one ARRAY
     * parameter.
     */
    private String deleteOrderArrayDescriptorString;
    private String quoteRequestArrayDescriptorString;

    public void setDeleteOrderArrayDescriptorString(String IN_deleteOrderArrayDescriptorString) {
        this.deleteOrderArrayDescriptorString = IN_deleteOrderArrayDescriptorString;
    }

    public String getDeleteOrderArrayDescriptorString() {
        return this.deleteOrderArrayDescriptorString;
    }

    public void setQuoteRequestArrayDescriptorString(String IN_quoteRequestArrayDescriptorString) {
        this.quoteRequestArrayDescriptorString = IN_quoteRequestArrayDescriptorString;
    }

    public String getQuoteRequestArrayDescriptorString() {
        return this.quoteRequestArrayDescriptorString;
    }

    /**
     * Array type for the id list that getOrderInfos sends to the ORDER procedure. getOrderInfo
     * goes through the same path by wrapping its single id in a one-element array.
     */
    private String orderInfosArrayDescriptorString;

    public void setOrderInfosArrayDescriptorString(String IN_orderInfosArrayDescriptorString) {
        this.orderInfosArrayDescriptorString = IN_orderInfosArrayDescriptorString;
    }

    public String getOrderInfosArrayDescriptorString() {
        return this.orderInfosArrayDescriptorString;
    }

    /**
     * View name read by getTimsParametriMap with the "findAll" call. It is empty by default and is
     * passed unchanged to rvwGenericCall.
     */
    public String timsParametriRWSName = "";

    public void setTimsParametriRWSName(String rwsName) {
        this.timsParametriRWSName = rwsName;
    }

    public String getTimsParametriRWSName() {
        return this.timsParametriRWSName;
    }

    /**
     * marketsRWSName and marketsSubViewRWSName together select the rows that
     * getCensusOnDemandMktMap reads. The sub-view name goes in the second argument of
     * rvwGenericCall, the slot where getTimsParametriMap passes "findAll".
     */
    public String marketsRWSName = "";

    public void setMarketsRWSName(String rwsName) {
        this.marketsRWSName = rwsName;
    }

    public String getMarketsRWSName() {
        return this.marketsRWSName;
    }

    public String marketsSubViewRWSName = "";

    public void setMarketsSubViewRWSName(String rwsSubViewName) {
        this.marketsSubViewRWSName = rwsSubViewName;
    }

    public String getMarketsSubViewRWSName() {
        return this.marketsSubViewRWSName;
    }

    /* elemento di configurazione */
    private int maxNumOfARRAYRows = 32768;

    /**
     * Upper bound on the row count that list procedures report in output slot 0. searchOrdersId,
     * searchOrdersNotesId, getExecuteDetails, getAdvancedOrderInfoIds, getOrderInfoHistoryIds and
     * getOrderInfoHistorySTC throw when the count exceeds it. With the default 32768, a count of
     * 32768 passes and 32769 is rejected, because the test is strictly greater. Setting it to 0
     * rejects any non-empty result.
     */
    public void setMaxNumOfARRAYRows(int IN_maxNum) {
        this.maxNumOfARRAYRows = IN_maxNum;
    }

    public int getMaxNumOfARRAYRows() {
        return this.maxNumOfARRAYRows;
    }

    /**
     * Returns an unsorted list of a customer's pending orders ids matching the filters passed as inputs.
     *
     * @param IN_customerId customer id.
     * @param IN_symbol filter by symbol
     * @param IN_idPlace filter by place of trade
     * @param IN_instrumentType filter by instrument type
     * @param IN_idOrder
     * @param IN_dossier
     * @param statusFilterSequence
     * @param sign
     * @return the ids of the matching orders, or null if none
     * @throws IWException
     */
    public BigDecimal[] searchOrdersId(String IN_customerId, String IN_symbol, String IN_idPlace, String IN_instrumentType, Number IN_idOrder, String IN_dossier, String statusFilterSequence, String sign) throws IWException {
        // Packs the filters in the procedure's positional order, with the dossier placed after
        // IN_idOrder. No local null checks are made, so every filter, including a null one, is
        // forwarded unchanged.
        return searchOrdersId(new Object[]{IN_customerId, IN_symbol, IN_idPlace, IN_instrumentType, IN_idOrder, IN_dossier, statusFilterSequence, sign});
    }

    /**
     * Returns an unsorted list of a customer pending orders ids matching the filters passed as inputs.
     *
     * @param IN_param an Object Array with the values to pass to execute the procedure with the following order:
     * <ul>
     * <li> IN_customerId customer id
     * <li> IN_symbol filter by symbol
     * <li> IN_idPlace filter by place of trade
     * <li> IN_instrumentType filter by instrument type
     * <li> IN_idOrder
     * <li> dossier
     * <li> statusFilterSequence
     * <li> sign
     * </ul>
     * @return the ids of the matching orders, or null if none
     * @throws IWException
     */
    public BigDecimal[] searchOrdersId(Object[] IN_param) throws IWException {
        String idm = "OrderAgent.searchOrdersId(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_param));
        }

        // No try block surrounds this method. Any exception other than IWException, whether from
        // the call or from the casts below, reaches the caller unwrapped.
        Object[] outputParameters = super.executeProcedure((String) getProcedureMap().
                get(SEARCHORDERSIDPROCEDUREKEY), IN_param);
        BaseAgent.checkProcedureError(outputParameters, this);

        // Slot 0 holds the row count reported by the procedure and is checked before the ids are
        // read. For example, with maxNumOfARRAYRows at 32768, a count of 40000 throws IWException
        // 111000 and the ids are discarded. A null count makes intValue throw
        // NullPointerException.
        if (((Number) outputParameters[0]).intValue() > maxNumOfARRAYRows) {
            MilevoLog.logError(this, "Number of rows ARRAY is upper than fixed limit");
            throw new IWException(idm + "Number of rows ARRAY is upper than fixed limit", 111000);
        }

        // An empty result is returned as null, not as an empty array, so callers must test for
        // null before iterating.
        if (((Number) outputParameters[0]).intValue() == 0) {
            return null;
        }

        // Slot 1 is cast straight to BigDecimal[]. A positive count paired with an array of
        // another type raises ClassCastException here.
        return (BigDecimal[]) outputParameters[1];
    }

    /**
     * Converts the optional date bounds to Timestamp and keeps null as null, so an open bound
     * reaches the procedure unchanged. For example, a from date with no to date sends one
     * Timestamp and one null. Customer and note text are forwarded without null checks.
     */
    public BigDecimal[] searchOrdersNoteId(String IN_customerId, String IN_nota, Date IN_fromDate, Date IN_toDate) throws IWException {
        Timestamp t1 = null;
        Timestamp t2 = null;
        if (IN_fromDate != null) {
            t1 = new Timestamp(IN_fromDate.getTime());
        }

        if (IN_toDate != null) {
            t2 = new Timestamp(IN_toDate.getTime());
        }

        return searchOrdersNotesId(new Object[]{IN_customerId, IN_nota, t1, t2});

    }

    /**
     * Follows the same row-count protocol as searchOrdersId(Object[]): the count in slot 0 is
     * checked against maxNumOfARRAYRows, zero maps to null, and the ids come from slot 1. Only the
     * procedure key differs.
     */
    public BigDecimal[] searchOrdersNotesId(Object[] IN_param) throws IWException {
        String idm = "OrderAgent.searchOrdersNotesId(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_param));
        }

        Object[] outputParameters = super.executeProcedure((String) getProcedureMap().
                get(SEARCHORDERSNOTEIDPROCEDUREKEY), IN_param);
        BaseAgent.checkProcedureError(outputParameters, this);

        if (((Number) outputParameters[0]).intValue() > maxNumOfARRAYRows) {
            MilevoLog.logError(this, "Number of rows ARRAY is upper than fixed limit");
            throw new IWException(idm + "Number of rows ARRAY is upper than fixed limit", 111000);
        }

        if (((Number) outputParameters[0]).intValue() == 0) {
            return null;
        }

        return (BigDecimal[]) outputParameters[1];
    }

    /**
     * Wraps the single id in a one-element array so the lookup shares the ARRAY path of
     * getOrderInfos. A null id becomes an array holding null.
     */
    @Override
    public Object[] getOrderInfo(Number IN_keyValue) throws IWException {
        return getOrderInfos(new Number[]{IN_keyValue});
    }

    /**
     * Returns the infos of the orders with the given ids.
     *
     * @param IN_keyValues order ids
     * @return the order infos, or null if none
     * @throws IWException
     */
    @Override
    public Object[] getOrderInfos(Number[] IN_keyValues) throws IWException {

        String idm = "OrdersAgent.getOrderInfos(Number[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + "params are " + ServerUtil.parseObject(IN_keyValues));
        }

        try {

            /* preparazione, creazione e controllo dell'ARRAY di parametri */
            ARRAY arr = super.createArrayParameter(IN_keyValues, orderInfosArrayDescriptorString);
            // A null ARRAY from createArrayParameter is logged and returned as null. Callers
            // cannot tell this apart from the empty result returned further down.
            if (arr == null) {
                MilevoLog.logError(this, idm + "No ARRAY created");
                return null;
            }

            /* esecuzione della matagione e controllo dei risultati */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(ORDERPROCEDUREDKEY),
                    new Object[]{arr});
            BaseAgent.checkProcedureError(outputParameters, this);

            // There is no row-count slot here: slot 1 alone carries the infos, and null there
            // means no data. The array is returned as Object[] without inspecting its elements.
            if (outputParameters[1] == null) {
                return null;
            }

            return (Object[]) outputParameters[1];

        } catch (IWException ex) {
            // Rethrowing IWException ahead of the generic catch keeps errors raised by
            // checkProcedureError with their own code. Without it they would be rewrapped as
            // 111000.
            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    /**
     * Verifies a parametrized Order and returns a Dictionary with:
     * <ul>
     * <li> ORDER_ID new order id - Number
     * <li> ORDER_NUMBER order number - Number
     * <li> STOP_NUMBER stop order number - Number
     * <li> PHASE_ID phase id - String
     * <li> MESSAGES_IDS array of messages ids - String[]
     * </ul>
     *
     * @param IN_customerId customer id.
     * @param IN_instrumentId instrument ID.
     * @param IN_sign order sign.
     * @param IN_quantity order quantity.
     * @param IN_quantityParameter quantity parameter.
     * @param IN_price order price.
     * @param IN_priceParameter price parameter.
     * @param IN_dateValidityParameterTime order validity date.
     * @param IN_validityParameter validity parameter.
     * @param IN_triggerPrice
     * @param IN_triggerType
     * @param IN_tradeAccountCode
     * @param IN_instrumentIdStopOrderReference
     * @param IN_shownQuantity
     * @param IN_flagTah TAH flag
     * @param IN_oeWindows order entry window, "DEFLT" when null
     * @return the verification result.
     * @throws IWException
     */
    public Dictionary verifyOrder(String IN_customerId, String IN_instrumentId, String IN_sign, Number IN_quantity,
            String IN_quantityParameter, Number IN_price, String IN_priceParameter, Date IN_dateValidityParameterTime, String IN_validityParameter,
            Number IN_triggerPrice, String IN_triggerType, String IN_tradeAccountCode,
            String IN_instrumentIdStopOrderReference, Number IN_shownQuantity, String IN_flagTah, String IN_oeWindows) throws IWException {

        String idm = "OrderAgent.verifyOrder(String,String,String,Number,String,Number,String,Date,String,Number,String,String,String,Number) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are "
                    + " - customerId " + IN_customerId
                    + "- instrumentId " + IN_instrumentId
                    + " - sign " + IN_sign
                    + " - quantity " + ServerUtil.nvl(IN_quantity, "null")
                    + " - quantityParameter " + IN_quantityParameter
                    + " - price " + ServerUtil.nvl(IN_price, "null")
                    + " - priceParameter " + IN_priceParameter
                    + " - dateValidityParameterTime " + ServerUtil.nvl(IN_dateValidityParameterTime, "null")
                    + " - triggerPrice" + IN_triggerPrice
                    + " - triggerType " + IN_triggerType
                    + " - tradeAccountCode " + IN_tradeAccountCode
                    + " - instrumentIdStopOrderReference " + IN_instrumentIdStopOrderReference
                    + " - shownQuantity " + IN_shownQuantity);
        }

        // Five arguments are mandatory: customer, instrument, sign, quantity and price. Each
        // missing one is logged and raised with code 111001 before any database work. The
        // remaining arguments may be null and are forwarded as given.
        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }

        if (IN_instrumentId == null) {
            MilevoLog.logError(this, idm + "instrumentId input values is null");
            throw new IWException(idm + "instrumentId input values is null", 111001);
        }

        if (IN_sign == null) {
            MilevoLog.logError(this, idm + "sign input value is null");
            throw new IWException(idm + "sign input values is null", 111001);
        }

        if (IN_quantity == null) {
            MilevoLog.logError(this, idm + "quantity input value is null");
            throw new IWException(idm + "quantity input values is null", 111001);
        }

        if (IN_price == null) {
            MilevoLog.logError(this, idm + "price input value is null");
            throw new IWException(idm + "price input values is null", 111001);
        }

        // A null order entry window falls back to "DEFLT", the same default that
        // verifyMultipleOrders and verifyClosePosition use.
        if (IN_oeWindows == null) {
            IN_oeWindows = "DEFLT";
        }
        // The array order differs from the parameter order. flagTah moves to position 1 right
        // after the customer, price comes before the validity date, and the quantity, price and
        // validity parameters follow the date. The validity Date passes through
        // convertDateToTimestamp. Values bind by position, so any reordering must match the
        // procedure signature exactly.
        return verifyOrder(new Object[]{IN_customerId, IN_flagTah, IN_instrumentId, IN_sign, IN_quantity,
            IN_price, super.convertDateToTimestamp(IN_dateValidityParameterTime),
            IN_quantityParameter, IN_priceParameter, IN_validityParameter,
            IN_triggerPrice, IN_triggerType, IN_tradeAccountCode, IN_shownQuantity, IN_oeWindows});

    }//fine  verifyOrder(String,.....)

    /**
     * Verifies a parametrized Order and returns a Dictionary with: ORDER_ID new order id - Number ORDER_NUMBER order
     * number - Number STOP_NUMBER stop order number - Number PHASE_ID phase id - String MESSAGES_IDS array of messages
     * ids - String[]
     *
     * @param IN_values Object Array with the procedure input values in this order: customerId, flagTah,
     * instrumentId, sign, quantity, price, validity date, quantityParameter, priceParameter, validityParameter,
     * triggerPrice, triggerType, tradeAccountCode, shownQuantity, order entry window
     * @return the verification result.
     * @throws IWException
     */
    public Dictionary verifyOrder(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.verifyOrder(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        // This overload can be called directly with any array, so it checks only that the array
        // exists. Element values are not validated here.
        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input Object array is null");
            throw new IWException(idm + " input Object array is null", 111000);
        }

        try {

            /* chiamata alla procedura */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(VERIFYORDERKEY),
                    IN_values);

            /* controlli preliminari */
            BaseAgent.checkProcedureError(outputParameters, this);

            /* conversione degli arrays */
            String[] msgIdArray = convert_To_JavaArrayString((Object[]) outputParameters[3]);

            /* caricamento dei risultati e controlli sulla validità */
            Dictionary result = new Hashtable();
            // Output slots are read by fixed index: 0 order id, 1 order number, 2 stop number, 3
            // message ids, 4 and 5 the two flags, 6 PHASE_ID, and 7 to 13 LOCAL_CURRENCY through
            // GROSS_CONSIDERATION. Each optional slot is added only when non-null, because
            // Hashtable rejects null values with NullPointerException. Callers must therefore
            // treat a missing key as an absent value.
            if (outputParameters[0] != null) {
                result.put("ORDER_ID", outputParameters[0]);
            }
            if (outputParameters[1] != null) {
                result.put("ORDER_NUMBER", outputParameters[1]);
            }
            if (outputParameters[2] != null) {
                result.put("STOP_NUMBER", outputParameters[2]);
            }
            // MESSAGES_IDS is present only when slot 3 converts to a non-null String[].
            if (msgIdArray != null) {
                result.put("MESSAGES_IDS", msgIdArray);
            }

            // The two flags are stored unconditionally after conversion from their database string
            // form by convert_DBStringToBoolean. They are the only keys this method always
            // attempts to put.
            result.put("SHOW_CONFIRMATION", super.convert_DBStringToBoolean(outputParameters[4]));
            result.put("SHOW_ORDER_NUMBER", super.convert_DBStringToBoolean(outputParameters[5]));

            if (outputParameters[6] != null) {
                result.put("PHASE_ID", outputParameters[6]);
            }

            if (outputParameters[7] != null) {
                result.put("LOCAL_CURRENCY", outputParameters[7]);
            }

            if (outputParameters[8] != null) {
                result.put("EXCHANGE_RATE", outputParameters[8]);
            }

            if (outputParameters[9] != null) {
                result.put("RATEO_LORDO", outputParameters[9]);
            }

            if (outputParameters[10] != null) {
                result.put("IMPOSTA_RATEO", outputParameters[10]);
            }

            if (outputParameters[11] != null) {
                result.put("IMPOSTA_SCARTO", outputParameters[11]);
            }

            if (outputParameters[12] != null) {
                result.put("COEFF_INDIC", outputParameters[12]);
            }

            if (outputParameters[13] != null) {
                result.put("GROSS_CONSIDERATION", outputParameters[13]);
            }

            if (isLoggingDebug()) {
                MilevoLog.logDebug(this, idm + " END");
            }

            return result;

        } catch (IWException ex) {
            throw ex;
        } catch (Exception ex) {
            // Any other exception, such as a ClassCastException from the index casts, is logged
            // and rethrown as IWException 111000. The new exception carries the method prefix and
            // the original cause.
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }

    }

    /**
     * Produces the same output layout as verifyOrder(Object[]), slot for slot, with the same null
     * handling. Only the procedure, found under VERIFYORDERADVANCED, differs. There is no typed
     * overload, so callers build the input array in that procedure's order themselves.
     */
    public Dictionary verifyOrderAdvanced(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.verifyOrderAdvanced(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input Object array is null");
            throw new IWException(idm + " input Object array is null", 111000);
        }

        try {

            /* chiamata alla procedura */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(VERIFYORDERADVANCEDKEY),
                    IN_values);

            /* controlli preliminari */
            BaseAgent.checkProcedureError(outputParameters, this);

            /* conversione degli arrays */
            String[] msgIdArray = convert_To_JavaArrayString((Object[]) outputParameters[3]);

            /* caricamento dei risultati e controlli sulla validità */
            Dictionary result = new Hashtable();
            // Key names and slot indexes repeat those of verifyOrder(Object[]). A change to either
            // layout needs the same change here for the two results to stay comparable.
            if (outputParameters[0] != null) {
                result.put("ORDER_ID", outputParameters[0]);
            }
            if (outputParameters[1] != null) {
                result.put("ORDER_NUMBER", outputParameters[1]);
            }
            if (outputParameters[2] != null) {
                result.put("STOP_NUMBER", outputParameters[2]);
            }
            if (msgIdArray != null) {
                result.put("MESSAGES_IDS", msgIdArray);
            }

            result.put("SHOW_CONFIRMATION", super.convert_DBStringToBoolean(outputParameters[4]));
            result.put("SHOW_ORDER_NUMBER", super.convert_DBStringToBoolean(outputParameters[5]));

            if (outputParameters[6] != null) {
                result.put("PHASE_ID", outputParameters[6]);
            }

            if (outputParameters[7] != null) {
                result.put("LOCAL_CURRENCY", outputParameters[7]);
            }

            if (outputParameters[8] != null) {
                result.put("EXCHANGE_RATE", outputParameters[8]);
            }

            if (outputParameters[9] != null) {
                result.put("RATEO_LORDO", outputParameters[9]);
            }

            if (outputParameters[10] != null) {
                result.put("IMPOSTA_RATEO", outputParameters[10]);
            }

            if (outputParameters[11] != null) {
                result.put("IMPOSTA_SCARTO", outputParameters[11]);
            }

            if (outputParameters[12] != null) {
                result.put("COEFF_INDIC", outputParameters[12]);
            }

            if (outputParameters[13] != null) {
                result.put("GROSS_CONSIDERATION", outputParameters[13]);
            }

            if (isLoggingDebug()) {
                MilevoLog.logDebug(this, idm + " END");
            }

            return result;

        } catch (IWException ex) {
            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    /**
     * Inserts a verified Order and returns a Dictionary with its ORDER_STATUS.
     *
     * @param IN_customerId customer id.
     * @param IN_idOrder order id.
     * @param note order note.
     * @return a Dictionary with the order status.
     * @throws IWException
     */
    public Dictionary insertOrder(String IN_customerId, Number IN_idOrder, String note) throws IWException {
        String idm = "OrderAgent.insertOrder(String,Number) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm
                    + " param are = customerId = " + IN_customerId
                    + "  IN_idOrder = " + IN_idOrder);
        }

        // Customer and order id are mandatory and checked with code 111001. The note is optional
        // and forwarded even when null.
        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }

        if (IN_idOrder == null) {
            MilevoLog.logError(this, idm + "idOrder input values is null");
            throw new IWException(idm + "idOrder input values is null", 111001);
        }

        // Slots 2 and 3 are sent as null, so this overload never supplies those two procedure
        // inputs. The note goes last, in slot 4.
        Dictionary result = insertOrder(new Object[]{IN_customerId, IN_idOrder, null, null, note});
        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " END");
        }
        return result;

    }

    /**
     * Inserts a verified Order and returns a Dictionary with its ORDER_STATUS.
     *
     * @param IN_values an Object Array with the procedure input values
     * @return a Dictionary with the order status.
     * @throws IWException
     */
    public Dictionary insertOrder(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.insertOrder(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + IN_values);
        }

        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input Object array is null");
            throw new IWException(idm + " input Object array is null", 111000);
        }

        try {

            /* esecuzione della procedura */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(INSERTORDERADVANCEDKEY),
                    IN_values);

            /* controlli preliminari */
            BaseAgent.checkProcedureError(outputParameters, this);

            /* caricamento dei risultati */
            Dictionary result = new Hashtable();
            // This debug block logs the resolved procedure name with both the full input and
            // output arrays. It runs only after checkProcedureError has passed, so failed calls
            // show up only through the error path.
            if (isLoggingDebug()) {
                MilevoLog.logDebug(this, "Called procedure [" + (String) getProcedureMap().
                        get(INSERTORDERADVANCEDKEY) + "] with params : "
                        + DataTools.arrayToString(IN_values));
                MilevoLog.logDebug(this, "Called procedure [" + (String) getProcedureMap().
                        get(INSERTORDERADVANCEDKEY) + "] with result : "
                        + DataTools.arrayToString(outputParameters));
            }

            // ORDER_STATUS is set only when the output has more than two slots and slot 0 is
            // non-null. For example, a two-element output, or one whose slot 0 is null, yields an
            // empty Dictionary rather than an error.
            if (outputParameters != null && outputParameters.length > 2 && outputParameters[0] != null) {
                result.put("ORDER_STATUS", outputParameters[0]);
            }

            return result;

        } catch (IWException ex) {

            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    /**
     * Change the note of the order
     *
     * @param IN_customerId customer id.
     * @param IN_idOrder order to modify
     * @param IN_note new note
     * @throws IWException
     */
    public boolean changeNoteOrder(String IN_customerId, Number IN_idOrder, String IN_note) throws IWException {
        String idm = "OrderAgent.changeNoteOrder(String,Number,String) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " IN_customerId = " + IN_customerId + " IN_idOrder = " + IN_idOrder + " IN_note = " + IN_note);
        }

        // Customer and order id are required. A null note is allowed and forwarded unchanged to
        // the procedure.
        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }

        if (IN_idOrder == null) {
            MilevoLog.logError(this, idm + "idOrder input values is null");
            throw new IWException(idm + "idOrder input values is null", 111001);
        }

        return changeNoteOrder(new Object[]{IN_customerId, IN_idOrder, IN_note});
    }

    /**
     * Change the note of the order
     *
     * @param IN_values Object Array with the following order: customerId value - String orderId value - Number
     * note value - String
     * @throws IWException
     */
    public boolean changeNoteOrder(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.changeNoteOrder(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input Object array is null");
            throw new IWException(idm + " input Object array is null", 111001);
        }

        try {

            /* esecuzione della procedura */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(CHANGENOTEORDERKEY),
                    IN_values);

            /* controlli preliminari */
            BaseAgent.checkProcedureError(outputParameters, this);
            // Returns true once checkProcedureError has passed. Failure is reported only through
            // IWException, never through a false result.
            return true;
        } catch (IWException ex) {

            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    /**
     * Accepts a client pending order.
     *
     * @param IN_customerId customer id.
     * @param IN_idOrder order id.
     * @return true if success.
     * @throws IWException
     */
    public boolean acceptOrder(String IN_customerId, Number IN_idOrder) throws IWException {
        String idm = "OrderAgent.acceptOrder(String,Number) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " IN_customerId = " + IN_customerId + " IN_idOrder = " + IN_idOrder);
        }

        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }

        if (IN_idOrder == null) {
            MilevoLog.logError(this, idm + "idOrder input values is null");
            throw new IWException(idm + "idOrder input values is null", 111001);
        }

        // Slots 2 and 3 are padded with null, so the accept procedure receives four inputs, while
        // rejectOrder sends only two.
        return acceptOrder(new Object[]{IN_customerId, IN_idOrder, null, null});

    }

    /**
     * Accepts a client pending order.
     *
     * @param IN_values Object Array with the following order: customerId value - String orderId value - Number
     * @return true if success.
     * @throws IWException
     */
    public boolean acceptOrder(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.acceptOrder(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        // A null array here raises code 111001, while verifyOrder(Object[]) uses 111000 for the
        // same condition.
        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input Object array is null");
            throw new IWException(idm + " input Object array is null", 111001);
        }

        try {

            /* esecuzione della procedura */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(ACCEPTORDERKEY),
                    IN_values);

            /* controlli preliminari */
            BaseAgent.checkProcedureError(outputParameters, this);
            // The boolean carries nothing beyond success; every error surfaces as an exception
            // thrown before this line.
            return true;

        } catch (IWException ex) {

            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    /**
     * Rejects a client pending order.
     *
     * @param IN_customerId customer id.
     * @param IN_idOrder order id.
     * @return true if success.
     * @throws IWException
     */
    public boolean rejectOrder(String IN_customerId, Number IN_idOrder) throws IWException {
        String idm = "OrderAgent.rejectOrder(String,Number) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " IN_customerId = " + IN_customerId + " IN_idOrder = " + IN_idOrder);
        }

        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }

        if (IN_idOrder == null) {
            MilevoLog.logError(this, idm + "idOrder input values is null");
            throw new IWException(idm + "idOrder input values is null", 111001);
        }

        // Only customer and order id are sent, with no padding slots, unlike acceptOrder.
        return rejectOrder(new Object[]{IN_customerId, IN_idOrder});

    }

    /**
     * Rejects a client pending order.
     *
     * @param IN_values Object Array with the following order: customerId value - String orderId value - Number
     * @return true if success.
     * @throws IWException
     */
    public boolean rejectOrder(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.rejectOrder(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input Object array is null");
            throw new IWException(idm + " input Object array is null", 111001);
        }

        try {

            /* esecuzione della procedura */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(REJECTORDERKEY),
                    IN_values);

            /* controlli preliminari */
            BaseAgent.checkProcedureError(outputParameters, this);
            return true;

        } catch (IWException ex) {

            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    /**
     * Accepts a client pending modify order.
     *
     * @param IN_customerId customer id.
     * @param IN_idOrder order id.
     * @return true if success.
     * @throws IWException
     */
    public boolean acceptModOrder(String IN_customerId, Number IN_idOrder) throws IWException {
        String idm = "OrderAgent.acceptModOrder(String,Number) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " IN_customerId = " + IN_customerId + " IN_idOrder = " + IN_idOrder);
        }

        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }

        if (IN_idOrder == null) {
            MilevoLog.logError(this, idm + "idOrder input values is null");
            throw new IWException(idm + "idOrder input values is null", 111001);
        }

        // Uses the same four-slot layout as acceptOrder, with slots 2 and 3 null, but is routed to
        // the ACCEPTMODORDER entry.
        return acceptModOrder(new Object[]{IN_customerId, IN_idOrder, null, null});

    }

    /**
     * Accepts a client pending modify order.
     *
     * @param IN_values Object Array with the following order: customerId value - String orderId value - Number
     * @return true if success.
     * @throws IWException
     */
    public boolean acceptModOrder(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.acceptModOrder(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input Object array is null");
            throw new IWException(idm + " input Object array is null", 111001);
        }

        try {

            /* esecuzione della procedura */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(ACCEPTMODORDERKEY),
                    IN_values);

            /* controlli preliminari */
            BaseAgent.checkProcedureError(outputParameters, this);
            return true;

        } catch (IWException ex) {

            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    /**
     * Rejects a client pending modify order.
     *
     * @param IN_customerId customer id.
     * @param IN_idOrder order id.
     * @return true if success.
     * @throws IWException
     */
    public boolean rejectModOrder(String IN_customerId, Number IN_idOrder) throws IWException {
        String idm = "OrderAgent.rejectModOrder(String,Number) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " IN_customerId = " + IN_customerId + " IN_idOrder = " + IN_idOrder);
        }

        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }

        if (IN_idOrder == null) {
            MilevoLog.logError(this, idm + "idOrder input values is null");
            throw new IWException(idm + "idOrder input values is null", 111001);
        }

        // Uses the two-slot layout of rejectOrder, routed to the REJECTMODORDER entry.
        return rejectModOrder(new Object[]{IN_customerId, IN_idOrder});

    }

    /**
     * Rejects a client pending modify order.
     *
     * @param IN_values Object Array with the following order: customerId value - String orderId value - Number
     * @return true if success.
     * @throws IWException
     */
    public boolean rejectModOrder(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.rejectModOrder(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input Object array is null");
            throw new IWException(idm + " input Object array is null", 111001);
        }

        try {

            /* esecuzione della procedura */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(REJECTMODORDERKEY),
                    IN_values);

            /* controlli preliminari */
            BaseAgent.checkProcedureError(outputParameters, this);
            return true;

        } catch (IWException ex) {

            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    /**
     * Deletes a client order.
     *
     * @param IN_customerId customer id.
     * @param IN_idOrder order id.
     * @return true if success.
     * @throws IWException
     */
    public boolean deleteOrder(String IN_customerId, Number IN_idOrder) throws IWException {
        String idm = "OrderAgent.deleteOrder(String,Number) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " IN_customerId = " + IN_customerId + " IN_idOrder = " + IN_idOrder);
        }
        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }
        if (IN_idOrder == null) {
            MilevoLog.logError(this, idm + "idOrder input values is null");
            throw new IWException(idm + "idOrder input values is null", 111001);
        }
        // Sends exactly customer and order id to the single-order delete procedure; the array
        // variant below uses a different key and an ARRAY.
        return deleteOrder(new Object[]{IN_customerId, IN_idOrder});

    }

    /**
     * Deletes a client order.
     *
     * @param IN_values Object Array with the following order: customerId value - String orderId value - Number
     * @return true if success.
     * @throws IWException
     */
    public boolean deleteOrder(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.deleteOrder(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input Object array is null");
            throw new IWException(idm + " input Object array is null", 111001);
        }

        try {

            /* esecuzione della procedura */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(DELETEORDERKEY),
                    IN_values);

            /* controlli preliminari */
            BaseAgent.checkProcedureError(outputParameters, this);
            return true;

        } catch (IWException ex) {

            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    /**
     * Deletes more client orders.
     *
     * @param IN_customerId customer id.
     * @param IN_idOrder an Array of order ids.
     * @return true if success, false if the ARRAY parameter could not be created.
     * @throws IWException
     */
    public boolean deleteOrder(String IN_customerId, Number[] IN_idOrder) throws IWException {
        String idm = "OrdersAgent.deleteOrder(String,Number[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + "params are - customerId #" + IN_customerId + " - idOrder #" + ServerUtil.parseObject(IN_idOrder) + "#");
        }

        // No null checks are made here. A null customer is forwarded, and a null id array goes to
        // createArrayParameter as is.
        try {

            /* preparazione, creazione e controllo dell'ARRAY di parametri */
            ARRAY arr = super.createArrayParameter(IN_idOrder, deleteOrderArrayDescriptorString);
            // Unlike the single-order variant, a failed ARRAY build returns false instead of
            // throwing. Callers must check the result as well as catch exceptions.
            if (arr == null) {
                MilevoLog.logError(this, idm + "No ARRAY created");
                return false;
            }

            /* esecuzione della matagione e controllo dei risultati */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(DELETEORDERSKEY),
                    new Object[]{IN_customerId, arr});
            // The DELETEORDERS procedure receives the customer and the whole id ARRAY in a single
            // call, rather than one call per id.
            BaseAgent.checkProcedureError(outputParameters, this);
            return true;
        } catch (IWException ex) {
            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    /**
     * Inserts multiple orders related to the same parent order.
     *
     * @param IN_customerId customer id.
     * @param alias
     * @param IN_orderParentOrderRelsArr one row of STRUCT values for each order relationship
     * @throws IWException
     */
    public void insertMultipleOrders(String IN_customerId, String alias, Number[][] IN_orderParentOrderRelsArr) throws IWException {
        String idm = "OrderAgent.insertMultipleOrders(String,Number[])";
        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + "params are - customerId #" + IN_customerId
                    + " - orderParentOrderRelsArr #" + ServerUtil.parseObject(IN_orderParentOrderRelsArr) + "#");
        }
        // Customer and the relations matrix are required and checked with code 111001. The alias
        // may be null.
        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }
        if (IN_orderParentOrderRelsArr == null) {
            MilevoLog.logError(this, idm + "orderParentOrderRelsArr input values is null");
            throw new IWException(idm + "orderParentOrderRelsArr input values is null", 111001);
        }
        // A Number[][] is a valid Object[][] through array covariance. That is what lets the
        // Object[] overload cast slot 2 back to a matrix.
        insertMultipleOrders(new Object[]{IN_customerId, alias, IN_orderParentOrderRelsArr});

    }

    /**
     * Inserts multiple orders related to the same parent order.
     *
     * @param IN_values Object Array with the following order: customerId value - String alias value - String
     * orderParentOrderRels value - Object[][]
     * @throws IWException
     */
    public void insertMultipleOrders(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.insertMultipleOrders(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input Object array is null");
            throw new IWException(idm + " input Object array is null", 111001);
        }

        try {
            // Slot 2 must be a two-dimensional array; anything else raises ClassCastException,
            // which is wrapped as IWException 111000 below. An empty outer array gives an empty
            // STRUCT array, and the procedure still runs.
            Object orderParentRel[][] = (Object[][]) IN_values[2];

            // one STRUCT for each relationship row
            STRUCT[] struct = new STRUCT[orderParentRel.length];

            // Each row becomes one STRUCT of the configured struct type, so the row's element
            // order must match that type's attributes. For example, a matrix of three rows
            // produces three STRUCTs and then one ARRAY of length three.
            for (int x = 0; x < orderParentRel.length; x++) {
                struct[x] = super.createStruct(orderParentRel[x], insertMultipleOrdersStructDescriptorString);
                // A null STRUCT stops the whole batch before the procedure runs, so a partial set
                // of relations is never sent. This exception carries no numeric code.
                if (struct[x] == null) {
                    MilevoLog.logError(this, idm + "No single STRUCT element created");
                    throw new IWException(idm + "single STRUCT created by " + insertMultipleOrdersStructDescriptorString + " StructDescriptorString is null");
                }
            }

            // The STRUCTs are wrapped in one ARRAY of the configured collection type. A null ARRAY
            // is raised with code 111000 and names the descriptor used.
            ARRAY arr = super.createArrayParameter(struct, insertMultipleOrderArrayDescriptorString);
            if (arr == null) {
                MilevoLog.logError(this, idm + "No ARRAY created");
                throw new IWException(idm + "No ARRAY created by " + insertMultipleOrderArrayDescriptorString + " Array Descriptor", 111000);
            }
            /* esecuzione della procedura */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(INSERTMULTIPLEORDERSKEY),
                    new Object[]{IN_values[0], IN_values[1], arr});

            /* controlli preliminari */
            BaseAgent.checkProcedureError(outputParameters, this);
            return;

        } catch (IWException ex) {

            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    /**
     * Inserts multiple dynamic orders related to the same parent order.
     *
     * @param IN_customerId customer id.
     * @param alias
     * @param IN_orderParentOrderRelsArr one row of STRUCT values for each order relationship
     * @throws IWException
     */
    public void insertMultipleDynamicOrders(String IN_customerId, String alias, Number[][] IN_orderParentOrderRelsArr) throws IWException {
        String idm = "OrderAgent.insertMultipleDynamicOrders(String,Number[])";
        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + "params are - customerId #" + IN_customerId
                    + " - orderParentOrderRelsArr #" + ServerUtil.parseObject(IN_orderParentOrderRelsArr) + "#");
        }
        // Applies the same argument checks and packing as insertMultipleOrders, and forwards to
        // the Object[] overload.
        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }
        if (IN_orderParentOrderRelsArr == null) {
            MilevoLog.logError(this, idm + "orderParentOrderRelsArr input values is null");
            throw new IWException(idm + "orderParentOrderRelsArr input values is null", 111001);
        }
        insertMultipleDynamicOrders(new Object[]{IN_customerId, alias, IN_orderParentOrderRelsArr});

    }

    /**
     * Inserts multiple dynamic orders related to the same parent order.
     *
     * @param IN_values Object Array with the following order: customerId value - String alias value - String
     * orderParentOrderRels value - Object[][]
     * @throws IWException
     */
    public void insertMultipleDynamicOrders(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.insertMultipleDynamicOrders(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input Object array is null");
            throw new IWException(idm + " input Object array is null", 111001);
        }

        try {
            // Rows are built with the same struct and array descriptor names as
            // insertMultipleOrders, so dynamic rows must fit that struct type's attribute layout.
            // Only the procedure entry, INSERTMULTIPLEORDERSDYNAMIC, differs.
            Object orderParentRel[][] = (Object[][]) IN_values[2];

            // one STRUCT for each relationship row
            STRUCT[] struct = new STRUCT[orderParentRel.length];

            for (int x = 0; x < orderParentRel.length; x++) {
                struct[x] = super.createStruct(orderParentRel[x], insertMultipleOrdersStructDescriptorString);
                if (struct[x] == null) {
                    MilevoLog.logError(this, idm + "No single STRUCT element created");
                    throw new IWException(idm + "single STRUCT created by " + insertMultipleOrdersStructDescriptorString + " StructDescriptorString is null");
                }
            }

            ARRAY arr = super.createArrayParameter(struct, insertMultipleOrderArrayDescriptorString);
            if (arr == null) {
                MilevoLog.logError(this, idm + "No ARRAY created");
                throw new IWException(idm + "No ARRAY created by " + insertMultipleOrderArrayDescriptorString + " Array Descriptor", 111000);
            }
            /* esecuzione della procedura */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(INSERTMULTIPLEDYNAMICORDERSKEY),
                    new Object[]{IN_values[0], IN_values[1], arr});

            /* controlli preliminari */
            BaseAgent.checkProcedureError(outputParameters, this);
            return;

        } catch (IWException ex) {

            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    /**
     * Deletes a client stock order.
     *
     * @param IN_customerId customer id.
     * @param IN_instrumentId
     * @return true if success.
     * @throws IWException
     */
    public boolean deleteStockOrder(String IN_customerId, String IN_instrumentId) throws IWException {
        String idm = "OrderAgent.deleteStockOrder(String,String) - ";

        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }

        if (IN_instrumentId == null) {
            MilevoLog.logError(this, idm + "idOrder input values is null");
            throw new IWException(idm + "idOrder input values is null", 111001);
        }
        // The instrument id arrives as text and is parsed to Long, so the procedure receives a
        // number. For example, "12345" becomes 12345L, while "12A" throws NumberFormatException,
        // which is reported as IWException 111000.
        Long instrumentId = null;
        try {
            instrumentId = new Long(IN_instrumentId);
        } catch (NumberFormatException ex) {
            MilevoLog.logError(this, idm + "instrumentId " + instrumentId + " is not a valid number " + ex.getMessage());
            throw new IWException(idm + "instrumentId " + instrumentId + " is not a valid number " + ex.getMessage(), 111000);
        }
        return deleteStockOrder(new Object[]{IN_customerId, instrumentId});

    }

    /**
     * Deletes a client stock order.
     *
     * @param IN_values Object Array with the following order: customerId value - String instrumentId value - Long
     * @return true if success.
     * @throws IWException
     */
    public boolean deleteStockOrder(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.deleteStockOrder(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        // A null array here raises code 111000, while the typed overload's null checks use 111001.
        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input Object array is null");
            throw new IWException(idm + " input Object array is null", 111000);
        }

        try {

            /* esecuzione della procedura */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(STOCKDELETEORDERKEY),
                    IN_values);

            /* controlli preliminari */
            BaseAgent.checkProcedureError(outputParameters, this);
            return true;

        } catch (IWException ex) {

            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    /**
     * Returns the trading parameters related to the passed instrument ID.
     *
     * @param IN_customerId customer id.
     * @param IN_instrumentId instrument id.
     * @return a map containing: ALLOW_BUY if this is a buyable Instrument - Boolean ALLOW_SELL if this is a sellable
     * Instrument - Boolean PRICE_PARAMETERS a list of the parameter for the price - String[] TIME_PARAMETERS a list of
     * the parameter for the time - String[] QUANTITY_PARAMETERS a list of the parameter for the quantity - String[]
     * ACCOUNTS_IDS list of account ids that the client can use to buy this instrument CONDITIONAL_PARAMETERS
     * conditional parameters - String[] KEYLONG key long KEYSHORT key short
     * @throws IWException
     */
    public Dictionary getStockTradingInfo(String IN_customerId, String IN_instrumentId) throws IWException {
        String idm = "OrderAgent.getStockTradingInfo(String,String) - ";

        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }

        if (IN_instrumentId == null) {
            MilevoLog.logError(this, idm + "instrumentId input values is null");
            throw new IWException(idm + "instrumentId input values is null", 111001);
        }
        // The instrument id is parsed to Long exactly as in deleteStockOrder, with the same error
        // code on bad text.
        Long instrumentId = null;
        try {
            instrumentId = new Long(IN_instrumentId);
        } catch (NumberFormatException ex) {
            MilevoLog.logError(this, idm + "instrumentId " + instrumentId + " is not a valid number " + ex.getMessage());
            throw new IWException(idm + "instrumentId " + instrumentId + " is not a valid number " + ex.getMessage(), 111000);
        }
        // The packed order puts the instrument before the customer, the reverse of the parameter
        // list, to match the procedure's positions.
        return getStockTradingInfo(new Object[]{instrumentId, IN_customerId});

    }

    /**
     * Returns the trading parameters related to the passed instrument ID.
     *
     * @param IN_values Object Array with the following order: instrumentId value - Long customerId value - String
     * @return a map with the keys described in {@link #getStockTradingInfo(String, String)}
     * @throws IWException
     */
    public Dictionary getStockTradingInfo(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.getStockTradingInfo(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input String array is null");
            throw new IWException(idm + " input String array is null", 111001);
        }

        try {

            /* esecuzione della procedura */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(STOCKTRADINGINFOKEY),
                    IN_values);

            /* controlli preliminari */
            BaseAgent.checkProcedureError(outputParameters, this);

            /* conversione degli arrays */
            String[] priceParameters = convert_To_JavaArrayString((Object[]) outputParameters[2]);
            // Slots 2, 3, 4 and 6 hold arrays converted to String[]. Slot 5, the account ids, is
            // stored as returned, without conversion.
            String[] timeParameters = convert_To_JavaArrayString((Object[]) outputParameters[3]);
            String[] quantityParameters = convert_To_JavaArrayString((Object[]) outputParameters[4]);
            String[] conditionalParameters = convert_To_JavaArrayString((Object[]) outputParameters[6]);

            Dictionary result = new Hashtable();
            // ALLOW_BUY and ALLOW_SELL are always attempted from slots 0 and 1. The other keys
            // appear only when their slot is non-null, and KEYLONG and KEYSHORT come from slots 7
            // and 8.
            result.put("ALLOW_BUY", super.convert_DBStringToBoolean(outputParameters[0]));
            result.put("ALLOW_SELL", super.convert_DBStringToBoolean(outputParameters[1]));
            if (priceParameters != null) {
                result.put("PRICE_PARAMETERS", priceParameters);
            }
            if (timeParameters != null) {
                result.put("TIME_PARAMETERS", timeParameters);
            }
            if (quantityParameters != null) {
                result.put("QUANTITY_PARAMETERS", quantityParameters);
            }
            if (outputParameters[5] != null) {
                result.put("ACCOUNTS_IDS", outputParameters[5]);
            }
            if (conditionalParameters != null) {
                result.put("CONDITIONAL_PARAMETERS", conditionalParameters);
            }
            if (outputParameters[7] != null) {
                result.put("KEYLONG", outputParameters[7]);
            }
            if (outputParameters[8] != null) {
                result.put("KEYSHORT", outputParameters[8]);
            }

            return result;

        } catch (IWException ex) {
            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(ex.getMessage(), 111000, ex);
        }
    }//fine getStockTradingInfo

    /**
     * Get execute details.
     *
     * @param IN_customerId customer id.
     * @param IN_idOrder an order id.
     * @return the execute details of the order.
     * @throws IWException
     */
    public Dictionary[] getExecuteDetails(String IN_customerId, Number IN_idOrder) throws IWException {
        String idm = "OrderAgent.getExecuteDetails(String,Number) - ";
        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are "
                    + "customerId #" + IN_customerId + "# "
                    + "-idOrder #" + IN_idOrder + "#");
        }
        // No null checks are made here. The Object[] overload rejects only a null array, so a null
        // customer or order id reaches the procedure.
        return getExecuteDetails(new Object[]{IN_customerId, IN_idOrder});
    }

    /**
     * Get execute details.
     *
     * @param IN_values Object Array with the following order: customerId value - String idOrder value - Number
     * @return the execute details of the order.
     * @throws IWException
     */
    public Dictionary[] getExecuteDetails(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.getExecuteDetails(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        if (IN_values == null) {
            MilevoLog.logError(this, idm + " Object[] passed as parameter is null");
            throw new IWException(idm + " Object[] passed as parameter is null", 111000);
        }

        // This method has no try block, so exceptions other than IWException leave it unwrapped.
        Object[] outputParameters = super.executeProcedure(
                (String) getProcedureMap().get(EXECUTEDETAILS),
                IN_values);
        BaseAgent.checkProcedureError(outputParameters, this);

        // Exceeding maxNumOfARRAYRows here raises IWException without a numeric code, unlike the
        // search methods, which use 111000.
        if (((Number) outputParameters[0]).intValue() > maxNumOfARRAYRows) {
            MilevoLog.logError(this, idm + "Number of rows ARRAY is upper than fixed limit");
            throw new IWException("Number of rows ARRAY is upper than fixed limit");
        }

        // A zero count or a null slot 1 both return null. Otherwise slot 1 is cast directly to
        // Dictionary[].
        if (((Number) outputParameters[0]).intValue() == 0) {
            return null;
        }

        if (outputParameters[1] == null) {
            return null;
        }
        return (Dictionary[]) outputParameters[1];
    }

    /**
     * Replaces a client order with a new one.
     *
     * @param IN_customerId customer id.
     * @param IN_orderId id order to modify.
     * @param IN_newOrderId id of the new order.
     * @return true if success.
     * @throws IWException
     */
    public boolean modifyOrder(String IN_customerId, Number IN_orderId, Number IN_newOrderId) throws IWException {
        String idm = "OrderAgent.modifyOrder(String,Number,Number,Number) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are "
                    + "customerId #" + IN_customerId + "# "
                    + "-orderId #" + IN_orderId + "# "
                    + "- newOrderId #" + IN_newOrderId + "#");
        }

        // All three values are required and checked with code 111001. They go to the procedure in
        // parameter order: customer, current order id, new order id.
        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }

        if (IN_orderId == null) {
            MilevoLog.logError(this, idm + "orderId input values is null");
            throw new IWException(idm + "orderId input values is null", 111001);
        }

        if (IN_newOrderId == null) {
            MilevoLog.logError(this, idm + "new order id value is null");
            throw new IWException(idm + "new order id value is null", 111001);
        }

        return modifyOrder(new Object[]{IN_customerId, IN_orderId, IN_newOrderId});

    }

    /**
     * Replaces a client order with a new one.
     *
     * @param IN_values Object Array with the following order: customerId value - String orderId value - Number
     * newOrderId value - Number
     * @return true if success.
     * @throws IWException
     */
    public boolean modifyOrder(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.modifiyOrder(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input String array is null");
            throw new IWException(idm + " input String array is null", 111001);
        }

        try {
            /* esecuzione della matagione e controllo dei risultati */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(MODIFYORDERKEY),
                    IN_values);
            BaseAgent.checkProcedureError(outputParameters, this);
            return true;

        } catch (IWException ex) {

            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    /**
     * Verifies the modification of a MKT order.
     *
     * @param IN_customerId customer id.
     * @param IN_orderId id order to modify.
     * @param IN_newPrice new price.
     * @param IN_newQty new quantity.
     * @return the verification result.
     * @throws IWException
     */
    public Dictionary modifyMktOrder(String IN_customerId, Number IN_orderId, Number IN_newPrice, Number IN_newQty) throws IWException {
        String idm = "OrderAgent.modifyMktOrder(String,Number,Number,Number,Number) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are "
                    + "customerId #" + IN_customerId + "# "
                    + "-orderId #" + IN_orderId + "# "
                    + "- newPrice #" + IN_newPrice + "#"
                    + "- newQty #" + IN_newQty + "#");
        }

        // Customer, order id, new price and new quantity are all required and checked with code
        // 111001, then packed in parameter order.
        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }

        if (IN_orderId == null) {
            MilevoLog.logError(this, idm + "orderId input values is null");
            throw new IWException(idm + "orderId input values is null", 111001);
        }

        if (IN_newPrice == null) {
            MilevoLog.logError(this, idm + "new price value is null");
            throw new IWException(idm + "new price value is null", 111001);
        }

        if (IN_newQty == null) {
            MilevoLog.logError(this, idm + "new quantity value is null");
            throw new IWException(idm + "new quantity value is null", 111001);
        }

        return modifyMktOrder(new Object[]{IN_customerId, IN_orderId, IN_newPrice, IN_newQty});
    }

    /**
     * Verifies the modification of a MKT order.
     *
     * @param IN_values Object Array with the following order: customerId value - String orderId value - Number newPrice
     * value - Number quantity value - Number
     * @return the verification result.
     * @throws IWException
     */
    public Dictionary modifyMktOrder(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.modifyMktOrder(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input String array is null");
            throw new IWException(idm + " input String array is null", 111001);
        }

        try {
            /* esecuzione della matagione e controllo dei risultati */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(MODIFYMKTORDERKEY),
                    IN_values);
            BaseAgent.checkProcedureError(outputParameters, this);

            /* conversione degli arrays */
            String[] msgIdArray = convert_To_JavaArrayString((Object[]) outputParameters[4]);

            /* caricamento dei risultati e controlli sulla validità */
            Dictionary result = new Hashtable();
            // The output layout is shifted one slot against verifyOrder. Slot 0 is MOD_ID, order
            // id, order number and stop number fill 1 to 3, message ids move to 4, the flags to 5
            // and 6, PHASE_ID to 7, and the remaining figures to 8 to 14. For example,
            // GROSS_CONSIDERATION is read from slot 14 here but from slot 13 in verifyOrder.
            if (outputParameters[0] != null) {
                result.put("MOD_ID", outputParameters[0]);
            }
            if (outputParameters[1] != null) {
                result.put("ORDER_ID", outputParameters[1]);
            }
            if (outputParameters[2] != null) {
                result.put("ORDER_NUMBER", outputParameters[2]);
            }
            if (outputParameters[3] != null) {
                result.put("STOP_NUMBER", outputParameters[3]);
            }
            if (msgIdArray != null) {
                result.put("MESSAGES_IDS", msgIdArray);
            }

            result.put("SHOW_CONFIRMATION", super.convert_DBStringToBoolean(outputParameters[5]));
            result.put("SHOW_ORDER_NUMBER", super.convert_DBStringToBoolean(outputParameters[6]));

            if (outputParameters[7] != null) {
                result.put("PHASE_ID", outputParameters[7]);
            }

            if (outputParameters[8] != null) {
                result.put("LOCAL_CURRENCY", outputParameters[8]);
            }

            if (outputParameters[9] != null) {
                result.put("EXCHANGE_RATE", outputParameters[9]);
            }

            if (outputParameters[10] != null) {
                result.put("RATEO_LORDO", outputParameters[10]);
            }

            if (outputParameters[11] != null) {
                result.put("IMPOSTA_RATEO", outputParameters[11]);
            }

            if (outputParameters[12] != null) {
                result.put("IMPOSTA_SCARTO", outputParameters[12]);
            }

            if (outputParameters[13] != null) {
                result.put("COEFF_INDIC", outputParameters[13]);
            }

            if (outputParameters[14] != null) {
                result.put("GROSS_CONSIDERATION", outputParameters[14]);
            }
            return result;

        } catch (IWException ex) {

            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    /**
     * Takes the modification id together with the order id. All three values are required with
     * code 111001 and are sent in parameter order.
     */
    public boolean insertModMktOrder(String IN_customerId, Number IN_orderId, Number IN_modId) throws IWException {
        String idm = "OrderAgent.insertModMktOrder(String,Number,Number) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are "
                    + "customerId #" + IN_customerId + "# "
                    + "-orderId #" + IN_orderId + "# "
                    + "-modId #" + IN_modId + "#");
        }

        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }

        if (IN_orderId == null) {
            MilevoLog.logError(this, idm + "orderId input values is null");
            throw new IWException(idm + "orderId input values is null", 111001);
        }

        if (IN_modId == null) {
            MilevoLog.logError(this, idm + "modId input values is null");
            throw new IWException(idm + "modId input values is null", 111001);
        }

        return insertModMktOrder(new Object[]{IN_customerId, IN_orderId, IN_modId});

    }

    /**
     * A null array raises code 111001. There is no result to unpack beyond the error check, so
     * true means the procedure reported no error.
     */
    public boolean insertModMktOrder(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.insertModMktOrder(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input String array is null");
            throw new IWException(idm + " input String array is null", 111001);
        }

        try {
            /* esecuzione della matagione e controllo dei risultati */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(INSERTMODMKTORDERKEY),
                    IN_values);
            BaseAgent.checkProcedureError(outputParameters, this);

            return true;

        } catch (IWException ex) {

            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    /**
     * Returns the verifyOrder layout for slots 0 to 13, plus SIGN and QUANTITY from slots 14 and
     * 15. The output must have at least 16 slots; a shorter array throws
     * ArrayIndexOutOfBoundsException, which is wrapped as IWException 111000.
     */
    public Dictionary verifyClosePosition(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.verifyClosePosition(Object[]) - ";
        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }
        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input Object array is null");
            throw new IWException(idm + " input Object array is null", 111000);
        }
        try {
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(VERIFYCLOSEPOSITIONKEY),
                    IN_values);
            BaseAgent.checkProcedureError(outputParameters, this);
            String[] msgIdArray = convert_To_JavaArrayString((Object[]) outputParameters[3]);
            Dictionary result = new Hashtable();
            if (outputParameters[0] != null) {
                result.put("ORDER_ID", outputParameters[0]);
            }
            if (outputParameters[1] != null) {
                result.put("ORDER_NUMBER", outputParameters[1]);
            }
            if (outputParameters[2] != null) {
                result.put("STOP_NUMBER", outputParameters[2]);
            }
            // SHOW_CONFIRMATION is stored before MESSAGES_IDS here. The order has no effect,
            // because Hashtable keeps no insertion order.
            result.put("SHOW_CONFIRMATION", super.convert_DBStringToBoolean(outputParameters[4]));
            if (msgIdArray != null) {
                result.put("MESSAGES_IDS", msgIdArray);
            }
            result.put("SHOW_ORDER_NUMBER", super.convert_DBStringToBoolean(outputParameters[5]));
            if (outputParameters[6] != null) {
                result.put("PHASE_ID", outputParameters[6]);
            }

            if (outputParameters[7] != null) {
                result.put("LOCAL_CURRENCY", outputParameters[7]);
            }

            if (outputParameters[8] != null) {
                result.put("EXCHANGE_RATE", outputParameters[8]);
            }

            if (outputParameters[9] != null) {
                result.put("RATEO_LORDO", outputParameters[9]);
            }

            if (outputParameters[10] != null) {
                result.put("IMPOSTA_RATEO", outputParameters[10]);
            }

            if (outputParameters[11] != null) {
                result.put("IMPOSTA_SCARTO", outputParameters[11]);
            }

            if (outputParameters[12] != null) {
                result.put("COEFF_INDIC", outputParameters[12]);
            }

            if (outputParameters[13] != null) {
                result.put("GROSS_CONSIDERATION", outputParameters[13]);
            }

            if (outputParameters[14] != null) {
                result.put("SIGN", outputParameters[14]);
            }
            if (outputParameters[15] != null) {
                result.put("QUANTITY", outputParameters[15]);
            }

            return result;
        } catch (IWException ex) {
            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }//fine verifyClosePosition(Object[]

    /**
     * Verifies the closing of a position and returns a Dictionary with: ORDER_ID new order id - Number ORDER_NUMBER
     * order number - Number STOP_NUMBER stop order number - Number PHASE_ID phase id - String MESSAGES_IDS array of
     * messages ids - String[] SIGN, QUANTITY
     *
     * @param IN_customerId customer id.
     * @param IN_instrumentId instrument ID.
     * @param IN_price order price.
     * @param IN_tradeAccountCod trade account code.
     * @return the verification result.
     * @throws IWException
     */
    public Dictionary verifyClosePosition(String IN_customerId, String IN_instrumentId, Number IN_price, String IN_tradeAccountCod) throws IWException {
        String idm = "OrderAgent.verifyClosePosition(String,String,Number,String) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are "
                    + " - customerId " + IN_customerId
                    + " - instrumentId " + IN_instrumentId
                    + " - price " + IN_price
                    + " - tradeAccountCod " + IN_tradeAccountCod);
        }

        // All four arguments are required. The three checks before the trade account use code
        // 111001.
        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }

        if (IN_instrumentId == null) {
            MilevoLog.logError(this, idm + "instrumentId input values is null");
            throw new IWException(idm + "instrumentId input values is null", 111001);
        }

        if (IN_price == null) {
            MilevoLog.logError(this, idm + "price input value is null");
            throw new IWException(idm + "price input values is null", 111001);
        }

        // The trade account check raises IWException without a numeric code, unlike the three
        // checks before it.
        if (IN_tradeAccountCod == null) {
            MilevoLog.logError(this, idm + "tradeAccountCod value is null");
            throw new IWException(idm + "tradeAccountCod value is null");
        }

        // The order entry window is fixed to "DEFLT"; this overload offers no way to pass another
        // window.
        return verifyClosePosition(new Object[]{IN_customerId, IN_instrumentId, IN_price, IN_tradeAccountCod, "DEFLT"});

    }//fine  verifyClosePosition

    /**
     * Verifies multiple orders
     *
     * @param IN_customerId customer id.
     * @param IN_orderEntryVerifyArr Dictionary Array with the following keys: ID_INSTRUMENT, SIGN, QTY, PRICE,
     * VALIDITY (Date), QTY_PARAM, PRC_PARAM, TME_PARAM, TRIGGER_PRICE, TRIGGER_PARAM, TRADE_PARAM,
     * TRIGGER_ID_INSTRUMENT; OE_WINDOW of the first element is used as order entry window
     * @param IN_tahFlag flag identifying if the orders are in the TAH session
     * @return the Dictionary Array returned by the procedure, or null
     * @throws IWException
     */
    public Dictionary[] verifyMultipleOrders(String IN_customerId, Dictionary[] IN_orderEntryVerifyArr, String IN_tahFlag) throws IWException {
        String idm = "OrderAgent.verifyMultipleOrders(String,Dictionary[],String) - ";
        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are "
                    + " - customerId " + IN_customerId
                    + " - orderEntryVerifyArr " + ServerUtil.parseObject(IN_orderEntryVerifyArr)
                    + " - tahFlag " + IN_tahFlag);
        }
        // Customer and the dictionary array are required; the TAH flag may be null. A null
        // customer uses code 111001, while a null array raises IWException without a code.
        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }
        if (IN_orderEntryVerifyArr == null) {
            MilevoLog.logError(this, idm + "orderEntryVerifyArr input values is null");
            throw new IWException(idm + "orderEntryVerifyArr input values is null");
        }

        return verifyMultipleOrders(new Object[]{IN_customerId, IN_orderEntryVerifyArr, IN_tahFlag});

    }

    /**
     * Verifies multiple orders
     *
     * @param IN_values Object Array with the following order: customerId value - String orderEntryVerifyArr value -
     * Dictionary[] (see {@link #verifyMultipleOrders(String, Dictionary[], String)}) tahFlag value - String
     * @return the Dictionary Array returned by the procedure, or null
     * @throws IWException
     */
    public Dictionary[] verifyMultipleOrders(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.verifyMultipleOrders(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input Object array is null");
            throw new IWException(idm + " input Object array is null", 111000);
        }

        try {
            Object[] obj = null;
            STRUCT[] struct = null;
            String IN_oeWindows = null;

            // Slot 1 must be a Dictionary[]; it is cast on each use rather than stored in a local
            // variable. The STRUCT array gets one element per entry.
            struct = new STRUCT[((Dictionary[]) IN_values[1]).length];
            for (int x = 0; x < ((Dictionary[]) IN_values[1]).length; x++) {
                Dictionary d = ((Dictionary[]) IN_values[1])[x];
                // Only the first Dictionary supplies OE_WINDOW, defaulting to "DEFLT"; windows in
                // later entries are ignored. With an empty array the loop never runs, so the
                // window stays null for the procedure call.
                if (x == 0) {
                    IN_oeWindows = (String) d.get("OE_WINDOW");
                    if (IN_oeWindows == null) {
                        IN_oeWindows = "DEFLT";
                    }
                }
                // Each entry becomes a 12-element row whose positions must match the struct type's
                // attributes. Missing keys become null attributes, and VALIDITY is converted from
                // Date to Timestamp. A VALIDITY value that is not a Date raises
                // ClassCastException, which is wrapped as IWException 111000.
                obj = new Object[12];
                obj[0] = d.get("ID_INSTRUMENT");
                obj[1] = d.get("SIGN");
                obj[2] = d.get("QTY");
                obj[3] = d.get("PRICE");
                obj[4] = convertDateToTimestamp((Date) d.get("VALIDITY"));
                obj[5] = d.get("QTY_PARAM");
                obj[6] = d.get("PRC_PARAM");
                obj[7] = d.get("TME_PARAM");
                obj[8] = d.get("TRIGGER_PRICE");
                obj[9] = d.get("TRIGGER_PARAM");
                obj[10] = d.get("TRADE_PARAM");
                obj[11] = d.get("TRIGGER_ID_INSTRUMENT");

                struct[x] = super.createStruct(obj, verifyMultipleOrdersStructDescriptorString);
                // A failed STRUCT aborts the batch by returning null, which callers cannot tell
                // apart from a procedure that returns no rows. insertMultipleOrders throws in the
                // same case.
                if (struct[x] == null) {
                    MilevoLog.logError(this, idm + "No single STRUCT element created");
                    return null;
                }
            }

            ARRAY arr = super.createArrayParameter(struct, verifyMultipleOrdersArrayDescriptorString);
            // The procedure receives customer, ARRAY, TAH flag and order entry window, in that
            // order.
            Object[] outputParameters = super.executeProcedure((String) (getProcedureMap().get(VERIFYMULTIPLEORDERSKEY)),
                    new Object[]{IN_values[0], arr, IN_values[2], IN_oeWindows});
            BaseAgent.checkProcedureError(outputParameters, this);

            // The result Dictionary[] sits in slot 0 here, not slot 1, and carries no row count,
            // so maxNumOfARRAYRows is not applied.
            if (outputParameters[0] == null) {
                return null;
            }

            return (Dictionary[]) outputParameters[0];

        } catch (IWException ex) {
            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }// fine verifyMultiplleOrders

    /**
     * Verifies multiple orders in a dynamic way
     *
     * @param IN_customerId customer id.
     * @param IN_orderEntryVerifyArr Dictionary Array with the keys of
     * {@link #verifyMultipleOrders(String, Dictionary[], String)} plus INFO, VSO (Date) and FLAG_FORZATURA
     * @param IN_tahFlag flag identifying if the orders are in the TAH session
     * @return the Dictionary Array returned by the procedure, or null
     * @throws IWException
     */
    public Dictionary[] verifyMultipleDynamicOrders(String IN_customerId, Dictionary[] IN_orderEntryVerifyArr, String IN_tahFlag) throws IWException {
        String idm = "OrderAgent.verifyMultipleOrdersDynamic (String,Dictionary[],String) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are "
                    + " - customerId " + IN_customerId
                    + " - orderEntryVerifyArr " + ServerUtil.parseObject(IN_orderEntryVerifyArr)
                    + " - tahFlag " + IN_tahFlag);
        }
        // Applies the same checks as verifyMultipleOrders: customer with code 111001, and the
        // array with no code.
        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }
        if (IN_orderEntryVerifyArr == null) {
            MilevoLog.logError(this, idm + "orderEntryVerifyArr input values is null");
            throw new IWException(idm + "orderEntryVerifyArr input values is null");
        }

        return verifyMultipleDynamicOrders(new Object[]{IN_customerId, IN_orderEntryVerifyArr, IN_tahFlag});
    }

    /**
     * Verifies multiple orders in a dynamic way
     *
     * @param IN_values Object Array with the following order: customerId value - String orderEntryVerifyArr value -
     * Dictionary[] tahFlag value - String
     * @return the Dictionary Array returned by the procedure, or null
     * @throws IWException
     */
    public Dictionary[] verifyMultipleDynamicOrders(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.verifyMultipleOrdersDynamic (Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input Object array is null");
            throw new IWException(idm + " input Object array is null", 111000);
        }

        try {
            Object[] obj = null;
            STRUCT[] struct = null;
            String IN_oeWindows = null;

            struct = new STRUCT[((Dictionary[]) IN_values[1]).length];
            for (int x = 0; x < ((Dictionary[]) IN_values[1]).length; x++) {
                Dictionary d = ((Dictionary[]) IN_values[1])[x];
                if (x == 0) {
                    IN_oeWindows = (String) d.get("OE_WINDOW");
                    if (IN_oeWindows == null) {
                        IN_oeWindows = "DEFLT";
                    }
                }
                // Rows have 15 elements. The 12 of verifyMultipleOrders keep the same positions,
                // followed by INFO, VSO converted to Timestamp, and FLAG_FORZATURA. The first
                // entry sets OE_WINDOW just as in verifyMultipleOrders.
                obj = new Object[15];
                obj[0] = d.get("ID_INSTRUMENT");
                obj[1] = d.get("SIGN");
                obj[2] = d.get("QTY");
                obj[3] = d.get("PRICE");
                obj[4] = convertDateToTimestamp((Date) d.get("VALIDITY"));
                obj[5] = d.get("QTY_PARAM");
                obj[6] = d.get("PRC_PARAM");
                obj[7] = d.get("TME_PARAM");
                obj[8] = d.get("TRIGGER_PRICE");
                obj[9] = d.get("TRIGGER_PARAM");
                obj[10] = d.get("TRADE_PARAM");
                obj[11] = d.get("TRIGGER_ID_INSTRUMENT");
                obj[12] = d.get("INFO");
                obj[13] = super.convertDateToTimestamp((Date) d.get("VSO"));
                obj[14] = d.get("FLAG_FORZATURA");

                struct[x] = super.createStruct(obj, verifyMultipleDynamicOrdersStructDescriptorString);
                // As in verifyMultipleOrders, a failed STRUCT returns null for the whole batch
                // before the procedure runs.
                if (struct[x] == null) {
                    MilevoLog.logError(this, idm + "No single STRUCT element created");
                    return null;
                }
            }

            ARRAY arr = super.createArrayParameter(struct, verifyMultipleDynamicOrdersArrayDescriptorString);
            Object[] outputParameters = super.executeProcedure((String) (getProcedureMap().get(VERIFYMULTIPLEDYNAMICORDERSKEY)),
                    new Object[]{IN_values[0], arr, IN_values[2], IN_oeWindows});

            BaseAgent.checkProcedureError(outputParameters, this);

            if (outputParameters[0] == null) {
                return null;
            }

            return (Dictionary[]) outputParameters[0];
        } catch (IWException ex) {
            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    /**
     * Reads an id list for one customer order using the row-count protocol. Slot 0 is the count,
     * bounded by maxNumOfARRAYRows; zero or a null slot 1 gives null; otherwise slot 1 is cast to
     * Number[]. The inputs are not checked for null.
     */
    public Number[] getAdvancedOrderInfoIds(String IN_customerId, Number IN_idOrder) throws IWException {
        String idm = "OrdersAgent.getAdvancedOrderInfo(String, Number) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + "params are " + "[customerId:" + IN_customerId + "]" + "[orderId:" + IN_idOrder + "]");
        }

        try {

            /* esecuzione della procedura e controllo dei risultati */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(ADVANCEDORDERPROCEDUREKEY),
                    new Object[]{IN_customerId, IN_idOrder});
            BaseAgent.checkProcedureError(outputParameters, this);

            if (((Number) outputParameters[0]).intValue() > maxNumOfARRAYRows) {
                MilevoLog.logError(this, idm + "Number of rows ARRAY is upper than fixed limit");
                throw new IWException(idm + "Number of rows ARRAY is upper than fixed limit", 111000);
            }
            if (((Number) outputParameters[0]).intValue() == 0) {
                return null;
            }
            if (outputParameters[1] == null) {
                return null;
            }
            return (Number[]) outputParameters[1];
        } catch (IWException iwe) {

            throw iwe;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }

    }

    public Number[] getOrderInfoHistoryIds(String IN_customerId, String IN_symbol, String IN_idPlace, String IN_instrumentType, Number IN_idOrder, Date IN_fromDate, Date IN_toDate, String IN_sign) throws IWException {
        String idm = "OrdersAgent.getOrderInfoHistoryIds(String, Number) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + "params are " + "[customerId:" + IN_customerId + "]"
                    + "[symbol:" + IN_symbol + "]"
                    + "[idPlace:" + IN_idPlace + "]"
                    + "[instrumentType:" + IN_instrumentType + "]"
                    + "[idOrder:" + IN_idOrder + "]"
                    + "[fromDate:" + IN_fromDate + "]"
                    + "[toDate:" + IN_toDate + "]"
                    + "[sign:" + IN_sign + "]");
        }

        try {
            // Both date bounds pass through convertDateToTimestamp and sit in slots 5 and 6, after
            // the order id. The other filters are forwarded unchanged in parameter order.
            Object[] inArr = new Object[]{IN_customerId, IN_symbol, IN_idPlace, IN_instrumentType, IN_idOrder, super.convertDateToTimestamp(IN_fromDate), super.convertDateToTimestamp(IN_toDate), IN_sign};

            if (isLoggingDebug()) {
                MilevoLog.logDebug(this, idm + "params are :" + DataTools.arrayToString(inArr));
            }

            Object[] outputParameters = executeProcedure(
                    (String) getProcedureMap().get(HISTORICALORDERPROCEDUREKEY),
                    inArr);
            BaseAgent.checkProcedureError(outputParameters, this);

            // Uses the same limit, zero and null handling as getAdvancedOrderInfoIds, returning
            // Number[] from slot 1.
            if (((Number) outputParameters[0]).intValue() > maxNumOfARRAYRows) {
                MilevoLog.logError(this, idm + "Number of rows ARRAY is upper than fixed limit");
                throw new IWException(idm + "Number of rows ARRAY is upper than fixed limit", 111000);
            }
            if (((Number) outputParameters[0]).intValue() == 0) {
                return null;
            }
            if (outputParameters[1] == null) {
                return null;
            }
            return (Number[]) outputParameters[1];
        } catch (IWException iwe) {
            throw iwe;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }

    }

    /**
     * Returns the historical orders of a dossier, read through the history procedures wrapper.
     */
    public Object[] getOrderInfoHistorySTC(String IN_dossier, String IN_market, String IN_symbol, String IN_orderStatus, Date IN_fromDate, Date IN_toDate, String IN_sign) throws IWException {
        String idm = "OrdersAgent.getOrderInfoHistorySTC(String, Number) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + "params are " + "[dossier:" + IN_dossier + "]"
                    + "[searchType:" + null + "]"
                    + "[symbol:" + IN_symbol + "]"
                    + "[idPlace:" + IN_market + "]"
                    + "[idOrder:" + null + "]"
                    + "[orderStatus:" + IN_orderStatus + "]"
                    + "[fromDate:" + IN_fromDate + "]"
                    + "[toDate:" + IN_toDate + "]"
                    + "[sign:" + IN_sign + "]");
        }

        try {
            // The single market is wrapped in a one-element ARRAY built by the history wrapper
            // under the VARCHAR2_VARRAY type name, the same wrapper that later runs the call. If
            // that wrapper is unset, the NullPointerException thrown here is wrapped as
            // IWException 111000.
            ARRAY IN_VA_mkt = storedProceduresUtilWrapperIHistory.createArrayParameter(new Object[]{IN_market}, "VARCHAR2_VARRAY");
            // Slots 2 and 4 are sent as null, the market ARRAY sits in slot 3, and the dates in
            // slots 6 and 7 become Timestamps. Positions must match the history procedure's
            // signature.
            Object[] inArr = new Object[]{IN_dossier, IN_symbol, null, IN_VA_mkt, null, IN_orderStatus, super.convertDateToTimestamp(IN_fromDate), super.convertDateToTimestamp(IN_toDate), IN_sign};

            if (isLoggingDebug()) {
                MilevoLog.logDebug(this, idm + "params are :" + DataTools.arrayToString(inArr));
            }

            // The procedure name still comes from getProcedureMap(), but execution goes through
            // executeProcedureHistory and therefore through the history wrapper.
            Object[] outputParameters = executeProcedureHistory(
                    (String) getProcedureMap().get(HISTORICALORDERPROCEDURESTCKEY),
                    inArr);
            BaseAgent.checkProcedureError(outputParameters, this);

            // Uses the same count, zero and null handling as the other list methods, but returns
            // the rows as Object[].
            if (((Number) outputParameters[0]).intValue() > maxNumOfARRAYRows) {
                MilevoLog.logError(this, idm + "Number of rows ARRAY is upper than fixed limit");
                throw new IWException(idm + "Number of rows ARRAY is upper than fixed limit", 111000);
            }
            if (((Number) outputParameters[0]).intValue() == 0) {
                return null;
            }
            if (outputParameters[1] == null) {
                return null;
            }
            return (Object[]) outputParameters[1];
        } catch (IWException iwe) {
            throw iwe;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }

    }

    /**
     * Sends a quote request for an instrument.
     *
     * @param IN_customerId customer id.
     * @param IN_instrumentId instrument id.
     * @param IN_time request time.
     * @return true if success.
     * @throws IWException
     */
    public boolean quoteRequest(String IN_customerId, String IN_instrumentId, Date IN_time) throws IWException {
        String idm = "OrderAgent.quoteRequest(String,Number) - ";

        if (IN_customerId == null) {
            MilevoLog.logError(this, idm + "customerId input values is null");
            throw new IWException(idm + "customerId input values is null", 111001);
        }

        if (IN_instrumentId == null) {
            MilevoLog.logError(this, idm + "instrumentId input values is null");
            throw new IWException(idm + "instrumentId input values is null", 111001);
        }

        // All three inputs are required with code 111001. The time is converted to Timestamp after
        // the instrument id is parsed to Long.
        if (IN_time == null) {
            MilevoLog.logError(this, idm + "time input values is null");
            throw new IWException(idm + "time input values is null", 111001);
        }

        // Parsing mirrors deleteStockOrder: "12345" becomes 12345L, and any non-numeric text is
        // reported as IWException 111000.
        Long instrumentId = null;
        try {
            instrumentId = new Long(IN_instrumentId);
        } catch (NumberFormatException ex) {
            MilevoLog.logError(this, idm + "instrumentId " + instrumentId + " is not a valid number " + ex.getMessage());
            throw new IWException(idm + "instrumentId " + instrumentId + " is not a valid number " + ex.getMessage(), 111000);
        }

        return quoteRequest(new Object[]{IN_customerId, instrumentId, super.convertDateToTimestamp(IN_time)});
    }

    /**
     * Sends a quote request for an instrument.
     *
     * @param IN_values Object Array with the following order: customerId value - String instrumentId value - Long
     * time value - Timestamp
     * @return true if success.
     * @throws IWException
     */
    public boolean quoteRequest(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.quoteRequest(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input Object array is null");
            throw new IWException(idm + " input Object array is null", 111001);
        }

        try {

            /* esecuzione della procedura */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(QUOTEREQUESTKEY),
                    IN_values);

            /* controlli preliminari */
            BaseAgent.checkProcedureError(outputParameters, this);
            return true;

        } catch (IWException ex) {

            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    /**
     * Esegue una determinata procedura tramite il wrapper delle procedure storiche e ne restituisce l'esito.
     *
     * @param IN_procedureName nome della procedura da eseguire.
     * @param IN_inputParameters array di parametri di input.
     * @return parametri di output della procedura.
     * @throws IWException nel caso di errore nell'esecuzione o nel caso di campo procedura non valorizzato.
     */
    protected Object[] executeProcedureHistory(String IN_procedureName, Object[] IN_inputParameters) throws IWException {

        String idm = "OrderAgent.executeProcedureHistory(String,Object[]) - ";
        // eventIds label the tuning event with the class, the method and the procedure name. The
        // same array goes to both the in and out calls so the two records correspond.
        String[] eventIds = new String[]{"OrderAgent", "executeProcedureHistory", IN_procedureName};
        Object[] result = null;
        // Keeps the identifier returned by the tuning in call so the finally block can close the
        // same event. It stays 0 when tuning is off.
        long dummyId = 0;

        //Tuning IN
        if (isTuningEnabled() && TuningService.getDefaultTuner().isTuningEnabled()) {
            String parametersString = "Parameters are null";
            if (IN_inputParameters != null) {
                // Prints at most maxNumberTuningParameterPrint parameters. With 3 inputs,
                // iteration is 3 and the text starts "Parameters printed 3/3"; with 25 inputs it
                // is 10 and reads "10/25".
                int iteration = maxNumberTuningParameterPrint;
                if (maxNumberTuningParameterPrint > IN_inputParameters.length) {
                    iteration = IN_inputParameters.length;
                }
                parametersString = "Parameters printed " + iteration + "/" + IN_inputParameters.length + ServerUtil.printDataBaseResultOrParameters(IN_inputParameters, iteration);
            }
            dummyId = TuningService.getDefaultTuner().in(eventIds, parametersString);
        }
        //fine Tuning in
        try {
            /* controllo che il nome soa sia valorizzato */
            if (IN_procedureName == null) {
                // The null-name check sits inside the try, so the finally block still closes the
                // tuning event. It raises code 111001.
                MilevoLog.logError(this, idm + "No valid procedure name");
                throw new IWException("No valid procedure name", 111001);
            }

            long time = System.currentTimeMillis();
            // Runs on the history wrapper, not the base wrapper, and returns its outputs raw.
            // checkProcedureError is left to the caller, as getOrderInfoHistorySTC does.
            result = storedProceduresUtilWrapperIHistory.executeProcedure(IN_procedureName, IN_inputParameters);
            // Debug output prints up to 1000 entries of both inputs and outputs, independent of
            // the tuning cap.
            if (isLoggingDebug()) {
                MilevoLog.logDebug(this, idm + " Called [" + IN_procedureName
                        + " ] - Parameters " + ServerUtil.printDataBaseResultOrParameters(IN_inputParameters, 1000) + " - Result "
                        + ServerUtil.printDataBaseResultOrParameters(result, 1000));
            }
            // delta covers the wrapper call plus the optional debug logging above, since time is
            // taken before the call and read after that log.
            long delta = System.currentTimeMillis() - time;
            if (isLoggingDebug()) {
                MilevoLog.logDebug(this, idm + " Called [" + IN_procedureName + "] in [" + delta + "] seconds!");
            }
            return result;

        } catch (IWException ex) {
            // Only IWException is caught and rethrown; other exceptions propagate unchanged. In
            // every case the finally block still sends the tuning out event.
            throw ex;
        } finally {
            //Tuning OUT
            if (isTuningEnabled() && TuningService.getDefaultTuner().isTuningEnabled()) {
                // result stays null when the call failed, so the out record reads "Result is null"
                // both then and for a genuine null result.
                String resultString = "Result is null";
                if (result != null) {
                    int iteration = maxNumberTuningParameterPrint;
                    if (maxNumberTuningParameterPrint > result.length) {
                        iteration = result.length;
                    }
                    resultString = "Result printed " + iteration + "/" + result.length + ServerUtil.printDataBaseResultOrParameters(result, iteration);
                }
                TuningService.getDefaultTuner().out(eventIds, dummyId, resultString);
            }
            //fine Tuning OUT
        }
    }

    @Override
    public String instrumentVerification(String IN_instrumentId, Number IN_volatilita, Number IN_price) throws IWException {
        String idm = "OrderAgent.instrumentVerification(String,Number,Number) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " IN_instrumentId = " + IN_instrumentId
                    + " IN_volatilita = " + IN_volatilita + " IN_price = " + IN_price);
        }

        // Only the instrument id is required, with code 111001; volatility and price may be null
        // and are forwarded.
        if (IN_instrumentId == null) {
            MilevoLog.logError(this, idm + "instrumentId input values is null");
            throw new IWException(idm + "instrumentId input values is null", 111001);
        }

        return instrumentVerification(new Object[]{IN_instrumentId, IN_volatilita, IN_price});
    }

    public String instrumentVerification(Object[] IN_values) throws IWException {
        String idm = "OrderAgent.instrumentVerification(Object[]) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
        }

        if (IN_values == null) {
            MilevoLog.logError(this, idm + " input Object array is null");
            throw new IWException(idm + " input Object array is null", 111001);
        }

        try {
            /* esecuzione della matagione e controllo dei risultati */
            Object[] outputParameters = super.executeProcedure(
                    (String) getProcedureMap().get(INSTRUMENTVERIFICATIONKEY),
                    IN_values);
            BaseAgent.checkProcedureError(outputParameters, this);

            // Slot 0 is the single String result, returned as is; a null slot returns null.
            if (outputParameters[0] == null) {
                return null;
            }
            if (isLoggingDebug()) {
                MilevoLog.logDebug(this, idm + " END ");
            }
            return (String) outputParameters[0];
        } catch (IWException ex) {

            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    @Override
    public Dictionary getTimsParametriMap() throws IWException {

        String idm = "OrderAgent.getTimsParametriList(String) - ";

        if (isLoggingDebug()) {
            MilevoLog.logDebug(this, idm + " param is " + timsParametriRWSName);
        }
        Dictionary result = new Hashtable();
        try {
            // "findAll" is passed with no filter, so every row of the configured view is read in
            // one call.
            Dictionary[] results = rvwGenericCall(timsParametriRWSName, "findAll", null);

            // The loop guard also tests results for null, so a null reply gives an empty map
            // rather than an error.
            for (int i = 0; (results != null && i < results.length); i++) {
                TimsParametri tp = new TimsParametri();
                tp.setTimsGruppo((String) results[i].get("timsgruppo"));
                // Numeric columns arrive as strings and are parsed with new Double or new Integer;
                // a null column stays null. A non-numeric string throws NumberFormatException,
                // which aborts the whole map and surfaces as IWException 111000. For example,
                // "0.25" becomes 0.25, while "n/a" fails.
                tp.setTassoFreeRisk(results[i].get("tassofreerisk") == null ? null : new Double((String) results[i].get("tassofreerisk")));
                tp.setTipoCalcoLoopt((String) results[i].get("tipocalcoloopt"));
                tp.setSupVol(results[i].get("supvol") == null ? null : new Double((String) results[i].get("supvol")));
                tp.setInfVol(results[i].get("infvol") == null ? null : new Double((String) results[i].get("infvol")));
                tp.setVolImplCall(results[i].get("volimplcall") == null ? null : new Double((String) results[i].get("volimplcall")));
                tp.setVolImplPut(results[i].get("volimplput") == null ? null : new Double((String) results[i].get("volimplput")));
                tp.setNumIntervalli(results[i].get("numintervalli") == null ? null : new Integer((String) results[i].get("numintervalli")));
                tp.setIntervallo(results[i].get("intervallo") == null ? null : new Double((String) results[i].get("intervallo")));
                tp.setSpreadSpotRate(results[i].get("spreadspotrate") == null ? null : new Double((String) results[i].get("spreadspotrate")));
                tp.setNonSpotSpreadRate(results[i].get("nonspotspreadrate") == null ? null : new Double((String) results[i].get("nonspotspreadrate")));
                tp.setUnderlyingShortName((String) results[i].get("underlyingshortname"));
                tp.setUnderlyingRicChain((String) results[i].get("underlyingRicchain"));
                tp.setUnderlyingType((String) results[i].get("underlyingtype"));

                // Rows are keyed by the trimmed timsgruppo value, and rows without one are
                // skipped. When two rows trim to the same key, such as " A1" and "A1", the later
                // row replaces the earlier one.
                String key = tp.getTimsGruppo();
                if (key != null) {
                    result.put(key.trim(), tp);
                }
            }

            if (isLoggingDebug()) {
                MilevoLog.logDebug(this, idm + " result = " + DataTools.arrayToString(results));
            }

            return result;
        } catch (IWException ex) {

            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }

    @Override
    public Dictionary getCensusOnDemandMktMap() throws IWException {
        String idm = "OrderAgent.getCensusOnDemandMktList() - ";
        Dictionary result = new Hashtable();

        try {
            if (isLoggingDebug()) {
                MilevoLog.logDebug(this, idm + " marketsRWSName = " + marketsRWSName + " marketsSubViewRWSName = " + marketsSubViewRWSName);
            }

            // Reads the view and sub-view named by the two configured fields. The loop reads
            // dictArray.length directly, so a null reply raises NullPointerException, which is
            // rewrapped as IWException 111000.
            Dictionary[] dictArray = rvwGenericCall(marketsRWSName, marketsSubViewRWSName, null);
            for (int i = 0; i < dictArray.length; i++) {
                // Each row maps its id to its flagAnag. Hashtable throws on a null key or value,
                // which fails the whole call, and a repeated id keeps the last row's flag.
                result.put(dictArray[i].get("id"), dictArray[i].get("flagAnag"));
            }

            // The finished map is logged at info level, not debug.
            if (isLoggingInfo()) {
                MilevoLog.logInfo(this, idm + " result = " + result);
            }
            return result;

        } catch (IWException ex) {

            throw ex;
        } catch (Exception ex) {
            MilevoLog.logError(this, ex);
            throw new IWException(idm + ex.getMessage(), 111000, ex);
        }
    }
    
    /**
     * Reads one order's history rows from slot 0 as Dictionary[] and returns null when that slot
     * is empty. The order id is forwarded without a null check.
     */
    public Dictionary[] getOrderHystory(Number orderId) throws IWException{
        String idm = "OrderAgent.getOrderHystory - ";
        new Hashtable();
        // This debug message is written without the isLoggingDebug guard used elsewhere in the
        // class.
        MilevoLog.logDebug(this, idm+"parametri in ingresso alla method: orderId = "+orderId);
        try{
            
            Object outputParameters[] = super.executeProcedure((String)getProcedureMap().get(SINGLEORDERHYSTORYKEY), new Object[]{orderId});
            // Uses the single-argument form of checkProcedureError, without passing this agent.
            BaseAgent.checkProcedureError(outputParameters);
            
            if( outputParameters[0]==null ) 
                return null; 
            
            Dictionary[] result =(Dictionary[])outputParameters[0];    
            return result;
            
        }catch( IWException iwe ){
            throw iwe;
        }catch( Exception ex ){
            // Unexpected exceptions are printed to standard error, logged, and rethrown as
            // IWException 111000 with a fixed message instead of the usual method prefix.
            ex.printStackTrace();
            MilevoLog.logError( this, ex );
            throw new IWException("Errore di sistema!", 111000, ex);  
        }
    }
    
}//fine orderAgent
