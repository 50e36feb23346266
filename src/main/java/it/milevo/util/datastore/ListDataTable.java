/*
 * Intercepts every kind of row update and, for each column configured as a list, replaces the
 * incoming value with that column's history array before handing the row on to CachedDataTable.
 * The array is found through the row already stored in liveCache under the key built from the key
 * values. It is shifted in place, so the stored row and the forwarded value share one array.
 * Per-column list lengths are read from table and column attributes on first use, then cached in
 * listsLengthCache.
 */
package it.milevo.util.datastore;

import it.milevo.util.logging.LoggingService;

/**
 * A CachedDataTable whose columns marked with the UPDATEASLIST attribute collect their updates into fixed-length
 * arrays, the newest value first.
 */
public class ListDataTable extends CachedDataTable {

    /**
     * Fallback length for list columns; it is replaced by the DEFAULTLISTSLENGTH attribute when
     * that parses to a positive number.
     */
    private int defaultListsLength = 5;
    /**
     * Per column list length, where zero or less means the column is not a list; it is built once
     * by getListLength.
     */
    int[] listsLengthCache;

    public ListDataTable() {
        super();
    }

    public void asyncUpdate(DataTable dataTable, Object[] values) {
        update_listdt_0(dataTable, values, true);
    }

    public void update(DataTable dataTable, Object[] values) {
        update_listdt_0(dataTable, values, false);
    }

    /**
     * Key values are taken from the key columns of the full row. The caller's values array is
     * changed in place, with list columns replaced by their arrays, before it is passed up.
     */
    private void update_listdt_0(DataTable dataTable, Object[] values, boolean async) {
        byte[] keysIndex = getTableMetaData().getDataTableKeysIndex();
        Object[] keyValues = new Object[keysIndex.length];
        for (byte i = 0; i < keysIndex.length; i++) {
            keyValues[i] = values[keysIndex[i]];
        }
        String key = SimpleDataFilter.makeKey(keyValues);
        for (int i = 0; i < values.length; i++) {
            // Key columns always have length zero, so they come back null and keep their scalar
            // value.
            Object[] list = putIntoList(key, i, values[i]);
            if (list != null) {
                values[i] = list;
            }
        }
        if (async) {
            super.asyncUpdate(dataTable, values);
        } else {
            super.update(dataTable, values);
        }
    }

    public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
        String key = SimpleDataFilter.makeKey(keyValues);
        // An update whose key cannot be built is dropped without reaching the parent table.
        if (key == null) {
            return;
        }
        for (int i = 0; i < values.length; i++) {
            // The list length is looked up by the real column index, not by the position in
            // values.
            Object[] list = putIntoList(key, columnsIndex[i], values[i]);
            if (list != null) {
                values[i] = list;
            }
        }
        super.update(dataTable, keyValues, columnsIndex, values);
    }

    public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
        String key = SimpleDataFilter.makeKey(keyValues);
        if (key == null) {
            return;
        }
        Object[] list = putIntoList(key, columnIndex, value);
        if (list != null) {
            super.update(dataTable, keyValues, columnIndex, list);
        } else {
            super.update(dataTable, keyValues, columnIndex, value);
        }
    }

    private Object[] putIntoList(String key, int columnIndex, Object value) {
        return putIntoList(key, columnIndex, value, false);
    }

    /**
     * Returns null for non-list columns. Otherwise it returns the stored row's array with the new
     * value shifted in, or a new array when the row or its array is absent. Example, length 3:
     * [a,b,c] receiving d becomes [d,a,b]. With onlyIfNull true, an existing array is returned
     * unchanged.
     */
    private Object[] putIntoList(String key, int columnIndex, Object value, boolean onlyIfNull) {
        if (getListLength(columnIndex) <= 0) {
            return null;
        }
        Object[] list = null;
        InternalDataRow row = (InternalDataRow) liveCache.get(key);
        if (row != null) {
            Object obj = row.getRowValues()[columnIndex];
            if (obj != null && obj.getClass().isArray()) {
                list = (Object[]) obj;
            }
        }
        if (list == null) {
            list = new Object[getListLength(columnIndex)];
            list[0] = value;
        } else if (!onlyIfNull) {
            // The array is the same object held by the cached row, so the shift is locked on it
            // and readers of the row see the new value at once.
            synchronized (list) {
                for (int i = list.length - 1; i > 0; i--) {
                    list[i] = list[i - 1];
                }
                list[0] = value;
            }
        }
        return list;
    }

    /**
     * The first call builds the whole cache; later calls only index into it, so attribute changes
     * made afterwards are not seen.
     */
    int getListLength(int columnIndex) {
        if (listsLengthCache == null) {
            String defaultListsLengthStr = (String) getTableMetaData().getAttribute("DEFAULTLISTSLENGTH");
            if (defaultListsLengthStr != null) {
                try {
                    defaultListsLength = Integer.parseInt(defaultListsLengthStr);
                } catch (NumberFormatException nfre) {
                    LoggingService.getDefaultLogger().logError(this, nfre);
                }
                // An unparsable attribute leaves the previous value in place, and anything not
                // positive falls back to 5.
                if (defaultListsLength <= 0) {
                    defaultListsLength = 5;
                }
            } else {
                defaultListsLength = 5;
            }
            LoggingService.getDefaultLogger().logInfo(this,
                    "Setting default list length to: [" + defaultListsLength + "] for " + getTableMetaData().getId());
            listsLengthCache = new int[getTableMetaData().getColumnsCount()];
            ColumnMetaData[] colMDs = getTableMetaData().getColumnsMetaData();
            for (int i = 0; i < listsLengthCache.length; i++) {
                String updateAsList = (String) colMDs[i].getAttribute("UPDATEASLIST");
                // Only non-key columns whose UPDATEASLIST is true, 1 or yes (trimmed, any case)
                // become lists.
                if (updateAsList != null && !colMDs[i].isKey()) {
                    updateAsList = updateAsList.trim().toLowerCase();
                    if (updateAsList.equals("true") || updateAsList.equals("1") || updateAsList.equals("yes")) {
                        String listLengthStr = (String) colMDs[i].getAttribute("LISTLENGTH");
                        if (listLengthStr != null) {
                            try {
                                int value = Integer.parseInt(listLengthStr);
                                // A parsed LISTLENGTH of zero or less is stored as is, which makes
                                // putIntoList treat the column as a plain value.
                                listsLengthCache[i] = value;
                                LoggingService.getDefaultLogger().logDebug(this,
                                        "ColumnIndex [" + i + "] of " + getTableMetaData().getId() + " is a list of " + value);
                            } catch (NumberFormatException nfre) {
                                listsLengthCache[i] = defaultListsLength;
                                LoggingService.getDefaultLogger().logError(this, nfre);
                            }
                        } else {
                            listsLengthCache[i] = defaultListsLength;
                        }
                    }
                }
            }
        }
        return listsLengthCache[columnIndex];
    }

    public int[] getListsLengthCache() {
        return listsLengthCache;
    }
}
