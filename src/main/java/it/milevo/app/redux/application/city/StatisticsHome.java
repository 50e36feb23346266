/*
 * Gives access to statistics: the tree composition comes straight from the stock anagraphic agent,
 * and subscriptions go to the STATISTICS data table, which is looked up in the city hall's data
 * store on first use and then cached. Every id is wrapped as a one-element String array, which is
 * the key form these calls pass to the table.
 */
package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.StockAnagAgent;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;

import java.util.Dictionary;

public class StatisticsHome extends HomesFoundations  {
	
	private static String STATISTICS_TABLE_NAME = "STATISTICS"; 

	private DataTable statisticsDataTable;
    

	public StatisticsHome(CityHall cityHall) {
		super(cityHall);
	}
    
    public Dictionary<String, Object>[] getStatisticTreeComposition() throws IWException {
    	return getAgent().getStatisticTreeComposition();
    }
    
    private StockAnagAgent getAgent() {
        return cityHall.agentsCarrier.getAgentsMap().getStockAnagAgent();
    }

    public void subscribe(String statisticsId, DataTableListener listener) throws Exception { 
        getStatisticsDataTable().subscribe(new String[]{ statisticsId }, listener); 
              
    }
    
    public void unsubscribe(String statisticsId, DataTableListener listener) throws Exception { 
        getStatisticsDataTable().unsubscribe(new String[]{ statisticsId }, listener);
    }
    
    /**
     * Builds one key per id in the same order, so {"A","B"} becomes {{"A"},{"B"}}; an empty array
     * passes zero keys on, and a null array fails at its length before the table is touched.
     */
    public void multipleSubscribe(String[] statisticsIds, DataTableListener listener) throws Exception {
        Object[][] keys = new Object[statisticsIds.length][];
        for (int i = 0; i < statisticsIds.length; i++) {
            keys[i] = new String[]{ statisticsIds[i] };
        }
        internalLogDebug("MultipleSubscribe" + (keys == null ? "null" : "["+keys.length+"]") );
        getStatisticsDataTable().multipleSubscribe(keys, listener);        
    }
    
    /**
     * Builds the keys exactly as multipleSubscribe does and logs their count before unsubscribing
     * the listener.
     */
    public void multipleUnsubscribe(String[] statisticsIds,  DataTableListener listener) throws Exception { 
        Object[][] keys = new Object[statisticsIds.length][];
        for (int i = 0; i < statisticsIds.length; i++) {
            keys[i] = new String[]{ statisticsIds[i] };
        }
        internalLogDebug("MultipleUnsubscribe" + (keys == null ? "null" : "["+keys.length+"]") );
        getStatisticsDataTable().multipleUnsubscribe(keys, listener);
    }
    
    /**
     * The table is fetched on the first call and reused afterwards; if the lookup throws, the
     * field stays null and the next call tries again.
     */
    public DataTable getStatisticsDataTable() throws Exception {
        if (statisticsDataTable == null) {
            statisticsDataTable = cityHall.dataStore.getDataTable(STATISTICS_TABLE_NAME);
        }
        return statisticsDataTable;
    }
	
}
