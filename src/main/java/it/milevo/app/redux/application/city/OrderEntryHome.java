/*
 * Front end for order entry and order management. Most methods pass their arguments to the
 * OrderAgent taken from the city hall's agents map and return its result unchanged. The
 * single-order paths add a local step. verifyOrder and verifyAndInsertOrder keep the submitted
 * fields and the agent's result in tempOrdersMap under the returned ORDER_ID. Then
 * verifyAndInsertOrder, or a later insertOrder, takes that entry back out to build a row for the
 * ORDER data table, which is pushed with an asynchronous update. The row layout follows orderIds,
 * whose column indexes are resolved once and cached, and the _Async methods queue named methods of
 * this object on the default job executor.
 */
package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.OrderAgent;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.asyncjobs.AsyncJobExecutor;
import it.milevo.util.asyncjobs.JobResultListener;
import it.milevo.util.datastore.CachedDataTable;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.logging.LoggingService;

import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;

public class OrderEntryHome extends HomesFoundations
{
	private static String ORDER_TABLE_NAME = "ORDER";

	/**
	 * Fetched lazily by getOrderDataTable and kept once a non-null table has been found.
	 */
	private DataTable orderDataTable;

	public OrderEntryHome(CityHall cityHall)
	{
		super(cityHall);
	}

	/**
	 * Asks the agent to verify the order without inserting it. When the result carries an
	 * ORDER_ID, the 16 arguments in parameter order are stored under that id with the result as a
	 * 17th element, so insertOrder can build the order row from the verified fields later; without
	 * an ORDER_ID nothing is stored and insertOrder will find no entry.
	 */
	public Dictionary verifyOrder(
		String customerId,
		String instrumentId,
		String sign,
		Number quantity,
		Number price,
		Date validity,
		String quantityParameter,
		String priceParameter,
		String validityParameter,
		Number triggerPrice,
		String triggerType,
		String tradeAccountCod,
		String instrumentId_StopOrderReference,
		Number shownQuantity,
		String flagTah,
		String oeWindows)
		throws IWException
	{
		Dictionary res = getOrderAgent().verifyOrder(customerId, instrumentId, sign, quantity, price, validity, quantityParameter, priceParameter, validityParameter, triggerPrice, triggerType, tradeAccountCod, instrumentId_StopOrderReference, shownQuantity, flagTah, oeWindows);
		Object orderId = res.get("ORDER_ID");
		if (orderId != null)
		{
			Object [] orderToVerify = { customerId, instrumentId, sign, quantity, price, validity, quantityParameter, priceParameter, validityParameter, triggerPrice, triggerType, tradeAccountCod, instrumentId_StopOrderReference, shownQuantity, flagTah, oeWindows, res  };
 			tempOrdersMap.put(orderId, orderToVerify);
		}

		return res;
	}

	/**
	 * Pending verified orders, keyed by the ORDER_ID object from the agent result. Each value is
	 * read back by position: 1 instrument, 2 sign, 3 quantity, 4 price, 6 quantity parameter, 8
	 * validity parameter, 11 trade account, and last the agent result. An entry leaves the map
	 * only when getOrderFirstUpdateValues removes it.
	 */
	HashMap tempOrdersMap = new HashMap();

	/**
	 * The multi-order methods only delegate; they neither store pending orders nor push any row to
	 * the order table.
	 */
	public Dictionary[] verifyMultipleOrders (String customerId, OrderEntryVerify[] oeVerify, String flagTah) throws IWException
	{
		return getOrderAgent().verifyMultipleOrders(customerId, oeVerify, flagTah);
	}
	public Dictionary[] insertMultipleOrders (String customerId, String alias, Number[][] orderParentOrderRelsArr) throws IWException
	{
		return getOrderAgent().insertMultipleOrders(customerId, alias, orderParentOrderRelsArr);
	}

	public Dictionary[] verifyMultipleDynamicOrders (String customerId, OrderEntryVerify[] oeVerify, String flagTah) throws IWException {
		return getOrderAgent().verifyMultipleDynamicOrders(customerId, oeVerify, flagTah);
	}
	public boolean insertMultipleDynamicOrders(String customerId, String alias, Number[][] orderParentOrderRelations) throws IWException {
		return getOrderAgent().insertMultipleDynamicOrders(customerId, alias, orderParentOrderRelations);
	}

	/**
	 * Verifies and inserts in one agent call, then does both local steps at once: it stores the
	 * fields under ORDER_ID and immediately consumes them to build and push the first order row.
	 */
	public Dictionary verifyAndInsertOrder(
		String customerId,
		String instrumentId,
		String sign,
		Number quantity,
		Number price,
		Date validity,
		String quantityParameter,
		String priceParameter,
		String validityParameter,
		Number triggerPrice,
		String triggerType,
		String tradeAccountCod,
		String instrumentId_StopOrderReference,
		Number shownQuantity,
		String flagTah,
		String oeWindows)
		throws IWException
	{
		Dictionary res = getOrderAgent().verifyAndInsertOrder(customerId, instrumentId, sign, quantity, price, validity, quantityParameter, priceParameter, validityParameter, triggerPrice, triggerType, tradeAccountCod, instrumentId_StopOrderReference, shownQuantity, flagTah, oeWindows);

		Object orderId = res.get("ORDER_ID");

		if (orderId != null)
		{
			Object [] orderToVerify = { customerId, instrumentId, sign, quantity, price, validity, quantityParameter, priceParameter, validityParameter, triggerPrice, triggerType, tradeAccountCod, instrumentId_StopOrderReference, shownQuantity, flagTah, oeWindows, res  };
			tempOrdersMap.put(orderId, orderToVerify);

			// getOrderFirstUpdateValues takes a Number, so an id of another type is rebuilt as an
			// Integer from its text; text that is not an integer makes the Integer constructor
			// throw NumberFormatException.
			if (!(orderId instanceof Number))
				orderId = new Integer(orderId.toString());

			String orderStat = res == null ? null : (String)res.get("ORDER_STATUS");

			Object [] vals = getOrderFirstUpdateValues((String)customerId, (Number)orderId, orderStat);

			// The row is pushed only when the agent returned no MESSAGES_IDS. When it did, the
			// pending entry has still been removed, so no later call will push a row for this
			// order.
			if (vals != null &&  (res == null || res.get("MESSAGES_IDS") == null))
				((DataTableListener)getOrderDataTable()).asyncUpdate(null, vals);
		}

	return res;
	}

	public Dictionary verifyAndModifyOrder (String customerId, String instrumentId, String sign, Number quantity, Number price, Date validity, String quantityParameter, String priceParameter, String validityParameter,  Number triggerPrice, String triggerType, String tradeAccountCod, String instrumentId_StopOrderReference, Number oldOrderId, Number shownQuantity, String sWin) throws IWException
	{
		return getOrderAgent().verifyAndModifyOrder(customerId, instrumentId, sign, quantity, price, validity, quantityParameter, priceParameter, validityParameter, triggerPrice, triggerType, tradeAccountCod, instrumentId_StopOrderReference, oldOrderId, shownQuantity, sWin);
	}

 	public Dictionary verifyClosePositionAndInsertOrder (String customerId, String instrumentId, Number price, String tradeAccountCode, String oeWindow) throws IWException
 	{
 		return getOrderAgent().verifyClosePositionAndInsertOrder(customerId, instrumentId, price, tradeAccountCode);
 	}

 	public Dictionary verifyClosePosition (String customerId, String instrumentId, Number price, String tradeAccountCode, String oeWindow) throws IWException
 	{
 		return getOrderAgent().verifyClosePosition(customerId, instrumentId, price, tradeAccountCode);
 	}

 	public Dictionary<String, Object> getStockTradingInfo (String customerId, String instrumentId) throws IWException
 	{
 		return getOrderAgent().getStockTradingInfo(customerId, instrumentId);
 	}


	public boolean acceptOrder (String customerId, Number orderId) throws IWException
	{
		return getOrderAgent().acceptOrder(customerId, orderId);
	}
	public boolean rejectOrder (String customerId, Number orderId) throws IWException
	{
		return getOrderAgent().rejectOrder(customerId, orderId);
	}

	public boolean acceptModOrder (String customerId, Number orderId) throws IWException
	{
		return getOrderAgent().acceptModOrder(customerId, orderId);
	}
  	public boolean rejectModOrder (String customerId, Number orderId) throws IWException
   	{
   		return getOrderAgent().rejectModOrder(customerId, orderId);
   	}

	public boolean deleteOrder(String customerId, Number orderId) throws IWException
	{
		return getOrderAgent().deleteOrder(customerId, orderId);
	}

	public boolean deleteOrders (String customerId, Number[] orderId) throws IWException
	{
		return getOrderAgent().deleteOrders(customerId, orderId);
	}

	public boolean changeOrderNote (String customerId, Number orderNumber, String note) throws IWException
	{
		return getOrderAgent().changeOrderNote(customerId, orderNumber, note);
	}

	public boolean deleteStockOrders (String customerId, String instrumentId) throws IWException
	{
		return getOrderAgent().deleteStockOrders(customerId, instrumentId);
	}

	/**
	 * Each _Async variant queues the same-named method of this object with the given argument
	 * array; the job id comes from the executor and the outcome goes to jobResultListener.
	 */
	public long deleteOrder_Async(Number orderId, JobResultListener jobResultListener, int priority) throws IWException
	{
		return asyncDoJob(this, "deleteOrder", new Object[] {orderId}, jobResultListener, priority);
	}

	public long deleteOrders_Async (Number[] orderId, JobResultListener jobResultListener, int priority) throws IWException
	{
		return asyncDoJob(this, "deleteOrders", new Object[] {orderId}, jobResultListener, priority);
	}
	public long deleteStockOrders_Async (String instrumentId, JobResultListener jobResultListener, int priority) throws IWException
	{
		return asyncDoJob(this, "deleteStockOrders", new Object[] {instrumentId}, jobResultListener, priority);
	}

	/**
	 * Queues methodName on obj through the default AsyncJobExecutor at the given priority. An
	 * IWException from the executor is rethrown as is; any other exception is logged at debug
	 * level and wrapped in an IWException with code 111000, so callers handle a single exception
	 * type.
	 */
	public long asyncDoJob(Object obj, String methodName, Object [] parameters, JobResultListener resultListener, int priority)throws IWException
	{
		try
		{
			return AsyncJobExecutor.getDefaultJobExecutor().doJob(obj, methodName, parameters, resultListener, priority);
		}
		catch (Exception excp)
		{
			if (excp instanceof IWException)
				throw (IWException)excp;
			else
			{
				LoggingService.getDefaultLogger().logDebug(this, excp);
				throw new IWException("Errore di sistema", 111000, excp);
			}
		}
	}

	/**
	 * Second step after verifyOrder: inserts the verified order, then looks up the fields
	 * verifyOrder stored. The lookup uses HashMap equality, so it only succeeds when orderId
	 * equals the stored ORDER_ID key; an Integer 57 does not match a Long 57.
	 */
	public Dictionary insertOrder (String customerId, Number orderId, String note) throws IWException
	{
		Dictionary res = getOrderAgent().insertOrder(customerId, orderId, note);

		// A null agent result does not stop the row: it is still built and pushed, with a null
		// status.
		String orderStat = res == null ? null : (String)res.get("ORDER_STATUS");

		Object [] vals = getOrderFirstUpdateValues((String)customerId, (Number)orderId, orderStat);

		if (vals != null &&  (res == null || res.get("MESSAGES_IDS") == null))
			((DataTableListener)getOrderDataTable()).asyncUpdate(null, vals);


		return res;
	}

	/**
	 * Column ids of the ORDER table, listed in the exact order in which getOrderFirstUpdateValues
	 * fills them. Adding or reordering an entry here means moving the matching block there too,
	 * because both follow the same position counter.
	 */
	String [] orderIds = { "419", "400", "401", "402", "403", "122", "0", "1", "404", "129", "405", "407", "408", "409", "413", "414", "512" };

	/**
	 * Column indexes parallel to orderIds, computed on first use and never refreshed afterwards.
	 */
	byte[] orderIdxs;

	// Lazily resolves the column indexes of the order table for the ids above
	protected byte[] getOrderIds() throws IWException
	{
		if (orderIdxs == null)
		{
			byte orderIds_[] = new byte[OrderEntryHome.this.orderIds.length];
			for (int i=0; i<OrderEntryHome.this.orderIds.length; ++i)
				orderIds_[i] = getOrderDataTable().getTableMetaData().getColumnIndex(OrderEntryHome.this.orderIds[i]);

			orderIdxs = orderIds_;
		}
		return orderIdxs;
	}

	/**
	 * Removes the pending entry for orderId and turns it into a full-width row for the ORDER
	 * table. It returns null when orderId is null or nothing is pending for it, and because the
	 * entry is removed, a second call for the same id also returns null.
	 */
	protected Object[] getOrderFirstUpdateValues(String customerId, Number orderId, String orderStatus) throws IWException
	{
		Object [] orderToVerify = null;

		if (orderId != null && (orderToVerify = (Object[])tempOrdersMap.remove(orderId))!= null)
		{
			Dictionary verifyResult = (Dictionary)orderToVerify[orderToVerify.length - 1];

			// One slot per table column; any column not set below stays null in the pushed row.
			Object [] vals = new Object[getOrderDataTable().getTableMetaData().getColumnsCount()];

			// n starts at -1 and each block pre-increments it, so the k-th block reads the index
			// of the k-th entry in orderIds. A skipped column still advances n, which keeps the
			// later blocks aligned.
			int n = -1;
			if (getOrderIds()[++n] >= 0)
				vals[getOrderIds()[n]] = customerId; // customer

			if (getOrderIds()[++n] >= 0)
				vals[getOrderIds()[n]] = orderId; // order_id

			if (getOrderIds()[++n] >= 0)
				vals[getOrderIds()[n]] = verifyResult.get("ORDER_NUMBER"); // order_number

			if (getOrderIds()[++n] >= 0)
				vals[getOrderIds()[n]] = null;

			if (getOrderIds()[++n] >= 0)
				vals[getOrderIds()[n]] = orderToVerify[2]; // sign

			if (getOrderIds()[++n] >= 0)
				vals[getOrderIds()[n]] = orderToVerify[1]; // instrument_id

			// The next two columns come from the StockAnagHome row for the instrument, at
			// positions 1 and 6; each block repeats the lookup.
			if (getOrderIds()[++n] >= 0)
				vals[getOrderIds()[n]] = getStockAnagHome().get((String)orderToVerify[1])[1];

			if (getOrderIds()[++n] >= 0)
				vals[getOrderIds()[n]] = getStockAnagHome().get((String)orderToVerify[1])[6];

			if (getOrderIds()[++n] >= 0)
				vals[getOrderIds()[n]] = orderToVerify[4]; // price

			if (getOrderIds()[++n] >= 0)
				vals[getOrderIds()[n]] = verifyResult.get("LOCAL_CURRENCY"); // currency_cod

			if (getOrderIds()[++n] >= 0)
				vals[getOrderIds()[n]] = orderToVerify[3];

			// Only the price lookup is guarded. If StockPriceHome fails, the error is logged, that
			// column stays null and the remaining columns are still filled; n was advanced before
			// the lookup, so alignment holds.
			try
			{
				if (getOrderIds()[++n] >= 0)
					vals[getOrderIds()[n]] = getStockPriceHome().get((String)orderToVerify[1])[26];
			}
			catch (Exception e)
			{
				LoggingService.getDefaultLogger().logError(this, e);
			}

			if (getOrderIds()[++n] >= 0)
				vals[getOrderIds()[n]] = null;

			if (getOrderIds()[++n] >= 0)
				vals[getOrderIds()[n]] = orderStatus; // status

			if (getOrderIds()[++n] >= 0)
				vals[getOrderIds()[n]] = orderToVerify[6]; // qty_param

			if (getOrderIds()[++n] >= 0)
				vals[getOrderIds()[n]] = orderToVerify[8]; // valid_param

			// The trade account is written in its string form and only when present; otherwise its
			// column stays null.
			if (getOrderIds()[++n] >= 0 && orderToVerify[11] != null)
				vals[getOrderIds()[n]] = orderToVerify[11].toString(); // trade account code

			if (LoggingService.getDefaultLogger().isLoggingDebug())
				LoggingService.getDefaultLogger().logDebug(this, "InsertOrder - async update: " + DataTools.arrayToString(vals));

			return vals;
		}
		else
		{
			return null;
		}
	}

	public Dictionary modifyOrder (String customerId, Number oldOrderId, Number newOrderId) throws IWException
	{
		return getOrderAgent().modifyOrder(customerId, oldOrderId, newOrderId);
	}



	public Dictionary modifyMktOrder (String customerId, Number oldOrderId, Number limitPrice, Number quantity) throws IWException
	{
		return getOrderAgent().modifyMktOrder(customerId, oldOrderId, limitPrice, quantity);
	}

	public Dictionary insertModMktOrder (String customerId, Number oldMktOrderId, Number newLimOrderId) throws IWException
	{
		return getOrderAgent().insertModMktOrder(customerId, oldMktOrderId, newLimOrderId);
	}

	public Dictionary modifyMktAndIserOrder (String customerId, Number oldMktOrderId, Number limitPrice, Number quantity) throws IWException
	{
		return getOrderAgent().modifyMktAndIserOrder(customerId, oldMktOrderId, limitPrice, quantity);
	}


	/**
	 * Fetches the ORDER table from the city hall's data store on first use and keeps it; a null
	 * result is not kept, so the next call asks the store again. For a CachedDataTable,
	 * getAllowUnknownUpdater(true) is called only on the call that fetches the table.
	 */
	public DataTable getOrderDataTable() throws IWException
	{
		if (orderDataTable == null)
		{
			orderDataTable = cityHall.dataStore.getDataTable(ORDER_TABLE_NAME);
			if(orderDataTable != null && orderDataTable instanceof CachedDataTable) {
				((CachedDataTable)orderDataTable).getAllowUnknownUpdater(true);
			}
		}
		return orderDataTable;
	}

	/**
	 * Looked up on every call rather than kept in a field, so each call uses whatever OrderAgent
	 * the agents map holds at that moment.
	 */
	private OrderAgent getOrderAgent () {
		return cityHall.agentsCarrier.getAgentsMap().getOrderAgent();
	}

	public boolean quoteRequest (String userId, String instrumentId)
	throws IWException
	{
		return getOrderAgent().quoteRequest(userId, instrumentId);
	}

	/**
	 * Cast to the concrete home types, because getOrderFirstUpdateValues reads their row arrays by
	 * position.
	 */
	public StockAnagHome getStockAnagHome() {
		return (StockAnagHome)cityHall.getCityMap().getStockAnagHome();
	}
	public StockPriceHome getStockPriceHome() {
		return (StockPriceHome)cityHall.getCityMap().getStockPriceHome();
	}
}
