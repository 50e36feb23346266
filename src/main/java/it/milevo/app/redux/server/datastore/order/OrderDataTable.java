/*
 * Serves order lookups keyed by (customerId, orderId). Each key is validated, orderAgent fetches
 * the order data as OrderedDictionary instances, and the fields chosen by realIdxForClient are
 * copied into a row whose slot 0 holds the customerId. Each built row then goes through the
 * inherited mapObjectArrayToDataTable. get handles one key and the column overload projects its
 * row, while multipleGet validates every key first and makes a single batch agent call. orderAgent
 * and realIdxForClient must be set before any lookup, because both are used without a null check.
 */
package it.milevo.app.redux.server.datastore.order;

import it.milevo.app.redux.server.agents.AbstractOrderAgent;
import it.milevo.app.redux.server.datastore.QueueProviderDataTable;
import it.milevo.app.redux.server.util.ServerUtil;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.IWException;
import it.milevo.util.OrderedDictionary;

import java.util.Hashtable;

/**
 * Classe che governa i dati dell'oggetto ordine
 * @see QueueProviderDataTable
 */
public class OrderDataTable extends QueueProviderDataTable {
	private AbstractOrderAgent orderAgent;
	/**
	 * Each entry is a dictionary position, and entry x lands in row slot x+1; for example, {4, 0}
	 * gives the row [customerId, dict[4], dict[0]].
	 */
	private int[] realIdxForClient;

	/** 
	 * Set the mapping between the dbDictionary and the Milevo dayabase
	 * @param IN_realIdxForClient int[] 
	 */
	public void setRealIdxForClient(int[] IN_realIdxForClient) {
		realIdxForClient = IN_realIdxForClient;
	}

	/** 
	 * Return the mapping between the dbDictionary and the Milevo dayabase
	 * @return realIdxForClient
	 */
	public int[] getRealIdxForClient() {
		return realIdxForClient;
	}

	/**
	 * Return the specific order agent 
	 * @return orderAgent
	 */
	public AbstractOrderAgent getAbstractOrderAgent() {
		return orderAgent;
	}

	/**
	 * Set the specific order agent 
	 * @param IN_orderAgent
	 */
	public void setAbstractOrderAgent(AbstractOrderAgent IN_orderAgent) {
		orderAgent = IN_orderAgent;
	}

	/**
	 * method for the DataTable get action
	 * @param Object[] keyValues
	 * @return Object[] with the specific ORDERS fields 
	 * @throws IWException
	 */
	public Object[] get(Object[] keyValues) throws IWException {
		String idm = "OrderDataTable.get(Object[]) - ";
		if (isLoggingDebug()) {
			MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(keyValues));
		}

		OrderedDictionary dictionaryIncomplete = null;
		try {
			// controllo parametri di input
			if (keyValues == null) {
				MilevoLog.logError(this, idm + "Input parameter array is null");
				// Every validation failure here uses code 111000, the same code used when wrapping
				// unexpected errors below.
				throw new IWException(idm + "Input parameter array is null",111000);
			}

			if (keyValues.length != 2) {
				MilevoLog.logError(this, idm + "Number input parameters is not valid. We need 2 parameters but we find " + keyValues.length + " parameters");
				throw new IWException(idm + "Number input parameters is not valid. We need 2 parameters but we find " + keyValues.length + " parameters",111000);
			}

			if (keyValues[0] == null) {
				MilevoLog.logError(this, idm + "customerId input parameter is null");
				throw new IWException(idm + "customerId input parameter is null",111000);
			}

			if (keyValues[1] == null) {
				MilevoLog.logError(this, idm + "orderId input parameter is null");
				throw new IWException(idm + "orderId input parameter is null",111000);
			}

			// Any Number subclass is accepted (Integer, Long, BigDecimal), since the agent takes a
			// Number.
			if (!Number.class.isAssignableFrom(keyValues[1].getClass())) {
				MilevoLog.logError(this, idm + "orderId input parameter is not a Number");
				throw new IWException(idm + "orderId input parameter is not a Number",111000);
			}
			//chiamo il servizio in db accesso 
			Object[] resultIncomplete = orderAgent.getOrderInfo((Number)keyValues[1]);
			//controllo
			if (resultIncomplete == null || resultIncomplete.length == 0) {
				if (isLoggingDebug()) {
					MilevoLog.logDebug(this, idm + "result from db is null. Input Parameters is " + keyValues[1]);
				}
				// An empty agent result means no order was found and returns null, not an error.
				return null;
			} 

			// Only the first element of the agent result is used. If it is not an
			// OrderedDictionary, the ClassCastException is wrapped by the generic catch.
			dictionaryIncomplete = (OrderedDictionary) resultIncomplete[0];

			// One extra slot is added for the customerId placed at index 0.
			Object[] result = new Object[realIdxForClient.length + 1];
			result[0] = keyValues[0];
			return mapObjectArrayToDataTable(mappingOrderedDictionaryToObject(dictionaryIncomplete, result, 1));
		} catch (IWException ex) {
			throw ex;
		} catch (Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}



	public Object[] get(Object[] keyValues, byte[] columnsIndex)
			throws IWException {
		Object[] tmpObj = this.get(keyValues);
		if (tmpObj == null) return null;
		Object[] retObj = new Object[columnsIndex.length];
		for (int x = 0; x < columnsIndex.length; x++) {
			// columnsIndex entries index into the row that get returns, and the result keeps the
			// order of columnsIndex.
			retObj[x] = tmpObj[columnsIndex[x]];
		}			
		return retObj;
	}

	
	public Object[][] multipleGet(Object[][] keysArray) throws IWException {
		String idm = "OrderDataTable.multipleGet(Object[][]) - ";
		// controllo value
		if (isLoggingDebug()) {
			MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(keysArray));
		}

		if (keysArray == null) {
			MilevoLog.logWarning(this, idm + " Object array passed as parameter is null ");
			return null;
		}

		// orderIds are collected in key order for the batch call, while the customerIds stay in
		// keysArray and are reattached by position.
		Number[] param = new Number[keysArray.length];

		for (int x = 0; x < keysArray.length; x++) {

			if (keysArray[x] == null) {
				MilevoLog.logError(this, idm + "Input parameter array at element " + x + "is null");
				throw new IWException(idm + "Input parameter array at element " + x + " is null",111000);
			}

			if (keysArray[x].length != 2) {
				MilevoLog.logError(this, idm + "Number input parameters at element " + x + " is not valid. We need 2 parameters but we find " + keysArray[x].length + " parameters");
				throw new IWException(idm + "Number input parameters at element " + x +"is not valid. We need 2 parameters but we find " + keysArray[x].length + " parameters",111000);
			}

			if (keysArray[x][0] == null) {
				MilevoLog.logError(this, idm + "customerId input parameter at element " + x + " is null");
				throw new IWException(idm + "customerId input parameter at element " + x + " is null",111000);
			}

			if (keysArray[x][1] == null) {
				MilevoLog.logError(this, idm + "orderId input parameter at element " + x + " is null");
				throw new IWException(idm + "orderId input parameter at element " + x + " is null",111000);
			}

			if (!Number.class.isAssignableFrom(keysArray[x][1].getClass())) {
				MilevoLog.logError(this, idm + "orderId input parameter at element " + x + " is not a Number");
				throw new IWException(idm + "orderId input parameter at element " + x + " is not a Number",111000);
			}

			param[x] = (Number) keysArray[x][1];

		}

		//chiamo il servizio in db accesso 
		Object[] resultIncomplete = orderAgent.getOrderInfos(param);

		// An empty batch result returns null for the whole batch rather than an array of null
		// rows.
		if (resultIncomplete == null || resultIncomplete.length == 0) {
			if (isLoggingDebug()) {
				MilevoLog.logDebug(this, idm + "result from db is null. Input Parameters is " + ServerUtil.parseObject(param));
			}
			return null;
		} 

		// With fewer rows than keys, the rows cannot be paired by position with every key, so this
		// is an error.
		if (resultIncomplete.length < keysArray.length) {
			MilevoLog.logError(this, idm + "Result number rows( " + resultIncomplete.length + " ) are less than params ( " + keysArray.length + " ) ");
			throw new IWException(idm + "Result number rows( " + resultIncomplete.length + " ) are less than number params ( " + keysArray.length+ " ) ",111000);
		}

		OrderedDictionary dictionaryIncomplete = null;
		// With surplus rows, row x is still paired with key x, and only the first occurrence of
		// each orderId is filled. For example, orderIds {7, 7, 9} with four rows fill slots 0 and
		// 2 from rows 0 and 2, leave slot 1 null, and ignore row 3.
		if (resultIncomplete.length > keysArray.length) {

			MilevoLog.logDebug(this, idm + " We need to smash the values because result.length is "+ resultIncomplete.length + " and number param keys are " + keysArray.length);
			Object[][] retObj = new Object[keysArray.length][];
			Hashtable keys = new Hashtable();
			for (int x = 0; x < keysArray.length; x++) {
				if (!keys.containsKey(keysArray[x][1])) {
					dictionaryIncomplete = (OrderedDictionary)resultIncomplete[x];
					Object[] tmpObj = new Object[realIdxForClient.length + 1];
					tmpObj[0] = keysArray[x][0];
					retObj[x] = mapObjectArrayToDataTable(mappingOrderedDictionaryToObject(dictionaryIncomplete,tmpObj, 1));
					keys.put(keysArray[x][1], "");
				}
			}
			MilevoLog.logDebug(this, idm + " Smash values result are " + ServerUtil.parseObject(retObj));
			return retObj;
		} else {

			// Rows are paired with keys purely by position, so the agent must return them in the
			// same order as param.
			Object[][] retObj = new Object[resultIncomplete.length][];
			for (int x = 0; x < resultIncomplete.length; x++) {
				dictionaryIncomplete = (OrderedDictionary)resultIncomplete[x];
				Object[] tmpObj = new Object[realIdxForClient.length + 1];
				tmpObj[0] = keysArray[x][0];
				retObj[x] = mapObjectArrayToDataTable(mappingOrderedDictionaryToObject(dictionaryIncomplete, tmpObj, 1));
			}
			return retObj;
		}

	}

	/**
	 * Copia in result, a partire da shift, i valori del dizionario indicati da realIdxForClient
	 */
	protected Object[] mappingOrderedDictionaryToObject(OrderedDictionary dictionaryIncomplete ,Object[] result,int shift) throws IWException{
		String idm = "OrderDataTable.mappingOrderedDictionaryToObject(OrderedDictionary,Object[],int) - ";
		// A null dictionary throws; in multipleGet this is not caught, so the whole batch fails.
		if (dictionaryIncomplete == null) {
			MilevoLog.logWarning(this, idm + "OrderedDictionary passed as parameter is null");
			throw new IWException(idm + "OrderedDictionary passed as parameter is null", 111000);
		}
		for (int x = 0; x < realIdxForClient.length; x++) {		
			// An out-of-range position is only logged and its slot stays null. For example, with a
			// dictionary of size 5, an entry of 7 logs an error and leaves result[x+shift] empty
			// while the row is still returned.
			if (realIdxForClient[x] < dictionaryIncomplete.size()) {
				if (isLoggingDebug()) {
					MilevoLog.logDebug(this, idm + "value for real idx " + realIdxForClient[x] + " is " + dictionaryIncomplete.elementAt(realIdxForClient[x]));
				}
				//sposto di una posizione 
				result[x+shift] = dictionaryIncomplete.elementAt(realIdxForClient[x]);
			} else {	
				MilevoLog.logError(this, idm + " Different size from Object and related OrderDictionary " + realIdxForClient[x] + ">=" + dictionaryIncomplete.size());
			}
		}
		return result;
	}

}
