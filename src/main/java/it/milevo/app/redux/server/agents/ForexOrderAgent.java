/*
 * Exposes forex order operations as stored procedure calls: searching order ids, fetching order
 * details for a set of ids, verifying, inserting and deleting an order, and reading per-customer
 * trading permissions for an instrument. Most operations have a typed overload and an Object[]
 * overload. The typed overload rejects missing mandatory arguments with code 111001 and packs the
 * arguments in a fixed positional order. The Object[] overload gets the procedure name from
 * getProcedureMap() by a key constant, calls executeProcedure, runs checkProcedureError, and then
 * reads output slots by position. Within the try blocks, an IWException is passed on as is and any
 * other exception is logged and wrapped with code 111000; searchOrdersId has no such block.
 */
package it.milevo.app.redux.server.agents;

import it.milevo.app.redux.server.util.ServerUtil;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.IWException;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;

import oracle.sql.ARRAY;

public class ForexOrderAgent extends BaseAgent implements AbstractOrderAgent {

	/**
	 * Keys into the procedure map, one per operation; deleteOrder uses DELETECROSSORDER.
	 */
	private final String SEARCHORDERSIDPROCEDUREKEY = "SEARCHORDERSID";
	private final String ORDERPROCEDUREDKEY = "ORDER";
	private final String VERIFYORDERKEY = "VERIFYORDER";
	private final String INSERTORDERKEY = "INSERTORDER";
	private final String FOREXTRADINGINFO = "FOREXTRADINGINFO";
	private final String DELETECROSSORDER="DELETECROSSORDER";

	/**
	 * Upper bound on the row count reported by the search procedure. For example, a count of 40000
	 * exceeds 32768 and throws, while exactly 32768 passes.
	 */
	private int maxNumOfARRAYRows = 32768; // adjust with the maximiun allowed

	/**
	 * Descriptor used by getOrderInfos to build the ARRAY of order ids.
	 */
	private String orderInfosArrayDescriptorString;

	/**
	 * @param IN_orderInfosArrayDescriptorString
	 */
	public void setOrderInfosArrayDescriptorString(
		String IN_orderInfosArrayDescriptorString) {
		orderInfosArrayDescriptorString = IN_orderInfosArrayDescriptorString;
	}

	/**
	 * @return the orderInfosArrayDescriptorString
	 */
	public String getOrderInfosArrayDescriptorString() {
		return orderInfosArrayDescriptorString;
	}
	
	/**
	 * Method searchOrdersId.
	 * 
	 * @param IN_customerId (mandatory)
	 * @param IN_symbol (not mandatory)
	 * @param IN_idOrder (not mandatory)
	 * @param IN_status (not mandatory)
	 * @param IN_fromDate (not mandatory)
	 * @param IN_toDate (not mandatory)
	 * @param IN_forexAccount
	 * @return List of id order
	 * @throws IWException
	 */
	public BigDecimal[] searchOrdersId(String IN_customerId,
			String IN_symbol, Number IN_idOrder, String IN_status,
			Date IN_fromDate, Date IN_toDate, String IN_forexAccount)
			throws IWException {

		// Positional order must match the procedure: customerId, symbol, idOrder, status,
		// fromDate, toDate, forexAccount. The dates are converted with convertDateToTimestamp. No
		// argument is checked here, so null values go to the procedure as they are.
		return this.searchOrdersId(new Object[] { IN_customerId, IN_symbol, IN_idOrder,
			IN_status, super.convertDateToTimestamp(IN_fromDate),
			super.convertDateToTimestamp(IN_toDate), IN_forexAccount });
	}

	/**
	 * Method searchOrdersId.
	 * 
	 * @param IN_param
	 * @return the List of id order
	 * @throws IWException
	 */
	public BigDecimal[] searchOrdersId(Object[] IN_param)
			throws IWException {

		// Output slot 0 is the row count and slot 1 the ids as BigDecimal[]. The count is checked
		// against maxNumOfARRAYRows before the zero test, and a null or zero count returns null
		// whatever slot 1 holds.
		String idm = "ForexOrderAgent.searchOrdersId(Object[]) - ";
		if(isLoggingDebug())
			MilevoLog.logDebug(this, idm + " params are "
				+ ServerUtil.parseObject(IN_param));

		Object[] outputParameters = super.executeProcedure((String) this
			.getProcedureMap().get(this.SEARCHORDERSIDPROCEDUREKEY), IN_param);

		BaseAgent.checkProcedureError(outputParameters, this);

		if (outputParameters[0] != null
			&& ((Number) outputParameters[0]).intValue() > this.maxNumOfARRAYRows) {
			// ---------------------------------------------------------
			// the result exceeded the max number of OracleARRAY rows
			MilevoLog.logError(this, "Number of rows ARRAY is upper than fixed limit");
			throw new IWException(idm + "Number of rows ARRAY is upper than fixed limit",
					111000);
		}

		if (outputParameters[0] == null || ((Number) outputParameters[0]).intValue() == 0)
			return null;

		// This method has no try block, so a wrong type here propagates as an unwrapped
		// ClassCastException.
		return (BigDecimal[]) outputParameters[1];

	}
	
	/*
	 * invokes another method getOrderInfos(Number[] IN_keyValues)
	 */
	@Override
	public Object[] getOrderInfo(Number IN_keyValue) throws IWException {
		// Wraps the single id in a one-element array; a null id is passed on as a null element.
		return this.getOrderInfos(new Number[] { IN_keyValue });
	}
	
	/*
	 * Abstract method for Procedure Call
	 */
	@Override
	public Object[] getOrderInfos(Number[] IN_keyValues) throws IWException {
		// Unlike ForexAnagAgent.getForexAnag, a null ARRAY here is logged and gives null instead
		// of an exception, and the result is read from output slot 1, not slot 0.
		String idm = "ForexOrdersAgent.getOrderInfos(Number[]) - ";
		if(isLoggingDebug())
			MilevoLog.logDebug(this, idm + "params are " + ServerUtil.parseObject(IN_keyValues));
		
		try {			
			ARRAY arr = super.createArrayParameter(IN_keyValues, orderInfosArrayDescriptorString);
			
			if(arr == null)
			{
				MilevoLog.logError(this, idm + "No ARRAY created");
				return null;
			}
	
			Object[] outputParameters = super.executeProcedure((String) this
				.getProcedureMap().get(this.ORDERPROCEDUREDKEY),
				new Object[] { arr });
			
			BaseAgent.checkProcedureError(outputParameters, this);
			
			if(outputParameters[1] == null)
				return null;
						
			return (Object[]) outputParameters[1];
			
		} catch (IWException ex) {
			throw ex;
		} catch (Exception ex) {
			// ---------------------------
			// generic exception
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(),
					111000, ex);
		}
	}
	
	/**
	 * @param IN_customerId (mandatory)
	 * @param IN_instrumentId (mandatory)
	 * @param IN_sign (mandatory)
	 * @param IN_quantity (mandatory)
	 * @param IN_price (mandatory)
	 * @return Dictionary
	 * @throws IWException
	 */
	public Dictionary verifyOrder(String IN_customerId, String IN_instrumentId, String IN_sign, 
		Number IN_quantity, Number IN_price, String IN_priceParameter, 
		String IN_quantityParameter, String IN_forexAccountCode, String IN_trigerType,
		Number IN_trigerPrice) throws IWException{
		// Requires customerId, instrumentId, sign, quantity and price, checked in that order, so
		// only the first null one is reported. The price and quantity parameters, account code,
		// trigger type and trigger price may be null.
		final String idm = "ForexOrderAgent.verifyOrder(String,String,String,Number,Number,String,String,String) - ";
		
		if(isLoggingDebug())
			MilevoLog.logDebug(this, idm + " params are " + " - customerId " + IN_customerId + "- instrumentId " + 
				IN_instrumentId + " - sign " + IN_sign + " - quantity " + ServerUtil.nvl(IN_quantity, "null") +
				" - quantityParameter " + IN_quantityParameter + " - price " + ServerUtil.nvl(IN_price, "null") + 
				" - priceParameter " + IN_priceParameter + " - forexAccountCode " + IN_forexAccountCode);
		
		if (IN_customerId == null){
			MilevoLog.logError(this, idm + "customerId input values is null");
			throw new IWException(idm + "customerId input values is null",
					111001);
		}
		
		if (IN_instrumentId == null) {
			MilevoLog.logError(this, idm + "instrumentId input values is null");
			throw new IWException(idm + "instrumentId input values is null",
					111001);
		}
		
		if(IN_sign == null){
			MilevoLog.logError(this, idm + "sign input value is null");
			throw new IWException(idm + "sign input values is null",
					111001);
		}
		
		if (IN_quantity == null){
			MilevoLog.logError(this, idm + "quantity input value is null");
			throw new IWException(idm + "quantity input values is null",
					111001);
		}
		
		if (IN_price == null){
			MilevoLog.logError(this, idm + "price input value is null");
			throw new IWException(idm + "price input values is null",
					111001);
		}
		
		// This ten-element order must match the VERIFYORDER procedure's inputs; the Object[]
		// overload does not reorder or check them.
		return this.verifyOrder(new Object[] { IN_customerId, IN_instrumentId, IN_sign, IN_quantity, 
				IN_price, IN_priceParameter, IN_quantityParameter,
			IN_forexAccountCode, IN_trigerType, IN_trigerPrice});
		
	}
	
	/**
	 * @param IN_values - Object[10]
	 * @return Dictionary
	 */
	public Dictionary verifyOrder(Object[] IN_values) throws IWException{
		// A null array is rejected with 111000, not the 111001 used for null typed arguments. The
		// Object[] is passed to the procedure exactly as given.
		String idm = "ForexOrderAgent.verifyOrder(Object[]) - ";
		
		if(isLoggingDebug())
			MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
		
		if (IN_values == null){
			MilevoLog.logError(this, idm + " input Object array is null");
			throw new IWException(idm + " input Object array is null",
					111000);
		}
		
		try{
			Object[] outputParameters = super.executeProcedure((String) this
					.getProcedureMap().get(this.VERIFYORDERKEY), IN_values);
			
			BaseAgent.checkProcedureError(outputParameters, this);
			
			// Hashtable rejects null values, so each output slot is put only when it is non-null.
			// A caller finds "ORDER_ID" or "ORDER_NUMBER" missing rather than mapped to null.
			Dictionary result = new Hashtable();
			
			if(outputParameters[0] != null)
				result.put("ORDER_ID", outputParameters[0]);
			
			if(outputParameters[1] != null)
				result.put("ORDER_NUMBER", outputParameters[1]);
			
			if(isLoggingDebug())
				MilevoLog.logDebug(this, idm + " END");
			return result;			
			
		}catch (IWException ex) {
			throw ex;
		} catch (Exception ex) {
			// ---------------------------
			// generic exception
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(),
					111000, ex);
		}
	}
	
	/**
	 * @param IN_idOrder
	 */
	public void insertOrder(Number IN_idOrder) throws IWException{
		// Only the order id is required; it goes to the INSERTORDER procedure as its only input.
		String idm = "ForexOrderAgent.insertOrder(Number) - ";
		
		if(isLoggingDebug())
			MilevoLog.logDebug(this, idm + " param are => " + "IN_idOrder = " + IN_idOrder);
		
		if (IN_idOrder == null){
			MilevoLog.logError(this, idm + "idOrder input values is null");
			throw new IWException(idm + "idOrder input values is null",
					111001);
		}
		
		this.insertOrder(new Object[]{IN_idOrder});
		
		if(isLoggingDebug())
			MilevoLog.logDebug(this, idm + " END");		
	}
	
	/**
	 * @param IN_values
	 */
	public void insertOrder(Object[] IN_values) throws IWException{
		// No output slot is read; success means checkProcedureError raised nothing.
		String idm = "ForexOrderAgent.insertOrder(Object[]) - ";
		
		if(isLoggingDebug())
			MilevoLog.logDebug(this, idm + " params are " + IN_values);
		
		if (IN_values == null){
			MilevoLog.logError(this, idm + " input Object array is null");
			throw new IWException(idm + " input Object array is null",
					111000);
		}
		
		try{
			Object[] outputParameters = super.executeProcedure((String) this
					.getProcedureMap().get(this.INSERTORDERKEY), IN_values);
			
			BaseAgent.checkProcedureError(outputParameters, this);
			
		}catch (IWException ex) {
			throw ex;
		} catch (Exception ex) {
			// ---------------------------
			// generic exception
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(),
					111000, ex);
		}
	}	
	
	/**
	 * Method deleteOrder.
	 * 
	 * @param IN_custumerId
	 * @param IN_idOrder (mandatory)
	 */
	public void deleteOrder(String IN_custumerId, Number IN_idOrder)
		throws IWException {

		// Only the order id is mandatory; a null customer id is passed to the procedure as it is.
		String idm = "ForexOrderAgent.deleteOrder(String , Number) - ";
		if(isLoggingDebug())
			MilevoLog.logDebug(this, idm + " param are => "
				+ "IN_custumerId = " + IN_custumerId + " "
				+ "IN_idOrder = " + IN_idOrder);

		if (IN_idOrder == null) {
			MilevoLog.logError(this, idm + "idOrder input values is null");
			throw new IWException(idm + "idOrder input values is null",
					111001);
		}

		// Order matters: customer id first, order id second.
		this.deleteOrder(new Object[] { IN_custumerId, IN_idOrder });

		if(isLoggingDebug())
			MilevoLog.logDebug(this, idm + " END");

	}
	
	/**
	 * @param IN_values - Object[2] 
	 */
	public void deleteOrder(Object[] IN_values) 
		throws IWException {

		String idm = "ForexOrderAgent.deleteOrder(Object[]) - ";

		if(isLoggingDebug())
			MilevoLog.logDebug(this, idm + " params are " + IN_values);

		if (IN_values == null) {
			MilevoLog.logError(this, idm + " input Object array is null");
			throw new IWException(idm + " input Object array is null",
					111000);
		}

		try {
			// Deletion runs the procedure registered under DELETECROSSORDER, not a key named after
			// deleteOrder.
			Object[] outputParameters = super.executeProcedure(
					(String) this.getProcedureMap().get(
							this.DELETECROSSORDER), IN_values);

			BaseAgent.checkProcedureError(outputParameters, this);

		} catch (IWException ex) {
			throw ex;
		} catch (Exception ex) {
			// ---------------------------
			// generic exception
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(),
					111000, ex);
		}
	}
	
	/**
	 * 
	 * @param IN_customerId
	 * @param IN_instrumentId
	 * @return trading info of the instrument for the customer
	 * @throws IWException 
	 */
	public Dictionary getForexTradingInfo(String IN_customerId, String IN_instrumentId
			)throws IWException{
		// Both ids are required; the instrument id string is parsed into a Long before the call.
		// For example, "123" becomes 123L, while "12a", "" or " 123" throw NumberFormatException,
		// which is reported as 111000 rather than 111001.
		String idm = "ForexOrderAgent.getForexTradingInfo(String,String) - ";
		
		if (IN_customerId == null) {
			MilevoLog.logError(this, idm + "customerId input values is null");
			throw new IWException(idm + "customerId input values is null",
					111001);
		}

		if (IN_instrumentId == null) {
			MilevoLog.logError(this, idm + "instrumentId input values is null");
			throw new IWException(idm + "instrumentId input values is null",
					111001);
		}
		
		Long instrumentId = null;
		
		try{
			instrumentId = new Long(IN_instrumentId);
		}catch(NumberFormatException ex){
			MilevoLog.logError(this, idm + "instrumentId " + IN_instrumentId + " is not a valid number " + ex.getMessage());
			throw new IWException(idm + "instrumentId " + IN_instrumentId + " is not a valid number " + ex.getMessage(),
					111000);
		}		
		
		return this.getForexTradingInfo(new Object[]{IN_customerId, instrumentId});
	}
	
	/**
	 * 
	 * @param IN_values (Object[2])
	 * @return trading info
	 * @throws IWException
	 */
	public Dictionary getForexTradingInfo(Object[] IN_values) throws IWException{
		// A null array is rejected here with 111001, unlike the 111000 the other Object[]
		// overloads use. Output slots are positional: 0 and 1 are the buy and sell flags, and 2 to
		// 4 are the price, quantity and conditional parameter lists.
		String idm = "ForexOrderAgent.getForexTradingInfo(Object[]) - ";
		
		if(isLoggingDebug())
			MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
		
		if (IN_values == null) {
			MilevoLog.logError(this, idm + " input String array is null");
			throw new IWException(idm + " input String array is null",
					111001);
		}
		
		try{
			Object[] outputParameters = super.executeProcedure((String) this
					.getProcedureMap().get(this.FOREXTRADINGINFO), IN_values);
			
			BaseAgent.checkProcedureError(outputParameters, this);
			
			// Each slot is cast to Object[] before conversion, so a slot of another type fails
			// here and is wrapped as 111000.
			String[] priceParameters = super.convert_To_JavaArrayString((Object[]) outputParameters[2]); //PRICE_PARAMETERS
			String[] quantityParameters = super.convert_To_JavaArrayString((Object[]) outputParameters[3]); //QUANTITY_PARAMETERS
			String[] conditionalParameters = super.convert_To_JavaArrayString((Object[]) outputParameters[4]); //CONDITIONAL_PARAMETERS
			
			Dictionary result = new Hashtable();
		
			// These two keys are always set; if the conversion returned null, Hashtable.put would
			// throw, and the generic catch would wrap that as 111000.
			result.put("ALLOW_BUY", super.convert_DBStringToBoolean(outputParameters[0]));
			result.put("ALLOW_SELL", super.convert_DBStringToBoolean(outputParameters[1]));
			
			// The three parameter lists are optional in the result and are left out when their
			// slot converts to null.
			if(priceParameters != null)
				result.put("PRICE_PARAMETERS", priceParameters);
			
			if(quantityParameters != null)
				result.put("QUANTITY_PARAMETERS", quantityParameters);
			
			if(conditionalParameters != null)
				result.put("CONDITIONAL_PARAMETERS", conditionalParameters);
			
			return result;
			
		}catch (IWException ex) {
			throw ex;
		} catch (Exception ex) {
			// ---------------------------
			// generic exception
			MilevoLog.logError(this, ex);
			// Unlike the other wrappers, this message has no idm prefix, so only the logged
			// exception shows where it came from.
			throw new IWException(ex.getMessage(),
					111000, ex);
		}
	}
}
