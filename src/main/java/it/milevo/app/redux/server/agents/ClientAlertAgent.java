/*
 * Reads and updates a customer's alert channels through stored procedures run by the inherited
 * executeProcedure. Each method resolves the real procedure name by looking up one of the constant
 * keys in getProcedureMap(), then builds a positional parameter array and runs the call. After
 * that it passes the raw result to checkProcedureError before reading anything. Row data is taken
 * from the first element of the result as an array of Dictionary rows.
 */
package it.milevo.app.redux.server.agents;

import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.IWException;

import java.util.Dictionary;

/**
 * Agente che gestisce gli alert sui canali del cliente
 */
public class ClientAlertAgent extends BaseAgent {

	/**
	 * These strings are keys into the procedure map, not the procedure names themselves, so a
	 * missing map entry passes null to executeProcedure.
	 */
	final String CUR_ALERT_CHANNEL = "CUR_ALERT_CHANNEL";
	final String PR_ADD_UPD_EXEC_ALERT = "PR_ADD_UPD_EXEC_ALERT";
	final String PR_CUSTOMER_EXECUTIONS_ALERT = "PR_CUSTOMER_EXECUTIONS_ALERT";
	
	public ClientAlertAgent()
	{		
	}	
	
	public Dictionary [] getChannelAlerts(String customerId) throws IWException
	{
		Object[] procParams = null;
		Object [] dbResult = null;
			
			
		try {
						
			procParams = new Object[1]; // nr parametri della procedura
			procParams[0] = customerId;

			String procedureName=CUR_ALERT_CHANNEL;
					
			// chiamo la procedura		
			dbResult = executeProcedure((String) this.getProcedureMap().get(procedureName), procParams);
					
		} catch (IWException iwe) {
			// IWException is rethrown unchanged and unlogged; only other exceptions are logged and
			// wrapped.
			throw iwe;
		} catch (Exception ex) {
			MilevoLog.logError(this, ex.getMessage());
			// Any other failure becomes IWException code 111000 with the original exception kept
			// as its cause.
			throw new IWException("Eccezione nel chiamare la procedura", 111000, ex);
		}
		
				
		// controllo se la procedura ha avuto problemi
		try {
			// Only the error check is logged here before rethrowing, so callers should not log it
			// again.
			checkProcedureError(dbResult);
		} catch (IWException iwe) {
			MilevoLog.logError(this, iwe);
			throw iwe;
		}
				
		// Returns the rows exactly as the procedure produced them, which may be null or empty.
		return (Dictionary[]) dbResult[0];	
	}
	
	
	public String getCustomerChannelAlerts(String customerId) throws IWException
	{
		Object[] procParams = null;
		Object [] dbResult = null;
			
			
		try {
						
			procParams = new Object[1]; // nr parametri della procedura
			procParams[0] = customerId;

			String procedureName=PR_CUSTOMER_EXECUTIONS_ALERT;
					
			// chiamo la procedura		
			dbResult = executeProcedure((String) this.getProcedureMap().get(procedureName), procParams);
					
		} catch (IWException iwe) {
			throw iwe;
		} catch (Exception ex) {
			MilevoLog.logError(this, ex.getMessage());
			throw new IWException("Eccezione nel chiamare la procedura", 111000, ex);
		}
		
				
		// controllo se la procedura ha avuto problemi
		try {
			checkProcedureError(dbResult);
		} catch (IWException iwe) {
			MilevoLog.logError(this, iwe);
			throw iwe;
		}
		
		Dictionary [] dictionary =  (Dictionary[]) dbResult[0];
		// Defaults to an empty string, so zero rows or a null first row yield "" rather than null.
		String res = "";
		if (dictionary!=null && dictionary.length>0 && dictionary[0]!=null)
			res =  (String) dictionary[0].get("CHANNELS");
				
		return res;	
	}
	
	public Dictionary getCustomerChannelAlerts2(String customerId) throws IWException
	{
		Object[] procParams = null;
		Object [] dbResult = null;
			
			
		try {
						
			procParams = new Object[1]; // nr parametri della procedura
			procParams[0] = customerId;

			String procedureName=PR_CUSTOMER_EXECUTIONS_ALERT;
					
			// chiamo la procedura		
			dbResult = executeProcedure((String) this.getProcedureMap().get(procedureName), procParams);
					
		} catch (IWException iwe) {
			throw iwe;
		} catch (Exception ex) {
			MilevoLog.logError(this, ex.getMessage());
			throw new IWException("Eccezione nel chiamare la procedura", 111000, ex);
		}
		
				
		// controllo se la procedura ha avuto problemi
		try {
			checkProcedureError(dbResult);
		} catch (IWException iwe) {
			MilevoLog.logError(this, iwe);
			throw iwe;
		}
		
		// Unlike the String variant, no rows gives null, and the whole first row is returned
		// instead of just CHANNELS.
		Dictionary res = null;
		Dictionary [] dictionary =  (Dictionary[]) dbResult[0];
		if (dictionary!=null && dictionary.length>0 && dictionary[0]!=null)
			res = dictionary[0];
				
		return res;	
	}
	
	public void addUpdChannelAlerts(String customerId, String channel,
			String flag) throws IWException
	{
		Object[] procParams = null;
		Object [] dbResult = null;
			
			
		try {
						
			// Parameter order must match the procedure's signature: customer, channel, flag.
			procParams = new Object[3]; // nr parametri della procedura
			procParams[0] = customerId;
			procParams[1] = channel;
			procParams[2] = flag;

			String procedureName=PR_ADD_UPD_EXEC_ALERT;
					
			// chiamo la procedura		
			dbResult = executeProcedure((String) this.getProcedureMap().get(procedureName), procParams);
					
		} catch (IWException iwe) {
			throw iwe;
		} catch (Exception ex) {
			MilevoLog.logError(this, ex.getMessage());
			throw new IWException("Eccezione nel chiamare la procedura", 111000, ex);
		}
		
				
		// controllo se la procedura ha avuto problemi
		try {
			// Nothing from the result is returned; the call only needs to pass the error check.
			checkProcedureError(dbResult);
		} catch (IWException iwe) {
			MilevoLog.logError(this, iwe);
			throw iwe;
		}
	}
	
}
