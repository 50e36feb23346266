/*
 * Table-addressed access: reads a row or chosen columns by table id and keys, and manages listener
 * subscriptions per key; it is itself a table listener.
 */
package it.milevo.util.datastore;

public interface DataStoreAdapter extends DataTableListener {

	public Object[] get(String dataTableId, Object[] keysValues) throws Exception;
	public Object[] get(String dataTableId, Object[] keysValues, int[] columnsIndex) throws Exception;

	public void subscribe(String dataTableId, Object[] keysValues, DataTableListener listener) throws Exception;
	public void unsubscribe(String dataTableId, Object[] keysValues, Object dataTableListener) throws Exception;
	public void unsubscribeAll(String dataTableId, Object[] keysValues) throws Exception;
}
