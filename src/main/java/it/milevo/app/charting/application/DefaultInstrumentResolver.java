/*
 * Resolves symbols and instrument ids through ChartHome and caches symbol-to-id results in a map
 * keyed by the upper-cased symbol. Reverse lookups are not cached and take the symbol from index 1
 * of the row that ChartHome returns.
 */
package it.milevo.app.charting.application;

import it.milevo.app.charting.application.city.ChartHome;
import it.milevo.util.IWException;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolver di default che utilizza l'identificativo strumento come riferimento
 * per la risoluzione dei simboli.
 * 
 */
public class DefaultInstrumentResolver implements InstrumentResolver {
	private byte symbolIndexInStockAnagDataTable = -1; 
	private Map symbol2InstrumentId;
	private ChartHome chartHome;

	public DefaultInstrumentResolver(ChartHome chartHome){
		this.chartHome = chartHome;
		symbol2InstrumentId = new HashMap();
	}

	public String getInstrumentIdFromSymbol(String symbol) throws IWException	{
		if (symbol == null) return null;
		// Upper-casing lets "abc" and "ABC" share one cache entry and one ChartHome query.
		symbol = symbol.toUpperCase();
		String result = (String)symbol2InstrumentId.get(symbol);
		if (result != null) return result;
		result = chartHome.getInstrumentIdFromSymbol(symbol, false);
		// Misses are not cached, so an unknown symbol reaches ChartHome on every call.
		if (result == null) return null;
		symbol2InstrumentId.put(symbol,result);
		return result;		
	}
	
	public String getSymbolFromInstrumentId(String instrument) throws IWException	{
		Object[] result = chartHome.getSymbolFromInstrumentId(instrument, false);
		// The row needs at least two entries: with length 2, the check 2 - 1 >= 1 holds and
		// result[1] is returned, while length 1 gives null.
		if (result != null && (result.length - 1 >= getSymbolIndexInStockAnagDataTable())){
			return (String)result[getSymbolIndexInStockAnagDataTable()];
		} 
		return null;
	}
	
	/**
	 * Always returns 1; the field is overwritten on each call.
	 */
	private byte getSymbolIndexInStockAnagDataTable() {
		symbolIndexInStockAnagDataTable = 1;
		return symbolIndexInStockAnagDataTable;
	}
	
}
