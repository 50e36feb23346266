package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.UserAppConfAgent;
import it.milevo.util.IWException;
import it.milevo.util.app.ResourcesMonitor;
import it.milevo.util.app.ResourcesMonitorImpl;
import it.milevo.util.app.SimpleResourcesMonitor;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.system.SysInfos;
import it.milevo.util.xml.XmlLoader;
import it.milevo.util.xml.XmlNode;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Gestisce la configurazione dell'utente e l'accesso ai parametri di settaggio pacchetto.
 */
public class UserAppConfHome {
	UserAppConfAgent userAppConfAgent = new UserAppConfAgent();
	
	//Proprieta' impostate per l'utente, prese da conf remote
	Dictionary userProperties = new Hashtable();
	
	//Caricamento XML 
	XmlLoader loader;
	
	//Monitor delle risorse dell'utente
	ResourcesMonitor resourcesMonitor;
	/**
	 * Stays 0 until a MONITOREDRESOURCES node supplies FIXEDMAXCOMPONENTWEIGHT.
	 */
	int resourceMonitorFixedMaxComponentWeight;
	//Soglia di warning per incrementi di PESO sulla cache dell'applicazione
	double resourceMonitorWarningStartRatio = 1.0d;
	
	
	public UserAppConfHome() {
		super();
	}

	/**
	 * Utilizzato per creare una UserHome settando blocco di riferimento dei parametri di sistema
	 */
	public UserAppConfHome(Dictionary sysParams) {
		// Field initializers run before this body, so the supplied block is not overwritten. A
		// null block is later replaced lazily by System.getProperties().
		this.sysParams = sysParams;
	}

	/**
	 * Numero di millisecondi tra chiamate alive al server
	 * @return
	 */
	public long getClientKeepAliveInterval() throws IWException {
		String value = getProperty("redux.clientKeepAliveInterval");
		if(value==null) {
			return 0;
		}
		else {
			long li = 0;
			try { 
				// The value is not trimmed, so " 5" fails to parse. A parse error is logged and
				// gives 0, the same result as a missing property.
				li = Long.parseLong(value);
			}
			catch (Throwable t) {
				LoggingService.getDefaultLogger().logError(this,t);
			}
			return li;
		}
	}

	/**
	 * Numero massimo di tentativi di keep alive
	 * @return
	 */
	public int getClientKeepAliveMaxRetries() throws IWException {
		String value = getProperty("redux.clientKeepAliveMaxRetries");
		if(value==null) {
			return 0;
		}
		else {
			int li = 0;
			try { 
				// A parse error is logged and gives 0, the same result as a missing property.
				li = Integer.parseInt(value);
			}
			catch (Throwable t) {
				LoggingService.getDefaultLogger().logError(this,t);
			}
			return li;
		}
	}

	/**
	 * Determina se utilizzare o meno lo strato di comunicazione gestito.
	 * @return
	 * @throws IWException
	 */
	public boolean getUseManagedComm() throws IWException {
	    String value = getProperty("redux.useManagedComm");
	    // The value is trimmed and compared without regard to case. Anything other than "true",
	    // including a missing value, means false.
	    if(value!=null && value.trim().toLowerCase().equals("true"))
	        return true;
	    else
	        return false;
	}


	/**
	 * Determina il path del bean IWDataStoreNetServer
	 * @return
	 */
	public String getIwDataStoreServletBeanPath() throws IWException {
		String value = getProperty("redux.IWDataStoreNetServer");
		if(value==null) {
			value = "/it/milevo/app/redux/datastore/IWDataStoreNetServer";
		}
		return value;
	}
	
	/**
	 * Determina il nome da utilizzare per la creazione di una sessione
	 * @return
	 */
	public String getSessionName() throws IWException {
	    String property = getProperty("redux.sessionName");
	    return property;
	}
	
	/**
	 * Stream type utilizzato per il flusso realtime.
	 * @return
	 * @throws IWException
	 */
	public String getWideCommStreamType() throws IWException {
		return getProperty("redux.wideComm.streamType");
	}

	/**
	 * Scrive il realtime in locale?
	 * @return
	 * @throws IWException
	 */
	public boolean isRecording() throws IWException {
		String value = getProperty("redux.wideComm.recording");
		// Same rule as the other flags: "true" is trimmed and case-insensitive, and anything else
		// is false.
		if(value!=null && value.trim().toLowerCase().equals("true") )
			return true;
		else
			return false;
	}
	
	/**
	 * Indirizzo conf remoto con profilazione
	 * @return
	 * @throws IWException
	 */
	public String getRemoteProfiledConfAddress() throws IWException {
		String property = getProperty("redux.QTConf");
		System.out.println("READ PROPERTY: redux.QTConf:"+property);
		return property;
	}
	
	/**
	 * Indirizzo conf remoto D4
	 * @return
	 * @throws IWException
	 */
	public String getConfD4Address() throws IWException {
		String property = getProperty("redux.QTConfD4");
		System.out.println("READ PROPERTY: redux.QTConfD4:"+property);
		return property;
	}
	
	/**
	 * Indirizzo dispatching remoto
	 * @return
	 * @throws IWException
	 */
	public String getTransactHost() throws IWException {
		String value = getProperty("redux.host");
		return getHost(value);
	}
	/**
	 * Indirizzo host WideComm
	 * @return
	 * @throws IWException
	 */
	public String getWideCommHost() throws IWException {
		String value = getProperty("redux.wideComm.host");
		return getHost(value);
	}
	
	/**
	 * Indirizzo comando per gli IWCharting
	 * @return
	 * @throws IWException
	 */
	public String getIWChartingHost() throws IWException {
		return getHost( getProperty("redux.charting.host") );
	}

	/**
	 * Indirizzo per il ping di verifica host Transaction
	 * @return
	 * @throws IWException
	 */
	public String getTransactPingHost() throws IWException {
		String host = getHost( getProperty("redux.pingHost") );
		return host;
	}
	
	/**
	 * Indirizzo per il ping di verifica host WideComm
	 * @return
	 * @throws IWException
	 */
	public String getWideCommPingHost() throws IWException {
		return getHost(getProperty("redux.wideComm.pingHost"));
	}
	
	/**
	 * Indirizzo per il ping di verifica host IWCharting
	 * @return
	 * @throws IWException
	 */
	public String getIWChartPingHost() throws IWException {
		return getHost(getProperty("redux.charting.pingHost"));
	}
	
	/**
	 * Path base per il ping verso l'host; se assente usa redux.home
	 * @return
	 * @throws IWException
	 */
	public String getPingPath() throws IWException {
		String value = getProperty("redux.pingPath");
		if(value==null) {
			value = getProperty("redux.home");
		}
		return value;
	}
	
	/**
	 * Path base per il ping verso l'host dei chart
	 * @return
	 * @throws IWException
	 */
	public String getChartPingPath() throws IWException {
		String value = getProperty("redux.chartPingPath");
		if(value==null) {
			// Resolution order: redux.chartPingPath, then redux.pingPath, then redux.home. The
			// result is null if all three are missing.
			value = getPingPath(); //Ricade sul ping path generico
		}
		return value;
	}
	
	/**
	 * Indirizzo per il quale e` stata configurata la servlet IWDynamo
	 * @return
	 * @throws IWException
	 */
	public String getIWDynamoServletPath() throws IWException {
		String value = getProperty("redux.iwDynamoServletPath");
		if(value==null) {
			value = "/IWDynamoReduxServlet.dyn";
		}
		return value;
	}	
	/**
	 * Indirizzo per il quale e` stata configurata la servlet WideComm
	 * @return
	 * @throws IWException
	 */
	public String getWideCommServletPath() throws IWException {
		String value = getProperty("redux.wideCommServletPath");
		if(value==null) {
			value = "/WideCommReduxServlet.dyn";
		}
		return value;
	}	

	/**
	 * Indirizzo per il quale e` stata configurata la servlet IWDynamo
	 * @return
	 * @throws IWException
	 */
	public String getIWDynamoServletPath(String url) throws IWException {
		// url must not be null. A match at index 0 does not count, because only a position greater
		// than 0 selects the alternate servlet.
		return (url.indexOf("QTR_WLSSVR") > 0) ?  "/IWDynamoServlet" : "/IWDynamoReduxServlet.dyn" ;
	}	
	/**
	 * Indirizzo per il quale e` stata configurata la servlet WideComm
	 * @return
	 * @throws IWException
	 */
	public String getWideCommServletPath(String url) throws IWException {
		return (url.indexOf("QTR_WLSSVR") > 0) ?  "/WideCommDynamoServlet" : "/WideCommReduxServlet.dyn" ;
	}	
	
	/**
	 * Ritorna l'indirizzo senza separatore finale
	 * @param host
	 * @return
	 */
	private String getHost(String host) {
		if(host!=null && host.length()>0 &&
		( host.charAt(host.length()-1) == '\\' || host.charAt(host.length()-1) == '/' ) ) {
			host = host.substring(0,host.length()-1);
		}
		return host;
	}
	
	/**
	 * Monitor delle risorse numeriche individuali.
	 * 
	 * @return
	 */
	public ResourcesMonitor getResourcesMonitor() {
	    if(resourcesMonitor==null) { 
			String simpleResource = null;
			try {
			    simpleResource = getProperty("redux.resourcesMonitor.userSimple");
			}
			catch (Exception e) {}
	    	
			// Not trimmed, unlike the other flags. Read errors are ignored, and the full monitor
			// is then used.
			if(simpleResource!=null && simpleResource.equalsIgnoreCase("true"))
			    resourcesMonitor = new SimpleResourcesMonitor();
			else 
			    resourcesMonitor = new ResourcesMonitorImpl();
	    }
	    return resourcesMonitor;
	}
	
	/**
	 * Indirizzo del basehost per le news.
	 * 
	 * @return
	 * @throws IWException
	 */
	public String getIWNewsBaseAddress() throws IWException {
    	return getProperty("redux.iwNewsDocsBaseAddress");
	}
	
	/**
	 * Indirizzo host per le news
	 * @return
	 * @throws IWException
	 */
	public String getIWNewsHost() throws IWException {
    	return getHost(getProperty("redux.iwNewsHostURL"));
	}	

	/**
     * Utente per connessione
	 * 
     * @return
     * @throws IWException
     */
    public String getUsername() throws IWException {
        return getProperty("redux.username");
    }

	/**
	 * Password per connessione
	 * 
	 * @return
	 * @throws IWException
	 */
	public String getPassword() throws IWException {
	    return getProperty("redux.password");
	}

	/**
	 * CallId per connessione
	 * 
	 * @return
	 * @throws IWException
	 */
	public String getCallId() throws IWException {
	    return getProperty("redux.callId");
	}	
		
	/**
	 * NdgSingolo per connessione
	 * 
	 * @return
	 * @throws IWException
	 */	
	public String getNdgSingolo() throws IWException {
	    return getProperty("redux.ndgSingolo");
	}

	/**
	 * stato chiave per connessione; "0" se il token non e' abilitato
	 * 
	 * @return
	 * @throws IWException
	 */	
	public String getCheckChiaveStato() throws IWException {
	    String token = getProperty("redux.enableToken");
		// Any value except "false", including an empty string or "no", enables the token. When it
		// is enabled the result can be null if redux.checkChiaveStato is missing.
		if (token!=null && !(token.equalsIgnoreCase("false")))
	       return getProperty("redux.checkChiaveStato");
		else
	       return "0";
	}

	/**
	 * stato chiave per connessione
	 * 
	 * @return
	 * @throws IWException
	 */	
	public String getStatoChiaveVerisignNew() throws IWException {
	    return getProperty("redux.statoChiaveVerisignNew");
	}

	/**
	 * IdAccesso per connessione
	 * 
	 * @return
	 * @throws IWException
	 */	
	public String getIdAccesso() throws IWException {
	    return getProperty("redux.idAccesso");
	}
	
	/** 
	 * NdgSingoloOtp per connessione
	 * 
	 * @return
	 * @throws IWException
	 */	
	public String getNdgSingoloOtp() throws IWException {
	    return getProperty("redux.ndgSingoloOtp");
	}

	
	/**
	 * Reimposta la conf. locale: proprieta' vuote e nessun loader.
	 */
	public void loadLocalConf() {
		// After this call getProperty still works from the system block, but getRoot and getNode
		// throw until the next remote load.
		userProperties = new Hashtable();
		loader = null;
	}
	
	/**
	 * Ottieni root XML del loader
	 */
	public XmlNode getRoot() throws IWException {
		if(loader==null) {
			throw new IWException("UserConf non caricato!",111000);
		}
		return loader.getXmlRoot();
	}
	
	/**
	 * Ottieni un nodo per id
	 * @param nodeId
	 * @return
	 * @throws IWException
	 */
	public XmlNode getNode(String nodeId) throws IWException {
		if(loader==null) {
			throw new IWException("UserConf non caricato da remoto!",111000);
		}
		if(nodeId==null) {
			throw new IWException("Propriet\u00ef\u00bf\u00bd NULL non valida!",111001);
		}
		// Returns null for an id that the loader did not index.
		return (XmlNode) loader.getIndexedNodes().get(nodeId);
	}

	/**
	 * Ottieni valore proprietà dalle proprietà utente o, in mancanza, dai parametri di sistema.
	 * @param propertyName
	 * @return
	 * @throws IWException
	 */
	public String getProperty(String propertyName) throws IWException {
		if(userProperties==null) {
			throw new IWException("UserConf non caricato!",111000);
		}
		if(propertyName==null) {
			throw new IWException("Propriet\u00ef\u00bf\u00bd NULL non valida!",111001);
		}
		// The user table is read first and the system block only when the key is missing there.
		// After loadLocalConf the lookup therefore still finds anything an earlier merge copied
		// into the system block.
		String val = (String)userProperties.get(propertyName);
		if(val!=null) {
			return val;
		}
		else {
			Dictionary sysParams = getSysParams();
			return (String)sysParams.get(propertyName);
		}
	}
	
	/**
	 * @return Tetto superiore fisso al peso risorse locali
	 */
	public int getResourcesMonitorFixedMaxComponentWeight() {
		//Verifico se è stato configurato lo switch per il disabilitatore di potenza pc
		String value = null;
		try {
		    value = getProperty("redux.resourcesMonitor.disableMachinePowerCoeff");
		}
		catch (Exception e) {}
		// Only "true", ignoring case and without trimming, turns off scaling. A failure to read
		// the property is ignored and scaling stays on.
		if(value!=null && value.equalsIgnoreCase("true")) {
			return resourceMonitorFixedMaxComponentWeight;
		}
		else {
			//Scala la dimensione sulla base della potenza relativa della macchina in uso
			int res = (int) (resourceMonitorFixedMaxComponentWeight*getMachinePowerCoeff());
			if(res==0) res = resourceMonitorFixedMaxComponentWeight;
			return res;
		}
	}

	/**
	 * Soglia di avvio del warning
	 * @return
	 */
	public double getResourcesMonitorWarningStartRatio() {
		return resourceMonitorWarningStartRatio;
	}

	/**
	 * Ordini Dinamici disabilitati
	 * @return
	 * @throws IWException
	 */
	public boolean isDynamicOrdersDisabled() throws IWException {
		String value = getProperty("redux.dynamicOrdersDisabled");
		if(value!=null && value.trim().toLowerCase().equals("true"))
			return true;
		else
			return false;
	}

/**
* Data dei messaggi PTT disabilitata
* @return
* @throws IWException
*/
	
	public boolean isPTTMessagesDateDisabled() throws IWException {
		String value = getProperty("redux.pttMessagesDateDisabled");
		if(value!=null && value.trim().toLowerCase().equals("true"))
			return true;
		else
			return false;
	}

	
	/**
	 * These defaults apply when the matching property is missing or is not an integer.
	 */
	int defaultWatlistWindows = 5;
	int defaultWatlistRows = 35;
	int defaultBookWindows = 10;
	int defaultIWChartWindows = 10;

	int defaultForexMonitor = 1;
	int defaultForexOrderEntry = 10;
	int defaultForexWatchlist = 2;
	int defaultForexWatlistRows = 50;
	
	/**
	 * Numero massimo di finestre watchlist.
	 * @return
	 */
	public int getMaximumWatchListWindows() {
		int propNum = getPropNum("redux.maximumWatchListsWindows", defaultWatlistWindows);
		return propNum;
	}
	
	/**
	 * Numero di watchlist item massimo per ogni finestra display
	 * 
	 * @return
	 */
	public int getMaximumWatchListRows() {
		return getPropNum("redux.maximumWatchListItems" ,defaultWatlistRows);
	}	

	/**
	 * Numero massimo di finestre Book
	 * 
	 * @return
	 */
	public int getMaximumBookWindows() {
		return getPropNum("redux.maximumBooksWidows",defaultBookWindows);
	}	

	/**
	 * Numero massimo di finestre IWChart lanciati
	 * 
	 * @return
	 */
	public int getMaximumIWChartWindows() {
		return getPropNum("redux.maximumIWChartWindows",defaultIWChartWindows);
	}	

	/**
	 * Numero massimo di forex monitor
	 * 
	 * @return
	 */
	public int getMaximumForexMonitorWindows() {
		return getPropNum("redux.maximumForexMonitorWindows",defaultForexMonitor);
	}	

	/**
	 * Numero massimo di forex order entry
	 * 
	 * @return
	 */
	public int getMaximumForexOrderEntryWindows() {
		return getPropNum("redux.maximumForexOrderEntryWindows",defaultForexOrderEntry);
	}	

	/**
	 * Numero massimo di forex watchlist
	 * 
	 * @return
	 */
	public int getMaximumForexWatchlistWindows() {
		return getPropNum("redux.maximumForexWatchlistWindows",defaultForexWatchlist);
	}
	
	/**
	 * Numero di forex watchlist item massimo per ogni finestra display
	 * 
	 * @return
	 */
	public int getMaximumForexWatchListRows() {
		return getPropNum("redux.maximumForexWatchListItems" ,defaultForexWatlistRows);
	}	

		
	
	/**
	 * Ottiene una proprietà in formato int da proprietà o da assegnazione di default
	 * @param propertyName
	 * @param defaultValue
	 * @return
	 */
	private int getPropNum(String propertyName,int defaultValue) {
		// A failure to read the property is logged and treated as missing, so this never throws.
		// Any integer is accepted, including zero and negative numbers.
		String val = null;
		try {
			val = getProperty(propertyName);
		}
		catch (IWException iwe) {LoggingService.getDefaultLogger().logWarning(this,iwe);}
		if(val==null) {
			return defaultValue;
		}
		else {
			try {
				int maxWindow = Integer.parseInt(val);
				return maxWindow;
			}
			catch (Exception e) {
				// A non-integer value falls back to the default rather than failing the caller.
				LoggingService.getDefaultLogger().logWarning(this,"Property Value is not valid setting default!["+propertyName+"]=>"+val+" = Default:"+defaultValue);
				return defaultValue;
			}
		}
	}
	
	
	/**
	 * Elenco proprietà per utilizzo generico.
	 * 
	 * @return
	 */
	public Dictionary getProperties() { return userProperties; }
	
	/**
	 * Legge l'indirizzo remoto dal conf locale e se presente
	 * legge dal conf remoto il proprio profilo.
	 */
	public void loadConf(String user, String password) throws IWException {
		String address = getRemoteProfiledConfAddress();
		// When no remote address is configured this does nothing, and the properties of any
		// previous load remain.
		if(address!=null) {
			loadConf(address,user,password,null);
		}
	}
	
	/**
	 * Legge il conf tramite loadConfFideuram dell'agent.
	 * 
	 * @throws IWException
	 */
	public void loadConfFideuram() throws IWException {
		String address = getRemoteProfiledConfAddress();
		if(address!=null) { loadConfFromLoader( userAppConfAgent.loadConfFideuram(address) ); }
	}
	
	/**
	 * @param customerId
	 * @param provenienza
	 * @throws IWException
	 */
	public void loadConfByCustomerId(String customerId,String provenienza) throws IWException {
		String address = getRemoteProfiledConfAddress();
		if(address!=null) {
			loadConfByCustomerId(address,customerId,provenienza,null);
		}
	}
	
	/**
	 * Carica il config dei CITY-CALL
	 * 
	 * @param crmLoginId
	 * @param provenienza
	 * @throws IWException
	 */
	public void loadCCConf(String crmLoginId,String provenienza) throws IWException {
		LoggingService.getDefaultLogger().logInfo(this,"call loadCCConf having crmLoginId ["+crmLoginId+"] and provenienza ["+provenienza+"]");
		String address = getRemoteProfiledConfAddress();
		//Se D4_03296 usa un'altra conf
		if(provenienza.equals("D4_03296")) {
			address = getConfD4Address();
		}
		if(address!=null) { 
			loadCCConf(address,crmLoginId,provenienza);  
		}
	}
	
	/**
	 * Carica una configurazione parametrica
	 */
	public void loadConf(String address,String user, String password, Dictionary params) throws IWException {
		loadConfFromLoader( userAppConfAgent.loadConf(address,user,password,params) );
	}
	/**
	 * Carica una configurazione da ADMIN
	 */
	public void loadConfByAdmin(String userId,String adminId) throws IWException {
		String address = getRemoteProfiledConfAddress();
		Dictionary dict = new Hashtable();
		if(userId!=null) 
			dict.put("externalId", userId);
		if(adminId!=null)
			dict.put("adminId", adminId);
		loadConfFromLoader( userAppConfAgent.loadConf(address,null,null,dict) );
	}
	
	/**
	 * Carica una configurazione parametrica dal customer id
	 * @param customerId
	 * @throws IWException
	 */
	public void loadConfByCustomerId(String address, String customerId,String provenienza,Dictionary params) throws IWException {
		Dictionary dict = new Hashtable();
		if(customerId!=null) 
			dict.put("customerId", customerId);
		if(provenienza!=null) 
			dict.put("provenienza", provenienza);
		loadConfFromLoader(userAppConfAgent.loadConf(address,null,null,dict));
	}

	/**
	 * Carica una configurazione parametrica dal crm login id
	 * @param crmLoginId
	 * @throws IWException
	 */
	public void loadCCConf(String address, String crmLoginId,String provenienza) throws IWException {
		Dictionary dict = new Hashtable();
		if(crmLoginId!=null)
			dict.put("crmLoginId", crmLoginId);
		if(provenienza!=null)
			dict.put("provenienza", provenienza);
		loadConfFromLoader(userAppConfAgent.loadConf(address,null,null,dict));
	}

	
	/**
	 * Replaces the loader and starts a fresh property table before parsing, so nothing from an
	 * earlier load survives in userProperties. Monitor settings, the fixed component cap and the
	 * warning ratio are not reset, though, and keep their old values when a later conf omits them.
	 */
	private void loadConfFromLoader(XmlLoader loader) throws IWException {
		this.loader = loader;
		userProperties = new Hashtable();
		Vector firstNodes = loader.getXmlRoot().getChildren();
		for (int i = 0; i < firstNodes.size(); i++) { //Analizzo i nodi principali
			XmlNode majorNode = (XmlNode)firstNodes.elementAt(i);
			String type = majorNode.getType();
			if(type.equalsIgnoreCase("RESOURCES")) { //E' un insieme di risorse?
				XmlNode resourcesNode = (XmlNode)firstNodes.elementAt(i); //Ottieni nodo delle risorse
				for (int j = 0; j < resourcesNode.getChildren().size(); j++) { //Analizza
					XmlNode propNode = (XmlNode)resourcesNode.getChildren().elementAt(j);
					String type0 = propNode.getType();
					if(type0.equalsIgnoreCase("PROPERTY")) { //E' una propr.?
						// NAME takes precedence over ID, and the VALUE attribute over the node
						// text. Nodes that lack either a name or a value are logged and skipped,
						// and a later duplicate name overwrites an earlier one.
						String id = (String)propNode.getAttributes().get("NAME");
						if(id==null) {
							id = (String)propNode.getAttributes().get("ID");
						}
						String value = (String)propNode.getAttributes().get("VALUE");
						if(value==null)
							value  = propNode.getText();
						if(value!=null && id!=null)
							userProperties.put(id,value);
						else {
							LoggingService.getDefaultLogger().logWarning(this,"Propriet\u00ef\u00bf\u00bd ignorata: "+propNode.objectToString());
						}
					}
					else if(type0.equalsIgnoreCase("ERROR")) { //E' un errore?
						int errCode = 0;
						String errCodeVar = (String)propNode.getAttributes().get("NAME");
						String errMessage = propNode.getText();
						if(errCodeVar!=null) {
							LoggingService.getDefaultLogger().logWarning(this,"errCode:"+errCodeVar);
							LoggingService.getDefaultLogger().logWarning(this,"errMessage:"+errMessage);
							try {
								errCode = Integer.parseInt(errCodeVar);
							}
							catch (Throwable t) {
								LoggingService.getDefaultLogger().logWarning(this,t);
							}
						}
						// An ERROR node clears the properties gathered so far and drops the loader
						// before throwing, so getRoot and getNode fail afterwards. A missing or
						// non-numeric NAME gives errCode 0, which is reported with code 111000.
						loadLocalConf();
						LoggingService.getDefaultLogger().logDebug(this,"Errore ["+errCodeVar+"]: "+errMessage);
						if(errCode==0)
							throw new IWException("Errore ["+errCodeVar+"]: "+errMessage,111000);
						else
							throw new IWException("Errore ["+errCodeVar+"]: "+errMessage,errCode);
					}
				}
			}
			else if(type.equalsIgnoreCase("MONITOREDRESOURCES")) {
				XmlNode resourcesNode = (XmlNode)firstNodes.elementAt(i); //Ottieni nodo delle risorse
				String defaultWeightStr = (String)majorNode.getAttributes().get("DEFAULTRESOURCEWEIGHT");
				String defaultMaxStr = (String)majorNode.getAttributes().get("DEFAULTRESOURCEMAX");
				String maxWeightStr  = (String)majorNode.getAttributes().get("MAXWEIGHT");
				String fixedMaxComponentWeightStr  = (String)majorNode.getAttributes().get("FIXEDMAXCOMPONENTWEIGHT");
				String warningStartRatioStr  = (String)majorNode.getAttributes().get("WARNINGSTARTRATIO");
				
				//Peso massimo
				try {
					if(maxWeightStr!=null) 
						getResourcesMonitor().setMaxWeight( Integer.parseInt( maxWeightStr ) );
				}
				catch (Exception ex) {LoggingService.getDefaultLogger().logWarning(this,ex); }

				//Tetto fisso per componente
				try {
					if(fixedMaxComponentWeightStr!=null) 
						resourceMonitorFixedMaxComponentWeight= Integer.parseInt( fixedMaxComponentWeightStr );
				}
				catch (Exception ex) {LoggingService.getDefaultLogger().logWarning(this,ex); }
				
				//Soglia avvisatore
				try {
					if(warningStartRatioStr!=null) 
						resourceMonitorWarningStartRatio = Double.parseDouble( warningStartRatioStr );
				}
				catch (Exception ex) {LoggingService.getDefaultLogger().logWarning(this,ex); }
				
				//Proprietà di default assolute
				try {
					if(defaultMaxStr!=null) 
						getResourcesMonitor().setDefaultResourceMax( Integer.parseInt( defaultMaxStr ) );
				}
				catch (Exception ex) {LoggingService.getDefaultLogger().logWarning(this,ex); }
				//Proprietà di default assolute
				try {
					if(defaultWeightStr!=null) 
						getResourcesMonitor().setDefaultResourceWeight( Integer.parseInt( defaultWeightStr ) );
				}
				catch (Exception ex) {LoggingService.getDefaultLogger().logWarning(this,ex); }
				
				getResourcesMonitor().getMaxWeight();
				//Informazione di default x resetting
				int defaultMax = getResourcesMonitor().getDefaultResourceMax();
				//Informazione di default x resetting 
				int defaultWeight = getResourcesMonitor().getDefaultResourceWeight();
				
				for (int j = 0; j < resourcesNode.getChildren().size(); j++) { //Analizza
					XmlNode propNode = (XmlNode)resourcesNode.getChildren().elementAt(j);
					String type0 = propNode.getType();
					// Each resource starts from the monitor defaults read just above, so those
					// defaults must be applied before this loop.
					if(type0.equalsIgnoreCase("MONITOREDRESOURCE")) { //E' una risorsa monitorata?
						String id = (String)propNode.getAttributes().get("NAME");
						if(id==null) {
							id = (String)propNode.getAttributes().get("ID");
						}
						String weightStr = (String)propNode.getAttributes().get("WEIGHT");
						String maxStr = (String)propNode.getAttributes().get("MAX");
						
						//Conversione di sicurezza
						int weight = defaultWeight;
						int max = defaultMax;
						try {
							if(weightStr!=null) 
								weight = Integer.parseInt( weightStr );
						}
						catch (Exception ex) {
							//Indica errore
							weightStr=null;
							LoggingService.getDefaultLogger().logWarning(this,ex); 
						}
						try {
							if(maxStr!=null) 
								max = Integer.parseInt( maxStr );
						}
						catch (Exception ex) {
							//Indica errore
							maxStr = null;
							LoggingService.getDefaultLogger().logWarning(this,ex); 
						}
						if(id!=null && ( weightStr!=null || maxStr!=null)) {
							LoggingService.getDefaultLogger().logDebug(this,"Setting resource: [id:"+id+"][weight:"+weight+"][max:"+max+"]");
							getResourcesMonitor().setResourceInfo(id,weight,max);
						}
						else {
							LoggingService.getDefaultLogger().logWarning(this,"Propriet\u00ef\u00bf\u00bd ignorata: "+propNode.objectToString());
						}
					}
				}
			}
		}
		LoggingService.getDefaultLogger().logInfo(this,"**************USER PROPERTIES BEFORE MERGE***************");
		if(userProperties!=null) {
			Enumeration keys = userProperties.keys();
			while(keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				String val = (String)userProperties.get(key);
				if(checkLogProperties(key))
					LoggingService.getDefaultLogger().logInfo(this,"PROP: ["+key+"] : "+val);
			}
		}
		// The merge writes every user property into the system block. When no block was supplied
		// this is System.getProperties(), so the values become JVM-wide, and keys from earlier
		// loads stay there because the block is never cleared.
		mergeSysProps();
		LoggingService.getDefaultLogger().logInfo(this,"**************SYSTEM PROPERTIES AFTER MERGE***************");
		if(getSysParams()!=null) {
			Enumeration keys = getSysParams().keys();
			while(keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				String val = (String)getSysParams().get(key);
				if(checkLogProperties(key))
					LoggingService.getDefaultLogger().logInfo(this,"PROP: ["+key+"] : "+val);
			}
		}
	}

	/**
	 * Esclude username e password dal log delle proprietà
	 * @param key
	 * @return
	 */
	private boolean checkLogProperties(String key) {
		// Only these two keys are kept out of the log, matched without regard to case. Every other
		// property value is logged as it is.
		if("redux.password".equalsIgnoreCase(key) || "redux.username".equalsIgnoreCase(key) )
			return false;
		else
			return true;
	}
	
	double machinePowerCoeff = -1;
	Dictionary sysParams;
	
	
	/**
	 * Ottiene un coefficiente di potenza per la macchina in uso, calcolato
	 * in funzione della CPU e della ram disponibile
	 * @return
	 */
	public double getMachinePowerCoeff() {
		// The result is computed once and then cached; -1 marks it as not yet computed. For
		// example, level 6 model 8 with 1 GB RAM and 2 CPUs gives 1 × 1.33 × 2 = 2.66.
		if(machinePowerCoeff<0) {
			try {
			    if(SysInfos.isWin32()) {
			        int arch = SysInfos.getProcessorArchitecture();
					if(arch==0) { //Intel
					    int model = SysInfos.getProcessorModel();
					    int stepping = SysInfos.getProcessorStepping();
					    int level = SysInfos.getProcessorLevel();
					    int cpuCount = SysInfos.getNumberOfProcessors();
						long ram = SysInfos.getTotalPhysicalMemory();
						//Coefficiente in base a livello e modello della CPU
						if(level==6 && model>=7) {
							machinePowerCoeff = 1;	
						}
						else if(level>6) {
						    machinePowerCoeff =  2;
						}
						else {
						    machinePowerCoeff = 0.5;
						}
						
						//Correzione in base alla ram (sotto 256Mb / sopra 512Mb)
						if(ram<256*1024*1024) {
						    machinePowerCoeff = machinePowerCoeff*0.66;
						}
						else if(ram>512*1024*1024) {
						    machinePowerCoeff = machinePowerCoeff*1.33;
						}
						
						// Each additional CPU multiplies the coefficient linearly: 4 CPUs multiply
						// it by 4.
						if(cpuCount> 1 ) {
						    machinePowerCoeff = machinePowerCoeff*cpuCount;
						}
						
						if(machinePowerCoeff<0.3) machinePowerCoeff = 0.3;
						LoggingService.getDefaultLogger().logInfo(this,"CPU [Arch:Intel][Level:"+level+"][Model:"+model+"][Stepping:"+stepping+"][Count:"+cpuCount+"]");
					}
					else {
						machinePowerCoeff = 1;
						LoggingService.getDefaultLogger().logInfo(this,"CPU [Arch:Not Intel]");
					}
			    }
			    else {
			        machinePowerCoeff = 1;
			    }
			}
			catch (Throwable t) {
				LoggingService.getDefaultLogger().logError(this,t);
				machinePowerCoeff = 1;
			}

			LoggingService.getDefaultLogger().logInfo(this,"Machine Power Coefficient: "+machinePowerCoeff);
		}
		return machinePowerCoeff;
	}
	
	/**
	 * Metti tutte le proprietà trovate nel conf utente al di sopra di quelle di sistema.
	 */
	private void mergeSysProps() {
		// User values overwrite system values with the same key, so after a load getProperty
		// returns the same result whichever table it reads.
		if(userProperties!=null) {
			Enumeration keys = userProperties.keys();
			while(keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				String val = (String)userProperties.get(key);
				getSysParams().put(key,val);
			}
		}
	}

	/**
	 * Ottieni il blocco di proprietà di sistema.
	 * Se non impostato dall'esterno vengono usate le proprietà di sistema.
	 * 
	 * @return
	 */
	public Dictionary getSysParams() {
		// After the first call this never returns null, because the JVM system properties become
		// the block.
		if(sysParams==null) {
			sysParams = System.getProperties();
		}
		return sysParams;
	}

	/**
	 * @param sysParams sysParams da settare
	 */
	public void setSysParams(Dictionary sysParams) {
		this.sysParams = sysParams;
	}
}
