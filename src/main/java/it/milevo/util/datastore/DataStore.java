/*
 * Contract for a registry of tables looked up by identifier, with start and stop and status
 * queries.
 */
package it.milevo.util.datastore;

import it.milevo.util.IWException;

public interface DataStore {

	public DataTable getDataTable(String dataTableId) throws IWException;
	
	public String[] getDataTablesIds();
	
	public void stopDataStore() throws IWException;

    public void startDataStore() throws IWException;
    
    public boolean isStarted();
    
    public boolean isComplete();
    
}
