/*
 * Displays the rows of one DataTable in a BTable and keeps them current as a DataTableListener.
 * Attaching a table rebuilds the columns from its metadata and picks date or time formatters from
 * each column's type or description. Rows are identified by the string form of their key values.
 * addNew creates a row for the given keys and either subscribes to it or fetches it once; each
 * update variant then finds or creates the row by key string and writes the whole row, some
 * columns or one column.
 */
package it.milevo.util.datastore.datastoresampler;

import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.datastore.ColumnMetaData;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.datastore.TableMetaData;
import it.milevo.util.datastore.datastoresampler.table.BColumnFormat;
import it.milevo.util.datastore.datastoresampler.table.BTable;
import it.milevo.util.datastore.datastoresampler.table.DateFieldFormatter;
import it.milevo.util.datastore.datastoresampler.table.FieldFormatter;
import it.milevo.util.logging.LoggingService;

import java.util.Date;

/**
 * Table showing the rows of a DataTable and following its updates.
 */

public class DataTableSheet extends BTable implements DataTableListener {

    /**
     * Table the sheet listens to; null after detaching.
     */
    private DataTable dataTable;

    public DataTableSheet() {
        super();
    }

    public DataTableSheet(DataTable dataTable) {
        super();
        this.setDataTale(dataTable);
    }

    /**
     * Unsubscribes from the previous table first so it stops sending updates here, logging any
     * failure, then rebuilds the columns; passing null detaches the sheet.
     */
    public void setDataTale(DataTable dataTable) {
        if (this.dataTable != null) {
            try {
                this.dataTable.unsubscribe(this);
            } catch (IWException iwe) {
                LoggingService.getDefaultLogger().logWarning(this, iwe);
            }
        }

        this.dataTable = dataTable;
        reset_0();

    }

    public DataTable getDataTale() {
        return dataTable;
    }

    /**
     * Completely change the DataTable structure
     */
    private void reset_0() {
        // The inherited reset runs before the null check, so a detached sheet is reset too.
        super.reset();
        if (dataTable == null) return;
        TableMetaData tableMetaData = dataTable.getTableMetaData();
        BColumnFormat[] columnsFormats = new BColumnFormat[tableMetaData.getColumnsCount()];

        for (byte i = 0; i < columnsFormats.length; i++) {
            ColumnMetaData colMD = tableMetaData.getColumnMetaData(i);
            FieldFormatter formatter = null;

            // Date columns get the date formatter. Numeric columns get it when their lower-cased
            // description contains "date", or the time formatter when it contains "time", so
            // "Update Time" gets the time formatter; any other column has no formatter.
            if (Date.class.isAssignableFrom(colMD.getClassType()))
                formatter = DateFieldFormatter.getDefaultDateFormatter();
            else if (Number.class.isAssignableFrom(colMD.getClassType())) {
                String desc = colMD.getDescription();
                if (desc != null) desc = desc.toLowerCase().trim();
                if (desc != null) {
                    if (desc.lastIndexOf("date") >= 0)
                        formatter = DateFieldFormatter.getDefaultDateFormatter();
                    else if (desc.lastIndexOf("time") >= 0)
                        formatter = DateFieldFormatter.getDefaultTimeFormatter();

                }
            }

            // a column without description is headed by its id
            String caption = colMD.getDescription() != null ? colMD.getDescription() : colMD.getId();
            // The same caption fills both text arguments of the column format.
            columnsFormats[i] = new BColumnFormat(colMD.getId(), caption, caption, 100, formatter);
        }

        // Calls the inherited setter directly, because this class overrides setColumnsFormats with
        // a method that sets nothing.
        super.setColumnsFormats(columnsFormats);

        String[] idsList = new String[tableMetaData.getDataTableKeysIndex().length];
        ColumnMetaData[] colsMD = tableMetaData.getColumnsMetaData(tableMetaData.getDataTableKeysIndex());
        for (int i = 0; i < colsMD.length; i++) {
            idsList[i] = colsMD[i].getId();
        }

        LoggingService.getDefaultLogger().logDebug(this, "Setting " + columnsFormats.length + " columns!");
    }

    /**
     * Column Setting is not valid for this object
     */
    public void setColumnsFormats(BColumnFormat[] bcols) {
        new RuntimeException("Metodo Non valido per questo oggetto");
    }

    /**
     * Add the row to the table, if necessary subscribe to datastore changes for this row
     *
     * @param keys
     */
    public void addNew(Object[] keys) throws IWException {

        // The row is created under the key string before any data arrives, so it appears at once
        // and later updates find it by the same string.
        final String keysStr = DataTools.arrayToString(keys);
        getRowIndex(keysStr, true);

        // With subscriptions the table pushes the row's values to the update methods; otherwise
        // the row is read once now and written through update.
        if (dataTable.getTableMetaData().getSubscriptionsAvailable()) {
            dataTable.subscribe(keys, this);
        } else {
            Object[] result = dataTable.get(keys);
            this.update(dataTable, result);
        }
    }

    public void asyncUpdate(DataTable dataTable, Object[] values) {
        // Picks the key values out of the full row by the key column indexes to build the row id.
        Object[] keyValues = new Object[dataTable.getTableMetaData().getDataTableKeysIndex().length];

        for (int i = 0; i < dataTable.getTableMetaData().getDataTableKeysIndex().length; i++) {
            keyValues[i] = values[dataTable.getTableMetaData().getDataTableKeysIndex()[i]];
        }

        final String rowId = DataTools.arrayToString(keyValues);
        int index = getRowIndex(rowId, true);
        Object[] values0 = getRowValues(index, true);

        // Only fill the fields that are still empty
        for (int i = 0; i < values0.length && i < values.length; i++) {
            // The loop stops at the shorter of the stored and incoming arrays.
            if (values0[i] == null) values0[i] = values[i];
        }
        setRowValues(index, values0);

        // The debug check avoids building the message when debug logging is off.
        if (LoggingService.getDefaultLogger().isLoggingDebug())
            LoggingService.getDefaultLogger().logDebug(this, "async update1: " + DataTools.arrayToString(keyValues));

    }

    /**
     * Update a complete row (some fields may be disabled)
     */
    public void update(DataTable dataTable, Object[] values) {

        // Extracts the key values by key column index; for example, keys at {0,2} of the row
        // [A,x,B] give [A,B], whose string form is the row id.
        Object[] keyValues = new Object[dataTable.getTableMetaData().getDataTableKeysIndex().length];

        for (int i = 0; i < dataTable.getTableMetaData().getDataTableKeysIndex().length; i++) {
            keyValues[i] = values[dataTable.getTableMetaData().getDataTableKeysIndex()[i]];
        }

        final String rowId = DataTools.arrayToString(keyValues);
        int index = getRowIndex(rowId, true);

        // Overwrites the whole row with the incoming values, unlike asyncUpdate.
        setRowValues(index, values);

        if (LoggingService.getDefaultLogger().isLoggingDebug())
            LoggingService.getDefaultLogger().logDebug(this, "update1: " + DataTools.arrayToString(keyValues));

    }

    /**
     * Update a row's pieces.
     */
    public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {

        // The key values arrive separately here, so the row id is built from them directly.
        final String rowId = DataTools.arrayToString(keyValues);
        int index = getRowIndex(rowId, true);

        // Writes each value into the column given at the same position in columnsIndex.
        setRowValues(index, columnsIndex, values);

        if (LoggingService.getDefaultLogger().isLoggingDebug())
            LoggingService.getDefaultLogger().logDebug(this, "update2: " + DataTools.arrayToString(keyValues) + "===>" + DataTools.arrayToString(columnsIndex) + "===>" + DataTools.arrayToString(values));

    }

    /**
     * Update a specific field of a row.
     */
    public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {

        // Finds the row the same way as the partial update and writes a single column.
        final String rowId = DataTools.arrayToString(keyValues);
        int index = getRowIndex(rowId, true);

        setRowValues(index, columnIndex, value);

        if (LoggingService.getDefaultLogger().isLoggingDebug())
            LoggingService.getDefaultLogger().logDebug(this, "update3: " + DataTools.arrayToString(keyValues));
    }

}
