/*
 * Registers one alert per market with the alert agent, then waits in a background thread for
 * alerts and, for each relevant one, deletes matching rows from a removable data table, broadcasts
 * a mask string to registered client sessions and notifies anag listeners. doStartService starts a
 * thread whose run method first fills alertsNamesMap (alert name to market id) and registers each
 * name, then enters waitAlerts only if the map is non-empty. Each accepted alert starts a
 * CacheRemover thread that resolves the market through the shared alertsNamesMap and builds a one-
 * or two-column search mask. The loop ends when stillWaiting becomes false, through doStopService,
 * the setter or more than five errors, and all alerts are then removed.
 */
package it.milevo.app.redux.server.city;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import it.milevo.app.redux.server.agents.AlertAgent;
import it.milevo.app.redux.server.agents.StockAnagAgent;
import it.milevo.app.redux.sharedobjects.Message;
import it.milevo.app.redux.util.AnagAlertListener;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.datastore.RemovableDataTable;
import it.milevo.util.logging.LoggingService;

import java.sql.SQLException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class AlertHome extends GenericService implements Runnable {

	
	/**
	 * Market value treated as configured but unhandled: such alerts only log a warning and remove
	 * nothing.
	 */
	protected static final String UNKNOW_MARKET = "UNKNOW";
	/**
	 * Context values compared case-insensitively in waitAlerts; with incremental deleting on, any
	 * other context is used as an identifier to narrow the deletion.
	 */
	protected static final String START_CONTEXT_EVENT = "START_UPDATE";
	protected static final String STOP_CONTEXT_EVENT = "STOP_UPDATE";



	/**
	 * Prepended to each market id to form its alert name, e.g. market M1 gives AGG_TITOLI_M1.
	 */
	protected String alertsPrefix = "AGG_TITOLI_";
	/**
	 * When true the markets come from instrumentHome's census-on-demand list, otherwise from every
	 * id returned by stockAnagAgent.
	 */
	protected boolean onlyCensusOnDemandMkt = true;


	protected AlertAgent alertAgent;
	protected InstrumentHome instrumentHome;
	protected StockAnagAgent stockAnagAgent;



	protected RemovableDataTable removableDataTable;

	/**
	 * Each listener gets the market id after every CacheRemover pass that built a mask and got
	 * past the broadcast step.
	 */
	protected Vector anagAlertListeners = new Vector();

	/**
	 * Maps alert name to market id; it can be preset through the setter, and retriveAllAlert only
	 * adds names that are missing.
	 */
	protected Properties alertsNamesMap;
	/**
	 * Passed to alertAgent.waitAlert as an Integer on every turn of the wait loop.
	 */
	protected int waitTimeout = 60;
	/**
	 * Loop flag for waitAlerts; cleared by doStopService, setStillWaiting or the error limit, and
	 * set to true again on start.
	 */
	protected boolean stillWaiting = true;
	/**
	 * When true every non-start context triggers a removal scoped to market and context; when
	 * false only a stop event does, scoped to the whole market.
	 */
	protected boolean enableIncrementalDeleting;
	protected String searchByColumnsName = "SEARCH_INTO_TIME_CAHCE_BY_COLUMNS";
	/**
	 * Column id placed first in every mask row and at the start of the client mask string.
	 */
	protected String marketColumnNid = "104";
	protected String underlingIdColumnNid = "125";
	/**
	 * Channel for enqueued broadcasts; a value of zero or below makes enqueueBroadcastMessage
	 * throw.
	 */
	protected int alertChannel = -1;
	protected CityMonitor cityMonitor;
	/*
	 * Indica se devo mandare i messaggi al client sulle cadute di alert
	 */
	protected boolean enableBroadcast = true;
	
	
	public AlertAgent getAlertAgent() {
		return alertAgent;
	}


	public void addAnagAlertListener(AnagAlertListener anagAlertListener) {
		anagAlertListeners.add(anagAlertListener);
	}

	/**
	 * A new thread is created on each start; stopping only clears the flag, so the thread ends
	 * after its current waitAlert call returns.
	 */
	Thread mainThread;

	public void doStartService()	throws ServiceException  {
		super.doStartService();

		// A previous stop left the flag false, which would end the new loop at once.
		if (!stillWaiting ) {
			stillWaiting = true;
		}
		// A restart gets a fresh allowance: five errors are retried and the sixth ends the loop.
		errorsCount = 0;

		mainThread = new Thread(this);

		mainThread.start();

	}

	public void doStopService() throws ServiceException  {

		stillWaiting = false;

		super.doStopService();
	}


	/**
	 * A failed registration is logged and the remaining names are still tried.
	 */
	public void registerAlerts() {
		String idm = "AlertHome.registerAlerts - ";

		retriveAllAlert();
		/*
		 * Devo ciclare sulla lista dei mercati con alert configurati
		 */
		Enumeration e = alertsNamesMap.keys();

		while (e.hasMoreElements()){

			String alertName = (String)e.nextElement();

			try {

				alertAgent.registerAlert(alertName);

			} catch (IWException ex) {

				LoggingService.getDefaultLogger().logError(
						this,
						" Alert registration FAILED : " + alertName + "/n"
						+ ex );
			}
		}
	}


	/**
	 * Counts every exception since start and is never reset on success, so six failures in total
	 * end the loop even if they are far apart.
	 */
	protected int errorsCount = 0;
	/**
	 * Blocks the calling thread; result[0] must be the alert name and result[1] the context, both
	 * Strings.
	 */
	public void waitAlerts() {
		String idm = "AlertHome.waitAlerts - ";

		while (stillWaiting) {

			try {
				long timeOut = System.currentTimeMillis();
				Object[] result = alertAgent.waitAlert(new Integer(waitTimeout));





				// A null result is skipped and the loop waits again.
				if (result != null) {
					String alertName = (String) result[0];
					String context = (String) result[1];

					// Incomplete alerts are ignored without counting as errors.
					if (alertName == null || context == null) {
						continue;
					}
					if (isLoggingInfo()) {
						logInfo(  idm + " Scattato alert result : " + DataTools.arrayToString(result)) ;
					}


					// Example: with incremental deleting on, a context U9 starts a removal for
					// that market and U9; with it off, only STOP_UPDATE starts one, while
					// START_UPDATE and U9 are ignored.
					if (enableIncrementalDeleting && !context.equalsIgnoreCase(START_CONTEXT_EVENT)) {


						/*
						 * Chiamiamo il cls CasheRemover che si occupa di trovare le key da cancellare in base al parametro contesto
						 */
						new Thread(new CacheRemover(alertName, context)).start();


					} else  if (context.equalsIgnoreCase(STOP_CONTEXT_EVENT)) {


						/*
						 * Chiamiamo il cls CasheRemover che si occupa di trovare le key da cancellare in base al parametro contesto
						 */
						new Thread(new CacheRemover(alertName, context)).start();





					}

				}



			} catch (Exception e) {
				// SQL errors log their vendor code and state before the common handling.
				if (e instanceof SQLException) {
					SQLException ex = (SQLException) (e);
					logError("ERROR CODE = " +  ex.getErrorCode() + " SQLSTATE = " +  ex.getSQLState() + " ex.getMessage() = " + ex.getMessage() );
				}

				errorsCount++;
				if (isLoggingError()) {logError("AlertHome.waitAlerts  errorsCount = " + errorsCount, e);}

				// On the sixth error the flag is cleared and continue skips the pause, so the loop
				// exits on its next check.
				if (errorsCount > 5) {

					stillWaiting = false;
					if (isLoggingInfo()) {logInfo("AlertHome.waitAlerts  errorsCount = " + errorsCount + " troppi errori esco dal loop");}
					continue;
				}

				try {
					// Thirty-second pause before retrying after an error.
					Thread.sleep(30000);
				}catch (Exception ee){ee.printStackTrace();}

			}


		}

		// Unregisters all alerts whatever made the loop stop.
		removeAllAlert();


		if (isLoggingInfo()) {  logInfo("AlertHome.waitAlerts esco dal loop stillWaiting = " + stillWaiting  ); }



	}


	/**
	 * Failures are printed and swallowed so the thread still finishes.
	 */
	public void removeAllAlert() {
		try {
			alertAgent.removeAllAlert();
		} catch (Exception e)	{
			e.printStackTrace();
		}
	}


	/**
	 * Accoda il messaggio sul canale degli alert a tutte le sessioni registrate
	 * e restituisce il numero di sessioni a cui e' stato accodato.
	 */
	public int enqueueBroadcastMessage(String senderId, long senderTime, String message) throws IWException {

		String idm = "AlertHome.enqueueBroadcastMessage - ";

		int count = 0;

		// Both checks run before the message is stored, so a rejected call leaves
		// broadcastedMessages unchanged.
		if (message == null)
			throw new IWException("Messaggio vuoto non valido",  111001 );



		if (cityMonitor == null || alertChannel <= 0)
			throw new IWException("CityMonitor o Canale non impostati",  111000 );



		if (isLoggingInfo()) {  logInfo(  idm + " mando ai clients il messaggio = " + message + " sul canale = "+alertChannel ) ;  }


		Message msg = new Message(senderId, senderTime, message);

		/*
		 * debbo aggiungere il messaggio anche alla lista locale dei messaggi
		 */
		broadcastedMessages.add(msg);

		// Snapshot of the registered sessions; sessions that join while the loop runs do not get
		// this message.
		CityTripSession[] sessions = (CityTripSession[]) cityMonitor.getRegisteredSessionsList().
		toArray( new CityTripSession[cityMonitor.getRegisteredSessionsList().size()]);
		for(int i=0; i<sessions.length; i++) {
			// Null sessions and sessions without an HTTP server are skipped and not counted; a
			// failing enqueue is printed and also not counted.
			if(sessions[i] != null) {
				if (sessions[i].getWideCommDynamoHttpServer() != null ) {
					try {
						sessions[i].getWideCommDynamoHttpServer().enqueue(alertChannel, msg);



						count++;
					} catch (Exception e) {

						e.printStackTrace();
					}





				}
			}
		}


		// Example: three sessions, one without a server and one whose enqueue throws, give a count
		// of 1.
		return count;

	}






	public void run() {
		registerAlerts();

		// With no alert names there is nothing to wait for, so the thread ends after registration.
		if (alertsNamesMap.size() != 0 ) {
			waitAlerts();
		}
	}


	/**
	 * Ottiene tutti i mercati per cui registrare gli alert
	 */
	public void retriveAllAlert() {


		// Without instrumentHome nothing is gathered and alertsNamesMap keeps whatever the setter
		// put in it.
		if (instrumentHome != null) {



			Dictionary alerts = null;
			try {
				if (onlyCensusOnDemandMkt) {
					alerts = instrumentHome.getCensusOnDemandMarkets();
				} else {
					alerts = getMarketsList();
				}
			} catch (IWException e) {
				// A lookup failure is printed and treated as no markets.
				e.printStackTrace();
				alerts = null;
			}


			if (alertsNamesMap == null) {
				alertsNamesMap = new Properties();
			}

			Enumeration e = alerts != null ? alerts.keys() : null;

			while (e != null && e.hasMoreElements() ){
				String mkt = (String) e.nextElement();
				String alertName = alertsPrefix + mkt;

				// Existing names keep their mapped value, so a preset entry, for instance one
				// mapped to UNKNOW, overrides the market found here.
				if (!alertsNamesMap.containsKey(alertName)) {
					alertsNamesMap.put(alertName, mkt);
				}

			}

		}



	}

	/**
	 * Costruisce l'elenco dei mercati dagli id restituiti da StockAnagAgent
	 */
	private Dictionary getMarketsList() throws IWException{
		// Each id maps to itself; entries without an id are skipped, and a null stockAnagAgent
		// yields an empty Dictionary.
		Dictionary mkt = new Hashtable();
		String result;
		Dictionary t;
		if (stockAnagAgent != null){
			Dictionary[] r = stockAnagAgent.getMarketsList();
			for (int i =0 ; i< r.length; i++) {
				t = r[i];
				result = (String) t.get("id");
				if (result !=null) {
					mkt.put(result,result);
				}	 

			}
		}
		return mkt;
	}


	public void setOnlyCensusOnDemandMkt(boolean onlyCensusOnDemandMkt) {
		this.onlyCensusOnDemandMkt = onlyCensusOnDemandMkt;
	}


	public StockAnagAgent getStockAnagAgent() {
		return stockAnagAgent;
	}


	public void setStockAnagAgent(StockAnagAgent stockAnagAgent) {
		this.stockAnagAgent = stockAnagAgent;
	}


	public boolean isOnlyCensusOnDemandMkt() {
		return onlyCensusOnDemandMkt;
	}



	/**
	 * Performs the removal for one alert on its own thread, reading the outer instance's table,
	 * map, flags and listeners.
	 */
	public class CacheRemover implements Runnable {


		private String  alertName ;
		private String  context;

		public CacheRemover(String alert, String context) {

			if (isLoggingInfo()) { logInfo("CacheRemover Creo CacheRemover sull'evento alert = " + alert + " context = " + context) ; }

			alertName = alert;

			this.context = context;

		}

		public void run() {


			if (alertName != null) {

				String market = (String) alertsNamesMap.get(alertName);



				// An unknown name logs an error and an UNKNOW market logs a warning; neither path
				// removes or broadcasts anything.
				if (market == null) {


					LoggingService.getDefaultLogger().logError(
							this,
							"ALERT UNKNOW : " + alertName );


				} else if (market.equals(UNKNOW_MARKET)) {

					LoggingService.getDefaultLogger().logWarning(
							this,
							"Alert non gestito : " + alertName );
				} else {


					Object[][] mask = null;
					String clientMask = null;

					// Incremental case with the default column ids: market M1 and context U9 give
					// mask {{104,M1},{125,U9}} and client mask 104|M1|125|U9.
					if (enableIncrementalDeleting && context != null && !context.equalsIgnoreCase(START_CONTEXT_EVENT) && !context.equals(STOP_CONTEXT_EVENT)) {

						//Devo creare la maschera facendo un insert dei valori che mi servono nelle colone specificate

						mask = new Object[2][2];
						mask[0][0] = marketColumnNid;

						mask[0][1] = market;

						mask[1][0] = underlingIdColumnNid;

						mask[1][1] = context;

						clientMask = marketColumnNid + "|" + market + "|" + underlingIdColumnNid + "|" + context;


					} else if (!enableIncrementalDeleting && context != null && context.equals(STOP_CONTEXT_EVENT)){
						mask = new Object[1][2];

						mask[0][0] = marketColumnNid;

						mask[0][1] = market;

						clientMask =  marketColumnNid + "|" + market;

						if (isLoggingInfo()) { logInfo("CacheRemover: Ho intercettato l'evento di stop creo maschera = " + DataTools.arrayToString(mask)) ; }

					} else {
						LoggingService.getDefaultLogger().logError(this,
								"ERROR : alertName = " + alertName + " context = " + context);
					}

					try {
						if (mask != null) {



							Object[][] valuesArray = null;
							Object[][] keysArray = null;
							byte[] keysIndeces = null;




							valuesArray = removableDataTable.search(searchByColumnsName, mask) ;

							if (valuesArray != null && valuesArray.length != 0 ) {



								// Key column positions pick each row's key out of its values; e.g.
								// key index {0,3} turns row r into {r[0], r[3]}.
								keysIndeces = removableDataTable.getTableMetaData().getDataTableKeysIndex();
								keysArray = new Object[valuesArray.length][keysIndeces.length];

								for (int i =0; i<valuesArray.length;i++) {
									for (int j=0; j<keysIndeces.length;j++) {
										keysArray[i][j] = valuesArray[i][keysIndeces[j]];
									}

								}
								if (isLoggingInfo()) { logInfo("CacheRemover: cancello chiavi keysArray = " + DataTools.arrayToString(keysArray)) ; }

								// All matched keys are removed in one call.
								removableDataTable.multipleRemove(keysArray);


							}

							// The broadcast and the listeners run whenever a mask was built, even
							// when no rows matched.
							if (enableBroadcast) {

								// Throws IWException when cityMonitor or the channel is unset;
								// that skips the listeners below and goes to the catch.
								enqueueBroadcastMessage("AlertHome", System.currentTimeMillis(), clientMask);


							}

							/*
							 * Implementazione del pattern di callback per magazzini informativi agganciati alla tabella di anag
							 */
							for (Iterator i = anagAlertListeners.iterator(); i.hasNext();) {
								// Listeners run in order; a runtime exception from one stops the
								// rest and ends this thread, since only IWException is caught.
								AnagAlertListener anagAlertListener = (AnagAlertListener) i.next();
								anagAlertListener.anagUpdate( market);
							}


						}


					} catch (IWException e) {
						// Search, removal or broadcast failures are logged with the alert name and
						// context, then printed.
						LoggingService.getDefaultLogger().logError(this,
								"ERROR in Anag deleting : alertName = " + alertName + " context = " + context);
						e.printStackTrace() ;
					}

				}

			}

		}



	}


	/**
	 * @return the removableDataTable
	 */
	public RemovableDataTable getRemovableDataTable() {
		return removableDataTable;
	}


	public void setRemovableDataTable(RemovableDataTable removableDataTable) {
		this.removableDataTable = removableDataTable;
	}



	public void setAlertAgent(AlertAgent agent) {
		this.alertAgent = agent;
	}


	/**
	 * @return the alertsNamesMap
	 */
	public Properties getAlertsNamesMap() {
		return alertsNamesMap;
	}


	/**
	 * @param IN_alertsNamesMap the alertsNamesMap to set
	 */
	public void setAlertsNamesMap(Properties IN_alertsNamesMap) {
		this.alertsNamesMap = IN_alertsNamesMap;
	}



	/**
	 * @return the waitTimeout
	 */
	public int getWaitTimeout() {
		return waitTimeout;
	}


	/**
	 * @param IN_timeout the waitTimeout to set
	 */
	public void setWaitTimeout(int IN_timeout) {
		this.waitTimeout = IN_timeout;
	}


	/**
	 * @param IN_stillWaiting false per far uscire il thread dal ciclo di attesa degli alert
	 */
	public void setStillWaiting(boolean IN_stillWaiting) {
		this.stillWaiting = IN_stillWaiting;
	}


	public boolean getStillWaiting() {
		return stillWaiting;
	}


	/**
	 * @param IN_enableBroadcast the enableBroadcast to set
	 */
	public void setEnableBroadcast(boolean IN_enableBroadcast) {
		this.enableBroadcast = IN_enableBroadcast;
	}


	/**
	 * @return the enableBroadcast
	 */
	public boolean getEnableBroadcast() {
		return enableBroadcast;
	}


	/**
	 * @param IN_enableIncrementalDeleting the enableIncrementalDeleting to set
	 */
	public void setEnableIncrementalDeleting(boolean IN_enableIncrementalDeleting) {
		this.enableIncrementalDeleting = IN_enableIncrementalDeleting;
	}


	/**
	 * @return the enableIncrementalDeleting
	 */
	public boolean getEnableIncrementalDeleting() {
		return enableIncrementalDeleting;
	}


	/**
	 * @param IN_searchByColumnsName the searchByColumnsName to set
	 */
	public void setSearchByColumnsName(String IN_searchByColumnsName) {
		this.searchByColumnsName = IN_searchByColumnsName;
	}


	/**
	 * @return the searchByColumnsName
	 */
	public String getSearchByColumnsName() {
		return searchByColumnsName;
	}


	/**
	 * @param IN_marketColumnNid the marketColumnNid to set
	 */
	public void setMarketColumnNid(String IN_marketColumnNid) {
		this.marketColumnNid = IN_marketColumnNid;
	}


	/**
	 * @return the marketColumnNid
	 */
	public String getMarketColumnNid() {
		return marketColumnNid;
	}


	/**
	 * @param IN_underlingIdColumnNid the underlingIdColumnNid to set
	 */
	public void setUnderlingIdColumnNid(String IN_underlingIdColumnNid) {
		this.underlingIdColumnNid = IN_underlingIdColumnNid;
	}


	/**
	 * @return the underlingIdColumnNid
	 */
	public String getUnderlingIdColumnNid() {
		return underlingIdColumnNid;
	}


	/**
	 * @return the alertChannel
	 */
	public int getAlertMsgChannel() {
		return alertChannel;
	}


	/**
	 * @param alertMsgChannel the alertChannel to set
	 */
	public void setAlertMsgChannel(int alertMsgChannel) {
		this.alertChannel = alertMsgChannel;
	}


	/**
	 * @return the cityMonitor
	 */
	public CityMonitor getCityMonitor() {
		return cityMonitor;
	}


	/**
	 * @param cityMonitor the cityMonitor to set
	 */
	public void setCityMonitor(CityMonitor cityMonitor) {
		this.cityMonitor = cityMonitor;
	}


	public void setInstrumentHome(InstrumentHome newInstrumentHome) {
		this.instrumentHome = newInstrumentHome;
	}
	/**
	 * @return the instrumentHome
	 */
	public InstrumentHome getInstrumentHome() {
		return instrumentHome;
	}


	/**
	 * @param prefix the alertsPrefix to set
	 */
	public void setAlertsPrefix(String prefix) {
		this.alertsPrefix = prefix;
	}


	/**
	 * @return the alertsPrefix
	 */
	public String getAlertsPrefix() {
		return alertsPrefix;
	}

	/**
	 * Every message passed to enqueueBroadcastMessage, in the order received.
	 */
	Vector broadcastedMessages = new Vector();

	/**
	 * Reused as the toArray target; when the list size has not changed it is filled and returned
	 * again, so callers can receive the same array instance across calls.
	 */
	Message[] dummyMsgs = new Message[0];
	public Message[] getBroadcastedMessages() {
		dummyMsgs = (Message[]) broadcastedMessages.toArray(dummyMsgs);
		return dummyMsgs;
	}
}
