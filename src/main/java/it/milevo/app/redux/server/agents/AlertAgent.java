/*
 * Every public method goes through call, which resolves the procedure name and runs it. Failures
 * always leave call as IWException: an IWException keeps its own code, and any other exception is
 * logged and wrapped with code 111000. Only waitAlert reads the result, reducing the three OUT
 * values of the wait to a name/message pair or to null.
 */
package it.milevo.app.redux.server.agents;

import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.IWException;

/**
 * Agente degli alert del database (DBMS_ALERT): registra gli alert, attende il primo che scatta
 * e li rimuove tutti. Le procedure si leggono dalla procedureMap (chiavi REGISTERALERT,
 * WAITANYALERT, REMOVEALLALERT); senza chiave si usano quelle di DBMS_ALERT.
 * Gli alert appartengono alla sessione del db: registrazione e attesa devono passare per la stessa
 * connessione (StandAloneStoredProceduresUtil), e l'attesa la tiene occupata fino al timeout.
 */
public class AlertAgent extends BaseAgent {

	private final String REGISTERALERT = "REGISTERALERT";
	private final String WAITANYALERT = "WAITANYALERT";
	private final String REMOVEALLALERT = "REMOVEALLALERT";

	/**
	 * Registra l'interesse della sessione per l'alert indicato.
	 */
	public void registerAlert(String IN_alertName) throws IWException {
		// A null name fails with code 111001 before any database round trip.
		if (IN_alertName == null) {
			throw new IWException("AlertAgent.registerAlert - alertName is null", 111001);
		}
		call(REGISTERALERT, "DBMS_ALERT.REGISTER", new Object[] { IN_alertName });
	}

	/**
	 * Attende al piu' IN_timeout secondi il primo alert registrato che scatta.
	 *
	 * @return {nome alert, messaggio (contesto)} oppure null se il tempo scade
	 */
	public Object[] waitAlert(Integer IN_timeout) throws IWException {
		// WAITANY(name OUT, message OUT, status OUT, timeout IN): status 0 = alert, 1 = timeout
		Object[] dbResult = call(WAITANYALERT, "DBMS_ALERT.WAITANY", new Object[] { IN_timeout });
		// A result that is null, has fewer than three values, or has a status that is not the
		// number 0 all count as a timeout. For example, {name, msg, 1} gives null.
		if (dbResult == null || dbResult.length < 3 || !(dbResult[2] instanceof Number)
				|| ((Number) dbResult[2]).intValue() != 0) {
			return null;
		}
		// Only name and message go back to the caller, since the status is already known to be 0
		// here.
		return new Object[] { dbResult[0], dbResult[1] };
	}

	/**
	 * Rimuove tutti gli alert registrati dalla sessione.
	 */
	public void removeAllAlert() throws IWException {
		call(REMOVEALLALERT, "DBMS_ALERT.REMOVEALL", new Object[0]);
	}

	private Object[] call(String procedureKey, String defaultProcedure, Object[] procParams) throws IWException {
		try {
			return executeProcedure(getProcedureMap().getProperty(procedureKey, defaultProcedure), procParams);
		} catch (IWException iwe) {
			throw iwe;
		} catch (Exception ex) {
			MilevoLog.logError(this, ex.getMessage());
			throw new IWException("Eccezione nel chiamare la procedura", 111000, ex);
		}
	}
}
