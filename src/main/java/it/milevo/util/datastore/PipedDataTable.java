/*
 * Wraps another DataTable and forwards reads, searches and subscriptions to it, passing itself as
 * the listener so the wrapped table's notifications reach this instance. Starting this table
 * starts the wrapped one and adopts its data filters, and stopping it stops the wrapped one. Every
 * read first checks the transactional flags of this table's metadata, then checks that the table
 * is started. The metadata is a cached clone of the wrapped table's metadata, with the wrapped
 * table's id appended to a Vector under PIPED_DATATABLES_IDS, so a chain of piped tables records
 * one id per hop.
 */
package it.milevo.util.datastore;

import it.milevo.util.IWException;

import java.util.Hashtable;
import java.util.Vector;

public class PipedDataTable extends DataTableImpl {

	/**
	 * The wrapped table that all work is forwarded to; it may stay null until the constructor or
	 * setDataTable supplies it, and starting fails while it is null.
	 */
	DataTable	dataTable;

	/**
	 * Attribute key under which the metadata keeps the Vector of ids of the tables this metadata
	 * was piped from.
	 */
	final public String		PIPED_DATATABLES_IDS = "PIPED_DATATABLES_IDS";


	public PipedDataTable() {
	}

	public PipedDataTable(DataTable dataTable) {
		super();
		this.dataTable = dataTable;

	}

	/**
	 * Fails with code 112000 or 112003 when there is nothing usable to wrap, then starts the
	 * wrapped table before this table finishes starting.
	 */
	protected void beforeStartDataTable() throws IWException {
		if (this.dataTable == null)
			throw new IWException(" No wrapped DataTable", 112000);
		else if (this.dataTable.getTableMetaData() == null)
			throw new IWException(" DataTable has no MetaData", 112003);
		this.dataTable.startDataTable();
		// Only DataTableImpl exposes dataFilters, so other wrapped types leave this table's own
		// filters in place; otherwise both tables share the same filter objects.
		if(this.dataTable instanceof DataTableImpl)
			this.dataFilters = ((DataTableImpl)this.dataTable).dataFilters;
	}

	public void afterStopDataTable() throws IWException {
		if (this.dataTable != null)
			this.dataTable.stopDataTable();
	}

	/**
	 * @return Returns the dataTable.
	 */
	public DataTable getDataTable() {
		return dataTable;
	}
	/**
	 * @param dataTable The dataTable to set.
	 */
	public void setDataTable(DataTable dataTable) {
		this.dataTable = dataTable;
	}

	public Object[] get(Object[] keyValues) throws IWException {
		// The metadata flag is checked before the started state, so a disallowed get fails with
		// 112006 even when the table is stopped; a null wrapped table yields null.
		if (!getTableMetaData().getTransactionalGetAvailable())
			throw new IWException("Transactional get not allowed!", 112006);
		if (!this.isStarted())
			throw new IWException("PipedDataTable not started!", 112007);
		return (this.dataTable == null) ? null : this.dataTable.get(keyValues);
	}

	public Object[] get(Object[] keyValues, byte[] columnsIndex) throws IWException {
		if (!getTableMetaData().getTransactionalGetAvailable())
			throw new IWException("Transactional get not allowed!", 112006);
		if (!this.isStarted())
			throw new IWException("PipedDataTable not started!", 112007);
		return (this.dataTable == null) ? null : this.dataTable.get(keyValues, columnsIndex);
	}

	public Object[][] multipleGet(Object[][] keysValuesArr) throws IWException {
		if (!getTableMetaData().getTransactionalGetAvailable())
			throw new IWException("Transactional get not allowed!", 112006);
		if (!this.isStarted())
			throw new IWException("PipedDataTable not started!", 112007);
		return (this.dataTable == null) ? (Object[][])null : this.dataTable.multipleGet(keysValuesArr);
	}

	public Object[][] filter(Object[] filterValues) throws IWException {
		if (!getTableMetaData().getTransactionalFilterAvailable())
			throw new IWException("Transactional filter not allowed!", 112006);
		if (!this.isStarted())
			throw new IWException("PipedDataTable not started!", 112007);
		return (this.dataTable == null) ? (Object[][])null : this.dataTable.filter(filterValues);
	}

	public Object[][] search(String filterId,Object[] filterValues) throws IWException {
		// Search is governed by the same transactional-filter flag as filter.
		if (!getTableMetaData().getTransactionalFilterAvailable())
			throw new IWException("Transactional search not allowed!", 112006);
		if (!this.isStarted())
			throw new IWException("PipedDataTable not started!", 112007);
		return (this.dataTable == null) ? (Object[][])null : this.dataTable.search(filterId, filterValues);
	}


	public void refreshAllSubscriptions() throws IWException {
		this.dataTable.refreshAllSubscriptions();
	}


	/**
	 * Null batches are ignored; otherwise this table registers itself on the wrapped table as the
	 * subscriber for the given keys.
	 */
	protected void onMultipleSubscribe(Object[][] keysValuesArr) throws IWException {
		if (this.isLoggingDebug())
			this.internalLogDebug("=====================>PipedDataTable.onMultipleSubscribe( [" + makeKey(keysValuesArr) + "])") ;
		if (keysValuesArr == null)
			return;
		this.dataTable.multipleSubscribe(keysValuesArr, this);
	}

	protected void onMultipleUnsubscribe(Object[][] keysValuesArr) throws IWException {
		if (this.isLoggingDebug())
			this.internalLogDebug("=====================>PipedDataTable.onMultipleUnsubscribe( " + SimpleDataFilter.makeKey(keysValuesArr) + ")") ;
		if (keysValuesArr == null)
			return;
		this.dataTable.multipleUnsubscribe(keysValuesArr, this);
	}

	/**
	 * Same pattern as the batch hooks: a null argument does nothing, otherwise the call is
	 * forwarded with this table as the listener.
	 */
	protected void onSubscribe(Object[] keyValues) throws IWException {
		if (keyValues == null)
			return;
		this.dataTable.subscribe(keyValues, this);
	}

	protected void onUnsubscribe(Object[] keyValues) throws IWException {
		if (this.isLoggingDebug())
			this.internalLogDebug("PipedDataTable.onUnsubscribe(...)") ;
		if (keyValues == null)
			return;
		this.dataTable.unsubscribe(keyValues, this);
	}

	protected void onSubscribeSearch(String filterId, Object[] keyValues) throws IWException {
		if (keyValues == null)
			return;
		this.dataTable.subscribeSearch(filterId, keyValues, this);
	}

	protected void onUnsubscribeSearch(String filterId, Object[] keyValues) throws IWException {
		if (keyValues == null)
			return;
		this.dataTable.unsubscribeSearch(filterId, keyValues, this);
	}

	protected void onSubscribeFilter(Object[] filterValues) throws IWException {
		if (filterValues == null)
			return;
		this.dataTable.subscribeFilter(filterValues, this);
	}

	protected void onUnsubscribeFilter(Object[] filterValues) throws IWException {
		if (filterValues == null)
			return;
		this.dataTable.unsubscribeFilter(filterValues, this);
	}

	/**
	 * Lazily built copy of the wrapped table's metadata; once it is set it is returned as is, so a
	 * later setDataTable does not refresh it.
	 */
	TableMetaData tableMetaData = null;

	public TableMetaData getTableMetaData() {
		if((this.tableMetaData == null)&&(this.dataTable != null))
		{
			TableMetaData dummy = this.dataTable.getTableMetaData();
			if(dummy != null)
			{
				dummy= (TableMetaData)dummy.clone();
				this.tableMetaData = dummy;
				if(dummy.attributes == null)
					dummy.attributes = new Hashtable();
				Vector pipedDataStoresId=null;
				// If the wrapped metadata already lists ["X"], this copy gets a cloned Vector
				// ["X", id of the wrapped table], which leaves the wrapped metadata's own Vector
				// unchanged.
				if((pipedDataStoresId=(Vector)dummy.attributes.get(PIPED_DATATABLES_IDS))==null)
					dummy.attributes.put(PIPED_DATATABLES_IDS, pipedDataStoresId= new Vector());
				else
					dummy.attributes.put(PIPED_DATATABLES_IDS, pipedDataStoresId= (Vector) pipedDataStoresId.clone());

				pipedDataStoresId.addElement(this.dataTable.getTableMetaData().getId());

			}
		// When the wrapped table has no metadata yet, null is returned and nothing is cached, so
		// the next call tries again.
		return dummy;
		}
		else return this.tableMetaData;
	}


	/**
	 * Delegates only to a wrapped DataTableImpl and otherwise returns null.
	 */
	public String getDescription() {
		if(this.dataTable!=null && this.dataTable instanceof DataTableImpl)
		{
			return ((DataTableImpl)this.dataTable).getDescription();
		}
		return null;
	}

}
