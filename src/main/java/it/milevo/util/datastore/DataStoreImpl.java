/*
 * Registers tables in two parallel arrays, one holding the String hash code of each table id and
 * one holding the table, and finds tables by that hash alone. A hash of 0 marks a free slot, and
 * the arrays grow by 10 slots when full. Starting and stopping walk every slot, log each table's
 * failure and carry on; start throws once at the end if any table failed. Each logging helper is
 * gated by its own boolean flag.
 */
package it.milevo.util.datastore;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

public class DataStoreImpl implements DataStore {
    /**
     * tablesHashCodes[i] is the id hash of dataTables[i]; both arrays are replaced together so
     * their lengths match.
     */
    int []tablesHashCodes;
    DataTable []dataTables;
    
    public DataStoreImpl() {
        tablesHashCodes=new int[10];
        dataTables=new DataTable[10];
    }
    
    /**
     * Compares only hash codes, returning the table in the first matching slot; null or empty ids
     * return null.
     */
    public DataTable getDataTable(String tableId) throws IWException {
        if (tableId==null || tableId.length()==0) return null;
        int value=tableId.hashCode();
        for (int i = 0; i<tablesHashCodes.length; i++) {
            if (tablesHashCodes[i]==value) return dataTables[i];
        }
        return null;
    }
    
    /**
     * Two passes, one to count the non-null slots and one to fill a result of exactly that size in
     * slot order.
     */
    public String[] getDataTablesIds() {
        int count=0;
        if (dataTables==null) return null;
        for (int i = 0; i<dataTables.length; i++) {
            if (dataTables[i]!=null) count++;
        }
        String result[]=new String[count];
        count=0;
        for (int i = 0; i<dataTables.length; i++) {
            if (dataTables[i]!=null) result[count++] = dataTables[i].getTableMetaData().getId();
        }
        return result;
    }
    
    
    /**
     * Replaces the whole registry. A table that fails to add is logged and skipped so the rest
     * still load, and a null array leaves the store empty.
     */
    public void setDataTables(DataTable []dataTablesVar) {
        removeAll();
        if (dataTablesVar==null) return ;
        for (int i = 0; i<dataTablesVar.length; i++) {
            if(isLoggingInfo() && dataTablesVar[i]!=null && dataTablesVar[i].getTableMetaData()!=null) internalLogInfo( "dataTablesVar["+i+"] = "+dataTablesVar[i].getTableMetaData().description);
            if (dataTablesVar[i]!=null) {
                try {
                   addDataTable(dataTablesVar[i]);
                }
                catch (Exception e) {
                    if (isLoggingError()) internalLogError( "ERROR Loding Datatble  " + (dataTablesVar[i].getTableMetaData()==null ? "" : dataTablesVar[i].getTableMetaData().description));
                    if (isLoggingError()) internalLogError(e);
                }
            }
        }    
    }

    public DataTable[] getDataTables() {
        int count=0;
        for (int i = 0; i<dataTables.length; i++) {
            if (dataTables[i]!=null) count++;
        }
        DataTable dataTablesVar[]=new DataTable[count];
        count=0;
        for (int i = 0; i<dataTables.length; i++) {
            if (dataTables[i]!=null) dataTablesVar[count++] = dataTables[i];
        }
        return dataTablesVar;
    }
    
    /**
     * Rejects a missing table, missing metadata or an empty id with code 112003. The scan keeps
     * the last free slot it sees. It returns quietly if this exact instance is already registered,
     * and it throws 112004 for a different table whose id has the same hash.
     */
    public void addDataTable(DataTable dataTable) throws IWException {
        int  available=-1;
        if (dataTable==null || dataTable.getTableMetaData()==null) {
            IWException iwe=new IWException("Invalid DataTable! " + (dataTable==null ? "DataTable Not set!" : "TableMetaData notset!") , 112003); 
            if (isLoggingError()) internalLogError(iwe);
            throw iwe;
        }
        else {
            String tableId;
            if ((tableId=dataTable.getTableMetaData().getId())==null || tableId.length()==0) {
                IWException iwe=new IWException("Invalid DataTable! dataTableId:["+ tableId + "]", 112003); 
                if (isLoggingError()) internalLogError(iwe);
                throw iwe;
            }
            else {
                if (loggingInfo)
                    internalLogInfo( " addDataTable " + dataTable.getTableMetaData().getId()+ " tableId.hashCode() = "+ tableId.hashCode());
                int value=tableId.hashCode();
                for (int i = 0; i<tablesHashCodes.length; i++) {
                    if (tablesHashCodes[i]==0) available=i;
                    else {
                        if (tablesHashCodes[i]==value) {
                            if (loggingInfo) internalLogInfo( " addDataTable dataTables["+i+"] " + dataTables[i].getTableMetaData().description);
                            if (dataTables[i]==dataTable) return;    
                            if (loggingError) internalLogError( " addDataTable dataTables["+i+"] " + dataTables[i].getTableMetaData().description + " equal to dataTable = "+dataTable.getTableMetaData().description);
                            IWException iwe=new IWException("DATATABLE_ALREADY_EXIST" , 112004); 
                            throw iwe;
                        }    
                    }
                }
                synchronized (tablesHashCodes) {
                    synchronized (dataTables) {
                        // No free slot: grow both arrays by 10 and use the first new slot. For
                        // example, 10 full slots become 20, and the table goes in slot 10.
                        if (available<0) {
                            available=tablesHashCodes.length;
                            int[] dummyTablesHashCodes=new int[available+10];
                            DataTable []dummyDataTables=new DataTable[available+10];
                            System.arraycopy( tablesHashCodes , 0 , dummyTablesHashCodes , 0 , tablesHashCodes.length);
                            System.arraycopy( dataTables , 0 , dummyDataTables , 0 , dataTables.length);
                            dataTables=dummyDataTables;
                            tablesHashCodes=dummyTablesHashCodes;
                        }
                        if (isLoggingDebug()) internalLogDebug("Inserisco la tabella "+dataTable.getTableMetaData().getId()+" nel campo "+available);
                        dataTables[available]=dataTable;
                        tablesHashCodes[available]=value;
                    }
                }
            }
        }
    }
    
    /**
     * Drops every table reference without stopping the tables.
     */
    public void removeAll() {
        tablesHashCodes=new int[10];
        dataTables=new DataTable[10];
    }
    /**
     * Frees the first slot whose hash matches this table's id and returns whatever table was
     * stored there; it matches by id hash, not by instance.
     */
    public DataTable removeDataTable(DataTable dataTable) {
        String tableId;
        if (dataTable==null || dataTable.getTableMetaData()==null || (tableId=dataTable.getTableMetaData().getId())==null || tableId.length()==0) return null;
        else {
            int value=tableId.hashCode();
            for (int i = 0; i<tablesHashCodes.length; i++) {
                if (tablesHashCodes[i]==value) {
                    tablesHashCodes[i]=0;
                    DataTable dummy=dataTables[i];
                    dataTables[i]=null;
                    return dummy;
                }
            }
            return null;
        }
        
    }

	/**
	 * All four log levels start enabled; the internalLog helpers check them before calling the
	 * shared logger.
	 */
	boolean loggingDebug =true;
	
	boolean loggingInfo = true;
	
	boolean loggingWarning = true;
	
	boolean loggingError = true;
	
	/**
	 * started is set as startDataStore begins; complete is set only when every table started
	 * without an exception. stopDataStore clears both.
	 */
	boolean started;
	
	boolean complete;
	public boolean isLoggingDebug() {
		return this.loggingDebug;
	}
	
	public boolean isLoggingInfo() {
		return this.loggingInfo;
	}
	
	public boolean isLoggingWarning() {
		return this.loggingWarning;
	}
	
	public boolean isLoggingError() {
		return this.loggingError;
	}

	public void setLoggingDebug(boolean logging) {
		this.loggingDebug = logging;
	}

	public void setLoggingInfo(boolean logging) {
		this.loggingInfo = logging;
	}
	
	public void setLoggingWarning(boolean logging) {
		this.loggingWarning = logging;
	}
	
	public void setLoggingError(boolean logging) {
		this.loggingError = logging;
	}
    
	protected void internalLogInfo(String msg) {
        if(isLoggingInfo()) LoggingService.getDefaultLogger().logInfo(this, msg);
    }
	
	protected void internalLogDebug(String msg) {
        if(isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, msg);
    }

	protected void internalLogWarning(String msg) {
        if(isLoggingWarning()) LoggingService.getDefaultLogger().logWarning(this, msg);
    }

	protected void internalLogError(String msg) {
        if(isLoggingError()) LoggingService.getDefaultLogger().logError(this, msg);
    }
	
    protected void internalLogInfo(Throwable throwable) {
        if(isLoggingInfo()) LoggingService.getDefaultLogger().logInfo(this, throwable);
    }
    
    protected void internalLogDebug(Throwable throwable) {
        if(isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, throwable);
    }

    protected void internalLogError(Throwable throwable) {
        if(isLoggingError()) LoggingService.getDefaultLogger().logError(this, throwable);
    }

    protected void internalLogWarning(Throwable throwable) {
        if(isLoggingWarning()) LoggingService.getDefaultLogger().logWarning(this, throwable);
    }
    
    /**
     * Stops every registered table; each exception is logged and the loop continues, so table
     * failures never escape this method.
     */
    public void stopDataStore() throws IWException {
        started=false;
        complete=false;
        if (dataTables==null) return;
        for (int i = 0; i<dataTables.length; i++) {
            try {
                if (dataTables[i]!=null) dataTables[i].stopDataTable();
            }
            catch (Exception e) {
                if (isLoggingError()) internalLogError(e);
            }
        }    
    }

    /**
     * Attempts every table even after failures, then throws code 112000 if any start threw. In
     * that case started stays true and complete stays false.
     */
    public void startDataStore() throws IWException {
        started=true;
    	boolean errors=false;
        if (dataTables==null) return;
        if(isLoggingInfo()) internalLogInfo( " StartDataStore ");
        for (int i = 0; i<dataTables.length; i++) {
            try {
                if (dataTables[i]!=null) {
                    	if(isLoggingInfo()) internalLogInfo( " StartDataTable " + dataTables[i].getTableMetaData().id);
                    	dataTables[i].startDataTable();
                    }
                else {
                    if(isLoggingDebug()) internalLogDebug("DataStore.startDataStore: il dataTable "+i+ " e' nullo! (Non \u00ef\u00bf\u00bd un errore!)");
                }
            }
            catch (Exception e) {
            	errors=true;
                if (isLoggingError()) internalLogError(e);
            }
        }
        if(errors) {
        	IWException iwe=new IWException("DataStore started but with errors! ", 112000);
        	if (isLoggingError()) internalLogError(iwe);
        	throw  iwe; 
        }
        if(isLoggingInfo()) internalLogInfo("DataStore Caricato");
        complete=true;
    }

    /**
     * Demonstrates growth: logs the slot array, registers a simulator table, then logs the slots
     * again.
     */
    public static void main(String[] args) throws IWException {
        DataStoreImpl  di = new DataStoreImpl();
        DataTable dt=new DataTableSimulator();
        try {
            di.internalLogDebug(di.dataTables.length + "");
            for (int i = 0; i<di.dataTables.length; i++){
                di.internalLogDebug(di.dataTables[i] + "");
            }
            di.addDataTable(dt);
            di.internalLogDebug(di.dataTables.length + "");
            for (int i = 0; i<di.dataTables.length; i++){
                di.internalLogDebug(di.dataTables[i] + "");
            }
        }
        catch (Exception e) {
        	di.internalLogError(e);
        }
    }

	public boolean isStarted() {
		return started;
	}

	public boolean isComplete() {
		return complete;
	}
}
