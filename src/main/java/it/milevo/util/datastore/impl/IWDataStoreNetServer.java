/*
 * Serves the global DataStore to client sessions in two ways: it installs a channelsMap that
 * resolves each table's channel lazily, and it registers itself as a lazy enqueuer on the
 * session's WideComm queue. setDataStore also makes sure the shared store is started once, by
 * whichever session comes first.
 */
package it.milevo.util.datastore.impl;

import it.milevo.net.widecomm.app.WideCommDynamoHttpServer;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.DataStore2SpecializedQueueAdapter;
import it.milevo.util.datastore.DataTable;

import java.util.Hashtable;

/**
 * Il componente di sessione che espone il DataStore ai client (IWDataStoreNetClient) tramite
 * IWDynamoServlet: get, search, filter e le sottoscrizioni sulle tabelle del DataStore globale, i
 * cui aggiornamenti vanno sulla coda WideComm della sessione (WideCommDynamoHttpServer).
 * <p>
 * Il canale di ogni tabella e' l'attributo CHANNEL dei suoi metadati, lo stesso che legge
 * IWDataTableNetClient sul client.
 */
public class IWDataStoreNetServer extends DataStore2SpecializedQueueAdapter {

	public IWDataStoreNetServer() {
		super();
		// On a miss the map fills itself from the table's CHANNEL attribute, trimmed and parsed: "
		// 12 " gives Integer 12, which is kept for later lookups.
		channelsMap = new Hashtable() {
			public synchronized Object get(Object tableId) {
				Object channel = super.get(tableId);
				if (channel == null && tableId != null && dataStore != null) {
					try {
						DataTable dt = dataStore.getDataTable((String) tableId);
						Object attr = dt == null || dt.getTableMetaData() == null ? null : dt.getTableMetaData().getAttribute("CHANNEL");
						if (attr != null) {
							channel = Integer.valueOf(attr.toString().trim());
							// Only a parsed channel is cached. A missing table, a missing
							// attribute or an invalid number returns null, and the lookup is tried
							// again next time.
							put(tableId, channel);
						}
					} catch (IWException e) {
						internalLogWarning(e);
					} catch (NumberFormatException e) {
						internalLogWarning("Invalid CHANNEL for table " + tableId + ": " + e.getMessage());
					}
				}
				return channel;
			}
		};
	}

	/**
	 * The global DataStore, started by the first session that serves it: nothing else starts its tables on the
	 * host. A table that fails to start is logged and the others still start.
	 */
	public void setDataStore(DataStore dataStore) {
		super.setDataStore(dataStore);
		// Locking on the store object itself means two sessions setting the same store cannot both
		// start it. A null store throws NullPointerException here, after the superclass call has
		// run.
		synchronized (dataStore) {
			if (!dataStore.isStarted()) {
				try {
					dataStore.startDataStore();
				} catch (IWException e) {
					internalLogError(e);
				}
			}
		}
	}

	/**
	 * The session's WideComm queue: updates are enqueued on it, and it calls back for the tables in
	 * pull mode.
	 */
	public void setWideCommDynamoHttpServer(WideCommDynamoHttpServer wideCommDynamoHttpServer) throws Exception {
		// The old queue is detached only when it differs from the new one; passing the same queue
		// again skips the removal and calls addLazyEnqueuer once more.
		if (specializedQueue != null && specializedQueue != wideCommDynamoHttpServer)
			specializedQueue.removeLazyEnqueuer(this);
		specializedQueue = wideCommDynamoHttpServer;
		if (wideCommDynamoHttpServer != null)
			wideCommDynamoHttpServer.addLazyEnqueuer(this);
	}
}
