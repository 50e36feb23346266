/*
 * Copies rows pushed by a DataTable into a BTable, identifying each row by the string form of its
 * key column values. Full-row updates overwrite the whole row, while asynchronous updates only
 * fill cells that are still null. Column updates look up the row, add it when missing and write
 * its key columns first, so a new row carries its keys.
 */
package it.milevo.util.datastore.datastoresampler;

import it.milevo.util.DataTools;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.datastore.datastoresampler.table.BTable;
import it.milevo.util.logging.LoggingService;

// questo listener ascolta un datatable e scrive dentro una BTable

public class BTableDataTableListener implements DataTableListener {

    /**
     * Target of every update; it is set once by the constructor.
     */
    BTable bTable;

    public BTableDataTableListener(BTable bTable) {
        this.bTable = bTable;
    }

    public void update(DataTable dataTable, Object[] values) {
      Object[] keyValues = new Object[dataTable.getTableMetaData().getDataTableKeysIndex().length];

      // Picks the key values out of the full row by the key column indexes; for example, keys
      // index {0,2} on values {A,B,C} gives {A,C}.
      for (int i = 0; i < dataTable.getTableMetaData().getDataTableKeysIndex().length; i++) {
        keyValues[i] = values[dataTable.getTableMetaData().getDataTableKeysIndex()[i]];
      }

      String rowId = DataTools.arrayToString(keyValues);
      // The argument true is the same form the column updates use to add a row that the lookup
      // with false did not find.
      int index = bTable.getRowIndex(rowId, true);
      bTable.setRowValues(index, values);

      if (LoggingService.getDefaultLogger().isLoggingDebug()) { LoggingService.getDefaultLogger().logDebug(this, "update1: "+DataTools.arrayToString(keyValues)); }

    }



    public void asyncUpdate(DataTable dataTable, Object[] values) {
          Object[] keyValues = new Object[dataTable.getTableMetaData().getDataTableKeysIndex().length];

          for (int i = 0; i < dataTable.getTableMetaData().getDataTableKeysIndex().length; i++) {
            keyValues[i] = values[dataTable.getTableMetaData().getDataTableKeysIndex()[i]];
          }

          String rowId = DataTools.arrayToString(keyValues);
          int index = bTable.getRowIndex(rowId, true);
          Object[] values0 = bTable.getRowValues(index, true);

          // Cells that already hold a value are kept, so these values never overwrite earlier
          // data; the loop stops at the shorter array.
          for (int i = 0; i < values0.length && i < values.length; i++) {
            if (values0[i] == null) {
              values0[i] = values[i];
            }
          }

          bTable.setRowValues(index, values0);

          if (LoggingService.getDefaultLogger().isLoggingDebug()) { LoggingService.getDefaultLogger().logDebug(this, "asyncUpdate1: "+DataTools.arrayToString(keyValues)); }

        }



    public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
      String rowId = DataTools.arrayToString(keyValues);
      int index = bTable.getRowIndex(rowId, false);
      // A negative index means no row has this id yet.
      if (index < 0) {
        index = bTable.getRowIndex(rowId, true);
        bTable.setRowValues(index, dataTable.getTableMetaData().getDataTableKeysIndex(), keyValues);
      }


      bTable.setRowValues(index, columnsIndex, values);

      if (LoggingService.getDefaultLogger().isLoggingDebug()) { LoggingService.getDefaultLogger().logDebug(this, "update2: "+DataTools.arrayToString(keyValues)+"===>"+DataTools.arrayToString(columnsIndex)+"===>"+DataTools.arrayToString(values)); }

    }

    public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
      String rowId = DataTools.arrayToString(keyValues);
      int index = bTable.getRowIndex(rowId, false);
      if (index < 0) {
        index = bTable.getRowIndex(rowId, true);
        bTable.setRowValues(index, dataTable.getTableMetaData().getDataTableKeysIndex(), keyValues);
      }


      // Same steps as the multi-column update, for a single column.
      bTable.setRowValues(index, columnIndex, value);

      if (LoggingService.getDefaultLogger().isLoggingDebug()) { LoggingService.getDefaultLogger().logDebug(this, "update3: "+DataTools.arrayToString(keyValues)); }

    }

  }
