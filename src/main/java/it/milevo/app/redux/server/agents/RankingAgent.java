/*
 * Runs the ranking stored procedure and returns its rows as an array of Dictionary, and reads the
 * list of ranking groups from a named RVW. The typed retrieveRanking rejects any null argument
 * with code 111001. It then packs the four values in a fixed order and delegates to the Object[]
 * overload. That overload resolves the procedure name through the procedure map, runs the
 * procedure via BaseAgent and checks its output for errors. Other failures are logged and rethrown
 * as IWException with code 111000, while an IWException passes through unchanged.
 */
package it.milevo.app.redux.server.agents;

import it.milevo.app.redux.server.util.ServerUtil;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.IWException;

import java.util.Dictionary;

/**
 * 
 * Agent che si occupa di recuperare dal db i risultati della procedura di ranking in un array di Dictionary.
 * 
 * Richiede una connessione al db.
 * 
 */
public class RankingAgent extends BaseAgent {
	
	/**
	 * Key looked up in the procedure map to get the name of the ranking procedure, so the map has
	 * to hold it before retrieveRanking is called.
	 */
	private final String RETRIEVERANKINGPROCEDUREKEY  = "RETRIEVERANKING";
	private final String RANKING_GROUPS_RVW_NAME = "RankingGroupsRVW";

	/**
	 * 
	 * @param IN_categoryId
	 * @param IN_rankingType
	 * @param IN_rankingDepth
	 * @param IN_rankingField
	 * @return i risultati del ranking
	 * @throws IWException
	 */
	public Dictionary[] retrieveRanking (
			String IN_categoryId,
			String IN_rankingType,
			Number IN_rankingDepth,
			String IN_rankingField) throws IWException {
	  
		// Prefix for every log line and exception message raised by this method.
		String idm = "RankingAgent.retrieveRanking(String, String, Number, String) - ";
		  
		if (isLoggingDebug()) {
			MilevoLog.logDebug(this, idm+" params are  " +
					                 "-categoryId " + IN_categoryId +
					                 " -rankingType " + IN_rankingType +
					                 " -rankingDepth " + IN_rankingDepth +
					                 " -rankingField " + IN_rankingField);
		}
		
		// Checks run in argument order, so only the first null argument is reported.
		if (IN_categoryId == null) {
			String errorMessage = idm+"categoryId input value is null";
			MilevoLog.logError(this, errorMessage);
			throw new IWException(errorMessage, 111001);
		}
		if (IN_rankingType == null) {
			String errorMessage = idm+"rankingType input value is null";
			MilevoLog.logError(this, errorMessage);
			throw new IWException(errorMessage, 111001);
		}
		if (IN_rankingDepth == null) {
			String errorMessage = idm+"rankingDepth input value is null";
			MilevoLog.logError(this, errorMessage);
			throw new IWException(errorMessage, 111001);
		}
		if (IN_rankingField == null) {
			String errorMessage = idm+"rankingField input value is null";
			MilevoLog.logError(this, errorMessage);
			throw new IWException(errorMessage, 111001);
		}
			
		// Values are passed by position, so this order is the order in which the procedure
		// receives them.
		return retrieveRanking(new Object[] {
				IN_categoryId, 
				IN_rankingType,
				IN_rankingDepth,
				IN_rankingField
				});
	}
	
	  
	public Dictionary[] retrieveRanking (Object[] IN_values) throws IWException {
		
		String idm = "RankingAgent.retrieveRanking(Object[]) - ";
		
		if (isLoggingDebug()) {
			MilevoLog.logDebug(this, idm+" params are "+ServerUtil.parseObject(IN_values));
		}
		
		if (IN_values == null) {
			String errorMessage = idm+" input Object array is null";
			MilevoLog.logError(this, errorMessage);
			throw new IWException(errorMessage, 111000);
		}
		  
		try {
			
			Object[] outputParameters = super.executeProcedure((String) getProcedureMap().get(
					RETRIEVERANKINGPROCEDUREKEY), 
					IN_values);
				
			checkProcedureError(outputParameters, this);

			// The first output parameter holds the rows, and any other output parameters are not
			// returned.
			Dictionary[] result = (Dictionary[]) outputParameters[0];
            return result;
		  
		} catch (IWException ex) {
			// IWException is rethrown as is, so it keeps its own code instead of being wrapped in
			// a 111000 error.
			throw ex;
		} catch (Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm+ex.getMessage(), 111000, ex);
		}
	}
	
	/*
	 * Utility methods 
	 */
	/**
	 *
	 * @return la lista dei gruppi di ranking
	 * @throws IWException
	 */
	public Dictionary[] getRankingGroupsList() 
													throws IWException {
		// Takes no arguments because the RVW name is fixed by RANKING_GROUPS_RVW_NAME.
		return getRVWList(RANKING_GROUPS_RVW_NAME);
	}
	
	/**
	 * 
	 * @param rvwName
	 * @return le righe della RVW indicata
	 * @throws IWException
	 */
	protected Dictionary[] getRVWList (String rvwName) throws IWException {
		
		String idm = "StockAnagAgent.getRVWList(String) - ";
		
		if (isLoggingDebug()) {
			MilevoLog.logDebug(this, idm + " param is " + rvwName);
		}
		try {
			// Errors other than IWException from rvwGenericCall are logged and rewrapped with code
			// 111000 and the idm prefix.
			return rvwGenericCall(rvwName);
		} catch (IWException ex) {
			throw ex;
		} catch (Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm+ex.getMessage(),111000, ex);
		}
	}
	
}
