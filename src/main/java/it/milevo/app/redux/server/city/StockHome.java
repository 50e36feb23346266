/*
 * Adapts a StockAgent to the DataRetriever interface, identifying each element by a key array
 * whose first entry is the instrument string. getUID and getKeys convert between that key array
 * and the string. Two inner retrievers reuse them and send retrieveMappedElements to the agent's
 * book or price lookup. The agent must be set before any retrieval.
 */
package it.milevo.app.redux.server.city;

import it.milevo.app.redux.server.agents.StockAgent;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.datastore.impl.pull2push.DataRetriever;
import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;

public class StockHome {
	
   /**
    * Both retrieve methods read this without a null check, and it stays null until setStockAgent
    * is called.
    */
   StockAgent stockAgent;
   
   public StockAgent getStockAgent() {
		return stockAgent;
	}

	public void setStockAgent(StockAgent stockAgent) {
		this.stockAgent = stockAgent;
	}
  
   /**
    * Only the first key is used, and a first key that is not a String throws ClassCastException.
    */
   public String getUID(Object[] keys) throws IWException {
		if ((keys == null) || (keys.length == 0)) {
				return null;
		}   
		return (String)keys[0];
	}
	

	/**
	 * Inverse of getUID: getKeys("X") gives {"X"}, and getUID of that gives "X" back.
	 */
	public Object[] getKeys(String uid) throws IWException {
		if ((uid == null) || (uid.length() == 0)) {
			return null;
		}
		Object[] keys = new Object[1];
		keys[0] = uid;       
		return keys;
	}

	
	public Dictionary[] retrieveBook(Object[][] keysArray) throws IWException {
				
		if(keysArray ==null)
			return null;
		
		// The instrument array keeps one slot per input row, so a null or empty row leaves a null
		// slot: {{"A"}, null, {"B"}} becomes {"A", null, "B"}, which keeps result positions
		// aligned with the requests.
		String[] instrumentArray = new String[keysArray.length];
		for(int i=0;i<instrumentArray.length;i++)
		{
			if(keysArray[i]!=null && keysArray[i].length>0)
			{
				instrumentArray[i] = (String)keysArray[i][0];
			}
		}
		
		return stockAgent.retrieveBook(instrumentArray); 
	}

	
	public Dictionary[] retrievePrice(Object[][] keysArray) throws IWException {
		
		
		if(LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(this, "retrievePrice inizio keysArray = "+DataTools.arrayToString(keysArray));
		if(keysArray ==null)
			return null;
		
		// Same row-to-instrument mapping as retrieveBook, with debug logging of the input and of
		// the mapped array.
		String[] instrumentArray = new String[keysArray.length];
		for(int i=0;i<instrumentArray.length;i++)
		{
			
			if(keysArray.length != instrumentArray.length)
			{
				LoggingService.getDefaultLogger().logWarning(this, " ERRORE >>>> keysArray.length != instrumentArray.length instrumentArray.length = "+instrumentArray.length +"keysArray = "+DataTools.arrayToString(keysArray));
			}
			
			if(keysArray[i]!=null && keysArray[i].length>0)
			{
				instrumentArray[i] = (String)keysArray[i][0];
			}
		}
		if(LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(this, "retrievePrice instrumentArray = "+DataTools.arrayToString(instrumentArray));
		return stockAgent.retrievePrice(instrumentArray); 
	}
	
	
	public class BookRetriever implements DataRetriever {
		public String getUID(Object[] keys) throws IWException {
			return StockHome.this.getUID(keys);
		}
		
		public Object[] getKeys(String uid) throws IWException {
			return StockHome.this.getKeys(uid);
		}
		
		public Dictionary[] retrieveMappedElements(Object[][] keysArray) throws IWException{
			return retrieveBook(keysArray);
		}    
	}
	
	public class PriceRetriever  implements DataRetriever {
		public String getUID(Object[] keys) throws IWException {
			return StockHome.this.getUID(keys);
		}
		
		public Object[] getKeys(String uid) throws IWException {
			return StockHome.this.getKeys(uid);
		}
		
		public Dictionary[] retrieveMappedElements(Object[][] keysArray) throws IWException{
			return retrievePrice(keysArray);
		}    
	}
	
	
	/**
	 * These are created once per StockHome during construction, and the getters always return
	 * these same instances.
	 */
	DataRetriever priceRetriever = new PriceRetriever();
	DataRetriever bookRetriever  = new BookRetriever();
	
	public DataRetriever getPriceRetriever() {
		return priceRetriever; 
	}

	public DataRetriever getBookRetriever() {
		return bookRetriever;
	}			
	
	
	
}
