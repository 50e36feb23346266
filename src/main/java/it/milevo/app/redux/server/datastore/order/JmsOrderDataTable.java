/*
 * Subscribes to a JMS topic and turns each incoming MapMessage into row updates for an order data
 * table, sending one update per customer id subscribed to the message's dossier.
 * beforeStartDataTable builds per-column caches before start: message attribute names, a
 * name-to-index map, column classes, String constructors and date flags. onMessage,
 * convertiMultiMsgToArray and normalizeObjectsType use these caches on every message, and
 * forwardMessage then chooses between a one-column update, a multi-column update and asyncUpdate.
 * onSubscribeFilter and onUnsubscribeFilter keep the customer-to-dossier and dossier-to-customer
 * maps in step under the instance lock, with getDossiers resolving dossiers from live sessions or
 * the account agent. A JMS connection exception starts a recovery thread that closes and reopens
 * the subscription until it succeeds or the table stops.
 */
package it.milevo.app.redux.server.datastore.order;

import it.milevo.app.redux.server.agents.AccountAgent;
import it.milevo.app.redux.server.city.CityMonitor;
import it.milevo.app.redux.server.city.CityTripSession;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.datastore.ColumnMetaData;
import it.milevo.util.datastore.SimpleDataTranslator;
import it.milevo.util.logging.LoggingService;

import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;

public class JmsOrderDataTable extends OrderDataTable implements MessageListener, ExceptionListener {

	/**
	 * Separators for the multi-dossier payload read by convertiMultiMsgToArray: "QTY=10|PRICE=2.5"
	 * is split on "|" into pairs and each pair on its first "=".
	 */
	public static String 	INTRA_VALUES_SEPARATOR 	= "|";
	public static String 	INT0_VALUES_SEPARATOR 	= "=";
	/**
	 * onMessage compares these flags with the upper-cased UPDATE_TYPE property; an M-prefixed flag
	 * means the map carries one entry per dossier instead of a single row.
	 */
	public static String 	ASYNC_UPDATE_FLAG 		= "ASYNC";
	public static String 	MASYNC_UPDATE_FLAG 		= "MASYNC";
	public static String 	MULTI_UPDATE_FLAG 		= "M";
	public static String 	HISTORY_UPDATE_FLAG 	= "HISTORY";
	public static String 	MHISTORY_UPDATE_FLAG 	= "MHISTORY";
	/**
	 * Names of the message properties that onMessage reads: the update kind and the subject that
	 * identifies the dossier.
	 */
	public static String 	UPDATE_TYPE 			= "IW_UPDATE_TYPE";
	public static String 	SUBJECT_PROPERTY	 	= "IW_SUBJECT";


	/**
	 * When true, getDossiers keeps every non-null result in mapCustomerIdsToDossiersCache;
	 * switching it off through the setter also empties that cache.
	 */
	boolean dossiersCacheEnabled = true;
	/**
	 * Dossiers of each customer id that is currently subscribed; an entry is added on the first
	 * subscribe and removed on unsubscribe.
	 */
	Map<String,String[]> mapCustomerIdsToDossiers = new HashMap<String,String[]>();
	/**
	 * Reverse index from dossier to every subscribed customer id, used by onMessage to fan one
	 * message out to several customers; written only inside synchronized(this), and the arrays are
	 * replaced rather than edited.
	 */
	Map<String,String[]> mapDossiersToCustomerIds = new HashMap<String,String[]>();
	/**
	 * Lookup cache for getDossiers; unsubscribing does not remove entries, so a customer who
	 * subscribes again reuses the earlier result.
	 */
	Map<String,String[]> mapCustomerIdsToDossiersCache = new HashMap<String,String[]>();

	// javax.naming.Context
	String providerURL;
	/**
	 * Placed in the JNDI environment as Context.INITIAL_CONTEXT_FACTORY by initialize.
	 */
	String initialContextFactory = "com.sun.jndi.fscontext.RefFSContextFactory";
	/**
	 * JNDI name that initialize looks up to obtain the TopicConnectionFactory.
	 */
	String topicConnectionFactory = "TopicConnectionFactory";
	String topicName;

	/**
	 * Created by initialize and stopped and closed by terminateJMS; recovery replaces all three
	 * objects.
	 */
	TopicConnection topicConnection;
	TopicSession topicSession;
	Topic topic;

	/**
	 * Chosen in beforeStartDataTable: a column whose message attribute is "SUBJECT" always wins,
	 * otherwise the first key column is used, and the value stays -1 if there is neither.
	 */
	int subjectKeyIdx = -1; //indica la posizione del campo chiave di riga nell'array di riga

	/**
	 * Message attribute name for each column, in the same order as the column metadata; onMessage
	 * reads the map entry with this name into the matching row slot.
	 */
	String[] jmsAttributes;
	/**
	 * Name of the column metadata attribute that holds a custom message attribute name; when null,
	 * every column uses its own id.
	 */
	String jmsNidAttributeName;

	/**
	 * Maps a message attribute name to its Integer column index; convertiMultiMsgToArray uses it
	 * to place name=value pairs.
	 */
	Map nidToIndexCache;

	private SimpleDataTranslator	simpleDataTranslator	= null;

	/**
	 * Classi delle colonne ricavate dai metadati
	 */
	Class[] cMDClasses;
	/**
	 * True where the column's PRESENTATIONTYPE class is a Date type; when the column class is
	 * numeric, such values are parsed as dates into epoch milliseconds.
	 */
	boolean[] isDateField;
	/**
	 * String-argument constructor per column; it stays null for String, Number or unset classes
	 * and when the class has no such constructor.
	 */
	Constructor[] cMDClassesStringConstructor;

	/**
	 * If true conversion failures are not logged; the value is left unchanged
	 */
	boolean conversionWarningsDisabled = false;
	
	/**
	 * If true a JMS initialization error stops the start up of the datastore
	 */
	boolean jmsErrorIsFatal = false;

	/**
	 * If true no JMS init is done.
	 */
	boolean jmsDisabled = false;
	
	/**
	 * If true the listening queue provider is not used
	 */
	boolean queueProviderDisabled = false;
	
	/**
	 * Metodo richiamato prima dell'avvio per eventuali inizializzazioni preliminari
	 *  es: preparazione variabili di contesto preliminari
	 */
	protected void beforeStartDataTable() throws IWException {
		// With the queue provider disabled the superclass pre-start step is skipped, just as
		// onData then drops incoming data.
		if (!isQueueProviderDisabled()) {
			super.beforeStartDataTable();			
		}

		//1) Preparazione delle cache per rendere rapida la conversione dei messaggi JMS 
		//=====================================================================
		ColumnMetaData[] metaDatas = getTableMetaData().getColumnsMetaData();

		// All four arrays are sized to the column count, so index i refers to the same column in
		// each of them.
		jmsAttributes = new String[metaDatas.length];
		cMDClasses = new Class[jmsAttributes.length];
		isDateField = new boolean[jmsAttributes.length];
		cMDClassesStringConstructor = new Constructor[jmsAttributes.length];

		// Rebuilt on every start; if two columns share an attribute name, the later index replaces
		// the earlier one.
		nidToIndexCache = new HashMap();
		for(int i=0; i<metaDatas.length; i++){

			//1.1)preparo la mappa per identificare (subito e al veloce)
			//l'associazione tra attributi custom e indice di riga
			if ( jmsNidAttributeName != null ){
				// The metadata may lack the attribute, leaving null so that the column id is used
				// below.
				jmsAttributes[i]=(String) metaDatas[i].getAttribute(jmsNidAttributeName);
			}

			//1.2)ricalco il JmsAttribute se questo non e' stato indicato
			if ( jmsAttributes[i] == null){
				jmsAttributes[i]=metaDatas[i].getId();
			}

			nidToIndexCache.put(jmsAttributes[i],new Integer(i));

			//1.3)identifico il campo chiave eguagliato al Subject
			if( jmsAttributes[i].equals("SUBJECT")){
				// Assigned without a guard, so SUBJECT overrides an earlier key: with columns
				// [KEY, X, SUBJECT] the index is 0 after the first column and 2 at the end.
				subjectKeyIdx = i;
			}

			//1.4)per la gestione SUBJECT optiamo di ereditare la prima chiave
			if ( metaDatas[i].isKey() && subjectKeyIdx < 0 )
				subjectKeyIdx = i;

			// Ricavo la classe del campo
			cMDClasses[i]=metaDatas[i].getClassType();

			// String needs no conversion and Number values are parsed through Double in
			// normalizeObjectsType, so neither needs a constructor lookup.
			if (cMDClasses[i] != null && cMDClasses[i] != String.class && cMDClasses[i] != Number.class ){
				try{
					// If the lookup throws, the entry stays null and normalizeObjectsType leaves
					// values of that column unconverted.
					cMDClassesStringConstructor[i] = cMDClasses[i].getConstructor(new Class[]{String.class});
				}catch (Exception ex){
					// la classe non ha un costruttore da String
				}
			}

			//Ricavo se il campo e' una data
			String presentationTypeClassStr = (String) metaDatas[i].getAttribute("PRESENTATIONTYPE");

			if(presentationTypeClassStr != null){
				try{
					// The named class must be loadable; if it is not, the error is logged and the
					// column stays marked as not a date.
					Class presentationTypeClass =  Class.forName(presentationTypeClassStr);
					isDateField[i] = presentationTypeClass!=null&&Date.class.isAssignableFrom(presentationTypeClass);
				}catch(Exception e){
					internalLogError(e);
				}
			}
		}

		//2) Avvio la componente JMS
		//=====================================================================
		try {
			// A failure here stops the start only when jmsErrorIsFatal is set; otherwise the table
			// runs with no subscription and only a warning is logged.
			initializeJMS();
		} catch (IWException e) {
			if ( isJmsErrorIsFatal() ){
				LoggingService.getDefaultLogger().logWarning(this,"JMS error. Datastore could not initialize. "); 
				throw e;
			}
			else{
				LoggingService.getDefaultLogger().logWarning(this,"Datastore initialized but JMS is disabled. "); 
			}
		}

	}

	/**
	 * Avvia la componente JMS se abilitata.
	 * @throws IWException
	 */
	protected void initializeJMS() throws IWException {
		//2) Avvio la componente JMS
		//=====================================================================
		if ( isJmsDisabled() ) {
			// Returns normally so that both start-up and the recovery thread treat a disabled JMS
			// as complete.
			LoggingService.getDefaultLogger().logInfo(this,"JMS disabled.");
			return ;
		}

		
		//2.1 Controllo input SETUP obbligatori
		if(topicName==null){
			LoggingService.getDefaultLogger().logError(this,"topicName  non impostato");
			// Thrown as an IWException so that the jmsErrorIsFatal switch in beforeStartDataTable
			// decides whether start-up fails.
			throw new IWException("topicName non impostato", 111000);
		}

		//2.2 Avvio del comunicatore JMS
		try {
			// The subscription is opened only when the system property enableJMS is exactly "si";
			// in any other case the method returns without a connection, and recovery counts that
			// as success.
			String enableJMS = System.getProperty("enableJMS");

			if ("si".equals(enableJMS)) {

    		// avvio del sistema delegato
    		initialize( topicName );
    		
			}

		} catch(Exception ie) {
			// IWExceptions pass through unchanged; any other failure is wrapped with code 111000
			// so callers handle a single exception type.
			if (ie instanceof IWException) {
				throw (IWException)ie;
			}
			ie.printStackTrace();
			throw new IWException("Errore di initializazione", 111000, ie);
		}
	}

	/**
	 * Effettua la connessione con il provider ed attiva un <i>Subscriber</i>
	 * sul topic specificato.
	 * 
     * @param topicName nome JNDI del topic da ascoltare
	 */
	protected void initialize(String topicName) throws Exception {

		Context jndiContext = null;
		QueueConnectionFactory qcf = null;
		TopicConnectionFactory tcf = null;

		// All three settings must be present before any JNDI call; the last two have defaults but
		// can be set to null through their setters.
		if(providerURL==null){
			LoggingService.getDefaultLogger().logError(this,"providerURL non impostato");
			throw new IWException("providerURL non impostato", 111000);
		}
		if(initialContextFactory==null){
			LoggingService.getDefaultLogger().logError(this,"initialContextFactory non impostato");
			throw new IWException("initialContextFactory non impostato", 111000);
		}
		if(topicConnectionFactory==null){
			LoggingService.getDefaultLogger().logError(this,"topicConnectionFactory non impostato");
			throw new IWException("topicConnectionFactory non impostato", 111000);
		}

		internalLogInfo("Starting JmsOrderDataTable: " + getId() );
		internalLogInfo("providerURL: " + providerURL );
		internalLogInfo("initialContextFactory: " + initialContextFactory );
		internalLogInfo("topicConnectionFactory: " + topicConnectionFactory );	  
		internalLogInfo("topicName: " + topicName );	  

		// JNDI set-up
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
		env.put(Context.PROVIDER_URL, providerURL );
		jndiContext = new InitialContext(env);  
		tcf = (TopicConnectionFactory) jndiContext.lookup(topicConnectionFactory);

		topicConnection = tcf.createTopicConnection ();
		// The session is non-transacted with AUTO_ACKNOWLEDGE, so each message counts as consumed
		// once onMessage returns, even if its processing failed.
		topicSession = topicConnection.createTopicSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);

		topic = (Topic) jndiContext.lookup (topicName);

		TopicSubscriber ts = topicSession.createSubscriber (topic);
		// The listener is registered before the connection starts, and delivery only begins with
		// start(), so no message is missed.
		ts.setMessageListener (this);

		// Routes connection failures to onException, which drives the recovery thread.
		topicConnection.setExceptionListener(this);
		topicConnection.start ();

		// Only the JNDI context is closed; the connection, session and subscriber obtained through
		// it stay open.
		jndiContext.close();

		internalLogInfo( "IWJmsDataTable: " + getId() + " topicSession started" );
	}

	/**
	 * Metodo richiamato dopo l'arresto del modulo
	 */
	protected void afterStopDataTable() throws IWException {
		// The superclass stop runs first and JMS is torn down afterwards.
		super.afterStopDataTable();

		terminateJMS();
	}


    /**
     * Ferma e chiude connessione e sessione JMS, registrando gli errori.
     */
    public void terminateJMS() throws IWException {
        // Each of the three steps has its own catch, so a failed stop still lets the session and
        // connection close; errors are only logged, for example when the fields are null after a
        // failed initialize.
        try{
          topicConnection.stop ();
          internalLogInfo( "topicConnection stoped!" );
        }
        catch(Throwable e){
            internalLogError(e);
       }

        try{
          topicSession.close ();
          internalLogInfo( "topicSession closed!" );
        }
        catch(Throwable e){
            internalLogError(e);
        }

        try{
          topicConnection.close ();
          internalLogInfo( "topicConnection closed!" );
        }
        catch(Throwable e){
            internalLogError(e);
        }

        internalLogInfo( "Terminated!" );
    }
	
	/*
	 * Se non e' effettuato da CustomerId non viene lanciato
	 */
	public void onSubscribeFilter(Object[] searchParams) throws IWException {
		// searchParams[0] is cast to String and taken as the customer id; a non-String value fails
		// the cast.
		super.onSubscribeFilter(searchParams);

    	String customerId = (String)searchParams[0];
    	if ( customerId == null ){
			internalLogWarning("customerId non specificato [" + DataTools.arrayToString(searchParams) + "]");
			return;
    	}
    	
    	// Only a customer's first subscription resolves dossiers; later subscriptions find the
    	// entry and change nothing, so a customer is never listed twice under a dossier.
    	String[] dossiers = mapCustomerIdsToDossiers.get(customerId);

    	if (dossiers == null){
	    	// Resolved before taking the lock, so a slow session or database lookup does not block
	    	// message handling.
	    	dossiers = getDossiers(customerId);
	    	if (dossiers == null){
				internalLogWarning("Il customerId cercato non ha dossiers!???! [" + DataTools.arrayToString(searchParams) + "]");
				return;
	    	}

	    	// Both maps are updated in one lock block; the reverse array is copied and extended,
	    	// so dossier D holding [c1] becomes [c1, c2] when c2 subscribes.
	    	synchronized(this){
		    	mapCustomerIdsToDossiers.put(customerId, dossiers);
		    	for (int i = 0, l = dossiers.length; i < l; i++){
			    	String[] cIds = mapDossiersToCustomerIds.get(dossiers[i]);
			    	 
			    	if (cIds == null){
			    		cIds = new String[]{customerId};
			    	}
			    	else {
			    		String[] dummy = new String[cIds.length+1];
			    		System.arraycopy(cIds, 0, dummy, 0, cIds.length);
			    		dummy[cIds.length] = customerId;
			    		cIds = dummy;
			    	}
			    	mapDossiersToCustomerIds.put(dossiers[i], cIds);
		    	}
	    	}
    	}
	}

    /*
	 * Se non e' effettuato da CustomerId non viene lanciato
	 */
	public void onUnsubscribeFilter(Object[] searchParams) throws IWException {
		super.onUnsubscribeFilter(searchParams);

    	String customerId = (String)searchParams[0];    	
    	if ( customerId == null ){
			internalLogWarning("customerId non specificato [" + DataTools.arrayToString(searchParams) + "]");
			return;
    	} 
    	
    	synchronized(this){
	    	// Removing first means a customer who was never subscribed, or was already removed,
	    	// leaves the reverse map untouched.
	    	String[] dossiers = mapCustomerIdsToDossiers.remove(customerId);
	    	if (dossiers != null){
	    		for (int i = 0, l = dossiers.length; i < l; i++){
	    			String[] cIds = mapDossiersToCustomerIds.get(dossiers[i]);
	    			if (cIds == null){
	    				continue;
	    			}
	    			// Only this customer is dropped; the array is replaced, not changed in place.
	    			List<String> rest = new ArrayList<String>(Arrays.asList(cIds));
	    			rest.remove(customerId);
	    			// When the last customer of a dossier leaves, the entry is dropped, so
	    			// getCustomerIds returns null and later messages for that dossier are
	    			// discarded.
	    			if (rest.isEmpty()){
	    				mapDossiersToCustomerIds.remove(dossiers[i]);
	    			}
	    			else {
	    				mapDossiersToCustomerIds.put(dossiers[i], rest.toArray(new String[rest.size()]));
	    			}
	    		}
	    	}
    	}

	}
	
    /**
     * Switches for the two dossier lookups in getDossiers: live sessions first, then the account
     * agent.
     */
    boolean internalDossierRetreivalEnabled = true;
    boolean dbDossierRetreivalEnabled = true;
    CityMonitor cityMonitor;
	AccountAgent accountAgent;

    /**
     * Tries the cache, then logged-in sessions, then the account agent, each step only if the
     * previous one found nothing; returns null when all of them fail.
     */
    public String[] getDossiers(String customerId){
    	String[] dossiers = mapCustomerIdsToDossiersCache.get(customerId);
		if (dossiers != null){
			return dossiers;
		}
    	
    	if (isInternalDossierRetreivalEnabled()){
			// Approccio 1: tento di recuperare i dossiers interni
    		if (cityMonitor != null){
		    	// The registered sessions are copied into an array and iterated from that copy.
		    	List l = cityMonitor.getRegisteredSessionsList();
		    	CityTripSession[] cityTripSessions = (CityTripSession[])l.toArray(new CityTripSession[l.size()]);
		    	for (int i = 0, il = cityTripSessions.length; i < il; i++){
					// The first logged-in session with a matching customer id wins; the dossier
					// ids are the "ID" values of its portfolio accounts.
					if (cityTripSessions[i] != null 
							&&
							cityTripSessions[i].getUserHome().isLogged() 
							&& 
							customerId.equals(cityTripSessions[i].getUserHome().getCustomerId())
					){
						Dictionary[] tradeAccounts = cityTripSessions[i].getUserHome().getPortfolioAccounts();
						dossiers = new String[tradeAccounts.length]; 
						for (int j = 0, jl = tradeAccounts.length; j < jl; j++){
							dossiers[j] = (String)tradeAccounts[j].get("ID");
						}
						break;
					}
		    	}
		    	if (dossiers == null){
					internalLogWarning("UserHome non trovato per customerId [" + customerId + "]");
		    	}
    		}
    	}

    	if (isDbDossierRetreivalEnabled()){
	    	// Runs only when the session search found nothing or was skipped, and only if an
	    	// account agent is set.
	    	if (dossiers == null && accountAgent != null ){
		    	// Approccio 2: se non ho trovato nulla tento di recuperare i dossiers dal DataStore
				try{
			    	Dictionary dict = accountAgent.getAllAccountsMulti(customerId);
			    	if (dict != null){
						// The dictionary is expected to hold the accounts under
						// TRADE_ACCOUNT_CODS, each with an "ID" entry.
						Dictionary[] tradeAccounts = (Dictionary[]) dict.get("TRADE_ACCOUNT_CODS");
						dossiers = new String[tradeAccounts.length]; 
						for (int j = 0, jl = tradeAccounts.length; j < jl; j++){
							dossiers[j] = (String)tradeAccounts[j].get("ID");
						}
			    	}
				}
				catch (IWException e){
			        if (isLoggingError()){
			            internalLogError(e);
			        }
				}
		    	if (dossiers == null){
					internalLogWarning("Dossiers non trovati sul DB per il customerId [" + customerId + "]");
		    	}
	    	}
    	}
    	
		// Only non-null results are cached, so a customer whose lookup fails is looked up again
		// next time.
		if (dossiers != null && isDossiersCacheEnabled()){
			mapCustomerIdsToDossiersCache.put(customerId, dossiers);
		}
		return dossiers;
	}
    
    /*
     * Su eccezione JMS avvia il thread di recovery, se non gia' attivo.
     */
	public void onException(JMSException jmsException){
		internalLogError(jmsException);
		
		//now start the recovery task
		if( !isRecovering() ){
			// A new thread starts only when none is alive; because the field now points at the new
			// thread, any older thread's loop check fails and it stops.
			jmsRecoveryThread = new JMSRecoveryThread();
			jmsRecoveryThread.start();
		}
	}
	JMSRecoveryThread jmsRecoveryThread;
	/**
	 * Wait between failed recovery attempts, in milliseconds as Thread.sleep expects; the default
	 * is 5000 ms.
	 */
	long timeBetweenJMSRecovery = 5*1000;
	int recoveryRequestCount;
	int lastRecoveryRequestAtempts;
	/**
	 * Lock that guards the two recovery counters updated when a recovery thread starts.
	 */
	Object dummySyncFlag = new Object();
	/**
	 * Class that performs the recovery process in case of JMSException
	 */
	class JMSRecoveryThread extends Thread {

		public void run(){
        	synchronized (dummySyncFlag) {
				// recoveryRequestCount counts recovery runs, and lastRecoveryRequestAtempts is
				// reset so it counts the attempts of the current run.
				recoveryRequestCount++;
				lastRecoveryRequestAtempts=0;				
			}

			// The loop ends when the table stops or another recovery thread has replaced this one.
			while( isStarted() && jmsRecoveryThread==this ){ //exit from cycle on stop ds or dataTable
				lastRecoveryRequestAtempts++;
				
            	try{ 
            		internalLogInfo("RECOVERY [" + getId() + "]: Terminating current!");
            		// The old connection is closed first so that initializeJMS builds a completely
            		// new one.
            		terminateJMS();
            		internalLogInfo("RECOVERY [" + getId() + "]: Current terminated!");           	

            	}
            	catch(Exception e){
            		internalLogInfo("RECOVERY [" + getId() + "]: Current terminated with errors!");
            		internalLogError(e);
            	}
            
            	// Checked again because the table may stop, or a newer thread take over, while
            	// terminateJMS is running.
            	if ( isStarted() && jmsRecoveryThread==this ){
	            	try{
	            		internalLogInfo("RECOVERY [" + getId() + "]: Starting Initialization!");
	                	initializeJMS();            		
	            		internalLogInfo("RECOVERY [" + getId() + "]: Initialization terminated!");
	            		// Success ends the thread, after which isRecovering reports false.
	            		return;
	            	}
	            	catch(Exception e){
	            		internalLogInfo("RECOVERY [" + getId() + "]: Initialization terminated with errors, will try to do it again in " + timeBetweenJMSRecovery + " seconds! ");
	            		internalLogError(e);
	             	
	                	try{
	    	            	// An interrupt only shortens the wait; the next attempt follows at
	    	            	// once.
	    	            	sleep(timeBetweenJMSRecovery);
	                	}
	                	catch(InterruptedException ie){
	                		// si riprova subito
	                	}
	            	}
            	}
            	else{
            		return;
            	}
				
			}
        }
	}
	
    /*
     * Inoltra i dati solo se il queue provider e' abilitato.
     */
	public void onData(Object value){
		// With the queue provider disabled, data pushed through onData is dropped and only JMS
		// messages update the table.
		if (!isQueueProviderDisabled())
		  super.onData(value);
	}

	
	// Message Listener
	/**
	 * Metodo di ascolto del messaggio.
	 * @param msg
	 * 
     * Interpreta e propaga il messaggio in base al tipo indicato in UPDATE_TYPE:
     * aggiornamento singolo, ASYNC, HISTORY e le relative varianti multi
     * (un messaggio per dossier).
	 */
	public void onMessage( Message msg ){
	
		// Messages that still arrive are ignored once JMS is disabled at runtime.
		if (isJmsDisabled())
			return;
		
		MapMessage mapMessage = null;
		// Messages of any other type reach the return below and are dropped, after the debug log
		// if it is enabled.
		if (msg != null && msg instanceof MapMessage){
			mapMessage = (MapMessage)msg;
		}

		try{

			// The debug text lists every property as [k=v] and every map entry as <k=v>.
			if ( isLoggingDebug() ){

				String logText = "onMessage [Jms]: ";

				Enumeration e = msg.getPropertyNames();
				String key0;
				while(e.hasMoreElements()){
					key0 = (String)e.nextElement(); 
					logText += "[" + key0 + "=" + msg.getObjectProperty(key0) + "]" ;
				}

				if (mapMessage != null){
					Enumeration e1 = mapMessage.getMapNames();
					while(e1.hasMoreElements()){
						key0 = (String)e1.nextElement(); 
						logText += "<" + key0 + "=" + (mapMessage.getObject(key0)) + ">" ;
					}
				}

				if (isLoggingDebug()){
					internalLogDebug( logText );
				}
			}

			if (mapMessage == null){
				if (isLoggingDebug()){
					internalLogDebug( "Not a MapMessage!" );
				}
				return;
			}
		
			//ASYNC
			boolean isAsync = false;

			//DOSSIER MULTIPLI
			boolean isMulti = false;

			//HISTORY
			boolean isHistory = false;

			// Null or unrecognised types give a plain single-row update: ASYNC sets async, MASYNC
			// sets async and multi, M sets multi, HISTORY sets history, and MHISTORY sets history
			// and multi.
			String updateType = msg.getStringProperty(UPDATE_TYPE);
			if (updateType != null && updateType.toUpperCase().equals(ASYNC_UPDATE_FLAG)) {
				isAsync = true;
			} else if (updateType != null && updateType.toUpperCase().equals(MASYNC_UPDATE_FLAG)) {
				isAsync = true;
				isMulti = true;
			} else if (updateType != null && updateType.toUpperCase().equals(MULTI_UPDATE_FLAG)) {
				isMulti = true;
			} else if (updateType != null && updateType.toUpperCase().equals(HISTORY_UPDATE_FLAG)) {
				isHistory = true;
			} else if (updateType != null && updateType.toUpperCase().equals(MHISTORY_UPDATE_FLAG)) {
				isHistory = true;
				isMulti = true;
			}

			if (!isMulti){
				// Single path: the subject is translated into a dossier, and the customers
				// subscribed to that dossier receive the row.
				String subject = msg.getStringProperty(SUBJECT_PROPERTY);
				String[] keySubjects = getCustomerIds(subject);
				
				if (keySubjects == null) {
					if (isLoggingDebug()){
						internalLogDebug("Unknown subject or customerId not subscribed [" + subject + "]!");	
					}
					return;
				}
				// Each slot receives the map entry named by its column's attribute; attributes
				// missing from the message stay null and therefore are not updated.
				Object[] values = new Object[jmsAttributes.length];
				String keySubject;
				
				for (int i = 0; i < jmsAttributes.length; i++){
					if (jmsAttributes[i] != null){
						values[i] = mapMessage.getObject(jmsAttributes[i]);
					}
				}
				values = normalizeObjectsType(values);
				
				// Async takes precedence over history; when neither is set the update type is
				// UPDATE.
				byte updateTypeByte = ( !isAsync && !isHistory )?UPDATE_TYPE_UPDATE:(isAsync?UPDATE_TYPE_ASYNC:UPDATE_TYPE_HISTORY);
				
				// l'update e' su tutti i loop di keySubject
				for (int k = 0, kl = keySubjects.length; k < kl; k++){
					keySubject = keySubjects[k];
					// The same array is reused, with slot 0 overwritten by each customer id in
					// turn before it is forwarded.
					values[0] = keySubject;
					forwardMessage(values, updateTypeByte);
				}
			}
			else{
				String key, message;
				Object[] values;
				// Multi path: each map entry name is a dossier id and its value is a string of
				// name=value pairs; dossiers with no subscribers are skipped.
				Enumeration eKeys = mapMessage.getMapNames();
				while(eKeys.hasMoreElements()){
					key = (String)eKeys.nextElement();
					message = (String)mapMessage.getObject(key);
					values = convertiMultiMsgToArray( message );
					
					byte updateTypeByte = ( !isAsync && !isHistory )?UPDATE_TYPE_UPDATE:(isAsync?UPDATE_TYPE_ASYNC:UPDATE_TYPE_HISTORY);
					
					String[] keySubjects;
					synchronized(this){
						keySubjects = mapDossiersToCustomerIds.get(key);
					}
					String keySubject;
					// l'update e' su tutti i loop di keySubject
					for (int k = 0; keySubjects != null && k < keySubjects.length; k++){
						keySubject = keySubjects[k];
						if (subjectKeyIdx >= 0){
							// The subject column takes each customer id in turn; with no subject
							// column the row keeps the values parsed from the message.
							values[subjectKeyIdx] = keySubject;
						}
						forwardMessage(values, updateTypeByte);
					}
				}
			}
        
		}catch(JMSException jex){ jex.printStackTrace(); }
	}
	
    
	/**
	 * Propaga il messaggio ai dataTableData
	 *
	 */
	private void forwardMessage( Object[] row, byte updateType ){
		// Calcolo il numero di colonne valorizzate (escluse le colonne di chiave)
		int count = 0;
		// Counts the non-null non-key columns, which decide between skipping, a one-column update
		// and a multi-column update.
		if ( row != null ){
			for ( int i = 0; i < row.length; i++ ){
				if ( row[i] != null && ! getTableMetaData().getColumnsMetaData()[i].isKey() ){
					count++;
				}
			}
		}

		// The key values are taken from the row using the table's key column indexes.
		Object[] keys = new Object[ getTableMetaData().getDataTableKeysIndex().length ];
		for( int i = 0; i < keys.length; i++ ){
			keys[i] = row[ getTableMetaData().getDataTableKeysIndex()[i] ];
		}

		if( count == 0 ){
			//non ci sono aggiornamenti
			internalLogDebug( "Nothing to update!" );
			return;
		}else if ( updateType == UPDATE_TYPE_ASYNC || updateType == UPDATE_TYPE_HISTORY ) {
			//E' un aggiornamento asincrono
			asyncUpdate( this, row, updateType );
		}else if(count==1){
			// aggiornamento singolo => update del solo campo valorizzato
			for ( byte i = 0; i < row.length; i++ ){
				if ( row[i] != null && ! getTableMetaData().getColumnsMetaData()[i].isKey() ){
					// With exactly one changed column only that column is updated; for example,
					// with key column 0 and row [c1, null, "5"] column 2 is set to "5".
					update( this, keys, i, (Object)row[i] );
					break;
				}
			}
		}else{
			// aggiornamento multiplo => update dei campi valorizzati
			Object[] values = new Object[ count ];
			// The changed columns are collected in order: with key column 0 and row [c1, null,
			// "5", null, "x"] the count is 2 and the indexes are [2, 4].
			byte[] indexes = new byte[ count ];
			byte k = 0;
			for ( byte i = 0; i < row.length; i++ ){
				if ( row[i] != null && ! getTableMetaData().getColumnsMetaData()[i].isKey() ){
					values[k] = row[i];
					indexes[k++] = i;
				}
			}
			update( this, keys, indexes, values );
		}
	}

	
	/**
	 * Unknown names and tokens without "=" are ignored, and the value runs from the first "=" to
	 * the end, so "A=b=c" sets A to "b=c"; StringTokenizer skips empty tokens, so "A=1||B=2" still
	 * yields two pairs.
	 */
	private Object[] convertiMultiMsgToArray(String str){
		StringTokenizer st = new StringTokenizer(str, INTRA_VALUES_SEPARATOR);
		Object[] row = null;
		
		row = new Object[jmsAttributes.length];
		
		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			int index = token.indexOf(INT0_VALUES_SEPARATOR);
			
			if( index >= 0 ) {
				String jmsID = token.substring(0, index);
				String value = token.substring(index+1, token.length());
				Object cached = nidToIndexCache.get(jmsID);
				
				if( cached != null ) {
					row[((Integer)cached).intValue()] = value;
				}
				
			}
		}

		row = normalizeObjectsType(row);
		
		return row;
	}
	
	
	/**
	 * Converte i valori della riga nei tipi indicati da cMDClasses
	 */
	private Object[] normalizeObjectsType(Object[] row){
		if ( row==null ) return null;
		
		for(byte i=0; i<row.length; i++){
			// An empty string becomes null, which forwardMessage treats as "not updated".
			if ( row[i]!=null && row[i].toString().length()==0 ){
				row[i]=null;
			}
			
			// Conversion happens only when the value is not already of, or assignable to, the
			// column class.
			if( row[i]!=null && cMDClasses[i]!=null && cMDClasses[i] != row[i].getClass() && !cMDClasses[i].isAssignableFrom(row[i].getClass())){
				
				//SIM LONG->DATA
				if ( isDateField[i]&&Number.class.isAssignableFrom(cMDClasses[i]) ){
					try{
						String stringDate = row[i].toString();
						// A date string of zero or one character becomes 0L; any other is parsed
						// with getDateFormat2 into epoch milliseconds.
						if ( stringDate.length() <= 1 ){
							row[i]=new Long(0L);
						}else{
							long dim = getDateFormat2().parse(stringDate).getTime();		
							row[i]=new Long(dim);
						}
					}
					catch(Exception ex){ 
						if (!conversionWarningsDisabled){
							internalLogWarning("String Date to Long Parsing Error:" + this.getId() + "=>" + row[i] + " index " + i + " of " + row.length + " all array = " + DataTools.arrayToString(row));
							ex.printStackTrace();
							internalLogDebug(ex); 
						}
					}
				}else if(Number.class==cMDClasses[i]){
					try{
						 // A Number column holds Double values, so "12" becomes 12.0.
						 row[i] = new Double(row[i].toString());
					}
					catch(Exception ex){ 
						if (!conversionWarningsDisabled){
							internalLogWarning("String to Double Parsing Error:" + this.getId() + "=>" + row[i] + " index " + i + " of " + row.length);
							internalLogDebug(ex); 
						}
					}
				}else if(Integer.class==cMDClasses[i] || Long.class==cMDClasses[i]){
					try{
						if ( Integer.class==cMDClasses[i] ){
							// Parsed through Double so that decimal text is accepted: "12.7"
							// becomes Integer 12, with the fraction dropped.
							row[i] = new Integer(new Double(row[i].toString()).intValue());
						}
						else{
							row[i] = new Long(new Double(row[i].toString()).longValue());
						}
					}
					catch(Exception ex){ 
						if (!conversionWarningsDisabled){
							internalLogWarning("String to Integer/Long Parsing Error:" + this.getId() + "=>" + row[i] + " index " + i + " of " + row.length);
							internalLogDebug(ex); 
						}
					}
				}else if(String.class==cMDClasses[i]){
					//SIM qualsiasi->Stringa
					row[i] = row[i].toString();
				}else if(cMDClassesStringConstructor[i] != null ){
					//SIM generico->costruttore da String
					try{
						// Other classes are built through their String constructor; if conversion
						// fails the original value is kept and a warning is logged unless warnings
						// are disabled.
						row[i] = (Object)cMDClassesStringConstructor[i].newInstance(new Object[]{row[i].toString()});
					}
					catch(Exception ex){ 
						if (!conversionWarningsDisabled){
							internalLogWarning("Generic Parsing Error:" + this.getId() + "=>" + row[i] + " index " + i + " of " + row.length);
							internalLogDebug(ex); 
						}
					}
				}
			}
		}
		return row;
	}
	
	
	DateFormat dateFormat2;
	protected DateFormat getDateFormat2(){
		// Created once from getDateFormat() and reused by every later date conversion.
		if (dateFormat2 == null){
			dateFormat2 = new SimpleDateFormat(getDateFormat());
		}
		return dateFormat2;
	}
	
	public String getDateFormat(){
		return super.getDateFormat();
	}
	

	/**
	 * The subject is mapped to a dossier, through the translator if one is set, and then to the
	 * customers subscribed to that dossier; the result is null for a null dossier or one with no
	 * subscribers.
	 */
	protected String[] getCustomerIds(String subject) {
		String dossier;
		if (simpleDataTranslator == null){
			dossier = subject;
		}
		else{
			dossier = (String)simpleDataTranslator.convertToUpstream(this,subject); 
		}
		if (dossier == null){ 
			return null;
		}
		synchronized(this){
			return mapDossiersToCustomerIds.get(dossier);
		}
	}

	public boolean isRecovering() {
		// Reports whether the most recently started recovery thread is still running.
		return jmsRecoveryThread!=null && jmsRecoveryThread.isAlive();
	}

	public boolean isDossiersCacheEnabled() {
		return dossiersCacheEnabled;
	}

	/**
	 * Turning the cache off also empties it, so stale dossier lists are not used after it is
	 * turned back on.
	 */
	public void setDossiersCacheEnabled(boolean dossiersCacheEnabled) {
		this.dossiersCacheEnabled = dossiersCacheEnabled;
		if (!dossiersCacheEnabled){
			mapCustomerIdsToDossiersCache.clear();
		}
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, String[]> getMapCustomerIdsToDossiers() {
		return mapCustomerIdsToDossiers;
	}

	public Map<String, String[]> getMapDossiersToCustomerIds() {
		return mapDossiersToCustomerIds;
	}

	public boolean isInternalDossierRetreivalEnabled() {
		return internalDossierRetreivalEnabled;
	}

	public void setInternalDossierRetreivalEnabled(boolean internalDossierRetreivalEnabled) {
		this.internalDossierRetreivalEnabled = internalDossierRetreivalEnabled;
	}

	public boolean isDbDossierRetreivalEnabled() {
		return dbDossierRetreivalEnabled;
	}

	public void setDbDossierRetreivalEnabled(boolean dbDossierRetreivalEnabled) {
		this.dbDossierRetreivalEnabled = dbDossierRetreivalEnabled;
	}

	public CityMonitor getCityMonitor() {
		return cityMonitor;
	}

	public void setCityMonitor(CityMonitor cityMonitor) {
		this.cityMonitor = cityMonitor;
	}

	public AccountAgent getAccountAgent() {
		return accountAgent;
	}

	public void setAccountAgent(AccountAgent accountAgent) {
		this.accountAgent = accountAgent;
	}

	public Map<String, String[]> getMapCustomerIdsToDossiersCache() {
		return mapCustomerIdsToDossiersCache;
	}

	public String getProviderURL() {
		return providerURL;
	}

	public void setProviderURL(String providerURL) {
		this.providerURL = providerURL;
	}

	public String getInitialContextFactory() {
		return initialContextFactory;
	}

	public void setInitialContextFactory(String initialContextFactory) {
		this.initialContextFactory = initialContextFactory;
	}

	public String getTopicConnectionFactory() {
		return topicConnectionFactory;
	}

	public void setTopicConnectionFactory(String topicConnectionFactory) {
		this.topicConnectionFactory = topicConnectionFactory;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public long getTimeBetweenJMSRecovery() {
		return timeBetweenJMSRecovery;
	}

	public void setTimeBetweenJMSRecovery(long timeBetweenJMSRecovery) {
		this.timeBetweenJMSRecovery = timeBetweenJMSRecovery;
	}

	public TopicConnection getTopicConnection() {
		return topicConnection;
	}

	public TopicSession getTopicSession() {
		return topicSession;
	}

	public Topic getTopic() {
		return topic;
	}

	public int getRecoveryRequestCount() {
		return recoveryRequestCount;
	}

	public int getLastRecoveryRequestAtempts() {
		return lastRecoveryRequestAtempts;
	}


	public SimpleDataTranslator getSimpleDataTranslator() {
		return simpleDataTranslator;
	}

	public void setSimpleDataTranslator(SimpleDataTranslator simpleDataTranslator) {
		this.simpleDataTranslator = simpleDataTranslator;
	}


	/**
	 * @return boolean
	 */
	public boolean isConversionWarningsDisabled() {
		return conversionWarningsDisabled;
	}

	/**
	 * Sets the conversionWarningsDisabled.
	 * @param conversionWarningsDisabled The conversionWarningsDisabled to set
	 */
	public void setConversionWarningsDisabled(boolean conversionWarningsDisabled) {
		this.conversionWarningsDisabled = conversionWarningsDisabled;
	}
	
	/**
	 * @return boolean
	 */
	public boolean isJmsDisabled() {
		return jmsDisabled;
	}

	/**
	 * Sets the jmsDisabled.
	 * @param flag The jmsDisabled to set
	 */
	public void setJmsDisabled(boolean flag) {
		this.jmsDisabled = flag;
	}
	
	/**
	 * Sets the jmsErrorIsFatal.
	 * @param jmsErrorIsFatal The jmsErrorIsFatal to set
	 */
	public void setJmsErrorIsFatal(boolean jmsErrorIsFatal) {
		this.jmsErrorIsFatal = jmsErrorIsFatal;
	}
	

	public boolean isJmsErrorIsFatal() {
		return jmsErrorIsFatal;
	}
	
	public boolean isQueueProviderDisabled() {
		return queueProviderDisabled;
	}

	public void setQueueProviderDisabled(boolean b) {
		
		queueProviderDisabled = b;
	}

}
