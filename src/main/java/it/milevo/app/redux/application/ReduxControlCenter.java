/*
 * Acts as the central entry point of the client. It holds the user configuration and system
 * parameters and starts a session through one of several startMeUp variants. It then exposes the
 * resulting CityHall's data store, proxies and WideComm channel to the rest of the application.
 * Each start variant loads configuration into userAppConfHome, applies log levels from the
 * parameters, builds a new CityHall, starts a background data-store load and sets the JVM time
 * zone to the server's; some variants also start a DDE server. Almost every other method
 * dereferences cityHall, so a start call must come first, and the reset methods rebuild server
 * sessions while keeping order and position listeners attached.
 */
package it.milevo.app.redux.application;

import it.milevo.app.charting.application.ChartConfiguration;
import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.DelayMarketResolver;
import it.milevo.app.charting.application.GraphicInterface;
import it.milevo.app.charting.application.InstrumentResolver;
import it.milevo.app.charting.application.ServerTimeI;
import it.milevo.app.charting.application.city.AbstractHistoryHome;
import it.milevo.app.redux.application.city.CityHall;
import it.milevo.app.redux.application.city.UserAppConfHome;
import it.milevo.app.redux.application.dde.server.ReduxDDEServerFinalModule;
import it.milevo.app.redux.application.net.ReduxHttpRemoteAdmin;
import it.milevo.app.redux.application.net.RemoteAdmin;
import it.milevo.app.redux.awt.CommComponent;
import it.milevo.app.redux.awt.MemoryAndResourcesComponent;
import it.milevo.app.redux.awt.MemoryComponent;
import it.milevo.app.redux.util.ValidationInteface;
import it.milevo.net.IWCommManager;
import it.milevo.net.IWSession;
import it.milevo.net.app.IWDynamoProxy;
import it.milevo.net.widecomm.WideComm;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.app.ResourcesMonitorComponent;
import it.milevo.util.datastore.ColumnMetaData;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.datastore.impl.IWDataStoreNetClient;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

/**
 *  	E' il centralino di tutta la piattaforma redux.
 */
public class ReduxControlCenter {
	
	/**
	 * Built once per controller. Because it is an inner-class instance, each lookup reads this
	 * controller's current data store, so it follows whichever cityHall is active at the time of
	 * the call.
	 */
	public final Utility utility = new Utility();
	
	/**
	 * 		Il municipio(come una Facade in Redux)
	 */
	protected CityHall cityHall;
	
	/**
	 * Parent window handed to the event queue and to the monitor widgets; several constructors
	 * leave it null.
	 */
	JFrame applicationFrame;


	/**
	 * Assigned before start() is called, so it still holds the module when start() then throws.
	 */
	ReduxDDEServerFinalModule ddeServer;
	
	/**
	 * Filled from the ChartingSystem singleton on the first getChartingSystem call and reused
	 * afterwards.
	 */
	ChartingSystem chartingSystem;

	/**
	 * Replaced on every start or restart; reset() asks it to disconnect before anything else
	 * happens.
	 */
	RemoteAdmin remoteAdmin;

    /**
     * Created eagerly so the system parameters can be set and read before any start call;
     * getSysParams and setSysParams both go through it.
     */
    UserAppConfHome userAppConfHome = new UserAppConfHome();
    
    /**
     * Leaves no frame and keeps whatever parameters UserAppConfHome starts with.
     */
    public ReduxControlCenter() throws IWException {
    }

    /**
     * Installs the caller's dictionary; every later setProps write and log-level read goes to it.
     */
    public ReduxControlCenter(Dictionary sysParams) throws IWException {
    	userAppConfHome.setSysParams(sysParams);
    }
    
	public ReduxControlCenter(JFrame applicationFrame)  throws IWException {
		this.applicationFrame = applicationFrame;
	}

	public ReduxControlCenter(JFrame applicationFrame, String remoteProfiledConfAddress, Dictionary sysParams)  throws IWException {
		// Delegating first installs the dictionary before setProps writes into it. All other
		// setProps arguments are null, so only the redux.QTConf key can change, and only when the
		// address is non-null.
		this(sysParams);
		this.applicationFrame = applicationFrame;
		//Aggiungo il parametro per la conf remota ai sysParams
		this.setProps(null, null, null,
				null, null, null, null,
				null, null, remoteProfiledConfAddress);
	}
	
	public ReduxControlCenter(JFrame applicationFrame, String remoteProfiledConfAddress)  throws IWException {
		// Passes null as sysParams, so the UserAppConfHome default parameters remain.
		this(applicationFrame, remoteProfiledConfAddress, null);
	}

	public ReduxControlCenter(String remoteProfiledConfAddress)  throws IWException {
		// Frameless form, which ends up in the three-argument constructor with a null frame and
		// null parameters.
		this(null, remoteProfiledConfAddress);
	}

	public ReduxControlCenter(String remoteProfiledConfAddress, Dictionary sysParams)  throws IWException {
		// Frameless form of the three-argument constructor.
		this(null, remoteProfiledConfAddress, sysParams);
	}

	public ReduxControlCenter(String iwDataStoreServletBeanPath, String reduxHomeURL, String sessionName,
			String iwDynamoServletURL, String wideCommServletURL, String wideCommPingURL) {
		// Forwards to the seven-argument constructor with a null frame.
		this(null, iwDataStoreServletBeanPath, reduxHomeURL, sessionName,
			iwDynamoServletURL, wideCommServletURL, wideCommPingURL);
	}

	/**
	 * @param iwDataStoreServletBeanPath
	 * @param reduxHomeURL
	 */
	public ReduxControlCenter(JFrame applicationFrame, String iwDataStoreServletBeanPath, String reduxHomeURL, String sessionName,
			String iwDynamoServletURL, String wideCommServletURL, String wideCommPingURL){
		this.applicationFrame = applicationFrame;
		// All three URLs are parsed before setProps runs. A malformed one lands in the catch, is
		// logged, and no key is written at all, so this constructor never throws.
		try {
			URL iwDynamoUrl = new URL(iwDynamoServletURL);
			URL wideCommUrl = new URL(wideCommServletURL);
			URL wideCommPingUrl = new URL(wideCommPingURL);

			String transactHost = iwDynamoUrl.getProtocol()+"://"+iwDynamoUrl.getHost()+":"+iwDynamoUrl.getPort();
			// The two WideComm host values stay null, so setProps skips their keys; the WideComm
			// URL contributes only its path.
			String wideCommHost = null;
			// The ping URL supplies both the ping host here and the ping path below.
			String transactPingHost = wideCommPingUrl.getProtocol()+"://"+wideCommPingUrl.getHost()+":"+wideCommPingUrl.getPort();
			String wideCommPingHost = null;
			String sessionIdName = sessionName;
			String pingPath = wideCommPingUrl.getPath();
			String iwDynamoServletPath = iwDynamoUrl.getPath();
			String wideCommServletPath = wideCommUrl.getPath();
			
			this.setProps(transactHost, wideCommHost, transactPingHost,
					wideCommPingHost, sessionIdName, pingPath, iwDynamoServletPath,
					wideCommServletPath, iwDataStoreServletBeanPath, null);

		} catch(Exception e) {
			// Any parse failure is only logged; the controller is still built with its parameters
			// unchanged.
			LoggingService.getDefaultLogger().logError(this, e);
		}

	}

	/**
	 * @param transactHost
	 * @param wideCommHost
	 * @param transactPingHost
	 * @param wideCommPingHost
	 * @param sessionIdName
	 * @param pingPath
	 * @param iwDynamoServletPath
	 * @param wideCommServletPath
	 * @param iwDataStoreServletBeanPath
	 * @param remoteProfiledConfAddress
	 */
	private void setProps(String transactHost, String wideCommHost, String transactPingHost, String wideCommPingHost,
			String sessionIdName, String pingPath, String iwDynamoServletPath, String wideCommServletPath,
			String iwDataStoreServletBeanPath, String remoteProfiledConfAddress) {

		// Each argument is written only when non-null. Callers pass null for any key that should
		// keep its current value in the dictionary.
		if(iwDataStoreServletBeanPath != null) {
			getSysParams().put("redux.IWDataStoreNetServer", iwDataStoreServletBeanPath);
		}
		
		if(transactHost != null) {
			getSysParams().put("redux.host", transactHost);
		}
		
		if(wideCommHost != null) {
			getSysParams().put("redux.wideComm.host", transactHost);
		}
		
		if(transactPingHost != null) {
			getSysParams().put("redux.pingHost", transactPingHost);
		}
		
		if(wideCommPingHost != null) {
			getSysParams().put("redux.wideComm.pingHost", wideCommPingHost);
		}
		
		if(sessionIdName != null) {
			getSysParams().put("redux.sessionName", sessionIdName);
		}
		
		if(pingPath != null) {
			getSysParams().put("redux.pingPath", pingPath);
		}
		
		if(iwDynamoServletPath != null) {
			getSysParams().put("redux.iwDynamoServletPath", iwDynamoServletPath);
		}
		
		if(wideCommServletPath != null) {
			getSysParams().put("redux.wideCommServletPath", wideCommServletPath);
		}
		
		if(remoteProfiledConfAddress != null) {
			getSysParams().put("redux.QTConf", remoteProfiledConfAddress);
		}
	}


		
		
		
		/**
		 *  Ritorna la UserAppConfHome con la configurazione utente
		 * 
		 * @return
		 */
		public UserAppConfHome getUserAppConf( ) {
			// Returns the same instance as getUserAppConfHome.
			return userAppConfHome;
		}
	


	/**
	 * 
	 */
	public void terminate() throws Exception {
		// Only cityHall is torn down. Clearing it makes every getter that goes through cityHall
		// fail until a start method assigns a new one. The DDE server and the remote admin objects
		// are left as they are.
		if(cityHall != null) {
			cityHall.terminate();
			cityHall = null;
		}
	}
	
	
	

	/**
	 * @param crmLoginId
	 * @param provenienza
	 * @throws Exception
	 */
	public void startMeUpCC(String crmLoginId , String provenienza  ) throws Exception {
		// configura il sistema di messaggistica.
		getSystemLogSettings();
		// Log levels are applied before the configuration load so that its own logging follows the
		// parameters. The event-queue hook is installed before the session starts.
		hackAWTEvents();
		
		LoggingService.getDefaultLogger().logInfo(this, "*************** CALL loadCCConf IN userAppConfHome **********************");
		// Loads configuration by login id and origin. The credentials and call id used below are
		// then read back from userAppConfHome rather than passed in by the caller.
		userAppConfHome.loadCCConf(crmLoginId, provenienza);
		
		//finalmente abbiamo la username password e il callId
		String username = userAppConfHome.getUsername();
		String password = userAppConfHome.getPassword();
		String callId = userAppConfHome.getCallId();
		
		// The password is masked in this line; only the username and call id are printed.
		LoggingService.getDefaultLogger().logInfo(this, "Call startMeUp_0{username:"+username+",password:***,callId:"+callId+"}");
		
		// configura il sistema di messaggistica.
		getSystemLogSettings();
		
		// This path has no passcode; the four-argument startMeUp_0 adds a null service code.
		startMeUp_0(username, password,null , callId );
		
	}
	


	/**
	 * @param username
	 * @param password
	 * @param callId
	 * @throws IWException
	 */
	public void startMeUp(String username, String password,
			String passcode,String callId) throws IWException {
		// Forwards with a null service code.
		startMeUp(username, password, passcode, callId, null);
	}


	/**
	 * @param username
	 * @param password
	 * @param passcode
	 * @param callId
	 * @param cod_servizio
	 * @throws IWException
	 */
	public void startMeUp(String username, String password,
			String passcode,String callId, String cod_servizio) throws IWException{
		// configura il sistema di messaggistica.
		getSystemLogSettings();
		// Same sequence as startMeUpCC, but configuration is loaded by username and password. The
		// log keys are read again after loading, so the levels in force at startup reflect the
		// parameters as they stand after the load.
		hackAWTEvents();
		
		LoggingService.getDefaultLogger().logInfo(this, "*************** CALL loadConf IN userAppConfHome **********************");
		userAppConfHome.loadConf(username, password);
		
		// configura il sistema di messaggistica.
		getSystemLogSettings();
		
		startMeUp_0(username, password, passcode, callId, cod_servizio);
	}
	
    public void startMeUpDelega(String customerIdDelegato, String usernameDelegante, String ccDelegante) throws IWException, Exception {
		// chiudi tutto
		terminate();
		
		getSystemLogSettings();
		LoggingService.getDefaultLogger().logInfo(this, "*************** CALL loadConfDelega IN userAppConfHome **********************");
		// Tears down the current city hall first, then loads the delegating user's configuration
		// with no password. Unlike the other start paths, it does not install the event-queue
		// hook.
		userAppConfHome.loadConf(usernameDelegante, null);
		
		// configura il sistema di messaggistica.
		getSystemLogSettings();
    	
		startMeUpDelega0(customerIdDelegato, usernameDelegante, ccDelegante);
		
		
	}


	public String[] startMeUpAutologin(String idreq, String externalid) throws IWException{

		getSystemLogSettings();
		hackAWTEvents();

		LoggingService.getDefaultLogger().logInfo(this, "*************** CALL loadConfByAdmin IN userAppConfHome **********************");
		// Uses the admin-style load keyed by the external id with no admin id.
		userAppConfHome.loadConfByAdmin(externalid, null);
		
		// configura il sistema di messaggistica.
		getSystemLogSettings();
		
		// The autologin city hall's result array is returned to the caller. The background load
		// and time-zone step run as in the other paths, but no DDE server is started here.
		cityHall = new CityHall(userAppConfHome);
		
		String[] result = cityHall.initCityHallAutologin(idreq);
		
		asyncLoad();

		try {
			// A time-zone failure is logged and does not stop the start; the same holds in every
			// start path.
			setCurrentTimeZone2ServerTimeZone();
		} catch(IWException e) {
			if(LoggingService.getDefaultLogger().isLoggingError()) {
				LoggingService.getDefaultLogger().logError(this, e);
			}
		}

		return result;
	}

	/**
	 * @param userId
	 * @param adminId
	 * @throws IWException
	 */
	public void startMeUpByAdmin(String userId, String adminId) throws IWException {
		getSystemLogSettings();
		hackAWTEvents();

		LoggingService.getDefaultLogger().logInfo(this, "*************** CALL loadConfByAdmin IN userAppConfHome **********************");
		// Configuration and, below, the city hall are both resolved by user id and admin id
		// instead of credentials.
		userAppConfHome.loadConfByAdmin(userId, adminId);
		
		// configura il sistema di messaggistica.
		getSystemLogSettings();

		startMeUpByAdmin_0(userId, adminId);
	}
	
	/**
	 * @param userId
	 * @param adminId
	 * @throws IWException
	 */
	protected void startMeUpByAdmin_0(String userId, String adminId) throws IWException {
		// istanzia il municipio
		cityHall = new CityHall(userAppConfHome);
		cityHall.initCityHallByUserId(userId, adminId);
		
		// The data store starts loading in the background, so the steps below run while data may
		// still be arriving.
		asyncLoad();

		try {
			setCurrentTimeZone2ServerTimeZone();
		} catch(IWException e) {
			if(LoggingService.getDefaultLogger().isLoggingError()) {
				LoggingService.getDefaultLogger().logError(this, e);
			}
		}
		
		//DDE Server
		try {
			// The native library load sits in the same try as the server, so an
			// UnsatisfiedLinkError skips the DDE server entirely and is logged only as a warning.
			// That catch must stay ahead of the Error catch because UnsatisfiedLinkError is a
			// subclass of Error; any other Error is only logged.
			System.loadLibrary("corojdk11") ;
			ddeServer = new ReduxDDEServerFinalModule(getDataStore(), "IWDDE", getCityHall().getCityMap());
			ddeServer.start(); 
		} catch(UnsatisfiedLinkError ue) {
			System.out.println(">>>>>>>>>>> DDE Error UnsatisfiedLinkError: "+ue);
			if(LoggingService.getDefaultLogger().isLoggingWarning()) {
				LoggingService.getDefaultLogger().logWarning(this, "DDE Non disponibile!");
			}
			if(LoggingService.getDefaultLogger().isLoggingDebug()) {
				LoggingService.getDefaultLogger().logDebug(this, ue);
			}
		} catch(Exception e) {
			System.out.println(">>>>>>>>>>> DDE Error Exception: "+e);
			if(LoggingService.getDefaultLogger().isLoggingWarning()) {
				LoggingService.getDefaultLogger().logWarning(this, "DDE Non disponibile!");
			}
			if(LoggingService.getDefaultLogger().isLoggingError()) {
				LoggingService.getDefaultLogger().logError(this, e);
			}
		} catch(Error err) {
			if(LoggingService.getDefaultLogger().isLoggingError()) {
				LoggingService.getDefaultLogger().logError(this, err);
			}
		}
	}

	/**
	 * @param username
	 * @param password
	 * @param passcode
	 * @param callId
	 * @throws IWException
	 */
	protected void startMeUp_0(String username, String password, String passcode, String callId) throws IWException {
		// Forwards with a null service code.
		startMeUp_0(username, password, passcode, callId, null);
	}

	
	/**
	 * @param username
	 * @param password
	 * @param passcode
	 * @param callId
	 * @throws IWException
	 */
	protected void startMeUp_0(String username, String password, String passcode, String callId, String cod_servizio) throws IWException {
		// istanzia il municipio
		cityHall = new CityHall(userAppConfHome);
		// An IWException here propagates to the caller and skips the background load, the
		// time-zone step and the DDE step, although the new CityHall is already assigned.
		cityHall.initCityHall(username, password, passcode, callId, cod_servizio);

		asyncLoad();
		
		try {
			setCurrentTimeZone2ServerTimeZone();
		} catch(IWException e) {
			if(LoggingService.getDefaultLogger().isLoggingError()) {
				LoggingService.getDefaultLogger().logError(this, e);
			}
		}
		
		//DDE Server
		try {
			try {
				// Unlike startMeUpByAdmin_0, a missing native library here is only logged and
				// construction carries on. The outer UnsatisfiedLinkError catch still applies if
				// the module itself raises one.
				System.loadLibrary("corojdk11") ;
			} catch(UnsatisfiedLinkError ue) {
				// As in TestReduxDDEServer: without the native library the server still starts
				// over the com.neva classes.
				LoggingService.getDefaultLogger().logWarning(this, "DDE: " + ue.getMessage());
			}
			// Serves the data store under the service name IWDDE, together with the city map.
			ddeServer = new ReduxDDEServerFinalModule(getDataStore(), "IWDDE", getCityHall().getCityMap());
			ddeServer.start();
			
		} catch(UnsatisfiedLinkError ue) {
			System.out.println(">>>>>>>>>>> DDE Error UnsatisfiedLinkError: "+ue);
			if(LoggingService.getDefaultLogger().isLoggingWarning()) {
				LoggingService.getDefaultLogger().logWarning(this, "DDE Non disponibile!");
			}
			if(LoggingService.getDefaultLogger().isLoggingDebug()) {
				LoggingService.getDefaultLogger().logDebug(this, ue);
			}
		} catch(Exception e) {
			System.out.println(">>>>>>>>>>> DDE Error Exception: "+e);
			if(LoggingService.getDefaultLogger().isLoggingWarning()) {
				LoggingService.getDefaultLogger().logWarning(this, "DDE Non disponibile!");
			}
			if(LoggingService.getDefaultLogger().isLoggingError()) {
				LoggingService.getDefaultLogger().logError(this, e);
			}
		} catch(Error err) {
			if(LoggingService.getDefaultLogger().isLoggingError()) {
				LoggingService.getDefaultLogger().logError(this, err);
			}
		}
	}
	

    protected void startMeUpDelega0(String customerIdDelegato, String usernameDelegante, String ccDelegante) throws IWException {
        
	    cityHall = new CityHall(userAppConfHome);
	    // Opens the city hall in delegation mode for the delegated customer on behalf of the
	    // delegating user.
	    cityHall.initCityHallDelega(customerIdDelegato, usernameDelegante,ccDelegante);

        asyncLoad();

        // The time-zone step shares this try with the DDE start. If it throws, the library load
        // and the DDE server are skipped and the exception is logged under the DDE warning. The
        // multi-catch covers Exception and UnsatisfiedLinkError, so any other Error propagates.
        try {
            setCurrentTimeZone2ServerTimeZone();
			System.loadLibrary("corojdk11") ;
			ddeServer = new ReduxDDEServerFinalModule(getDataStore(), "IWDDE", getCityHall().getCityMap());
			ddeServer.start();
        } catch (UnsatisfiedLinkError | Exception e) {
			if(LoggingService.getDefaultLogger().isLoggingWarning()) {
				LoggingService.getDefaultLogger().logWarning(this, "DDE Non disponibile!");
			}
			if(LoggingService.getDefaultLogger().isLoggingError()) {
				LoggingService.getDefaultLogger().logError(this, e);
			}
        }
    }
	/**
	 * @param username
	 * @param password
	 * @param callId
	 * @throws IWException
	 */
	public void newStartMeUp(String username, String password,
			String passcode,String callId) throws IWException{
		// configura il sistema di messaggistica.
		getSystemLogSettings();
		// Same configuration and logging sequence as startMeUp, but the city hall starts through
		// newInitCityHall and no DDE server is launched.
		hackAWTEvents();
		
		LoggingService.getDefaultLogger().logInfo(this, "*************** CALL loadConf IN userAppConfHome **********************");
		userAppConfHome.loadConf(username, password);
		
		// configura il sistema di messaggistica.
		getSystemLogSettings();
		
		// istanzia il municipio
		cityHall = new CityHall(userAppConfHome);
		cityHall.newInitCityHall(username, password, passcode, callId);

		asyncLoad();
		
		try {
			setCurrentTimeZone2ServerTimeZone();
		} catch(IWException e) {
			if(LoggingService.getDefaultLogger().isLoggingError()) {
				LoggingService.getDefaultLogger().logError(this, e);
			}
		}

	}
	
	
	/**
	 * Must run after a start method, because the data store and the charting proxy are read
	 * through cityHall. The fixed names TICKER, STOCK_PRICE, STOCK_ANAG, FOREX_PRICE and
	 * FOREX_ANAG tell the charting system which tables hold its data.
	 */
	public void initChartingSystem(JFrame frame, InstrumentResolver instrumentResolver, AbstractHistoryHome historyComponent, DelayMarketResolver delayMarketResolver, ServerTimeI serverTime, GraphicInterface graphicInterface) {
		// chart conf
		ChartConfiguration chartConf = new ChartConfiguration();
		chartConf.setDataStore(getDataStore());
		chartConf.setProxy(getIWChartingDynamoProxy());
		chartConf.setTickerName("TICKER");
		chartConf.setStockPriceName("STOCK_PRICE");
		chartConf.setAnagName("STOCK_ANAG");
		chartConf.setForexName("FOREX_PRICE");
		chartConf.setForexAnagName("FOREX_ANAG");
		chartConf.setApplicationFrame(frame);
		chartConf.setInstrumentResolver(instrumentResolver);
		chartConf.setDelayMarketResolver(delayMarketResolver);
		chartConf.setServerTimeI(serverTime);
		chartConf.setGraphicComponent(graphicInterface);
		// A null history component leaves the configuration's own value untouched.
		if(historyComponent != null) {
			chartConf.setAbstractHistoryHome(historyComponent);
		}
		
		try {
			// Initialisation failures are logged and swallowed, so callers get no signal beyond
			// the log.
			ChartingSystem.init(chartConf);
		} catch(Exception e) {
			LoggingService.getDefaultLogger().logError(this, "Problema nell'inizializazione dei grafici.");
			LoggingService.getDefaultLogger().logError(this, e);
		}
	}
	
	public ChartingSystem getChartingSystem() {
		// The singleton is fetched once and kept in the field for later calls.
		if(chartingSystem == null) {
			chartingSystem = ChartingSystem.getInstance();
		}
		return chartingSystem;
	}
	
	
	/**
	 * @throws IWException
	 */
	public void reset() throws IWException {
		// The remote admin connection is dropped before the enable check, so it is disconnected
		// even when the reset is then refused.
		disconnetRemoteAdminServer();
		
		// The check goes through resetEnabled_0, which reloads configuration, so the flag comes
		// from freshly loaded settings.
		if(!fullResetEnabled()) {
			String msg = "Reset non disponibile, provare piu' tardi";
			throw new IWException(msg, 111000);
		}
		
		// Order is the transactional session first, then the streaming session only in dual
		// connection mode (resetInfo_0 rejects single mode), then charting.
		resetDisp_0();

		if(cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().isDualConnectionMode()) {
			resetInfo_0();
		}
		resetCharting_0();

	}

	/**
	 * @throws IWException
	 */
	public void resetCharting() throws IWException {
		// A refused charting reset logs a warning and throws code 111000, the same gate used by
		// resetDisp and resetInfo.
		if(!chartingResetEnabled()) {
			String msg = "Reset charting non disponibile, provare piu' tardi";
			LoggingService.getDefaultLogger().logWarning(this, msg);
			throw new IWException(msg, 111000);
		}
		resetCharting_0();
	}
	
	protected void resetCharting_0() throws IWException {
		IWCommManager commMan = cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().getIWCommManager();
		// Proxies are compared by identity. When the charting proxy is the same object as the info
		// or disp proxy, its session belongs to one of those servers and nothing is reset here.
		// Only a distinct, non-null charting proxy gets its own session reset.
		if(getIWChartingDynamoProxy() == getIWWideCommDynamoProxy()) {
			// prendi la informativa
			LoggingService.getDefaultLogger().logDebug(this, "Charting server = Info server.");
		} else if(getIWChartingDynamoProxy() == getIWDynamoProxy()) {
			// prendi il dispositivo
			LoggingService.getDefaultLogger().logDebug(this, "Charting server = Disp server.");
		} else if(getIWChartingDynamoProxy() != null) {
			// The charting host string is parsed as a URL to look up its session; a parse failure
			// is logged and pingUrl stays null.
			String chartPing = userAppConfHome.getIWChartingHost();
			URL pingUrl = null;
			try {
				pingUrl =  new URL(chartPing);
			} catch(Exception e) {
				LoggingService.getDefaultLogger().logError(this, e);
			}
			IWSession sess = commMan.getSession(pingUrl, false);

			// The session is reset and started again at once, with no relogin step for charting.
			sess.resetSession();
			sess.startSession();
		}
	}
	
	 // Listener degli ordini salvati per il reset
    DataTableListener[] orderListeners_0 = null;
    // Listener delle posizioni salvati per il reset
    DataTableListener[] portfolioListeners_0 = null;
    // Listener degli ordini Forex salvati per il reset
    DataTableListener[] orderForexListener_0 = null;
    // Listener delle posizioni Forex salvati per il reset
    DataTableListener[] portfolioForexListener_0 = null;

	/**
	 * Kept so stopHttpRemoteAdminServer can stop it and a second start can be refused while it
	 * runs.
	 */
	ReduxHttpRemoteAdmin reduxHttpRemoteAdmin;

	/**
	 * @throws IWException
	 */
	public void resetDisp() throws IWException {
		// Reads the transact disable flag from reloaded configuration before resetting.
		if(!dispResetEnabled()) {
			String msg = "Reset transazionale non disponibile, provare piu' tardi";
			LoggingService.getDefaultLogger().logWarning(this, msg);
			throw new IWException(msg, 111000);
		}
		resetDisp_0();
	}
	   
	protected void resetDisp_0() throws IWException {
		IWCommManager commMan = cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().getIWCommManager();
		// Without a comm manager there is no session to rebuild, so this connection type reports
		// the reset as unavailable.
		if(commMan == null) {
			IWException iwe =  new IWException("Reset non disponibile per questo tipo di connessione!", 111000);
			LoggingService.getDefaultLogger().logWarning(this, iwe);
			throw iwe;
		}
		// The transact host is the URL whose session is rebuilt below; a malformed value is only
		// logged.
		String dispPing = userAppConfHome.getTransactHost();
		URL pingUrl = null;
		try {
			pingUrl =  new URL(dispPing);
		} catch(Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
		}
		IWSession sess = commMan.getSession(pingUrl, false);

        // Listener degli ordini
        DataTableListener[] orderListeners = null;
        // Listener delle posizioni
        DataTableListener[] portfolioListeners = null;
        // Listener degli ordini Forex
        DataTableListener[] orderForexListener = null;
        // Listener delle posizioni Forex
        DataTableListener[] portfolioForexListener = null;

		// Each unsubscribe sits in its own try, so a failure in one group still lets the others be
		// detached. A failed group leaves its local array null.
		try{
			if (LoggingService.getDefaultLogger().isLoggingInfo()){
				LoggingService.getDefaultLogger().logInfo(this, " unsubscribe Orders ");
			}
			orderListeners = cityHall.getCityMap().getOrderAnagHome().unsubscribeOrders();
        }catch(IWException iwe){
			LoggingService.getDefaultLogger().logError(this, iwe);
        }
		
		try{
			if (LoggingService.getDefaultLogger().isLoggingInfo()){
				LoggingService.getDefaultLogger().logInfo(this, " unsubscribe AllPositions");
			}
			portfolioListeners = cityHall.getCityMap().getPortfolioHome().unsubscribeAllPositions();
        }catch(IWException iwe){
			LoggingService.getDefaultLogger().logError(this, iwe);
        }
		
		try{
			if (LoggingService.getDefaultLogger().isLoggingInfo()){
				LoggingService.getDefaultLogger().logInfo(this, " unsubscribe Forex Orders");
			}
			orderForexListener = cityHall.getCityMap().getForexOrderEntryHome().unsubscribeOrders();
        }catch(IWException iwe){
			LoggingService.getDefaultLogger().logError(this, iwe);
        }
		
		try{
			if (LoggingService.getDefaultLogger().isLoggingInfo()){
				LoggingService.getDefaultLogger().logInfo(this, " unsubscribe Forex AllPositions");
			}
			portfolioForexListener = cityHall.getCityMap().getForexOrderEntryHome().unsubscribeAllPositions();
        }catch(IWException iwe){
			LoggingService.getDefaultLogger().logError(this, iwe);
        }
		if (LoggingService.getDefaultLogger().isLoggingInfo()){
			LoggingService.getDefaultLogger().logInfo(this, " end unsubscribe ");
		}
        		
        // Listeners returned now are saved in the _0 fields. When a group comes back null, the set
        // saved by an earlier reset is reused. Example: the first reset saves three order
        // listeners; if the second reset's unsubscribe throws, those three are still re-subscribed
        // at the end.
        if (orderListeners!=null)
	        orderListeners_0 = orderListeners;
        else 
        	orderListeners = orderListeners_0;
        if (portfolioListeners!=null)
        	portfolioListeners_0 = portfolioListeners;
        else
        	portfolioListeners = portfolioListeners_0;
        
        if (orderForexListener!=null)
        	orderForexListener_0 = orderForexListener;
        else 
        	orderForexListener = orderForexListener_0;
        if (portfolioForexListener!=null)
        	portfolioForexListener_0 = portfolioForexListener;
        else
        	portfolioForexListener = portfolioForexListener_0;
		if (LoggingService.getDefaultLogger().isLoggingInfo()){
			LoggingService.getDefaultLogger().logInfo(this, " Listener assegnati ");
		}
	
		// In single connection mode, the push reader is stopped while the session is rebuilt and
		// restarted after relogin. In dual mode it is left running and is handled by resetInfo_0.
		if(!cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().isDualConnectionMode()) {
			getWideCommm().stopReading();
		}
		if (LoggingService.getDefaultLogger().isLoggingInfo()){
			LoggingService.getDefaultLogger().logInfo(this, " WideCommm stopReading ");
		}
		
		if (LoggingService.getDefaultLogger().isLoggingInfo()){
			LoggingService.getDefaultLogger().logInfo(this, " End logoutDisp ");
		}
		
		// Reset, start and relogin must stay in this order, because the relogin runs on the
		// freshly started session.
		sess.resetSession();
		if (LoggingService.getDefaultLogger().isLoggingInfo()){
			LoggingService.getDefaultLogger().logInfo(this, " End resetSession ");
		}
		sess.startSession();
		if (LoggingService.getDefaultLogger().isLoggingInfo()){
			LoggingService.getDefaultLogger().logInfo(this, " End startSession ");
		}

		cityHall.getCityMap().getUserHome().reLoginDisp();
		if (LoggingService.getDefaultLogger().isLoggingInfo()){
			LoggingService.getDefaultLogger().logInfo(this, " End reLoginDisp ");
		}
		
		if(!cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().isDualConnectionMode()) {
			if (LoggingService.getDefaultLogger().isLoggingInfo()){
				LoggingService.getDefaultLogger().logInfo(this, " is  DualConnectionMode WideCommm startReading ");
			}
			// Reading restarts only after relogin. refreshDataStore then resubscribes every table
			// that supports subscriptions.
			getWideCommm().startReading();
			if (LoggingService.getDefaultLogger().isLoggingInfo()){
				LoggingService.getDefaultLogger().logInfo(this, " end WideCommm startReading ");
			}
			refreshDataStore();	
			if (LoggingService.getDefaultLogger().isLoggingInfo()){
				LoggingService.getDefaultLogger().logInfo(this, " end refreshDataStore ");
			}
		}

        // Listeners are reattached one at a time. An IWException stops the rest of that group but
        // not the groups that follow.
        try{
            if (orderListeners!=null)	{
           		for(int i=0; i< orderListeners.length; i++){
                	cityHall.getCityMap().getOrderAnagHome().subscribeOrders(orderListeners[i]);
            	}
            }
			if (LoggingService.getDefaultLogger().isLoggingInfo()){
				LoggingService.getDefaultLogger().logInfo(this, " end subscribeOrders ");
			}
	    }catch(IWException iwe){
	    	LoggingService.getDefaultLogger().logError(this, iwe);
	    }
      
        try{
            if (portfolioListeners!=null)
            	for(int i=0; i< portfolioListeners.length; i++){
            		cityHall.getCityMap().getPortfolioHome().subscribeAllPositions(portfolioListeners[i]);
            	}
			if (LoggingService.getDefaultLogger().isLoggingInfo()){
				LoggingService.getDefaultLogger().logInfo(this, " end subscribeAllPositions ");
			}
        }catch(IWException iwe){
			LoggingService.getDefaultLogger().logError(this, iwe);
        }
        
		try{
			if (orderForexListener!=null)
				for(int i=0; i< orderForexListener.length; i++){
					cityHall.getCityMap().getForexOrderEntryHome().subscribeOrders(orderForexListener[i]);
				}
			if (LoggingService.getDefaultLogger().isLoggingInfo()){
				LoggingService.getDefaultLogger().logInfo(this, " end subscribe Forex Orders ");
			}
		}catch(IWException iwe){
			LoggingService.getDefaultLogger().logError(this, iwe);
		}
	        
		try{
			if (portfolioForexListener!=null)
				for(int i=0; i< portfolioForexListener.length; i++){
					cityHall.getCityMap().getForexOrderEntryHome().subscribeAllPositions(portfolioForexListener[i]);
				}
			if (LoggingService.getDefaultLogger().isLoggingInfo()){
				LoggingService.getDefaultLogger().logInfo(this, " end subscribe Forex Positions ");
			}
		}catch(IWException iwe){
			LoggingService.getDefaultLogger().logError(this, iwe);
		}

	}

	/**
	 * @throws IWException
	 */
	public void resetInfo() throws IWException {
		// Refused when the streaming reset is disabled in configuration.
		if(!infoResetEnabled()) {
			String msg = "Reset informativa non disponibile, provare piu' tardi";
			LoggingService.getDefaultLogger().logWarning(this, msg);
			throw new IWException(msg, 111000);
		}
		resetInfo_0();
	}
	
	/**
	 * @throws IWException
	 */
	protected void resetInfo_0() throws IWException {
		IWCommManager commMan = cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().getIWCommManager();
		if(commMan == null) {
			IWException iwe =  new IWException("Reset non disponibile per questo tipo di connessione!", 111000);
			LoggingService.getDefaultLogger().logWarning(this, iwe);
			throw iwe;
		}
		// The streaming session can be reset on its own only in dual connection mode. In single
		// mode the caller is sent to the transactional reset, which already restarts the push
		// reader.
		if(!cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().isDualConnectionMode()) {
			IWException iwe =  new IWException("Usare la reset dei dispositivi!", 111000);
			LoggingService.getDefaultLogger().logWarning(this, iwe);
			throw iwe;
		}

		String wcPing = userAppConfHome.getWideCommPingHost();
		
		URL wcPingUrl = null;
		try {
			wcPingUrl =  new URL(wcPing);
		} catch(Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
		}

		// Looks up the session for the WideComm ping host; as in the other resets, a malformed
		// host is only logged.
		IWSession sess = commMan.getSession(wcPingUrl, false);
		
		// Reading stops before logout and the session reset, and resumes only after reLoginInfo;
		// refreshDataStore then resubscribes the tables.
		getWideCommm().stopReading();
		
		try {
			// A logout failure is ignored so the session reset still goes ahead.
			cityHall.getCityMap().getUserHome().logoutInfo();
		} catch(IWException e) {
			// se muore qui, amen...
		}
		sess.resetSession();

		sess.startSession();
		cityHall.getCityMap().getUserHome().reLoginInfo();
		
		getWideCommm().startReading();
		
		refreshDataStore();
	}
	
	/**
	 * @throws IWException
	 */
	public void refreshDataStore() throws IWException {
		// Walks every table in the data store. A table offering none of plain, search or filter
		// subscriptions is skipped with an info line; the others have all their subscriptions
		// refreshed. An IWException from one table propagates and leaves later tables unrefreshed.
		String[] ids = getDataStore().getDataTablesIds();
		for(int i = 0; i < ids.length; i++) {
			DataTable dt = getDataStore().getDataTable(ids[i]);
			if(!dt.getTableMetaData().getSubscriptionsAvailable() &&
					!dt.getTableMetaData().getSearchSubscriptionsAvailable() &&
					!dt.getTableMetaData().getFilterSubscriptionsAvailable()) {
				LoggingService.getDefaultLogger().logInfo(this, "DataTable [" + ids[i] + "]: niente da risottoscrivere! ");
				continue;
			}
			dt.refreshAllSubscriptions();
			LoggingService.getDefaultLogger().logInfo(this, "DataTable [" + ids[i] + "]: risottoscrizione eseguita!");
		}
		
	}

	/**
	 * 	Regola(sime la timezone del client per essere UGUALE a quella del server, 
	 *  cosi' da regolare tutti gli aggiornamenti orari che non dipendono dal server)
	 */
	public void setCurrentTimeZone2ServerTimeZone() throws IWException {
		// TimeZone.setDefault changes the default for the whole JVM, so later date handling
		// without an explicit zone uses the server's zone. TimeZone.getTimeZone maps an unknown id
		// to GMT.
		String id = cityHall.getCityMap().getServerInfosHome().getTimeZoneId();
		TimeZone.setDefault(TimeZone.getTimeZone(id));
	}
	

	/**
	 * Queue pushed by hackAWTEvents and exposed through getReduxEventQueue.
	 */
	private ReduxEventQueue reduxEventQueue;
	protected void hackAWTEvents() {
		if(LoggingService.getDefaultLogger().isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this, "Setting Event Hack for admin window!");
		}
		if(reduxEventQueue == null);
			reduxEventQueue = new ReduxEventQueue(applicationFrame, this);
		// Pushing onto the system event queue routes later AWT events through this queue, which
		// receives the frame and this controller.
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(reduxEventQueue);
	}

	public ReduxEventQueue getReduxEventQueue() {
		return reduxEventQueue;
	}
	
	
	/**
		Configura i livelli di log a partire dai sysParams
	 */
	protected void getSystemLogSettings() {
		// REDUX_DEBUG 
		Object logDebug = getSysParams().get("redux.logging.debug");
		// Each level changes only when its key is present; a missing key keeps the logger's
		// current setting. Values go through getBoolValue, so "true", " TRUE " and "1" enable, and
		// anything else disables.
		System.out.println("READ PROPERTY: redux.logging.debug:" + logDebug);
		Object logValue = logDebug;
		if(logDebug != null) {
			LoggingService.getDefaultLogger().setLoggingDebug(getBoolValue(logValue));
		}
		
		// REDUX_INFO
		Object logInfo = getSysParams().get("redux.logging.info");
		System.out.println("READ PROPERTY: redux.logging.info:" + logInfo);
		logValue = logInfo;
		if(logInfo != null) {
			LoggingService.getDefaultLogger().setLoggingInfo(getBoolValue(logValue));
		}

		// REDUX_WARNING
		if((logValue = getSysParams().get("redux.logging.warning")) != null) {
			LoggingService.getDefaultLogger().setLoggingWarning(getBoolValue(logValue));
		}
		
		// REDUX_ERROR
		if((logValue = getSysParams().get("redux.logging.error")) != null) {
			LoggingService.getDefaultLogger().setLoggingError(getBoolValue(logValue));
		}
	}

	/**
	 * Delegates to userAppConfHome, so this dictionary is the one the configuration object holds.
	 */
	public Dictionary getSysParams() {
		return userAppConfHome.getSysParams();
	}

	public void setSysParams(Dictionary sysParams) {
		userAppConfHome.setSysParams(sysParams);
	}

	/**
	 * Compares the trimmed, upper-cased text. "True" becomes "TRUE" and enables, and " 1 "
	 * enables, while "yes", "0" or null disable.
	 */
	private boolean getBoolValue(Object value) {
		if(value == null) {
			return false;
		}
		
		String valueStr = value.toString().trim().toUpperCase();
		if(!valueStr.equals("TRUE") &&
				!valueStr.equals("1")) {
			return false;
		}

		return true;
	}
	
	

	

	/**
	 * @return
	 */
	public CityHall getCityHall() {
		// Null before the first start and again after terminate.
		return cityHall;
	}

	/**
	 * @return
	 */
	public WideComm getWideCommm() {
		// This accessor and the proxy accessors below all reach the telecom agent through
		// cityHall, so they need a started controller.
		return cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().getWideComm();
	}

	/**
	 * @return
	 */
	public IWDynamoProxy getIWDynamoProxy() {
		return cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().getIWDynamoProxy();
	}

	/**
	 * @return
	 */
	public IWDynamoProxy getIWWideCommDynamoProxy() {
		return cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().getIWWideCommDynamoProxy();
	}

	/**
	 * @return
	 */
	public IWDynamoProxy getIWChartingDynamoProxy() {
		return cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().getIWChartingDynamoProxy();
	}
	
	/**
	 * @return
	 */
	public DataStore getDataStore() {
		// Returns the data store of the current city hall.
		return cityHall.getDataStore();
	}

	/**
	 * 	Utilita' per i metadati delle DataTable
	 */
	public class Utility {

		/**
		 * @param dataTableName
		 * @param fieldId
		 * @return
		 */
		public ColumnMetaData getDataTableFieldMetaData(String dataTableName, String fieldId) throws IWException {
			// Returns null rather than throwing for null arguments, no data store, an unknown
			// table or a field that is not a column, so callers must check the result.
			if(dataTableName == null || fieldId == null) {
				return null;
			}
			if(getDataStore() == null) {
				return null;
			}

			DataTable dt = getDataStore().getDataTable(dataTableName);
			if(dt == null) {
				return null;
			}

			byte index = -1;
			// A negative index means the field is not a column of this table.
			if((index = dt.getTableMetaData().getColumnIndex(fieldId)) < 0) {
				return null;
			}

			return dt.getTableMetaData().getColumnMetaData(index);
		}
		
		/**
		 * @param dataTableName
		 * @param fieldId
		 * @return
		 * @throws IWException
		 * 
		 * 	Testo breve
		 */
		public String getDataTableFieldShortDescription(String dataTableName, String fieldId) throws IWException{
			if(dataTableName == null || fieldId == null) {
				return null;
			}
			// When the field is not a column, it may be one element of a column's ARRNIDS list.
			// The lookup then returns that column's full description, not its short one, with the
			// element's position. Example: column 3 with ARRNIDS "BID1,BID2,BID3" and fieldId
			// "BID2" gives column 3's description followed by "[1]".
			ColumnMetaData cMD = getDataTableFieldMetaData(dataTableName, fieldId);
			if(cMD == null) {
				String[][] arrFields = getArrFields(dataTableName);
				if(arrFields == null) {
					return null;
				}
				for(int i = 0; i < arrFields.length; i++) {
					if(arrFields[i] == null) {
						continue;
					}
					for(int j = 0; j < arrFields[i].length; j++) {
						if(arrFields[i][j] == null) {
							continue;
						}
						if(arrFields[i][j].equals(fieldId)) {
							// The outer index i is the column index, which is why it is passed to
							// getColumnMetaData.
							ColumnMetaData cMD2 = getDataStore().getDataTable(dataTableName).getTableMetaData().getColumnMetaData((byte)i);
							if(cMD2 != null) {
								return cMD2.getDescription() + "[" + j + "]";
							}
							
						}// end if equals
					}// end for j
				}// end for i
				// Neither a column nor any ARRNIDS entry matched the field.
				return null;
			}
			
			return cMD.getShortDescription();
		}

		
		/**
		 * Caches getArrFields results by table name. An entry is filled on the first lookup and
		 * never refreshed; a missing table is not cached.
		 */
		HashMap attFiledsMap = new HashMap();
		
		/**
		 * @param dataTableName
		 * @return
		 * @throws IWException
		 * 
		 *  Ritorna, per ogni colonna, gli id letti dall'attributo ARRNIDS (con cache per tabella)
		 */
		private String[][] getArrFields(String dataTableName) throws IWException {
			// Builds one array per column from the comma-separated ARRNIDS attribute; columns
			// without the attribute stay null.
			if(dataTableName == null) {
				return null;
			}
			if(getDataStore() == null) {
				return null;
			}

			String[][] result = (String[][])attFiledsMap.get(dataTableName);
			if(result != null) {
				return result;
			}
			
			DataTable dt = getDataStore().getDataTable(dataTableName);
			if(dt == null) {
				return null;
			}

			ColumnMetaData[] cMDs = dt.getTableMetaData().getColumnsMetaData();
			result = new String[cMDs.length][];
			for(int i = 0; i < cMDs.length; i++) {
				String arrNids = (String)cMDs[i].getAttribute("ARRNIDS");
				if(arrNids != null) {
					// StringTokenizer skips empty tokens, so "A,,B" yields the two entries A and
					// B. A value made only of commas counts zero tokens and leaves the column
					// null.
					StringTokenizer tokenizer = new StringTokenizer(arrNids, ",");
					int len = tokenizer.countTokens();
					if(len > 0) {
						String[] tokens = new String[len];
						for(int j = 0; j < len; j++) {
							tokens[j] = (String)tokenizer.nextElement();
						}
						result[i] = tokens;
					}
				}
			}
			
			if(LoggingService.getDefaultLogger().isLoggingDebug()) {
				LoggingService.getDefaultLogger().logDebug(this, "DataTable: " + dataTableName + " - MAP: " + DataTools.arrayToString(result));
			}
			attFiledsMap.put(dataTableName, result);
			return result;
		}


		/**
		 * @param dataTableName
		 * @param fieldId
		 * @param rowNum
		 * @return
		 * @throws IWException
		 * 
		 * 	Aggiunge il suffisso rowNum
		 */
		public String getDataTableFieldShortDescription(String dataTableName, String fieldId, int rowNum) throws IWException {
			// Unlike the two-argument form, there is no ARRNIDS fallback: a field that is not a
			// column gives null. The row number is appended, so a short description "Bid" with
			// rowNum 2 gives "Bid[2]".
			ColumnMetaData cMD = getDataTableFieldMetaData(dataTableName, fieldId);
			if(cMD == null) {
				return null;
			}
			
			return cMD.getShortDescription() + "[" + rowNum + "]";
		}
	}

	/**
	 * @return
	 */
	public ReduxDDEServerFinalModule getDDEServer() {
		// Null until a start path that launches DDE has run.
		return ddeServer;
	}

	/**
	 * 
	 */
	public static void disableAllLogs() {
		// The error level is not touched, so errors keep being logged after this call.
		getLogger().setLoggingDebug(false);
		getLogger().setLoggingInfo(false);
		getLogger().setLoggingWarning(false);
	}
	/**
	 * 
	 */
	public static void enableAllLogs() {
		// Sets all four levels, including error.
		getLogger().setLoggingDebug(true);
		getLogger().setLoggingInfo(true);
		getLogger().setLoggingWarning(true);
		getLogger().setLoggingError(true);
	}
	/**
	 * @return
	 */
	public static Logger getLogger() {
		return LoggingService.getDefaultLogger();
	}
	/**
	 * @return
	 */
	public UserAppConfHome getUserAppConfHome() {
		return userAppConfHome;
	}

	/**
	 * @param observer
	 * @throws IWException
	 */
	public void removeCommListener(Observer observer) throws IWException {
		// The observer is detached from the transactional proxy and also from a distinct push
		// proxy. The identity test prevents a second call on a shared proxy.
		IWDynamoProxy proxy1 = cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().getIWDynamoProxy();
		IWDynamoProxy proxy2 = cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().getIWWideCommDynamoProxy();
		
		proxy1.removeCommEventListener(observer);
		if(proxy2 != null &&
				proxy2 != proxy1) {
			proxy2.removeCommEventListener(observer);
		}
	}
	
	/**
	 * @param observer
	 * @throws IWException
	 */
	public void addCommListener(Observer observer) throws IWException {
		// Mirrors removeCommListener: the observer is registered once per distinct proxy.
		IWDynamoProxy proxy1 = cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().getIWDynamoProxy();
		IWDynamoProxy proxy2 = cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().getIWWideCommDynamoProxy();
		
		proxy1.addCommEventListener(observer);
		if(proxy2 != null &&
				proxy2 != proxy1) {
			proxy2.addCommEventListener(observer);
		}
	}
	
	/**
	 * 
	 * 	Carica tutto il DataStore e i dati di anagrafica (getDodna), ignorando gli errori.
	 */
	protected void asyncLoad() {
		// Loading runs on its own thread, one step below normal priority, so the start methods go
		// straight on to the time-zone and DDE steps.
		new Thread() {
			{
				setPriority(Thread.NORM_PRIORITY - 1);
			}
			public void run() {
				try {
					((IWDataStoreNetClient)getDataStore()).fullDataStoreLoading();
				} catch(IWException e) {
					// zitto zitto...
				}
				
				try {
					// Runs even if the data-store load failed, since each step swallows its own
					// IWException.
					cityHall.getCityMap().getStockAnagHome().getDodna();
				} catch(IWException e) {
					// zitto zitto...
				}
				
			}
		}.start();
	}
	
	/**
	 * 	Monitor di carico...
	 */
	private ResourcesMonitorComponent resourcesMonitorComponent;
	public ResourcesMonitorComponent getResourcesMonitorComponent() {
		// Built once with the frame and the configured monitor settings, then cached.
		if(resourcesMonitorComponent == null) {
			resourcesMonitorComponent = new ResourcesMonitorComponent(applicationFrame, getUserAppConf().getResourcesMonitor());
			resourcesMonitorComponent.setFixedMaxComponentWeight(getUserAppConf().getResourcesMonitorFixedMaxComponentWeight());
			resourcesMonitorComponent.setWarningStartRatio(getUserAppConf().getResourcesMonitorWarningStartRatio());
			
			// local...
			String lang = System.getProperty("redux.language", "IT");
			// The language comes from the redux.language system property and defaults to IT. DE
			// and FR select their locales; any other code leaves the component's locale as
			// constructed.
			if(lang == null || lang.equalsIgnoreCase("IT")) {
				resourcesMonitorComponent.setLocale(Locale.ITALIAN);
			} else {
				if(lang.equalsIgnoreCase("DE")) {
					resourcesMonitorComponent.setLocale(Locale.GERMAN);
				} else if(lang.equalsIgnoreCase("FR")) {
					resourcesMonitorComponent.setLocale(Locale.FRENCH);
				}
			}

		    // Border width and the raised flag are set once, when the widget is first built.
		    resourcesMonitorComponent.setBorder(2);
			resourcesMonitorComponent.setRaised(true);
		}
		return resourcesMonitorComponent;
	}

	
	
	
	/**
	 * 	Monitor tutto in uno...
	 */
	private MemoryAndResourcesComponent memoryAndResourcesComponent;
	public MemoryAndResourcesComponent getMemoryAndResourcesComponent() {
		// Built from the memory and resource monitors through their own lazy getters, so all three
		// share the same instances.
		if(memoryAndResourcesComponent == null) {
			memoryAndResourcesComponent = new MemoryAndResourcesComponent(applicationFrame, getMemoryComponent(), getResourcesMonitorComponent());
		}
		return memoryAndResourcesComponent;
	}
	
	
	
	/**
	 * 
	 * 	Graficino della memoria utilizzata e di quella disponibile...
	 */
	private MemoryComponent memComponent;
	public MemoryComponent getMemoryComponent() {
		// Memory widget refreshed every 500 ms and localised by the same redux.language rule.
		if(memComponent == null) {
			memComponent = new MemoryComponent(applicationFrame);
			// local...
			String lang = System.getProperty("redux.language", "IT");
			if(lang == null || lang.equalsIgnoreCase("IT")) {
				memComponent.setLocale(Locale.ITALIAN);
			} else {
				if(lang.equalsIgnoreCase("DE")) {
					memComponent.setLocale(Locale.GERMAN);
				} else if(lang.equalsIgnoreCase("FR")) {
					memComponent.setLocale(Locale.FRENCH);
				}
			}
		    memComponent.setBorderThin(2);
		    memComponent.setTimeInterval(500L);
		    
			memComponent.setRaised(true);
		}
		return memComponent;
	}
	

	/**
	 * 	Componente per visualizzare i ping degli iwCommMan...
	 */
	private CommComponent commComponent;
	public CommComponent getCommComponent() {
		if(commComponent == null) {
			
			String lang = System.getProperty("redux.language", "IT");
			// Decides how many proxy gauges to show by comparing proxies by identity. A push or
			// charting proxy that is null, or the same object as the transactional one, gets no
			// separate gauge. The result is one gauge, [disp, chart], [disp, info] or [disp, info,
			// chart]; label indexes match those array positions.
			if(getIWWideCommDynamoProxy() == null ||
					getIWWideCommDynamoProxy() == getIWDynamoProxy()) {
				
				if(getIWChartingDynamoProxy() == null ||
						getIWChartingDynamoProxy() == getIWDynamoProxy()) {
					commComponent = new CommComponent(applicationFrame, getIWDynamoProxy(), getWideCommm());
					// Italian labels are set only for IT; other languages get only a locale and
					// keep the component's default labels.
					if(lang == null || lang.equalsIgnoreCase("IT")) {
						commComponent.setProxyLabel(0, "Transazionale");
						commComponent.setLocale(Locale.ITALIAN);
					} else {
						if(lang.equalsIgnoreCase("DE")) {
							commComponent.setLocale(Locale.GERMAN);
						} else if(lang.equalsIgnoreCase("FR")) {
							commComponent.setLocale(Locale.FRENCH);
						}
					}
					commComponent.setWideCommLabel("Push");
			    } else {
				    commComponent = new CommComponent(applicationFrame, new IWDynamoProxy[]{getIWDynamoProxy(), getIWChartingDynamoProxy()}, getWideCommm());
					if(lang == null || lang.equalsIgnoreCase("IT")) {
						commComponent.setProxyLabel(0, "Transazionale");
						commComponent.setProxyLabel(1, "Transazionale Graf");
						commComponent.setLocale(Locale.ITALIAN);
					} else {
						if(lang.equalsIgnoreCase("DE")) {
							commComponent.setLocale(Locale.GERMAN);
						} else if(lang.equalsIgnoreCase("FR")) {
							commComponent.setLocale(Locale.FRENCH);
						}
					}
					commComponent.setWideCommLabel("Push");
			    }
		    } else {
				if(getIWChartingDynamoProxy() == null ||
						getIWChartingDynamoProxy() == getIWDynamoProxy()) {
				    commComponent = new CommComponent(applicationFrame, new IWDynamoProxy[]{getIWDynamoProxy(), getIWWideCommDynamoProxy()}, getWideCommm());
					if(lang == null || lang.equalsIgnoreCase("IT")) {
						commComponent.setProxyLabel(1, "Transazionale Info");
						commComponent.setProxyLabel(0, "Transazionale Disp");
						commComponent.setLocale(Locale.ITALIAN);
					} else {
						if(lang.equalsIgnoreCase("DE")) {
							commComponent.setLocale(Locale.GERMAN);
						} else if(lang.equalsIgnoreCase("FR")) {
							commComponent.setLocale(Locale.FRENCH);
						}
					}
					commComponent.setWideCommLabel("Push");
			    } else {
				    commComponent = new CommComponent(applicationFrame, new IWDynamoProxy[]{getIWDynamoProxy(), getIWWideCommDynamoProxy(), getIWChartingDynamoProxy()}, getWideCommm());
			    
					if(lang == null || lang.equalsIgnoreCase("IT")) {
						commComponent.setProxyLabel(1, "Transazionale Info");
						commComponent.setProxyLabel(0, "Transazionale Disp");
						commComponent.setProxyLabel(2, "Transazionale Graf");
						commComponent.setLocale(Locale.ITALIAN);
					} else {
						if(lang.equalsIgnoreCase("DE")) {
							commComponent.setLocale(Locale.GERMAN);
						} else if(lang.equalsIgnoreCase("FR")) {
							commComponent.setLocale(Locale.FRENCH);
						}
					}
					commComponent.setWideCommLabel("Push");
			    }
		    }
		    // Appearance and refresh settings shared by all four layouts: a 400 ms refresh and
		    // five colours for the ok, init and bad states.
		    commComponent.setBorderThin(6);
		    commComponent.setTimeInterval(400L);
			commComponent.setBetweenIntervalsSpace(1);
			commComponent.setMinOkColor(new Color(156, 255, 128));
			commComponent.setMaxOkColor(new Color(30, 140, 0));
			commComponent.setMinInitColor(new Color(255, 214, 193));
			commComponent.setMaxInitColor(new Color(255, 128, 64));
			commComponent.setBadColor(new Color(190, 40, 0));
			
			commComponent.setExpert(false);
			commComponent.setRaised(true);
			
			String riconnettiClient, riconnettiDispositivo, riconettiInformativa;
			// Menu texts are Italian for IT and English for every other language.
			if(lang == null || lang.equalsIgnoreCase("IT")) {
				riconnettiClient = "Riconnetti client!";
				riconnettiDispositivo = "Riconnetti solo dispositivo!";
				riconettiInformativa = "Riconnetti  solo informativa!";
			} else {
				riconnettiClient = "Reconnect client!";
				riconnettiDispositivo = "Reconnect to the transactions server!";
				riconettiInformativa = "Reconnect to the push server!";
			}
			
			JMenuItem relogAllItem = new JMenuItem(riconnettiClient);
			JMenuItem relogDispItem = new JMenuItem(riconnettiDispositivo);
			JMenuItem relogInfoItem = new JMenuItem(riconettiInformativa);
			relogDispItem.setActionCommand("RESET_DISP");
			relogInfoItem.setActionCommand("RESET_INFO");
			relogAllItem.setActionCommand("RESET_ALL");
			// One listener serves all three items and dispatches on their action commands.
			ActionListener actionListener = new CommComponentPopActionListener();
			relogDispItem.addActionListener(actionListener);
			relogAllItem.addActionListener(actionListener);
			relogInfoItem.addActionListener(actionListener);
			
			commComponent.getPopMenu().addSeparator();
			commComponent.getPopMenu().add(relogAllItem);
			// The separate disp and info items appear only in dual connection mode, since
			// resetInfo refuses to run otherwise.
			if(cityHall.getAgentsCarrier().getAgentsMap().getTelecomAgent().isDualConnectionMode()) {
				commComponent.getPopMenu().add(relogDispItem);
				commComponent.getPopMenu().add(relogInfoItem);
			}
			
	    }
		return commComponent;
	}

	/**
	 * 	Gestisce le voci di riconnessione del menu del CommComponent
	 */
	public class CommComponentPopActionListener implements ActionListener {
		/**
		 * The reset runs on a new thread so the event dispatch thread is not blocked. Each command
		 * runs its before hook, which can cancel by returning false, then the reset, then the
		 * after hook.
		 */
		public void actionPerformed(final ActionEvent e) {
			// actionPerformed(e) deve essere veloce:
			// il reset viene eseguito in un thread a parte
			new Thread() {
				public void run() {
					try {

						// An IWException from a refused or failed reset skips the matching after
						// hook and ends the thread.
						if(e.getActionCommand().equals("RESET_DISP")) {
							if(beforeResetDispAction()) {
								resetDisp();
								afterResetDispAction();
							}
						} else if(e.getActionCommand().equals("RESET_INFO")) {
							if(beforeResetInfoAction()) {
								resetInfo();
								afterResetInfoAction();
							}
						} else if(e.getActionCommand().equals("RESET_ALL")) {
							if(beforeResetAction()) {
								reset();
								afterResetAction();
							}
						} else {
							LoggingService.getDefaultLogger().logWarning(this, "Azione non riconosciuta: " + e.getActionCommand());
						}

					} catch(IWException e1) {
						// Ho gia' generato logWarning all'interno... lascio tranquillo...
					}
				}
			}.start();
		}
		
		/**
		 * 	Metodi sovrascrivibili eseguiti prima e dopo ogni reset.
		 */
		
		public boolean beforeResetDispAction() {
			// These defaults let every reset go ahead; subclasses can override them to confirm or
			// veto a reset.
			return true;
		}
		public boolean beforeResetInfoAction() {
			return true;
		}
		public boolean beforeResetAction() {
			return true;
		}
		
		/**
		 * Called only when the matching reset returns without an exception.
		 */
		public void afterResetDispAction() {
		}
		public void afterResetInfoAction() {
		}
		public void afterResetAction() {
		}
		
		
		
	}

	/**
	 * @param rootObject
	 * @param port
	 * @throws IWException
	 */
	
	public void startHttpRemoteAdminServer(Object rootObject, int port) throws IWException {
		// Uses a null bind address through the three-argument form.
		startHttpRemoteAdminServer(rootObject, port, null);
	}
	
	/**
	 * @param rootObject
	 * @param port
	 * @param bindAddress
	 * @throws IWException
	 */
	public void startHttpRemoteAdminServer(Object rootObject, int port, String bindAddress) throws IWException {
		// Refuses a second start while the current server is running; otherwise a new server
		// replaces the old reference.
		if(reduxHttpRemoteAdmin != null &&
				reduxHttpRemoteAdmin.isStarted()) {
			IWException iwe = new IWException("Already started!", 111000);
			LoggingService.getDefaultLogger().logError(this, iwe);
			throw iwe;
		}
		reduxHttpRemoteAdmin = new ReduxHttpRemoteAdmin(port, rootObject, bindAddress);
		reduxHttpRemoteAdmin.startServer();
	}

	/**
	 * @throws IWException
	 */
	public void stopHttpRemoteAdminServer() throws IWException {
		// Does nothing when no server was ever started.
		if(reduxHttpRemoteAdmin != null) {
			reduxHttpRemoteAdmin.stopServer();
		}
	}
	
	public void startRemoteAdminServer(Object rootObject, ValidationInteface vi, int port) throws IWException {
		startRemoteAdminServer(rootObject, vi, port, null);
	}
	
	public void startRemoteAdminServer(Object rootObject, ValidationInteface vi, int port, String bindAddress) throws IWException {
		 if(LoggingService.getDefaultLogger().isLoggingInfo()){
			 LoggingService.getDefaultLogger().logInfo(this, " START !!! startRemoteAdminServer");
		 }
		// Same single-instance rule as the HTTP admin server.
		if(remoteAdmin != null &&
				remoteAdmin.isStarted()) {
			IWException iwe = new IWException("Already started!", 111000);
			LoggingService.getDefaultLogger().logError(this, iwe);
			throw iwe;
		}
		remoteAdmin = new RemoteAdmin(port, rootObject, vi, bindAddress);
		remoteAdmin.startServer();
	}
	
	public void stopRemoteAdminServer() throws IWException {
		if(remoteAdmin != null) {
			remoteAdmin.stopServer();
		}
	}
	
	/**
	 * Called by reset() before reconnecting.
	 */
	public void disconnetRemoteAdminServer() {
		System.out.println("DISCONNET");
		if(remoteAdmin != null) {
			remoteAdmin.disconnet();
		}
	}
	
	public void restartRemoteAdminServer(Object rootObject, ValidationInteface vi, int port, String bindAddress) throws IWException {
		System.out.println(" RESTART !!! startRemoteAdminServer");
		// Unlike startRemoteAdminServer, the existing instance is neither checked nor stopped
		// before it is replaced.
		remoteAdmin = new RemoteAdmin(port, rootObject, vi, bindAddress);
		remoteAdmin.startServer();
	}
	
	/**
	 * 
	 */
	public void reloadConfigurations() throws IWException {
		// A non-null admin id selects the admin-style load, keyed by the external id and the admin
		// id. Otherwise configuration is reloaded with the username and password held by the user
		// home.
		if(cityHall.getCityMap().getUserHome().getAdminId() != null) {
			LoggingService.getDefaultLogger().logInfo(this, "*************** CALL loadConfByAdmin IN userAppConfHome **********************");
			userAppConfHome.loadConfByAdmin(cityHall.getCityMap().getUserHome().getExternalId(), cityHall.getCityMap().getUserHome().getAdminId());
		} else {
			LoggingService.getDefaultLogger().logInfo(this, "*************** CALL loadConf IN userAppConfHome **********************");
			userAppConfHome.loadConf(cityHall.getCityMap().getUserHome().getUsername(), cityHall.getCityMap().getUserHome().getPassword());
		}
		// Log levels are reapplied from the refreshed parameters.
		getSystemLogSettings();
	}
	
	/**
	 * @return
	 * @throws IWException
	 */
	public boolean fullResetEnabled() throws IWException {
		// Here both lookups in resetEnabled_0 read the same key.
		return resetEnabled_0("redux.reconnection.all.disabled");
	}
	
	/**
	 * @return
	 * @throws IWException
	 */
	public boolean chartingResetEnabled() throws IWException {
		return resetEnabled_0("redux.reconnection.charting.disabled");
	}

	/**
	 * @return
	 * @throws IWException
	 */
	public boolean dispResetEnabled() throws IWException {
		return resetEnabled_0("redux.reconnection.transact.disabled");
	}

	/**
	 * @return
	 * @throws IWException
	 */
	public boolean infoResetEnabled() throws IWException {
		return resetEnabled_0("redux.reconnection.streaming.disabled");
	}

	/**
	 * @return
	 * @throws IWException
	 */
	protected boolean resetEnabled_0(String resetProperty) throws IWException {
		// Configuration is reloaded on every check, so each reset attempt sees current flags, and
		// the global all.disabled flag overrides the specific one. Only the exact text "true"
		// after trimming disables: " true " disables, while "TRUE" or "1" does not.
		reloadConfigurations();
		String disabled = userAppConfHome.getProperty(resetProperty);
		String fullDisabled = userAppConfHome.getProperty("redux.reconnection.all.disabled");
		
		if(fullDisabled != null &&
				fullDisabled.trim().equals("true")) {
			return false;
		}
		
		if(disabled != null &&
				disabled.trim().equals("true")) {
			return false;
		}
	
		return true;
	}
	
}
