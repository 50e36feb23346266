/*
 * Implements DataTableListener by writing each received update to the default logger at debug
 * level, pairing every value with the id of its column taken from the table's TableMetaData. The
 * full-row and async variants pair values by position, the partial variant pairs keys with the key
 * columns and values with the given column indexes, and the single-column variant logs only a tag.
 */
package it.milevo.util.datastore;

import it.milevo.util.logging.LoggingService;

/**
 * Dummy test listener
 *
 */
public class TestDataTableListener implements DataTableListener
{
	public void update(DataTable dataTable, Object[] values)
	{
		String dummy ="";
		dataTable.getTableMetaData().getColumnsMetaData();
		// Position i in values is read as column i, so values must not have more entries than the
		// table has columns, since getColumnMetaData returns null past the end.
		for (byte i=0; i<values.length; i++)
			dummy += dataTable.getTableMetaData().getColumnMetaData(i).getId()+
				"=" +values[i]+"\t";
		dummy +="\n";
		logDebug("UPDATE1");
		logDebug(dummy);
	}

	public void asyncUpdate(DataTable dataTable, Object[] values)
	{
		String dummy ="";
		dataTable.getTableMetaData().getColumnsMetaData();
		for (byte i=0; i<values.length; i++)
			dummy += dataTable.getTableMetaData().getColumnMetaData(i).getId()+
				"=" +values[i]+"\t";
		dummy +="\n";
		logDebug("ASYNCUPDATE1");
		logDebug(dummy);
	}

	public void update(DataTable dataTable, Object[] keyValues
					, byte[] columnsIndex, Object[] values)
	{
		String dummy ="";
		ColumnMetaData[] colsMetaData = dataTable.getTableMetaData().getColumnsMetaData(columnsIndex);
		// Key metadata comes in the order of getDataTableKeysIndex, so keyValues[i] is labelled
		// with the i-th key column: with key columns 2 and 3, keyValues[0] gets column 2's id.
		ColumnMetaData[] keysColsMetaData = dataTable.getTableMetaData().getColumnsMetaData(dataTable.getTableMetaData().getDataTableKeysIndex());
		dummy += "KEYS: ";
		for (byte i=0; i<keyValues.length; i++)
			dummy += keysColsMetaData[i].getId()+"=" +keyValues[i]+"\t";
		dummy +="\n";
		dummy += "VALUES: ";
		for (byte i=0; i<values.length; i++)
			dummy += colsMetaData[i].getId()+"=" +values[i]+"\t";
		dummy +="\n";
		logDebug("UPDATE2 ["+columnsIndex.length+"]");
		logDebug(dummy);
	}
	
	public void update(DataTable dataTable, Object[] keyValue
					, byte columnIndex, Object value) 
	{
		logDebug("UPDATE3");
	}	
	
	public void logDebug(String msg)
	{
		LoggingService.getDefaultLogger().logDebug(this, msg);
	}
	
}
