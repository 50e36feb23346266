/*
 * Fronts instrument price data held in three data-store tables: STOCK_PRICE, TICKER and
 * TICKER_MAX_MIN. Each table is looked up by name on first use and cached in its own field. Every
 * operation turns instrument ids into one-element String arrays, the key form these calls pass to
 * the tables, and then subscribes, unsubscribes or reads rows. The DataI variants read rows first
 * and then pass them, together with their table and a DataFormatI, to inherited converters.
 */
package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.StockPriceAgent;
import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.data.DataI;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;

public class StockPriceHome extends HomesFoundations {
	
	/**
	 * These names select the tables in the city hall's data store; changing one makes its getter
	 * fetch a different table.
	 */
	private final String STOCK_PRICE_TABLE_NAME = "STOCK_PRICE";
	private final String TICKER_TABLE_NAME = "TICKER";
	private final String TICKER_MAX_MIN_TABLE_NAME = "TICKER_MAX_MIN";


	/**
	 * Each field starts null and is filled by its getter on first use, so code should go through
	 * the getters rather than read these fields directly.
	 */
	private DataTable tickerDataTable;
	private DataTable tickerMaxMinDataTable;
	private DataTable stockPriceDataTable;

	public StockPriceHome(CityHall cityHall) {
		super(cityHall);
	}

	//////////////////////////////////////////////////////////////////////
	// ----------------------------------------------------------------
	// STOCK_PRICE				
	// ----------------------------------------------------------------
	//////////////////////////////////////////////////////////////////////


    public void subscribe(String instrumentId, DataTableListener listener) throws Exception {
        getStockPriceDataTable().subscribe(new String[]{ instrumentId }, listener);
    }
    
    public void unsubscribe(String instrumentId, DataTableListener listener) throws Exception {
        getStockPriceDataTable().unsubscribe(new String[]{ instrumentId }, listener);
    }
    
    /**
     * Ids map to keys one to one and in order, so {"X","Y"} becomes {{"X"},{"Y"}}; a null array
     * fails at its length before any table call.
     */
    public void multipleSubscribe(String[] instrumentIds, DataTableListener listener) throws Exception {        
        Object[][] keys = new Object[instrumentIds.length][];
        for (int i = 0; i < instrumentIds.length; i++) {
            keys[i] = new String[]{ instrumentIds[i] };
        }
        // Logs the key count, for example MultipleSubscribe[2] for two ids.
        internalLogDebug("MultipleSubscribe" + (keys == null ? "null" : "["+keys.length+"]") );
        getStockPriceDataTable().multipleSubscribe(keys, listener);        
    }
    
    public void multipleUnsubscribe(String[] instrumentIds, DataTableListener listener) throws Exception {
        Object[][] keys = new Object[instrumentIds.length][];
        for (int i = 0; i < instrumentIds.length; i++) {
            keys[i] = new String[]{ instrumentIds[i] };
        }
        internalLogDebug("MultipleUnsubscribe" + (keys == null ? "null" : "["+keys.length+"]") );
        getStockPriceDataTable().multipleUnsubscribe(keys, listener);

    }
    
    // The code is the second field of the instrument's anagraphic record
    private String getCodeFromInstrumentId(String instrumentId) throws Exception {
        // Looks the id up in the stock anagraphic home; a null record, or one with fewer than two
        // fields, ends in an exception rather than a null code.
        Object[] stockAnagRecord = cityHall.getCityMap().getStockAnagHome().get(instrumentId);
        if (stockAnagRecord != null 
                && stockAnagRecord.length >= 2) {
            return (String)stockAnagRecord[1];
        }
        throw new Exception("InstrumentId non trovato!");
    }

    /**
     * Reads the row keyed by this single instrument id from STOCK_PRICE and returns it as the
     * table gives it.
     */
    public Object[] get(String instrumentId) throws Exception {
        return getStockPriceDataTable().get(new String[]{ instrumentId });
    }

    public Object[] get(String instrumentId, byte[] columnsIndex) throws Exception {
        return getStockPriceDataTable().get(new String[]{ instrumentId }, columnsIndex);
    }

    /**
     * Keys are built in id order and handed to the table's multipleGet in one call.
     */
    public Object[][] multipleGet(String[] instrumentIds) throws Exception {
        Object[][] keys = new Object[instrumentIds.length][];
        for (int i = 0; i < instrumentIds.length; i++) {
            keys[i] = new String[]{ instrumentIds[i] };
        }
        return getStockPriceDataTable().multipleGet(keys);
    }

    /**
     * The row is read through get and then handed to the inherited convertToDataI, together with
     * the STOCK_PRICE table and the format, which builds the DataI.
     */
    public DataI getDataI(String instrumentId, DataFormatI df) throws Exception {
    	Object[] result = get(instrumentId);
    	return convertToDataI(df, getStockPriceDataTable(), result);
    	
    }
    
    /**
     * Follows the same pattern as getDataI for many ids: multipleGet builds the keys in id order,
     * and convertToDataIArray turns the resulting rows into DataI objects.
     */
    public DataI[] multipleGetDataI(String[] instrumentIds, DataFormatI df) throws Exception {
    	Object[][] results = multipleGet(instrumentIds);
    	return convertToDataIArray(df, getStockPriceDataTable(), results);        	

    }
    
   
    private StockPriceAgent getBookAgent() {
        return cityHall.agentsCarrier.getAgentsMap().getStockPriceAgent();
    }

    /**
     * The table is fetched on the first call and reused afterwards; if the lookup throws, the
     * field stays null and the next call tries again.
     */
    public DataTable getStockPriceDataTable() throws Exception {
        if (stockPriceDataTable == null) {
            stockPriceDataTable = cityHall.dataStore.getDataTable(STOCK_PRICE_TABLE_NAME);
        }
        return stockPriceDataTable;
    }
    
    
	//////////////////////////////////////////////////////////////////////
	// ----------------------------------------------------------------
	// TICKER				
	// ----------------------------------------------------------------
	//////////////////////////////////////////////////////////////////////


    public void subscribeTicker(String instrumentId, DataTableListener listener) throws Exception {
        getTickerDataTable().subscribe(new String[]{ instrumentId }, listener);
    }
    
    public void unsubscribeTicker(String instrumentId, DataTableListener listener) throws Exception {
        getTickerDataTable().unsubscribe(new String[]{ instrumentId }, listener);
    }
    
    /**
     * Builds keys the same way as multipleSubscribe, but works against the TICKER table and logs
     * under its own tag.
     */
    public void multipleSubscribeTicker(String[] instrumentIds, DataTableListener listener) throws Exception {
        Object[][] keys = new Object[instrumentIds.length][];
        for (int i = 0; i < instrumentIds.length; i++) {
            keys[i] = new String[]{ instrumentIds[i] };
        }
        internalLogDebug("MultipleSubscribeTicker" + (keys == null ? "null" : "["+keys.length+"]") );
        getTickerDataTable().multipleSubscribe(keys, listener);
    }
    
    public void multipleUnsubscribeTicker(String[] instrumentIds, DataTableListener listener) throws Exception {        
        Object[][] keys = new Object[instrumentIds.length][];
        for (int i = 0; i < instrumentIds.length; i++) {
            keys[i] = new String[]{ instrumentIds[i] };
        }
        internalLogDebug("MultipleUnsubscribeTicker" + (keys == null ? "null" : "["+keys.length+"]") );
        getTickerDataTable().multipleUnsubscribe(keys, listener);
    }

    public Object[] getTicker(String instrumentId) throws Exception {
        return getTickerDataTable().get(new String[]{ instrumentId });
    }
    
    public Object[] getTicker(String instrumentId, byte[] columnsIndex) throws Exception {
        return getTickerDataTable().get(new String[]{ instrumentId }, columnsIndex);
    }

    public Object[][] multipleGetTicker(String[] instrumentIds) throws Exception {        
    	Object[][] keys = new Object[instrumentIds.length][];
        for (int i = 0; i < instrumentIds.length; i++) {
            keys[i] = new String[]{ instrumentIds[i] };
        }
        return getTickerDataTable().multipleGet(keys);
    }

    /**
     * Reads the TICKER row through getTicker and converts it with the TICKER table, in the same
     * way getDataI does for STOCK_PRICE.
     */
    public DataI getTickerDataI(String instrumentId, DataFormatI df) throws Exception {
    	Object[] result = getTicker(instrumentId);
    	return convertToDataI(df, getTickerDataTable(), result);
    }

    public DataI[] multipleGetTickerDataI(String[] instrumentIds, DataFormatI df) throws Exception {
    	Object[][] results = multipleGetTicker(instrumentIds);
    	return convertToDataIArray(df, getTickerDataTable(), results);
    }
    	

	/**
	 * Declared to throw IWException, unlike the STOCK_PRICE getter's Exception, and cached after
	 * the first successful lookup.
	 */
	public DataTable getTickerDataTable() throws IWException {
		if (tickerDataTable == null) {
			tickerDataTable = cityHall.dataStore.getDataTable(TICKER_TABLE_NAME);
		}	
		return tickerDataTable;
	}
	
	
	//////////////////////////////////////////////////////////////////////
	// ----------------------------------------------------------------
	// TICKER_MAX_MIN				
	// ----------------------------------------------------------------
	//////////////////////////////////////////////////////////////////////

	public DataTable getTickerMaxMinDataTable() throws IWException {
		if (tickerMaxMinDataTable == null) {
			tickerMaxMinDataTable = cityHall.dataStore.getDataTable(TICKER_MAX_MIN_TABLE_NAME);
		}	
		return tickerMaxMinDataTable;
	}
	

    
    /**
     * TICKER_MAX_MIN offers only bulk subscribe and unsubscribe here; keys are built one per id,
     * just as for the other tables.
     */
    public void multipleSubscribeTickerMaxMin(String[] instrumentIds, DataTableListener listener) throws Exception {
        Object[][] keys = new Object[instrumentIds.length][];
        for (int i = 0; i < instrumentIds.length; i++) {
            keys[i] = new String[]{ instrumentIds[i] };
        }
        internalLogDebug("MultipleSubscribeTickerMaxMin" + (keys == null ? "null" : "["+keys.length+"]") );
        getTickerMaxMinDataTable().multipleSubscribe(keys, listener);        
    }
    
    /**
     * Unsubscribes the same one-element keys from TICKER_MAX_MIN and logs the count under its own
     * tag.
     */
    public void multipleUnsubscribeTickerMaxMin(String[] instrumentIds, DataTableListener listener) throws Exception {
        Object[][] keys = new Object[instrumentIds.length][];
        for (int i = 0; i < instrumentIds.length; i++) {
            keys[i] = new String[]{ instrumentIds[i] };
        }
        internalLogDebug("MultipleUnsubscribeTickerMaxMin" + (keys == null ? "null" : "["+keys.length+"]") );
        getTickerMaxMinDataTable().multipleUnsubscribe(keys, listener);
    }
}
