/*
 * Picks one of a configured array of DataTables for a key. The second key value, when it is a
 * Number, is used as the array index. Every other case falls back to the default table, which is
 * the first non-null entry. Tables are located by identity first and then by metadata id, ignoring
 * case, and all key and value conversions return their input unchanged.
 */
package it.milevo.app.redux.server.datastore;

import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.RoutingHelper;

public class StockRoutingHelper implements RoutingHelper{
	
	// La prima non nulla è quella di default

	DataTable[] routedDataTables;
	
	public DataTable[] getRoutedDataTables() throws IWException{
		return routedDataTables;
	}

	/**
	 * Returns null when the array is null, empty, or holds only nulls.
	 */
	public DataTable getDefaultRoutedDataTable() throws IWException{
		if ((routedDataTables==null)||(routedDataTables.length<1))
			return null;
		
		for (int i=0;i<routedDataTables.length;i++)
			if (routedDataTables[i]!=null)
				return routedDataTables[i];
		
		return null;	
	}

	/**
	 * Compares by identity, so the first slot holding the routed table wins. The result is -1 when
	 * no table is routed.
	 */
	public byte getRoutedDataTableIndex(Object[] keyValues) throws IWException{
		DataTable dt = getRoutedDataTable(keyValues);
		if (dt==null)
			return -1;
		for (byte i=0;i<routedDataTables.length;i++)
			if (routedDataTables[i]==dt)
				return i;
		return -1;
	}
	
	
	/**
	 * With three tables, keys {"A", 2} give routedDataTables[2], which may itself be null. Keys
	 * {"A", 5}, {"A", -1}, {"A", "2"} or {"A"} give the default. byteValue truncates, so 257
	 * becomes index 1.
	 */
	public DataTable getRoutedDataTable(Object[] keyValues) throws IWException{
		if (routedDataTables==null)
			return null;

		if ((keyValues==null)||(keyValues.length==0))
			return null;
						
		// La seconda chiave è l'indice della tabella
		if (keyValues.length==1)
			return this.getDefaultRoutedDataTable();

		Object dummy = keyValues[1];
		if (dummy==null)
			return this.getDefaultRoutedDataTable();
			
		if (dummy instanceof Number){
			byte idx = ((Number)dummy).byteValue();
			if ((idx<0)||(idx>=routedDataTables.length))
				return this.getDefaultRoutedDataTable();
				
			return routedDataTables[idx];
		}

		
		
		return this.getDefaultRoutedDataTable();

	}

	/**
	 * Keys and values cross the routing unchanged, so every table sees the same keys and values.
	 */
	public Object[] convertKeysForRouting(Object[] keyValues) throws IWException{
		return keyValues;
	}

	public Object[] convertKeysFromRouting(DataTable dataTable, Object[] keyValues) throws IWException{
		return keyValues;
	}


	public Object[] convertValuesFromRouting(DataTable dataTable,Object[] values) throws IWException{
		return values;
	}

	public Object[] convertValuesFromRouting(DataTable dataTable, byte[] columnsIndex, Object[] values) throws IWException{
		return values;
	}
	
	public Object convertValueFromRouting(DataTable dataTable, byte columnIndex, Object value) throws IWException{
		return value;
	}
	
	public void setRoutedDataTables(DataTable[] routedDataTables){
		this.routedDataTables = routedDataTables;
	}

	/**
	 * Tries object identity first, then falls back to matching the table's metadata id. That
	 * fallback calls getTableMetaData() on the argument.
	 */
	public byte getDataTableIndex(DataTable dataTable) throws IWException{
		if ((dataTable==null)||(routedDataTables==null))
			return -1;
		for (byte i=0;i<routedDataTables.length;i++)
			if (dataTable==routedDataTables[i])
				return i;
		return getDataTableIndex(dataTable.getTableMetaData().getId());
	}
	
	
	/**
	 * Null slots are skipped, and ids match ignoring case. The first match is returned, or -1 when
	 * none matches.
	 */
	public byte getDataTableIndex(String dataTableId) throws IWException{
		if ((dataTableId==null)||(routedDataTables==null))
			return -1;
		for (byte i=0;i<routedDataTables.length;i++)
			if ((routedDataTables[i]!=null)&&(dataTableId.equalsIgnoreCase(routedDataTables[i].getTableMetaData().getId())))
				return i;
		return -1;
	}	


	
}
