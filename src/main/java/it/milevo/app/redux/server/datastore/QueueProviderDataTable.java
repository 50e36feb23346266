/*
 * Feeds rows pushed by a generic data provider into a data table, and turns table subscribe and
 * unsubscribe calls into provider subscriptions. beforeStartDataTable registers the table as a
 * provider callback. onSubscribeFilter and onUnsubscribeFilter build a subject string from the
 * search parameters through checkParams and pass it to the provider. onData takes each incoming
 * HashMap, optionally stamps two timestamp columns, splits it into key values and non-key column
 * values, and calls update. The insert/update settings decide which non-key columns go into each
 * update.
 */
package it.milevo.app.redux.server.datastore;

import it.milevo.app.redux.server.util.ServerUtil;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.IWException;
import it.milevo.util.datastore.ColumnMetaData;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class QueueProviderDataTable extends DataProviderDataTable {

	/**
	 * Key under which beforeStartDataTable registers this table with genericDataProvider; it is
	 * read only at start, so it must be set before the table starts.
	 */
	private String genericDataProviderCallbackIKey;

	/**
	 * Column of each incoming map that onData reads to choose between a full row and a partial
	 * update; see onData.
	 */
	private String insertUpdateKey;

	private String insertValue;

	private String updateValue;

	/**
	 * When set, onData writes the current time in milliseconds, as a string, into this column of
	 * every incoming map.
	 */
	private String insertTimestamp1;

	/**
	 * When set, onData writes "-1" into this column of every incoming map.
	 */
	private String insertTimestamp2;

	@Override
	protected void beforeStartDataTable() throws IWException {
		super.beforeStartDataTable();
		genericDataProvider.addGenericDataProviderCallbackI(genericDataProviderCallbackIKey, this);
	}

	public void setGenericDataProviderCallbackIKey(String IN_genericDataProviderCallbackIKey) {
		genericDataProviderCallbackIKey = IN_genericDataProviderCallbackIKey;
	}

	public String getGenericDataProviderCallbackIKey() {
		return genericDataProviderCallbackIKey;
	}

	public String getInsertUpdateKey() {
		return insertUpdateKey;
	}

	public void setInsertUpdateKey(String IN_insertUpdateKey) {
		this.insertUpdateKey = IN_insertUpdateKey;
	}

	public String getInsertValue() {
		return insertValue;
	}

	public void setInsertValue(String IN_insertValue) {
		this.insertValue = IN_insertValue;
	}

	public String getUpdateValue() {
		return updateValue;
	}

	public void setUpdateValue(String IN_updateValue) {
		this.updateValue = IN_updateValue;
	}

	public String getInsertTimestamp1() {
		return insertTimestamp1;
	}

	public void setInsertTimestamp1(String insertTimestamp1) {
		this.insertTimestamp1 = insertTimestamp1;
	}

	public String getInsertTimestamp2() {
		return insertTimestamp2;
	}

	public void setInsertTimestamp2(String insertTimestamp2) {
		this.insertTimestamp2 = insertTimestamp2;
	}

	/**
	 * Text that checkParams adds after the joined parameters; the default empty string adds
	 * nothing.
	 */
	private String commonAppendKey = "";

	public String getCommonAppendKey() {
		return commonAppendKey;
	}

	public void setCommonAppendKey(String IN_commonAppendKey) {
		commonAppendKey = IN_commonAppendKey;
	}

	/**
	 * Text that checkParams puts before the joined parameters; the default empty string adds
	 * nothing.
	 */
	private String commonPrependKey = "";

	public String getCommonPrependKey() {
		return commonPrependKey;
	}

	public void setCommonPrependKey(String IN_commonPrependKey) {
		commonPrependKey = IN_commonPrependKey;
	}

	/**
	 * Stop marker: checkParams joins parameters only up to, and not including, the first one equal
	 * to this value.
	 */
	public String lastKey = "*";

	public String getLastKey() {
		return lastKey;
	}

	public void setLastKey(String IN_key) {
		this.lastKey = IN_key;
	}

	/**
	 * Builds the provider subject by joining the parameters with no separator between them.
	 * Example: prepend "Q.", append "", params {"A","B","*"} with lastKey "*" gives "Q.AB". Fails
	 * with code 111001 on null or when there are more parameters than table keys.
	 */
	protected String checkParams(Object[] searchParams) throws IWException {
		String idm = "QueueProviderDataTable.checkParams(Object[]) - ";
		if (isLoggingDebug()) {
			MilevoLog.logDebug(this,
					idm + " params are " + ServerUtil.parseObject(searchParams));
		}
		if (searchParams == null) {
			MilevoLog.logError(this, idm + "Subscribe parameters are null!");
			throw new IWException(idm + "Subscribe parameters are null!", 111001);
		}
		if (searchParams.length > getTableMetaData().getDataTableKeysIndex().length) {
			MilevoLog.logError(this, idm + "Too many input parameters. The max number accepted is "
					+ getTableMetaData().getDataTableKeysIndex().length);
			throw new IWException(idm + "Too many input parameters. The max number accepted is "
					+ getTableMetaData().getDataTableKeysIndex().length, 111001);
		}

		String subject = commonPrependKey;
		// Each parameter must be a String, since it is cast for the lastKey comparison.
		for (int cont = 0; (cont < searchParams.length) && !(((String)searchParams[cont]).equals(lastKey)); cont++) {
			subject += searchParams[cont];
		}
		return subject + commonAppendKey;
	}

	public void onSubscribeFilter(Object[] searchParams) throws IWException {
		String idm = "QueueProviderDataTable.onSubscribeFilter(Object[]) - ";
		MilevoLog.logDebug(this, idm + ServerUtil.parseObject(searchParams));
		// IWExceptions from checkParams or the provider pass through unchanged; any other failure
		// is logged and wrapped with code 111000.
		try {
			genericDataProvider.subscribe(checkParams((Object[]) searchParams), null);
		}
		catch (IWException ex) {
			throw ex;
		}
		catch (Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}

	public void onUnsubscribeFilter(Object[] searchParams) throws IWException {
		String idm = "QueueProviderDataTable.onUnsubscribeFilter(Object[]) - ";
		if (isLoggingDebug()) {
			MilevoLog.logDebug(this,
					idm + " params are " + ServerUtil.parseObject(searchParams));
		}
		try {
			genericDataProvider.unsubscribe(checkParams((Object[]) searchParams));
		}
		catch (IWException ex) {
			throw ex;
		}
		catch (Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}

	/**
	 * Runs for each message from the provider; a failure inside is logged and the message is
	 * dropped, so no exception reaches the caller.
	 */
	@Override
	public void onData(Object value) {
		String idm = "QueueProviderDataTable.onData(Object) - ";
		if (isLoggingDebug()) {
			MilevoLog.logDebug(this,
					idm + " param is " + ServerUtil.nvl(value, "null"));
		}
		try {
			if (value == null) {
				MilevoLog.logError(this,
						idm + "Calling onData methods with null object");
				return;
			}

			if (value instanceof HashMap) {
				HashMap hValue = (HashMap) value;

				// These puts change the caller's map itself, so the stamped columns are also seen
				// by anything else holding that map.
				if (insertTimestamp1 != null) {
					hValue.put(insertTimestamp1, "" + System.currentTimeMillis());
				}
				if (insertTimestamp2 != null) {
					hValue.put(insertTimestamp2, "-1");
				}

				ColumnMetaData[] cmd = getTableMetaData().getColumnsMetaData();

				byte[] keysIndex = getTableMetaData().getDataTableKeysIndex();
				Object[] keyValues = new Object[keysIndex.length];

				// Key values come from the map in key-index order, looked up by each key column's
				// id; a missing key gives a null entry.
				for (int cont = 0; cont < keysIndex.length; cont++) {

					keyValues[cont] = hValue.get(cmd[keysIndex[cont]].getId());
				}

				ArrayList result = new ArrayList();
				ArrayList alColumnsIndex = new ArrayList();

				// A null type value, or one equal to insertValue, sends every non-key column,
				// nulls included. A value equal to updateValue sends only non-key columns holding
				// a non-empty string, so with columns {price:"10", qty:""} only price is updated.
				// Any other value also sends every non-key column.
				if (!(hValue.get(insertUpdateKey) == null) &&
						!((String) hValue.get(insertUpdateKey)).equals(insertValue)) {

					if (((String) hValue.get(insertUpdateKey)).equals(updateValue)) {
						// on update only the non-empty columns are sent
						for (byte cont = 0; cont < cmd.length; cont++) {
							if (!cmd[cont].isKey()) {
								if (!(hValue.get(cmd[cont].getId()) == null) &&
										!((String) hValue.get(cmd[cont].getId())).equals("")) {
									result.add(hValue.get(cmd[cont].getId()));
									alColumnsIndex.add(new Byte(cont));
								}
							}
						}
					}
					else {
						for (byte cont = 0; cont < cmd.length; cont++) {
							if (!cmd[cont].isKey()) {
								result.add(hValue.get(cmd[cont].getId()));
								alColumnsIndex.add(new Byte(cont));
							}
						}
					}
				}
				else {
					for (byte cont = 0; cont < cmd.length; cont++) {
						if (!cmd[cont].isKey()) {
							result.add(hValue.get(cmd[cont].getId()));
							alColumnsIndex.add(new Byte(cont));
						}
					}
				}
				// The collected column positions are turned into the byte array that update
				// expects, in the same order as the values in result.
				byte[] columnsIndex = new byte[alColumnsIndex.size()];
				for (int x = 0; x < alColumnsIndex.size(); x++)

					columnsIndex[x] = ((Byte) alColumnsIndex.get(x)).byteValue();

				// Keys and values are both mapped through mapObjectArrayToDataTable with their
				// column indexes before update is called.
				update(this, super.mapObjectArrayToDataTable(keyValues, keysIndex), columnsIndex,
						super.mapObjectArrayToDataTable(result.toArray(), columnsIndex));

			}
			else {
				MilevoLog.logError(this,
						idm + "Waiting an HashMap param, but find " + value.getClass().getName());
			}
		}
		catch (Exception ex) {
			MilevoLog.logError(this, ex);
		}
	}

}
