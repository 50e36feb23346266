/*
 * Converts forex symbols between the Reuters form and the internal form on the key column.
 * Upstream cuts the symbol at its first '=' ("EURUSD=X" becomes "EURUSD"). Downstream appends "=X"
 * when delayed is set and "=" otherwise ("EURUSD" becomes "EURUSD=X" or "EURUSD="). As in the
 * other translators, only column 0 is converted, or only values[0] when no column indexes are
 * given, and arrays are changed in place.
 */
package it.milevo.app.redux.server.datastore;

import it.milevo.util.DataTools;
import it.milevo.util.datastore.DataTranslator;
import it.milevo.util.datastore.TableMetaData;
import it.milevo.util.logging.LoggingService;

public class Reuters2MilevoForexTranslator implements DataTranslator {

	/**
	 * Traduce da interno a esterno
	 */
	public Object[] convertValuesToUpstream(TableMetaData tableMetaData, byte[] columnsIndex, Object[] values) throws Exception {		
		if (isLoggingDebug())
			internalLogDebug("convertValuesToUpstream [B]--> "+ DataTools.arrayToString(values)+" - columns:"+DataTools.arrayToString(columnsIndex));
			
		if (values==null)
			return null;
		
		byte i;		
		
		if (columnsIndex==null){
			// Senza indici di colonna si converte solo il primo valore
			values[0] = convReuters2Milevo((String)values[0],delayed);
		}else{
			// values[i] pairs with columnsIndex[i]; entries whose column is not 0 are left
			// untouched.
			for (i=0;i<columnsIndex.length;i++){
				if (columnsIndex[i]==0)
					values[i] = convReuters2Milevo((String)values[i],delayed);
			}
		}
		
		if (isLoggingDebug())
			internalLogDebug("convertValuesToUpstream [B] Result:--> "+ DataTools.arrayToString(values));
		return values;			
	}


	public Object convertValueToUpstream(TableMetaData tableMetaData, byte columnIndex, Object value) throws Exception {
		internalLogDebug("convertValueToUpstream [A]--> "+value);

		// Only column 0 carries the symbol, so other columns are returned as given.
		if (columnIndex==0)
			value = convReuters2Milevo((String)value,delayed);
		
		internalLogDebug("convertValueToUpstream [A] result:--> "+value);
		return value;	
	}
	
	

	/**
	 * Traduce da esterno a interno
	 */
	public Object[] convertValuesToDownstream(TableMetaData tableMetaData, byte[] columnsIndex, Object[] values) throws Exception {
		if (isLoggingDebug())
			internalLogDebug("convertValuesToDownstream  --> "+  DataTools.arrayToString(values));
		if (values==null)
			return null;
		byte i=0;		
		
		if (columnsIndex==null){
			// Senza indici di colonna si converte solo il primo valore
			values[0] = convMilevo2Reuters((String)values[0],delayed);
		}else{
			// Appends the suffix to each key-column value, using the delayed flag as it stands at
			// call time.
			for (i=0;i<columnsIndex.length;i++){
				if (columnsIndex[i]==0)
					values[i] = convMilevo2Reuters((String)values[i],delayed);
			}
		}

		if (isLoggingDebug())
			internalLogDebug("convertValuesToDownstream  Result:--> "+  DataTools.arrayToString(values));

		return values;
	}

	
	/**
	 * Downstream suffixes: delayedSufix when delayed is true, sufix otherwise.
	 */
	String delayedSufix = "=X";
	String sufix = "=";


	/**
	 * A null symbol stays null and is not turned into a bare suffix.
	 */
	private String convMilevo2Reuters(String symbol,boolean delayed){
		if (symbol==null)
			return null;
		
		return symbol+(delayed?delayedSufix:sufix);
	}

	
	
	/**
	 * Stripping does not depend on delayed. Strings shorter than 3 characters are returned as they
	 * are. pos>0 means a leading '=' (pos 0) or no '=' (pos -1) keeps the whole string: "=X" stays
	 * "=X", while "GBP=" gives "GBP".
	 */
	private String convReuters2Milevo(String rtrSymbol, boolean delayed){
		if ((rtrSymbol==null)||(rtrSymbol.length()<3))
			return rtrSymbol;
		
		// Rimuove il suffisso a partire dal carattere '='
		int pos = rtrSymbol.indexOf('=');
		if (pos>0)
			return rtrSymbol.substring(0, pos);
		
		return rtrSymbol;
	}
	
	
	/**
	 * Indica se le quotazioni sono ritardate
	 */	
	
	private boolean delayed;
	
	
	/**
	 * Read on every downstream conversion, so a change applies to all later calls.
	 */
	public void setDelayed(boolean delayed){
		this.delayed = delayed;
	}
	
	public boolean getDelayed(){
		return delayed;
	}
	
		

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
	 * Debug is off by default and warning, info and error are on.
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
	


}
