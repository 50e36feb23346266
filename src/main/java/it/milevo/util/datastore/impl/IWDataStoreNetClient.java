/*
 * Keeps a lazily filled map from table id to client table. On the first request for an id, the
 * metadata is fetched from the remote bean through the proxy, and addTable, the only place tables
 * are made, creates the table. The started flag decides whether a new table starts at once, and
 * complete records that every remote table has been fetched. stopDataStore resets both flags and
 * empties the map, so later requests fetch metadata again.
 */
package it.milevo.util.datastore.impl;

import it.milevo.net.app.IWDynamoProxy;
import it.milevo.net.widecomm.WideComm;
import it.milevo.util.ExceptionsConstants;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.TableMetaData;
import it.milevo.util.logging.LoggingService;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Il DataStore lato client: le tabelle sono quelle del DataStore remoto (il componente
 * IWDataStoreNetServer al path remoteServerBeanPath). Ogni tabella e' un IWDataTableNetClient che
 * chiama il server tramite l'IWDynamoProxy e riceve gli aggiornamenti dal WideComm sul canale
 * indicato dall'attributo CHANNEL dei suoi metadati.
 * <p>
 * Una tabella viene caricata la prima volta che la si chiede; fullDataStoreLoading le carica tutte.
 */
public class IWDataStoreNetClient implements DataStore {
	public static final String TABLE_METADATAS_METHOD = "getTableMetaDatas";

	protected IWDynamoProxy iwDynamoProxy;
	protected WideComm wideComm;
	protected String remoteServerBeanPath;

	/** tableId -> IWDataTableNetClient, in loading order. */
	protected Hashtable dataTables = new Hashtable();
	protected boolean started;
	protected boolean complete;

	public IWDataStoreNetClient(IWDynamoProxy iwDynamoProxy, WideComm wideComm, String remoteServerBeanPath) {
		this.iwDynamoProxy = iwDynamoProxy;
		this.wideComm = wideComm;
		this.remoteServerBeanPath = remoteServerBeanPath;
	}

	/**
	 * Returns the table, loading its metadata from the server on first use. Null when the server
	 * has no table of that id.
	 */
	public DataTable getDataTable(String dataTableId) throws IWException {
		// No server call is made for a null or empty id, and the result is the same null returned
		// for an unknown table.
		if (dataTableId == null || dataTableId.length() == 0)
			return null;
		// This lookup is not under the lock, so two callers asking for the same new id may both
		// fetch the metadata; the second check in addTable keeps the first table and returns it to
		// both.
		DataTable dt = (DataTable) dataTables.get(dataTableId);
		if (dt != null)
			return dt;
		TableMetaData tmd;
		try {
			tmd = (TableMetaData) iwDynamoProxy.callRemoteMethod(remoteServerBeanPath,
					IWDataTableNetClient.TABLE_METADATA_BYID_METHOD, new Object[] { dataTableId });
		} catch (IWException e) {
			// the server has no such table: its not-found code comes as is or wrapped by IWDynamoServlet
			Throwable cause = e.getWrappedException();
			// Only the not-found code, found either directly or on the cause, turns into null; any
			// other IWException is rethrown.
			if (e.getCode() == ExceptionsConstants.CODE_DS_DATATABLE_NOT_FOUND
					|| (cause instanceof IWException && ((IWException) cause).getCode() == ExceptionsConstants.CODE_DS_DATATABLE_NOT_FOUND))
				return null;
			throw e;
		}
		return addTable(tmd);
	}

	/**
	 * Creates the client table of the metadata, unless one of that id is already there, and starts
	 * it when the store is started.
	 */
	protected synchronized DataTable addTable(TableMetaData tmd) throws IWException {
		if (tmd == null || tmd.getId() == null)
			return null;
		DataTable dt = (DataTable) dataTables.get(tmd.getId());
		if (dt == null) {
			dt = new IWDataTableNetClient(tmd, iwDynamoProxy, remoteServerBeanPath, wideComm, -1);
			// The table is started before the put, so a table whose start throws is never stored
			// and the next getDataTable tries it again.
			if (started)
				dt.startDataTable();
			dataTables.put(tmd.getId(), dt);
			internalLogDebug("DataTable [" + tmd.getId() + "] caricata");
		}
		return dt;
	}

	/**
	 * Loads every table of the remote store (one getTableMetaDatas call) and marks the store
	 * complete.
	 */
	public void fullDataStoreLoading() throws IWException {
		TableMetaData[] tmds = (TableMetaData[]) iwDynamoProxy.callRemoteMethod(remoteServerBeanPath,
				TABLE_METADATAS_METHOD, new Object[0]);
		// A null array loads nothing but still marks the store complete. If addTable throws for
		// one table, the loop stops and complete stays false.
		for (int i = 0; tmds != null && i < tmds.length; i++)
			addTable(tmds[i]);
		complete = true;
	}

	/**
	 * The ids of all the tables of the remote store: a store not yet fully loaded is loaded first
	 * (on failure, the ids of the tables loaded so far).
	 */
	public String[] getDataTablesIds() {
		// fullDataStoreLoading runs outside this method's lock, and a failed load is only logged,
		// so the ids returned are those of the tables held so far.
		if (!complete) {
			try {
				fullDataStoreLoading();
			} catch (IWException e) {
				LoggingService.getDefaultLogger().logWarning(this, e);
			}
		}
		synchronized (this) {
			// The array is sized and filled under the same lock that addTable takes, so no table
			// can be added between the size call and the enumeration.
			String[] ids = new String[dataTables.size()];
			int i = 0;
			for (Enumeration e = dataTables.keys(); e.hasMoreElements();)
				ids[i++] = (String) e.nextElement();
			return ids;
		}
	}

	/** Starts the tables already loaded; the ones loaded later start as they come. */
	public synchronized void startDataStore() throws IWException {
		// Tables that are already started are skipped, so calling this twice never starts a table
		// twice.
		started = true;
		for (Enumeration e = dataTables.elements(); e.hasMoreElements();) {
			DataTable dt = (DataTable) e.nextElement();
			if (!dt.isStarted())
				dt.startDataTable();
		}
	}

	/** Stops the tables and detaches them from the WideComm. */
	public synchronized void stopDataStore() throws IWException {
		started = false;
		for (Enumeration e = dataTables.elements(); e.hasMoreElements();) {
			// Every table in the map comes from addTable, so this cast always holds.
			IWDataTableNetClient dt = (IWDataTableNetClient) e.nextElement();
			try {
				if (dt.isStarted())
					dt.stopDataTable();
			} catch (IWException iwe) {
				LoggingService.getDefaultLogger().logWarning(this, iwe);
			}
			// This runs even when stopDataTable threw, so a failed stop still leaves no listener
			// on the WideComm.
			wideComm.removeListenerFromAllChannels(dt);
		}
		dataTables.clear();
		complete = false;
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isComplete() {
		return complete;
	}

	protected void internalLogDebug(String msg) {
		if (LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(this, msg);
	}
}
