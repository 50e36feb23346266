/*
 * Holds the current values of one table row, indexed by column, and merges three kinds of incoming
 * data into them: ordinary updates, async updates and history fills. Per-column update counters
 * and the colsToUpdate tally decide when the row counts as ready. History flags let values
 * supplied by history be overwritten by async data, and let the next ordinary or async update wipe
 * them. The compareUpdate methods diff incoming values against the stored ones, so callers can
 * keep only the changed columns.
 */
package it.milevo.util.datastore;

import it.milevo.util.logging.LoggingService;

public class InternalDataRow implements HistoryDataTableListener {
    /**
     * Current value of each column, sized to the table's column count; a full update replaces the
     * whole array reference.
     */
    private Object[] receivingObject;
    private DataTable dataTable;
    private DataTableImpl dataTableImpl;
    /**
     * Per column, how many updates it has received; key columns start at one because the
     * constructor fills them.
     */
    private int[] receivedOk;
    /**
     * True for a column whose current value came from a history update and has not been
     * overwritten since.
     */
    private boolean[] receivedHistory;
    /**
     * Number of columns still waiting for their first update; isReady treats zero or less as
     * complete.
     */
    int colsToUpdate = 0;
    long lastUpdateTime = 0;
    private Object[] keysValues;
    /**
     * Columns that an async update may overwrite even when they already hold a value; it stays
     * null unless the table is a CachedDataTable.
     */
    private boolean[] asyncUpdatableIndex;

    /**
     * @return the number of updates received by each column
     */
    public int[] getUpdatesCount() {
        // Returns the live counter array, so callers see later increments.
        return receivedOk;
    }

    public boolean[] getHistoryFlag() {
        return receivedHistory;
    }

    /**
     * Set once history-supplied values have been purged; an async history fill resets it so the
     * next ordinary or async update purges again.
     */
    public boolean historyCleared = false;
    public static byte UPDATE_TYPE_UPDATE = 0;
    public static byte UPDATE_TYPE_ASYNC = 1;
    public static byte UPDATE_TYPE_HISTORY = 2;

    /**
     * Only the key columns are filled here, so a new row is not ready until every other column has
     * received an update or makeReady is called.
     */
    public InternalDataRow(DataTable dataTable, Object[] keysValues) {
        super();
        this.dataTable = dataTable;
        this.keysValues = keysValues;
        if (dataTable instanceof DataTableImpl) {
            this.dataTableImpl = (DataTableImpl) dataTable;
        }
        if (dataTable instanceof CachedDataTable) {
            asyncUpdatableIndex = ((CachedDataTable) dataTable).getAsyncUpdatableIndex();
        }
        if (isLoggingDebug())
            LoggingService.getDefaultLogger().logDebug(this, "InternalDataRow creo un receivingonject di colonne:===>>" + dataTable.getTableMetaData().getColumnsCount());

        receivingObject = new Object[dataTable.getTableMetaData().getColumnsCount()];
        receivedOk = new int[receivingObject.length];
        receivedHistory = new boolean[receivingObject.length];
        colsToUpdate = receivedOk.length;
        byte[] keysIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
        for (int i = 0; i < keysIndex.length; i++) {
            receivingObject[keysIndex[i]] = keysValues[i];
            // The zero check makes a key index listed twice lower colsToUpdate only once.
            if (receivedOk[keysIndex[i]] == 0) {
                colsToUpdate--;
            }
            receivedOk[keysIndex[i]]++;
        }
    }

    public Object[] getRowKeysValues() {
        return keysValues;
    }

    /**
     * A full update marks every column as received, so the row becomes ready at once; a null array
     * is ignored and leaves lastUpdateTime unchanged.
     */
    public void update(DataTable dataTable, Object[] values) {
        if (values == null) {
            if (isLoggingDebug())
                LoggingService.getDefaultLogger().logDebug(this, "InternalDataRow.update(dataTable, values )==> ATTENZIONE values is null!");
            return;
        }
        this.lastUpdateTime = System.currentTimeMillis();
        // The caller's array becomes the row's storage without a copy, so later writes to either
        // side are shared.
        receivingObject = values;
        for (int i = 0; i < receivedOk.length; i++) {
            receivedOk[i]++;
            receivedHistory[i] = false;
        }
        colsToUpdate = 0;
        // Every history flag was just cleared above, so this call nulls nothing; it only records
        // that history has been handled.
        clearHistoryUpdate(UPDATE_TYPE_UPDATE);
    }

    public void asyncUpdate(DataTable dataTable, Object[] values) {
        asyncUpdate(dataTable, values, UPDATE_TYPE_ASYNC);
    }

    /**
     * Merges values into the row. A history fill only populates empty columns and flags them. An
     * async update overwrites empty columns, history-flagged columns and columns listed in
     * asyncUpdatableIndex. Any other type changes no values but still counts as an update.
     */
    public void asyncUpdate(DataTable dataTable, Object[] values, byte updateType) {
        if (values == null) {
            if (isLoggingDebug())
                LoggingService.getDefaultLogger().logDebug(this, "InternalDataRow.asyncUpdate(dataTable, values )==> ATTENZIONE values is null!");
            return;
        }
        this.lastUpdateTime = System.currentTimeMillis();
        if (receivingObject == null) {
            receivingObject = values;
            for (int i = 0; i < receivedHistory.length; i++) {
                if (updateType == UPDATE_TYPE_HISTORY) {
                    receivedHistory[i] = true;
                } else {
                    receivedHistory[i] = false;
                }
            }
        } else {
            for (int i = 0; i < receivingObject.length; i++) {
                if (updateType == UPDATE_TYPE_HISTORY) {
                    if (receivingObject[i] == null) {
                        receivingObject[i] = values[i];
                        receivedHistory[i] = true;
                    }
                } else if (updateType == UPDATE_TYPE_ASYNC) {
                    // Example: stored [k, 5(history), 9], incoming [k, 6, 10], with no updatable
                    // index: column 1 becomes 6 because it came from history; column 2 keeps 9.
                    if (receivingObject[i] == null || receivedHistory[i] || (asyncUpdatableIndex != null && asyncUpdatableIndex[i])) {
                        receivingObject[i] = values[i];
                        receivedHistory[i] = false;
                    }
                }
            }
        }
        for (int i = 0; i < receivedOk.length; i++) {
            receivedOk[i]++;
        }
        // A history fill must not purge itself, so it only rearms the purge; any other type purges
        // the values left over from earlier history fills.
        if (updateType != UPDATE_TYPE_HISTORY) {
            clearHistoryUpdate(updateType);
        } else {
            historyCleared = false;
        }
        // Every merge path counts as a full update, so the row is ready afterwards.
        colsToUpdate = 0;
    }

    /**
     * Nulls each column whose value still comes from history, at most once per history fill.
     * Example: [k, 5(h), 7(h)], then an update of column 1 to 6 gives [k, 6, null].
     */
    private void clearHistoryUpdate(byte updateType) {
        if (isLoggingDebug())
            LoggingService.getDefaultLogger().logDebug(this, "InternalDataRow clearHistoryUpdate=>");
        if (!historyCleared && receivingObject != null) {
            for (int i = 0; i < receivingObject.length; i++) {
                if (receivedHistory[i]) {
                    receivingObject[i] = null;
                }
                receivedHistory[i] = false;
            }
            historyCleared = true;
        }
    }

    /**
     * Updates only the listed columns, with values[i] going to columnsIndex[i]; keyValues is not
     * read here.
     */
    public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
        this.lastUpdateTime = System.currentTimeMillis();
        for (int i = 0; i < columnsIndex.length; i++) {
            receivingObject[columnsIndex[i]] = values[i];
            if (receivedOk[columnsIndex[i]] == 0) {
                colsToUpdate--;
            }
            receivedOk[columnsIndex[i]]++;
            // The flag is cleared before the purge, so the freshly written columns survive it.
            receivedHistory[columnsIndex[i]] = false;
        }
        clearHistoryUpdate(UPDATE_TYPE_UPDATE);
    }

    public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
        this.lastUpdateTime = System.currentTimeMillis();
        receivingObject[columnIndex] = value;
        if (receivedOk[columnIndex] == 0) {
            colsToUpdate--;
        }
        receivedOk[columnIndex]++;
        receivedHistory[columnIndex] = false;
        clearHistoryUpdate(UPDATE_TYPE_UPDATE);
    }

    /**
     * Returns -1 when the stored and new values are equal (both null, the same object, or equals),
     * otherwise the column index. Example: stored "A", new "A" gives -1; stored null, new "A"
     * gives the index.
     */
    public byte compareUpdate(byte columnIndex, Object value) {
        Object currVal = getRowValues()[columnIndex];
        if ((currVal != null && value != null) || value == currVal) {
            if (currVal == null) {
                return ((byte) -1);
            }
            if (currVal == value || currVal.equals(value)) {
                return ((byte) -1);
            } else {
                return columnIndex;
            }
        } else {
            return columnIndex;
        }
    }

    public byte[] compareUpdate(byte[] columnsIndex, Object[] values) {
        return compareUpdate_0(columnsIndex, values, true);
    }

    public byte[] compareUpdate(Object[] values) {
        return compareUpdate_0(getDummyFullIndex(), values, false);
    }

    /**
     * Returns the indices whose values differ, keeping their order; when checkKeys is false, key
     * columns are dropped as unchanged. If nothing is dropped, the input array itself is returned.
     * Example: index {0,1,2} with key 0 and only column 2 changed gives {2}.
     */
    private byte[] compareUpdate_0(byte[] columnsIndex, Object[] values, boolean checkKeys) {
        boolean[] sameBools = null;
        for (byte i = 0; i < columnsIndex.length; i++) {
            boolean iskey = isKey(columnsIndex[i]);
            if (!checkKeys && iskey) {
                if (sameBools == null) {
                    sameBools = new boolean[columnsIndex.length];
                }
                sameBools[i] = true;
            } else if ((compareUpdate(columnsIndex[i], values[i]) < 0)) {
                if (sameBools == null) {
                    sameBools = new boolean[columnsIndex.length];
                }
                sameBools[i] = true;
            }
        }
        if (sameBools == null) {
            return columnsIndex;
        }
        // Counts the columns that differ to size the result exactly.
        int n = 0;
        for (int i = 0; i < sameBools.length; i++) {
            if (!sameBools[i]) {
                n++;
            }
        }
        byte[] diffCols = new byte[n];
        byte k = 0;
        for (byte i = 0; i < sameBools.length; i++) {
            if (!sameBools[i]) {
                diffCols[k++] = columnsIndex[i];
            }
        }
        return diffCols;
    }

    boolean isKey(byte colIndex) {
        // Linear scan of the table's key indices, repeated on every call.
        byte[] keysIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
        for (byte i = 0; i < keysIndex.length; i++) {
            if (keysIndex[i] == colIndex) {
                return true;
            }
        }
        return false;
    }

    byte[] dummyFullIndex;

    /**
     * Identity index 0..n-1 matching the current row width, rebuilt when a full update has changed
     * the array length.
     */
    protected byte[] getDummyFullIndex() {
        if (dummyFullIndex == null || dummyFullIndex.length != getRowValues().length) {
            dummyFullIndex = new byte[getRowValues().length];
            for (byte i = 0; i < dummyFullIndex.length; i++) {
                dummyFullIndex[i] = i;
            }
        }
        return dummyFullIndex;
    }

    boolean forceReady = false;

    /**
     * Lets a row count as ready before all columns have arrived; nothing here resets it.
     */
    protected void makeReady() {
        forceReady = true;
    }

    /**
     * @return true if the row was forced ready or every column has received at least one update
     */
    protected boolean isReady() {
        return forceReady || colsToUpdate <= 0;
    }

    /**
     * When the row is not fully ready, only the listed columns need at least one update; a null
     * list falls back to full readiness.
     */
    protected boolean isReady(int[] columnsIndex) {
        if (columnsIndex == null) {
            return isReady();
        }
        if (forceReady || colsToUpdate <= 0) {
            return true;
        } else {
            for (int i = 0; i < columnsIndex.length; i++) {
                if (receivedOk[columnsIndex[i]] == 0) {
                    return false;
                }
            }
            return true;
        }
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Returns the live storage array, not a copy.
     */
    public Object[] getRowValues() {
        if (isLoggingDebug())
            LoggingService.getDefaultLogger().logDebug(this, "InternalDataRow getResultingObject=> == receivingObject:==>" + receivingObject);
        return receivingObject;
    }

    /**
     * A null column list yields null; otherwise a new array holds the selected values in the
     * requested order.
     */
    public Object[] getRowValues(int[] columnsIndex) {
        if (columnsIndex == null) {
            return null;
        }
        Object[] result = new Object[columnsIndex.length];
        for (int i = 0; i < columnsIndex.length; i++) {
            result[i] = receivingObject[columnsIndex[i]];
        }
        if (isLoggingDebug())
            LoggingService.getDefaultLogger().logDebug(this, "InternalDataRow getResultingObject=>receivingObject:===>>" + result);
        return result;
    }

    /**
     * For a DataTableImpl, both the default logger and the table must have debug enabled.
     */
    private boolean isLoggingDebug() {
        if (dataTableImpl == null) {
            return LoggingService.getDefaultLogger().isLoggingDebug();
        } else {
            return LoggingService.getDefaultLogger().isLoggingDebug() && dataTableImpl.isLoggingDebug();
        }
    }
}
