/*
 * Supplies the current system time in milliseconds and an identity mapping between symbols and
 * instrument ids, each value returned unchanged.
 */
package it.milevo.app.beans;

import it.milevo.util.IWException;

public class GlobalBean {
	
	public GlobalBean(){
	}
	
	public Long getServerTime(){
		return new Long(System.currentTimeMillis());
	}
	
	public String getInstrumentIdFromSymbol(String symbol) throws IWException {
		return symbol;
	}
	
	public String getSymbolFromInstrumentId(String instrumentId) throws IWException {
		return instrumentId;
	}
}
