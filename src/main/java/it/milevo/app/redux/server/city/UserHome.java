/*
 * Holds one user's server-side login state and routes that user's requests to the user, account
 * and client-alert agents. Every login variant calls a backend agent and passes the result
 * Dictionary to handleLoginResult. That method sets logged, caches the customer id, external id,
 * market filters, group type and MiFID expiry, marks the CityTripSession as ghost in most cases,
 * and registers the session. Later data methods default to the cached customerId, usually call
 * checkAccess first, and map backend IWExceptions through transformBackEndExceptions. A second
 * login throws until logout or invalidate clears logged. The trade and portfolio checks depend on
 * getAllAccountsMulti having run first, and the passcode and OTP paths share one RSA alias cached
 * per access id.
 */
package it.milevo.app.redux.server.city;

import it.milevo.app.redux.server.agents.AccountAgent;
import it.milevo.app.redux.server.agents.ClientAlertAgent;
import it.milevo.app.redux.server.agents.UserAgent;
import it.milevo.app.redux.sharedobjects.AvailabilityInfo;
import it.milevo.app.redux.sharedobjects.AvailabilityMultiInfo;
import it.milevo.app.redux.sharedobjects.AvailabilitySummary;
import it.milevo.app.redux.sharedobjects.Message;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;
import it.iwbank.auth.passcode.Authenticator;
import it.iwbank.auth.passcode.bean.AuthResult;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class UserHome extends HomesFoundations {

	// default settings...
	String defaultProvenance;

	// personal settings...
	String provenance; 	// da dove e' arrivato il cliente
	
	// backend-homes
	UserAgent userAgent;
	AccountAgent accountAgent;
	ClientAlertAgent clientAlertAgent;

	/**
	 * Filled from OUT_ID_REFERENCE at login and nulled by logout_0. It is the default argument of
	 * every one-argument data method and the value that client-supplied customer ids are compared
	 * against.
	 */
	String customerId;
	/**
	 * Only customerIdLogin sets this, to the id the caller gave together with its provenance.
	 */
	String provenanceCustomerId;
	/**
	 * Filled from OUT_ID_CLIENT at login. logout_0 does not clear it, so it keeps the last value
	 * after logout.
	 */
	String externalId;
	/**
	 * Passed to userAgent.infoLogin by loginByExternalId_0. This class only reads it.
	 */
	String callCenterId;
	String userName; // visibilità molto limitata, solo x debugging!
	
	/**
	 * handleLoginResult sets this to true when OUT_FLAG_TUNING is missing or "1", and nothing here
	 * sets it back to false, so it stays true for this instance across later logins. It gates
	 * writePerfomanceLog.
	 */
	boolean userTunningEnable=false;
	/**
	 * Copied into each PerformanceWriter, which only logs a warning per written line when this is
	 * true.
	 */
	boolean logToDbEnabled = false;
	String serverName;
	
	/**
	 * Must be set before any login succeeds, because handleLoginResult ends with initializeUser,
	 * which calls register() on it without a null check.
	 */
	CityTripSession cityTripSession;
	
	/**
	 * Push filters copied from the login result and re-exposed by getUserInfo. Each may be null
	 * when the backend omits it.
	 */
	String [] blockedMarkets;
	String [] bookBlockedMarkets;
	String [] bookPlusBlockedMarkets;
	String tipoGruppo;
	
	Dictionary clientUserInfos;
	/**
	 * Set by setClientSysInfo and only logged and returned here.
	 */
	Dictionary clientSysInfo;
	/**
	 * Cache filled by getSaldoInizioGG and keyed by account string alone. It is created on the
	 * first non-null backend value, and logout_0 does not clear it.
	 */
	Dictionary saldiInizioGG;

	/**
	 * getAllAccountsMulti fills both arrays. checkTradeAccount and checkPortfolioAccount throw
	 * while they are still null.
	 */
	Dictionary [] tradeAccounts;
	Dictionary [] portfolioAccounts;
	
	/**
	 * Comma-separated channel list. setAuthenticatorPath splits it into authChannels.
	 */
	String authenticatorPath;
	/**
	 * The passcode check uses authChannelsNew when statoChiaveVerisignNew trims to
	 * STATO_CHIAVE_VERISIGN_NEW_ATTIVA, and authChannels otherwise.
	 */
	String [] authChannels;
	String [] authChannelsNew;
	/**
	 * Created lazily by autologin unless setCipherPBE injects one first. Once set, it is reused
	 * for every decrypt.
	 */
	private it.milevo.util.PBECipher mPBECipher = null;
	
	/**
	 * Result of the last createOtp. checkOtp hands it back to the agent, so on this instance a
	 * createOtp must come before a checkOtp for it to be non-null.
	 */
	private it.milevo.app.redux.server.agents.OtpData
	otpData;
	/**
	 * findAliasRsa caches this alias together with idAcc and reuses it when the same access id
	 * comes again.
	 */
	private String aliasRsa;

	/**
	 * Updated only when findAliasRsa gets a non-null alias, so a null alias forces another lookup
	 * on the next call.
	 */
	private Long idAcc;
	
	/**
	 * Taken from OUT_SCADENZA_MIFID at login and returned under SCADENZA_MIFID by getUserInfo.
	 */
	String dScadenzaMifid;
	
    private static SimpleDateFormat formatterDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");

	/**
	 * Returned as the third element of every login result array, so it must be set before login to
	 * reach the caller.
	 */
	protected String marketColumnId;

    /**
     * Compared with the trimmed statoChiaveVerisignNew to pick the alternate channel list.
     */
    private static String STATO_CHIAVE_VERISIGN_NEW_ATTIVA = "1";
    
	// OTP
	private final int OTP_LUNGHEZZA = 6;
	private final String OTP_SERVIZIO = "TG";
	private final String OTP_CHIAVE_OPERAZIONE = "TRADING_LOGIN";

	/**
	 * Every login method throws while this is true. handleLoginResult sets it to true as its first
	 * step, and logout_0 sets it to false.
	 */
	boolean logged = false;
	/**
	 * Only ever reset to false here. No shown path sets it to true.
	 */
	boolean callCenterLogged = false;
	    
	/**
	 * Returns the logged.
	 * @return boolean
	 */
	public boolean isLogged() {
		return logged;
	}

	/**
	 * Returns the callCenterLogged.
	 * @return boolean
	 */
	public boolean isCallCenterLogged() {
		return callCenterLogged;
	}


    // ******************************************************************************************************
    // *** Login Methods
    // **************************************************************************************************'
    
	public String [] reLogin( String username, String password, String callId ) throws IWException {
		// Reconnection skips the passcode step entirely, so null passcode and key-state arguments
		// are acceptable here.
		return yoLogin( username, password, callId, null, null, null, null,true );
	}

	public String [] login( String username, String password, String callId, String passcode, String ndgSingolo, String checkChiaveStato, String statoChiaveVerisignNew ) throws IWException {
		return login(username, password, callId, passcode, ndgSingolo, checkChiaveStato, statoChiaveVerisignNew, null);
	}

	/**
	 * Fresh login (isReconnection false). cod_servizio is forwarded to the backend login
	 * untouched.
	 */
	public String [] login( String username, String password, String callId, String passcode, String ndgSingolo, String checkChiaveStato, String statoChiaveVerisignNew, String cod_servizio ) throws IWException {
		return yoLogin( username, password, callId, passcode, ndgSingolo, checkChiaveStato, statoChiaveVerisignNew, false, cod_servizio );
	}

    /**
     * Overload that supplies a null cod_servizio.
     */
    protected String [] yoLogin( String username, String password, String callCenterId, String passcode, String ndgSingolo, String checkChiaveStato, String statoChiaveVerisignNew, boolean isReconnection) throws IWException {
        return yoLogin(username, password, callCenterId, passcode, ndgSingolo, checkChiaveStato, statoChiaveVerisignNew, isReconnection, null);
    }
    
    /**
     * Order matters: guards, then the optional passcode or digital-code check, then the backend
     * login, then shared result handling. Any failure before the backend call throws, and the
     * account stays logged out.
     */
    protected String [] yoLogin( String username, String password, String callCenterId, String passcode, String ndgSingolo, String checkChiaveStato, String statoChiaveVerisignNew, boolean isReconnection, String cod_servizio ) throws IWException {
		logInfo("dentro yoLogin");
    	
    	// Read once up front because both checkDigitalCode and the backend login need the caller's
    	// IP.
    	String ipAddress = it.milevo.net.app.IWDynamoServlet.getCallingIP();
		if (userAgent==null)
			throw new IWException("Agent not Impostato",888002);
		if (logged)
			throw new IWException("Gia' Loggato! Eseguire la Logout prima!",888001);
    	// The second factor is checked only on a fresh login and only when checkChiaveStato trims
    	// to "1". In every other case the password alone reaches the backend.
    	if (!isReconnection) {
            if ((checkChiaveStato != null) && (checkChiaveStato.trim().equals("1"))) {
                // A null or whitespace-only passcode fails with the same code as a wrong passcode.
                if ((passcode == null) || (passcode.trim().length()==0)) {
                    throw new IWException("passcode errato", 888005);
                }
                // The shown code reads element 0 as the migration marker and element 6 as the
                // access id. A non-numeric element 6 makes Long.parseLong throw
                // NumberFormatException, which escapes without transformation.
                Object[] infoUtenzaMigrata = userAgent.infoUtenzaMigrata(username, null);
                if ("MIGRATO".equals(infoUtenzaMigrata[0])) {
                    Object idAccessoObj = infoUtenzaMigrata[6];
                    long idAccesso = Long.parseLong(idAccessoObj.toString());
                    // Refreshes aliasRsa for this access id before checkDigitalCode reads it.
                    findAliasRsa(idAccesso);
                    if (!userAgent.checkDigitalCode(ipAddress, username, passcode, aliasRsa, infoUtenzaMigrata)) {
                        throw new IWException("passcode errato", 888005);
                    }
                } else {
                    // Non-migrated users are checked through the passcode Authenticator. For
                    // example, statoChiaveVerisignNew " 1 " trims to "1" and selects
                    // authChannelsNew, while null or "0" selects authChannels.
                    String[] channels = null;
                    if ((statoChiaveVerisignNew != null) && (statoChiaveVerisignNew.trim().equals(STATO_CHIAVE_VERISIGN_NEW_ATTIVA))){
                        channels = authChannelsNew;
                    } else {
                        channels = authChannels;
                    }
                    if (isLoggingInfo()){
                        LoggingService.getDefaultLogger().logInfo(this, " yoLogin -  channels = " + it.milevo.util.DataTools.arrayToString(channels));
                    }
                    Authenticator auth = new Authenticator();
                    // A null AuthResult and any result code other than the success value both end
                    // in the same 888005 error, so callers cannot tell them apart.
                    AuthResult authResult = auth.autenticate(channels, 1, ndgSingolo, passcode);
                    if (authResult == null) {
                        throw new IWException("passcode errato", 888005);
                    }
                    int resOpPasscode = authResult.getResult();
                    // 2 = autenticazione riuscita
                    if (resOpPasscode != 2) {
                        throw new IWException("passcode errato", 888005);
                    }
                }
            }
    	}
		Dictionary loginResult;
		try {
			// Backend errors are logged, then converted by transformBackEndExceptions before they
			// are rethrown.
			loginResult = userAgent.yoLogin(username, password, callCenterId, ipAddress, isReconnection, cod_servizio);
		} catch (IWException e) {
			logError("UserHome.yoLogin - IWException:"+e);
			throw transformBackEndExceptions(e);
		}
		// forceMultipleLogin is false and the username is known, so the ghost-session choice can
		// consult multipleLoginAllowed.
		return handleLoginResult(loginResult, false, username);
	}

	public String [] loginByExternalId(String externalId) throws IWException {
		return loginByExternalId_0(externalId, false);
    }

	public String [] reLoginByExternalId(String externalId) throws IWException {
		return loginByExternalId_0(externalId, true);
	}
        
	/**
	 * No passcode step. The external id, callCenterId and caller IP go straight to
	 * userAgent.infoLogin.
	 */
	public String [] loginByExternalId_0(String externalId, boolean isReconnection) throws IWException {
		if (userAgent==null)
			throw new IWException("Agent not Impostato",888002);
    	if (logged)
    		throw new IWException("Gia' Loggato! Eseguire la Logout prima!",888001);
    	
    	String ip = it.milevo.net.app.IWDynamoServlet.getCallingIP();
    	Dictionary loginResult;
    	try {
    		loginResult = userAgent.infoLogin(externalId, callCenterId, ip, isReconnection);
    	} catch (IWException e){
    		throw transformBackEndExceptions(e);
    	}
    	// Set only after the backend call succeeded, because a failure leaves through the throw
    	// above. The null username means that, unless the result carries OUT_MULTIPLE_LOGIN "1",
    	// the ghost flag is set without asking multipleLoginAllowed.
    	provenance="INV";
    	return handleLoginResult(loginResult, false, null);
    }
    
    public String [] adminReLogin( String userId, String adminId ) throws IWException {
       return adminLogin_0( userId, adminId, true );
    }

	public String [] adminLogin(String userId, String adminId) throws IWException {
	    return adminLogin_0( userId, adminId, false );
    }
    
	/**
	 * Same guard, backend and result sequence as the external-id login, but it uses
	 * userAgent.adminLogin with both ids.
	 */
	public String [] adminLogin_0(String userId, String adminId, boolean isReconnection) throws IWException {
		if (userAgent==null)
			throw new IWException("Agent not Impostato",888002);
    	if (logged)
    		throw new IWException("Gia' Loggato! Eseguire la Logout prima!",888001);
    	
    	String ip = it.milevo.net.app.IWDynamoServlet.getCallingIP();
    	Dictionary loginResult;
    	try {
    		loginResult = userAgent.adminLogin(userId, adminId, ip, isReconnection);
    	} catch (IWException e){
    		throw transformBackEndExceptions(e);
    	}
      	provenance="INV";
       	return handleLoginResult(loginResult, false, null);
    }
    
	public String [] customerIdLogin(String customerId) throws IWException {
		return customerIdLogin(customerId, null);
	}    
	
	/**
	 * A null provenienza is replaced by defaultProvenance before any guard runs, so the backend
	 * always receives one.
	 */
	public String [] customerIdLogin(String customerIdProvenienza, String provenienza) throws IWException {
		if (provenienza == null)
			provenienza = defaultProvenance;    	
		if (userAgent==null)
			throw new IWException("Agent not Impostato",888002);
    	if (logged)
    		throw new IWException("Gia' Loggato! Eseguire la Logout prima!",888001);
    	
        Dictionary loginResult;

        try {
        	loginResult = userAgent.customerIdLogin(customerIdProvenienza, provenienza);
        } catch (IWException e) {
        	throw transformBackEndExceptions(e);
        }

        
        // Provenance fields are stored only after the backend accepted the login.
        provenance=provenienza;
        provenanceCustomerId=customerIdProvenienza;
        // The username comes from the backend result, not from the caller.
        String username = (String)loginResult.get("OUT_USERNAME");
        // forceMultipleLogin true sends control to the branch that always marks the session as
        // ghost.
        return handleLoginResult(loginResult, true, username);
    }

    /**
     * Shared tail of every login. It copies the backend's OUT_* values into fields, decides the
     * ghost flag, registers the session and returns the id array.
     */
    private String [] handleLoginResult(Dictionary loginResult, boolean forceMultipleLogin, String username) throws IWException {
    	// logged is set before the fields are read, so an exception later in this method still
    	// leaves the instance logged, and the next login attempt needs a logout first.
    	logged =true;
    	customerId = (String)loginResult.get("OUT_ID_REFERENCE");
        externalId = (String)loginResult.get("OUT_ID_CLIENT");
    	// Plain casts. A value of another type throws ClassCastException here, and a missing key
    	// leaves the field null.
    	blockedMarkets	    = (String [])loginResult.get("OUT_PUSH_FILTER");
    	bookBlockedMarkets	= (String [])loginResult.get("OUT_BOOK_PUSH_FILTER");
    	bookPlusBlockedMarkets	= (String [])loginResult.get("OUT_BOOK_PLUS_PUSH_FILTER");
    	
    	// Flag di Tuning sugli utenti
    	String tunningEnable = (String)loginResult.get("OUT_FLAG_TUNING");
    	// Missing or "1" turns tuning on. Any other value leaves the previous setting unchanged.
    	if( tunningEnable == null ||tunningEnable.equals("1")){
    		userTunningEnable = true;
    	}
    	
    	//tipogruppo
    	tipoGruppo = (String)loginResult.get("OUT_TIPO_GRUPPO");
    	dScadenzaMifid = (String)loginResult.get("OUT_SCADENZA_MIFID");

    	// The ghost flag stays unset only when multiple login is not forced, OUT_MULTIPLE_LOGIN is
    	// not "1", the username is non-null and multipleLoginAllowed returns false. Example:
    	// force=false, flag null, username "u" with the monitor returning true gives ghost=true.
    	if( cityTripSession != null ) {
    		String dummy = (String)loginResult.get("OUT_MULTIPLE_LOGIN");
    		
    		if( !forceMultipleLogin && (dummy == null || !dummy.equals("1")) ) { 
    			if( username == null || multipleLoginAllowed(username) )
    				cityTripSession.setGhostSession( true );
    		}
    		else {
    			cityTripSession.setGhostSession( true );    			
    		}
    		
    	}
    	
    	userName=username;
    	
    	// Fixed layout: [0] customer id, [1] external id, [2] marketColumnId.
    	String result[]= new String[3];
    	result[0]=customerId;
    	result[1]=externalId;
    	result[2]=marketColumnId;
    	
    	logInfo("result[0]=this.customerId:"+customerId);
    	logInfo("result[1]=this.externalId;:"+externalId) ;
    	logInfo("result[2]=this.marketColumnId:"+marketColumnId);
    	
    	// Runs last so the session is registered only after all login fields are in place.
    	initializeUser();
    	return result;
    	
	}

	/**
	 * Decrypts idreq into "customerId|timestamp|cookie", rejects timestamps older than five
	 * minutes, and returns {customerId, cookie}. It does not change logged or any other field. For
	 * example, a timestamp four minutes old passes and one six minutes old throws. A future
	 * timestamp is not rejected, because only before() is tested.
	 */
	public String[] autologin(String idreq) throws IWException {
		LoggingService.getDefaultLogger().logInfo(this, "Requested autologin ["+idreq+"]");
		String clearInfo = null;
		try {
			if (mPBECipher==null)
				mPBECipher=new it.milevo.util.PBECipher();
			clearInfo = mPBECipher.decrypt(idreq);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IWException("Error with DesEncrypter!");
		}
		LoggingService.getDefaultLogger().logInfo(this, "Decrypted autologin");
		String customerId = null;
		String cookie = null;
		try {
			// split takes a regex, hence the escaped pipe. Tokens after the third are ignored.
			String tokens[] = clearInfo.split("\\|");
			if( tokens.length < 3 )
				throw new IWException("Malformed IDREQ!");
			customerId = tokens[0];
			long timestamp = Long.parseLong(tokens[1]);
			cookie = tokens[2];

			Date loginDate = new Date(timestamp);
			long atleast = System.currentTimeMillis() - (5 * 60 * 1000); /* 5 minuti fa... */
			Date checkDate = new Date(atleast);
			if (loginDate.before(checkDate))
				throw new IWException("Timestamp too old: "+tokens[1]+" vs "+atleast);
			

		}catch (Exception e) {
			e.printStackTrace();
			throw new IWException("Validation Error: "+e.getMessage());
		}
		
		String toRet[] = new String[2];
		toRet[0] = customerId;
		toRet[1] = cookie;
		return toRet;
	}
    	
	/**
	 * Requires cityTripSession to be set and throws NullPointerException otherwise.
	 */
	public void initializeUser() throws IWException {
		cityTripSession.register();
	}
    	
	/**
	 * Uses defaultProvenance, which may be null if it was never configured.
	 */
	public String[] retrieveCCLoginInfos(long crmLoginId) throws IWException {
		return  retrieveCCLoginInfos(crmLoginId, defaultProvenance);
	}

    /**
     * Returns an String[] array of three element:
     * result[0] => Username
     * result[1] => Password
     * result[2] => Call Id
     */
	public String[] retrieveCCLoginInfos(long crmLoginId, String provenance) throws IWException {
		// Fetches stored call-center credentials for a later login call. It does not log in
		// itself, which is why it refuses to run while already logged.
		if (userAgent==null)
			throw new IWException("Agent not Impostato",888002);
		// Zero is treated as a missing id.
		if (crmLoginId==0)
			throw new IWException("Crm Login Id non puo' essere nullo!",888004);
    	if (logged)
    		throw new IWException("Gia' Loggato! Eseguire la Logout prima!",888001);
		
    	String username;
    	String password;
    	String callId;
		try {
			Dictionary loginResult = userAgent.retrieveCCLoginInfos(crmLoginId, provenance);
	    	username = (String)loginResult.get("OUT_USERNAME");
	    	password = (String)loginResult.get("OUT_PASSWORD");
	    	callId = (String)loginResult.get("OUT_CALL_ID");
		} catch (IWException e) {
			throw transformBackEndExceptions(e);
		}
		
        String result[] = new String[3];
    	result[0]=username;
    	result[1]=password;
    	result[2]=callId;

    	// Stored only after the backend call succeeded, so the login that follows sees this
    	// provenance.
    	this.provenance=provenance;

    	return result;
    	
    	
	}
    	
    
	/**
	 * checkAccess runs first. If logout_0 throws, the session is not invalidated, although
	 * logout_0 has already cleared the local login state.
	 */
	public boolean logout() throws IWException {
		checkAccess();
    	logout_0();
        cityTripSession.invalidate();
		return true;
	}
	
	
	/**
	 * Just a tidies-up call deleting all residual stuff related to this UserHome.
	 * NOTE: no exceptions is thrown to the caller, so it can be invoked by anyone (at least cityTrip Monitor...) 
	 * @return true if no exception occurs...
	 */
	public boolean invalidate() {
        try {
        	return logout_0();
		} catch (IWException e) {
			return false;
		}
    }
	
	/**
	 * Local state is cleared before the agent check and the backend call. Even when the agent is
	 * missing or the backend logout fails, the instance is already logged out locally and a new
	 * login is allowed.
	 */
	private boolean logout_0() throws IWException {
		if (!logged) {
			LoggingService.getDefaultLogger().logWarning(this, 
			"E' stato chiamato userHome.logout_0(), per una sessione non loggata! ");
			throw new IWException("Non loggato!",888003);
		}
		boolean result=false;
		logged=false;
		callCenterLogged=false;
		// customerId is saved first because it is nulled on the next line but still has to be sent
		// to the backend logout.
		String dummyCustomerId = customerId;  // to be used later on
		customerId = null;
		userName = null;
		
		if (userAgent==null){
			LoggingService.getDefaultLogger().logWarning(this, 
			"UserAgent non impostato/configurato in UserHome! ");
			throw new IWException("Agent not Impostato",888002);
		}
		try {
			result = userAgent.logout(dummyCustomerId);
		} catch (IWException e) {
			throw transformBackEndExceptions(e);
		}
		return result;
	}
    
	
	public AvailabilityInfo getAvailabilityInfo(String availabilityCod) throws IWException {
		// Uses the cached login customer id.
		return getAvailabilityInfo(customerId, availabilityCod);
	}
	
	/**
	 * Backend errors are transformed. The returned Dictionary is then wrapped in an
	 * AvailabilityInfo.
	 */
	public AvailabilityInfo getAvailabilityInfo(String customerId, String availabilityCod) throws IWException {
		if (userAgent==null || accountAgent==null)
			throw new IWException("Agent not Impostato",888002);
		checkAccess();
		Dictionary result = null;
		try {
			result = accountAgent.getAvailability(customerId, availabilityCod);
		}catch (IWException e) {
			throw transformBackEndExceptions(e);
		}
        // Any failure while building AvailabilityInfo is logged and replaced by the shared
        // SYSTEM_EXCEPTION.
        try{
            AvailabilityInfo availabilityInfo = new AvailabilityInfo(result);
			return availabilityInfo;
        }catch (Exception e) {
            internalLogError(e);
            throw IWException.SYSTEM_EXCEPTION;
        }
	}
	
	/**
	 * @param availabilityCod
	 * @return forex availability  
	 * @throws IWException
	 */
	public Dictionary getForexAvailabilityInfo(String availabilityCod) throws IWException {
		return getForexAvailabilityInfo(customerId, availabilityCod);
	}
	/**
	 * @param customerId
	 * @param availabilityCod
	 * @return forex availability  
	 * @throws IWException
	 */
	public Dictionary getForexAvailabilityInfo(String customerId, String availabilityCod) throws IWException {
		// Rejects with 888003 a customerId that differs from the one cached at login. The result
		// Dictionary is returned exactly as the agent built it.
		if (userAgent==null || accountAgent==null)
			throw new IWException("Agent not Impostato",888002);
		checkAccess();
		String customerId_Server = getCustomerId();
		if (!customerId_Server.equals(customerId))
			throw new IWException("check Server: customerId del client diverso da quello del Server", 888003);
		
		Dictionary result = null;
		try {
			result = accountAgent.getForexAvailability(customerId, availabilityCod);
		}catch (IWException e) {
			throw transformBackEndExceptions(e);
		}
		return result;
	}
    
	public AvailabilityMultiInfo[] getAvailabilityMultiInfo(String availabilityCod) throws IWException {
		return getAvailabilityMultiInfo(customerId, availabilityCod);
	}
	
	/**
	 * After the same id comparison, each Dictionary in OUT_AVAILABILITIES becomes one
	 * AvailabilityMultiInfo in the same order. A missing key or wrong type fails inside the try
	 * and becomes SYSTEM_EXCEPTION.
	 */
	public AvailabilityMultiInfo[] getAvailabilityMultiInfo(String customerId, String availabilityCod) throws IWException {
		if (userAgent==null || accountAgent==null)
			throw new IWException("Agent not Impostato",888002);
		checkAccess();
    	String customerIdServer = getCustomerId();	
    	if (!customerIdServer.equals(customerId))
    		throw new IWException("check Server: customerId del client "+customerId+" diverso da quello del Server " + customerIdServer, 888003);
		Dictionary result = null;
		try {
			result = accountAgent.getAvailabilityMulti(customerId, availabilityCod);
		}catch (IWException e) {
			throw transformBackEndExceptions(e);
		}
        try{
            if (isLoggingDebug()) internalLogDebug("OUT_AVAILABILITIES==>"+it.milevo.util.DataTools.arrayToString(result.get("OUT_AVAILABILITIES")));
            Dictionary [] availabilityDummy = (Dictionary [])result.get("OUT_AVAILABILITIES");
            AvailabilityMultiInfo [] availabilityMultiInfo= new AvailabilityMultiInfo[availabilityDummy.length];
            for (int i=0; i<availabilityMultiInfo.length;i++){
                availabilityMultiInfo[i]=new AvailabilityMultiInfo(availabilityDummy[i]);
                if (isLoggingDebug()) internalLogDebug("OUT_AVAILABILITIES ["+i+"]:"+availabilityMultiInfo[i]);
            }
			return availabilityMultiInfo;
        }catch (Exception e) {
            internalLogError(e);
            throw IWException.SYSTEM_EXCEPTION;
        }
	}

	public Dictionary[] getChannelAlerts() throws IWException {
		return getChannelAlerts(customerId);
	}

	/**
	 * These alert methods require only clientAlertAgent and call no checkAccess. Backend errors
	 * are transformed.
	 */
	public Dictionary[] getChannelAlerts(String customerId) throws IWException {
		if (clientAlertAgent==null)
			throw new IWException("Agent not Impostato",888002);
		Dictionary[] result = null;
		try {
			result = clientAlertAgent.getChannelAlerts(customerId);
		}catch (IWException e) {
			throw transformBackEndExceptions(e);
		}
		return result;
	}
	
	public String getCustomerChannelAlerts() throws IWException {
		return getCustomerChannelAlerts(customerId);
	}

	/**
	 * Same pass-through as getChannelAlerts, returning the agent's String.
	 */
	public String getCustomerChannelAlerts(String customerId) throws IWException {
		if (clientAlertAgent==null)
			throw new IWException("Agent not Impostato",888002);
		String result = null;
		try {
			result = clientAlertAgent.getCustomerChannelAlerts(customerId);
		}catch (IWException e) {
			throw transformBackEndExceptions(e);
		}
		return result;
	}
	
	/**
	 * Same pass-through, returning the agent's Dictionary form.
	 */
	public Dictionary getCustomerChannelAlerts2(String customerId) throws IWException {
		if (clientAlertAgent==null)
			throw new IWException("Agent not Impostato",888002);
		Dictionary result = null;
		try {
			result = clientAlertAgent.getCustomerChannelAlerts2(customerId);
		}catch (IWException e) {
			throw transformBackEndExceptions(e);
		}
		return result;
	}

	public void addUpdChannelAlerts(String channel, String flag) throws IWException {
		addUpdChannelAlerts(customerId, channel, flag);
	}
	
	/**
	 * Forwards the channel and flag unchanged. A successful call returns nothing.
	 */
	public void addUpdChannelAlerts(String customerId, String channel, String flag) throws IWException {
		if (clientAlertAgent==null)
			throw new IWException("Agent not Impostato",888002);
		try {
			clientAlertAgent.addUpdChannelAlerts(customerId, channel, flag);
		}catch (IWException e) {
			throw transformBackEndExceptions(e);
		}
	}
	
	public AvailabilitySummary[] getAvailabilitySummary(String availabilityCod) throws IWException {
		return getAvailabilitySummary(customerId, availabilityCod);
	}
	
	/**
	 * Same conversion as getAvailabilityMultiInfo, producing AvailabilitySummary items but without
	 * the customer-id comparison.
	 */
	public AvailabilitySummary[] getAvailabilitySummary(String customerId, String availabilityCod) throws IWException {
		if (userAgent==null || accountAgent==null)
			throw new IWException("Agent not Impostato",888002);
		checkAccess();
		Dictionary result = null;
		try {
			result = accountAgent.getAvailabilitySummary(customerId, availabilityCod);
		}catch (IWException e) {
			throw transformBackEndExceptions(e);
		}
        try{
            if (isLoggingDebug()) internalLogDebug("OUT_AVAILABILITIES==>"+it.milevo.util.DataTools.arrayToString(result.get("OUT_AVAILABILITIES")));
            Dictionary [] availabilityDummy = (Dictionary [])result.get("OUT_AVAILABILITIES");
            AvailabilitySummary [] availabilitySummaryArray= new AvailabilitySummary[availabilityDummy.length];
            for (int i=0; i<availabilitySummaryArray.length;i++){
                availabilitySummaryArray[i]=new AvailabilitySummary(availabilityDummy[i]);
                if (isLoggingDebug()) internalLogDebug("OUT_AVAILABILITIES ["+i+"]:"+availabilitySummaryArray[i]);
            }
			return availabilitySummaryArray;
        }catch (Exception e) {
            internalLogError(e);
            throw IWException.SYSTEM_EXCEPTION;
        }
	}
	
	public Dictionary getAllAccounts() throws IWException {
		return getAllAccounts(customerId);
	}
	
	/**
	 * The puts write back the same values under the same keys. Their casts are what check the
	 * array types, so a wrong type ends as SYSTEM_EXCEPTION.
	 */
	public Dictionary getAllAccounts(String customerId) throws IWException {
		if (userAgent==null || accountAgent==null)
			throw new IWException("Agent not Impostato",888002);
		checkAccess();
		Dictionary result = null;
		try {
			result = accountAgent.getAllAccounts(customerId);
		}catch (IWException e) {
			throw transformBackEndExceptions(e);
		}
        try{
            if (isLoggingDebug()) internalLogDebug("AVAILABILITY_CODS==>"+it.milevo.util.DataTools.arrayToString(result.get("AVAILABILITY_CODS")));
            if (isLoggingDebug()) internalLogDebug("CASH_ACCOUNTS==>"+it.milevo.util.DataTools.arrayToString(result.get("CASH_ACCOUNTS")));
            if (isLoggingDebug()) internalLogDebug("STOCK_ACCOUNTS==>"+it.milevo.util.DataTools.arrayToString(result.get("STOCK_ACCOUNTS")));
            if (isLoggingDebug()) internalLogDebug("PORTFOLIO_CODS==>"+it.milevo.util.DataTools.arrayToString(result.get("PORTFOLIO_CODS")));
            Dictionary [] cashAccounts= (Dictionary [])result.get("CASH_ACCOUNTS");
            Dictionary [] stockAccounts= (Dictionary [])result.get("STOCK_ACCOUNTS");
            if (isLoggingDebug()) for (int i=0;i<cashAccounts.length; i++) internalLogDebug("CASH ACCOUNT ["+i+"]:"+cashAccounts[i]);
            if (isLoggingDebug()) for (int i=0;i<stockAccounts.length; i++) internalLogDebug("STOCK ACCOUNT ["+i+"]:"+stockAccounts[i]);
			result.put("AVAILABILITY_CODS",  (String [])result.get("AVAILABILITY_CODS"));
			result.put("CASH_ACCOUNTS",cashAccounts);
			result.put("STOCK_ACCOUNTS",stockAccounts);
			result.put("PORTFOLIO_CODS",  (String [])result.get("PORTFOLIO_CODS"));
        }catch (Exception e) {
            internalLogError(e);
            throw IWException.SYSTEM_EXCEPTION;
        }
		if (isLoggingDebug()) internalLogDebug("result===>"+result);
		return result;
	}

	public Dictionary getAllAccountsMulti() throws IWException {
		return getAllAccountsMulti(customerId);
	}

	/**
	 * Fetches the account groups and the forex accounts in one guarded block. As a side effect it
	 * stores portfolioAccounts and tradeAccounts, which the check methods later depend on.
	 */
	public Dictionary getAllAccountsMulti(String customerId) throws IWException {
		if (userAgent==null || accountAgent==null)
			throw new IWException("Agent not Impostato",888002);
		checkAccess();
		Dictionary result = null;
		Dictionary[] forexAccountsDummy = null;
		try {
			result = accountAgent.getAllAccountsMulti(customerId);
			// recupero i conti valuta utenza
			forexAccountsDummy = accountAgent.getForexAccounts(customerId);
		}catch (IWException e) {
			throw transformBackEndExceptions(e);
		}
		try{
			if (isLoggingDebug()) internalLogDebug("AVAILABILITY_CODS==>"+it.milevo.util.DataTools.arrayToString(result.get("AVAILABILITY_CODS")));
			if (isLoggingDebug()) internalLogDebug("CASH_ACCOUNTS==>"+it.milevo.util.DataTools.arrayToString(result.get("CASH_ACCOUNTS")));
			if (isLoggingDebug()) internalLogDebug("STOCK_ACCOUNTS==>"+it.milevo.util.DataTools.arrayToString(result.get("STOCK_ACCOUNTS")));
			if (isLoggingDebug()) internalLogDebug("PORTFOLIO_CODS==>"+it.milevo.util.DataTools.arrayToString(result.get("PORTFOLIO_CODS")));
			if (isLoggingDebug()) internalLogDebug("TRADE_ACCOUNT_CODS==>"+it.milevo.util.DataTools.arrayToString(result.get("TRADE_ACCOUNT_CODS")));
			if (isLoggingDebug()) internalLogDebug("FOREX_ACCOUNT_CODS==>"+it.milevo.util.DataTools.arrayToString(forexAccountsDummy));
			
			Dictionary[] availabilityAccounts= (Dictionary [])result.get("AVAILABILITY_CODS");
			Dictionary[] cashAccounts= (Dictionary [])result.get("CASH_ACCOUNTS");
			Dictionary[] stockAccounts= (Dictionary [])result.get("STOCK_ACCOUNTS");
			// The fields are assigned before the loops and puts below, so a later failure in this
			// block can leave them updated while the call throws SYSTEM_EXCEPTION.
			portfolioAccounts = (Dictionary [])result.get("PORTFOLIO_CODS");
			tradeAccounts= (Dictionary [])result.get("TRADE_ACCOUNT_CODS");
			// Each forex Dictionary is reduced to its "CC" value. For example, two entries with CC
			// "A" and "B" give {"A","B"} under FOREX_ACCOUNT_CODS.
			String[] forexAccounts = new String[forexAccountsDummy.length];
			
			if (isLoggingDebug()) for (int i=0;i<availabilityAccounts.length; i++) internalLogDebug("AVAILABILITY ACCOUNT ["+i+"]:"+availabilityAccounts[i]);
			if (isLoggingDebug()) for (int i=0;i<cashAccounts.length; i++) internalLogDebug("CASH ACCOUNT ["+i+"]:"+cashAccounts[i]);
			if (isLoggingDebug()) for (int i=0;i<stockAccounts.length; i++) internalLogDebug("STOCK ACCOUNT ["+i+"]:"+stockAccounts[i]);
			if (isLoggingDebug()) for (int i=0;i<portfolioAccounts.length; i++) internalLogDebug("PORTFOLIO ACCOUNT ["+i+"]:"+portfolioAccounts[i]);
			if (isLoggingDebug()) for (int i=0;i<tradeAccounts.length; i++) internalLogDebug("TRADE ACCOUNT ["+i+"]:"+tradeAccounts[i]);
			for (int i=0;i<forexAccounts.length; i++){
				forexAccounts[i]=(String)forexAccountsDummy[i].get("CC");
				internalLogDebug("FOREX ACCOUNT ["+i+"]:"+forexAccounts[i]);
			}
			
			result.put("AVAILABILITY_CODS",  availabilityAccounts);
			result.put("CASH_ACCOUNTS",cashAccounts);
			result.put("STOCK_ACCOUNTS",stockAccounts);
			result.put("PORTFOLIO_CODS",  portfolioAccounts);
			result.put("TRADE_ACCOUNT_CODS",tradeAccounts);
			result.put("FOREX_ACCOUNT_CODS", forexAccounts);
		}catch (Exception e) {
			internalLogError(e);
			throw IWException.SYSTEM_EXCEPTION;
		}
		if (isLoggingDebug()) internalLogDebug("result===>"+result);
		return result;
	}

	public Dictionary getUserInfo() throws IWException {
		return getUserInfo(customerId);
	}
	
	/**
	 * Returns the agent's String unchanged after checkAccess. Backend errors are transformed.
	 */
	public String getInfoDelegato(String customerId) throws IWException {
		if (userAgent==null || accountAgent==null)
			throw new IWException("Agent not Impostato",888002);
		checkAccess();
		String result = null;
		try {
			result = accountAgent.getInfoDelegato(customerId);
		}catch (IWException e) {
			throw transformBackEndExceptions(e);
		}
		return result;
	}
    
	/**
	 * Unlike its neighbours, this lets agent IWExceptions through without
	 * transformBackEndExceptions.
	 */
	public Dictionary[] getDelegatiByIdUser(String externalId) throws IWException {
		if (userAgent==null || accountAgent==null){
            throw new IWException("Agent not Impostato",888002);
        }
		checkAccess();
		return accountAgent.getDelegatiByIdUser(externalId);
	}
        
	/**
	 * Adds login-time data to the backend Dictionary: blocked-market filters, TIPO_GRUPPO,
	 * PTT_FIRST_MESSAGE and SCADENZA_MIFID, each only when non-null.
	 */
	public Dictionary getUserInfo(String customerId) throws IWException {
		if (userAgent==null || accountAgent==null)
			throw new IWException("Agent not Impostato",888002);
		checkAccess();
		Dictionary result = null;
		try {
			result = accountAgent.getUserInfo(customerId);
		}catch (IWException e) {
			throw transformBackEndExceptions(e);
		}
		// A null backend result is replaced by an empty Hashtable only when at least one filter
		// array is present.
		if (result==null){
			if (blockedMarkets != null || bookBlockedMarkets !=null || bookPlusBlockedMarkets!=null){
				result = new Hashtable();
			}
		}
		if (blockedMarkets!=null)result.put("BLOCKED_MARKETS", blockedMarkets);
		if (bookBlockedMarkets!=null)result.put("BOOK_BLOCKED_MARKETS", bookBlockedMarkets);
		if (bookPlusBlockedMarkets!=null)result.put("BOOK_PLUS_BLOCKED_MARKETS", bookPlusBlockedMarkets);
		if (tipoGruppo!=null)result.put("TIPO_GRUPPO", tipoGruppo);
		
		// Active messages are added only when the session and its PTT home exist and
		// getActiveMessage returned non-null.
		if (cityTripSession!=null && cityTripSession.getPTTHome()!=null){
			Message [] activeMessage = cityTripSession.getPTTHome().getActiveMessage();
			if (activeMessage!=null)
				result.put("PTT_FIRST_MESSAGE", activeMessage);
		}
		
		if (dScadenzaMifid!=null)result.put("SCADENZA_MIFID", dScadenzaMifid);
		return result;
	}

    public Object[] getUserExternalPfInfo() throws IWException {
        return getUserExternalPfInfo(customerId);
    }

    /**
     * A null agent result becomes an empty String array, so callers never receive null from this
     * method.
     */
    public Object[] getUserExternalPfInfo(String customerId) throws IWException {
        if (userAgent == null) {throw new IWException("Agent non Impostato", 888002);}
        checkAccess();
        Object[] result = null;
        try {
            result = userAgent.getUserExternalPfInfo(customerId);
        } catch (IWException e) {
            throw transformBackEndExceptions(e);
        }
		if (result==null){result=new String[0];}
        return result;
    }

    /**
     * Always uses the cached login customerId. There is no overload that accepts another id.
     */
    public Dictionary getUserXtraInfo() throws IWException {
        if (userAgent == null) {throw new IWException("Agent non Impostato", 888002);}
        checkAccess();
		Dictionary result = null;
		try {
			result = userAgent.getUserXtraInfo(customerId);
		} catch (IWException e) {
			throw transformBackEndExceptions(e);
		}
        return result;
    }

    /**
     * Writes through the agent under the cached customerId.
     */
    public void setUserXtraInfo(Dictionary userXtraInfo) throws IWException {
        if (userAgent == null) {throw new IWException("Agent non Impostato", 888002);}
        checkAccess();
		try {
			userAgent.setUserXtraInfo(customerId, userXtraInfo);
		} catch (IWException e) {
			throw transformBackEndExceptions(e);
		}
    }
	
	public Number getSaldoInizioGG(String pAccount) throws IWException {
		return getSaldoInizioGG( customerId, pAccount ); 
	}

	/**
	 * Checks the in-memory map first and calls the backend only on a miss. Example: the first call
	 * for account X gets 100 from the backend and stores it, and the next call for X returns 100
	 * without a backend call. A null backend value is not stored, so it is retried every time.
	 */
	public Number getSaldoInizioGG(String customerId, String pAccount) throws IWException {
		if (userAgent==null || accountAgent==null)
			throw new IWException("Agent not Impostato",888002);
		checkAccess();
		if (isLoggingDebug()) internalLogDebug("UserHome.getSaldoInizioGG==> pAccount = " + pAccount);
		Number result = null; 
		// gia' in memoria
		if( saldiInizioGG != null ) {
			// The lookup uses pAccount alone. The customerId argument plays no part in the cache
			// key.
			result = ((Number) saldiInizioGG.get(pAccount));
		}

		if( result == null ) {
			try {
				result = accountAgent.getSaldoInizioGG(customerId, pAccount);
			} catch (IWException e) {
				throw transformBackEndExceptions(e);
			}
			if( result != null ) {
				if( saldiInizioGG == null ) saldiInizioGG=new Hashtable();
				saldiInizioGG.put(pAccount, result);
			}
		}
		if (isLoggingDebug()) internalLogDebug("result SALDO_INIZIO_GG==> "+result);
		return result; 
	}
    
    /**
     * Forwards both ids to the agent after checkAccess. Backend errors are transformed.
     */
    public void saveAccConflInt(String customerId, String userId) throws IWException {
        if (userAgent==null)
            throw new IWException("Agent non Impostato",888002);
        checkAccess();
       	try {
			userAgent.saveAccConflInt(customerId, userId);
		} catch (IWException e) {
			throw transformBackEndExceptions(e);
		}
    }
    
    /**
	 * Returns the userAgent.
	 * @return UserAgent
	 */
	public UserAgent getUserAgent() {
		return userAgent;
	}

	/**
	 * Sets the userAgent.
	 * @param userAgent The userAgent to set
	 */
	public void setUserAgent(UserAgent userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * Returns the clientAlertAgent.
	 * @return ClientAlertAgent
	 */
	public ClientAlertAgent getClientAlertAgent() {
		return clientAlertAgent;
	}

	/**
	 * Sets the clientAlertAgent.
	 * @param clientAlertAgent The clientAlertAgent to set
	 */
	public void setClientAlertAgent(ClientAlertAgent clientAlertAgent) {
		this.clientAlertAgent = clientAlertAgent;
	}

	/**
	 * Returns the accountAgent.
	 * @return AccountAgent
	 */
	public AccountAgent getAccountAgent() {
		return accountAgent;
	}

	/**
	 * Sets the accountAgent.
	 * @param accountAgent The accountAgent to set
	 */
	public void setAccountAgent(AccountAgent accountAgent) {
		this.accountAgent = accountAgent;
	}

	/**
	 * Returns the customerId.
	 * @return String
	 */
	public String getCustomerId() {
		return customerId;
	}

	/**
	 * Returns the provenanceCustomerId.
	 * @return String
	 */
	public String getProvenanceCustomerId() {
		return provenanceCustomerId;
	}
	
	/**
	 * Returns the provenance.
	 * @return String
	 */
	public String getProvenance() {
		return provenance;
	}

	/**
	 * Returns the externalId.
	 * @return String
	 */
	public String getExternalId() {
		return externalId;
	}

	/**
	 * Returns the callCenterId.
	 * @return String
	 */
	public String getCallCenterId() {
		return callCenterId;
	}
    
	/**
	 * Null before login and after logout, and null after external-id and admin logins, which pass
	 * no username.
	 */
	public String getUserNameForDebugOnly() {
		return userName;
	}
    
    

	/**
	 * @return the blockedMarkets
	 */
	public String[] getBlockedMarkets() {
		return blockedMarkets;
	}

	
	public String[] getBookBlockedMarkets() {
		return bookBlockedMarkets;
	}

	public String[] getBookPlusBlockedMarkets() {
		return bookPlusBlockedMarkets;
	}
	/**
	 * Returns the defaultProvenance.
	 * @return String
	 */
	public String getDefaultProvenance() {
		return defaultProvenance;
	}

	/**
	 * Sets the defaultProvenance.
	 * @param defaultProvenance The defaultProvenance to set
	 */
	public void setDefaultProvenance(String defaultProvenance) {
		this.defaultProvenance = defaultProvenance;
	}

	/**
	 * Returns the cityTripSession.
	 * @return CityTripSession
	 */
	public CityTripSession getCityTripSession() {
		return cityTripSession;
	}

	/**
	 * Sets the cityTripSession.
	 * @param cityTripSession The cityTripSession to set
	 */
	public void setCityTripSession(CityTripSession cityTripSession) {
		this.cityTripSession = cityTripSession;
	}

	/**
	 * @param clientSysInfo The clientSysInfo to set.
	 */
	public void setClientSysInfo(Dictionary clientSysInfo) {
		// Logs three JVM version properties together with the current external id whenever a
		// non-null map is set.
		this.clientSysInfo = clientSysInfo;
		if( clientSysInfo != null ) {
			LoggingService.getDefaultLogger().logInfo(this, 
					"[QT_CLIENT_SYS_INFO"+
					"[ExternalId:"+getExternalId()+"]"+
					"[JavaSpecVers:"+clientSysInfo.get("java.specification.version")+"]"+
					"[JavaRuntVers:"+clientSysInfo.get("java.runtime.version")+"]"+
					"[JavaVers:"+clientSysInfo.get("java.version")+"]"+
					"]");
		}
	}

	/**
	 * @return Returns the clientSysInfo.
	 */
	public Dictionary getClientSysInfo() {
		return clientSysInfo;
	}

	/**
	 * Returns false when the session or its monitor is missing, so handleLoginResult then leaves
	 * the ghost flag unset for a named, non-forced login.
	 */
	boolean multipleLoginAllowed(String username) {
		if( cityTripSession != null && cityTripSession.getCityMonitor() != null ){
			return cityTripSession.getCityMonitor().multipleLoginAllowed(username);
		}	
		return false;

	}

	/**
	 * @param authenticatorPath The authenticatorPath to set.
	 */
	public void setAuthenticatorPath(String authenticatorPath) {
		this.authenticatorPath = authenticatorPath;
		if( authenticatorPath != null ) {
			StringTokenizer st = new StringTokenizer(authenticatorPath, ",");
			authChannels = new String[st.countTokens()];
			int i=0;
			while( st.hasMoreTokens() ) {
				authChannels[i] = st.nextToken();
				i++;
			}
		}
		else {
			authChannels = new String[0];
		}
	}

	/**
	 * @return Returns the authenticatorPath.
	 */
	public String getAuthenticatorPath() {
		return authenticatorPath;
	}


	/**
	 * @return Returns the tradeAccounts.
	 */
	public Dictionary[] getTradeAccounts() {
		return tradeAccounts;
	}
	/**
	 * @return Returns the portfolioAccounts.
	 */
	public Dictionary[] getPortfolioAccounts() {
		return portfolioAccounts;
	}

	/**
	 * @param account
	 */
	public void checkPortfolioAccount(String account) throws IWException{
		if( portfolioAccounts == null ) {
			if( isLoggingError() )
				LoggingService.getDefaultLogger().logError(this,  " checkPortfolioAccount portfolioAccounts = null !!!!");
			throw new IWException("checkPortfolioAccount portfolioAccounts = null ",888003);
		}
		
		boolean found = false;
		for (int i=0; !found && i<portfolioAccounts.length;i++){
			if (portfolioAccounts[i]!=null && portfolioAccounts[i].get("ID")!=null)
				found = portfolioAccounts[i].get("ID").equals(account);
		}//for

		if (!found)
			throw new IWException("checkPortfolioAccount account = " + account + " non appartiene all'utente",888003);
	}

	/**
	 * @param account
	 */
	public void checkTradeAccount(String account) throws IWException {
		if (tradeAccounts==null){
			if (isLoggingError())LoggingService.getDefaultLogger().logError(this, " checkTradeAccount tradeAccounts = null !!!!");
			throw new IWException("checkPortfolioAccount tradeAccounts = null ",888003);
		}
		boolean found = false;
		for(int i=0; !found && i<tradeAccounts.length;i++) {
			if( tradeAccounts[i]!=null && tradeAccounts[i].get("ID")!=null )
				found = tradeAccounts[i].get("ID").equals(account);
		}//for

		if( !found )
			throw new IWException("checkTradeAccount account = " + account + " non appartiene all'utente",888003);
	}


	/**
	 * The customer-id comparison goes through getUserHome(). IWExceptions from the agent are
	 * rethrown unchanged, and anything else is logged and wrapped with code 111000.
	 */
	public Dictionary[] getInstrumentAvailability( String customerId, String instrumentId, String dossier ) throws IWException {
		checkAccess();
		String customerId_Server = getUserHome().getCustomerId();
		if (!customerId_Server.equals(customerId))
			throw new IWException("check Server: customerId del client diverso da quello del Server", 888003);
		try {
			return  accountAgent.getInstrumentAvailability( customerId, instrumentId, dossier );
		}catch( it.milevo.util.IWException iwe ){
			throw iwe;
		}catch( Exception ie) {
			if( isLoggingError() )
				internalLogError( ie );
			throw new IWException("Errore di sistema!",111000, ie );			
		}
	}

	/**
	 * Same guard and exception wrapping as getInstrumentAvailability. All filter arguments are
	 * forwarded to the agent unchanged.
	 */
	public Dictionary[] selector( String customerId, Number dominio, String desc, String symbol, String mkt, Number marg, String opType ) throws IWException {
		checkAccess();
		String customerId_Server = getUserHome().getCustomerId();
		if (!customerId_Server.equals(customerId))
			throw new IWException("check Server: customerId del client diverso da quello del Server", 888003);
		
		try {
			return  accountAgent.selector( customerId, dominio, desc, symbol, mkt, marg, opType);
		}catch( it.milevo.util.IWException iwe ){
			throw iwe;
		}catch( Exception ie) {
			if( isLoggingError() )
				internalLogError( ie );
			throw new IWException("Errore di sistema!",111000, ie );			
		}
	}
	
	
	/**
	 * These three calls share checkClientCustomer. Agent IWExceptions reach the caller
	 * untransformed.
	 */
	public boolean changePwd( String customerId, String oldPwd, String newPwd ) throws IWException {
		checkClientCustomer( customerId );
		return accountAgent.changePwd( customerId, oldPwd, newPwd );
	}

	public Dictionary[] loadSlaves( String customerId ) throws IWException {
		checkClientCustomer( customerId );
		return accountAgent.loadSlaves( customerId );
	}

	public boolean updateSlaves( String customerId, Vector param ) throws IWException {
		checkClientCustomer( customerId );
		return accountAgent.updateSlaves( customerId, param );
	}

	/**
	 * Runs checkAccess, then rejects with 888003 a customerId different from the one held by
	 * getUserHome().
	 */
	private void checkClientCustomer( String customerId ) throws IWException {
		checkAccess();
		if (!getUserHome().getCustomerId().equals(customerId))
			throw new IWException("check Server: customerId del client diverso da quello del Server", 888003);
	}

	/**
	 * The comparison and the agent call both use the customerId field. The dossier is forwarded as
	 * given.
	 */
	public Dictionary getMarginsSummary( String pCustomerId, String dossier ) throws IWException {
		checkAccess();
		String customerId_Server = getUserHome().getCustomerId();
		if (!customerId_Server.equals(customerId))
			throw new IWException("check Server: customerId del client diverso da quello del Server", 888003);
		try {

				return  accountAgent.getMarginsSummary( customerId, dossier );
			
		} catch( it.milevo.util.IWException iwe ) {
			throw iwe;
		} catch( Exception ie ) {
			if( isLoggingError() )
				internalLogError( ie );
			throw new IWException("Errore di sistema!",111000, ie );			
		}
	}

	/**
	 * @return the marketColumnId
	 */
	public String getMarketColumnId() {
		return marketColumnId;
	}

	/**
	 * @param string the marketColumnId to set
	 */
	public void setMarketColumnId(String string) {
		marketColumnId = string;
	}

	/**
	 * Returns the authChannels.
	 * @return String[]
	 */
	public String[] getAuthChannels() {
		return authChannels;
	}

	/**
	 * Sets the authChannels.
	 * @param authChannels The authChannels to set
	 */
	public void setAuthChannels(String[] authChannels) {
		this.authChannels = authChannels;
		LoggingService.getDefaultLogger().logInfo(this, "authChannels ==> "+it.milevo.util.DataTools.arrayToString(authChannels));
	}
    /**
	 * Returns the authChannelsNew.
	 * @return String[]
	 */
	public String[] getAuthChannelsNew() {
		return authChannelsNew;
	}

	/**
	 * Sets the authChannelsNew.
	 * @param authChannelsNew The authChannelsNew to set
	 */
	public void setAuthChannelsNew(String[] authChannelsNew) {
		// Used only when the key state selects the alternate channel list.
		this.authChannelsNew = authChannelsNew;
		LoggingService.getDefaultLogger().logInfo(this, "authChannelsNew ==> "+it.milevo.util.DataTools.arrayToString(authChannelsNew));
	}





	//******************************************************************************************************
	//*** Login Methods INV
	//**************************************************************************************************'
    
	public String [] reLoginINV( String username, String password, String dominio ) throws IWException {
		return yoLoginINV( username, password, dominio, true );
	}

	public String [] loginINV( String username, String password, String dominio ) throws IWException {
		return yoLoginINV( username, password, dominio, false );
	}
	
	/**
	 * INV login has no passcode step. Credentials, domain and IP go to userAgent.yoLoginINV, and
	 * the username is passed on for the ghost-session decision.
	 */
	protected String [] yoLoginINV( String username, String password, String dominio, boolean isReconnection ) throws IWException {
		if (userAgent==null)
			throw new IWException("Agent not Impostato",888002);
		if (logged)
			throw new IWException("Gia' Loggato! Eseguire la Logout prima!",888001);

		String ip = it.milevo.net.app.IWDynamoServlet.getCallingIP();
		Dictionary loginResult;
		try {
			loginResult = userAgent.yoLoginINV( username, password, dominio, ip, isReconnection );
		} catch (IWException e) {
			throw transformBackEndExceptions(e);
		}
		return handleLoginResult(loginResult, false, username);
	}
	
	public String [] loginByExternalIdINV(String externalId) throws IWException {
		return loginByExternalIdINV_0(externalId, false );
	}

	public String [] reLoginByExternalIdINV(String externalId) throws IWException {
		return loginByExternalIdINV_0(externalId, true );
	}
		
	/**
	 * Same flow as loginByExternalId_0 but through infoLoginINV, which receives no callCenterId.
	 * provenance is set to "INV" after success.
	 */
	public String [] loginByExternalIdINV_0(String externalId, boolean isReconnection ) throws IWException {
		if (userAgent==null)
			throw new IWException("Agent not Impostato",888002);
		if (logged)
			throw new IWException("Gia' Loggato! Eseguire la Logout prima!",888001);

		String ip = it.milevo.net.app.IWDynamoServlet.getCallingIP();
		Dictionary loginResult;
		try {
			loginResult = userAgent.infoLoginINV( externalId, ip, isReconnection );
		} catch (IWException e){
			throw transformBackEndExceptions(e);
		}
		provenance="INV";
		return handleLoginResult(loginResult, false, null);
	}

	/**
	 * Goes through getUserAgent() without a null check. IWExceptions pass through unchanged, and
	 * others are wrapped with code 111000.
	 */
	public Dictionary[] getInfoPkg( String customerId ) throws IWException {
		checkAccess();
		try {
			// verificare se chiamare isaPagent o UserAgent
			Dictionary [] result = getUserAgent().getInfoPkg( customerId );
			return result;
		} catch( it.milevo.util.IWException iwe ) {
			throw iwe;
		} catch( Exception ie ) {
			if( isLoggingError() )
				internalLogError( ie );
			throw new IWException("Errore di sistema!",111000, ie );
		}
	}
	
	/**
	 * Keeps only the most recently started writer. Each writePerfomanceLog call starts a new
	 * thread.
	 */
	protected Thread performanceWriter;
	
	
	/**
	 * Does nothing unless tuning was enabled at login. Otherwise the traces are written on a
	 * separate thread, so the caller does not wait for file I/O.
	 */
	public void writePerfomanceLog(String [] traces) {

		if( !userTunningEnable ) return;
		
		performanceWriter = new PerformanceWriter(traces, isLogToDbEnabled(), getServerName());	
		performanceWriter.setName( "WRITE_PERFORMANCE" + performanceWriter.getName() );
		performanceWriter.start();
	}

	/**
	 * Copies its inputs at construction so the thread does not read this UserHome's fields while
	 * it runs.
	 */
	protected class PerformanceWriter extends Thread{
		String[] traces;
		boolean logToDbEnabled;
		String serverName;

		
		public PerformanceWriter(String[] traces, boolean logToDbEnabled, String serverName){
			this.traces = traces;
			this.logToDbEnabled = logToDbEnabled;
			this.serverName = serverName;
			
		}
		public void run() {
			try {
				// An empty or null trace array is reported through the logger like any other
				// failure.
				if (traces==null || traces.length==0)
					throw new Exception("Errore in PerformanceWriter: nulla da scrivere");
				//write to file
				java.text.DateFormat ft = 
					new java.text.SimpleDateFormat ("dMy_Hms");
				// crea directory
				String path = "/appl/iwdata/imiwebapp/redux/appconfig/logPerformance";
				// mkdirs creates the directory if it is missing. The file name is the current time
				// formatted with "dMy_Hms", and FileWriter truncates an existing file of the same
				// name.
				new java.io.File(path).mkdirs();
				String fileName = path + "/"+ft.format(new java.util.Date())+"_performance_log.txt";
				java.io.File f = new java.io.File(fileName);
				java.io.BufferedWriter out = null;
				f.createNewFile();
				out = new java.io.BufferedWriter(new java.io.FileWriter(f));
				for (int i=0; i<traces.length;i++){
						out.write(traces[i]);
						out.newLine();		
						// Flushing after each line keeps the lines written so far on disk if a
						// later write fails.
						out.flush();
					if (logToDbEnabled) logWarning("logToDbEnabled=true but not implemented.");
				}
				out.close();
			}catch (Exception e){
				// Every failure is only logged. The thread never rethrows.
				LoggingService.getDefaultLogger().logError(this, e.getMessage());
			}
		}
	}
	/**
	 * @return the userTunningEnable
	 */
	public boolean isUserTunningEnable() {
		return userTunningEnable;
	}
	/**
	 * @return the logToDbEnabled
	 */
	public boolean isLogToDbEnabled() {
		return logToDbEnabled;
	}
	/**
	 * @param logToDbEnabled the logToDbEnabled to set
	 */
	public void setLogToDbEnabled(boolean logToDbEnabled) {
		this.logToDbEnabled = logToDbEnabled;
	}
	/**
	 * @return the serverName
	 */
	public String getServerName() {
		return serverName;
	}
	/**
	 * @param serverName the serverName to set
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	/**
	 * @param cipher
	 */
	public void setCipherPBE(it.milevo.util.PBECipher cipher) {
		// Replaces any cipher already created, so autologin uses the injected one from then on.
		mPBECipher=cipher;
		
	}
    



/**
 * Resolves the alias for idAccesso, asks the agent for an OTP and keeps the returned data for
 * checkOtp. It returns only the OTP text up to and including the first "-". Example: "AB-123456"
 * returns "AB-". A null OTP or one without "-" returns "".
 */
public String createOtp(
		String ndgSingolo,
		Number idAccesso)
		throws IWException{
	checkAccess();
	String result = null;
	try {
		
		findAliasRsa(idAccesso.longValue());
		otpData = getUserAgent().createOtp(ndgSingolo,
			idAccesso,
			OTP_LUNGHEZZA,
			OTP_SERVIZIO,
			OTP_CHIAVE_OPERAZIONE, aliasRsa);
		String s = otpData== null ? null : otpData.getOtp();
		if (s!=null && s.indexOf("-")>=0)
		    result = s.substring(0, s.indexOf("-")+1);
		else
		    result = "";
	} catch( it.milevo.util.IWException iwe ) {
		throw iwe;
	} catch( Exception ie ) {
		if( isLoggingError() )
			internalLogError( ie );
		throw new IWException("Errore di sistema!",111000, ie );
	}
	return result;
	}


	/**
	 * Resolves the alias again, which is a cache hit when the id is unchanged, and passes the
	 * stored otpData from createOtp together with the same service and operation constants.
	 */
	public boolean checkOtp(
		String ndgSingolo,
		Number idAccesso,
		String otp)
		throws IWException{
	checkAccess();

	boolean result = false;
	try {
		findAliasRsa(idAccesso.longValue());
		
		result = getUserAgent().checkOtp(ndgSingolo,
			idAccesso,
			OTP_SERVIZIO,
			OTP_CHIAVE_OPERAZIONE,
			otp,
			otpData, aliasRsa);
	} catch( it.milevo.util.IWException iwe ) {
		throw iwe;
	} catch( Exception ie ) {
		if( isLoggingError() )
			internalLogError( ie );
		throw new IWException("Errore di sistema!",111000, ie );
	}
	return result;
	}
	
	/**
	 * The Long parameter accepts the long access ids through autoboxing. equals compares values,
	 * so a repeat call with the same id and a non-null alias skips the remote lookup.
	 */
	private void findAliasRsa(Long idAccesso){
	    if (idAcc!=null && aliasRsa!=null && idAcc.equals(idAccesso)){
	        //gia' calcolato
	        return;
	    }
	    String ipAddress = it.milevo.net.app.IWDynamoServlet.getCallingIP();
	    aliasRsa = getUserAgent().getAliasRsa(ipAddress, idAccesso);
	    if (aliasRsa!=null)idAcc=idAccesso;
	}
	
	/**
	 * Built once on the first successful call and reused afterwards. A backend error, or a null or
	 * empty result, returns null and the next call tries again.
	 */
	private Vector<BigDecimal> index_info_pkg_array;
	public Vector<BigDecimal> getIndexInfoPkg() {
		// da fare solo la prima volta
		if( index_info_pkg_array == null ) {
			Dictionary[] result = null;
			try {
				result = getUserAgent().getIndexInfoPkg();
			} catch (IWException e1) {
				internalLogError(e1);
			} 
			if( result == null || result.length == 0 ) {
				return null;
			}
			index_info_pkg_array = new Vector<BigDecimal>();
			for (int i=0; i<result.length; i++) {
				Enumeration e = result[i].keys();
				while( e.hasMoreElements() ) {
					// Every value of every Dictionary is parsed from its toString and stored
					// negated. For example, "12.5" is stored as -12.5. A non-numeric value throws
					// NumberFormatException to the caller.
					BigDecimal num = new BigDecimal(result[i].get(e.nextElement()).toString());
					if( num != null )
						index_info_pkg_array.add(num.negate());
				}
			}
		} 	
		return index_info_pkg_array;
	}

	/**
	 * Overload that supplies a null cod_servizio.
	 */
	public String [] loginDelega(
			String customerIdDelegato,
			String usernameDelegante,
			String ccDelegante,
			String callId, 
			String passcode, 
			String ndgSingolo, 
			String checkChiaveStato, 
			String statoChiaveVerisignNew) 
					throws IWException {
		return loginDelega(customerIdDelegato, usernameDelegante, ccDelegante, 
				callId, passcode, ndgSingolo, checkChiaveStato, statoChiaveVerisignNew, null);
	}

	/**
	 * Delegated login as a fresh login (isReconnection false).
	 */
	public String [] loginDelega(
			String customerIdDelegato,
			String usernameDelegante,
			String ccDelegante,
			String callId, 
			String passcode, 
			String ndgSingolo, 
			String checkChiaveStato, 
			String statoChiaveVerisignNew,
			String cod_servizio) 
					throws IWException {
		return yoLoginDelega(customerIdDelegato, usernameDelegante, ccDelegante, callId, 
				passcode, ndgSingolo, checkChiaveStato, statoChiaveVerisignNew, false, cod_servizio);
	}

	/**
	 * Same second-factor sequence as yoLogin, but the migration lookup, digital code and passcode
	 * are checked against usernameDelegante. The backend then receives both the delegated customer
	 * id and the delegating user and account.
	 */
	protected String [] yoLoginDelega( 
			String customerIdDelegato,
			String usernameDelegante,
			String ccDelegante,
			String callCenterId, 
			String passcode, 
			String ndgSingolo, 
			String checkChiaveStato, 
			String statoChiaveVerisignNew,
			boolean isReconnection, 
			String cod_servizio ) 
					throws IWException {

		logInfo("dentro yoLoginDelega");

		String ipAddress = it.milevo.net.app.IWDynamoServlet.getCallingIP();
		if (userAgent==null)
			throw new IWException("Agent not Impostato", 888002 );

		if (!isReconnection) {
			if ((checkChiaveStato != null) && (checkChiaveStato.trim().equals("1"))) {
				if ((passcode == null) || (passcode.trim().length()==0)) {
					throw new IWException("passcode errato", 888005);
				}
				Object[] infoUtenzaMigrata = userAgent.infoUtenzaMigrata(usernameDelegante, null);
				if ("MIGRATO".equals(infoUtenzaMigrata[0])) {
					Object idAccessoObj = infoUtenzaMigrata[6];
					long idAccesso = Long.parseLong(idAccessoObj.toString());
					findAliasRsa(idAccesso);
					if (!userAgent.checkDigitalCode(ipAddress, usernameDelegante, passcode, aliasRsa, infoUtenzaMigrata)) {
						throw new IWException("passcode errato", 888005);
					}
				} else {
					String[] channels = null;
					if ((statoChiaveVerisignNew != null) && (statoChiaveVerisignNew.trim().equals(STATO_CHIAVE_VERISIGN_NEW_ATTIVA))){
						channels = authChannelsNew;
					} else {
						channels = authChannels;
					}
					if (isLoggingInfo()){
						LoggingService.getDefaultLogger().logInfo(this, " yoLogin -  channels = " + it.milevo.util.DataTools.arrayToString(channels));
					}
					Authenticator auth = new Authenticator();
					AuthResult authResult = auth.autenticate(channels, 1, ndgSingolo, passcode);
					if (authResult == null) {
						throw new IWException("passcode errato", 888005);
					}
					int resOpPasscode = authResult.getResult();
					// 2 = autenticazione riuscita
					if (resOpPasscode != 2) {
						throw new IWException("passcode errato", 888005);
					}
				}
			}
		}
		Dictionary loginResult;
		try {
			loginResult = userAgent.yoLoginDelega(customerIdDelegato, usernameDelegante, ccDelegante, callCenterId, ipAddress, isReconnection, cod_servizio);
		} catch (IWException e) {
			logError("UserHome.yoLogin - IWException:"+e);
			throw transformBackEndExceptions(e);
		}
		// The delegating username is the one passed on, so it decides the ghost-session lookup and
		// is stored as userName.
		return handleLoginResult(loginResult, false, usernameDelegante);
	}



}
