/*
 * Fans out ticker price updates to view listeners, keeping one list of UpdateListeners per
 * instrument id in listnersMap. Subscribing adds a listener and asks StockPriceHome to start the
 * feed, while unsubscribing stops the feed once an instrument has no listeners left.
 * StockPriceHome calls back through the DataTableListener methods. Each incoming row is turned
 * into a DataI in the Contract data format, cloned, and pushed to every listener of its
 * instrument, and listeners that report themselves invalid are dropped. Listener registration,
 * removal and dispatch are synchronized on this manager.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.city.StockPriceHome;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.DataTranscriber;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.DataTableDataFormatUtil;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.logging.LoggingService;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TickerPriceManager implements DataTableListener {

	private Application application;

	private DataTranscriber priceToStockTR;

	private DataFormat contractDataFormat;
	
	private StockPriceHome stockPriceHome;

	/**
	 * Maps each instrument id to a Vector of its UpdateListeners. Entries are created on the first
	 * add and are never removed from the map, even when their Vector becomes empty.
	 */
	private Hashtable listnersMap = new Hashtable();

	/**
	 * Last DataTable seen by the update overloads. The map, arrMap and keysColsIndex fields below
	 * were derived from it and are rebuilt only when a different table arrives.
	 */
	private DataTable tickerDataTable;

	private int[] map;
	private int[][] arrMap;
	private byte[] keysColsIndex;

	protected TableDataI emptyContracts;

	public TickerPriceManager(Application appl, StockPriceHome stockPriceHome) {
		this.application = appl;
		this.stockPriceHome = stockPriceHome;

		// Resolved once here; it shapes every converted update and supplies the key field index
		// that is passed to listeners.
		contractDataFormat = application.getDataFormat("Contract");

	}

	/**
	 * Guard wrapper that skips invalid listeners and null or empty ids. It swallows any failure
	 * from subscribe and discards the returned record.
	 */
	public synchronized void subscribeStock(String instrumentId, UpdateListener tds) {
		if (tds.isValidListener() && instrumentId != null && instrumentId.length() != 0) {

			try {
				subscribe(instrumentId, tds);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registers the listener and returns a blank 13-field ArrayData tagged 6 as a placeholder
	 * record. It returns null when the listener is invalid or the feed subscription fails. An
	 * invalid listener is logged and never stored, although its instrument still gets an empty
	 * Vector in the map.
	 */
	public synchronized DataI subscribe(String instrumentId, UpdateListener tds) {

		Vector listeners = (Vector) listnersMap.get(instrumentId);

		if (listeners == null) {
			listeners = new Vector();
			listnersMap.put(instrumentId, listeners);
		}
		if (LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(this, "TickerPriceManager subscribe add for item : " + instrumentId + " listener : " + tds);

		if (tds.isValidListener()) {

			listeners.addElement(tds);

			DataI data = null;

			// only the first listener of an instrument opens the ticker subscription
			if (listeners.size() == 1) {
				try {
					
					stockPriceHome.subscribeTicker(instrumentId, this);
					
				} catch (Exception e) {
					e.printStackTrace();
					// Rolls back the add so that a failed subscription leaves no listener behind.
					// The Vector itself stays in the map, now empty, so a later subscribe counts
					// as the first one again.
					listeners.removeElement(tds);
					return null;
				}
			}

			int fieldNum = 13;

			return (data == null ? new ArrayData(6, new Object[fieldNum]) : data);

		} else {
			System.out.println("TickerPriceManager listener invalido ---> " + tds);
		}
		return null;
	}

	/**
	 * Adds the listener to every instrument, then issues one batch feed subscription for the whole
	 * array, regardless of whether each instrument already had listeners. An invalid listener is
	 * not stored by addUpdateListner and also skips the batch call. An empty array skips the call
	 * as well and prints the invalid-listener message.
	 */
	public synchronized void multipleSubscribe(String[] instrumentsId, UpdateListener tds) {
		for (int i = 0; i < instrumentsId.length; i++) {
			addUpdateListner(instrumentsId[i], tds);
		}

		if (LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(this, "TickerPriceManager multipleSubscribe add for #item : " + instrumentsId.length + " listener : " + tds);

		if (tds.isValidListener() && instrumentsId.length > 0) {
			try {
				
				stockPriceHome.multipleSubscribeTicker(instrumentsId, this);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			System.out.println("TickerPriceManager listener invalido ---> " + tds);
		}
	}

	@Override
	public void asyncUpdate(DataTable dataTable, Object[] values) {
		update(dataTable, values);
	}

	/**
	 * Converts a full row. Exceptions are caught and printed here, so a row that fails to convert
	 * does not propagate to the caller.
	 */
	public void update(DataTable dataTable, Object[] values) {
		try {
			// The column maps depend on the table's layout, so they are recomputed only when the
			// callback comes from a different DataTable than the last one.
			if (tickerDataTable == null || tickerDataTable != dataTable) {
				tickerDataTable = dataTable;
				keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
				map = DataTableDataFormatUtil.getDataTable2DataFormatMap(contractDataFormat, dataTable);
				arrMap = DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(contractDataFormat, dataTable);
			}

			DataI data = DataTableDataFormatUtil.convertUpdate2DataI(contractDataFormat, keysColsIndex, map, arrMap, values);
			update(data);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Partial-row variant: only the columns listed in columnsIndex are converted, with their
	 * values, alongside the key values. Unlike the full-row overload, exceptions here reach the
	 * caller.
	 */
	public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
		if (tickerDataTable == null || tickerDataTable != dataTable) {
			tickerDataTable = dataTable;
			keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
			map = DataTableDataFormatUtil.getDataTable2DataFormatMap(contractDataFormat, dataTable);
			arrMap = DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(contractDataFormat, dataTable);
		}

		DataI data = DataTableDataFormatUtil.convertUpdate2DataI(contractDataFormat, keysColsIndex, map, arrMap, keyValues, columnsIndex, values);
		update(data);
	}

	/**
	 * Single-column variant that converts straight from the table and neither reads nor refreshes
	 * the cached column maps.
	 */
	public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
		DataI data = DataTableDataFormatUtil.convertUpdate2DataI(contractDataFormat, dataTable, keyValues, columnIndex, value);
		update(data);
	}

	/**
	 * Dispatches one record to the listeners of its instrument, whose id is taken from field 1.
	 * The record is cloned once, and that same clone goes to every listener together with the
	 * Contract key field index. Records with a null id, or for an instrument with no listeners,
	 * are dropped.
	 */
	public synchronized void update(DataI priceData) {

		try {

			String instrumentId = (String) priceData.getFieldValue(1);

			if (instrumentId != null) {

				Vector listeners = (Vector) listnersMap.get(instrumentId);

				ArrayData stock = (ArrayData) priceData.clone();

				if (listeners != null) {

					// Invalid listeners are collected and removed only after the loop. Removing
					// from the Vector while iterating by index would shift the next listener into
					// the current slot, and that listener would be skipped.
					Vector invalidListeners = null;

					for (int i = 0; i < listeners.size(); i++) {

						UpdateListener tds = (UpdateListener) listeners.elementAt(i);

						if (tds != null) {
							// -1000 marks a listener that is no longer valid
							int error = tds.update(stock, contractDataFormat.getKeyFieldIndex());
							if (error == -1000) {
								if (invalidListeners == null)
									invalidListeners = new Vector();
								invalidListeners.add(tds);
							}
						}
					}

					for (int i = 0; invalidListeners != null && i < invalidListeners.size(); i++) {
						UpdateListener updLis = (UpdateListener) invalidListeners.get(i);

						if (LoggingService.getDefaultLogger().isLoggingError())
							LoggingService.getDefaultLogger().logError(this, "TickerPriceManager Rimuovo un listener invalido ---> " + updLis);

						// Removing a listener here never stops the feed, even if the list becomes
						// empty; only unsubscribe and mulipleUnsubscribe do that.
						removeUpdateListner(instrumentId, updLis);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops one listener without touching the feed subscription. For an unknown instrument this
	 * does nothing.
	 */
	public synchronized void removeUpdateListner(String instrumentId, UpdateListener tds) {

		Vector listeners = (Vector) listnersMap.get(instrumentId);

		if (listeners != null) {
			if (LoggingService.getDefaultLogger().isLoggingDebug())
				LoggingService.getDefaultLogger().logDebug(this, "TickerPriceManager removeListener remove for item : " + instrumentId + " listener : " + tds);
			listeners.remove(tds);
		}
	}

	/**
	 * Unlike subscribe, this never starts the feed. An invalid listener is logged and not stored,
	 * though an empty Vector is still created for the id.
	 */
	public synchronized void addUpdateListner(String instrumentId, UpdateListener tds) {
		Vector listeners = (Vector) listnersMap.get(instrumentId);

		if (listeners == null) {
			listeners = new Vector();
			listnersMap.put(instrumentId, listeners);
		}
		if (LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(this, "TickerPriceManager addUpdateListner add for item : " + instrumentId + " listener : " + tds);

		if (tds.isValidListener()) {
			listeners.addElement(tds);
		} else {
			System.out.println("TickerPriceManager listener invalido ---> " + tds);
		}
	}

	/**
	 * Removes the listener, then stops the feed when no listeners remain. An id that was never
	 * subscribed also triggers unsubscribeTicker, because a missing list is treated as empty.
	 */
	public synchronized void unsubscribe(String instrumentId, UpdateListener tds) {
		Vector listeners = (Vector) listnersMap.get(instrumentId);

		if (listeners != null) {

			listeners.remove(tds);

			if (LoggingService.getDefaultLogger().isLoggingDebug())
				LoggingService.getDefaultLogger().logDebug(this, "TickerPriceManager unsubscribe remove for item : " + instrumentId + " listener : " + tds + " others : " + listeners.size());
		}

		if (listeners == null || listeners.size() == 0) {

			try {

				if (LoggingService.getDefaultLogger().isLoggingDebug())
					LoggingService.getDefaultLogger().logDebug(this, "UNSUBSCRIBE : " + instrumentId);

				stockPriceHome.unsubscribeTicker(instrumentId, this);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Batch counterpart of unsubscribe: instruments left with no listeners are gathered and
	 * stopped in a single call. For example, with A holding [tds, x] and B holding [tds], removing
	 * tds leaves A with x, so only B is sent. Null ids are skipped, and nothing is sent when no
	 * instrument ends up empty.
	 */
	public synchronized void mulipleUnsubscribe(String[] instrumentsId, UpdateListener tds) {

		Vector unsubcribeItems = new Vector();

		for (int i = 0; i < instrumentsId.length; i++) {
			if (instrumentsId[i] != null) {
				Vector listeners = (Vector) listnersMap.get(instrumentsId[i]);

				if (listeners != null) {
					boolean o = listeners.remove(tds);

					if (LoggingService.getDefaultLogger().isLoggingDebug())
						LoggingService.getDefaultLogger().logDebug(this, "TickerPriceManager multipleUnsubscribe remove for item : " + instrumentsId[i] + " RESULT = " + o + " listener" + i + " : " + tds);

				}

				if (listeners == null || listeners.size() == 0) {
					unsubcribeItems.add(instrumentsId[i]);
					if (LoggingService.getDefaultLogger().isLoggingDebug())
						LoggingService.getDefaultLogger().logDebug(this, "UNSUBSCRIBE : " + instrumentsId[i]);
				}
			}
		}

		try {

			if (unsubcribeItems.size() != 0) {
				String[] array = new String[unsubcribeItems.size()];
				unsubcribeItems.copyInto(array);
				
				stockPriceHome.multipleUnsubscribeTicker(array, this);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cached blank contract table, rebuilt whenever the row count changes. Each row is tagged 6
	 * and holds six fields: the first is the row index as an Integer and the rest are null. For
	 * example, numRow 3 gives rows whose first fields are 0, 1 and 2.
	 */
	public TableDataI getEmptyContracts(int numRow) {
		if (emptyContracts == null || emptyContracts.getRowCount() != numRow) {
			ArrayData[] array = new ArrayData[numRow];
			for (int i = 0; i < array.length; i++) {
				array[i] = new ArrayData(6, new Object[] { new Integer(i), null, null, null, null, null });
			}
			emptyContracts = new UpdatableTableData(6, array);
		}
		return emptyContracts;
	}

	/**
	 * Debug dump of every instrument id with its numbered listeners, marking ids whose list is
	 * empty. The counter j only numbers the entries in Hashtable enumeration order, which is
	 * unspecified.
	 */
	public String printUpdateListeners() {
		StringBuffer sb = new StringBuffer("-- TickerPriceManager --\n");

		Enumeration e = listnersMap.keys();

		int j = 0;
		while (e.hasMoreElements()) {
			Object key = e.nextElement();

			sb.append("\t -- (" + j + ")" + key + " --\n");

			Vector listeners = (Vector) listnersMap.get(key);

			if (listeners == null || listeners.size() == 0)
				sb.append("\t\tempty\n");
			else {
				for (int i = 0; i < listeners.size(); i++) {
					sb.append("\t\t(" + i + ") " + listeners.get(i) + "\n");
				}
			}

			j++;

		}

		return sb.toString();
	}

}
