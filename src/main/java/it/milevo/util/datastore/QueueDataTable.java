/*
 * Piped table that can buffer the updates coming from the wrapped table in a queue instead of
 * passing them on at once. While queueing is enabled, each update is packed into a DataRow and
 * enqueued on channel 0. Keyed updates carry an id built from their key values, and async updates
 * carry none. The queue's writeObject callback later unpacks each row and calls the matching
 * superclass update. The queue is started before the wrapped table and stopped before it, and the
 * remaining methods expose the queue's settings and counters.
 */
package it.milevo.util.datastore;

import it.milevo.util.IWException;
import it.milevo.util.SpecializedQueueImpl;

public class QueueDataTable extends PipedDataTable {

	/**
	 * Off by default, so updates pass straight to the superclass until setQueueingEnabled(true) is
	 * called.
	 */
	boolean queueingEnabled = false;

	/**
	 * Consumer side of the queue: rows are written out through the PipedDataTable update methods,
	 * bypassing this class's overrides so that they are not enqueued a second time.
	 */
	SpecializedQueueImpl queue = new SpecializedQueueImpl(this.getId()) {

		public void writeObject(int channel,Object object) {
			DataRow row = null;
			row = (DataRow)object;
			// The shape of the row picks the call: a null columns index means a full row, sync or
			// async; a single index such as {3} with values {v} becomes a one-column update of
			// column 3 with v; anything longer becomes a multi-column update.
			if( row.getColumnsIndex() == null) {
				if (row.isAsync())
					QueueDataTable.super.asyncUpdate(row.getDataTable(), row.getValues());
				else
					QueueDataTable.super.update(row.getDataTable(), row.getValues());
			} else if (row.getColumnsIndex().length == 1)
				QueueDataTable.super.update(row.getDataTable(),row.getKeysValues(), row.getColumnsIndex()[0], row.getValues()[0]);
			else
				QueueDataTable.super.update(row.getDataTable(),row.getKeysValues(), row.getColumnsIndex(), row.getValues());
		}

		// Every object is written on channel 0 whatever the channels say; a failure on one object
		// is logged and does not stop the rest.
		public void writeObject(int[] channels,Object[] objects) {
			if (objects == null)
				return;
			for (int i = 0; i < objects.length; i++)
				try {
					this.writeObject(0, objects[i]);
				} catch (Throwable th) {
					QueueDataTable.this.internalLogError(th);
				}
		}

		public void checkPublishing() {
		}
	};

	public void update(DataTable dataTable, Object[] values) {
		// Updates that arrive while the table is stopped are dropped, whether queueing is on or
		// not.
		if (!this.isStarted())
			return;
		if (this.queueingEnabled) {
			DataRow dataRow = null;
			try {
				dataRow = new DataRow(dataTable, values);
				// The queue id comes from the key values, for example keys {"EUR", 5} give
				// "0_EUR_1_5_".
				String id = SimpleDataFilter.makeKey(dataRow.getKeysValues());
				this.queue.enqueue(0, id, dataRow);
			} catch (Exception ex) {
				// A failed enqueue is only logged, so the update is lost and the caller is not
				// told.
				this.internalLogError(ex);
			}
		} else
			super.update(dataTable, values);
	}

	public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
		if (!this.isStarted())
			return;
		if (this.queueingEnabled) {
			DataRow dataRow = null;
			try {
				dataRow = new DataRow(dataTable, keyValues, columnsIndex, values);
				String id = SimpleDataFilter.makeKey(keyValues);
				this.queue.enqueue(0, id, dataRow);
			} catch (Exception ex) {
				this.internalLogError(ex);
			}
		} else
			super.update(dataTable, keyValues, columnsIndex, values);
	}

	public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
		if (!this.isStarted())
			return;
		if (this.queueingEnabled) {
			DataRow dataRow = null;
			try {
				dataRow = new DataRow(dataTable, keyValues, new byte[] {columnIndex}, new Object[] {value});
				String id = SimpleDataFilter.makeKey(keyValues);
				this.queue.enqueue(0, id, dataRow);
			} catch (Exception ex) {
				this.internalLogError(ex);
			}

		} else
			super.update(dataTable, keyValues, columnIndex, value);
	}

	public void asyncUpdate(DataTable dataTable, Object[] values) {
		if (!this.isStarted())
			return;
		if (this.queueingEnabled) {
			DataRow dataRow = null;
			try {
				dataRow = new DataRow(dataTable, values, true);
				// Async rows are enqueued without an id, unlike the keyed updates.
				this.queue.enqueue(0, dataRow);
			} catch (Exception ex) {
				this.internalLogError(ex);
			}
		} else
			super.asyncUpdate(dataTable, values);
	}

	public void beforeStartDataTable() throws IWException {
		this.queue.start();
		// The queue was built with the id known at construction, so the current id is applied
		// again here.
		this.queue.setQueueId(this.getId());
		// The queue is already running before the superclass starts the wrapped table.
		super.beforeStartDataTable();
	}

	public void afterStopDataTable() throws IWException {
		// The queue stops before the wrapped table does.
		this.queue.stop();
		super.afterStopDataTable();
	}


	/**
	 * @return Returns the queueingEnabled.
	 */
	public boolean isQueueingEnabled() {
		return queueingEnabled;
	}

	/**
	 * Abilita/Disabilita il queueing sui dati
	 * @param queueingEnabled The queueingEnabled to set.
	 */
	public void setQueueingEnabled(boolean queueingEnabled) {
		this.queueingEnabled = queueingEnabled;
	}

	/**
	 * Restituisce il publishInterval della coda
	 * @return the queue.getPublishInterval()
	 */
	public long getPublishInterval() {
		return this.queue.getPublishInterval();
	}

	/**
	 * Setta il publishInterval della coda
	 * @param publishInterval The queue.publishInterval to set.
	 */
	public void setPublishInterval(long publishInterval) {
		this.queue.setPublishInterval(publishInterval);
	}

	public void setMaxQueueSize(int maxQueueSize) {
		this.queue.setMaxQueueSize(maxQueueSize);
	}

	public long getMaxQueueSize() {
		return this.queue.getMaxQueueSize();
	}

	public void setDefaultSendRetry(int defaultSendRetry) {
		this.queue.setDefaultSendRetry(defaultSendRetry);
	}

	public int getDefaultSendRetry() {
		return this.queue.getDefaultSendRetry();
	}

	public long getFirstQueueSize() {
		return this.queue.getFirstQueueSize();
	}

	public long getSeconfQueueSize() {
		return this.queue.getSecondQueueSize();
	}

	public long getPublishingErrorsCount() {
		return this.queue.getPublishingErrorsCount();
	}

	public long getEnqueuedObjectsCount() {
		return this.queue.getEnqueuedObjectsCount();
	}

	public long getEnqueueExceptionsCount() {
		return this.queue.getEnqueueExceptionsCount();
	}

	public long getWrittenMessagesCount() {
		return this.queue.getWrittenMessagesCount();
	}

	public long getWrittenObjectsCount() {
		return this.queue.getWrittenObjectsCount();
	}

	public long getMergedObjectsCount() {
		return this.queue.getMergedObjectsCount();
	}

}
