/*
 * Gives access to three order-book data tables, BOOK5, BOOK and ORDER_BOOK, all taken from the
 * CityHall's data store. Every public method takes a type string and sends the call to one table:
 * "BOOK5" and "BOOK" pick their own tables, and any other value picks ORDER_BOOK. Calls without a
 * type use BOOK5. Each table is fetched once, on first use, and kept in a field, so later calls
 * and listener subscriptions all work on the same table objects.
 */
package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.BookAgent;
import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.util.DataTableDataFormatUtil;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.logging.LoggingService;

@SuppressWarnings({"deprecation"})
public class BookHome extends HomesFoundations {
    // These names are both the type values callers pass and the table names asked of the data
    // store; a type is matched with equals, so a null type throws NullPointerException.
    public final String BOOK5_TABLE_NAME = "BOOK5";
    public final String BOOK_TABLE_NAME = "BOOK";
    public final String ORDER_BOOK_TABLE_NAME = "ORDER_BOOK";
    
    // Each field stays null until its getter first runs; after the BOOK5 fallback, book5DataTable
    // holds the BOOK table.
    private DataTable book5DataTable;
    private DataTable bookDataTable;
    private DataTable orderBookTable;

    public BookHome(CityHall cityHall) {
         super(cityHall);
    }
    
    // Each instrument is used as a one-element key array, as the data tables expect.
    public void subscribe(String instrumentId, DataTableListener listener, String type) throws Exception {
    	if(type.equals(BOOK5_TABLE_NAME))
    		getBook5DataTable().subscribe(new String[]{ instrumentId }, listener);
    	else if(type.equals(BOOK_TABLE_NAME))
    		getBookDataTable().subscribe(new String[]{ instrumentId }, listener);
    	else
    		getOrderBookDataTable().subscribe(new String[]{ instrumentId }, listener);
    }
    
    public void multipleSubscribe(String[] instrumentIds, DataTableListener listener, String type) throws Exception {
        // One key per instrument, in the same order: ["A","B"] becomes {{"A"},{"B"}}, and an empty
        // array gives empty keys.
        Object [][]keys = new Object[instrumentIds.length][];
	    for (int i = 0; i<instrumentIds.length; i++){
	    	keys[i] = new String[]{ instrumentIds[i] };
	    }
	    if(type.equals(BOOK5_TABLE_NAME))
	    	getBook5DataTable().multipleSubscribe(keys, listener);
	    else if(type.equals(BOOK_TABLE_NAME))
	    	getBookDataTable().multipleSubscribe(keys, listener);
	    else
	    	getOrderBookDataTable().multipleSubscribe(keys, listener);
    }
    
    // Without a type these overloads always read BOOK5, or the BOOK table if BOOK5 fell back.
    public Object[] get(String instrumentId) throws Exception {
        return get(instrumentId,BOOK5_TABLE_NAME);
    }
    
    public Object[] get(String instrumentId, String type) throws Exception {
    	if(type.equals(BOOK5_TABLE_NAME))
    		return getBook5DataTable().get(new String[]{ instrumentId });
    	if(type.equals(BOOK_TABLE_NAME))
    		return getBookDataTable().get(new String[]{ instrumentId });
    	return getOrderBookDataTable().get(new String[]{ instrumentId });
    }
    
    public Object[] get(String instrumentId, byte[] columnsIndex) throws Exception {
    	return get(instrumentId, columnsIndex,BOOK5_TABLE_NAME);
    }
    
    // columnsIndex is passed to the table unchanged, so the columns returned depend on that
    // table's layout.
    public Object[] get(String instrumentId, byte[] columnsIndex, String type) throws Exception {
    	if(type.equals(BOOK5_TABLE_NAME))
    		return getBook5DataTable().get(new String[]{ instrumentId }, columnsIndex);
    	else if(type.equals(BOOK_TABLE_NAME))
    		return getBookDataTable().get(new String[]{ instrumentId }, columnsIndex);
    	return getOrderBookDataTable().get(new String[]{ instrumentId }, columnsIndex);
    }
    
    public Object[][] multipleGet(String[] instrumentIds) throws Exception {
        return multipleGet(instrumentIds,BOOK5_TABLE_NAME);
    }
    
    // Rows come back from the table's multipleGet for keys built in the same order as
    // instrumentIds.
    public Object[][] multipleGet(String[] instrumentIds, String type) throws Exception {
        Object [][]keys = new Object[instrumentIds.length][];
	    for (int i = 0; i<instrumentIds.length; i++)
	    	keys[i] = new String[]{ instrumentIds[i] };
	    
	    if(type.equals(BOOK5_TABLE_NAME))
	    	return getBook5DataTable().multipleGet(keys);
	    if(type.equals(BOOK_TABLE_NAME))
	    	return getBookDataTable().multipleGet(keys);
        return getOrderBookDataTable().multipleGet(keys);
    }
    
    // Unsubscribing without a type only affects BOOK5, so a listener added with another type must
    // be removed with that type.
    public void unsubscribe(String instrumentId, DataTableListener listener) throws Exception {
    	unsubscribe(instrumentId, listener, BOOK5_TABLE_NAME); 
    }
    
    public void unsubscribe(String instrumentId, DataTableListener listener, String type) throws Exception {
    	if(type.equals(BOOK5_TABLE_NAME))
    		getBook5DataTable().unsubscribe(new String[]{ instrumentId }, listener);
    	else if(type.equals(BOOK_TABLE_NAME))
    		getBookDataTable().unsubscribe(new String[]{ instrumentId }, listener);
    	else
    		getOrderBookDataTable().unsubscribe(new String[]{ instrumentId }, listener);
    }
    
    public DataI getDataI(String instrumentID, DataFormatI df) throws Exception { 
    	return getDataI(instrumentID, df, BOOK5_TABLE_NAME); 
    }
    
    // Reads the row with get and then converts it using the same table the type selects; this
    // works because the getters return the cached table both times.
    public DataI getDataI(String instrumentID, DataFormatI df, String type) throws Exception {
    	DataI resultDI = null;
        Object[] result = get(instrumentID, type);

        if(type.equals(BOOK5_TABLE_NAME))
        	resultDI = DataTableDataFormatUtil.convertUpdate2DataI(df, getBook5DataTable(),result);
        else if(type.equals(BOOK_TABLE_NAME))
        	resultDI = DataTableDataFormatUtil.convertUpdate2DataI(df, getBookDataTable(),result);
        else
        	resultDI = DataTableDataFormatUtil.convertUpdate2DataI(df, getOrderBookDataTable(),result);
        
        return resultDI; 
    }

    private BookAgent getBookAgent() {
        return cityHall.agentsCarrier.getAgentsMap().getBookAgent();
    }

    public DataTable getBook5DataTable() throws Exception {
    	// The table is fetched only once. If the data store reports code 112001 for BOOK5, the
    	// BOOK table is stored here instead and used for every later BOOK5 request, with no new
    	// attempt at BOOK5. Any other IWException is thrown again and the field stays null, so the
    	// next call tries again.
    	if (book5DataTable == null){
    		try {
    			book5DataTable = cityHall.dataStore.getDataTable(BOOK5_TABLE_NAME);
    		} catch (IWException iwe) {
    			// fall back to the full book table when the BOOK5 table is not available
    			if (iwe.getCode() == 112001) {
    				LoggingService.getDefaultLogger().logError(this, iwe.getCode()+" "+iwe.getMessage());	
    				book5DataTable = cityHall.dataStore.getDataTable(BOOK_TABLE_NAME);    		
    			} else {
    				throw iwe;
    			}
    		}
    	}
        return book5DataTable;
    }
    
    // Fetched once and cached in the same way as BOOK5; on code 112001 the error is logged and
    // ORDER_BOOK is requested a second time, and other errors are thrown again.
    public DataTable getOrderBookDataTable() throws Exception {
    	if (orderBookTable == null){
    		try {
    			orderBookTable = cityHall.dataStore.getDataTable(ORDER_BOOK_TABLE_NAME);
    		} catch (IWException iwe) {
    			if (iwe.getCode() == 112001) {
    				LoggingService.getDefaultLogger().logError(this, iwe.getCode()+" "+iwe.getMessage());	
    				orderBookTable = cityHall.dataStore.getDataTable(ORDER_BOOK_TABLE_NAME);    		
    			} else {
    				throw iwe;
    			}
    		}
    	}
        return orderBookTable;
    }

    // Has no fallback, so any error from the data store reaches the caller and the field stays
    // null for a later attempt.
    public DataTable getBookDataTable() throws Exception {
    	if (bookDataTable == null)
    			bookDataTable = cityHall.dataStore.getDataTable(BOOK_TABLE_NAME);    		
        return bookDataTable;
    }
}
