/*
 * Fans out 5-level book updates for each instrument to registered BookUpdateListeners. subscribe
 * and the multiple variants record listeners in listnersMap and ask BookHome to subscribe this
 * manager to the BOOK5 table; BookHome is unsubscribed only when an instrument's last listener
 * goes. Incoming DataTable callbacks are converted to a DataI in the Book format, using column
 * maps cached for the last table seen. update(DataI) then delivers the result: ONE_ROW listeners
 * receive the DataI itself, the others a 5-row BookRow table built once per update.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.city.BookHome;
import it.milevo.app.redux.application.data.BookDataFormatConstant;
import it.milevo.app.redux.application.data.BookRowDataFormatConstant;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.BookUpdateListener;
import it.milevo.app.redux.util.DataTableDataFormatUtil;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Book a 5 livelli (DataTable "BOOK5"): tiene i listener di ogni instrumentId, converte gli
 * aggiornamenti nel DataFormat "Book" e li consegna. I listener di tipo 3 (ONE_ROW) ricevono il
 * DataI del book, gli altri la tabella di 5 righe BookRow. Stessa struttura di
 * BookAllLevelsManager, che serve i book a 20 livelli.
 */
public class BookManager implements DataTableListener {

	protected static final int LEVELS = 5;
	protected static final int BOOK_ROW_NID = BookRowDataFormatConstant.NID;

	protected Application application;
	protected BookHome bookHome;
	protected DataFormat bookDataFormat;
	/**
	 * Shared placeholder that subscribe returns before any data arrives: 5 BookRow rows holding
	 * only the level value, 1 to 5, at the same positions convertBookToBookRows fills with it.
	 */
	protected ArrayTableData emptyBook;

	/**
	 * Listeners by instrumentId. A vector may stay in the map after its last listener is removed,
	 * and removeListener treats that empty vector like a missing one.
	 */
	protected Hashtable<String, Vector<BookUpdateListener>> listnersMap = new Hashtable<String, Vector<BookUpdateListener>>();
	/**
	 * Last DataTable seen and its column maps, cached by prepareMaps and rebuilt only when a
	 * different table object arrives.
	 */
	private DataTable bookDataTable;
	private int[] map;
	private int[][] arrMap;
	private byte[] keysColsIndex;

	public BookManager(Application app, BookHome bookHome) {
		this.application = app;
		this.bookHome = bookHome;
		this.bookDataFormat = application.getDataFormat("Book");
		Object[][] emptyRows = new Object[LEVELS][];
		for (int i = 0; i < LEVELS; i++) {
			emptyRows[i] = new Object[] {null, Long.valueOf(i + 1), null, null, null, null, null, null,
					Long.valueOf(i + 1), Long.valueOf(i + 1)};
		}
		emptyBook = new UpdatableTableData(BOOK_ROW_NID, emptyRows);
	}

	public synchronized TableDataI subscribe(String instrumentId, BookUpdateListener tds) {
		// A refused listener yields null. A null or empty id still returns the placeholder but
		// subscribes nothing on BookHome.
		if (!addListener(instrumentId, tds))
			return null;
		if (instrumentId == null || instrumentId.length() == 0)
			return emptyBook;
		// Failures from BookHome are only printed, so the caller still gets the placeholder and
		// its listener stays registered.
		try {
			bookHome.subscribe(instrumentId, this, bookHome.BOOK5_TABLE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return emptyBook;
	}

	public synchronized void unsubscribe(String instrumentId, BookUpdateListener tds) {
		// BookHome is unsubscribed only when no listener remains for the instrument, so when one
		// of several listeners leaves, the others keep receiving updates.
		if (removeListener(instrumentId, tds)) {
			try {
				bookHome.unsubscribe(instrumentId, this, bookHome.BOOK5_TABLE_NAME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void multipleSubscribe(String[] instrumentIds, BookUpdateListener tds) {
		// The results of addListener are not checked, and BookHome receives the whole array,
		// including ids that already had listeners.
		for (int i = 0; instrumentIds != null && i < instrumentIds.length; i++)
			addListener(instrumentIds[i], tds);
		try {
			bookHome.multipleSubscribe(instrumentIds, this, bookHome.BOOK5_TABLE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void multipleUnsubscribe(String[] instrumentIds, BookUpdateListener tds) {
		for (int i = 0; instrumentIds != null && i < instrumentIds.length; i++) {
			// Null ids are skipped; each id is unsubscribed on its own, once its listener list is
			// empty.
			if (instrumentIds[i] != null && removeListener(instrumentIds[i], tds)) {
				try {
					bookHome.unsubscribe(instrumentIds[i], this, bookHome.BOOK5_TABLE_NAME);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Falso se il listener non e' valido e non era gia' registrato. */
	protected boolean addListener(String instrumentId, BookUpdateListener tds) {
		// A null id is accepted without recording anything.
		if (instrumentId == null)
			return true;
		Vector<BookUpdateListener> listeners = listnersMap.get(instrumentId);
		if (listeners == null) {
			listeners = new Vector<BookUpdateListener>();
			listnersMap.put(instrumentId, listeners);
		}
		// Duplicates are ignored. isValidListener is consulted only when the instrument already
		// has other listeners, so the first listener for an instrument is always accepted.
		if (!listeners.contains(tds)) {
			if (!listeners.isEmpty() && !tds.isValidListener())
				return false;
			listeners.addElement(tds);
		}
		return true;
	}

	/** Vero se per l'instrumentId non resta nessun listener. */
	protected boolean removeListener(String instrumentId, BookUpdateListener tds) {
		Vector<BookUpdateListener> listeners = listnersMap.get(instrumentId);
		if (listeners != null)
			listeners.remove(tds);
		// Also true for an instrument that was never subscribed, so unsubscribing an unknown id
		// still calls BookHome.
		return listeners == null || listeners.isEmpty();
	}

	/**
	 * Asynchronous updates take the same path as synchronous ones.
	 */
	public void asyncUpdate(DataTable dataTable, Object[] values) {
		update(dataTable, values);
	}

	public void update(DataTable dataTable, Object[] values) {
		// The maps must match this table before conversion; both full-row and partial updates read
		// them.
		prepareMaps(dataTable);
		update(DataTableDataFormatUtil.convertUpdate2DataI(bookDataFormat, keysColsIndex, map, arrMap, values));
	}

	public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
		prepareMaps(dataTable);
		update(DataTableDataFormatUtil.convertUpdate2DataI(bookDataFormat, keysColsIndex, map, arrMap, keyValues,
				columnsIndex, values));
	}

	public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
		// The single-column form passes the table itself to the converter and does not use the
		// cached maps.
		update(DataTableDataFormatUtil.convertUpdate2DataI(bookDataFormat, dataTable, keyValues, columnIndex, value));
	}

	private void prepareMaps(DataTable dataTable) {
		// Tables are compared by identity, so a new table object rebuilds the maps even if it has
		// the same structure.
		if (bookDataTable != dataTable) {
			bookDataTable = dataTable;
			keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
			map = DataTableDataFormatUtil.getDataTable2DataFormatMap(bookDataFormat, dataTable);
			arrMap = DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(bookDataFormat, dataTable);
		}
	}

	public synchronized void update(DataI data) {
		String instrumentId = (String) data.getFieldValue(BookDataFormatConstant.INSTRUMENT_ID_INDEX);
		// Updates with no instrument id, or for an instrument with no listeners, are dropped.
		Vector<BookUpdateListener> listeners = instrumentId != null ? listnersMap.get(instrumentId) : null;
		TableDataI bookData = null;
		for (int i = 0; listeners != null && i < listeners.size(); i++) {
			BookUpdateListener tds = listeners.elementAt(i);
			if (tds.getSubscribeType() == BookUpdateListener.ONE_ROW) {
				tds.update(data, 0);
			} else {
				// The row table is built lazily and shared by all non-ONE_ROW listeners of this
				// update; it is never built if every listener is ONE_ROW.
				if (bookData == null)
					bookData = convertBookToBookRows(data);
				tds.update(bookData);
			}
		}
	}

	/**
	 * Book (chiave + 5 livelli di 6 valori: quantita', prezzo e numero in denaro e in lettera) in
	 * 5 righe BookRow.
	 */
	public TableDataI convertBookToBookRows(DataI data) {
		// Unlike update(DataI), a null instrument id here throws NullPointerException.
		String instrumentId = data.getFieldValue(BookDataFormatConstant.INSTRUMENT_ID_INDEX).toString();
		ArrayData[] rows = new ArrayData[LEVELS];
		// Field 0 is the key, so level i starts at field 1 + 6i: level 1 reads fields 1 to 6, and
		// level 5 reads fields 25 to 30.
		for (int i = 0, j = 1; i < LEVELS; i++, j += 6) {
			Long level = Long.valueOf(i + 1);
			rows[i] = new ArrayData(BOOK_ROW_NID, new Object[] {instrumentId, level, data.getFieldValue(j),
					data.getFieldValue(j + 1), data.getFieldValue(j + 2), data.getFieldValue(j + 3),
					data.getFieldValue(j + 4), data.getFieldValue(j + 5), level, level});
		}
		return new UpdatableTableData(BOOK_ROW_NID, rows);
	}
}
