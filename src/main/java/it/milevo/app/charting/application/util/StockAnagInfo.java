/*
 * Maps between stock symbols and instrument ids. Symbol to id goes through a remote agent call,
 * and each answer is cached in symbol2InstrumentId; id to symbol reads the STOCK_ANAG table of the
 * local DataStore, caching the symbol column index on first use. Both lookups return null when
 * nothing is found and may throw IWException from the proxy or the data store.
 */
package it.milevo.app.charting.application.util;

import it.milevo.net.app.IWDynamoProxy;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.DataTable;

import java.util.Hashtable;

public class StockAnagInfo
{

	/**
	 * The agent path can be overridden with the charting.stockAnagAgent system property, which is
	 * read once when the class loads.
	 */
	static final String STOCKANAGAGENT_COMPONENT_PATH =
			System.getProperty("charting.stockAnagAgent", "/it/milevo/app/redux/agents/StockAnagAgent");

	
	static final String STOCK_ANAG_TABLE_NAME = "STOCK_ANAG";
	static final String SYMBOL = "0";
	static final String INSTRUMENT_ID = "122";

	//
	// Instance variables
	//
	IWDynamoProxy proxy;

	DataStore dataStore;

	
	//
	// Constructor
	//

	/**
	 * Constructs a new StockAnagInfo.
	 */
	public StockAnagInfo(IWDynamoProxy proxy, DataStore dataStore)
	{
		this.dataStore = dataStore;
		this.proxy = proxy;
	}

	
	/*
	 * Hash used as unique symbol -> instrumentId converter
	 */
	Hashtable symbol2InstrumentId = new Hashtable();
	
	//
	// getInstrumentIdFromSymbol
	//
	public String getInstrumentIdFromSymbol(String symbol) throws IWException
	{
		// A null symbol has to be rejected here because Hashtable.get throws on a null key.
		if (symbol == null)
			return null;

		//lookup via Hashtable
		String result = (String)symbol2InstrumentId.get(symbol);
		
		//if found, simply return;
		if (result != null)
			return result;
		
		//otherwise call remote AGENT method to lookup
		result = (String) proxy.callRemoteMethod(
																							STOCKANAGAGENT_COMPONENT_PATH,
																							"getInstrumentIdFromSymbol",
																							new Object[]{symbol});

		//something wrong: return null
		if (result == null)
			return null;

		//the lookup has been successful, then add the look up information to the hashtable
		symbol2InstrumentId.put(symbol, result);
		
		// Successful mappings stay cached for the object's lifetime; null answers are never
		// stored, so a missing symbol is asked of the agent again on every call.
		return result;
	}

	
	//
	// getSymbolFromInstrumentId
	//
	public String getSymbolFromInstrumentId(String instrumentId) throws IWException
	{
		Object[] result = getStockAnagDataTable().get(new Object[]{instrumentId});
	
		// A row too short to hold the symbol column yields null; e.g. with index 3, a row of
		// length 3 gives 3 - 1 < 3.
		if (result == null || result.length - 1 < getSymbolIndexInStockAnagDataTable())
			return null;
		
		return (String) result[getSymbolIndexInStockAnagDataTable()];
	}

	
	
	//
	// getDataTable
	//
	DataTable getStockAnagDataTable() throws IWException
	{
		return dataStore.getDataTable(STOCK_ANAG_TABLE_NAME);
	}

	
	/**
	 * -1 marks an index not yet read from the metadata; a negative result from getColumnIndex also
	 * counts as unread and is looked up again on the next call.
	 */
	private byte symbolIndexInStockAnagDataTable = -1;
	private byte instrumentIdIndexInStockAnagDataTable = -1;

	
	private byte getSymbolIndexInStockAnagDataTable() throws IWException
	{
		if (symbolIndexInStockAnagDataTable < 0)
			symbolIndexInStockAnagDataTable = getStockAnagDataTable().getTableMetaData().getColumnIndex(SYMBOL);
		
		return symbolIndexInStockAnagDataTable;
	}

	
	private byte getInstrumentIdIndexInStockAnagDataTable() throws IWException
	{
		if (instrumentIdIndexInStockAnagDataTable < 0)
			instrumentIdIndexInStockAnagDataTable = getStockAnagDataTable().getTableMetaData().getColumnIndex(INSTRUMENT_ID);
		
		return instrumentIdIndexInStockAnagDataTable;
	}

	
}
