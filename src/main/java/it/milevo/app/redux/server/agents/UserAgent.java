/*
 * Runs the login, logout, user-info and OTP steps against database stored procedures, and for
 * migrated users against the middle-tier services. Most methods share one path: look up a
 * procedure name in getProcedureMap() by key, pass a positional Object[] of inputs to
 * executeProcedure, run checkProcedureError on the outputs, then copy the non-null outputs by
 * index into a Hashtable under OUT_ keys. The login and OTP methods first call infoUtenzaMigrata
 * to read the user's migration state, which picks the OAM_ procedure keys or the
 * middleTierServices calls. middleTierServices must be set before any migrated-user path runs, and
 * indexInfoPkg caches one query result for the life of the agent.
 */
package it.milevo.app.redux.server.agents;

import it.milevo.app.redux.server.city.MiddleTierServices;
import it.milevo.app.redux.server.jsonobjects.GetAliasRsaResponse;
import it.milevo.app.redux.server.jsonobjects.PrepareDispositiveResponse;
import it.milevo.app.redux.server.jsonobjects.VerificaCodiceDispositivoResponse;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.net.app.IWDynamoServlet;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;

public class UserAgent extends BaseAgent {

	//////////////////////////////////////////////////////////////////////
	//Constants
	//////////////////////////////////////////////////////////////////////

	//MappedProcedures Keys

	final String CUSTOMER_ID_LOGIN_PROCEDURE = "CUSTOMER_ID_LOGIN_PROCEDURE";
	final String TRADING_LOGIN_PROCEDURE = "TRADING_LOGIN_PROCEDURE";
	final String TRADING_RE_LOGIN_PROCEDURE = "TRADING_RE_LOGIN_PROCEDURE";
	final String TRADING_LOGOUT_PROCEDURE = "TRADING_LOGOUT_PROCEDURE";
	final String GETUSERXTRAINFOKEY = "GETUSERXTRAINFO";
	final String SETUSERXTRAINFOKEY = "SETUSERXTRAINFO";
	final String CALL_CENTER_RETRIEVE_LOGIN_INFOS = "CALL_CENTER_RETRIEVE_LOGIN_INFOS";
	final String GET_USER_EXTERNAL_PF_INFO = "GETUSEREXTPFINFO";
	final String INFO_PKG_PROCEDURE = "INFO_PKG_PROCEDURE";
	final String LOG_DB_PERFORMANCE = "LOG_DB_PERFORMANCE";
	final String CREATE_OTP = "CREATE_OTP";
	final String CHECK_OTP = "CHECK_OTP";
	final String SAVEACCCONFLINTKEY = "SAVEACCCONFLINTKEY";
	final String LOGIN_D4 = "LOGIN_D4";



	/**
	 * Name passed to rvwGenericCall by getIndexInfoPkg; the result is cached in indexInfoPkg.
	 */
	private final String INDEX_INFO_PKG      = "IndexInfoPkgRVW";
	
	
	/**
	 * Used by the migrated-user branches of yoLogin, yoLoginDelega, createOtp and checkOtp, and by
	 * checkDigitalCode and getAliasRsa. It must be injected through the setter before those paths
	 * run, because they call it without a null check.
	 */
	private MiddleTierServices middleTierServices;
	
    /**
     * Cache for getIndexInfoPkg. It stays null until a call returns a non-null array, so a null
     * result from rvwGenericCall makes the next call query again.
     */
    private Dictionary indexInfoPkg[];
	
    
    
	
	public MiddleTierServices getMiddleTierServices() {
		return middleTierServices;
	}

	public void setMiddleTierServices(MiddleTierServices middleTierServices) {
		this.middleTierServices = middleTierServices;
	}

	///////////////////////////////////////////////////////
	// IW specific 
	///////////////////////////////////////////////////////

//--------------------------------
	public Dictionary yoLogin(String username, String password, String ccId, String ipAddress, boolean isReconnection) throws IWException {
		// Same login with no service code: cod_sevizio is passed as null to the login procedure.
		return yoLogin(username, password, ccId, ipAddress, isReconnection, null);
	}
	
//--------------------------------
	
	/**
	 * Recupera tutti i dati relativi all'utente.
	 * 
	 * @param pUsername
	 * @param pIdAccesso
	 * @return
	 * @throws IWException
	 */
	public Object[] infoUtenzaMigrata(String pUsername, Long pIdAccesso) throws IWException {	
		// Exactly one of the two lookup values is normally set: yoLogin and yoLoginDelega pass
		// only a username, and createOtp and checkOtp pass only an access id. The returned outputs
		// are read by position in the callers: [0] is the migration state, [5] the username, [9]
		// the ndg and [11] the phone number.
		Object[] theInputValues = new Object[] { pUsername, pIdAccesso};
		String procedureName = null;
		Object[] rv = null;
		
		try {
			procedureName = (String) getProcedureMap().get("OAM_INFO_UTENZA_MIGRATA_PROCEDURE");
			rv = this.executeProcedure(procedureName, theInputValues);
		}
		catch(IWException iwe) {
			// IWExceptions are passed on unchanged. Any other failure is wrapped with code 111000,
			// and the message includes the procedure name and the inputs so the failing call can
			// be identified.
			throw iwe;
		}
		catch (Exception ex) {
			MilevoLog.logError(this, ex.getMessage());
			throw new IWException("Eccezione nel chiamare la procedura " + procedureName + " con " + Arrays.toString(theInputValues), 111000, ex);
		}
		
		//check delle eccezioni sul database
		try  {
			checkProcedureError(rv);
		}
		catch (IWException iwe) {
			MilevoLog.logError(this, iwe);
			throw iwe;
		}

		// The second-to-last output is treated as a status code, and only the string "0" is
		// accepted. For example, a 12-element result needs rv[10].toString() to be "0". A null
		// result, one with fewer than 2 elements, or a null status also throws 111000, and that
		// message includes every output value.
		if (rv == null || rv.length < 2 || rv[rv.length-2] == null || !"0".equals(rv[rv.length-2].toString()) ) {
			throw new IWException("Errore nella risposta della procedura " + procedureName + ": " + Arrays.toString(theInputValues) + " -> " + Arrays.toString(rv), 111000);
		}
		
		return rv;
	}

	
	/**
	 * Checks the migration state first, then picks one of four procedure keys from migrated and
	 * isReconnection. It runs that procedure and returns the non-null outputs. The procedure must
	 * return at least 10 outputs, because indices up to 9 are read.
	 */
	public Dictionary yoLogin(String username, String password, String ccId, String ipAddress, boolean isReconnection, String cod_sevizio) throws IWException {
		MilevoLog.logDebug(this, "username: " + username + " == password: xxxxxxx  == ccId: " + ccId + " isReconnection: " + isReconnection + " cod_sevizio: " + cod_sevizio);
		Object[] rv = null;
		String procedureName = null;
		// The comparison uses element 0 of the infoUtenzaMigrata result. Users in forced migration
		// are refused with code 667060 before any login procedure runs.
		if ("MIGRA_FORZATO".equals(infoUtenzaMigrata(username, null)[0])) {
			//questo stato corrisponde alla migrazione forzata sul nuovo portale dei clienti
			MilevoLog.logError(this, "Utente in stato MIGRA_FORZATO");
			throw new IWException("Utente in stato MIGRA_FORZATO", 667060);
		}
		// Only the exact state "MIGRATO" switches to the OAM_ procedure keys; every other state
		// uses the classic keys.
		boolean migrato = "MIGRATO".equals(infoUtenzaMigrata(username, null)[0]);
		try {
			Object[] theInputValues = new Object[] { username, password, ccId, ipAddress, cod_sevizio};
			String key;
			if (migrato) {
				
				long callId=0;
				try {
					// A null or non-numeric ccId makes parseLong throw. The exception is swallowed
					// and callId stays 0.
					callId = Long.parseLong(ccId);
				}catch (Exception e) {
					//ignore
				}
				
				// callId only decides which informational message is logged. The procedure key
				// below is the same whether or not ccId parsed.
				if (callId==0) {
				
					if (middleTierServices.isWithoutLogin()) {
						MilevoLog.logInfo(this, "no login LDAP - streaming");
					}else {
						MilevoLog.logInfo(this, "BypassMiddleTier");
					}
				}
				// Example: a migrated user with isReconnection false resolves
				// "OAM_TRADING_LOGIN_PROCEDURE" through the procedure map.
				key = (isReconnection ? "OAM_TRADING_RE_LOGIN_PROCEDURE" : "OAM_TRADING_LOGIN_PROCEDURE");
			}
			else {
				key = (isReconnection ? "TRADING_RE_LOGIN_PROCEDURE" : "TRADING_LOGIN_PROCEDURE");
			}
			procedureName = (String) getProcedureMap().get(key);
			//effettuo il login sul database
			MilevoLog.logInfo(this,"UserAgent.yoLogin - call SP:" + procedureName);
			// The inputs are positional: username, password, ccId, ipAddress, service code. They
			// must match the parameter order of the mapped procedure.
			rv = this.executeProcedure(procedureName, theInputValues);
		}
		catch(IWException iwe) {
			MilevoLog.logInfo(this, "IWException :  "+ iwe.getMessage());
			throw iwe;
		}
		catch (Exception ex) {
			MilevoLog.logError(this, ex.getMessage());
			throw new IWException("Eccezione nel chiamare la procedura " + procedureName, 111000, ex);
		}
		//check delle eccezioni sul database
		try  {
			MilevoLog.logInfo(this,"dbResult :  "+ rv.toString());
			// Database-reported errors surface here as an IWException, which is logged and
			// rethrown, so the output mapping below only runs on success.
			checkProcedureError(rv);
		}
		catch (IWException iwe) {
			MilevoLog.logError(this, "IWException nella chiamata:"+iwe);
			throw iwe;
		}
		
		MilevoLog.logDebug(this, "Procedura chiamata: [" + procedureName + "]");

		// The output layout is fixed by position: 0 and 1 are ids, 2 to 4 are push filters, 5 is
		// multilogin, 7 is the MiFID expiry and 9 is the group type. Indices 6 and 8 are not read.
		Object push_filter = rv[2];
		Object book_push_filter = rv[3];
		Object book_plus_push_filter = rv[4];
		Object multilogin = rv[5];
		Object scadenzaMifid=rv[7];
		Object tipo_gruppo = rv[9];

		
		// Every put is guarded because Hashtable throws NullPointerException on null values. An
		// absent output therefore means a missing key, never a null entry.
		Dictionary result = new Hashtable();
		if (rv[0]!=null) result.put("OUT_ID_REFERENCE", rv[0]);
        if (rv[1]!=null) result.put("OUT_ID_CLIENT", rv[1]);
        if (push_filter!=null)result.put("OUT_PUSH_FILTER",push_filter);
        if (book_push_filter!=null)	result.put("OUT_BOOK_PUSH_FILTER",book_push_filter);
        // Only a String[] value is exposed for the book-plus filter. Any other type is dropped
        // silently, and the instanceof test already excludes null.
        if (book_plus_push_filter!=null && book_plus_push_filter instanceof String[])	result.put("OUT_BOOK_PLUS_PUSH_FILTER",book_plus_push_filter);
        if (multilogin!=null) result.put("OUT_MULTIPLE_LOGIN", multilogin);
        if (scadenzaMifid!=null) result.put("OUT_SCADENZA_MIFID", scadenzaMifid);
        if (tipo_gruppo!=null) result.put("OUT_TIPO_GRUPPO", tipo_gruppo);
        return result;
	}
	
	
	/**
	 * Follows the same flow as yoLogin, but the migration state is read for the delegating user.
	 * The inputs are delegate customer id, delegating username and account, service code, IP
	 * address and a trailing null. ccId is not sent to the procedure; it only affects logging.
	 */
	public Dictionary yoLoginDelega(String customerIdDelegato, String usernameDelegante, String ccDelegante, String ccId, String ipAddress, boolean isReconnection, String cod_sevizio) throws IWException {
		 MilevoLog.logDebug(this, "username: " + usernameDelegante + " == password: xxxxxxx  == ccId: " + ccId + " isReconnection: " + isReconnection + " cod_sevizio: " + cod_sevizio);
		 String procedureName = null;
		 if ("MIGRA_FORZATO".equals(infoUtenzaMigrata(usernameDelegante, null)[0])) {
		   //questo stato corrisponde alla migrazione forzata sul nuovo portale dei clienti
		   MilevoLog.logError(this, "Utente in stato MIGRA_FORZATO");
		   throw new IWException("Utente in stato MIGRA_FORZATO", 667060);
		 }
		 boolean migrato = "MIGRATO".equals(infoUtenzaMigrata(usernameDelegante, null)[0]);
		 Object[] rv;
			try {
				Object[] theInputValues = new Object[] {customerIdDelegato,usernameDelegante,ccDelegante,cod_sevizio, ipAddress,null};
				String key;
				if (migrato) {
					long callId=0;
					try {
						callId = Long.parseLong(ccId);
					}catch (Exception e) {
						//ignore
					}
					if (callId==0) {						
						if (middleTierServices.isWithoutLogin()) {
							MilevoLog.logInfo(this, "no login LDAP - streaming");
						}else {
							MilevoLog.logInfo(this, "BypassMiddleTier");
						}
					}
					// Reconnections use the same RE_LOGIN keys as yoLogin. Only first logins use
					// the DELEGA procedures.
					key = (isReconnection ? "OAM_TRADING_RE_LOGIN_PROCEDURE" : "OAM_TRADING_LOGIN_DELEGA_PROCEDURE");
				}
				else {
					key = (isReconnection ? "TRADING_RE_LOGIN_PROCEDURE" : "TRADING_LOGIN_DELEGA_PROCEDURE");
				}
				procedureName = (String) getProcedureMap().get(key);
				//effettuo il login sul database
				MilevoLog.logInfo(this,"UserAgent.yoLogin - call SP:" + procedureName);
				rv = this.executeProcedure(procedureName, theInputValues);
			}
		 catch(IWException iwe) {
			 MilevoLog.logInfo(this, "IWException :  "+ iwe.getMessage());
			 throw iwe;
		 }
		 catch (Exception ex) {
			 MilevoLog.logError(this, ex.getMessage());
			 throw new IWException("Eccezione nel chiamare la procedura " + procedureName, 111000, ex);
		 }
		 	//check delle eccezioni sul database
			try  {
				MilevoLog.logInfo(this,"dbResult :  "+ Arrays.toString(rv));
				checkProcedureError(rv);
			}
			catch (IWException iwe) {
				MilevoLog.logError(this, "IWException nella chiamata:"+iwe);
				throw iwe;
			}
			MilevoLog.logDebug(this, "Procedura chiamata: [" + procedureName + "]");
		
			Object pushFilter = rv[2];
			Object bookPushFilter = rv[3];
			Object bookPlusPushFilter = rv[4];
			Object multilogin = rv[5];
			Object scadenzaMifid=rv[7];
			Object tipoGruppo = rv[9];
		
			Dictionary result = new Hashtable();	
			if (rv[0]!=null) {
				result.put("OUT_ID_REFERENCE", rv[0]);
			}
			if (rv[1]!=null) {
				result.put("OUT_ID_CLIENT", rv[1]);
			}
			if (pushFilter!=null) {
				result.put("OUT_PUSH_FILTER",pushFilter);
			}
			if (bookPushFilter!=null) {
				result.put("OUT_BOOK_PUSH_FILTER",bookPushFilter);
			}
			// Unlike yoLogin, the book-plus filter is copied here whatever its type, as long as it
			// is non-null.
			if (bookPlusPushFilter!=null) {
				result.put("OUT_BOOK_PLUS_PUSH_FILTER",bookPlusPushFilter);
			}
			if (multilogin!=null) {
				result.put("OUT_MULTIPLE_LOGIN", multilogin);
			}
			if (scadenzaMifid!=null) {
				result.put("OUT_SCADENZA_MIFID", scadenzaMifid);
			}
			if (tipoGruppo!=null) {
				result.put("OUT_TIPO_GRUPPO", tipoGruppo);
			}
			return result;		
     }
//-------------------------------
	public Dictionary infoLogin(String externalId, String ccId, String ipAddress, boolean isReconnection) throws IWException {
		MilevoLog.logDebug(this, "externalId: " + externalId + " == ccId: " + ccId + " isReconnection: " + isReconnection);
		Object[] rv;
		try {
			Object[] theInputValues = new Object[] {externalId, ccId, ipAddress};
			String key = (isReconnection ? "INFO_RE_LOGIN_PROCEDURE" : "INFO_LOGIN_PROCEDURE");
			rv = this.executeProcedure((String) getProcedureMap().get(key), theInputValues);
		}
		catch(IWException iwe) {
			throw iwe;
		}
		catch (Exception ex) {
			MilevoLog.logError(this, ex.getMessage());
			// Unlike yoLogin, this wrapped error does not name the procedure.
			throw new IWException("Eccezione nel chiamare la procedura", 111000, ex);
		}

		//check delle eccezioni sul database
		try  {
			checkProcedureError(rv);
		}
		catch (IWException iwe) {
			MilevoLog.logError(this, iwe);
			throw iwe;
		}

		Object push_filter = rv[2];
		Object book_push_filter = rv[3];
		Object book_plus_push_filter = rv[4];
		Object multilogin = rv[5];
		
		Dictionary result = new Hashtable();
		if (rv[0]!=null) result.put("OUT_ID_REFERENCE", rv[0]);
        if (rv[1]!=null) result.put("OUT_ID_CLIENT", rv[1]);
        if (push_filter!=null) result.put("OUT_PUSH_FILTER",push_filter);
        if (book_push_filter!=null)	result.put("OUT_BOOK_PUSH_FILTER",book_push_filter);
        if (book_plus_push_filter!=null && book_plus_push_filter instanceof String[]) {
        	result.put("OUT_BOOK_PLUS_PUSH_FILTER",book_plus_push_filter);
        }
        if (multilogin!=null) result.put("OUT_MULTIPLE_LOGIN", multilogin);
        return result;

	}

//--------------------------------
	public Dictionary adminLogin(String userId, String adminId, String ipAddress, boolean isReconnection) throws IWException {
		MilevoLog.logDebug(this, "userId: " + userId + " == adminId: " + adminId + " isReconnection: " + isReconnection);
		Object[] rv;
		try {
			Object[] theInputValues = new Object[] {userId, adminId, ipAddress};
			String key = (isReconnection ? "ADMIN_RE_LOGIN_PROCEDURE" : "ADMIN_LOGIN_PROCEDURE");
			rv = this.executeProcedure((String) getProcedureMap().get(key), theInputValues);
		}
		catch(IWException iwe) {
			throw iwe;
		}
		catch (Exception ex) {
			MilevoLog.logError(this, ex.getMessage());
			throw new IWException("Eccezione nel chiamare la procedura", 111000, ex);
		}

		//check delle eccezioni sul database
		 try  {
			checkProcedureError(rv);
		 }
		 catch (IWException iwe) {
			MilevoLog.logError(this, iwe);
			throw iwe;
		 }

		 Object push_filter = rv[2];
		 Object book_push_filter = rv[3];
		 Object book_plus_push_filter = rv[4];
		 Object multilogin = rv[5];

		 Dictionary result = new Hashtable();
		 if (rv[0]!=null) result.put("OUT_ID_REFERENCE", rv[0]);
		 if (rv[1]!=null) result.put("OUT_ID_CLIENT", rv[1]);
		 if (push_filter!=null)result.put("OUT_PUSH_FILTER",push_filter);
		 if (book_push_filter!=null)	result.put("OUT_BOOK_PUSH_FILTER",book_push_filter);
		 if (book_plus_push_filter!=null && book_plus_push_filter instanceof String[])	result.put("OUT_BOOK_PLUS_PUSH_FILTER",book_plus_push_filter);
		 if (multilogin!=null) result.put("OUT_MULTIPLE_LOGIN", multilogin);
		 return result;
	}

	/**
	 * Recupera le info di un online trading (username, password) in base alla call
	 * @param crmLoginId
	 * @return
	 */
	public Dictionary retrieveCCLoginInfos(long crmLoginId, String proveniance) throws IWException {
		MilevoLog.logDebug(this, "crmLoginId: " + crmLoginId + " == proveniance: " + proveniance);

		Object[] rv;

		try {
			Object[] theInputValues = new Object[] { new Long(crmLoginId), proveniance };
			rv = this.executeProcedure((String) getProcedureMap().get(CALL_CENTER_RETRIEVE_LOGIN_INFOS), theInputValues);
		}
		catch(IWException iwe) {
			throw iwe;
		}
		catch (Exception ex) {
			MilevoLog.logError(this, ex.getMessage());
			throw new IWException("Eccezione nel chiamare la procedura", 111000, ex);
		}
		
		//check delle eccezioni sul database
		try  {
			checkProcedureError(rv);
		}
		catch (IWException iwe) {
			MilevoLog.logError(this, iwe);
			throw iwe;
		}

		Dictionary result = new Hashtable();
		if (rv[0]!=null) result.put("OUT_CALL_ID", rv[0]);
        if (rv[1]!=null) result.put("OUT_ID_CLIENT", rv[1]);
        if (rv[2]!=null) result.put("OUT_USERNAME",rv[2]);
        if (rv[3]!=null)	result.put("OUT_PASSWORD",rv[3]);

        return result;
	}


//--------------------------------
    public Dictionary login(String username, String password, String ipAddress, boolean isReconnect) throws IWException {
	// Passes a null ccId, so for migrated users callId stays 0 and the "no
	// login"/"BypassMiddleTier" message is logged.
	Dictionary tmp = yoLogin(username, password, null, ipAddress, isReconnect);
	return tmp;
    }


//--------------------------------
    public Dictionary customerIdLogin(String customerId, String provenienza) throws IWException {
	Object[] rv;

	// The trimmed id replaces the parameter, so the procedure gets it without surrounding
	// whitespace. A null, empty or whitespace-only id fails with 111001 before any database call.
	if (customerId == null || (customerId = customerId.trim()).length() == 0) {
	    throw new IWException("Invalid customerId!", 111001);
	} else {
	    MilevoLog.logDebug("customerId: " + customerId, "- provenienza: " + provenienza);
	}

	try {
	    Object[] theInputValues = new Object[] {customerId, provenienza};
	    rv = this.executeProcedure((String) getProcedureMap().get("CUSTOMER_ID_LOGIN_PROCEDURE"), theInputValues);
	}
	catch(IWException iwe) {
	    throw iwe;
	}
	catch (Exception ex) {
	    MilevoLog.logError(this, ex.getMessage());
	    throw new IWException("Eccezione nel chiamare la procedura", 111000, ex);
	}

	//check delle eccezioni sul database
	try  {
	    checkProcedureError(rv);
	}
	catch (IWException iwe) {
	    MilevoLog.logError(this, iwe);
	    throw iwe;
	}

	// Outputs 0 to 4 follow the yoLogin layout, but here output 5 is the username and output 6 is
	// multilogin, so this mapping cannot be shared with the other login methods.
	Object push_filter = rv[2];
	Object book_push_filter = rv[3];
	Object book_plus_push_filter = rv[4];
	Dictionary result = new Hashtable();
	if (rv[0]!=null) result.put("OUT_ID_REFERENCE", rv[0]);
	if (rv[1]!=null) result.put("OUT_ID_CLIENT", rv[1]);
	if (push_filter!=null)result.put("OUT_PUSH_FILTER",push_filter);
	if (book_push_filter!=null)	result.put("OUT_BOOK_PUSH_FILTER",book_push_filter);
	if (book_plus_push_filter!=null && book_plus_push_filter instanceof String[])	result.put("OUT_BOOK_PLUS_PUSH_FILTER",book_plus_push_filter);
	if (rv[5]!=null)	result.put("OUT_USERNAME",rv[5]);
	if (rv[6]!=null)	result.put("OUT_MULTIPLE_LOGIN",rv[6]);
	return result;
    }


//--------------------------------
    public boolean logout(String customerId) throws IWException {
	MilevoLog.logDebug(this, "cutsomerId: " + customerId);
	Object[] rv;

	try {
	    Object[] theInputValues = new Object[] { customerId };
	    rv = this.executeProcedure((String) getProcedureMap().get("TRADING_LOGOUT_PROCEDURE"), theInputValues);
	}
	catch(IWException iwe) {
	    throw iwe;
	}
	catch (Exception ex) {
	    MilevoLog.logError(this, ex.getMessage());
	    throw new IWException("Eccezione nel chiamare la procedura", 111000, ex);
	}

	//check delle eccezioni sul database
	try  {
	    checkProcedureError(rv);
	}
	catch (IWException iwe) {
	    MilevoLog.logError(this, iwe);
	    throw iwe;
	}

	return true;
    }


    /**
     * Update delle info extra sull'utente
     * @param IN_customerId
     * @param IN_userXtraInfo
     * @throws IWException
     */
    public void setUserXtraInfo(String IN_customerId, Dictionary IN_userXtraInfo) throws IWException{
	String idm = "UserAgent.setUserXtraInfo(String, Dictionary)";
	if (this.isLoggingDebug()) {
	    MilevoLog.logDebug(this, new String(idm + " params are  - userXtraInfo " + IN_userXtraInfo ));
	}

	// Each required input is checked before the database is touched. A missing value fails with
	// code 111001, while procedure failures use 111000.
	if (IN_customerId == null) {
	    MilevoLog.logError(this, idm + "customerId input values is null");
	    throw new IWException(idm + "customerId input values is null", 111001);
	}
	if (IN_userXtraInfo == null) {
	    MilevoLog.logError(this, idm + "customerId input values is null");
	    throw new IWException(idm + "customerId input values is null", 111001);
	}
	// Both SUM_QT and CANC_QT must be present because they fill the second and third procedure
	// parameters in that order.
	if (IN_userXtraInfo.get("SUM_QT") == null) {
	    MilevoLog.logError(this, idm + "SUM_QT key not exists in Dicrionary userXtraInfo");
	    throw new IWException(idm + "SUM_QT key not exists in Dicrionary userXtraInfo", 111001);
	}

	if (IN_userXtraInfo.get("CANC_QT") == null) {
	    MilevoLog.logError(this, idm + "CANC_QT key not exists in Dicrionary userXtraInfo");
	    throw new IWException(idm + "CANC_QT key not exists in Dicrionary userXtraInfo", 111001);
	}

	try {
	    Object[] theInputValues = new Object[] { IN_customerId,
		     IN_userXtraInfo.get("SUM_QT"),
		     IN_userXtraInfo.get("CANC_QT")};
	    // The outputs are checked only for errors; nothing else is read from them.
	    Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(SETUSERXTRAINFOKEY), theInputValues);
	    BaseAgent.checkProcedureError(outputParameters, this);
	}
	catch (IWException ex) {
	    //rethrow exception...questa exception è già trasformata!!
	    throw ex;
	}
	catch (Exception ex) {
	    MilevoLog.logError(this, ex);
	    throw new IWException(idm + ex.getMessage(), 111000, ex);
	}

    }

//--------------------------------
    public Dictionary getUserXtraInfo(String IN_customerId) throws IWException{
	String idm = "UserAgent.getUserXtraInfo(String)";
	if (this.isLoggingDebug()) {
	    MilevoLog.logDebug(this, new String(idm + " params are  - customerId " + IN_customerId ));
	}

	if (IN_customerId == null) {
	    MilevoLog.logError(this, idm + "customerId input values is null");
	    throw new IWException(idm + "customerId input values is null", 111001);
	}

	try {
	    Object[] theInputValues = new Object[] { IN_customerId };
	    Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(GETUSERXTRAINFOKEY), theInputValues);
	    BaseAgent.checkProcedureError(outputParameters, this);

	    //IMPACCHETTAMENTO OUT PARAMETER Dictionary
	    Dictionary result = new Hashtable();
	    if (outputParameters[0]!=null) result.put("SUM_QT", outputParameters[0]);
	    if (outputParameters[1]!=null) result.put("CANC_QT", outputParameters[1]);
	    return result;
	}
	catch (IWException ex) {
	    //rethrow exception...questa exception è già trasformata!!
	    throw ex;
	}
	catch (Exception ex) {
	    MilevoLog.logError(this, ex);
	    throw new IWException(idm + ex.getMessage(), 111000, ex);
	}
    }


//--------------------------------
	public Object[] getUserExternalPfInfo(String IN_customerId) throws IWException {
	    Object[] result = null;
	    String idm = "UserAgent.getUserExternalPfInfo(String)";
	    if (this.isLoggingDebug()) {
	    	MilevoLog.logDebug(this, new String(idm + " params are  - customerId " + IN_customerId ));
	    }

	    if (IN_customerId == null) {
	    	MilevoLog.logError(this, idm + "customerId input values is null");
	    	throw new IWException(idm + "customerId input values is null", 111001);
	    }

	    try {
	    	Object[] theInputValues = new Object[] { IN_customerId };
	    	Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(GET_USER_EXTERNAL_PF_INFO), theInputValues);
	    	BaseAgent.checkProcedureError(outputParameters, this);

	    	//IMPACCHETTAMENTO OUT PARAMETER
	    	if (outputParameters[0]!=null) result = (Object[])outputParameters[0];
	    	if (result == null) {
	    		result = new String[0];
	    	}
	    	return result;
	    }
	    catch (IWException ex) {
	      	//rethrow exception...questa exception è già trasformata!!
	      	throw ex;
	    }
	    catch (Exception ex) {
	      	MilevoLog.logError(this, ex);
	      	throw new IWException(idm + ex.getMessage(), 111000, ex);
	    }
	}


//--------------------------------
	public Dictionary[] getInfoPkg(String IN_custumerId) throws IWException{
	    Object[] theInputValues = new Object[] { IN_custumerId };
	    Object[] rv = super.executeProcedure((String)getProcedureMap().get(INFO_PKG_PROCEDURE), theInputValues);
	    BaseAgent.checkProcedureError(rv,this);
	    if (rv[0] == null) return null;
	    Dictionary result[] = (Dictionary[])rv[0];
	    return result;
	}

//--------------------------------
	public void logDbPerformance(Object[] tokens) throws IWException{
		String codePos = "UserAgent.logDbPerformance";
		MilevoLog.logDebug(this, codePos);

		Object[] rv;

		try {
			rv = this.executeProcedure((String) getProcedureMap().get(LOG_DB_PERFORMANCE), tokens);
		}
		catch(IWException iwe) {
			throw iwe;
		}
		catch (Exception ex) {
			throw new IWException("Eccezione nel chiamare la procedura", 111000, ex);
		}

		//check delle eccezioni sul database
		try  {
			BaseAgent.checkProcedureError(rv);
		}
		catch (IWException iwe) {
			throw iwe;
		}
	}

//--------------------------------
    public Dictionary yoLoginINV(String username, String password, String dominio, String ipAddress, boolean isReconnection) throws IWException{
	String codePos = "UserAgent.yoLoginINV ";
	MilevoLog.logDebug(this, codePos + " username: " + username + " == password: xxxxxxx  == dominio: " + dominio + " isReconnection: " + isReconnection);
	Object[] rv;

	try {
	    Object[] theInputValues = new Object[] { username, password, dominio, null, ipAddress };
	    String key = (isReconnection ? "INV_RE_LOGIN_PROCEDURE" : "INV_LOGIN_PROCEDURE");
	    rv = this.executeProcedure((String) getProcedureMap().get(key), theInputValues);
	}
	catch(IWException iwe) {
	    throw iwe;
	}
	catch (Exception ex) {
	    MilevoLog.logError(this, ex.getMessage());
	    throw new IWException("Eccezione nel chiamare la procedura", 111000, ex);
	}

	//check delle eccezioni sul database
	try  {
	    checkProcedureError(rv);
	}
	catch (IWException iwe) {
	    MilevoLog.logError(this, iwe);
	    throw iwe;
	}

	Object push_filter = rv[2];
	Object book_push_filter = rv[3];
	Object book_plus_push_filter = rv[4];
	Object multilogin = rv[5];

	Dictionary result = new Hashtable();
	if (rv[0]!=null) result.put("OUT_ID_REFERENCE", rv[0]);
	if (rv[1]!=null) result.put("OUT_ID_CLIENT", rv[1]);
	if (push_filter!=null) result.put("OUT_PUSH_FILTER",push_filter);
	if (book_push_filter!=null)	result.put("OUT_BOOK_PUSH_FILTER",book_push_filter);
	if (book_plus_push_filter!=null && book_plus_push_filter instanceof String[]) {
		result.put("OUT_BOOK_PLUS_PUSH_FILTER",book_plus_push_filter);
	}

	if (multilogin!=null) result.put("OUT_MULTIPLE_LOGIN", multilogin);
	return result;
    }

//--------------------------------
    public Dictionary infoLoginINV(String externalId, String ipAddress, boolean isReconnection) throws IWException{
		String codePos = "UserAgent.infoLoginINV ";
		MilevoLog.logDebug(this, codePos + " externalId: " + externalId + " isReconnection: " + isReconnection);
		Object[] rv;

		try {
			Object[] theInputValues = new Object[] { externalId, null, ipAddress };
			String key = (isReconnection ? "INV_STR_RE_LOGIN_PROCEDURE" : "INV_STR_LOGIN_PROCEDURE");
			rv = this.executeProcedure((String) getProcedureMap().get(key), theInputValues);
		}
		catch(IWException iwe) {
			throw iwe;
		}
		catch (Exception ex) {
			MilevoLog.logError(this, ex.getMessage());
			throw new IWException("Eccezione nel chiamare la procedura", 111000, ex);
		}

		//check delle eccezioni sul database
		try  {
			checkProcedureError(rv);
		}
		catch (IWException iwe) {
			MilevoLog.logError(this, iwe);
			throw iwe;
		}

		Object push_filter = rv[2];
		Object book_push_filter = rv[3];
		Object book_plus_push_filter = rv[4];
		Object multilogin = rv[5];

		Dictionary result = new Hashtable();
		if (rv[0]!=null) result.put("OUT_ID_REFERENCE", rv[0]);
		if (rv[1]!=null) result.put("OUT_ID_CLIENT", rv[1]);
		if (push_filter!=null) result.put("OUT_PUSH_FILTER",push_filter);
		if (book_push_filter!=null)	result.put("OUT_BOOK_PUSH_FILTER",book_push_filter);
		if (book_plus_push_filter!=null && book_plus_push_filter instanceof String[])	result.put("OUT_BOOK_PLUS_PUSH_FILTER",book_plus_push_filter);
		if (multilogin!=null) result.put("OUT_MULTIPLE_LOGIN", multilogin);
		return result;
	}

    /**
     * Method che effettua la creazione dell'OTP
     *
     * @param ndgSingolo
     * @param idAccesso
     * @param lunghezza
     * @param servizio
     * @param chiaveOperazione
     * @param aliasRsa
     * @return OtpData
     * @throws IWException
     */
    public OtpData createOtp(String ndgSingolo, Number idAccesso, Number lunghezza, String servizio, String chiaveOperazione, String aliasRsa) throws IWException{
	String codePos = "UserAgent.createOtp ";
	Object[] infoUtenzaMigrata = this.infoUtenzaMigrata(null, idAccesso.longValue());
	boolean migrato = "MIGRATO".equals(infoUtenzaMigrata[0]);
	String username = (String)infoUtenzaMigrata[5];
	MilevoLog.logDebug(this, codePos + "ndgSingolo: " + ndgSingolo + ", idAccesso: " + idAccesso
			+ ", lunghezza: " + lunghezza + ", servizio: " + servizio
			+ ", chiaveOperazione: " + chiaveOperazione);
	if (migrato) {
	    	// The IP, the username from output 5 and the phone number from output 11 of
	    	// infoUtenzaMigrata are sent with service code "9"; checkOtp uses the same code for
	    	// verification.
	    	String ipAddress = IWDynamoServlet.getCallingIP();
		String cell = infoUtenzaMigrata[11].toString();
		PrepareDispositiveResponse prepareDispositiveResponse = middleTierServices.callPrepareDispositive(false,ipAddress, username, "9", ndgSingolo, aliasRsa, cell);
		if (!"true".equals(prepareDispositiveResponse.getEsito().getEsito())) {
		    logError("errore nel PrepareDispositive");
		    return null;
		}
		String otp = prepareDispositiveResponse.getOtp();
		if (otp == null || "".equals(otp)) {
		    logError("errore nel PrepareDispositive: otp="+otp);
		    return null;
		}

		// The OTP from the response is only tested for presence. The returned OtpData has an empty
		// code plus the isOtpe flag and the session and transaction ids that checkOtp needs later.
		String otpPart = "";
		return new OtpData(
				   otpPart,
				   prepareDispositiveResponse.getIsOtpe(),
				   prepareDispositiveResponse.getSessionId(),
				   prepareDispositiveResponse.getTransactionId());
	}
	Object[] rv;
	try {
	    Object[] theInputValues = new Object[] { ndgSingolo, idAccesso, lunghezza, servizio, chiaveOperazione};
	    rv = this.executeProcedure((String) getProcedureMap().get(CREATE_OTP), theInputValues);
	} catch (IWException iwe) {
	    throw iwe;
	} catch (Exception ex) {
	    MilevoLog.logError(this, ex.getMessage());
	    throw new IWException("Eccezione nel chiamare la procedura", 111000, ex);
	}
	//check delle eccezioni sul database
	try  {
	    BaseAgent.checkProcedureError(rv, this);
	} catch (IWException iwe) {
	    MilevoLog.logError(this, iwe);
	    throw iwe;
	}
	return rv[0] == null ? null : new OtpData((String)rv[0]);
    }


    /**
     * Method che effettua il controllo dell'OTP
     *
     * @param ndgSingolo
     * @param idAccesso
     * @param servizio
     * @param chiaveOperazione
     * @param otp
     * @param otpData
     * @param aliasRsa
     * @return
     * @throws IWException
     */
    public boolean checkOtp(String ndgSingolo, Number idAccesso, String servizio, String chiaveOperazione, String otp, OtpData otpData, String aliasRsa) throws IWException {
	String codePos = "UserAgent.checkOtp ";
	Object[] infoUtenzaMigrata = this.infoUtenzaMigrata(null, idAccesso.longValue());
	boolean migrato = "MIGRATO".equals(infoUtenzaMigrata[0]);
	String username = (String)infoUtenzaMigrata[5];
	MilevoLog.logDebug(this, codePos + "ndgSingolo: " + ndgSingolo + ", idAccesso: " + idAccesso + ", servizio: " + servizio + ", chiaveOperazione: " + chiaveOperazione
			+ ", otp: xxxxxxx");
	if (migrato) {
	    String ipAddress = IWDynamoServlet.getCallingIP();
	    // Dashes are stripped before verification, so "123-456" is sent as "123456".
	    VerificaCodiceDispositivoResponse verificaCodiceDispositivoResponse = middleTierServices.callVerificaCodiceDispositivo(ipAddress, username, aliasRsa, "9", otp.replace("-", ""), otpData.getIsOtpe(), otpData.getSessionId(), otpData.getTransactionId());
	    return "true".equals(verificaCodiceDispositivoResponse.getEsito().getEsito());
	}
	Object[] rv;
	try {
	    Object[] theInputValues = new Object[] { ndgSingolo, idAccesso, servizio, chiaveOperazione, otp};
	    rv = this.executeProcedure((String) getProcedureMap().get(CHECK_OTP), theInputValues);
	} catch (IWException iwe) {
	    throw iwe;
	} catch (Exception ex) {
	    MilevoLog.logError(this, ex.getMessage());
	    throw new IWException("Eccezione nel chiamare la procedura", 111000, ex);
	}
	//check delle eccezioni sul database
	try  {
	    BaseAgent.checkProcedureError(rv, this);
	} catch (IWException iwe) {
	    MilevoLog.logError(this, iwe);
	    throw iwe;
	}
	return true;
    }


    /**
     * Salva il cliente e l'utente tramite la procedura mappata su SAVEACCCONFLINTKEY
     * @param IN_customerId
     * @param IN_userId
     * @throws IWException
     */
    public void saveAccConflInt(String IN_customerId, String IN_userId) throws IWException{
	String idm = "UserAgent.saveAccConflInt(String, String)";
	if (this.isLoggingDebug()) {
	    MilevoLog.logDebug(this, new String(idm + " params are: IN_customerId - " + IN_customerId + " - IN_userId " + IN_userId));
	}

	if (IN_customerId == null) {
	    MilevoLog.logError(this, idm + "customerId input values is null");
	    throw new IWException(idm + "customerId input values is null", 111001);
	}
	if (IN_userId == null) {
	    MilevoLog.logError(this, idm + "userId input values is null");
	    throw new IWException(idm + "userId input values is null", 111001);
	}

	try {
	    Object[] theInputValues = new Object[] { IN_customerId, IN_userId, null };
	    Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(SAVEACCCONFLINTKEY), theInputValues);
	    BaseAgent.checkProcedureError(outputParameters, this);
	}
	catch (IWException ex) {
	    //rethrow exception...questa exception è già trasformata!!
	    throw ex;
	}
	catch (Exception ex) {
	    MilevoLog.logError(this, ex);
	    throw new IWException(idm + ex.getMessage(), 111000, ex);
	}

    }


	/**
	 * Runs the prepare-and-verify pair in one call with service code "1" and the first flag true,
	 * unlike createOtp's "9" and false. infoUtenzaMigrata must be an infoUtenzaMigrata result,
	 * because index 9 gives the ndg and index 11 the phone number.
	 */
	public boolean checkDigitalCode(String ipAddress, String username, String passcode , String aliasRsa, Object[] infoUtenzaMigrata) {
		String ndgSingolo = infoUtenzaMigrata[9].toString();
		String cell = infoUtenzaMigrata[11].toString();
		PrepareDispositiveResponse prepareDispositiveResponse = middleTierServices.callPrepareDispositive(true, ipAddress, username, "1", ndgSingolo, aliasRsa, cell);
		// A failed prepare returns false without calling the verification service.
		if (!"true".equals(prepareDispositiveResponse.getEsito().getEsito())) {
			logError("errore nel PrepareDispositive");
			return false;
		}
		
		// l'otp non viene utilizzato per il challenge
		
		VerificaCodiceDispositivoResponse verificaCodiceDispositivoResponse = middleTierServices.callVerificaCodiceDispositivo(ipAddress, username, aliasRsa, "1", passcode, prepareDispositiveResponse.getIsOtpe(), prepareDispositiveResponse.getSessionId(), prepareDispositiveResponse.getTransactionId());
			    
		return "true".equals(verificaCodiceDispositivoResponse.getEsito().getEsito());
	}

	/**
	 * chiama il servizio getAliasRsa e restituisce l'aliasRsa
	 * @param ipAddress
	 * @param idAccesso
	 * @return
	 */
	public String getAliasRsa(String ipAddress, Long idAccesso) {
        // Returns the alias only when the esito is the string "true", otherwise null. Callers pass
        // the result on as aliasRsa to createOtp, checkOtp or checkDigitalCode.
        GetAliasRsaResponse aliasRsaResponse = middleTierServices.callGetAliasRsa(ipAddress, idAccesso);
        
		if (!"true".equals(aliasRsaResponse.getEsito().getEsito())) {
			logError("errore nella chiamata a getAliasRsa");
			return null;
		}
		return aliasRsaResponse.getAliasRSA();
	}

	 //--------------------------------
	 public Dictionary[] getIndexInfoPkg() throws IWException{
		Dictionary results[] = null;
	    	String idm = "UserAgent.getIndexInfoPkg() -";
		// The query runs only while the cache is empty. Once it holds a non-null array, every
		// later call returns that same array without a database call.
		if (indexInfoPkg == null) {
			try {
			    results = rvwGenericCall(INDEX_INFO_PKG);
			}
			catch (IWException ex) {
			  //rethrow exception...questa exception è già trasformata!!
			  throw ex;
			}
			catch (Exception ex) {
			  MilevoLog.logError(this, ex);
			  throw new IWException(idm + ex.getMessage(), 111000, ex);
			}
		    indexInfoPkg = results;
		}
	    return indexInfoPkg;
	}


	/**
	 * Calls the procedure by its literal name rather than through getProcedureMap(). Returns the
	 * whole output array when output 0 is non-null, otherwise null.
	 */
	public Object[] getLoginD4(String in_username,String in_userD4) throws IWException  {
		
		Object[]  rv = null;
		
		Object[] theInputValues = new Object[] { in_username,in_userD4 };
		LoggingService.getDefaultLogger().logInfo(this, "executeProcedure->PR_OPERATOR_LOGIN_D4");
		rv = super.executeProcedure("PKG_TR_LOGIN.PR_OPERATOR_LOGIN_D4", theInputValues);

		BaseAgent.checkProcedureError(rv, this);

		//IMPACCHETTAMENTO OUT PARAMETER
		if (rv[0]==null) {
			rv=null;
		}
		return rv;
	}

}
