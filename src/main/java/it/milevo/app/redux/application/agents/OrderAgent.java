/*
 * Turns each order operation (search, verify, insert, modify, accept or reject, delete, history
 * and quote requests) into one remote call on a single server component. Every method packs its
 * arguments into an Object array in a fixed positional order. It then fetches the proxy through
 * the shared AgentsMap at call time, invokes the remote method named by one of the string
 * constants, and casts the untyped reply to the declared return type. Apart from the AgentsMap
 * reference no state is kept between calls, so methods may be called in any order, and any
 * sequencing such as verifying before inserting is left to callers and the server. Errors from the
 * proxy surface as IWException, while a reply of an unexpected type fails at the cast.
 */
package it.milevo.app.redux.application.agents;

import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.OrderHistoryQueryData;
import it.milevo.app.redux.sharedobjects.PartialExecutedOrderDetails;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.util.Date;
import java.util.Dictionary;


/**
 * The only field is the AgentsMap given at construction. The telecom agent and its proxy are
 * looked up from it again on every call rather than cached, so a proxy replaced inside the map is
 * used by the next call.
 */
public class OrderAgent {

	// component paths:
	static final String ORDERHOME_COMPONENT_PATH = "/it/milevo/app/redux/city/OrderHome";

	// methods:
	static final String SEARCH_ORDERS_METHOD_NAME 						= "searchOrders";
	static final String SEARCH_ORDERS_NOTE_METHOD_NAME 				= "searchOrdersNote";

	static final String VERIFY_ORDER_METHOD_NAME_0 						= "verifyOrder_0"; 		
	static final String VERIFY_CLOSE_POSITION_METHOD_NAME_0 			= "verifyClosePosition_0"; 		

	static final String VERIFY_CLOSE_POSITION_AND_INSERT_ORDER_METHOD_NAME_0 			= "verifyClosePositionAndInsertOrder_0"; 		

	static final String MODIFY_ORDER_METHOD_NAME_0 						= "modifyOrder_0";
	
	

	static final String VERIFY_AND_MODIFY_ORDER_METHOD_NAME_0 			= "verifyAndModifyOrder_0"; 
	
	/**
	 * insertOrder below calls this remote name, not one spelled insertOrder.
	 */
	static final String INSERT_ORDER_METHOD_NAME_0 						= "insertOrderAdvanced_0";
	static final String VERIFY_AND_INSERT_ORDER_METHOD_NAME_0 			= "verifyAndInsertOrder_0";
	
	static final String ACCEPT_ORDER_METHOD_NAME 						= "acceptOrder";
	static final String REJECT_ORDER_METHOD_NAME 						= "rejectOrder";
	static final String ACCEPT_MOD_ORDER_METHOD_NAME 					= "acceptModOrder";
	static final String REJECT_MOD_ORDER_METHOD_NAME 					= "rejectModOrder";
	static final String DELETE_ORDER_METHOD_NAME 						= "deleteOrder";
	static final String DELETE_MULTIPLE_ORDER_METHOD_NAME 				= "deleteOrders";
	static final String CHANGE_ORDER_NOTE_METHOD_NAME 					= "changeOrderNote";
	static final String DELETE_STOCK_ORDERS_METHOD_NAME 				= "deleteStockOrders";
	static final String QUOTE_REQUEST_METHOD_NAME 						= "quoteRequest";
	
	
	static final String MODIFY_MKT_ORDER_METHOD_NAME_0 					= "modifyMktOrder_0"; 		
	static final String INSERT_MOD_MKT_ORDER_METHOD_NAME_0 				= "insertModMktOrder_0"; 		
	static final String MOD_MKT_AND_INSERT_ORDER_METHOD_NAME_0			= "modifyMktAndInsertOrder_0"; 		
	
	
	
	static final String GET_STOCK_TRADING_INFO_METHOD_NAME 				= "getStockTradingInfo"; 	
	
	static final String GET_ORDER_EXECUTION_DETAILS 					= "getOrderExecutionDetails"; 	
	
	
	static final String VERIFY_MULTIPLE_ORDERS_METHOD_NAME_0 					= "verifyMultipleOrders_0"; 
	static final String INSERT_MULTIPLE_ORDERS_METHOD_NAME_0 					= "insertMultipleOrders_0";
	
	static final String VERIFY_MULTIPLE_DYNAMIC_ORDERS_METHOD_NAME_0 			= "verifyMultipleDynamicOrders_0"; 

	static final String INSERT_MULTIPLE_DYNAMIC_ORDERS_METHOD_NAME 				= "insertMultipleDynamicOrders";
	
	static final String GET_ADVANCED_ORDER_INFO_METHOD_NAME 					= "getAdvancedOrderInfo";

	
	static final String GET_ORDER_INFO_HISTORY_METHOD_NAME 						= "getOrderInfoHistory";
	static final String GET_ORDER_INFO_HISTORY_STC_METHOD_NAME 					= "getOrderInfoHistorySTC";
	/**
	 * Used by getSingleOrderHistory; the string value is the name sent to the server, so the
	 * constant and the value are kept exactly as written.
	 */
	static final String GER_ORDER_HISTORY_METHOD_NAME 							= "getOrderHystory";
	static final String GET_ORDER_INFO_ADVANCED_HISTORY_METHOD_NAME				= "getOrderInfoAdvancedHistory";
	
	
	// vars:
	AgentsMap agentsMap;						

	// ctors:
	public OrderAgent(AgentsMap agentsMap) {
		this.agentsMap = agentsMap;
	}

	/**
	 * Returns the server's rows as a two-dimensional Object array. The eight filters are sent
	 * positionally in the order listed, so reordering the parameters or the array silently sends
	 * values to the wrong remote argument.
	 */
	public java.lang.Object[][] searchOrders(java.lang.String customerId, 
												 java.lang.String symbol, java.lang.String idPlace, 
												 java.lang.String instrumentType, java.lang.Number orderState, 
												 java.lang.String dossier, java.lang.String orderClass,
												 java.lang.String orderSide) throws IWException {

		Object result = 
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
													ORDERHOME_COMPONENT_PATH,
													SEARCH_ORDERS_METHOD_NAME,
													new Object[] {customerId, symbol, idPlace, instrumentType, orderState, 
																  dossier, orderClass, orderSide});
		// A null reply is returned as null, since casting null never throws; any other reply not
		// assignable to Object[][] throws ClassCastException.
		return (java.lang.Object[][])result;

	}
	
	
	/**
	 * Same pattern as searchOrders with four filters, customer, note text and a date range, passed
	 * in that order.
	 */
	public java.lang.Object[][] searchOrdersNote(java.lang.String customerId, java.lang.String note,
												 java.util.Date fromDate, java.util.Date toDate) throws IWException {

		Object result = 
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
													ORDERHOME_COMPONENT_PATH,
													SEARCH_ORDERS_NOTE_METHOD_NAME,
													new Object[] {customerId, note, fromDate, toDate});
		return (java.lang.Object[][])result;

	}
	
	

	/**
	 * Sends the sixteen order fields to the verify-only remote method and returns its reply
	 * dictionary. The array order is the contract with the server, so a new field must be added at
	 * the matching position on both sides.
	 */
	public Dictionary verifyOrder	(	java.lang.String customerId, 
											java.lang.String instrumentId, java.lang.String sideCode, 
											java.lang.Number quantity, java.lang.Number priceOrState, 
											java.util.Date expirationDate, java.lang.String quantityParameter, 
											java.lang.String priceParameter, java.lang.String validityParameter, 
											java.lang.Number triggerPriceOrState, java.lang.String triggerType, 
											java.lang.String	tradeAccountCod,	
											java.lang.String instrumentId_StopOrderReference, 
											java.lang.Number shownQuantity,				
											java.lang.String flagTah,				
											java.lang.String oeWindows
											)   		throws IWException	{
		
	Object[] inParams = new Object[] {customerId, instrumentId, sideCode,	quantity, priceOrState,
	expirationDate, quantityParameter, priceParameter, validityParameter,	triggerPriceOrState, triggerType, tradeAccountCod,
	instrumentId_StopOrderReference, shownQuantity, flagTah, oeWindows};
	

		Object result = 	
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		VERIFY_ORDER_METHOD_NAME_0,
																		inParams
															);
		// The guard keeps arrayToString from building large strings when debug is off. Logging
		// runs only after the remote call returns, so a failing call leaves no debug trace of its
		// inputs here.
		if(LoggingService.getDefaultLogger().isLoggingDebug()){	
			LoggingService.getDefaultLogger().logDebug(this, "verifyAndInsertOrder inParams===>" + DataTools.arrayToString( inParams ) );
			LoggingService.getDefaultLogger().logDebug(this, "verifyAndInsertOrder Result===>" + DataTools.arrayToString( result ) );
		}


		return ( (Dictionary) result );
	}
	
	
	/**
	 * Verifies a batch of orders in one call and returns one Dictionary per reply element; the
	 * whole array is sent as a single argument, not spread into separate ones.
	 */
	public Dictionary[] verifyMultipleOrders ( java.lang.String phone, it.milevo.app.redux.sharedobjects.OrderEntryVerify [] ordini, java.lang.String tahflag ) throws IWException	{
		Object[] inParams = new Object[] {phone, ordini, tahflag};
		Object result = 	
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		VERIFY_MULTIPLE_ORDERS_METHOD_NAME_0,
																		inParams);
		// Only the inputs are logged here; the reply is returned without being logged.
		if(LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, 
				DataTools.arrayToString("verifyMultipleOrders" + "==>" + DataTools.arrayToString(inParams) ) );
		return ( (Dictionary[]) result );
	}	
	
	
	/**
	 * Inserts a batch by passing a two-dimensional Number array. Unlike verifyMultipleOrders,
	 * tahFlag comes before the array in the argument list.
	 */
	public Dictionary[] insertMultipleOrders ( java.lang.String phone, java.lang.String tahFlag, java.lang.Number[][] arrIdOrdModFlag ) throws IWException	{
		Object[] inParams = new Object[] {phone, tahFlag, arrIdOrdModFlag};
		Object result = 	
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		INSERT_MULTIPLE_ORDERS_METHOD_NAME_0,
																		inParams);
		return ( (Dictionary[]) result );
	}
	

	/**
	 * Same argument layout as verifyMultipleOrders, sent to the dynamic variant of the remote
	 * method and without debug logging.
	 */
	public Dictionary[] verifyMultipleDynamicOrders ( java.lang.String phone, it.milevo.app.redux.sharedobjects.OrderEntryVerify[]  ordini, java.lang.String tahflag ) throws IWException	{
		Object[] inParams = new Object[] {phone, ordini, tahflag};
		Object result = 	
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		VERIFY_MULTIPLE_DYNAMIC_ORDERS_METHOD_NAME_0,
																		inParams);
		return ( (Dictionary[]) result );
	}	
	
	
	/**
	 * Unboxes the server's Boolean. A null reply throws NullPointerException and a non-Boolean
	 * reply throws ClassCastException, and neither of these is an IWException.
	 */
	public boolean insertMultipleDynamicOrders ( java.lang.String phone, java.lang.String tahFlag, java.lang.Number[][] arrIdOrdIdStrat ) throws IWException	{
		Object[] inParams = new Object[] {phone, tahFlag, arrIdOrdIdStrat};
		Object result = 	
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		INSERT_MULTIPLE_DYNAMIC_ORDERS_METHOD_NAME,
																		inParams);
		return ( (Boolean) result ).booleanValue();
	}	
	
	
	
	/**
	 * Checks closing a position of the given quantity on one instrument and trade account,
	 * returning the server's dictionary without logging.
	 */
	public Dictionary verifyClosePosition	(	java.lang.String customerId, 
													java.lang.String  instrumentId,
													java.lang.Number  quantity,
													java.lang.String	tradeAccountCod				)   	throws IWException	{
		
	Object[] inParams = new Object[] {customerId, instrumentId, quantity, tradeAccountCod};
	
	Object result = 	
		agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																	ORDERHOME_COMPONENT_PATH,
																	VERIFY_CLOSE_POSITION_METHOD_NAME_0,
																	inParams
														);
		return ( (Dictionary) result );
	}
	
	
	/**
	 * Sends customer code, order number and note to the remote insertOrderAdvanced_0 method and
	 * returns its dictionary.
	 */
	public Dictionary insertOrder( java.lang.String customerCode, java.lang.Number orderNumber, java.lang.String note	 	) throws IWException	{
		Object result = 
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(		
																		ORDERHOME_COMPONENT_PATH,
																		INSERT_ORDER_METHOD_NAME_0,
																		new Object[] {customerCode, orderNumber, note}
															 );
		// The logged input is a concatenated labelled string rather than the array actually sent,
		// so it shows customerId, orderId and note.
		if(LoggingService.getDefaultLogger().isLoggingDebug())
		{	LoggingService.getDefaultLogger().logDebug(this, "insertOrder In===>" + 
				DataTools.arrayToString("customerId: " + customerCode + " - orderId: " + orderNumber + " - note: " + note) );
			LoggingService.getDefaultLogger().logDebug(this, "insertOrder Result===>" + DataTools.arrayToString(result) );
		}
		return (Dictionary) result;
	}
	
	public Dictionary verifyAndInsertOrder	(	java.lang.String customerId, 
												java.lang.String instrumentId, java.lang.String sideCode, 
												java.lang.Number quantity, java.lang.Number priceOrState, 
												java.util.Date expirationDate, java.lang.String quantityParameter, 
												java.lang.String priceParameter, java.lang.String validityParameter, 
												java.lang.Number triggerPriceOrState, java.lang.String triggerType, 
												java.lang.String	tradeAccountCod,	
												java.lang.String instrumentId_StopOrderReference, 
												java.lang.Number shownQuantity, java.lang.String flagTah, 
												java.lang.String oeWindows) throws IWException	{
		
		// The array has seventeen positions: the same sixteen fields as verifyOrder in the same
		// order, plus a null in the sixteenth slot between flagTah and oeWindows, which puts
		// oeWindows at index 16. The server matches arguments by position, so that slot must stay
		// in place.
		Object[] inParams = new Object[] {	customerId, instrumentId, sideCode,	quantity, 
											priceOrState, expirationDate, quantityParameter, 
											priceParameter, validityParameter, triggerPriceOrState, 
											triggerType, tradeAccountCod, instrumentId_StopOrderReference, 
											shownQuantity,	flagTah, null, oeWindows};
		// Start time for the elapsed-time line printed after the call.
		long t = System.currentTimeMillis();
		// Printed to standard output on every call, whatever the logger's debug setting.
		System.out.println( ">>>>>>>> verifyAndInsertOrder >>>>>>>>>>>>>>>>>>>>" );
		Object result = 	
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		VERIFY_AND_INSERT_ORDER_METHOD_NAME_0,
																		inParams
															);
		// Elapsed milliseconds of the remote call alone; for example, a start of 1000 and an end
		// of 1250 prints 250. This line is skipped when the call throws, so a failed call shows
		// only the start line.
		System.out.println( ">>>>>>>>FINE verifyAndInsertOrder ms = " + (System.currentTimeMillis() - t) + " >>>>>>>>>>>>>>>>>>>>" );

		if(LoggingService.getDefaultLogger().isLoggingDebug()){	
			LoggingService.getDefaultLogger().logDebug(this, "verifyAndInsertOrder inParams===>" + DataTools.arrayToString( inParams ) );
			LoggingService.getDefaultLogger().logDebug(this, "verifyAndInsertOrder Result===>" + DataTools.arrayToString( result ) );
		}
		return ( (Dictionary) result );
	}
	
	
	
	/**
	 * Like verifyOrder, but sent to the verify-and-modify method. oldOrderId sits at index 13,
	 * between instrumentId_StopOrderReference and shownQuantity, and there is no flagTah, so the
	 * sixteen entries follow a different layout from verifyOrder's.
	 */
	public Dictionary verifyAndModifyOrder	(	java.lang.String customerId, 
					java.lang.String instrumentId, java.lang.String sideCode, 
					java.lang.Number quantity, java.lang.Number priceOrState, 
					java.util.Date expirationDate, java.lang.String quantityParameter, 
					java.lang.String priceParameter, java.lang.String validityParameter, 
					java.lang.Number triggerPriceOrState, java.lang.String triggerType, 
					java.lang.String	tradeAccountCod,	
					java.lang.String instrumentId_StopOrderReference, 
					java.lang.Number oldOrderId, 				
					java.lang.Number shownQuantity,				
					java.lang.String oeWindows	)   throws IWException	{
		
		Object[] inParams = new Object[] {	customerId, instrumentId, sideCode,	quantity, 
								priceOrState, expirationDate, quantityParameter, 
								priceParameter, validityParameter, triggerPriceOrState, 
								triggerType, tradeAccountCod, instrumentId_StopOrderReference,
								oldOrderId, shownQuantity, oeWindows};

		Object result = 	
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		VERIFY_AND_MODIFY_ORDER_METHOD_NAME_0,
																		inParams
		);

		return ( (Dictionary) result );
	}
	
	
	
	/**
	 * Same four arguments as verifyClosePosition, sent to the remote method that verifies and
	 * inserts in one step.
	 */
	public Dictionary verifyClosePositionAndInsertOrder	(	java.lang.String customerId, 
					java.lang.String  instrumentId,
					java.lang.Number  quantity,
					java.lang.String	tradeAccountCod												)   	throws IWException	{
		
		Object[] inParams = new Object[] {	customerId, instrumentId, quantity, tradeAccountCod};

		Object result = 	
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		 VERIFY_CLOSE_POSITION_AND_INSERT_ORDER_METHOD_NAME_0,
																		inParams
		);

		return ( (Dictionary) result );
	}
	
	
	
	/**
	 * Acts on one order for the given phone, and a null reply throws NullPointerException rather
	 * than returning false. acceptOrder, rejectOrder, acceptModOrder, rejectModOrder and
	 * deleteOrder share this two-argument shape and differ only in the remote method name.
	 */
	public boolean acceptOrder( java.lang.String phone, java.lang.Number orderNumber ) throws IWException {
		Object result = 
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		ACCEPT_ORDER_METHOD_NAME,
																		new Object[] {phone, orderNumber}
															);
		return ((Boolean) result).booleanValue();
	}
		
	
	public boolean rejectOrder( java.lang.String phone, java.lang.Number orderNumber ) throws IWException {
		Object result = 
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		REJECT_ORDER_METHOD_NAME,
																		new Object[] {phone, orderNumber}
															);
		return ((Boolean) result).booleanValue();
	}
	
	public boolean acceptModOrder( java.lang.String phone, java.lang.Number orderNumber ) throws IWException {
		Object result = 
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		ACCEPT_MOD_ORDER_METHOD_NAME,
																		new Object[] {phone, orderNumber}
															);
		return ((Boolean) result).booleanValue();
	}
		
	
	public boolean rejectModOrder( java.lang.String phone, java.lang.Number orderNumber ) throws IWException {
		Object result = 
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		 REJECT_MOD_ORDER_METHOD_NAME,
																		new Object[] {phone, orderNumber}
															);
		return ((Boolean) result).booleanValue();
	}
	
	public boolean deleteOrder( java.lang.String phone, java.lang.Number orderNumber ) throws IWException {
		Object result = 
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		DELETE_ORDER_METHOD_NAME,
																		new Object[] {phone, orderNumber}
															);
		return ((Boolean) result).booleanValue();
	}
		
	
	/**
	 * Deletes several orders in a single remote call. The Number array is passed as one argument,
	 * and the returned flag is the server's single answer for the whole batch.
	 */
	public boolean deleteOrders( java.lang.String customerCode, java.lang.Number[] orderNumbers ) throws IWException {
		
		// Notare che occorre passare un array di oggetti Number in ingresso...
	
		Object result = 
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		 DELETE_MULTIPLE_ORDER_METHOD_NAME,
																		new Object[] {customerCode, orderNumbers}
															);
		return ((Boolean) result).booleanValue();
	}
	
	

	/**
	 * Replaces the note on one order; the note is the third positional argument.
	 */
	public boolean changeOrderNote( java.lang.String phone, java.lang.Number orderNumber, java.lang.String note ) throws IWException {
		Object result = 
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		CHANGE_ORDER_NOTE_METHOD_NAME,
																		new Object[] {phone, orderNumber, note}
															);
		return ((Boolean) result).booleanValue();
	}
		
	
	/**
	 * Selects orders by instrument code rather than by order number.
	 */
	public boolean deleteStockOrders( java.lang.String phone, java.lang.String instrumentCode ) throws IWException {
		Object result = 
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		 DELETE_STOCK_ORDERS_METHOD_NAME,
																		new Object[] {phone, instrumentCode}
															);
		return ((Boolean) result).booleanValue();
	}
	
	
	
	/**
	 * The raw Dictionary cast does not check the declared String keys and Object values, so the
	 * generic types rest on what the server returns.
	 */
	public java.util.Dictionary<String, Object>  getStockTradingInfo( java.lang.String phone, java.lang.String instrumentCode ) 
		throws IWException {
		Object result = 
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		GET_STOCK_TRADING_INFO_METHOD_NAME,
																		new Object[] {phone, instrumentCode}
																		);
		return ((java.util.Dictionary ) result);
	}


	/**
	 * Returns the server's array of partial execution records for one order. The reply must be an
	 * array whose runtime type is assignable to PartialExecutedOrderDetails[], and a null reply is
	 * returned as null.
	 */
	public PartialExecutedOrderDetails[] getOrderExecutionDetails( java.lang.String phone, java.lang.Number orderCod)
		throws IWException {
		Object result = 
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		GET_ORDER_EXECUTION_DETAILS,
																		new Object[] {phone, orderCod});

		return ((PartialExecutedOrderDetails[] ) result);
	}
	
	
	/**
	 * Sends the original order number and then the modified order's number. Only their position
	 * tells them apart, so orderId must stay before modOrderId.
	 */
	public Dictionary modifyOrder	( 	 java.lang.String   customerId, 
										 java.lang.Number   orderId, 
										 java.lang.Number  	modOrderId	 )	throws IWException	{

		Object[] inParams = new Object[] {	customerId, orderId,  modOrderId};
	
	
	Object result = 	
	agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																ORDERHOME_COMPONENT_PATH,
																MODIFY_ORDER_METHOD_NAME_0,
																inParams
													);
	
	return ( (Dictionary) result );
	}
	
	
	/**
	 * Sends a new price and a new quantity for an existing order, in that order after the order
	 * number.
	 */
	public Dictionary modifyMktOrder (	java.lang.String customerId, java.lang.Number orderNumber, 
					java.lang.Number price, java.lang.Number quantity )
				throws IWException {
		Object[] inParams = new Object[] {customerId, orderNumber, price, quantity};
		Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
			.callRemoteMethod(
				ORDERHOME_COMPONENT_PATH,
				MODIFY_MKT_ORDER_METHOD_NAME_0,
				inParams
			);
		return ( (Dictionary) result );
	}	
	
	
	
	/**
	 * Uses the same layout as modifyOrder: customer, original order number, modified order id.
	 */
	public Dictionary insertModMktOrder (	java.lang.String customerId, java.lang.Number orderNumber, 
										 java.lang.Number modOrderId)
				throws IWException {
		Object[] inParams = new Object[] {customerId, orderNumber, modOrderId};
		Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
			.callRemoteMethod(
				ORDERHOME_COMPONENT_PATH,
				INSERT_MOD_MKT_ORDER_METHOD_NAME_0,
				inParams
			);
		return ( (Dictionary) result );
	}
	
	
	
	/**
	 * Same four arguments as modifyMktOrder, sent to the remote method that modifies and inserts
	 * in one call.
	 */
	public Dictionary modifyMktAndIserOrder(	java.lang.String customerId, java.lang.Number orderNumber, 
												java.lang.Number price, java.lang.Number quantity)
				throws IWException 		{
		Object[] inParams = new Object[] {customerId, orderNumber, price, quantity};
		Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
			.callRemoteMethod(
				ORDERHOME_COMPONENT_PATH,
				MOD_MKT_AND_INSERT_ORDER_METHOD_NAME_0,
				inParams
			);
		return ( (Dictionary) result );
	}
	
	
	
	
	/**
	 * Returns rows describing one order as a two-dimensional array from the server.
	 */
	public Object[][] getAdvancedOrderInfo	( java.lang.String customerId, java.lang.Number orderId )	throws IWException	{
		Object[] inParams = new Object[] {customerId, orderId};
		
	
		Object result = 	
		agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																	ORDERHOME_COMPONENT_PATH,
																	GET_ADVANCED_ORDER_INFO_METHOD_NAME,
																	inParams
														 );
		
		return ( (Object[][]) result );
	}
	
	
	
	
	/**
	 * Seven filters are sent followed by a trailing null, so the remote method receives eight
	 * positional arguments; callers cannot set that eighth value through this method.
	 */
	public Object[][] getOrderInfoHistory	(java.lang.String phone, java.lang.String dossierCod,java.lang.String cabCode, java.lang.String instrCod,
				java.lang.Number ordCod, java.util.Date fromDate, java.util.Date toDate) throws IWException	{
		Object result = 	
			agentsMap.getTelecomAgent().getIWDynamoProxy()
					.callRemoteMethod(
								ORDERHOME_COMPONENT_PATH,
								GET_ORDER_INFO_HISTORY_METHOD_NAME,
								new Object[] {phone, dossierCod, cabCode, instrCod, ordCod, fromDate, toDate, null}
					 );
		
		return ( (Object[][]) result );
	}
	
	
	
	/**
	 * All query fields travel wrapped in one OrderHistoryQueryData object, sent as the only
	 * argument.
	 */
	public Object[][]	getOrderInfoHistorySTC	(OrderHistoryQueryData orderHistoryQueryData)	throws IWException	{
		Object result = 	
			agentsMap.getTelecomAgent().getIWDynamoProxy()
			.callRemoteMethod(
								ORDERHOME_COMPONENT_PATH,
								GET_ORDER_INFO_HISTORY_STC_METHOD_NAME,
								new Object[] {orderHistoryQueryData}
					 );
	
	
		 return ( (Object[][]) result );
	
	}
	
	
	
	
	/**
	 * The raw Dictionary array from the server is returned under a generic element type, with no
	 * check of its keys or values.
	 */
	public Dictionary<String, Object>[]  getSingleOrderHistory( java.lang.String customerId, java.lang.Number orderId) 	throws IWException	{
		Object result = 	
			agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																		ORDERHOME_COMPONENT_PATH,
																		GER_ORDER_HISTORY_METHOD_NAME,
																		new Object[] {customerId, orderId}
															 );
		return ( (Dictionary[]) result );
	}
	
	
	
	
	/**
	 * Sends phone and isin and unboxes the server's Boolean answer; a null reply throws
	 * NullPointerException.
	 */
	public boolean quoteRequest( java.lang.String phone, java.lang.String isin ) throws IWException {	

		Object result = 
		agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
																ORDERHOME_COMPONENT_PATH,
																QUOTE_REQUEST_METHOD_NAME,
																new Object[] {phone, isin}
															);
		return ((Boolean) result).booleanValue();
	}
		
}
