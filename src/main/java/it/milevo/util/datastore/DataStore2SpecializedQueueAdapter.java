/*
 * Bridges a DataStore to a SpecializedLazyQueue. It serves reads and subscriptions on the store's
 * DataTables for clients, acts as the listener of those tables, and turns each update into a
 * DataRow enqueued on the queue channel mapped to the table's id. Every read or subscription first
 * goes through getDataTable and, if one is set, the AccessValidator, which may rewrite the keys or
 * deny the request; a denial either throws IWException 112009 or becomes a silent no-op, depending
 * on silentAccessValidator. Updates arrive either by push through the update methods or by pull
 * when the queue calls doLazyEnqueue, and both paths end in sendDataRow. Key subscriptions are
 * recorded both in the DataTable and in the ListenerPullHandler, so the two must be changed
 * together.
 */
package it.milevo.util.datastore;

import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.LazyEnqueuer;
import it.milevo.util.SpecializedLazyQueue;
import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;

/**
 * Permette di registrare un listener per tutti gli updates ricevuti su i vari DataTable di un datastore e di pubblicare questi sulla coda di messaggi impostata
 */
public class DataStore2SpecializedQueueAdapter implements DataTableListener, LazyEnqueuer {
	/**
	 * Leaves dataStore, specializedQueue and channelsMap null and registers with no queue, so the
	 * update methods return at once until a subclass sets these fields, and getDataTable throws
	 * 112002 while dataStore is null.
	 */
	protected DataStore2SpecializedQueueAdapter() {
	}

	public static final String channelsMapKey = "CHANNELS_MAP";
	public static final String dataTablesMetaDataKey = "DATA_TABLES_METADATA";

	/**
	 * Indica se un abbonamento non autorizzato deve restituire errori o deve semplicemente essere effettuata una NO OP
	 */
	protected boolean silentAccessValidator = true;

	/**
	 * La mappa dei DataTable - Channels delle queue
	 */
	protected Map channelsMap;
	/**
	 * Source of every DataTable lookup; while it is null, getDataTable throws 112002.
	 */
	protected DataStore dataStore;
	/**
	 * Receives every DataRow; the update methods drop updates while it is null, and doLazyEnqueue
	 * pulls only when called by this exact instance.
	 */
	protected SpecializedLazyQueue specializedQueue;
	/**
	 * Optional; when it is null, reads and subscriptions run unchecked.
	 */
	protected AccessValidator accessValidator;
	/**
	 * Optional check on pushed updates; a false result or an IWException drops the update.
	 */
	protected YAUpdateValidator updateValidator;
	/**
	 * Number of enqueueException callbacks after which all tables are unsubscribed; 0 or less
	 * turns that reaction off.
	 */
	protected int maxEnqueuExceptions = 0;

	/**
	 * Componente che mantiene il puntamento all'ultimo record inviato di ogni DataTable
	 */
	protected ListenerPullHandler listenerPullHandler = new ListenerPullHandler();

	/**
	 * Contatori di update inviati e lasciati per strada.
	 */
	private long dataStoreEnqueuedObjectsCount, dataStoreBadUpdatesCount;

	/**
	 * sendDataRow reads the given map with table ids as keys and Integer channel numbers as
	 * values. The default pull handler is replaced by one bound to this store. A failure while
	 * registering with the queue is only logged, so the object is still built.
	 */
	public DataStore2SpecializedQueueAdapter(DataStore dataStore, SpecializedLazyQueue entrustedQueue, Map dataTablesIds2ChannelsMap) {
		this.dataStore = dataStore;
		this.specializedQueue = entrustedQueue;
		this.channelsMap = dataTablesIds2ChannelsMap;
		listenerPullHandler = new ListenerPullHandler(dataStore);
		try {
			entrustedQueue.addLazyEnqueuer(this);
			internalLogDebug("Adding LazyEnqueuer!");
		} catch (Exception e) {
			internalLogError(e);
		}
	}

	/**
	 * Never returns null: a missing store raises 112002 and an unknown id raises 112001, so
	 * callers can use the result directly.
	 */
	public DataTable getDataTable(String dataTableId) throws IWException {
		if (dataStore == null) {
			throw new IWException("Data Store is not set!", 112002);
		} else {
			DataTable dt = dataStore.getDataTable(dataTableId);
			if (dt == null)
				throw new IWException("Data Table [" + dataTableId + "] not found", 112001);
			return dt;
		}
	}

	/**
	 *
	 * @param tableId String
	 * @param keyValues Object[]
	 * @throws IWException
	 * @return Object[]
	 */
	public Object[] get(String tableId, Object[] keyValues) throws IWException {

		if (tableId == null) {
			throw new IWException("tableId may not be null!", 111001);
		}

		if (keyValues == null) {
			throw new IWException("keyValues may not be null!", 111001);
		}

		DataTable dt = null;
		if ((dt = getDataTable(tableId)) == null)
			throw new IWException("Datable not found", 112001);

		// The validator is asked in mode 'g'. A non-null answer replaces keyValues, so it may
		// rewrite the key before dt.get. A null answer denies the request: it throws 112009 if
		// silentAccessValidator is false, and otherwise returns null without reading the table.
		if (accessValidator != null) {
			Object[] access = accessValidator.checkAccess(dataStore, dt, keyValues, 'g');
			if (access == null && !silentAccessValidator)
				throw new IWException("Accesso negato [GET]!", 112009);
			if (access == null)
				return null;
			keyValues = access;
		}

		return dt.get(keyValues);
	}

	/**
	 *
	 * @param tableId String
	 * @param keyValues Object[]
	 * @param columnsIndex byte[]
	 * @return Object[]
	 */
	public Object[] get(String tableId, Object[] keyValues, byte[] columnsIndex) throws IWException {

		if (tableId == null) {
			throw new IWException("tableId may not be null!", 111001);
		}

		if (keyValues == null) {
			throw new IWException("keyValues may not be null!", 111001);
		}

		DataTable dt = null;
		if ((dt = getDataTable(tableId)) == null)
			throw new IWException("Datable not found", 112001);

		// Same check as the one-argument get; columnsIndex is passed through unchecked and only
		// the key may be rewritten.
		if (accessValidator != null) {
			Object[] access = accessValidator.checkAccess(dataStore, dt, keyValues, 'g');
			if (access == null && !silentAccessValidator)
				throw new IWException("Accesso negato [GET]!", 112009);
			if (access == null)
				return null;
			keyValues = access;
		}

		return dt.get(keyValues, columnsIndex);
	}

	/**
	 *
	 * @param tableId String
	 * @param filterValues Object[]
	 * @return Object[][]
	 */
	public Object[][] filter(String tableId, Object[] filterValues) throws IWException {

		if (tableId == null) {
			throw new IWException("tableId may not be null!", 111001);
		}

		if (filterValues == null) {
			throw new IWException("filterValues may not be null!", 111001);
		}

		DataTable dt = null;
		if ((dt = getDataTable(tableId)) == null)
			throw new IWException("Datable not found", 112001);

		// The filter parameters are checked in mode 'f' and may be rewritten, like the keys in
		// get.
		if (accessValidator != null) {
			Object[] access =
					accessValidator.checkAccess(dataStore, dt, filterValues, 'f');
			if (access == null && !silentAccessValidator)
				throw new IWException("Accesso negato [FILTER]!", 112009);
			if (access == null)
				return null;
			filterValues = access;
		}

		Object[][] arrRes = dt.filter(filterValues);

		// Each returned row is then checked again by its own key in mode 'g'. The keys are rebuilt
		// from the row using the table's key column positions, so the caller gets only rows it
		// could read one by one. A null row gives a null key entry.
		if (accessValidator != null && arrRes != null) {
			Object[][] arrKeys = new Object[arrRes.length][];

			byte[] ix = dt.getTableMetaData().getDataTableKeysIndex();
			for (int i = 0; i < arrRes.length; i++) {
				if (arrRes[i] != null) {
					arrKeys[i] = new Object[ix.length];
					for (int j = 0; j < arrKeys[i].length; j++)
						arrKeys[i][j] = arrRes[i][ix[j]];
				}
			}

			Object[][] resKeys = accessValidator.checkMultipleAccess(dataStore, dt, arrKeys, 'g');

			// A null answer hides the whole result. An answer of the wrong length is treated as a
			// validator fault and also returns null, rather than guessing which rows match.
			if (resKeys == null) {
				return null;
			}
			if (resKeys.length != arrRes.length) {
				internalLogError("Incorrect AccessValidation, returned [" + resKeys.length + "] elements for [" + arrKeys.length + "] keys!");
				return null;
			}

			// Rows whose key came back null are dropped and order is kept: with 5 rows and null
			// answers at positions 1 and 3, d is 2 and ot holds rows 0, 2 and 4.
			int d = 0;
			for (int i = 0; i < resKeys.length; i++)
				if (resKeys[i] == null)
					d++;

			if (d > 0) {
				Object[][] ot = new Object[arrRes.length - d][];
				int k = 0;
				for (int i = 0; i < resKeys.length; i++)
					if (resKeys[i] != null)
						ot[k++] = arrRes[i];
				arrRes = ot;
			}
		}
		return arrRes;
	}

	/**
	 *
	 * @param tableId String
	 * @param filterId String
	 * @param searchValues Object[]
	 * @return Object[][]
	 */
	public Object[][] search(String tableId, String filterId, Object[] searchValues) throws IWException {

		if (tableId == null) {
			throw new IWException("tableId may not be null!", 111001);
		}

		if (searchValues == null) {
			throw new IWException("searchValues may not be null!", 111001);
		}

		DataTable dt = null;
		if ((dt = getDataTable(tableId)) == null)
			throw new IWException("Datable not found", 112001);

		// The check gets the pair {filterId, searchValues} in mode 's'. Unlike in subscribeSearch,
		// its answer only decides whether to go on, and searchValues reach dt.search as given.
		if (accessValidator != null) {
			Object[] access = accessValidator.checkAccess(dataStore, dt, new Object[] { filterId, searchValues },
					's');
			if (access == null && !silentAccessValidator)
				throw new IWException("Accesso negato [SEARCH]!", 112009);
			if (access == null)
				return null;

		}

		Object[][] arrRes = dt.search(filterId, searchValues);

		// The rows are then checked key by key exactly as in filter.
		if (accessValidator != null && arrRes != null) {
			Object[][] arrKeys = new Object[arrRes.length][];

			byte[] ix = dt.getTableMetaData().getDataTableKeysIndex();
			for (int i = 0; i < arrRes.length; i++) {
				if (arrRes[i] != null) {
					arrKeys[i] = new Object[ix.length];
					for (int j = 0; j < arrKeys[i].length; j++)
						arrKeys[i][j] = arrRes[i][ix[j]];
				}
			}

			Object[][] resKeys = accessValidator.checkMultipleAccess(dataStore, dt, arrKeys, 'g');

			if (resKeys == null) {
				return null;
			}
			if (resKeys.length != arrRes.length) {
				internalLogError("Incorrect AccessValidation, returned [" + resKeys.length + "] elements for [" + arrKeys.length + "] keys!");
				return null;
			}

			int d = 0;
			for (int i = 0; i < resKeys.length; i++)
				if (resKeys[i] == null)
					d++;

			if (d > 0) {
				Object[][] ot = new Object[arrRes.length - d][];
				int k = 0;
				for (int i = 0; i < resKeys.length; i++)
					if (resKeys[i] != null)
						ot[k++] = arrRes[i];
				arrRes = ot;
			}
		}
		return arrRes;
	}

	/**
	 *
	 * @param tableId String
	 * @param keyValues Object[][]
	 * @throws IWException
	 * @return Object[][]
	 */
	public Object[][] multipleGet(String tableId, Object[][] keyValues) throws IWException {

		if (tableId == null) {
			throw new IWException("tableId may not be null!", 111001);
		}

		if (keyValues == null) {
			throw new IWException("keyValuesArr may not be null!", 111001);
		}

		DataTable dt = null;
		if ((dt = getDataTable(tableId)) == null)
			throw new IWException("Datable not found", 112001);

		// cnt counts the keys the validator denied.
		int cnt = 0;
		if (accessValidator != null) {

			// The answer runs parallel to keyValues: a null at entry i denies key i, and any other
			// value is the key to use instead.
			Object[][] constKeys = accessValidator.checkMultipleAccess(dataStore, dt, keyValues, 'g');
			if (constKeys == null || constKeys.length != keyValues.length)
				internalLogWarning("Errore nell'implementazione dell'AccessValidator!!");

			for (int i = 0; i < constKeys.length; i++) {
				if (constKeys[i] == null) {
					// The denied slot is also cleared in the caller's own array, which is changed
					// in place.
					keyValues[i] = null;
					cnt++;
				}
			}

			// The call fails (when not silent) or returns an array of nulls of the same length
			// only when every key is denied. Partial denials pass on to dt.multipleGet with null
			// entries. An empty input has cnt 0 and reaches the table unchanged.
			if (cnt > 0 && cnt == constKeys.length && !silentAccessValidator)
				throw new IWException("Accesso negato [MGET]!", 112009);

			if (cnt > 0 && cnt == constKeys.length)
				return new Object[constKeys.length][];

			keyValues = constKeys;
		}
		return dt.multipleGet(keyValues);
	}

	/**
	 *
	 * @param tableId String
	 * @param keyValues Object[]
	 * @throws IWException
	 */
	public void subscribe(String tableId, Object[] keyValues) throws IWException {

		if (tableId == null) {
			throw new IWException("tableId may not be null!", 111001);
		}

		if (keyValues == null) {
			throw new IWException("keyValues may not be null!", 111001);
		}

		if (loggingDebug)
			internalLogDebug("ricevuto una richiesta di sottoscrizione: " + tableId);

		DataTable dt = null;
		if ((dt = getDataTable(tableId)) == null)
			throw new IWException("Datable not found", 112001);

		if (accessValidator != null) {
			Object[] access = accessValidator.checkAccess(dataStore, dt, keyValues, 'g');
			if (access == null && !silentAccessValidator)
				throw new IWException("Accesso negato [SUBSCRIBE]!", 112009);
			if (access == null)
				return;

			keyValues = access;
		}

		// Registers this adapter as the push listener for the key and also records the key in the
		// pull handler for doPullUpdates; both use the key as possibly rewritten by the validator.
		dt.subscribe(keyValues, this);
		listenerPullHandler.subscribe(tableId, keyValues);
	}

	/**
	 *
	 * @param tableId String
	 * @param keyValuesArr Object[][]
	 * @throws IWException
	 */
	public void multipleSubscribe(String tableId, Object[][] keyValuesArr) throws IWException {

		if (tableId == null) {
			throw new IWException("tableId may not be null!", 111001);
		}

		if (keyValuesArr == null) {
			throw new IWException("keyValuesArr may not be null!", 111001);
		}

		if (loggingDebug)
			internalLogDebug("ricevuto una richiesta di sottoscrizione MULTIPLA: " + tableId);

		DataTable dt = null;
		if ((dt = getDataTable(tableId)) == null) {
			throw new IWException("Datable not found", 112001);
		}

		int cnt = 0;
		if (accessValidator != null) {
			Object[][] constKeys = accessValidator.checkMultipleAccess(dataStore, dt, keyValuesArr, 'g');

			// Both the requested and the validated arrays are logged at info level while debug
			// logging is on.
			if (loggingDebug) {
				internalLogInfo(DataTools.arrayToString(keyValuesArr));
				internalLogInfo(DataTools.arrayToString(constKeys));
			}
			if (constKeys == null || constKeys.length != keyValuesArr.length)
				internalLogWarning("Errore nell'implementazione dell'AccessValidator!!");

			for (int i = 0; i < constKeys.length; i++) {
				if (constKeys[i] == null) {
					keyValuesArr[i] = null;
					cnt++;
				}
			}

			if (cnt > 0 && cnt == constKeys.length && !silentAccessValidator)
				throw new IWException("Accesso negato [MSUBSCRIBE]!", 112009);

			if (cnt > 0 && cnt == constKeys.length)
				return;

			keyValuesArr = constKeys;
		}


		// The allowed keys are subscribed, with denied entries left null, before any error is
		// raised.
		dt.multipleSubscribe(keyValuesArr, this);
		listenerPullHandler.multipleSubscribe(tableId, keyValuesArr);
		// In non-silent mode a partial denial throws only after the allowed keys are subscribed.
		// With 3 keys and 1 denied, 2 subscriptions are already in place when 112009 is thrown, so
		// the caller must not assume the call had no effect.
		if (cnt > 0 && !silentAccessValidator)
			throw new IWException("Accesso negato [MSUBSCRIBE b]!", 112009);
	}

	/**
	 *
	 * @param tableId String
	 * @param keyValuesArr Object[][]
	 * @throws IWException
	 */
	public void multipleUnsubscribe(String tableId, Object[][] keyValuesArr) throws IWException {

		if (tableId == null) {
			throw new IWException("tableId may not be null!", 111001);
		}

		if (keyValuesArr == null) {
			throw new IWException("keyValuesArr may not be null!", 111001);
		}

		if (loggingDebug)
			internalLogDebug("ricevuto una richiesta di sottoscrizione MULTIPLA: " + tableId);

		DataTable dt = null;
		if ((dt = getDataTable(tableId)) == null)
			throw new IWException("Datable not found", 112001);

		// Uses the same validation as multipleSubscribe, but a partial denial is never reported:
		// the allowed keys are removed and the call returns normally.
		int cnt = 0;
		if (accessValidator != null) {
			Object[][] constKeys = accessValidator.checkMultipleAccess(dataStore, dt, keyValuesArr, 'g');
			if (constKeys == null || constKeys.length != keyValuesArr.length)
				internalLogWarning("Errore nell'implementazione dell'AccessValidator!!");

			for (int i = 0; i < constKeys.length; i++) {
				if (constKeys[i] == null) {
					keyValuesArr[i] = null;
					cnt++;
				}
			}

			if (cnt > 0 && cnt == constKeys.length && !silentAccessValidator)
				throw new IWException("Accesso negato [MUNSUBSCRIBE]!", 112009);

			if (cnt > 0 && cnt == constKeys.length)
				return;

			keyValuesArr = constKeys;
		}

		dt.multipleUnsubscribe(keyValuesArr, this);
		// The pull handler drops the same keys as the table.
		listenerPullHandler.multipleUnsubscribe(tableId, keyValuesArr);
	}

	/**
	 *
	 * @param tableId String
	 * @param keyValues Object[]
	 * @throws IWException
	 */
	public void unsubscribe(String tableId, Object[] keyValues) throws IWException {

		if (tableId == null) {
			throw new IWException("tableId may not be null!", 111001);
		}

		if (keyValues == null) {
			throw new IWException("keyValues may not be null!", 111001);
		}


		DataTable dt = null;
		if ((dt = getDataTable(tableId)) == null)
			throw new IWException("Datable not found", 112001);

		if (accessValidator != null) {
			Object[] access = accessValidator.checkAccess(dataStore, dt, keyValues, 'g');
			if (access == null && !silentAccessValidator)
				throw new IWException("Accesso negato [UNSUBSCRIBE]!", 112009);
			if (access == null)
				return;

			keyValues = access;
		}


		// Removal happens in the table and in the pull handler with the same key, as possibly
		// rewritten by the validator.
		dt.unsubscribe(keyValues, this);
		listenerPullHandler.unsubscribe(tableId, keyValues);
	}

	/**
	 * Reports whether the full unsubscribe finished; an IWException becomes false instead of
	 * propagating.
	 */
	public boolean invalidate() {
		try {
			unsubscribe();
			return true;
		} catch (IWException e) {
			return false;
		}
	}

	/**
	 * unsubscribe tutti i tables
	 *
	 * @throws IWException
	 */
	public void unsubscribe() throws IWException {

		// With no store there is nothing to detach from, so only a warning is logged.
		if (dataStore == null) {
			internalLogWarning("DataStore is null. (unsubscribe())");
			return;
		}

		String[] ids = dataStore.getDataTablesIds();
		// Each table is detached on its own: an IWException on one table is logged and the loop
		// goes on with the next.
		for (int i = 0; i < ids.length; i++)
			try {
				dataStore.getDataTable(ids[i]).unsubscribe(this);
			} catch (IWException e) {
				internalLogError(e);
			}

		// The new handler discards the pull positions and keys recorded in the old one, matching
		// the removed push subscriptions.
		listenerPullHandler = new ListenerPullHandler(dataStore);
	}

	/**
	 *
	 * @param tableId String
	 * @param filterParams Object[]
	 * @throws IWException
	 */
	public void subscribeFilter(String tableId, Object[] filterParams) throws IWException {
		if (tableId == null) {
			throw new IWException("tableId may not be null!", 111001);
		}

		if (filterParams == null) {
			throw new IWException("filterParams may not be null!", 111001);
		}

		if (loggingDebug)
			internalLogDebug("ricevuto una richiesta di sottoscrizione FILTER: " + tableId);
		DataTable dt = null;
		if ((dt = getDataTable(tableId)) == null)
			throw new IWException("Datable not found", 112001);

		// Filter subscriptions are checked in mode 'f' and registered only on the table, not in
		// the pull handler.
		if (accessValidator != null) {
			Object[] access = accessValidator.checkAccess(dataStore, dt, filterParams, 'f');
			if (access == null && !silentAccessValidator)
				throw new IWException("Accesso negato [SUBCRIBEFILTER]!", 112009);
			if (access == null)
				return;

			filterParams = access;
		}

		dt.subscribeFilter(filterParams, this);
	}

	/**
	 *
	 * @param tableId String
	 * @param filterParams Object[]
	 * @throws IWException
	 */
	public void unsubscribeFilter(String tableId, Object[] filterParams) throws IWException {
		if (tableId == null) {
			throw new IWException("tableId may not be null!", 111001);
		}

		if (filterParams == null) {
			throw new IWException("filterParams may not be null!", 111001);
		}


		DataTable dt = null;
		if ((dt = getDataTable(tableId)) == null)
			throw new IWException("Datable not found", 112001);

		// Runs the same validation as subscribeFilter, so the same rewrite is applied before
		// removal.
		if (accessValidator != null) {
			Object[] access = accessValidator.checkAccess(dataStore, dt, filterParams, 'f');
			if (access == null && !silentAccessValidator)
				throw new IWException("Accesso negato [UNSUBCRIBEFILTER]!", 112009);
			if (access == null)
				return;

			filterParams = access;
		}

		dt.unsubscribeFilter(filterParams, this);
	}

	/**
	 *
	 * @param tableId String
	 * @param filterId String
	 * @param searchParams Object[]
	 * @throws IWException
	 */
	public void subscribeSearch(String tableId, String filterId, Object[] searchParams) throws IWException {
		if (tableId == null) {
			throw new IWException("tableId may not be null!", 111001);
		}

		if (searchParams == null) {
			throw new IWException("searchParams may not be null!", 111001);
		}

		if (loggingDebug)
			internalLogDebug("ricevuto una richiesta di sottoscrizione SEARCH: " + tableId);

		DataTable dt = null;
		if ((dt = getDataTable(tableId)) == null)
			throw new IWException("Datable not found", 112001);

		// Element 1 of the validator's answer replaces searchParams, so a validator must return
		// the pair in the same {filterId, params} layout. filterId itself is never rewritten.
		if (accessValidator != null) {
			Object[] access = accessValidator.checkAccess(dataStore, dt, new Object[] { filterId, searchParams },
					's');
			if (access == null && !silentAccessValidator)
				throw new IWException("Accesso negato [SUBCRIBESEARCH]!", 112009);
			if (access == null)
				return;

			searchParams = (Object[]) access[1];
		}

		dt.subscribeSearch(filterId, searchParams, this);
	}

	/**
	 *
	 * @param tableId String
	 * @param filterId String
	 * @param searchParams Object[]
	 * @throws IWException
	 */
	public void unsubscribeSearch(String tableId, String filterId, Object[] searchParams) throws IWException {
		if (tableId == null) {
			throw new IWException("tableId may not be null!", 111001);
		}

		if (searchParams == null) {
			throw new IWException("searchParams may not be null!", 111001);
		}

		DataTable dt = null;
		if ((dt = getDataTable(tableId)) == null)
			throw new IWException("Datable not found", 112001);

		// Uses the same pair layout and rewrite as subscribeSearch.
		if (accessValidator != null) {
			Object[] access = accessValidator.checkAccess(dataStore, dt, new Object[] { filterId, searchParams },
					's');
			if (access == null && !silentAccessValidator)
				throw new IWException("Accesso negato [UNSUBCRIBESEARCH]!", 112009);
			if (access == null)
				return;

			searchParams = (Object[]) access[1];
		}

		dt.unsubscribeSearch(filterId, searchParams, this);
	}

	/**
	 * Riceve l'update di alcune colonne di un record e lo pubblica sulla coda.
	 *
	 * @param sender DataTable
	 * @param keyValues Object[]
	 * @param columnsIndex byte[]
	 * @param values Object[]
	 */
	public void update(DataTable sender, Object[] keyValues, byte[] columnsIndex, Object[] values) {
		// Updates are dropped silently while no queue is set or the sender is null.
		if (specializedQueue == null || sender == null) return;

		try {
			// A false validation or a validator error drops the update, and neither case adds to
			// the bad-update count.
			if (updateValidator != null && !updateValidator.validate(sender, keyValues, columnsIndex, values))
				return; // notificato non eseguito
		} catch (IWException e1) {
			internalLogError("Error in updateValidor. ");
			return;
		}

		// Any failure building the DataRow or enqueuing it is caught here and only logged as a
		// warning, because this callback declares no checked exception.
		try {
			DataRow dataRow = new DataRow(sender, keyValues, columnsIndex, values);
			sendDataRow(sender, dataRow);
		} catch (Exception e) {
			if (loggingWarning) {
				internalLogWarning(e);
			}
		}

	}

	/**
	 * Single-column form: the column and the value are wrapped in one-element arrays so the same
	 * DataRow constructor serves both forms.
	 */
	public void update(DataTable sender, Object[] keyValues, byte columnIndex, Object value) {
		if (specializedQueue == null || sender == null) return;

		try {
			if (updateValidator != null && !updateValidator.validate(sender, keyValues, columnIndex, value))
				return; // notificato non eseguito
		} catch (IWException e1) {
			internalLogError("Error in updateValidor. ");
			return;
		}

		try {
			DataRow dataRow = new DataRow(sender, keyValues, new byte[] { columnIndex }, new Object[] { value });
			sendDataRow(sender, dataRow);
		} catch (Exception e) {
			if (loggingWarning) {
				internalLogWarning(e);
			}
		}
	}

	/**
	 *
	 * @param sender DataTable
	 * @param values Object[]
	 */
	public void update(DataTable sender, Object[] values) {

	        // Full-row form: the row values alone build the DataRow; the checks are the same as in
	        // the column forms.
	        if (specializedQueue == null || sender == null) return;

		try {
                        if (updateValidator != null && !updateValidator.validate(sender, values)) return; // notificato non eseguito
                } catch (IWException e1) {
                        internalLogError("Error in updateValidor. ");
                        return;
                }

		try {
                        DataRow dataRow = new DataRow(sender, values);
			sendDataRow(sender, dataRow);
                } catch (Exception e) {
                        if (loggingWarning) {
                                internalLogWarning(e);
                        }
                }

	}

        /**
        *
        * @param sender DataTable
        * @param values Object[]
        */
       public void asyncUpdate(DataTable sender, Object[] values) {

	        // Follows the same steps as update(DataTable, Object[]); nothing here defers the work.
	        if (specializedQueue == null || sender == null) return;

		try {
                        if (updateValidator != null && !updateValidator.validate(sender, values)) return; // notificato non eseguito
                } catch (IWException e1) {
                        internalLogError("Error in updateValidor. ");
                        return;
                }

		try {
                        DataRow dataRow = new DataRow(sender, values);
			sendDataRow(sender, dataRow);
                } catch (Exception e) {
                        if (loggingWarning) {
                                internalLogWarning(e);
                        }
                }

       }

	/**
	 * The queue calls this when it wants data. A call from any other object means this adapter now
	 * belongs to a different queue, so it removes itself from the caller and returns without
	 * pulling. If the caller is not a SpecializedLazyQueue the cast fails, and that is caught and
	 * logged.
	 */
	public void doLazyEnqueue(Object caller) {
		if ((caller != specializedQueue)) {
			// chiamato da una coda diversa da quella attuale: ci si stacca da essa
			internalLogWarning("Removing old Caller  in doLazyEnqueue!" + this + "==>" + caller);

			try {
				((SpecializedLazyQueue) caller).removeLazyEnqueuer(this);
			} catch (Exception e) {
				internalLogError(e);
			}
			return;
		}

		doPullUpdates();

	}

	/**
	 * Walks every table of the store on each call. A table is served only if it is in pull mode,
	 * not paused, and its metadata allows transactional gets.
	 */
	public void doPullUpdates() {
		String[] ids = dataStore.getDataTablesIds();
		DataTable dataTable;
		DataRow[] dataRow;

		for (int i = 0; i < ids.length; i++) {
			try {
				dataTable = dataStore.getDataTable(ids[i]);
				if (dataTable != null && dataTable.isPullMode() && !dataTable.isPaused() && dataTable.getTableMetaData().getTransactionalGetAvailable()) {
					// A null result means there is nothing to send for this table.
					dataRow = listenerPullHandler.getDataTableNextUpdates(ids[i]);
					if (dataRow != null) {
						for (int j = 0; j < dataRow.length; j++)
							try {
								// A failed row is logged and the rest of the batch is still sent.
								sendDataRow(dataTable, dataRow[j]);
							} catch (IWException iwe) {
								internalLogWarning(iwe);
							}
					}
				}
			} catch (IWException iwe) {
				// An error on one table does not stop the other tables.
				internalLogWarning(iwe);
			}
		}
	}

	/**
	 * Static switches shared by all instances and read in sendDataRow: with this one set,
	 * statistics are still counted but no key is built and nothing is enqueued.
	 */
	public static boolean debugNoPublishAndDontCreateDataRow;
	/**
	 * With this one set, sendDataRow returns before anything else, so neither statistics nor
	 * counters change.
	 */
	public static boolean debugNoPublishButCreateDataRow;

	private void sendDataRow(DataTable sender, DataRow dataRow) throws IWException {

		if (debugNoPublishButCreateDataRow)
                	return;
		
		// Only rows with a queue and a sender are counted and sent.
		if (specializedQueue != null && sender != null && dataRow != null) {
			updateStatistics(sender.getTableMetaData().getId());
			
			if (debugNoPublishAndDontCreateDataRow) {
				return;
			}

			String keyString;
			Integer chaneele;
			// The queue key is the table id, an underscore and the key SimpleDataFilter builds
			// from the row's key values, so a table with id T1 gives a key starting with T1_. With
			// merging disabled, null is passed instead.
			if (sender.getTableMetaData() != null &&
			    !sender.getTableMetaData().isMergingDisabled())
				keyString = sender.getTableMetaData().getId() + "_" + SimpleDataFilter.makeKey(dataRow.getKeysValues());
			else 
				keyString = null;

			// The channel is looked up in channelsMap by table id and must be an Integer; a table
			// with no entry is counted as a bad update and dropped.
			if (sender.getTableMetaData() != null && (chaneele = (Integer) channelsMap.get(sender.getTableMetaData().getId())) != null) {
				try {
					specializedQueue.enqueue(this, chaneele.intValue(), keyString, dataRow);
					dataStoreEnqueuedObjectsCount++;
				} catch (Exception e) {
					if (loggingWarning) {
						internalLogWarning(e);
					}
					// An enqueue failure counts as a bad update, removes this listener from every
					// table and resets the pull handler. An IWException from that unsubscribe is
					// passed on to the caller.
					dataStoreBadUpdatesCount++;
					unsubscribe();
				}
			} else {
				dataStoreBadUpdatesCount++;
				if (loggingDebug) {
					internalLogDebug("chiavi o canale non impostati: " + keyString);
				}
			}
		}
	}

	/**
	 * Throws through getDataTable rather than returning null for an unknown id.
	 */
	public TableMetaData getTableMetaData(String dataTableId) throws IWException {
		return getDataTable(dataTableId).getTableMetaData();
	}

	public TableMetaData[] getTableMetaDatas() throws IWException {
		// The result runs parallel to the id array: element i holds the metadata of table ids[i].
		// A null id array gives null and an empty one gives an empty array.
		String ids[] = dataStore.getDataTablesIds();
		if (ids == null)
			return null;
		TableMetaData res[] = new TableMetaData[ids.length];
		for (int i = 0; i < ids.length; i++)
			res[i] = dataStore.getDataTable(ids[i]).getTableMetaData();
		return res;
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	/**
	 * The pull handler is pointed at the same store, so pull and push read from one source.
	 */
	public void setDataStore(DataStore dataStore) {
		this.dataStore = dataStore;
		listenerPullHandler.setDataStore(dataStore);
	}

	/**
	 * Counts rows handed to the queue without an exception.
	 */
	public long getDataStoreEnqueuedObjectsCount() {
		return dataStoreEnqueuedObjectsCount;
	}

	/**
	 * Counts rows dropped for a missing channel or a failed enqueue; validator rejections are not
	 * included.
	 */
	public long getBadUpdatesCount() {
		return dataStoreBadUpdatesCount;
	}

        /**
         * Per-table update counts, mapping table id to Integer, raised for each row that reaches
         * the statistics step of sendDataRow.
         */
        Hashtable stats = new Hashtable();
        private void updateStatistics(String dataTableId) {
		// Counting stops only when both this instance's flag and the static flag are set, because
		// isStatsDisabledOverall joins them with AND.
		if (dataTableId == null || isStatsDisabledOverall()) return;
		Integer msgsNum = (Integer) stats.get(dataTableId);
		// The first row for a table stores 1, and each later row replaces it with the next value,
		// so after three rows the entry holds 3.
		if (msgsNum == null) {
			msgsNum = new Integer(1);
			stats.put(dataTableId, msgsNum);
		}
		else
			stats.put(dataTableId, new Integer(msgsNum.intValue() + 1));
	}

	/**
	 * @return the stats
	 */
	public Dictionary getStats() {
		// Returns the live table, not a copy: the caller sees later counts, and any change it
		// makes affects this adapter.
		return stats;
	}

	
	/**
	 * Nothing is done on this callback; the sent count is kept in sendDataRow.
	 */
	@Override
	public void enqueued(String key) {

	}

	/**
	 * Failures reported back by the queue since the last reset.
	 */
	private int enqueueExceptionsCount = 0;
	
	@Override
	public void enqueueException(String key, Exception e) {
		
		// The logged count is the value before this failure is added.
		if (loggingDebug) {
			internalLogDebug("DataStore2SpecializedQueueAdapter=>ERRORE DI RITORNO VEDDIAMO UN PO': count=" + enqueueExceptionsCount +
					". Time= " + System.currentTimeMillis() + ". Thread= "
     +  Thread.currentThread());
		}
		
		enqueueExceptionsCount++;
		// With a limit of 3, the fourth reported failure detaches the adapter from all tables and
		// resets the count; a limit of 0 or less never triggers this.
		if (maxEnqueuExceptions > 0 && enqueueExceptionsCount > maxEnqueuExceptions) {
			if (loggingWarning) {
				internalLogWarning("DataStore2SpecializedQueueAdapter=>ERRORE DI RITORNO UNSUBSCRIBO TUTTO");	
			}
			
			try {
				unsubscribe();
				// The count is reset only after a successful unsubscribe, so if that throws, the
				// next failure tries again.
				enqueueExceptionsCount = 0;
			} catch (Exception ex) {
				if (loggingError) {
					internalLogError(ex);	
				}
			}
		}
		
	}
        
    /**
     * Per-instance log switches: debug is off by default and the others are on. The internalLog
     * helpers check them, so callers need not check first.
     */
    boolean loggingDebug = false;
    boolean loggingInfo = true;
    boolean loggingWarning = true;
    boolean loggingError = true;

    /**
     * Per-instance half of the statistics switch; see isStatsDisabledOverall.
     */
    boolean statsDisabled;
    /**
     * Static half of the statistics switch, shared by every instance.
     */
    public static boolean allStatsDisabled;

    public boolean isLoggingDebug() {
        return loggingDebug;
    }

    public boolean isLoggingInfo() {
        return loggingInfo;
    }

    public boolean isLoggingWarning() {
        return loggingWarning;
    }

    public boolean isLoggingError() {
        return loggingError;
    }

    public void setLoggingDebug(boolean loggingDebug) {
        this.loggingDebug = loggingDebug;
    }

    public void setLoggingInfo(boolean loggingInfo) {
        this.loggingInfo = loggingInfo;
    }

    public void setLoggingWarning(boolean loggingWarning) {
        this.loggingWarning = loggingWarning;
    }

    public void setLoggingError(boolean loggingError) {
        this.loggingError = loggingError;
    }


    /**
     * Each helper writes to the default LoggingService logger only when its level is enabled.
     */
    protected void internalLogInfo(String logMsg) {
        if (loggingInfo) {
            LoggingService.getDefaultLogger().logInfo(this, logMsg);
        }
    }

    protected void internalLogDebug(String logMsg) {
        if (loggingDebug) {
            LoggingService.getDefaultLogger().logDebug(this, logMsg);
        }
    }

    protected void internalLogWarning(String logMsg) {
        if (loggingWarning) {
            LoggingService.getDefaultLogger().logWarning(this, logMsg);
        }
    }

    protected void internalLogError(String logMsg) {
        if (loggingError) {
            LoggingService.getDefaultLogger().logError(this, logMsg);
        }
    }

    protected void internalLogInfo(Throwable e) {
        if (loggingInfo) {
            LoggingService.getDefaultLogger().logInfo(this, e);
        }
    }

    protected void internalLogDebug(Throwable e) {
        if (loggingDebug) {
            LoggingService.getDefaultLogger().logDebug(this, e);
        }
    }

    protected void internalLogError(Throwable e) {
        if (loggingError) {
            LoggingService.getDefaultLogger().logError(this, e);
        }
    }

    protected void internalLogWarning(Throwable e) {
        if (loggingWarning) {
            LoggingService.getDefaultLogger().logWarning(this, e);
        }
    }
    
    public int getMaxEnqueuExceptions() {
        return maxEnqueuExceptions;
    }

    public void setMaxEnqueuExceptions(int maxEnqueuExceptions) {
        this.maxEnqueuExceptions = maxEnqueuExceptions;
    }

	/**
	 * Takes effect on the next call; null turns off every access check.
	 */
	public void setAccessValidator(AccessValidator accessValidator) {
		this.accessValidator = accessValidator;
	}

	public AccessValidator getAccessValidator() {
		return accessValidator;
	}

	public boolean isSilentAccessValidator() {
		return silentAccessValidator;
	}

	/**
	 * When true, denied requests return null or do nothing instead of throwing 112009; the default
	 * is true. When false, a partially denied multipleSubscribe still throws after subscribing the
	 * allowed keys.
	 */
	public void setSilentAccessValidator(boolean silentAccessValidator) {
		this.silentAccessValidator = silentAccessValidator;
	}

    public boolean isStatsDisabled() {
        return statsDisabled;
    }

    public void setStatsDisabled(boolean statsDisabled) {
        this.statsDisabled = statsDisabled;
    }

    public boolean isAllStatsDisabled() {
        return allStatsDisabled;
    }

    /**
     * Although called on an instance, this sets the static flag and so changes it for every
     * adapter.
     */
    public void setAllStatsDisabled(boolean allStatsDisabled) {
        DataStore2SpecializedQueueAdapter.allStatsDisabled = allStatsDisabled;
    }
    
    /**
     * True only when both flags are set; either one alone leaves statistics on.
     */
    public boolean isStatsDisabledOverall() {
    	return this.statsDisabled && DataStore2SpecializedQueueAdapter.allStatsDisabled;
    }

	public YAUpdateValidator getUpdateValidator() {
		return updateValidator;
	}

	/**
	 * Applied to each pushed update before it is sent; rows pulled in doPullUpdates go to
	 * sendDataRow without this check.
	 */
	public void setUpdateValidator(YAUpdateValidator updateValidator) {
		this.updateValidator = updateValidator;
	}

}
