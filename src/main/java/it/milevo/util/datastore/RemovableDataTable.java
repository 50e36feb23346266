/*
 * A DataTable that can also remove rows by key, singly or in batches.
 */
package it.milevo.util.datastore;

public interface RemovableDataTable extends DataTable {

	public void remove(Object[] keyValues);
	
	public void multipleRemove(Object[][] keysValuesArr);
	
}
