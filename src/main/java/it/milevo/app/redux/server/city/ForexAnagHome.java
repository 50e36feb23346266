/*
 * Answers forex instrument lookups for a logged-in user. Symbol and instrument id conversions, the
 * full instrument id list and the currency list are delegated to the injected ForexAnagAgent.
 * Detail rows come from the injected DataTable, keyed by instrument id. Most methods call
 * checkAccess first, so a logged-in UserHome must be set before use.
 */
package it.milevo.app.redux.server.city;

import it.milevo.app.redux.server.agents.ForexAnagAgent;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;

@SuppressWarnings("rawtypes")
public class ForexAnagHome extends HomesFoundations {
	
	ForexAnagAgent forexAnagAgent;
	DataTable forexAnagDataTable;
	
	public ForexAnagAgent getForexAnagAgent() {
		return forexAnagAgent;
	}

	public void setForexAnagAgent(ForexAnagAgent forexAnagAgent) {
		this.forexAnagAgent = forexAnagAgent;
	}

	public DataTable getForexAnagDataTable() {
		return forexAnagDataTable;
	}

	public void setForexAnagDataTable(DataTable forexAnagDataTable) {
		this.forexAnagDataTable = forexAnagDataTable;
	}	

	public String getInstrumentIdFromSymbol(String symbol) throws Exception{
		checkAccess();
		return forexAnagAgent.getForexInstrumentIdFromSymbol(symbol);
	}
	
	public String getSymbolFromInstrumentId(String instrumentId) throws Exception{
		checkAccess(); 
		return forexAnagAgent.getForexSymbolFromInstrumentId(instrumentId);
	}
	public String[] searchAllForex()throws Exception
	{
		String[] instrumentIds = forexAnagAgent.searchAllForex();
		return instrumentIds;
	}
	
	/**
	 * Wraps each id in a one-element key so that multipleGet looks rows up by instrument id alone;
	 * for example, {"A","B"} becomes {{"A"},{"B"}}. Null or empty input returns null without
	 * touching the table.
	 */
	public Object[][] getForexAnag(String[] instrumentIds)throws Exception
	{
		checkAccess(); 
		if(instrumentIds == null || instrumentIds.length == 0)
			return (Object[][])null;
		
		Object [][] ids = new Object[instrumentIds.length][];
		
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new Object[]{instrumentIds[i]};			
		}
		
		Object [][] results = forexAnagDataTable.multipleGet(ids);
		if(isLoggingDebug() && LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(this,DataTools.arrayToString(results));
		return results;
	}
	
	public Dictionary[] getCurrencies() throws IWException{
		return forexAnagAgent.getCurrencies();
	}
}
