package it.milevo.util.datastore.impl.reuters;

import com.reuters.sfc.realtime.general.RTRecord;

/**
 * Holds the three order book RICs linked to a symbol, plus its record.
 */
public class SymbolInfoBook {
	
	private String longLink1;
	private String longLink2;
	private String longLink3;
	
	/**
	 * Stored and returned as given; this class never subscribes or releases it.
	 */
	private RTRecord record;
	
	/**
	 * Setta il RIC del OrderBook per LongLink1
	 * @param newLongLink1 : RIC del OrderBook per LongLink1
	 */
	public void setLongLink1(String newLongLink1) {
		longLink1 = newLongLink1;
	}
	
	/**
	 * Ritorna il RIC del OrderBook per LongLink1
	 * @return Stringa con il RIC del OrderBook per LongLink1
	 */	
	public String getLongLink1() {
		return longLink1;
	}
	
	/**
	 * Setta il RIC del OrderBook per LongLink2
	 * @param newLongLink2 : RIC del OrderBook per LongLink2
	 */
	public void setLongLink2(String newLongLink2) {
		longLink2 = newLongLink2;
	}
	
	/**
	 * Ritorna il RIC del OrderBook per LongLink2
	 * @return Stringa con il RIC del OrderBook per LongLink2
	 */	
	public String getLongLink2() {
		return longLink2;
	}	

	/**
	 * Setta il RIC del OrderBook per LongLink3
	 * @param newLongLink3 : RIC del OrderBook per LongLink3
	 */
	public void setLongLink3(String newLongLink3) {
		longLink3 = newLongLink3;
	}
	
	/**
	 * Ritorna il RIC del OrderBook per LongLink3
	 * @return Stringa con il RIC del OrderBook per LongLink3
	 */	
	public String getLongLink3() {
		return longLink3;
	}	
	
	public void setRecord(RTRecord newRecord) {
		record = newRecord;
	}
	
	public RTRecord getRecord() {
		return record;
	}
}
