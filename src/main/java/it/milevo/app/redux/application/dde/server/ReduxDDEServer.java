/*
 * Publishes DataStore table changes to DDE clients and runs the subscription machinery behind
 * them. The constructors connect a transaction listener and a connection listener to the service
 * name, then start two daemon threads: one runs a subscribe queue and one an unsubscribe queue,
 * and each queue is built with its own alarm. Work for the queues is kept in two collator-ordered
 * maps, and the wakeUp methods signal the alarms. Table changes arrive through the update
 * overloads. The utility object converts them to key/value maps, which setData publishes with the
 * table's id as topic. Logging, the running state of each queue and message flow in each direction
 * can be switched at run time through small toggles.
 */
package it.milevo.app.redux.application.dde.server;

import it.milevo.app.redux.application.city.CityMap;
import it.milevo.app.redux.application.city.StockAnagHome;
import it.milevo.app.redux.application.dde.connection.GeneralDdeServerConnectionEventListener;
import it.milevo.app.redux.application.dde.object.SimpleDDEObject;
import it.milevo.app.redux.application.dde.queue.ReduxDDEAlarm;
import it.milevo.app.redux.application.dde.queue.ReduxSubscribeDDEQueue;
import it.milevo.app.redux.application.dde.queue.ReduxUnsubscribeDDEQueue;
import it.milevo.app.redux.application.dde.transaction.ReduxDdeServerTransactionEventListener;
import it.milevo.app.redux.application.dde.util.ReduxDDEUtil;
import it.milevo.app.redux.application.handler.DataTableHandler;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;

import java.sql.Date;
import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JOptionPane;

public abstract class ReduxDDEServer extends GeneralDDEServer implements DataTableListener, UpdateListener {

	/**
	 * Monitors returned by getSyncSubscribeObject and getSyncUnsubscribeObject. No accessor in
	 * this class locks them, so a caller can hold them around compound operations on the matching
	 * map.
	 */
	private Object syncSubscribeObject = new Object();

	private Object syncUnsubscribeObject = new Object();

	protected ReduxSubscribeDDEQueue subscribeQueue;

	protected ReduxUnsubscribeDDEQueue unsubscribeQueue;

	protected ReduxDDEAlarm subscribeAlarm;

	protected ReduxDDEAlarm unsubscribeAlarm;

	// struttura per effettuare le sottoscrizioni
	protected TreeMap tableForSubscribe = new TreeMap(Collator.getInstance());

	// struttura per effettuare le disinscrizioni
	protected TreeMap tableForUnsubscribe = new TreeMap(Collator.getInstance());

	// thread di sottoscrizione delle tabelle per i clients
	Thread tSub = null;

	// thread di disiscrizione delle tabelle per i clients
	Thread tUnsub = null;

	// oggetto di utilità
	protected ReduxDDEUtil rddeUtil = new ReduxDDEUtil();

	// La citymap può essere null
	private CityMap cityMap;

	// Table name => table handler
	protected HashMap<String, DataTableHandler> topicHandlers;

	protected StockAnagHome stockAnagHome;

	/**
	 * Delegates first, so cityMap is still null while the other constructor runs and starts the
	 * queue threads, and getCustomerId returns null for any call made before this assignment. The
	 * argument must be non-null because it is dereferenced to get the StockAnagHome.
	 */
	public ReduxDDEServer(String IN_nameService, CityMap cityMap) {
		this(IN_nameService, cityMap.getStockAnagHome());
		this.cityMap = cityMap;
	}

	public ReduxDDEServer(String IN_nameService, StockAnagHome stockAnagHome) {
		super(IN_nameService);
		this.stockAnagHome = stockAnagHome;
		// spyAlarm is inherited state. When it is set after the superclass constructor, a modal
		// dialog blocks the constructing thread until it is dismissed, and the flag is cleared so
		// later checks stay quiet.
		if (spyAlarm) {
			JOptionPane.showMessageDialog(null, "Attenzione", "Il server DDE non si è attivato correttamente",
				JOptionPane.ERROR_MESSAGE);
			spyAlarm = false;
		}
		topicHandlers = new HashMap<String, DataTableHandler>(0);
		// Both listeners are created before startQueueThreads, so transactionEvent is already set
		// when the queue threads begin running against this server.
		transactionEvent = new ReduxDdeServerTransactionEventListener(this);
		transactionEvent.setServiceName(IN_nameService);
		connectionEvent = new GeneralDdeServerConnectionEventListener();
		connectionEvent.setServiceName(IN_nameService);
		startQueueThreads();
	}

	@Override
	public void asyncUpdate(DataTable dataTable, Object[] values) {
		String idm = "ReduxDDEServer.asyncUpdate(DataTable, Object[]) - ";
		internalLogDebug(idm + " Attenzione !!!! - Non previsto?");
		update(dataTable, values);// passa alla versione sincrona
	}

	/**
	 * Aggiornamento dei dati dal server al client per la dataTable richiesta
	 * @param dataTable oggetto di tipo DataTable
	 * @param values vettore di valori
	 */
	public void update(DataTable dataTable, Object[] values) {
		// Converts the full set of values into a DDE map and publishes it with the table id as
		// topic. Any exception, including one from a null dataTable, is logged with its stack and
		// swallowed, so the caller never sees a publishing failure.
		String idm = "ReduxDDEServer.update(DataTable, Object[]) - ";
		try {
			internalLogDebug(idm + " #datatable# " + dataTable.getTableMetaData().getId() + " #values# " + rddeUtil.parseObject(values));
			setData(dataTable.getTableMetaData().getId(), rddeUtil.convertDataTableToDDEHashMap(dataTable, values));
		} catch (Exception ex) {
			internalLogError(rddeUtil.getStack(ex));
		}
	}

	/**
	 * Aggiornamento dei dati dal server al client per una determinata riga
	 * della dataTable identificata dai valori chiave
	 * @param dataTable oggetto di tipo DataTable
	 * @param keyValues vettore dei valori chiave della riga
	 * @param columnsIndex vettore di indici di colonna
	 * @param values vettore di valori risultanti dell'aggiornamento
	 */
	public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
		// Converts only the columns named in columnsIndex for the row identified by keyValues.
		// Failures are logged and swallowed, as in the full update.
		String idm = "ReduxDDEServer.update(DataTable, Object[], byte[], Object[]) - ";
		try {
			internalLogDebug(idm + " #datatable# " + dataTable.getTableMetaData().getId() + " #keyValues# " + rddeUtil.parseObject(keyValues) + " #index# "
				+ rddeUtil.parseArraybyte(columnsIndex) + " #values# " + rddeUtil.parseObject(values));
			setData(dataTable.getTableMetaData().getId(), rddeUtil.convertDataTableToDDEHashMap(dataTable, keyValues, columnsIndex, values));
		} catch (Exception ex) {
			internalLogError(rddeUtil.getStack(ex));
		}
	}

	/**
	 * Aggiornamento dei dati dal server al client per la dataTable richiesta
	 * @param dataTable oggetto di tipo DataTable
	 * @param keyValues vettore dei valori chiave della riga
	 * @param columnIndex valore di indice di colonna
	 * @param value valore risultante dell'aggiornamento
	 */

	public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
		String idm = "ReduxDDEServer.update(DataTable, Object[], byte, Object) - ";
		try {
			// keyValues is concatenated directly, so this log line shows the array reference
			// rather than its contents; the other overloads format it with parseObject.
			internalLogDebug(idm + " #datatable# " + dataTable.getTableMetaData().getId() + " #keyValues# " + keyValues + " #index# " + columnIndex
				+ " #value# " + value);
			setData(dataTable.getTableMetaData().getId(), rddeUtil.convertDataTableToDDEHashMap(dataTable, keyValues, columnIndex, value));
		} catch (Exception ex) {
			internalLogError(rddeUtil.getStack(ex));
		}
	}

	/**
	 * Falls back to the symbol itself in three cases: there is no StockAnagHome, the lookup throws
	 * (the stack goes to stderr), or the lookup returns null. For example, if the lookup for "ABC"
	 * returns null, "ABC" is returned, so the result is null only when symbol is.
	 */
	public String getIdFromSymbol(String symbol) {
		if (stockAnagHome == null) {
			return symbol;
		}
		String id = null;
		try {
			id = stockAnagHome.getInstrumentIdFromSymbol(symbol);
		} catch (Exception e) {
			e.printStackTrace();
			id = null;
		}
		if (id == null) {
			id = symbol;
		}
		return id;
	}

	public Vector getCopyOfTopics() {
		return transactionEvent.getCopyOfTopics();
	}

	public HashMap getCopyOfItems() {
		return transactionEvent.getCopyOfItems();
	}

	public Object getSyncSubscribeObject() {
		return syncSubscribeObject;
	}

	public Object getSyncUnsubscribeObject() {
		return syncUnsubscribeObject;
	}

	/**
	 * Called by the constructor. Calling it again replaces the alarms, queues and thread fields
	 * without stopping the threads already running, which keep their old queue and alarm.
	 */
	public void startQueueThreads() {
		subscribeAlarm = new ReduxDDEAlarm();
		unsubscribeAlarm = new ReduxDDEAlarm();
		subscribeQueue = new ReduxSubscribeDDEQueue(this, subscribeAlarm);
		unsubscribeQueue = new ReduxUnsubscribeDDEQueue(this, unsubscribeAlarm);
		tSub = new Thread(subscribeQueue, getNameService() + "_subscribeQueue");
		tUnsub = new Thread(unsubscribeQueue, getNameService() + "_unsubscribeQueue");
		// Daemon threads do not keep the JVM alive once every non-daemon thread has ended.
		tSub.setDaemon(true);
		tUnsub.setDaemon(true);
		tSub.start();
		tUnsub.start();
	}

	/**
	 * The map is a plain TreeMap, and these accessors add no locking of their own.
	 */
	public void putInTableForSubscribe(Object IN_key, Object IN_value) {
		tableForSubscribe.put(IN_key, IN_value);
	}

	public Object getInTableForSubscribe(Object IN_key) {
		return tableForSubscribe.get(IN_key);
	}

	public boolean isEmptyTableForSubscribe() {
		return tableForSubscribe.isEmpty();
	}

	public int getSizeTableForSubscribe() {
		return tableForSubscribe.size();
	}

	/**
	 * Returns a live view from IN_first inclusive to IN_last exclusive in collator order. Changes
	 * write through to tableForSubscribe, and putting a key outside the range throws
	 * IllegalArgumentException. IN_first must not sort after IN_last.
	 */
	public SortedMap getSubMapTableForSubscribe(Object IN_first, Object IN_last) {
		return tableForSubscribe.subMap(IN_first, IN_last);
	}

	public void removeInTableForSubscribe(Object IN_key) {
		tableForSubscribe.remove(IN_key);
	}

	public void putInTableForUnsubscribe(Object IN_key, Object IN_value) {
		tableForUnsubscribe.put(IN_key, IN_value);
	}

	public Object getInTableForUnsubscribe(Object IN_key) {
		return tableForUnsubscribe.get(IN_key);
	}

	public boolean isEmptyTableForUnsubscribe() {
		return tableForUnsubscribe.isEmpty();
	}

	public int getSizeTableForUnsubscribe() {
		return tableForUnsubscribe.size();
	}

	/**
	 * Same view semantics as getSubMapTableForSubscribe, applied to tableForUnsubscribe.
	 */
	public SortedMap getSubMapTableForUnsubscribe(Object IN_first, Object IN_last) {
		return tableForUnsubscribe.subMap(IN_first, IN_last);
	}

	public void removeInTableForUnsubscribe(Object IN_key) {
		tableForUnsubscribe.remove(IN_key);
	}

	public String getImgTableForUnsubscribe() {
		return tableForUnsubscribe.toString();
	}

	public void wakeUpSubscribeQueue() {
		subscribeAlarm.wakeUp();
	}

	public void wakeUpUnsubscribeQueue() {
		unsubscribeAlarm.wakeUp();
	}

	/**
	 * Builds one text block per topic: the topic in brackets, a blank line, then one line per item
	 * made of the item key, a tab and the object's snapshot. Each topic value must be a HashMap of
	 * String keys to SimpleDDEObject, or the casts throw ClassCastException. Order follows HashMap
	 * iteration, so the output is not sorted.
	 */
	public String getPrintedItems() {
		HashMap copyOfItems = transactionEvent.getCopyOfItems();
		Iterator iItems = copyOfItems.keySet().iterator();
		String result = "";
		while (iItems.hasNext()) {
			String tmpTopic = (String) iItems.next();
			result += "[" + tmpTopic + "]\n\n";
			HashMap copyOfDataForTopic = (HashMap) copyOfItems.get(tmpTopic);
			Iterator iData = copyOfDataForTopic.keySet().iterator();
			while (iData.hasNext()) {
				String itemKey = (String) iData.next();
				result += itemKey + "\t" + ((SimpleDDEObject) copyOfDataForTopic.get(itemKey)).getObjectSnapshot() + "\n";
			}
		}
		return result;
	}

	public String getLogPrintedTopics() {
		// NB - La trasformazione da vector a string non fa in modo che
		// gli item vengano scritti in order alfabetico
		return "- topics [" + transactionEvent.getCopyOfTopics() + "]";
	}

	/**
	 * Each key line "# key ##" is followed by " - " and the HashSet's toString with no newline, so
	 * the next key starts right after the set, e.g. "# A ##\n - [x, y]# B ##\n - [z]". Values must
	 * be HashSets, and keys come out in collator order.
	 */
	public String getPrintedSubscribeHashMap() {
		String result = "";
		Iterator i = tableForSubscribe.keySet().iterator();
		String key = "";
		HashSet hs = null;
		while (i.hasNext()) {
			key = (String) i.next();
			result += "# " + key + " ##\n";
			hs = (HashSet) tableForSubscribe.get(key);
			result += " - " + hs;
		}
		return result;
	}

	/**
	 * Lists only the keys, one per line in collator order; the values are not printed.
	 */
	public String getPrintedUnsubscribeHashMap() {
		String result = "";
		Iterator i = tableForUnsubscribe.keySet().iterator();
		while (i.hasNext()) {
			result += "#" + (String) i.next() + "##\n";
		}
		return result;
	}

	public void unsubscribeAllItems() {
		transactionEvent.unsubscribeAllItems();
	}

	/**
	 * The fired flag is set before any new thread starts. A new thread is created only when the
	 * previous one has ended, so a thread that is still alive is reused rather than duplicated.
	 */
	public String startSubscribeQueue() {
		if (!subscribeQueue.isFired()) {
			subscribeQueue.setFired(true);
			if (!tSub.isAlive()) {
				tSub = new Thread(subscribeQueue, getNameService() + "_subscribeQueue");
				tSub.setDaemon(true);
				tSub.start();
			}
			return "SubscribeQueue started";
		}
		return "SubscribeQueue already started - nothing to do";
	}

	/**
	 * Only clears the fired flag. The thread is neither interrupted nor joined.
	 */
	public String stopSubscribeQueue() {
		if (subscribeQueue.isFired()) {
			subscribeQueue.setFired(false);
			return "SubscribeQueue stopped";
		} else {
			return "SubscribeQueue already stopped - nothing to do";
		}
	}

	public String startUnsubscribeQueue() {
		if (!unsubscribeQueue.isFired()) {
			unsubscribeQueue.setFired(true);
			if (!tUnsub.isAlive()) {
				tUnsub = new Thread(unsubscribeQueue, getNameService() + "_unsubscribeQueue");
				tUnsub.setDaemon(true);
				tUnsub.start();
			}
			return "UnsubscribeQueue started";
		}
		return "UnsubscribeQueue already started - nothing to do";
	}

	public String stopUnsubscribeQueue() {
		if (unsubscribeQueue.isFired()) {
			unsubscribeQueue.setFired(false);
			return "UnsubscribeQueue stopped";
		} else {
			return "UnsubscribeQueue already stopped - nothing to do";
		}
	}

	public void disableLogDebugServer() {setLoggingDebug(false);}

	public void enableLogDebugServer() {setLoggingDebug(true);}

	public void disableLogWarningServer() {setLoggingWarning(false);}

	public void enableLogWarningServer() {setLoggingWarning(true);}

	public void disableLogErrorServer() {setLoggingError(false);}

	public void enableLogErrorServer() {setLoggingError(true);}

	public void disableLogDebugConnectionEvent() {connectionEvent.setLoggingDebug(false);}

	public void enableLogDebugConnectionEvent() {connectionEvent.setLoggingDebug(true);}

	public void disableLogWarningConnectionEvent() {connectionEvent.setLoggingWarning(false);}

	public void enableLogWarningConnectionEvent() {connectionEvent.setLoggingWarning(true);}

	public void disableLogErrorConnectionEvent() {connectionEvent.setLoggingError(true);}

	public void enableLogErrorConnectionEvent() {connectionEvent.setLoggingError(false);}

	public void disableLogDebugTransactionEvent() {transactionEvent.setLoggingDebug(false);}

	public void enableLogDebugTransactionEvent() {transactionEvent.setLoggingDebug(true);}

	public void disableLogWarningTransactionEvent() {transactionEvent.setLoggingWarning(false);}

	public void enableLogWarningTransactionEvent() {transactionEvent.setLoggingWarning(true);}

	public void disableLogErrorTransactionEvent() {transactionEvent.setLoggingError(true);}

	public void enableLogErrorTransactionEvent() {transactionEvent.setLoggingError(false);}

	public void disableLogDebugSubscribeQueue() {subscribeQueue.setLoggingDebug(false);}

	public void enableLogDebugSubscribeQueue() {subscribeQueue.setLoggingDebug(true);}

	public void disableLogWarningSubscribeQueue() {subscribeQueue.setLoggingWarning(false);}

	public void enableLogWarningSubscribeQueue() {subscribeQueue.setLoggingWarning(true);}

	public void disableLogErrorSubscribeQueue() {subscribeQueue.setLoggingError(false);}

	public void enableLogErrorSubscribeQueue() {subscribeQueue.setLoggingError(true);}

	public void disableLogDebugUnsubscribeQueue() {unsubscribeQueue.setLoggingDebug(false);}

	public void enableLogDebugUnsubscribeQueue() {unsubscribeQueue.setLoggingDebug(true);}

	public void disableLogWarningUnsubscribeQueue() {unsubscribeQueue.setLoggingWarning(false);}

	public void enableLogWarningUnsubscribeQueue() {unsubscribeQueue.setLoggingWarning(true);}

	public void disableLogErrorUnsubscribeQueue() {unsubscribeQueue.setLoggingError(false);}

	public void enableLogErrorUnsubscribeQueue() {unsubscribeQueue.setLoggingError(true);}

	/**
	 * Applies the debug switch to all five components: the server, the connection listener, the
	 * transaction listener and both queues.
	 */
	public void enableAllLogDebug() {
		enableLogDebugServer();
		enableLogDebugConnectionEvent();
		enableLogDebugTransactionEvent();
		enableLogDebugSubscribeQueue();
		enableLogDebugUnsubscribeQueue();
	}

	public void disableAllLogDebug() {
		disableLogDebugServer();
		disableLogDebugConnectionEvent();
		disableLogDebugTransactionEvent();
		disableLogDebugSubscribeQueue();
		disableLogDebugUnsubscribeQueue();
	}

	public void enableAllLogWarning() {
		enableLogWarningServer();
		enableLogWarningTransactionEvent();
		enableLogWarningConnectionEvent();
		enableLogWarningSubscribeQueue();
		enableLogWarningUnsubscribeQueue();
	}

	public void disableAllLogWarning() {
		disableLogWarningServer();
		disableLogWarningTransactionEvent();
		disableLogWarningConnectionEvent();
		disableLogWarningSubscribeQueue();
		disableLogWarningUnsubscribeQueue();
	}

	public void enableAllLogError() {
		enableLogErrorServer();
		enableLogErrorConnectionEvent();
		enableLogErrorTransactionEvent();
		enableLogErrorSubscribeQueue();
		enableLogErrorUnsubscribeQueue();
	}

	public void disableAllLogError() {
		disableLogErrorServer();
		disableLogErrorConnectionEvent();
		disableLogErrorTransactionEvent();
		disableLogErrorSubscribeQueue();
		disableLogErrorUnsubscribeQueue();
	}

	/**
	 * The value is handed straight to the queue; it takes effect in the queue's own loop.
	 */
	public void setSubscribeSleepTimeQueue(int value) {subscribeQueue.setSleepTime(value);}

	public void setUnsubscribeSleepTimeQueue(int value) {unsubscribeQueue.setSleepTime(value);}

	public void stopMessageServerToClient() {transactionEvent.setStopMessageServerToClient(true);}

	public void startMessageServerToClient() {transactionEvent.setStopMessageServerToClient(false);}

	public void stopMessageClientToServer() {transactionEvent.setStopMessageClientToServer(true);}

	public void startMessageClientToServer() {transactionEvent.setStopMessageClientToServer(false);}

	public abstract DataStore getDataStore();

	/**
	 * A later handler for the same topic replaces the earlier one, and getTopicHandler returns
	 * null for a topic with no handler. The HashMap is not synchronized.
	 */
	public void addTopicHandler(String topicName, DataTableHandler handler) {
		topicHandlers.put(topicName, handler);
	}

	/**
	 * Null when the server was built from a StockAnagHome alone, because no CityMap is then
	 * assigned.
	 */
	public String getCustomerId() {
		return cityMap != null ? cityMap.getUserHome().getCustomerId() : null;
	}

	public void removeTopicHandler(String topicName) {
		topicHandlers.remove(topicName);
	}

	public DataTableHandler getTopicHandler(String topicName) {
		return topicHandlers.get(topicName);
	}

	@Override
	public void insertRow(DataI data) {

	}

	@Override
	public boolean isValidListener() {
		// Returns false whatever the state of the server.
		return false;
	}

	@Override
	public boolean update(TableDataI data) {
		return true;
	}

	// Pubblica sul topic dei massimi/minimi la riga "data ora|mercato|simbolo|MAX o MIN|valore"
	@Override
	public int update(DataI dataUpdate, int keyIndex) {
		// A null dataUpdate is ignored. Five fields are read by position, and a line is published
		// only when time is present and at least one of high or low is set. The method returns 0
		// on every path.
		if (dataUpdate != null) {
			Object time = dataUpdate.getFieldValue(1);
			Object symbol = dataUpdate.getFieldValue(2);
			Object market = dataUpdate.getFieldValue(6);
			Object high = dataUpdate.getFieldValue(4);
			Object low = dataUpdate.getFieldValue(3);
			if (time != null && (high != null || low != null)) {

				String what = "";
				Object wo = null;
				Date td = null;

				DateFormat dateFormat = null;
				DateFormat shortTimeFormat = null;

				// The date and time prefix is built only when time is a Long, read as epoch
				// milliseconds and formatted with the short Italian date and time styles. Any
				// other type leaves td null, so the published line starts with an empty date, e.g.
				// "|M1|S1|MAX|10.5".
				if (time instanceof Long) {
					td = new Date(((Long) time).longValue());
					// formato data/ora italiano
					dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT, new Locale("it", "IT", "EURO"));
					shortTimeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT, new Locale("it", "IT", "EURO"));
				}
				// High wins when both are set: with high 10.5 and low 9.8, the line carries MAX
				// and 10.5, and the low value is not published.
				if (high != null) {
					what = "MAX";
					wo = high;
				} else if (low != null) {
					what = "MIN";
					wo = low;
				}
				// A failure in setData is printed to stderr and not rethrown.
				try {
					setData("TICKER_MAX_MIN", "ALL?", (td == null ? "" : dateFormat.format(td) + " " + shortTimeFormat.format(td)) + "|" + market + "|" + symbol + "|" + what + "|" + wo);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		return 0;
	}
}
