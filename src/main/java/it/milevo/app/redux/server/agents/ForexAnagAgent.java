/*
 * Reads forex instrument reference data through two relational views and one stored procedure,
 * using lookup calls inherited from BaseAgent. The view names and the array descriptor come in
 * through setters and must be set before the lookups that use them. Lookups by symbol or by
 * instrument id expect at most one row: they return null when nothing matches and fail when more
 * than one row comes back. The getAnag and getForexAnag variants all end in
 * getForexAnag(Number[]), which runs the procedure registered under "FOREXANAG". Failures that are
 * not already IWException are logged and rewrapped with code 111000.
 */
package it.milevo.app.redux.server.agents;

import it.milevo.app.redux.server.util.ServerUtil;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.IWException;

import java.util.Dictionary;

import oracle.sql.ARRAY;

public class ForexAnagAgent extends BaseAgent implements AbstractAnagAgent {

	/**
	 * @param IN_arrayDescriptorString
	 */
	public void setArrayDescriptorString(String IN_arrayDescriptorString) {
		this.arrayDescriptorString = IN_arrayDescriptorString;
	}

	/**
	 * @return the arrayDescriptorString
	 */
	public String getArrayDescriptorString() {
		return arrayDescriptorString;
	}

	/**
	 * Passed with the keys to createArrayParameter in getForexAnag, and echoed in the error raised
	 * when no ARRAY comes back.
	 */
	private String arrayDescriptorString;

	/**
	 * Looked up in getProcedureMap() to find the name of the procedure that getForexAnag executes.
	 */
	private final String forexAnagProcedureKey = "FOREXANAG"; // come chiave nel
																// map della
																// queries
																// procedure

	private String forexAnagRelationalViewName;
	
	/**
	 * Only getCurrencies reads this view, with no filter arguments.
	 */
	private String currenciesRelationalViewName;

	

	/**
	 * Read from each row by getForexSymbolFromInstrumentId; the instrument id key below is read by
	 * the other two lookups.
	 */
	private String rvwSymbolPropertyName = "symbol"; // come eventuale chiave
														// nel map del result
														// della relational view
	private String rvwInstrumentIdPropertyName = "idInstrument"; // come chiave
																	// nel map
																	// del
																	// result
																	// della
																	// relational
																	// view

	private int maxNumOfARRAYRows = 1000;

	/**
	 * Method setMaxNumOfARRAYRows.
	 * 
	 * @param IN_maxNum
	 *            to set
	 */
	public void setMaxNumOfARRAYRows(int IN_maxNum) {
		this.maxNumOfARRAYRows = IN_maxNum;
	}

	/**
	 * Method getMaxNumOfARRAYRows.
	 * 
	 * @return maxNumOfARRAYRows
	 */
	public int getMaxNumOfARRAYRows() {
		return this.maxNumOfARRAYRows;
	}
	
	/**
	 * Queries the forex view with the "bySymbol" filter and one argument, and returns the
	 * "idInstrument" value of the single matching row. A null symbol is rejected with code 111001
	 * before any query; no match gives null.
	 */
	public String getForexInstrumentIdFromSymbol(String symbol) throws IWException {
		String idm = "ForexAnagAgent.getInstrumentIdFromSymbol(String) -";
		if(isLoggingDebug())
			MilevoLog.logDebug(this, idm + " == Symbol: " + symbol);
		
		if (symbol == null) {
			MilevoLog.logError(this, idm + "symbol passed as parameter is null");
			throw new IWException(idm + "symbol passed as parameter is null",
					111001);
		}

		String result = null;

		try {
			Dictionary[] dictResults = super
					.rvwGenericCall(forexAnagRelationalViewName, "bySymbol",
							new Object[] { symbol });
			if (dictResults == null || dictResults.length == 0) {
				return null;
			}
			// Code 111000 is thrown inside the try, and the IWException catch passes it on
			// unchanged rather than wrapping it a second time.
			if (dictResults.length > 1) {
				// ---------------------------------------------------------
				// input in error there are more than one row! (primary key)
				MilevoLog.logError(this, idm
						+ "result contains too many rows");
				throw new IWException(idm + "result contains too many rows",
						111000);
			}

			if (dictResults.length == 1) {
				// A non-String value under the key raises ClassCastException, which the generic
				// catch turns into code 111000.
				result = (String) dictResults[0]
						.get(rvwInstrumentIdPropertyName);
			}
			
			return result;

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
	 * Returns the view's rows as rvwGenericCall gives them, so null or an empty array can reach
	 * the caller.
	 */
	public Dictionary[] getCurrencies() throws IWException {

		String idm = "ForexAnagAgent.getCurrencies(String)";

		Dictionary[] dictResults = null;

		if(isLoggingDebug()) MilevoLog.logDebug(this, idm);

		try {
			dictResults = super.rvwGenericCall(currenciesRelationalViewName);

		} catch (IWException ex) {
			throw ex;
		} catch (Exception ex) {
			// ---------------------------
			// generic exception
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(),
					111000, ex);
		}

		return dictResults;

	}


	/**
	 * Method searchAllForex.
	 * @return List of instrumentId of Forex
	 */
	public String[] searchAllForex() throws IWException {
		// Reads every row of the forex view without a filter and returns the instrument ids in row
		// order. It returns null, never an empty array, when there are no rows, so callers must
		// check for null.
		String idm = "ForexAnagAgent.searchForex(String)";
		if(isLoggingDebug())
			MilevoLog.logDebug(this, idm + " searchAllForex ");
		
		String[] result = null;
			
		try {
			
			Dictionary[] dictResults = super.rvwGenericCall(forexAnagRelationalViewName);
			if (dictResults == null) {
				return null;
			}

			//test caso di result==0...
			if (dictResults.length==0) {
				return null;
			}

			// The array is sized to the row count, so result[i] always matches row i; a row
			// without the key leaves a null entry.
			result = new String[dictResults.length];

			for (int i = 0; i < dictResults.length; i++) {
				result[i] = (String) dictResults[i].get(rvwInstrumentIdPropertyName);
				if(isLoggingDebug())
					MilevoLog.logDebug(this, idm + " result["+i+"] = " + result[i]);
				
			}

		} catch (IWException ex) {
			throw ex;
		} catch (Exception ex) {
			// ---------------------------
			// generic exception
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(),
					111000, ex);
		}

		return result;
	}

	/**
	 * Method getForexSymbolFromInstrumentId.
	 * @param instrumentId
	 * @return symbol of the Forex with provided instrumentId
	 */
	public String getForexSymbolFromInstrumentId(String instrumentId) throws IWException {
		// Mirrors getForexInstrumentIdFromSymbol using the "byInstrumentId" filter and the
		// "symbol" property. Here a multi-row result throws a plain Exception, which the generic
		// catch logs and wraps as code 111000 with the message "...Too many rows".
		String idm = "ForexAnagAgent.getSymbolFromInstrumentId(String)";
		if(isLoggingDebug())
			MilevoLog.logDebug(this, idm + " == instrumentId: " + instrumentId);
		
		if (instrumentId == null) {
			MilevoLog.logError(this, idm + "instrumentId passed as parameter is null");
			throw new IWException(idm + "instrumentId passed as parameter is null",
					111001);
		}

		String result = null;
		
		try {

			Dictionary[] dictResults = super
					.rvwGenericCall(forexAnagRelationalViewName, "byInstrumentId",
							new Object[] { instrumentId });
			if (dictResults == null || dictResults.length == 0) {
				return null;
			}
			if (dictResults.length > 1) {
				// ---------------------------------------------------------
				// input in error there are more than one row! (primary key)
				//
				throw new Exception("Too many rows");
			}

			if (dictResults.length == 1) {
				result = (String) dictResults[0]
						.get(rvwSymbolPropertyName);
			}
			return result;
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
	 * @return the forexAnagRelationalViewName
	 */
	public String getForexAnagRelationalViewName() {
		return forexAnagRelationalViewName;
	}

	/**
	 * @param forexAnagRelationalViewName
	 *            the forexAnagRelationalViewName to set
	 */
	public void setForexAnagRelationalViewName(
			String forexAnagRelationalViewName) {
		this.forexAnagRelationalViewName = forexAnagRelationalViewName;
	}
	/**
	 * @return the currenciesRelationalViewName
	 */
	public String getCurrenciesRelationalViewName() {
		return currenciesRelationalViewName;
	}
	/**
	 * @param currenciesRelationalViewName to set
	 */
	public void setCurrenciesRelationalViewName(String currenciesRelationalViewName) {
		this.currenciesRelationalViewName = currenciesRelationalViewName;
	}
	/*
	 * invokes another method getForexAnag(Number[] IN_keyValues)
	 */
	public Object[] getForexAnag(Number IN_keyValue) throws IWException {
		// A null key is not rejected here; it becomes a one-element array holding null.
		return this.getForexAnag(new Number[] { IN_keyValue });
	}

	/*
	 * Abstract method for Procedure Call
	 */
	@Override
	public Object[] getAnag(Number[] IN_keyValues) throws IWException {
		// Interface entry point for the generic procedure call; it adds no logic of its own.
		return this.getForexAnag(IN_keyValues);
	}

	/**
	 * Method getForexAnag.
	 * 
	 * @param IN_keyValues
	 *            list of instrumentIds
	 * @return Object[] of Forex info
	 */
	public Object[] getForexAnag(Number[] IN_keyValues)
			throws IWException {

		// Converts the key list into an Oracle ARRAY, runs the FOREXANAG procedure with that ARRAY
		// as its only input, and returns output slot 0 as Object[].
		String idm = "getForexAnag.getStockInfos(String) -";
		if(isLoggingDebug())
			MilevoLog.logDebug(this, idm + " params are "
				+ ServerUtil.parseObject(IN_keyValues));
		try {

			ARRAY arr = super.createArrayParameter(IN_keyValues,
					this.arrayDescriptorString);

			// ------------------------------------
			// check if ARRAY has been created
			if (arr == null) {
				// The IWException thrown here has no idm prefix in its message; only the log line
				// carries it.
				MilevoLog.logError(this, idm
					+ "No ARRAY created - params are "
					+ ServerUtil.parseObject(IN_keyValues)
					+ " - arrayDescriptorString is " + arrayDescriptorString);
				throw new IWException("No ARRAY created - params are "
					+ ServerUtil.parseObject(IN_keyValues)
					+ " - arrayDescriptorString is " + arrayDescriptorString,
					111000);
			} else {
				// This runs outside the isLoggingDebug guard, so toJdbc() is evaluated on every
				// call.
				MilevoLog.logDebug(this, "ToJDBC "
					+ arr.toJdbc().toString());

			}

			Object[] outputParameters = super.executeProcedure((String) this
				.getProcedureMap().get(this.forexAnagProcedureKey),
				new Object[] { arr });

			// Procedure errors must be checked before any output slot is read.
			BaseAgent.checkProcedureError(outputParameters, this);
			
			// Slot 0 is expected to hold the result rows as an Object[]; any other type fails the
			// cast and is wrapped as 111000.
			if(outputParameters[0] == null)
				return null;
			return (Object[]) outputParameters[0];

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

}
