package it.milevo.app.redux.server.city;

import atg.naming.NameContext;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.servlet.sessiontracking.SessionDataService;

import it.milevo.app.redux.sharedobjects.Message;
import it.milevo.net.widecomm.app.WideCommDynamoHttpServer;
import it.milevo.util.datastore.impl.IWDataStoreNetServer;
import it.milevo.util.logging.LoggingService;

import java.util.StringTokenizer;

/**
 * A component bound to one Dynamo session. It registers itself with a CityMonitor, which asks it
 * whether it is still valid and invalidates it when needed.
 */
public class CityTripSession extends GenericService
{

	// dependencies
	CityMonitor monitor;
	UserHome userHome;
	WideCommDynamoHttpServer wideCommServer;
	// dependencies
	SessionDataService dynamoSession_cache;
	boolean invalidateDynamoSessionOnInvalidation;
	IWDataStoreNetServer iwDataStoreNetServer;
	/**
	 * The setter clamps values below 1 up to 1.
	 */
	int clientPingIntervalMultiplierBeforeBreak=2; // down to a minimum of 1
	long creationTime;
	boolean ghostSession=false;

	public boolean isGhostSession() {
		return ghostSession;
	}
	public void setGhostSession(boolean ghostSession) {
		this.ghostSession = ghostSession;
	}
	
	
	// protected methods -----------------------

	/**
	 * @return true se l'invalidazione non ha avuto errori
	 */
	protected synchronized boolean invalidateImpl() {
		// Every step runs even if an earlier one fails, and the result is the AND of the steps
		// that report one. userHome is invalidated only when it is logged in.
		boolean noErrors = true;
		
		// elimina gli item della struttura dati
		if (userHome != null && userHome.isLogged()){
			noErrors &= userHome.invalidate();
		}	
		// Poi invalida la session-cache modulare
		noErrors &= iwDataStoreNetServer.invalidate();
		
		// Poi invalida la sessione Dynamo
		if (invalidateDynamoSessionOnInvalidation && getDynamoSession() != null){
			getDynamoSession().invalidate();
			
		}
		
		return noErrors;
	}

	/**
	 * Walks up the naming parents to the first SessionDataService. Reaching Nucleus or a null
	 * parent gives null, so a component outside session scope has no Dynamo session.
	 */
	private NameContext findDynamoSession(NameContext nameContext) {
		if (nameContext == null)
			return null;
		if (nameContext instanceof Nucleus)
			return null;
		if (nameContext instanceof SessionDataService)
			return nameContext;
		return findDynamoSession(nameContext.getNameContext());
	}
	
	
	protected boolean isValidImpl(){
		long currentTime = System.currentTimeMillis();
		// A missing or invalid Dynamo session, or a missing or logged-out user, is invalid at
		// once. This is logged at info regardless of this component's flags.
		if (getDynamoSession()==null || !getDynamoSession().isValid() || this.userHome==null || !this.userHome.isLogged()){
			LoggingService.getDefaultLogger().logInfo(this, "Dynamo Session validation: " +
				(getDynamoSession()==null?"***null***":""+getDynamoSession().isValid())+
				" - UserHome Logged : "+
				(this.userHome==null?"null":""+this.userHome.isLogged())
			);
			return false;
		} else {
			// A keep-alive interval of 0 or less turns off the idle check.
			if (this.wideCommServer.getClientKeepAliveInterval() <=0) {
				return true;
			}
		}
		
		// check della session
		long lastTime = getDynamoSession().getLastAccessedTime();
		// For example, keep-alive 30000 ms with multiplier 2 keeps the session valid while it has
		// been idle less than 60000 ms.
		boolean result = (System.currentTimeMillis() - lastTime) < (this.clientPingIntervalMultiplierBeforeBreak*this.wideCommServer.getClientKeepAliveInterval());
		if (!result){
			if (LoggingService.getDefaultLogger().isLoggingInfo())
				LoggingService.getDefaultLogger().logInfo(this, "Invalid session ("+
					(getDynamoSession()==null?"null":getDynamoSession().getId())+") "+
					"[external ID: "+
					(this.userHome==null?"null":this.userHome.externalId)+"-customer ID:"+
					(this.userHome==null?"null":this.userHome.customerId)+
					"]:  " +
					"idle since "+(System.currentTimeMillis()-lastTime)+" ms."
					);
		}
		return result;
	}

	
	public void register(){
		// The timestamp is set before registering, so the monitor's unique check compares against
		// it. It is set even when the null check below throws.
		this.creationTime = System.currentTimeMillis();
		if (this.monitor == null) {
			throw new NullPointerException("Monitor delle sessioni non impostato");
		}
		this.monitor.registerSession(this);
	}
	
	public boolean invalidate(){
		return invalidate(null);
	} 
	
	/**
	 * Da chiamare in fase di invalidate con un messaggio opzionale che può non
	 * esistere (null).Questo messaggio non è obbligatorio, se c'è allora sarà
	 * spedito in broadcast a tutti i client.Il client gestisce il messaggio di
	 * sistema se è ricevuto per forzare il logout e il ritorno alla home.Il
	 * messaggio di sstema viene spedito in broadcast come in modalità PTT
	 */
	public boolean invalidate(String message){
		// The message format is "text|language", and only the first two tokens are read. "Bye|EN"
		// sends "Bye" in EN. A message with one token, or with an empty first part such as "|EN",
		// sends the five fixed notices below and not its own text. getPTTHome needs monitor to be
		// set.
		if (message != null && message.length()>0 && getPTTHome() != null) {
			String text =null;
			String language = null;
			StringTokenizer st = new StringTokenizer(message,"|");
			int count = st.countTokens();
			if ( count <=1 ) { // no language here
				text = message;				
			} else {
				text = st.nextToken();
				language = st.nextToken();
			}
			if ( language != null ) {
				Message msg= new Message("remoto", System.currentTimeMillis(), text,language);
				try {
					getWideCommDynamoHttpServer().enqueue(getPTTHome().getPTTMsgChannel(), msg);
					// Each send is followed by a 1 s sleep, so the fixed notices hold this thread
					// about 5 s before invalidation proceeds.
					Thread.currentThread().sleep(1000);//giusto il tempo di spedire il messaggio in broadcast
				} catch (Exception e) {
					if (isLoggingError())
						LoggingService.getDefaultLogger().logError( this, e);
				}
			} else { /* spedisco disconnessione forzata in tutte lingue */
				text = "Sessione scaduta! Riconnessione multipla non consentita";
				Message msg= new Message("remoto", System.currentTimeMillis(), text,"IT");
				try {
					getWideCommDynamoHttpServer().enqueue(getPTTHome().getPTTMsgChannel(), msg);
					Thread.currentThread().sleep(1000);//giusto il tempo di spedire il messaggio in broadcast
				} catch (Exception e) {
					if (isLoggingError())
						LoggingService.getDefaultLogger().logError( this, e);
				}
				// spedisco disconnessione forzata in tutte lingue
				text = "Sesión terminada, ¡conexión múltiple no permitida!";
				msg= new Message("remoto", System.currentTimeMillis(), text,"ES");
				try {
					getWideCommDynamoHttpServer().enqueue(getPTTHome().getPTTMsgChannel(), msg);
					Thread.currentThread().sleep(1000);//giusto il tempo di spedire il messaggio in broadcast
				} catch (Exception e) {
					if (isLoggingError())
						LoggingService.getDefaultLogger().logError( this, e);
				}
				// spedisco disconnessione forzata in tutte lingue
				text = "Disconected! Multi login not allowed";
				msg= new Message("remoto", System.currentTimeMillis(), text,"EN");
				try {
					getWideCommDynamoHttpServer().enqueue(getPTTHome().getPTTMsgChannel(), msg);
					Thread.currentThread().sleep(1000);//giusto il tempo di spedire il messaggio in broadcast
				} catch (Exception e) {
					if (isLoggingError())
						LoggingService.getDefaultLogger().logError( this, e);
				}		
				// spedisco disconnessione forzata in tutte lingue
				text = "Disconected! Multi login not allowed";
				msg= new Message("remoto", System.currentTimeMillis(), text,"FR");
				try {
					getWideCommDynamoHttpServer().enqueue(getPTTHome().getPTTMsgChannel(), msg);
					Thread.currentThread().sleep(1000);//giusto il tempo di spedire il messaggio in broadcast
				} catch (Exception e) {
					if (isLoggingError())
						LoggingService.getDefaultLogger().logError( this, e);
				}				
				// spedisco disconnessione forzata in tutte lingue
				text = "Disconected! Multi login not allowed";
				msg= new Message("remoto", System.currentTimeMillis(), text,"DE");
				try {
					getWideCommDynamoHttpServer().enqueue(getPTTHome().getPTTMsgChannel(), msg);
					Thread.currentThread().sleep(1000);//giusto il tempo di spedire il messaggio in broadcast
				} catch (Exception e) {
					if (isLoggingError())
						LoggingService.getDefaultLogger().logError( this, e);
				}	
			}
		}	
		// Invalidation and removal from the monitor happen whether or not any message was sent.
		boolean dooda = invalidateImpl();
		if (this.monitor != null){
			this.monitor.removeSession(this);
		}
		return dooda;
	}

	
	public boolean isValid()
	{
		return isValidImpl();
	}

	

	// dependencies
	
	
	
	public UserHome getUserHome()
	{
		return userHome;
	}
	public void setUserHome(UserHome userHome)
	{
		this.userHome = userHome;
	}
	
	 
 	
	/**
	 * @return the pTTHome
	 */
	public PTTHome getPTTHome() {
		return monitor.getPTTHome();
	}
	public WideCommDynamoHttpServer getWideCommDynamoHttpServer()
	{
		return wideCommServer;
	}
	
	public void setWideCommDynamoHttpServer(WideCommDynamoHttpServer wideCommDynamoHttpServer)
	{
		this.wideCommServer = wideCommDynamoHttpServer;
	}

	public SessionDataService getDynamoSession() {
		if (dynamoSession_cache == null) {
			// Caches only a found session. A null result is looked up again on the next call.
			dynamoSession_cache = (SessionDataService) findDynamoSession(this.getNameContext());
		}
		

		return dynamoSession_cache;
	}
	
	
	public CityMonitor getCityMonitor() {
		return monitor;
	}
	
	public void setCityMonitor(CityMonitor cityMonitor) {
		this.monitor = cityMonitor;
	}

 
	
	public void setIWDataStoreNetServer(IWDataStoreNetServer iwDataStoreNetServer) {
		this.iwDataStoreNetServer = iwDataStoreNetServer;
	}

	public IWDataStoreNetServer getIWDataStoreNetServer() {
		return iwDataStoreNetServer;
	}

	public boolean isInvalidateDynamoSessionOnInvalidation() {
		return invalidateDynamoSessionOnInvalidation;
	}

	public void setInvalidateDynamoSessionOnInvalidation(
			boolean invalidate) {
		this.invalidateDynamoSessionOnInvalidation = invalidate;
	}
	
 
	public void setClientPingIntervalMultiplierBeforeBreak(
			int clientPingIntervalMultiplierBeforeBreak) {
		if (clientPingIntervalMultiplierBeforeBreak < 1) {
			clientPingIntervalMultiplierBeforeBreak = 1;			
		}
		this.clientPingIntervalMultiplierBeforeBreak = clientPingIntervalMultiplierBeforeBreak;
	}

	
	public int getClientPingIntervalMultiplierBeforeBreak() {
		return clientPingIntervalMultiplierBeforeBreak;
	}
	/**
	 * The name is the external id and the id is the customer id. Both need userHome to be set.
	 */
	public String getName() {
		return userHome.getExternalId();
	}
	public String getId() {
		return userHome.getCustomerId();
	}
	public long getCreationTime() {	
		return creationTime;
	}
}
