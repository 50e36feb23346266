/*
 * Forwards each public call to one named method on a remote component, going through the proxies
 * that the TelecomAgent of the shared AgentsMap hands out. Calls whose names end in Disp, and all
 * the data calls, use IWDynamoProxy. The Info login and logout variants use IWWideCommDynamoProxy,
 * and only after isDualConnectionMode() confirms it is on. Arguments travel as a positional Object
 * array, and each untyped result is cast to the type the caller expects. The only state is the
 * agentsMap reference, and no call order is enforced here.
 */
package it.milevo.app.redux.application.agents;

import it.milevo.app.redux.sharedobjects.AvailabilityInfo;
import it.milevo.app.redux.sharedobjects.AvailabilityMultiInfo;
import it.milevo.app.redux.sharedobjects.AvailabilitySummary;
import it.milevo.util.IWException;

import java.math.BigDecimal;
import java.util.Dictionary;
import java.util.Vector;

/**
 * Each method makes exactly one remote call and adds no caching or retry. An IWException from the
 * proxy reaches the caller unchanged, and a result of an unexpected type fails the cast with
 * ClassCastException.
 */
public class UserAgent {

    // costanti
    static final String USERHOME_COMPONENT_PATH = "/it/milevo/app/redux/city/UserHome";
    /**
     * ReportHome is addressed only by getPortfolioKey and getOrdersKey. Every other call targets
     * UserHome.
     */
    static final String REPORTHOME_COMPONENT_PATH = "/it/milevo/app/redux/city/ReportHome";

    // costanti per la chiamata ai metodi remoti ///
    static final String LOGIN_METHOD_NAME = "login";
    /**
     * These names are passed as the second argument of callRemoteMethod and must match the remote
     * method names exactly. The autologin and getSymmetricKey calls use inline literals instead of
     * constants.
     */
    static final String RE_LOGIN_METHOD_NAME = "reLogin";
    static final String ADMIN_LOGIN_METHOD_NAME = "adminLogin";
    static final String ADMIN_RE_LOGIN_METHOD_NAME = "adminReLogin";
    static final String CUSTOMER_ID_LOGIN_METHOD_NAME = "customerIdLogin";
    static final String LOGOUT_METHOD_NAME = "logout";
    static final String CC_LOGIN_METHOD_NAME = "callCenterLogin";
    static final String GET_FOREX_ACCOUNTS_METHOD_NAME = "getForexAccounts";
    static final String GET_ALL_ACCOUNTS_METHOD_NAME = "getAllAccounts";
    static final String GET_ALL_ACCOUNTS_MULTI_METHOD_NAME = "getAllAccountsMulti";
    static final String GET_AVAILABILITY_INFO_METHOD_NAME = "getAvailabilityInfo";
    static final String GET_FOREX_AVAILABILITY_INFO_METHOD_NAME = "getForexAvailabilityInfo";
    static final String GET_AVAILABILITY_MULTI_INFO_METHOD_NAME = "getAvailabilityMultiInfo";
    static final String GET_USER_INFO_METHOD_NAME = "getUserInfo";
    static final String GET_SALDO_INIZIO_GG_METHOD_NAME = "getSaldoInizioGG";
    static final String GET_AVAILABILITY_SUMMARY_METHOD_NAME = "getAvailabilitySummary";
    static final String GET_MARGINS_SUMMARY_METHOD_NAME = "getMarginsSummary";
    static final String GET_USER_XTRA_INFO = "getUserXtraInfo";
    static final String SET_USER_XTRA_INFO = "setUserXtraInfo";
    static final String SET_CLIENT_SYS_INFO = "setClientSysInfo";
    static final String GET_INSTRUMENT_AVAILABILITY = "getInstrumentAvailability";
    static final String SELECTOR_METHOD_NAME = "selector";
    static final String CHANGE_PASSWORD = "changePwd";
    static final String LOAD_SLAVES = "loadSlaves";
    static final String UPDATE_SLAVES = "updateSlaves";
    static final String GET_USER_EXTERNAL_PF_INFO = "getUserExternalPfInfo";
    static final String GET_INFO_PKG_METHOD_NAME = "getInfoPkg";
    static final String WRITE_LOG_METHOD_NAME = "writePerfomanceLog";
    static final String CREATE_OTP = "createOtp";
    static final String CHECK_OTP = "checkOtp";
    static final String SAVE_ACC_CONFL_INT = "saveAccConflInt";
    static final String GET_INDEX_INFO_PKG_METHOD_NAME = "getIndexInfoPkg";
    static final String GET_DELEGATE_INFO_METHOD_NAME = "getInfoDelegato";
    static final String GET_DELEGATE_LIST_METHOD_NAME = "getDelegatiByIdUser";
    static final String LOGIN_DELEGA_METHOD_NAME = "loginDelega";
    
    // riferimento all'agentsMap;
    AgentsMap agentsMap;

    /**
     * The TelecomAgent and its proxies are looked up through agentsMap on every call, never stored
     * here, so each call uses whatever the map returns at that moment. A null map only fails, with
     * NullPointerException, on the first remote call.
     */
    public UserAgent(AgentsMap agentsMap) {
        // memorizzo il riferimento all'AgentsMap
        this.agentsMap = agentsMap;
    }

    /**
     * The dictionary is sent as the single argument and any remote result is discarded, so the
     * only failure signal is an IWException.
     */
    public void setClientSysInfo(Dictionary clientSysInfo) throws IWException {
        agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, SET_CLIENT_SYS_INFO, new Object[] { clientSysInfo });
    }

    /**
     * Chiamata di logout che utilizza l'IWDynamoProxy
     * 
     * @return true in caso di successo, false altrimenti.
     * @throws IWException
     */
    public boolean logoutDisp() throws IWException {
        // The argument array is null rather than empty, as in the other no-argument calls except
        // getIndexInfoPkg.
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, LOGOUT_METHOD_NAME, null);
        // The result must be a Boolean: a null result makes booleanValue() throw
        // NullPointerException, and any other type fails the cast.
        return ((Boolean) result).booleanValue();
    }

    /**
     * Chiamata di logout che utilizza l'IWWideCommDynamoProxy
     * 
     * @return true in caso di successo, false altrimenti.
     * @throws IWException
     */
    public boolean logoutInfo() throws IWException {
    	// se la mit non è attiva genero un'eccezione
    	if (!agentsMap.getTelecomAgent().isDualConnectionMode())
    		throw new IWException("Usare la logout dei dispositivi!",111000);
    	// se la mit è attiva faccio la chiamata al metodo remoto di logout
    	Object result = null;
        // The catch rethrows the same IWException, so proxy failures reach the caller exactly as
        // thrown, with the guard above still raising code 111000 when dual connection mode is off.
        try {
        	result = agentsMap.getTelecomAgent().getIWWideCommDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, LOGOUT_METHOD_NAME, null);
        }
        catch (IWException iwe) {
        	// rilancio l'eccezione al chiamante
        	throw iwe;
        }
        // This is reached only when the remote call returned normally, and the same
        // null-or-wrong-type rules as logoutDisp apply.
        return ((Boolean) result).booleanValue();
    }

    /**
     * Chiamata di loginDisp che utilizza l'IWDynamoProxy
     * 
     * @param username
     * @param password
     * @param callId
     * @param passcode
     * @return array di stringhe risultato della funzione.
     * @throws IWException
     */
    public String[] loginDisp(String username, String password, String callId, String passcode,
            String ndgSingolo, String checkChiaveStato, String statoChiaveVerisignNew) throws IWException {
        // Delegates with cod_servizio set to null, so the remote login always receives eight
        // arguments from either overload.
        return loginDisp(username, password, callId, passcode, ndgSingolo, checkChiaveStato,
                statoChiaveVerisignNew, null);
    }

    /**
     * Chiamata di loginDisp che utilizza l'IWDynamoProxy
     * 
     * @param username
     * @param password
     * @param callId
     * @param passcode
     * @return array di stringhe risultato della funzione.
     * @throws IWException
     */
    public String[] loginDisp(String username, String password, String callId, String passcode,
            String ndgSingolo, String checkChiaveStato, String statoChiaveVerisignNew, String cod_servizio)
            throws IWException {
        // The order of the eight array elements is positional and must match the remote login
        // signature: credentials, callId, passcode, ndgSingolo, both key-state values, then
        // cod_servizio.
        Object result = agentsMap
                .getTelecomAgent()
                .getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, LOGIN_METHOD_NAME,
                        new Object[] { username, password, callId, passcode, ndgSingolo, checkChiaveStato,
                                statoChiaveVerisignNew, cod_servizio });
        return (String[]) result;
    }

    /**
     * relogin sulla sessione già allocata dal dispositivo
     * 
     * @param username
     * @param password
     * @param callId
     * @return
     * @throws IWException
     */
    public String[] reLoginDisp(String username, String password, String callId) throws IWException {
        // Sends only username, password and callId to the separate reLogin method, with none of
        // the passcode or key-state fields that loginDisp carries.
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, RE_LOGIN_METHOD_NAME, new Object[] { username, password, callId });
        return (String[]) result;
    }

    /**
     * Chiamata di login che utilizza l'IWWideCommDynamoProxy
     * 
     * @param username
     * @param password
     * @param callId
     * @return array di stringhe risultato della funzione.
     * @throws IWException
     */
    public String[] loginInfo(String username, String password, String callId) throws IWException {
    	// se la mit non è attiva genero un'eccezione
    	if (!agentsMap.getTelecomAgent().isDualConnectionMode())
    		throw new IWException("Usare la login dei dispositivi!",111000);
    	// se la mit è attiva faccio la chiamata al metodo remoto di login
        Object result = agentsMap.getTelecomAgent().getIWWideCommDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, LOGIN_METHOD_NAME,
                		new Object[] {username, password, callId, null, null, "0", "0"});
        // Before the call, the guard throws IWException 111000 without contacting the server when
        // dual connection mode is off. The call itself sends the same login method as loginDisp
        // with seven arguments: passcode and ndgSingolo are null, both key-state values are fixed
        // to "0", and no cod_servizio element is included.
        return (String[]) result;
    }

    /**
     * Uses adminLogin with the target userId and the adminId acting for it, and returns the remote
     * String array uncast-checked beyond the array type.
     */
    public String[] loginDispByUserId(String userId, String adminId) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, ADMIN_LOGIN_METHOD_NAME, new Object[] { userId, adminId });
        return (String[]) result;
    }

    /**
     * Same two arguments as loginDispByUserId, sent to adminReLogin instead.
     */
    public String[] reLoginDispByUserId(String userId, String adminId) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, ADMIN_RE_LOGIN_METHOD_NAME, new Object[] { userId, adminId });
        return (String[]) result;
    }

    /**
     * Same adminLogin call as loginDispByUserId, but over the wide-comm proxy, and it throws
     * IWException 111000 first when dual connection mode is off.
     */
    public String[] loginInfoByUserId(String userId, String adminId) throws IWException {
    	// se la mit non è attiva genero un'eccezione
    	if (!agentsMap.getTelecomAgent().isDualConnectionMode())
    		throw new IWException("Usare la login dei dispositivi!",111000);
        Object result = agentsMap.getTelecomAgent().getIWWideCommDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, ADMIN_LOGIN_METHOD_NAME, new Object[] { userId, adminId });
        return (String[]) result;
    }

    /**
     * Sends the customer id together with its provenienza value to customerIdLogin over
     * IWDynamoProxy.
     */
    public String[] customerIdLoginDisp(String customerIdProvenienza, String provenienza) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, CUSTOMER_ID_LOGIN_METHOD_NAME, new Object[] { customerIdProvenienza, provenienza });
        return (String[]) result;
    }

    /**
     * Same customerIdLogin arguments as customerIdLoginDisp, sent over the wide-comm proxy after
     * the dual-connection guard.
     */
    public String[] customerIdLoginInfo(String customerIdProvenienza, String provenienza) throws IWException {
    	// se la mit non è attiva genero un'eccezione
    	if (!agentsMap.getTelecomAgent().isDualConnectionMode())
    		throw new IWException("Usare la login dei dispositivi!",111000);
        Object result = agentsMap.getTelecomAgent().getIWWideCommDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, CUSTOMER_ID_LOGIN_METHOD_NAME, new Object[] { customerIdProvenienza, provenienza });
        return (String[]) result;
    }

    /**
     * Chiamata di autologin che utilizza l'IWDynamoProxy
     * @return
     * @throws IWException
     */
    public String[] autologin(String idreq) throws IWException {
        // The remote name is the literal "autologin", and idreq is the only argument.
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, "autologin", new Object[] { idreq });
        return (String[]) result;
    }

    /**
     * The result is returned as a raw Dictionary, so key and value types are not checked here.
     */
    public Dictionary getAllAccounts(String customerId) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, GET_ALL_ACCOUNTS_METHOD_NAME, new Object[] { customerId });
        return (Dictionary) result;
    }

    /**
     * Same single customerId argument as getAllAccounts, sent to the multi variant of the remote
     * method.
     */
    public Dictionary getAllAccountsMulti(String customerId) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, GET_ALL_ACCOUNTS_MULTI_METHOD_NAME, new Object[] { customerId });
        return (Dictionary) result;
    }
    

    /**
     * The result is cast to the shared AvailabilityInfo type, so the server must return exactly
     * that class or a subclass.
     */
    public AvailabilityInfo getAvailabilityInfo(String customerId, String availabilityId) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, GET_AVAILABILITY_INFO_METHOD_NAME,
                        new Object[] { customerId, availabilityId });
        return (AvailabilityInfo) result;
    }
    
    public Dictionary getForexAvailabilityInfo(String customerId, String forexAvailabilityCod) throws IWException {
        // Unlike getAvailabilityInfo, the forex variant comes back as a raw Dictionary rather than
        // an AvailabilityInfo.
        Object result = agentsMap
                .getTelecomAgent()
                .getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, GET_FOREX_AVAILABILITY_INFO_METHOD_NAME,
                        new Object[] { customerId, forexAvailabilityCod });
        return (Dictionary) result;
    }
     


    /**
     * The result must be an AvailabilityMultiInfo array; an array of any other component type
     * fails the cast.
     */
    public AvailabilityMultiInfo[] getAvailabilityMultiInfo(String customerId, String availabilityId) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, GET_AVAILABILITY_MULTI_INFO_METHOD_NAME,
                        new Object[] { customerId, availabilityId });
        return (AvailabilityMultiInfo[]) result;
    }


    /**
     * Takes an availability account rather than an availability id, and expects an array of
     * AvailabilitySummary.
     */
    public AvailabilitySummary[] getAvailabilitySummary(String customerId, String availabilityAccount) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, GET_AVAILABILITY_SUMMARY_METHOD_NAME, new Object[] { customerId, availabilityAccount });
        return (AvailabilitySummary[]) result;
    }

    /**
     * The second argument is a dossier, and the summary comes back as a raw Dictionary.
     */
    public Dictionary getMarginsSummary(String customerId, String dossier) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, GET_MARGINS_SUMMARY_METHOD_NAME, new Object[] { customerId, dossier });
        return (Dictionary) result;
    }

    /**
     * Returns the remote user data as a raw Dictionary keyed however the server builds it.
     */
    public Dictionary getUserInfo(String customerId) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, GET_USER_INFO_METHOD_NAME, new Object[] { customerId });
        return (Dictionary) result;
    }

    /**
     * Calls the remote method getInfoDelegato and expects a single String result.
     */
    public String getInfoDelegato(String customerId) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, GET_DELEGATE_INFO_METHOD_NAME, new Object[] { customerId });
        return (String) result;
    }

    /**
     * The Java method carries the remote name getDelegatiByIdUser and returns a raw Dictionary
     * array.
     */
    public Dictionary[] getDelegatiByIdUser(String idUser) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, GET_DELEGATE_LIST_METHOD_NAME, new Object[] { idUser });
        return (Dictionary[]) result;
    }

    /**
     * No customer id is sent: the argument array is null.
     */
    public Dictionary getUserXtraInfo() throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, GET_USER_XTRA_INFO, null);
        return (Dictionary) result;
    }

    /**
     * Writes the dictionary back with the setter counterpart of getUserXtraInfo and discards any
     * result.
     */
    public void setUserXtraInfo(Dictionary userXtraInfo) throws IWException {
        agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, SET_USER_XTRA_INFO, new Object[] { userXtraInfo });
    }

    /**
     * The cast to Number accepts any numeric subclass, for example an Integer or a BigDecimal, so
     * callers choose the conversion they need.
     */
    public Number getSaldoInizioGG(String customerId, String pAccount) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, GET_SALDO_INIZIO_GG_METHOD_NAME, new Object[] { customerId, pAccount });
        return (Number) result;
    }

    /**
     * Expects a String array for the given customerId.
     */
    public String[] getUserExternalPfInfo(String customerId) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, GET_USER_EXTERNAL_PF_INFO, new Object[] { customerId });
        return (String[]) result;
    }
    
    /**
     * The key of the reports server (ReportHome), which decrypts the portfolio and the orders
     * reports' arguments with it.
     */
    public String getPortfolioKey() throws IWException {
        // The remote name is the literal "getSymmetricKey", called with a null argument array.
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(REPORTHOME_COMPONENT_PATH, "getSymmetricKey", null);
        return (String) result;
    }
    
    public String getOrdersKey() throws IWException {
        // Makes the same call as getPortfolioKey, so both methods return whatever ReportHome's
        // getSymmetricKey yields at the time of the call.
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(REPORTHOME_COMPONENT_PATH, "getSymmetricKey", null);
        return (String) result;
    }
    
    public Dictionary<String, Object>[] getInstrumentAvailability(String customerId, String instrumentId, String dossier) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, GET_INSTRUMENT_AVAILABILITY, new Object[] { customerId, instrumentId, dossier });
        // The cast from a raw Dictionary array to Dictionary<String, Object>[] is unchecked, so
        // wrong key or value types only surface when elements are read.
        return (Dictionary[]) result;
    }
    
    public Dictionary<String, Object>[] selector(String customerId, Number dominio, String desc, String symbol, 
    		String mkt, Number marg, String opType) throws IWException {
        // The seven filter values are sent positionally in the declared order, and numeric filters
        // keep the caller's Number type. The result is the same unchecked Dictionary array as
        // getInstrumentAvailability.
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, SELECTOR_METHOD_NAME, new Object[] { customerId, dominio, desc, symbol,
                		mkt, marg, opType});
        return (Dictionary[]) result;
    }
    
    public boolean changePwd(String customerId, String oldPwd, String newPwd) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, CHANGE_PASSWORD, new Object[] { customerId, oldPwd, newPwd });
        // The Boolean is auto-unboxed on return, so a null remote result throws
        // NullPointerException.
        return (Boolean) result;
    }

    /**
     * Returns one dictionary per entry as built by the remote loadSlaves, with an unchecked
     * generic array cast.
     */
    public Dictionary<String, Object>[] loadSlaves(String customerId) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, LOAD_SLAVES, new Object[] { customerId });
        return (Dictionary[]) result;
    }
    
    /**
     * The Vector of Object array rows is sent as one argument, and the Boolean result is unboxed
     * as in changePwd.
     */
    public boolean updateSlaves(String customerId, Vector<Object[]> param) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, UPDATE_SLAVES, new Object[] { customerId, param });
        return (Boolean) result;
    }

    /**
     * Expects a raw Dictionary array for the given customerId.
     */
    public Dictionary[] getInfoPkg(String customerId) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, GET_INFO_PKG_METHOD_NAME, new Object[] { customerId });
        return (Dictionary[]) result;
    }

    public void writeLogs(String[] logs) throws IWException {
        // The String array is wrapped as the single element of a new Object array. Passing logs
        // directly would let array covariance treat it as the argument list, sending each line as
        // a separate argument.
        agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, WRITE_LOG_METHOD_NAME, new Object[] { logs });
    }
    
    public String createOtp(String ndgSingolo, Number idAccesso) throws IWException {
        // Sends ndgSingolo and the access id, and returns the OTP String the server produces.
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, CREATE_OTP, new Object[] { ndgSingolo, idAccesso });
        return (String) result;
    }
    
    /**
     * Takes the same ndgSingolo and idAccesso pair as createOtp plus the otp to verify, and
     * unboxes the Boolean result.
     */
    public boolean checkOtp(String ndgSingolo, Number idAccesso, String otp) throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, CHECK_OTP, new Object[] { ndgSingolo, idAccesso, otp });
        return (Boolean) result;
    }
    
    /**
     * Sends customerId and userId and ignores any result.
     */
    public void saveAccConflInt(String customerId, String userId) throws IWException{
    	agentsMap.getTelecomAgent().getIWDynamoProxy()
	    .callRemoteMethod(USERHOME_COMPONENT_PATH, SAVE_ACC_CONFL_INT, new Object[] { customerId, userId });
    }
    
	/**
	 * This is the only no-argument call that sends an empty array instead of null.
	 */
	public Vector<BigDecimal> getIndexInfoPkg() throws IWException {
        Object result = agentsMap.getTelecomAgent().getIWDynamoProxy()
        					.callRemoteMethod(USERHOME_COMPONENT_PATH, GET_INDEX_INFO_PKG_METHOD_NAME, new Object[0]);
        // The cast to Vector<BigDecimal> is unchecked: a non-BigDecimal element only throws
        // ClassCastException when a caller reads it as BigDecimal.
        return (Vector<BigDecimal>)result;
    }

    public String[] loginDispDelega(String customerIdDelegato, String usernameDelegante, String ccDelegante, String callId, String passcode, String ndgSingolo, 
    		String checkChiaveStato, String statoChiaveVerisignNew) throws IWException {
    	// Sends nine arguments: the eight caller values in declared order, followed by the fixed
    	// string "QT_TRN".
    	Object result = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(USERHOME_COMPONENT_PATH, LOGIN_DELEGA_METHOD_NAME, 
    			new Object[]{customerIdDelegato, usernameDelegante, ccDelegante, callId, passcode, ndgSingolo, checkChiaveStato, 
    			statoChiaveVerisignNew, "QT_TRN"});
    	return (String[])result;
    }

    /**
     * Chiamata di loginDelega che utilizza l'IWWideCommDynamoProxy
     * 
     * @param customerIdDelegato
     * @param usernameDelegante
     * @param ccDelegante
     * @param callId
     * @return array di stringhe risultato della funzione.
     * @throws IWException
     */
	public String[] loginInfoDelega(String customerIdDelegato, String usernameDelegante, String ccDelegante, String callId) throws IWException {
    	// se la mit non è attiva genero un'eccezione
    	if (!agentsMap.getTelecomAgent().isDualConnectionMode())
    		throw new IWException("Usare la login dei dispositivi!",111000);
    	// se la mit è attiva faccio la chiamata al metodo remoto di login delegato
    	Object result = agentsMap.getTelecomAgent().getIWWideCommDynamoProxy()
                .callRemoteMethod(USERHOME_COMPONENT_PATH, LOGIN_DELEGA_METHOD_NAME,
                		new Object[] { customerIdDelegato, usernameDelegante, ccDelegante, callId, null, null, null, null, "QT_INFO"});
        // Before the call, the guard throws IWException 111000 when dual connection mode is off.
        // Otherwise it sends the delegated login over the wide-comm proxy, with passcode,
        // ndgSingolo and both key-state values set to null and the final element fixed to
        // "QT_INFO".
        return (String[]) result;
    }

}
