/*
 * Turns order-book updates arriving from a DataTable into per-instrument book tables and pushes
 * them to registered BookUpdateListener instances. Callers register a listener per instrument id
 * in listnersMap, and subscribe forwards the subscription to forexInfoHome, which calls back the
 * update methods with raw rows. Each raw update is converted to a flat DataI in the Book10 format
 * using column maps cached for the last DataTable seen. When the manager queue is enabled, the
 * record is added to an UpdatesConsumer built with this manager as its worker; otherwise
 * update(DataI) runs at once. update(DataI) expands the 121-field record into a 20-row table and
 * hands it to every listener of that instrument.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.city.ForexInfoHome;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.BookUpdateListener;
import it.milevo.app.redux.util.DataTableDataFormatUtil;
import it.milevo.app.redux.util.UpdatesConsumer;
import it.milevo.app.redux.util.UpdatesWorker;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ForexBookManager implements DataTableListener, UpdatesWorker {

    protected Application application;
    protected ForexInfoHome forexInfoHome;

    public ArrayTableData emptyBook10;
    public ArrayData zeroBook10;

    protected DataFormat book10DataFormat;
    protected DataFormat bookRowDataFormat;

    /**
     * Maps instrument id to its listeners. No method of this class removes a key, so an id whose
     * listeners are all gone stays mapped to an empty vector.
     */
    protected Hashtable<String, Vector<BookUpdateListener>> listnersMap = new Hashtable<String, Vector<BookUpdateListener>>();

    /**
     * These four fields cache the column mapping for the last DataTable that delivered an update.
     * They are rebuilt whenever a different table instance arrives.
     */
    private DataTable book10DataTable;
    private int[] map;
    private int[][] arrMap;
    private byte[] keysColsIndex;

    /**
     * Created only when enableQueue is true at construction; with the queue disabled both stay
     * null and updates are delivered on the caller's thread.
     */
    protected UpdatesConsumer consumer;
    protected Thread threadConsumer;
    protected boolean enableQueue = true;

    public ForexBookManager(Application app, ForexInfoHome forexInfoHome) {
        this.application = app;
        this.forexInfoHome = forexInfoHome;
        book10DataFormat = this.application.getDataFormat("Book10");
        bookRowDataFormat = this.application.getDataFormat("BookRow");

        new ArrayData(3, new Object[14]);

        // 121 slots: field 0 holds the instrument id, followed by 20 levels of 6 fields each (the
        // layout convertBook20ToBookRow reads). Here even field 0 is set to zero.
        Object[] emptyData = new Object[(10 * 6 * 2) + 1];
        for (int i = 0; i < emptyData.length; i++) {
            emptyData[i] = new Double(0);
        }
        zeroBook10 = new ArrayData(18, emptyData);

        // Placeholder rows for the shared empty book: each row carries its level number i+1 in the
        // second, ninth and tenth positions, the same places convertBook20ToBookRow puts rowLevel.
        Object[][] emptyRows = new Object[20][8];
        for (int i = 0; i < emptyRows.length; i++) {
            emptyRows[i] = new Object[]{null, new Long(i + 1), null, null, null, null, null, null, new Long(i + 1), new Long(i + 1)};
        }

        emptyBook10 = new UpdatableTableData(3, emptyRows);

        // Read once, so changing the application setting later neither starts nor stops the
        // consumer thread.
        enableQueue = application.isEnableManagerQueue();

        if (enableQueue) {
            consumer = new UpdatesConsumer(this, book10DataFormat.getKeyFieldIndex(), 10000);
            threadConsumer = new Thread(consumer);
            threadConsumer.start();
        }
    }

    /**
     * The first listener for an id is stored without an isValidListener check. A later, different
     * listener is refused with a null return if it is not valid. A listener already in the list
     * passes straight through, and forexInfoHome.subscribeBook is called again on every accepted
     * call, including repeats.
     */
    public synchronized TableDataI subscribe(String instrumentId, BookUpdateListener tds) {

        Vector<BookUpdateListener> listeners = listnersMap.get(instrumentId);
        if (listeners == null) {
            listeners = new Vector<BookUpdateListener>();
            listeners.addElement(tds);
            listnersMap.put(instrumentId, listeners);
        } else if (!listeners.contains(tds)) {
            // aggiungo solo se valido
            if (!tds.isValidListener()) {
                return null;
            }
            listeners.addElement(tds);
        }

        TableDataI data = null;
        int fieldNum = 14;
        // An empty id gets a fresh blank 20-row table with 14 fields per row and no upstream
        // subscription.
        if (instrumentId == null || instrumentId.length() == 0) {
            data = new UpdatableTableData(3, new Object[20][fieldNum]);
        } else {
            try {
                forexInfoHome.subscribeBook(instrumentId, this);
                data = emptyBook10;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If subscribeBook throws, the listener stays registered and the shared empty book is
        // still returned.
        return data == null ? emptyBook10 : data;
    }

    /**
     * The upstream subscription is dropped only when the id has no listener list at all or the
     * removal left it empty. Other listeners on the same id keep it alive.
     */
    public synchronized void unsubscribe(String instrumentId, BookUpdateListener tds) {

        Vector listeners = listnersMap.get(instrumentId);
        if (listeners != null) {
            listeners.remove(tds);
        }
        if (listeners == null || listeners.size() == 0) {
            try {
                forexInfoHome.unsubscribe(instrumentId, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same registration rules as subscribe, except that an invalid extra listener is skipped
     * silently instead of aborting. The whole array goes upstream in one call, including ids
     * already subscribed.
     */
    public synchronized void multipleSubscribe(String[] instrumentIds, BookUpdateListener tds) {

        for (int i = 0; instrumentIds != null && i < instrumentIds.length; i++) {
            Vector<BookUpdateListener> listeners = listnersMap.get(instrumentIds[i]);
            if (listeners == null) {
                listeners = new Vector<BookUpdateListener>();
                listeners.addElement(tds);
                listnersMap.put(instrumentIds[i], listeners);
            } else if (!listeners.contains(tds) && tds.isValidListener()) {
                listeners.addElement(tds);
            }
        }
        try {
            forexInfoHome.multipleSubscribe(instrumentIds, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the ids whose listener list is unknown or has just become empty, skipping null
     * entries. It then unsubscribes them one by one, so an exception on one id stops the rest.
     */
    public synchronized void multipleUnsubscribe(String[] instrumentIds, BookUpdateListener tds) {
        Vector<String> unsubcribeItems = new Vector<String>();

        for (int i = 0; instrumentIds != null && i < instrumentIds.length; i++) {

            if (instrumentIds[i] == null) {
                continue;
            }

            Vector listeners = listnersMap.get(instrumentIds[i]);
            if (listeners != null) {
                listeners.remove(tds);
            }
            if (listeners == null || listeners.size() == 0) {
                unsubcribeItems.add(instrumentIds[i]);
            }
        }
        try {
            if (unsubcribeItems.size() != 0) {
                String[] array = new String[unsubcribeItems.size()];
                unsubcribeItems.copyInto(array);
                for (int i = 0; i < array.length; i++) {
                    forexInfoHome.unsubscribe(array[i], this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void asyncUpdate(DataTable dataTable, Object[] values) {
        // Runs the same conversion path as update, on the caller's thread.
        update(dataTable, values);
    }

    public void update(DataTable dataTable, Object[] values) {

        // The cache is refreshed only on a change of table instance. If a single table changes its
        // columns, the old maps stay in use.
        if (book10DataTable == null || book10DataTable != dataTable) {
            book10DataTable = dataTable;
            keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
            map = DataTableDataFormatUtil.getDataTable2DataFormatMap(book10DataFormat, dataTable);
            arrMap = DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(book10DataFormat, dataTable);
        }

        DataI data = DataTableDataFormatUtil.convertUpdate2DataI(book10DataFormat, keysColsIndex, map, arrMap, values);

        boolean found = false;
        // Field 0 is the id, so only fields 1-120 are scanned. If none of them is set, a new
        // zero-filled book is sent instead, so listeners see every level at zero.
        for (int i = 0; i < (10 * 6 * 2) + 1 && !found; i++) {
            if (i != 0 && data.getFieldValue(i) != null) {
                found = true;
            }
        }

        if (found) {
            if (enableQueue) {
                consumer.add(data);
                threadConsumer.interrupt();
            } else {
                update(data);
            }
        } else {
            // A new zero-filled instance is built for every empty update, with field 0 set to
            // the id.
            Object[] zeroValues = new Object[(10 * 6 * 2) + 1];
            for (int i = 1; i < zeroValues.length; i++) {
                zeroValues[i] = new Double(0);
            }
            // The id is copied into the zero record so that update(DataI) can still route it to
            // the right listeners.
            zeroValues[0] = data.getFieldValue(0);
            ArrayData zeroData = new ArrayData(18, zeroValues);
            if (enableQueue) {
                consumer.add(zeroData);
                threadConsumer.interrupt();
            } else {
                update(zeroData);
            }
        }
    }

    /**
     * Partial update carrying explicit key values and column indexes. Unlike the full-row variant
     * it is queued or delivered as is, with no check for an empty book.
     */
    public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
        if (book10DataTable == null || book10DataTable != dataTable) {
            book10DataTable = dataTable;
            keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
            map = DataTableDataFormatUtil.getDataTable2DataFormatMap(book10DataFormat, dataTable);
            arrMap = DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(book10DataFormat, dataTable);
        }

        DataI data = DataTableDataFormatUtil.convertUpdate2DataI(book10DataFormat, keysColsIndex, map, arrMap, keyValues, columnsIndex, values);
        if (enableQueue) {
            consumer.add(data);
            threadConsumer.interrupt();
        } else {
            update(data);
        }
    }

    public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
        // This variant converts straight from the DataTable and neither reads nor refreshes the
        // cached maps.
        DataI data = DataTableDataFormatUtil.convertUpdate2DataI(book10DataFormat, dataTable, keyValues, columnIndex, value);
        if (enableQueue) {
            consumer.add(data);
            threadConsumer.interrupt();
        } else {
            update(data);
        }
    }

    @Override
    public synchronized void update(DataI data) {
        String instrumentId = (String) data.getFieldValue(0);
        if (instrumentId != null) {
            TableDataI bookData = null;
            Vector<BookUpdateListener> listeners = listnersMap.get(instrumentId);
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    BookUpdateListener tds = (BookUpdateListener) listeners.elementAt(i);
                    if (bookData == null) {
                        bookData = convertBook20ToBookRow(data);
                    }
                    tds.update(bookData);
                }
            }
        }
    }

    /**
     * Not synchronized, and it forwards the given table unchanged to the listeners registered
     * under key. No conversion takes place.
     */
    public void update(UpdatableTableData data, Object key) {

        Vector<BookUpdateListener> listeners = listnersMap.get(key);
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                BookUpdateListener tds = (BookUpdateListener) listeners.elementAt(i);
                tds.update(data);
            }
        }
    }

    /**
     * Each of the 20 rows takes 6 consecutive fields starting at 1, plus the id and its 1-based
     * level. For example, row index 2 has level 3 and reads fields 13 to 18, because j has
     * advanced by 6 twice from 1. A null input yields the shared empty book rather than a new
     * table.
     */
    public TableDataI convertBook20ToBookRow(DataI data) {
        if (data == null) {
            return emptyBook10;
        }
        String instrumentId = data.getFieldValue(0).toString();
        int nid = 3;
        Long rowLevel;

        ArrayData[] dataNew = new ArrayData[10 * 2];

        int j = 1;
        for (int i = 0; i < dataNew.length; i++) {
            rowLevel = new Long(i + 1);
            dataNew[i] = (ArrayData) new ArrayData(nid, new Object[]{instrumentId, rowLevel, data.getFieldValue(j), data.getFieldValue(j + 1), data.getFieldValue(j + 2),
                data.getFieldValue(j + 3), data.getFieldValue(j + 4), data.getFieldValue(j + 5), rowLevel, rowLevel}).clone();
            j += 6;
        }
        ArrayTableData bookData = new UpdatableTableData(3, dataNew);
        return bookData;
    }

    /**
     * Debug dump of the consumer queue size and of every registered id with its listeners, one per
     * line, or "empty" for ids with no listeners left.
     */
    public String printForexBookListeners() {
        StringBuffer sb = new StringBuffer("-- ForexBookManager  -- size : " + listnersMap.size() + "\n");
        if (enableQueue) {
            sb.append("**** Consumer size = " + consumer.size() + " ****\n");
        } else {
            sb.append("**** Consumer disable  ****\n");
        }
        Enumeration e = listnersMap.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            sb.append("\t -- " + key + " --\n");
            Vector listeners = listnersMap.get(key);
            if (listeners != null && listeners.size() != 0) {
                for (int i = 0; i < listeners.size(); i++) {
                    sb.append("\t\t(" + i + ") " + listeners.get(i) + "\n");
                }
            } else {
                sb.append("\t\tempty\n");
            }
        }
        return sb.toString();
    }

}
