/*
 * Contract for a keyed table. It reads by key array, either the whole row or chosen column
 * positions, and has batch versions of get, subscribe and unsubscribe. Named searches and
 * parameter filters each come with their own subscribe and unsubscribe for listeners. It also
 * controls the table's lifecycle: start, stop, pause and resume, a pull mode switch and a start
 * time.
 */
package it.milevo.util.datastore;

import it.milevo.util.IWException;

public interface DataTable {
	
    
	public TableMetaData getTableMetaData();

	public Object[] get(Object[] keys) throws IWException ;
	/**
	 * Column positions are bytes, the same form DataRow uses for its column index.
	 */
	public Object[] get(Object[] keys, byte[] columnsIndex) throws IWException ;
	
	public void subscribe(Object[] keys, DataTableListener listener) throws IWException ;
    public void unsubscribe(Object[] keys, DataTableListener listener) throws IWException ;
    public void unsubscribeAll(Object[] keys) throws IWException ;
    /**
     * Takes no keys, unlike the overloads above that take key arrays.
     */
    public void unsubscribe(DataTableListener listener) throws IWException;
	
    /**
     * Takes a set of key arrays in one call and returns a two-dimensional array of rows.
     */
    public Object[][] multipleGet(Object[][] keysSet) throws IWException ;
	public void multipleUnsubscribe(Object[][] keysSet, DataTableListener listener) throws IWException; 
	public void multipleSubscribe(Object[][] keysSet, DataTableListener listener) throws IWException ;
	
	public Object[][] search(String filterId, Object[] filterParams) throws IWException ;
	public void subscribeSearch(String filterId, Object[] filterParams, DataTableListener listener) throws IWException ;
	public void unsubscribeSearch(String filterId, Object[] filterParams, DataTableListener listener) throws IWException ;


	public Object[][] filter(Object[] filterParams) throws IWException ;
	public void subscribeFilter(Object[] filterParams, DataTableListener listener) throws IWException ;
	public void unsubscribeFilter(Object[] filterParams, DataTableListener listener) throws IWException ;
	
	
    public boolean isStarted();
	public boolean isPaused();
	
	public void startDataTable() throws IWException;
	public void stopDataTable() throws IWException;
	public void pauseDataTable() throws IWException;
	public void resumeDataTable() throws IWException;

	public boolean isPullMode();
	public void setPullMode( boolean pullModeVar);
	
	public long getStartTime();
	
	/**
	 * Declared to throw IWException, like the other table operations.
	 */
	public void refreshAllSubscriptions() throws IWException ;
    
    
}
