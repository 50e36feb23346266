/*
 * Lets a client poll for row changes instead of receiving pushed updates. Subscriptions are kept
 * per table id in dataStoreCache, each mapping a string built from the key values to a Row that
 * remembers the values last handed out. getDataTableNextUpdates asks every subscribed Row of a
 * table for its changes. The first poll after subscribing yields the full row, and later polls
 * yield only the columns whose value object changed.
 */
package it.milevo.util.datastore;

import it.milevo.util.DataTools;
import it.milevo.util.HashMapDictionary;
import it.milevo.util.IWException;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListenerPullHandler {
    DataStore dataStore;
    /**
     * Maps a table id to a map of row id to Row.
     */
    Map dataStoreCache = new HashMapDictionary();

    public ListenerPullHandler() {
        super();
    }

    public ListenerPullHandler(DataStore dataStore) {
        super();
        this.dataStore = dataStore;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public void setDataStore(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    public void subscribe(String tableId, Object[] keyValues) throws IWException {
        if (tableId == null || (keyValues == null || keyValues.length == 0)) {
            return;
        }
        DataTable dataTable = dataStore.getDataTable(tableId);
        Map tableCache = (Map) dataStoreCache.get(tableId);
        if (tableCache == null) {
            tableCache = new HashMapDictionary();
            dataStoreCache.put(tableId, tableCache);
        }
        String rowId = DataTools.arrayToString(keyValues);
        synchronized (tableCache) {
            // Subscribing again to the same key replaces the Row, so its next poll returns the
            // full row again.
            tableCache.put(rowId, new Row(dataTable, rowId, keyValues));
        }
    }

    public void unsubscribe(String tableId, Object[] keyValues) throws IWException {
        if (tableId == null || (keyValues == null || keyValues.length == 0)) {
            return;
        }
        Map tableCache = (Map) dataStoreCache.get(tableId);
        if (tableCache == null) {
            return;
        }
        String rowId = DataTools.arrayToString(keyValues);
        synchronized (tableCache) {
            // Unsubscribing a key that was never subscribed has no effect.
            tableCache.remove(rowId);
        }
    }

    public void multipleSubscribe(String tableId, Object[][] keyValuesArr) throws IWException {
        if (tableId == null || (keyValuesArr == null || keyValuesArr.length == 0)) {
            return;
        }
        for (int i = 0; i < keyValuesArr.length; i++) {
            subscribe(tableId, keyValuesArr[i]);
        }
    }

    public void multipleUnsubscribe(String tableId, Object[][] keyValuesArr) throws IWException {
        if (tableId == null || (keyValuesArr == null || keyValuesArr.length == 0)) {
            return;
        }
        for (int i = 0; i < keyValuesArr.length; i++) {
            unsubscribe(tableId, keyValuesArr[i]);
        }
    }

    /**
     * Returns null for a null id, an unknown table or a table without subscriptions; otherwise it
     * returns one entry per Row that has news, which may be none. The table map stays locked while
     * polling, so subscribe and unsubscribe on that table wait.
     */
    public DataRow[] getDataTableNextUpdates(String tableId) throws IWException {
        if (tableId == null) {
            return null;
        }
        Map tableCache = (Map) dataStoreCache.get(tableId);
        if (tableCache == null || tableCache.size() == 0) {
            return null;
        }
        synchronized (tableCache) {
            List rows = new ArrayList(tableCache.size());
            Iterator iterator = tableCache.values().iterator();
            while (iterator.hasNext()) {
                DataRow row = ((Row) iterator.next()).getNextUpdates();
                if (row != null) {
                    rows.add(row);
                }
            }
            return (DataRow[]) rows.toArray(new DataRow[rows.size()]);
        }
    }

    class Row {
        DataTable dataTable;
        CachedDataTable cDataTable;
        String rowId;
        Object[] keyValues;
        Object[] values;
        /**
         * Last values read from the CachedDataTable, reused across polls until a re-read is
         * triggered.
         */
        private Object[] rowValues;

        public Row(DataTable dataTable, String rowId, Object[] keyValues) {
            super();
            this.dataTable = dataTable;
            if (dataTable != null && dataTable instanceof CachedDataTable)
                this.cDataTable = (CachedDataTable) dataTable;
            this.keyValues = keyValues;
            this.rowId = rowId;
        }

        /**
         * Compared with the underlying table's start time to decide whether rowValues must be read
         * again.
         */
        long dtTime = -1;

        public DataRow getNextUpdates() throws IWException {
            Object[] val = null;
            // The cached path is used only when the cached table wraps an underlying table;
            // otherwise, or when it returns nothing, the row is read from dataTable.
            if (cDataTable != null && cDataTable.getDataTable() != null) {
                if (rowValues == null || dtTime != cDataTable.getDataTable().getStartTime()) {
                    rowValues = cDataTable.get(keyValues);
                }
                val = rowValues;
            }
            if (val == null) {
                val = dataTable.get(keyValues);
            }
            if (val == null) {
                return null;
            }
            // On the first successful poll the values are copied into a private array sized to the
            // column count, and the whole row is returned.
            if (values == null) {
                values = new Object[dataTable.getTableMetaData().getColumnsCount()];
                for (int i = 0; i < val.length; i++) {
                    values[i] = val[i];
                }
                return new DataRow(dataTable, values);
            }
            byte updateLen = 0;
            boolean[] toUpdate = new boolean[values.length];
            for (int i = 0; i < val.length; i++) {
                // Changes are detected by reference, so an equal but distinct object counts as
                // changed. Example: stored [k,1,2] and read [k,1,x] with x a new object give index
                // {2} and value {x}.
                if (val[i] != values[i]) {
                    values[i] = val[i];
                    toUpdate[i] = true;
                    updateLen++;
                }
            }
            // Nothing changed since the last poll, so the row is left out of the result.
            if (updateLen == 0) {
                return null;
            }
            byte[] updatesIndex = new byte[updateLen];
            Object[] updatesValues = new Object[updateLen];
            int k = 0;
            for (byte i = 0; i < values.length; i++) {
                if (toUpdate[i]) {
                    updatesValues[k] = values[i];
                    updatesIndex[k++] = i;
                }
            }
            return new DataRow(dataTable, keyValues, updatesIndex, updatesValues);
        }

        public String toString() {
            return rowId;
        }
    }

    public Dictionary getDataStoreCache() {
        // Exposes the live map of subscriptions per table, not a copy.
        return (HashMapDictionary) dataStoreCache;
    }
}
