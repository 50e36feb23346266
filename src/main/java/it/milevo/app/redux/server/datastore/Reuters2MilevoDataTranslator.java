/*
 * Translates between RIC codes and internal instrument ids. convertValuesToUpstream and
 * convertValueToUpstream map a RIC to an instrument id, and convertValuesToDownstream maps an
 * instrument id back to a RIC. Each lookup goes through the StockAnagAgent, and its result is
 * cached in two maps kept as inverses of each other, so a lookup in one direction also fills the
 * cache for the other. With no agent set, values pass through unchanged, and value arrays are
 * changed in place and returned.
 */
package it.milevo.app.redux.server.datastore;

import it.milevo.app.redux.server.agents.StockAnagAgent;
import it.milevo.util.DataTools;
import it.milevo.util.HashMapDictionary;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTranslator;
import it.milevo.util.datastore.TableMetaData;
import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;

public class Reuters2MilevoDataTranslator implements DataTranslator {
	
	
	StockAnagAgent stockAnagAgent;
	
	public Reuters2MilevoDataTranslator(){
	}		
	
	/**
	 * RIC to instrument id cache, mirrored by mapInstrumentId2Ric; both lookup methods fill both
	 * maps, and the shown code only adds entries, never removes them.
	 */
	private HashMapDictionary mapRic2InstrumentId = new HashMapDictionary();
	private HashMapDictionary mapInstrumentId2Ric = new HashMapDictionary();
	

	/**
	 * Costruzione del DataTranslator
	 *
	 */
	public Reuters2MilevoDataTranslator(StockAnagAgent stockAnagAgent) {
		this.stockAnagAgent=stockAnagAgent;
		
	}

	/**
	 * Traduce da interno a esterno
	 */
	public Object[] convertValuesToUpstream(TableMetaData tableMetaData, byte[] columnsIndex, Object[] values) throws IWException {		
		if (isLoggingDebug())
			internalLogDebug("convertValuesToUpstream --> "+ DataTools.arrayToString(values));
			
		if (values==null)
			return null;
		byte i=0;
		
		// With columnsIndex null, only values[0] is treated as the key column.
		if (columnsIndex==null){
			// Senza indici di colonna si converte solo il primo valore
			values[0] = getInstrumentIdFromRic((String)values[0]);
		}else{
			// columnsIndex and values are parallel, so values[i] belongs to column
			// columnsIndex[i]. Only column 0 is converted: columnsIndex {0,3} with values {"X.MI",
			// 12.5} changes only the first element.
			for (i=0;i<columnsIndex.length;i++){
				if (columnsIndex[i]==0)
					values[i] = getInstrumentIdFromRic((String)values[i]);
			}
		}
		return values;			
	}


	public Object convertValueToUpstream(TableMetaData tableMetaData, byte columnIndex, Object value) throws IWException {
		internalLogDebug("convertValueToUpstream --> "+value);
		
		// Single-value variant; only column 0 holds the RIC, and other columns are returned as
		// given.
		if (columnIndex==0)
			value = getInstrumentIdFromRic((String)value);
		
		return value;	
	}
	
	

	/**
	 * Traduce da esterno a interno
	 */
	public Object[] convertValuesToDownstream(TableMetaData tableMetaData, byte[] columnsIndex, Object[] values) throws IWException {
		if (isLoggingDebug())
			internalLogDebug("convertValuesToDownstream  --> "+  DataTools.arrayToString(values));
		if (values==null)
			return null;
		byte i=0;		
		if (columnsIndex==null){
			// Senza indici di colonna si converte solo il primo valore
			values[0] = getRicFromInstrumentId((String)values[0]);
		}else{
			for (i=0;i<columnsIndex.length;i++){
				if (columnsIndex[i]==0)
					values[i] = getRicFromInstrumentId((String)values[i]);
			}
		}

		return values;
	}

	
			

	/**
	 * Order matters: a null RIC gives null, and with no agent the RIC itself is returned. Then the
	 * cache is tried, then the agent. An agent exception becomes IWException code 111000, and a
	 * null answer throws "Ric non trovato" without caching, so the next call asks the agent again.
	 */
	private String getInstrumentIdFromRic(String ric) throws IWException{
		if (ric==null)
			return null;

		if (stockAnagAgent==null)
			return ric;

		String result=null;
		result = (String) mapRic2InstrumentId.get(ric);

		if (result!=null)
			return result;

		try{
			result = stockAnagAgent.getInstrumentIdFromRic(ric);
		}catch(Exception e){
			internalLogWarning(e);
			throw new IWException("Errore di sistema",111000,e);
		}
		internalLogDebug("getInstrumentIdFromRic==>"+ric+"=="+result);
		if (result==null){
			internalLogDebug("Ric "+ric+" non trovato ");
			throw new IWException("Ric non trovato ");
		}
		// Storing both directions lets a later getRicFromInstrumentId for this id be answered from
		// the cache.
		mapRic2InstrumentId.put(ric, result);
		mapInstrumentId2Ric.put(result, ric);
		return result;
	}
	
	/**
	 * Mirror of getInstrumentIdFromRic with the maps swapped: null gives null, no agent gives
	 * identity, then cache, then agent. A missing id throws and is not cached.
	 */
	private String getRicFromInstrumentId(String instrumentId) throws IWException{
		if (instrumentId==null)
			return null;

		if (stockAnagAgent==null)
			return instrumentId;

		String result=null;
		result = (String) mapInstrumentId2Ric.get(instrumentId);

		if (result!=null)
			return result;

		try{
			result = stockAnagAgent.getRicFromInstrumentId(instrumentId);
		}catch(Exception e){
			internalLogWarning(e);
			throw new IWException("Errore di sistema",111000,e);
		}
		internalLogDebug("getRicFromInstrumentId==>"+instrumentId+"=="+result);
		if (result==null){
			internalLogDebug("InstrumentId "+instrumentId+" non trovato ");
			throw new IWException("Instrument Id non trovato ");
		}
		// Keeps the two maps inverse, as getInstrumentIdFromRic does.
		mapRic2InstrumentId.put(result, instrumentId);
		mapInstrumentId2Ric.put(instrumentId, result);
		return result;
	}

	
	/**
	 * Setter dell'agent da utilizzare per l'evaluation del Ric
	 */	
	public void setStockAnagAgent(StockAnagAgent stockAnagAgent){
		this.stockAnagAgent=stockAnagAgent;
	}

	
	public StockAnagAgent getStockAnagAgent(StockAnagAgent stockAnagAgent){
		return this.stockAnagAgent;
	}
	
    /**
     * The debug flag is checked here as well, so callers may log without checking. The array
     * methods check first anyway to avoid building arrayToString output.
     */
    protected void internalLogDebug(String msg) {
		if (isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(this, "Reuters2MilevoDataTranslator==> "
					+ msg);
	}

	protected void internalLogWarning(Throwable throwable) {

		if (isLoggingWarning())
			LoggingService.getDefaultLogger().logWarning(this, throwable);
	}

	/**
	 * Debug is off by default and the other levels are on; only the debug and warning flags are
	 * read in this class.
	 */
	boolean loggingDebug = false;

	boolean loggingInfo = true;

	boolean loggingWarning = true;

	boolean loggingError = true;

	public boolean isLoggingDebug() {
		return loggingDebug;
	}

	public boolean isLoggingInfo() {
		return loggingInfo;
	}

	public boolean isLoggingWarning() {
		return loggingWarning;
	}

	public boolean isLoggingError() {
		return loggingError;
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
	
	public Dictionary getMapRic2InstrumentId(){
		return mapRic2InstrumentId;
	}

	public Dictionary getMapInstrumentId2Ric(){
		return mapInstrumentId2Ric;
	}

}
