/*
 * Holds the session state of one logged-in customer and routes profile, account, alert, OTP and
 * delegation requests to the user and client-alert agents, which are looked up through the city
 * hall on each call. Each login variant sends its arguments to the user agent and stores the
 * returned customer id, external id and optional market column id. When the telecom agent reports
 * dual connection mode, it repeats the login on the info side. Most variants then push selected
 * client system properties. Profile fields and account arrays are loaded on first request and kept
 * until a later load overwrites them. Most queries pass the stored customer id, so a login must
 * succeed first; the relogin methods choose admin, credential or delegation paths from the state
 * the logins left behind.
 */
package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.ClientAlertAgent;
import it.milevo.app.redux.application.agents.UserAgent;
import it.milevo.app.redux.application.bean.AccountInfo;
import it.milevo.app.redux.sharedobjects.AvailabilityInfo;
import it.milevo.app.redux.sharedobjects.AvailabilityMultiInfo;
import it.milevo.app.redux.sharedobjects.AvailabilitySummary;
import it.milevo.app.redux.sharedobjects.Message;
import it.milevo.app.redux.util.SwingWorker;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.system.SysInfos;

import java.math.BigDecimal;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This home provide all facilities to access Application resources related to a
 * logged user.
 *
 * @see         CityHall
 */
public class UserHome extends HomesFoundations {

    /**
     * Taken from element 0 of every login result and passed as the customer key to nearly every
     * agent call below; null until a login succeeds.
     */
    String customerId;
    /**
     * Taken from element 1 of every login result; reLoginDisp and reLoginInfo pair it with
     * adminId, and getDelegatiByIdUser sends it instead of the customer id.
     */
    String externalId;
    /**
     * Stored only by login and newLogin, then resent by the credential relogin paths.
     */
    String callCenterId;
    /**
     * This and the next two fields are captured by login and newLogin and forwarded again by
     * loginDelega and by the delegated relogin path.
     */
    String ndgSingolo;
    String checkChiaveStato;
    String statoChiaveVerisignNew;
    /**
     * Set only by loginByUserId; while it and externalId are non-null and no delegation is active,
     * both relogin methods take the admin path.
     */
    String adminId;
    /**
     * Filled from getInfoDelegato during a user info load; a non-null value is what switches
     * sessioneInDelega on.
     */
    String infoDelegato;
    /**
     * Only the user info loaders set this to true and only setSessioneInDelega can clear it; when
     * true it overrides the admin and credential relogin paths.
     */
    boolean sessioneInDelega = false;
    /**
     * Overwritten by every getDelegatiByIdUser call; nothing here reads it back.
     */
    Dictionary[] listaDelegati;
    /**
     * This and the following profile fields are copied from the user info dictionary by the two
     * getUserInfo methods.
     */
    String language;
    String name;
    String lastName;
    /**
     * After a user info load, the three blocked-market arrays are never null: a missing entry
     * becomes an empty array.
     */
    String[] blockedMarkets;
    String[] bookBlockedMarkets;
    String[] bookPlusBlockedMarkets;
    /**
     * Cached result of getIndexInfoPkg; stays null, and is fetched again on the next call, if the
     * agent returns null.
     */
    protected Vector<BigDecimal> infoIndexPkgVector = null;
    String tipoGruppo;
    String dScadenzaMifid;
    /**
     * Replaced only when a login result has a third element; a null third element puts "104" back,
     * so the field never becomes null.
     */
    String marketColumnId = "104";
    /**
     * Cache of the last user info dictionary; while non-null, the no-argument getUserInfo returns
     * it without contacting the agent.
     */
    private Dictionary userInfo;
    /**
     * Messages read from the PTT_FIRST_MESSAGE entry and searched by getFirstMessage.
     */
    Message[] messages;
    /**
     * Set by login, newLogin and loginDelega, and fixed to "wl_admin" by loginByUserId;
     * customerIdLogin leaves it as it was.
     */
    private String username;	// Codice utente
    /**
     * This and customerIdDelegato are set only by loginDelega and feed the delegated relogin
     * calls.
     */
    private String ccDelegante = null;
    private String customerIdDelegato = null;

    /**
     * Stored by login and newLogin, replaced by setPassword, and used with username by the
     * credential relogin path.
     */
    private String password;            // Password
    /**
     * Stored by login and newLogin, and reused by loginDelega and the delegated relogin path.
     */
    private String passcode;

    /**
     * Keys under which the two quantity settings are stored in the client extra info dictionary.
     */
    public static String SUM_QT = "SUM_QT";
    public static String CANC_QT = "CANC_QT";

    /**
     * Prestazioni Professionali
     */
    protected String[] userExternalPfInfo;    // PrestazioniProf

    private ClientAlertAgent clientAlertAgent;
    /**
     * Read lazily from userAppConfHome by the two OTP methods and parsed as a BigDecimal.
     */
    private BigDecimal idAccesso;
    /**
     * Read lazily from userAppConfHome by the two OTP methods and sent with each OTP request.
     */
    private String ndgSingoloOtp;

    /**
     * These four arrays are filled together by getAllAccounts, so one lazy getter call also fills
     * the other three.
     */
    private String[] availabilityIds;
    private AccountInfo[] cashAccounts;
    private AccountInfo[] stockAccounts;
    private String[] portfolioIds;

    // Multi-UOV
    private AccountInfo[] availabilityMultiAccounts;
    /**
     * These multi-account arrays are filled together by getAllAccountsMulti, so one lazy getter
     * call also fills the others.
     */
    private AccountInfo[] cashMultiAccounts;
    private AccountInfo[] stockMultiAccounts;
    private AccountInfo[] portfolioMultiAccounts;
    private AccountInfo[] tradeMultiAccounts;
    private String[] forexMultiAccounts;
    /**
     * Cache of the extra info dictionary; getSumQT and getCancelQT fill it lazily, and
     * setClientXtraInfos replaces it with the dictionary it has just sent.
     */
    Dictionary clientXtraInfos;

    /**
     * Constructor
     * @param cityHall  City Hall
     */
    public UserHome(CityHall cityHall) {
        super(cityHall);
    }

    /**
     * Looked up on each call instead of being stored, so the current entry of the agents map is
     * always the one used.
     */
    private UserAgent getUserAgent() {
        return cityHall.agentsCarrier.getAgentsMap().getUserAgent();
    }

    private ClientAlertAgent getClientAlertAgent() {
        return cityHall.agentsCarrier.getAgentsMap().getClientAlertAgent();
    }

    /**
     * Changes the password of the current user.
     * @param oldPwd  Old Password
     * @param newPwd  New Password
     * @throws IWException
     */
    public boolean changePwd(String oldPwd, String newPwd) throws IWException {
        // Sends the stored customer id, which is still null if no login has succeeded.
        return getUserAgent().changePwd(getCustomerId(), oldPwd, newPwd);
    }

    /**
     * Makes the login for the user.
     *
     * @param username  Username
     * @param password  Password
     * @param passcode  Password passcode
     * @param callId    Caller Id
     * @param ndgSingolo NdgSingolo
     * @param checkChiaveStato CheckChiaveStato
     * @param statoChiaveVerisignNew StatoChiaveVerisignNew
     * @throws IWException
     */
    public boolean login(String username, String password, String passcode, String callId, String ndgSingolo, String checkChiaveStato, String statoChiaveVerisignNew) throws IWException {
        // Same as the full login, with no service code.
        return login(username, password, passcode, callId, ndgSingolo, checkChiaveStato, statoChiaveVerisignNew, null);
    }

    /**
     * Makes the login for the user.
     *
     * @param username  Username
     * @param password  Password
     * @param passcode  Password passcode
     * @param callId    Caller Id
     * @param ndgSingolo NdgSingolo
     * @param checkChiaveStato CheckChiaveStato
     * @param statoChiaveVerisignNew StatoChiaveVerisignNew
     * @param cod_servizio CodServizio
     * @throws IWException
     */
    public boolean login(String username, String password, String passcode, String callId, String ndgSingolo, String checkChiaveStato, String statoChiaveVerisignNew, String cod_servizio) throws IWException {

        // Credentials are checked before any agent call, so a null argument changes no state.
        if (username == null || password == null) {
            throw IWException.INVALID_ARGUMENTS;
        }
        // The fields below change only after loginDisp returns; if it throws, the previous session
        // values stay as they were.
        String[] result = getUserAgent().loginDisp(username, password, callId, passcode, ndgSingolo, checkChiaveStato, statoChiaveVerisignNew, cod_servizio);
        callCenterId = callId;
        this.username = username;
        this.password = password;
        this.passcode = passcode;
        this.ndgSingolo = ndgSingolo;
        this.checkChiaveStato = checkChiaveStato;
        this.statoChiaveVerisignNew = statoChiaveVerisignNew;
        // The result holds at least two elements: index 0 is the customer id and index 1 the
        // external id. For example, {"C1","E1"} keeps the current market column, and
        // {"C1","E1",null} restores "104".
        customerId = result[0];
        externalId = result[1];
        if (result.length > 2) {
            marketColumnId = (result[2] == null ? "104" : result[2]);
        }

        // In dual connection mode the same credentials also open the info-side session that
        // reLoginInfo and logoutInfo later act on.
        if (cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().isDualConnectionMode()) {
            getUserAgent().loginInfo(username, password, callId);
        }

        // Sends system properties; failures inside are only logged, so they cannot make the login
        // fail.
        initDisp();

        // loads the user info in a background thread
        SwingWorker backgroundWork = new SwingWorker() {
            // An exception here is printed and then dropped; login has already returned true,
            // whatever the outcome of this load.
            public Object construct() {
                try {
                    getUserInfo();
                } catch (IWException e) {
                    e.printStackTrace();
                }
                return new Object();
            }
        };
        backgroundWork.start();
        return true;
    }

    /**
     * Element 0 of the autologin result is used as the customerIdProvenienza for customerIdLogin,
     * and the whole array is returned to the caller.
     */
    public String[] autologin(String idreq) throws IWException {
        String[] result = getUserAgent().autologin(idreq);
        customerIdLogin(result[0]);
        return result;
    }

    /**
     * Makes the login for the user.
     *
     * @param username  Username
     * @param password  Password
     * @param passcode  Password passcode
     * @param callId    Caller Id
     * @param ndgSingolo NdgSingolo
     * @param checkChiaveStato CheckChiaveStato
     * @param statoChiaveVerisignNew StatoChiaveVerisignNew
     * @throws IWException
     */
    public boolean newLogin(String username, String password, String passcode, String callId, String ndgSingolo, String checkChiaveStato, String statoChiaveVerisignNew) throws IWException {
        // Follows the same steps as login, but calls the seven-argument loginDisp without a
        // service code and sends no system properties.
        if ((username == null) || (password == null)) {
            throw IWException.INVALID_ARGUMENTS;
        }
        String[] result = getUserAgent().loginDisp(username, password, callId, passcode, ndgSingolo, checkChiaveStato, statoChiaveVerisignNew);
        callCenterId = callId;
        this.username = username;
        this.password = password;
        this.passcode = passcode;
        this.ndgSingolo = ndgSingolo;
        this.checkChiaveStato = checkChiaveStato;
        this.statoChiaveVerisignNew = statoChiaveVerisignNew;
        customerId = result[0];
        externalId = result[1];
        if (result.length > 2) {
            marketColumnId = (result[2] == null ? "104" : result[2]);
        }
        if (cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().isDualConnectionMode()) {
            getUserAgent().loginInfo(username, password, callId);
        }
        // Loads the user info in the background, as login does; errors are printed and do not
        // change the true result.
        SwingWorker backgroundWork = new SwingWorker() {
            public Object construct() {
                try {
                    getUserInfo();
                } catch (IWException e) {
                    e.printStackTrace();
                }
                return new Object();
            }
        };
        backgroundWork.start();
        return true;
    }

    /**
     * Returns the portfolio key.
     * @return String
     * @throws IWException
     */
    public String getPortfolioKey() throws IWException {
        return getUserAgent().getPortfolioKey();
    }

    /**
     * Returns the orders key.
     * @return String
     * @throws IWException
     */
    public String getOrdersKey() throws IWException {
        return getUserAgent().getOrdersKey();
    }

    /**
     * Login usando come parametro il customerIdProvenienza, invece del login e
     * password.
     *
     * @param   customerIdProvenienza 
     * @throws  IWException
     * @return  boolean
     */
    public boolean customerIdLogin(String customerIdProvenienza) throws IWException {
        // Same as the two-argument form, with a null provenienza.
        return customerIdLogin(customerIdProvenienza, null);
    }

    /**
     * Login usando come parametri il customerIdProvenienza e la provenienza.
     *
     * @param   customerIdProvenienza 
     * @param   provenienza 
     * @throws  IWException
     * @return  boolean
     */
    public boolean customerIdLogin(String customerIdProvenienza, String provenienza) throws IWException {
        // Rejects null and whitespace-only ids; for example, "  " trims to length 0 and throws
        // INVALID_ARGUMENTS.
        if (customerIdProvenienza == null || customerIdProvenienza.trim().length() == 0) {
            throw IWException.INVALID_ARGUMENTS;
        }

        // Username, password and callCenterId are not touched here, so a later credential relogin
        // reuses whatever an earlier login stored.
        String[] result = getUserAgent().customerIdLoginDisp(customerIdProvenienza, provenienza);

        customerId = result[0];
        externalId = result[1];
        if (result.length > 2) {
            marketColumnId = (result[2] == null ? "104" : result[2]);
        }
        if (cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().isDualConnectionMode()) {
            // The info-side login uses the same id and provenienza as the dispatch-side login.
            getUserAgent().customerIdLoginInfo(customerIdProvenienza, provenienza);
        }
        // Unlike the other logins, this one starts no background user info load; profile getters
        // load it on first use.
        initDisp();
        return true;
    }

    /**
     * Makes the login by user id and admin id, with username='wl_admin'.
     * 
     * @param   userId 
     * @param   adminId 
     * @throws  IWException
     * @return  boolean
     */
    public boolean loginByUserId(String userId, String adminId) throws IWException {
        // Both ids are required; a null id throws before the agent is called.
        if ((userId == null) || (adminId == null)) {
            throw IWException.INVALID_ARGUMENTS;
        }
        String[] result = getUserAgent().loginDispByUserId(userId, adminId);
        // The fixed username and password mean username and password are non-null afterwards, but
        // reLoginDisp checks the admin path first, because adminId is also set here.
        username = "wl_admin";
        password = "wl_admin";
        customerId = result[0];
        externalId = result[1];
        if (result.length > 2) {
            marketColumnId = (result[2] == null ? "104" : result[2]);
        }
        // Stored so that reLoginDisp and reLoginInfo can repeat this admin login with the returned
        // external id.
        this.adminId = adminId;
        if (cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().isDualConnectionMode()) {
            getUserAgent().loginInfoByUserId(userId, adminId);
        }
        initDisp();
        SwingWorker backgroundWork = new SwingWorker() {
            public Object construct() {
                try {
                    getUserInfo();
                } catch (IWException e) {
                    e.printStackTrace();
                }
                return new Object();
            }
        };
        backgroundWork.start();
        return true;
    }

    /**
     * Disconnects the logged user from the server
     * @return  boolean
     */
    public boolean logout() throws IWException {

        // Both sides are always tried; their errors are only logged, and the returned value comes
        // from the dispatch side alone.
        boolean result = false;
        try {
            result = logoutDisp();
        } catch (IWException iwe) {
            LoggingService.getDefaultLogger().logError(this, iwe);
        }
        if (cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().isDualConnectionMode()) {
            try {
                logoutInfo();
            } catch (IWException iwe) {
                LoggingService.getDefaultLogger().logError(this, iwe);
            }
        }
        return result;
    }

    /**
     * Paths are tried in a fixed order: admin (externalId and adminId), then stored credentials,
     * then delegation. The first two are skipped during delegation. With none of these available,
     * the call throws INVALID_ARGUMENTS.
     */
    public boolean reLoginDisp() throws IWException {

        if (externalId != null && adminId != null && !isSessioneInDelega()) {
            String[] result = getUserAgent().reLoginDispByUserId(externalId, adminId);
            customerId = result[0];
            externalId = result[1];
            if (result.length > 2) {
                marketColumnId = (result[2] == null ? "104" : result[2]);
            }
            initDisp();
            return true;
        }
        if (username != null && password != null && !isSessioneInDelega()) {
            String[] result = getUserAgent().reLoginDisp(username, password, callCenterId);
            customerId = result[0];
            externalId = result[1];
            if (result.length > 2) {
                marketColumnId = (result[2] == null ? "104" : result[2]);
            }
            initDisp();
            return true;
        }

        if (isSessioneInDelega()) {
            // Repeats the delegated login with the stored delegation fields and a null call id, as
            // loginDelega does.
            String[] result = getUserAgent().loginDispDelega(customerIdDelegato, username, ccDelegante, null, passcode, ndgSingolo, checkChiaveStato, statoChiaveVerisignNew);
            customerId = result[0];
            externalId = result[1];
            if (result.length > 2) {
                marketColumnId = (result[2] == null ? "104" : result[2]);
            }
            initDisp();
            return true;
        }

        throw IWException.INVALID_ARGUMENTS;
    }

    /**
     * Mirrors reLoginDisp for the info side, using the same order of paths but returning without
     * reading any result.
     */
    public boolean reLoginInfo() throws IWException {

        if (externalId != null && adminId != null && !isSessioneInDelega()) {
            getUserAgent().loginInfoByUserId(externalId, adminId);
            return true;
        }
        if (username != null && password != null && !isSessioneInDelega()) {
            getUserAgent().loginInfo(username, password, callCenterId);
            return true;
        }

        if (isSessioneInDelega()) {
            getUserAgent().loginInfoDelega(customerIdDelegato, username, ccDelegante, null);
            return true;
        }
        throw IWException.INVALID_ARGUMENTS;
    }

    /**
     * An IWException with code 113511 is swallowed, so the method returns false instead of
     * throwing; any other code is rethrown to the caller.
     */
    public boolean logoutDisp() throws IWException {
        boolean result = false;
        try {
            result = getUserAgent().logoutDisp();
        } catch (IWException iwe) {
            if (iwe.getCode() != 113511) {
                throw iwe;
            }
        }
        return result;
    }

    /**
     * Same error handling as logoutDisp, applied to the info-side session.
     */
    public boolean logoutInfo() throws IWException {
        boolean result = false;
        try {
            result = getUserAgent().logoutInfo();
        } catch (IWException iwe) {
            if (iwe.getCode() != 113511) {
                throw iwe;
            }
        }
        return result;
    }

    /**
     * Catches Throwable, not just IWException, so runtime or native errors from the system probes
     * are only logged as a warning.
     */
    protected void initDisp() {
        try {
            sendSysInfos();
        } catch (Throwable t) {
            LoggingService.getDefaultLogger().logWarning(this, "Client Sys Infos can't be set [P]. [" + t.getMessage() + "]");
        }
    }

    protected void sendSysInfos() throws IWException {
        // redux.sendSysInfo selects which properties to send; redux.sendSysInfo.addIWSysInfo adds
        // the hardware probes below.
        String sysInfo = System.getProperty("redux.sendSysInfo");
        String iwSysInfo = System.getProperty("redux.sendSysInfo.addIWSysInfo");
        // A missing property, or the values false or 0 in any case, sends nothing and makes no
        // agent call.
        if (sysInfo == null || sysInfo.equalsIgnoreCase("false") || sysInfo.equalsIgnoreCase("0")) {
            return;
        }

        Dictionary dict;
        // "*" sends the whole JVM system properties table as it is.
        if (sysInfo.equals("*")) {
            dict = System.getProperties();
        } else {
            dict = new Properties();
            // comma separated list of system property names
            sysInfo += ",";
            int j = sysInfo.indexOf(',');
            while (j > 0) {
                String s = sysInfo.substring(0, j);
                sysInfo = sysInfo.substring(j + 1);
                if (s != null && s.length() > 0) {
                    // Names with no matching system property are skipped, not sent with a null
                    // value.
                    String v = System.getProperty(s);
                    if (v != null) {
                        dict.put(s, v);
                    }
                }
                j = sysInfo.indexOf(',');
            }
        }

        // Accepts true, *, or 1, in any case; any other value skips the hardware probes.
        if (iwSysInfo != null && (iwSysInfo.equalsIgnoreCase("true") || iwSysInfo.equalsIgnoreCase("*") || iwSysInfo.equalsIgnoreCase("1"))) {

            // Each probe has its own try block, so one failing probe is logged and the remaining
            // probes still run.
            try {
                dict.put("IWSysInfo.physicalMemory", "" + SysInfos.getTotalPhysicalMemory());
            } catch (Throwable tpm) {
                LoggingService.getDefaultLogger().logWarning(this, "IWSysInfos.PM disabled!");
            }
            try {
                dict.put("IWSysInfo.totalVirtualMemory", "" + SysInfos.getTotalVirtualMemory());
            } catch (Throwable tvm) {
                LoggingService.getDefaultLogger().logWarning(this, "IWSysInfos.TVM disabled!");
            }
            try {
                int arch = SysInfos.getProcessorArchitecture();
                dict.put("IWSysInfo.processorArchitecture", "" + arch);
                String archDesc;
                // Stores both the raw architecture code and a label; codes outside the listed
                // cases are labelled MISC.
                switch (arch) {
                    case 0:
                        archDesc = "INTEL";
                        break;
                    case 1:
                        archDesc = "MIPS";
                        break;
                    case 2:
                        archDesc = "ALPHA";
                        break;
                    case 3:
                        archDesc = "PPC";
                        break;
                    case 9:
                        archDesc = "AMD64";
                        break;
                    case 7:
                        archDesc = "ALPHA64";
                        break;
                    default:
                        archDesc = "MISC";
                }
                dict.put("IWSysInfo.processorArchitectureDesc", "" + archDesc);
            } catch (Throwable tvm) {
                LoggingService.getDefaultLogger().logWarning(this, "IWSysInfos.PROCA disabled!");
            }
            try {
                dict.put("IWSysInfo.processorLevel", "" + SysInfos.getProcessorLevel());
            } catch (Throwable tvm) {
                LoggingService.getDefaultLogger().logWarning(this, "IWSysInfos.PROCL disabled!");
            }
            try {
                dict.put("IWSysInfo.processorStepping", "" + SysInfos.getProcessorStepping());
            } catch (Throwable tvm) {
                LoggingService.getDefaultLogger().logWarning(this, "IWSysInfos.PROCS disabled!");
            }
            try {
                dict.put("IWSysInfo.processorModel", "" + SysInfos.getProcessorModel());
            } catch (Throwable tvm) {
                LoggingService.getDefaultLogger().logWarning(this, "IWSysInfos.PROCM disabled!");
            }
            try {
                dict.put("IWSysInfo.numberOfProcessor", "" + SysInfos.getNumberOfProcessors());
            } catch (Throwable tvm) {
                LoggingService.getDefaultLogger().logWarning(this, "IWSysInfos.NPROC disabled!");
            }

        }

        // An empty dictionary, such as a name list that matched no property, causes no agent call.
        if (dict.size() > 0) {
            setClientSysInfo(dict);
        }
    }

    /**
     * Gets the Customer Identifier
     * 
     * @return String
     */
    public String getCustomerId() {
        return customerId;
    }

    /**
     * Gets the External Identifier
     * 
     * @return String
     */
    public String getExternalId() {
        return externalId;
    }

    /**
     * Gets the Call Center Identifier
     * 
     * @return String
     */
    public String getCallCenterId() {
        return callCenterId;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns the list of security availabilities for the user
     * 
     * @return  String[]
     */
    public String[] getAvailabilityIds() throws IWException {
        // Lazy load; if the agent returns no AVAILABILITY_CODS entry, the field stays null and
        // every call queries the agent again.
        if (availabilityIds == null) {
            getAllAccounts();
        }
        return availabilityIds;
    }

    /**
     * Returns the list of cash and margin accounts for the current user
     * 
     * @return  AccountInfo[]
     * @throws  IWException
     */
    public AccountInfo[] getCashAccounts() throws IWException {
        if (cashAccounts == null) {
            getAllAccounts();
        }
        return cashAccounts;
    }

    /**
     * Returns the list of stock accounts for the current user
     * 
     * @return  AccountInfo[]
     * @throws  IWException
     */
    public AccountInfo[] getStockAccounts() throws IWException {
        if (stockAccounts == null) {
            getAllAccounts();
        }
        return stockAccounts;
    }

    /**
     * Returns the list of portfolio ids
     * 
     * @return  String[]
     */
    public String[] getPortfolioIds() throws IWException {
        if (portfolioIds == null) {
            getAllAccounts();
        }
        return portfolioIds;
    }

    /**
     * Returns the first name of the current user
     * 
     * @return  String
     */
    public String getName() throws IWException {
        // Triggers the user info load only if it has not happened yet; after a load, a name
        // missing from the dictionary stays null and no new query is made.
        if (name == null) {
            getUserInfo();
        }
        return name;
    }

    /**
     * Returns the Last Name of the current user
     * 
     * @return  String
     */
    public String getLastName() throws IWException {
        if (lastName == null) {
            getUserInfo();
        }
        return lastName;
    }

    /**
     * Returns the language of the current user
     * 
     * @return  String
     */
    public String getLanguage() throws IWException {
        if (language == null) {
            getUserInfo();
        }
        return language;
    }

    /**
     * Returns the list of markets not allowed for the current user
     * 
     * @return  String[]
     */
    public String[] getBlockedMarkets() throws IWException {
        // After the load this is at least an empty array, never null.
        if (blockedMarkets == null) {
            getUserInfo();
        }
        return blockedMarkets;
    }

    public Dictionary[] getInfoPkg() throws IWException {
        // Not cached: each call queries the agent with the stored customer id.
        return getUserAgent().getInfoPkg(getCustomerId());
    }

    /**
     * Returns the list of book markets not allowed for the current user
     * 
     * @return  String[]
     */
    public String[] getBookBlockedMarkets() throws IWException {
        if (bookBlockedMarkets == null) {
            getUserInfo();
        }
        return bookBlockedMarkets;
    }

    /**
     * Returns the list of book plus markets not allowed for the current user
     * 
     * @return  String[]
     */
    public String[] getBookPlusBlockedMarkets() throws IWException {
        if (bookPlusBlockedMarkets == null) {
            getUserInfo();
        }
        return bookPlusBlockedMarkets;
    }

    public String getTipoGruppo() throws IWException
    {
        // Loads user info only while the value is null; once info is cached, a missing value stays
        // null.
        if (tipoGruppo == null) getUserInfo();
        return tipoGruppo;
    }

    public String getDScadenzaMifid() throws IWException
    {
        if (dScadenzaMifid == null) getUserInfo();
        return dScadenzaMifid;
    }

    public Message getFirstMessage() throws IWException {
        // lastName is used as the sign that user info has been loaded, so a dictionary without
        // LAST_NAME leads to a getUserInfo call on each invocation, which returns the cache
        // anyway.
        if (lastName == null) {
            getUserInfo();
        }
        Message messaggio = null;
        boolean flag = false;
        if (messages != null) {
            // Returns the first message whose language equals redux.language, or "IT" when that
            // property is unset. For example, messages in EN then IT with no property returns the
            // second one. With no match, or no messages, it returns null.
            for (int i = 0; i < messages.length; i++) {
                if (!flag) {
                    String pfLanguage = (String) System.getProperties().get("redux.language");
                    if (pfLanguage == null) {
                        pfLanguage = "IT";
                    }
                    if (messages[i].getLanguage().equals(pfLanguage)) {
                        messaggio = messages[i];
                        flag = true;
                    }
                } else {
                    break;
                }
            }
        }
        return messaggio;
    }

    private Dictionary getUserInfo() throws IWException {
        // Queries the agent only once per cached dictionary; every later call returns the same
        // dictionary until another loader replaces it.
        if (userInfo == null) {
            userInfo = getUserAgent().getUserInfo(getCustomerId());
            name = (String) userInfo.get("FIRST_NAME");
            lastName = (String) userInfo.get("LAST_NAME");
            language = (String) userInfo.get("LANGUAGE");
            blockedMarkets = (String[]) userInfo.get("BLOCKED_MARKETS");

            bookBlockedMarkets = (String[]) userInfo.get("BOOK_BLOCKED_MARKETS");
            bookPlusBlockedMarkets = (String[]) userInfo.get("BOOK_PLUS_BLOCKED_MARKETS");

            tipoGruppo = (String) userInfo.get("TIPO_GRUPPO");
            messages = (Message[]) userInfo.get("PTT_FIRST_MESSAGE");

            dScadenzaMifid = (String) userInfo.get("SCADENZA_MIFID");

            // Missing market lists are replaced by empty arrays, so callers can iterate without
            // null checks.
            if (blockedMarkets == null) {
                blockedMarkets = new String[0];
            }

            if (bookBlockedMarkets == null) {
                bookBlockedMarkets = new String[0];
            }
            if (bookPlusBlockedMarkets == null) {
                bookPlusBlockedMarkets = new String[0];
            }

            // A non-null delegation info value marks the session as delegated, which changes the
            // path both relogin methods take.
            infoDelegato = getUserAgent().getInfoDelegato(getCustomerId());
            if (infoDelegato != null) {
                sessioneInDelega = true;
            }

        }
        return userInfo;
    }

    /**
     * Always reloads and overwrites every profile field, ignoring the cache. loginDelega uses it
     * because the cached dictionary belongs to the previous customer.
     */
    private Dictionary getUserInfo(String customerId) throws IWException {
        LoggingService.getDefaultLogger().logInfo(this, " >>>>>>> userInfo null, customer: " + getCustomerId());
        userInfo = getUserAgent().getUserInfo(customerId);
        name = (String) userInfo.get("FIRST_NAME");
        LoggingService.getDefaultLogger().logInfo(this, " >>>>>>> name: " + name);
        lastName = (String) userInfo.get("LAST_NAME");
        language = (String) userInfo.get("LANGUAGE");
        blockedMarkets = (String[]) userInfo.get("BLOCKED_MARKETS");

        bookBlockedMarkets = (String[]) userInfo.get("BOOK_BLOCKED_MARKETS");
        bookPlusBlockedMarkets = (String[]) userInfo.get("BOOK_PLUS_BLOCKED_MARKETS");

        tipoGruppo = (String) userInfo.get("TIPO_GRUPPO");
        messages = (Message[]) userInfo.get("PTT_FIRST_MESSAGE");

        dScadenzaMifid = (String) userInfo.get("SCADENZA_MIFID");

        if (blockedMarkets == null) {
            blockedMarkets = new String[0];
        }

        if (bookBlockedMarkets == null) {
            bookBlockedMarkets = new String[0];
        }
        if (bookPlusBlockedMarkets == null) {
            bookPlusBlockedMarkets = new String[0];
        }

        // Looks up delegation info for the passed id, and only ever sets sessioneInDelega to true;
        // a null result leaves the flag unchanged.
        infoDelegato = getUserAgent().getInfoDelegato(customerId);
        if (infoDelegato != null) {
            sessioneInDelega = true;
        }

        return userInfo;
    }

    public AvailabilitySummary[] getAvailabilitySummary(String av_account)
            throws IWException {
        // Pass-through using the stored customer id; nothing is cached.
        return getUserAgent().getAvailabilitySummary(getCustomerId(), av_account);
    }

    public Dictionary[] getChannelAlerts() throws IWException {
        // These three alert methods go to the client alert agent with the stored customer id.
        return getClientAlertAgent().getChannelAlerts(getCustomerId());
    }

    public Dictionary getCustomerChannelAlerts() throws IWException {
        return getClientAlertAgent().getCustomerChannelAlerts(getCustomerId());
    }

    public void addUpdChannelAlerts(String channel, String flag) throws IWException {
        getClientAlertAgent().addUpdChannelAlerts(getCustomerId(), channel, flag);
    }

    /**
     * Requires the CASH_ACCOUNTS and STOCK_ACCOUNTS entries to be dictionary arrays. Each element
     * is wrapped in an AccountInfo in the same order, while the id entries are stored as returned.
     */
    private Dictionary getAllAccounts() throws IWException {
        Dictionary result = getUserAgent().getAllAccounts(getCustomerId());
        availabilityIds = (String[]) result.get("AVAILABILITY_CODS");
        Dictionary[] cash = (Dictionary[]) result.get("CASH_ACCOUNTS");
        cashAccounts = new AccountInfo[cash.length];
        for (int i = 0; i < cash.length; i++) {
            cashAccounts[i] = new AccountInfo(cash[i]);
        }
        Dictionary[] stock = (Dictionary[]) result.get("STOCK_ACCOUNTS");
        stockAccounts = new AccountInfo[stock.length];
        for (int i = 0; i < stock.length; i++) {
            stockAccounts[i] = new AccountInfo(stock[i]);
        }
        portfolioIds = (String[]) result.get("PORTFOLIO_CODS");
        return result;
    }

    /**
     * Returns the Margins accounts Summary Data
     * 
     * @param   dossier 
     * @throws  IWException
     * @return  Dictionary
     */
    public Dictionary getMarginsSummary(String dossier) throws IWException {
        return getUserAgent().getMarginsSummary(getCustomerId(), dossier);
    }

    /**
     * Loads all the accounts for the current user (Multi-UOV)
     * 
     * @return  Dictionary
     * @throws  IWException
     */
    public Dictionary getAllAccountsMulti() throws IWException {
        // Public and not guarded by any cache check, so a direct call refreshes all six
        // multi-account fields at once. Five entries are dictionary arrays wrapped as AccountInfo;
        // the forex entry is a string array.
        Dictionary result = getUserAgent().getAllAccountsMulti(getCustomerId());
        Dictionary[] av = (Dictionary[]) result.get("AVAILABILITY_CODS");
        availabilityMultiAccounts = new AccountInfo[av.length];
        for (int i = 0; i < av.length; i++) {
            availabilityMultiAccounts[i] = new AccountInfo(av[i]);
        }
        Dictionary[] cash = (Dictionary[]) result.get("CASH_ACCOUNTS");
        cashMultiAccounts = new AccountInfo[cash.length];
        for (int i = 0; i < cash.length; i++) {
            cashMultiAccounts[i] = new AccountInfo(cash[i]);
        }
        Dictionary[] stock = (Dictionary[]) result.get("STOCK_ACCOUNTS");
        stockMultiAccounts = new AccountInfo[stock.length];
        for (int i = 0; i < stock.length; i++) {
            stockMultiAccounts[i] = new AccountInfo(stock[i]);
        }
        Dictionary[] pf = (Dictionary[]) result.get("PORTFOLIO_CODS");
        portfolioMultiAccounts = new AccountInfo[pf.length];
        for (int i = 0; i < pf.length; i++) {
            portfolioMultiAccounts[i] = new AccountInfo(pf[i]);
        }
        Dictionary[] trade = (Dictionary[]) result.get("TRADE_ACCOUNT_CODS");
        tradeMultiAccounts = new AccountInfo[trade.length];
        for (int i = 0; i < trade.length; i++) {
            tradeMultiAccounts[i] = new AccountInfo(trade[i]);
        }
        forexMultiAccounts = (String[]) result.get("FOREX_ACCOUNT_CODS");
        return result;
    }

    /**
     * Returns the list of security availabilities for the user (Multi-UOV)
     * 
     * @return  AccountInfo[]
     */
    public AccountInfo[] getAvailabilityMultiAccounts() throws IWException {
        // These lazy getters call the full multi load whenever their own field is null, which also
        // replaces the other five fields.
        if (availabilityMultiAccounts == null) {
            getAllAccountsMulti();
        }
        return availabilityMultiAccounts;
    }

    /**
     * Returns the list of cash and margin accounts for the current user (Multi-UOV)
     * 
     * @return  AccountInfo[]
     * @throws  IWException
     */
    public AccountInfo[] getCashMultiAccounts() throws IWException {
        if (cashMultiAccounts == null) {
            getAllAccountsMulti();
        }
        return cashMultiAccounts;
    }

    /**
     * Returns the list of stock accounts for the current user (Multi-UOV)
     * 
     * @return  AccountInfo[]
     * @throws  IWException
     */
    public AccountInfo[] getStockMultiAccounts() throws IWException {
        if (stockMultiAccounts == null) {
            getAllAccountsMulti();
        }
        return stockMultiAccounts;
    }

    /**
     * Returns the list of portfolio accounts (Multi-UOV)
     * 
     * @return  AccountInfo[]
     */
    public AccountInfo[] getPortfolioMultiAccounts() throws IWException {
        if (portfolioMultiAccounts == null) {
            getAllAccountsMulti();
        }
        return portfolioMultiAccounts;
    }

    /**
     * Returns the list of Trade accounts (Multi-UOV)
     * 
     * @return  AccountInfo[]
     */
    public AccountInfo[] getTradeMultiAccounts() throws IWException {
        if (tradeMultiAccounts == null) {
            getAllAccountsMulti();
        }
        return tradeMultiAccounts;
    }

    /**
     * Returns the list of Forex accounts (Multi-UOV)
     * 
     * @return  String[] 
     */
    public String[] getForexMultiAccounts() throws IWException {
        if (forexMultiAccounts == null) {
            getAllAccountsMulti();
        }
        return forexMultiAccounts;
    }

    /**
     * Returns detailed information about a security availability
     * 
     * @param   availabilityId Availability ID
     * @return  AvailabilityInfo
     * @throws  IWException
     */
    public AvailabilityInfo getAvailabilityInfo(String availabilityId) throws IWException {
        // A null id throws INVALID_ARGUMENTS before the agent is called.
        if (availabilityId == null) {
            throw IWException.INVALID_ARGUMENTS;
        }
        return getUserAgent().getAvailabilityInfo(getCustomerId(), availabilityId);
    }

    /**
     * Returns detailed information about a Forex availability
     * 
     * @param   forexAvailabilityId Forex availability ID
     * @return  Dictionary
     * @throws  IWException
     */
    public Dictionary getForexAvailabilityInfo(String forexAvailabilityId) throws IWException {
        // A null id throws INVALID_ARGUMENTS before the agent is called.
        if (forexAvailabilityId == null) {
            throw IWException.INVALID_ARGUMENTS;
        }
        return getUserAgent().getForexAvailabilityInfo(getCustomerId(), forexAvailabilityId);
    }

    /**
     * Returns detailed information about a security availability when a customer has more than one account
     * 
     * @param   availabilityId Availability ID
     * @return  AvailabilityMultiInfo[]
     * @throws  IWException
     */
    public AvailabilityMultiInfo[] getAvailabilityMultiInfo(String availabilityId) throws IWException {
        // A null id throws INVALID_ARGUMENTS before the agent is called.
        if (availabilityId == null) {
            throw IWException.INVALID_ARGUMENTS;
        }
        return getUserAgent().getAvailabilityMultiInfo(getCustomerId(), availabilityId);
    }

    //
    // Write Logs
    //
    public void writeLogs(String[] logs) throws IWException {
        // Forwards the lines unchanged; no customer id is attached here.
        getUserAgent().writeLogs(logs);
    }

    //
    // Returns the external infos for the Prestazioni Professionali users
    //
    public String[] getUserExternalPfInfo() throws IWException {
        // A non-null result is kept for the rest of the session; a null result causes a new query
        // on the next call.
        if (userExternalPfInfo != null) {
            return userExternalPfInfo;
        }

        // called one time only in the life of a user
        userExternalPfInfo = getUserAgent().getUserExternalPfInfo(getCustomerId());
        return userExternalPfInfo;
    }

    public String getSumQT() throws IWException {
        String val;
        // Loaded once and shared with getCancelQT; if the agent returns null, the method returns
        // null and the next call asks again.
        if (clientXtraInfos == null) {
            clientXtraInfos = getUserAgent().getUserXtraInfo();
        }
        if (clientXtraInfos == null) {
            return null;
        }
        val = (String) clientXtraInfos.get(SUM_QT);
        return val;
    }

    public String getCancelQT() throws IWException {
        String val;
        // Uses the same shared cache as getSumQT, read under the CANC_QT key.
        if (clientXtraInfos == null) {
            clientXtraInfos = getUserAgent().getUserXtraInfo();
        }
        if (clientXtraInfos == null) {
            return null;
        }
        val = (String) clientXtraInfos.get(CANC_QT);
        return val;
    }

    public void setClientXtraInfos(String sumQt, String cancQt) throws IWException {
        // Null arguments are left out of the dictionary, and Hashtable would reject null values
        // anyway.
        Dictionary dict = new Hashtable();
        if (sumQt != null) {
            dict.put(SUM_QT, sumQt);
        }
        if (cancQt != null) {
            dict.put(CANC_QT, cancQt);
        }

        // The cache is replaced only after the agent call returns. Since the new dictionary holds
        // just the keys given, a getter for an omitted key then returns null.
        getUserAgent().setUserXtraInfo(dict);
        clientXtraInfos = dict;
    }

    public void setClientSysInfo(Dictionary dict) throws IWException {
        // Called by sendSysInfos with the collected properties; can also be called directly with
        // any dictionary.
        getUserAgent().setClientSysInfo(dict);
    }

    //Restituisce il saldo iniziale della giornata per il conto pAccount
    public Number getSaldoInizioGG(String pAccount) throws IWException {
        // A null account throws INVALID_ARGUMENTS before the agent is called.
        if (pAccount == null) {
            throw IWException.INVALID_ARGUMENTS;
        }

        return getUserAgent().getSaldoInizioGG(getCustomerId(), pAccount);

    }

    public Dictionary<String, Object>[] getInstrumentAvailability(String instrumentId, String dossier) throws IWException {
        // The following methods forward their arguments with the stored customer id and cache
        // nothing.
        return getUserAgent().getInstrumentAvailability(getCustomerId(), instrumentId, dossier);
    }

    public Dictionary<String, Object>[] selector(Number dominio, String desc, String symbol, String mkt, Number marg, String opType) throws IWException {
        return getUserAgent().selector(getCustomerId(), dominio, desc, symbol, mkt, marg, opType);
    }

    public Dictionary<String, Object>[] loadSlaves() throws IWException {
        Dictionary<String, Object>[] result = getUserAgent().loadSlaves(getCustomerId());
        return result;
    }

    public boolean updateSlaves(Vector<Object[]> param) throws IWException {
        return getUserAgent().updateSlaves(getCustomerId(), param);
    }

    /**
     * Its getters read the limits from userAppConfHome at each call, so the values always reflect
     * the current configuration.
     */
    public final AppConfig appConfig = new AppConfig();

    public class AppConfig {

        public int getMaximumWatchListWindows() {
            return cityHall.userAppConfHome.getMaximumWatchListWindows();
        }

        public int getMaximumWatchListRows() {
            return cityHall.userAppConfHome.getMaximumWatchListRows();
        }

        public int getMaximumBookWindows() {
            return cityHall.userAppConfHome.getMaximumBookWindows();
        }

        public int getMaximumForexMonitorWindows() {
            return cityHall.userAppConfHome.getMaximumForexMonitorWindows();
        }

        public int getMaximumForexOrderEntryWindows() {
            return cityHall.userAppConfHome.getMaximumForexOrderEntryWindows();
        }

        public int getMaximumForexWatchlistWindows() {
            return cityHall.userAppConfHome.getMaximumForexWatchlistWindows();
        }

        public int getMaximumForexWatchListRows() {
            return cityHall.userAppConfHome.getMaximumForexWatchListRows();
        }
    }

    public String getAdminId() {
        return adminId;
    }

    /**
     * Return the infoDelegato
     */
    public String getInfoDelegato() {
        return infoDelegato;
    }

    /**
     * Set the infoDelegato
     */
    public void setInfoDelegato(String infoDelegato) {
        this.infoDelegato = infoDelegato;
    }

    public boolean isSessioneInDelega() {
        return sessioneInDelega;
    }

    public void setSessioneInDelega(boolean sessioneInDelega) {
        this.sessioneInDelega = sessioneInDelega;
    }

    public Dictionary[] getDelegatiByIdUser() throws IWException {
        // Queries by external id and overwrites listaDelegati on each call.
        listaDelegati = getUserAgent().getDelegatiByIdUser(getExternalId());
        return listaDelegati;
    }

    public String getMarketColumnId() {
        return marketColumnId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String createOtp() throws IWException {
        // Parsed from the configured string once; if the configuration has no value, the field
        // stays null and is read again next time. A non-numeric string makes the BigDecimal
        // constructor throw NumberFormatException.
        if (idAccesso == null) {
            String id = cityHall.userAppConfHome.getIdAccesso();
            if (id != null) {
                idAccesso = new BigDecimal(id);
            }
        }
        // Read from configuration only while null; once set it is reused for every later OTP call.
        if (ndgSingoloOtp == null) {
            ndgSingoloOtp = cityHall.userAppConfHome.getNdgSingoloOtp();
        }
        return getUserAgent().createOtp(ndgSingoloOtp, idAccesso);
    }

    public boolean checkOtp(String otp) throws IWException {
        // Prepares the same two values as createOtp, so either method can be called first.
        if (idAccesso == null) {
            String id = cityHall.userAppConfHome.getIdAccesso();
            if (id != null) {
                idAccesso = new BigDecimal(id);
            }
        }

        if (ndgSingoloOtp == null) {
            ndgSingoloOtp = cityHall.userAppConfHome.getNdgSingoloOtp();
        }

        return getUserAgent().checkOtp(ndgSingoloOtp, idAccesso, otp);
    }

    // Conflitti di interessi
    public void saveAccConflInt() throws IWException {
        // Sends both stored ids; both are null until a login succeeds.
        getUserAgent().saveAccConflInt(getCustomerId(), getExternalId());
    }

    public Vector<BigDecimal> getIndexInfoPkg() throws IWException {
        // Fetched once and reused; a null result leads to a new query on the next call.
        if (infoIndexPkgVector == null) {
            infoIndexPkgVector = getUserAgent().getIndexInfoPkg();
        }
        return infoIndexPkgVector;

    }

    public boolean loginDelega(String customerIdDelegato, String usernameDelegante, String ccDelegante) throws IWException {
        // All three delegation arguments are required; a null one throws before any agent call.
        if (customerIdDelegato == null || usernameDelegante == null || ccDelegante == null) {
            throw IWException.INVALID_ARGUMENTS;
        }
        // Reuses the passcode and key fields from the earlier credential login, and passes a null
        // call id.
        String[] result = getUserAgent().loginDispDelega(customerIdDelegato, usernameDelegante, ccDelegante, null, passcode, ndgSingolo, checkChiaveStato, statoChiaveVerisignNew);
        // Only the username is replaced; the password from the earlier login stays in place.
        this.username = usernameDelegante;
        this.ccDelegante = ccDelegante;
        this.customerIdDelegato = customerIdDelegato;
        customerId = result[0];
        externalId = result[1];
        if (result.length > 2) {
            marketColumnId = (result[2] == null ? "104" : result[2]);
        }

        // Reloads synchronously, because the cached dictionary belongs to the previous customer
        // and the no-argument getUserInfo would return it unchanged.
        userInfo = getUserInfo(getCustomerId());

        if (cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().isDualConnectionMode()) {
            getUserAgent().loginInfoDelega(customerIdDelegato, usernameDelegante, ccDelegante, null);
        }

        initDisp();

        // reloads the user info in a background thread
        SwingWorker backgroundWork = new SwingWorker() {
            public Object construct() {
                try {
                    // Runs a second forced reload with the new customer id; exceptions are printed
                    // and do not affect the true result.
                    getUserInfo(getCustomerId());
                } catch (IWException e) {
                    e.printStackTrace();
                }
                return new Object();
            }
        };
        backgroundWork.start();

        return true;
    }
}
