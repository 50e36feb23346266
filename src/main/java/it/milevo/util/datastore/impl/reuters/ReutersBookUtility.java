/*
 * Resolves a book's RIC for a symbol by subscribing to a Reuters record with fields LONGLINK1 to
 * LONGLINK3 through the broker service. Each subscription is cached in subscribedSymbols as a
 * SymbolInfoBook keyed by symbol. subscribeSymbol blocks on the synk monitor until the feed calls
 * processRecordSync, which copies the three links and wakes the waiter. getRicBook drives this and
 * returns LONGLINK2. reset and unsubscribeSymbol detach this client from the records.
 */
package it.milevo.util.datastore.impl.reuters;

import com.reuters.sfc.realtime.general.RTField;
import com.reuters.sfc.realtime.general.RTRecord;
import com.reuters.sfc.realtime.general.RTRecordClient;
import com.reuters.sfc.realtime.impl.srcside.broker.BrokerRTRecordService;

import it.milevo.dynamo.service.MilevoLog;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Registered with each record through addClient, so the feed calls back into the processRecord
 * methods below.
 */
public class ReutersBookUtility implements RTRecordClient {

	private RTRecord _record = null;
	private SymbolInfoBook symbolInfoBook=null;
	/**
	 * Monitor shared by the thread waiting in subscribeSymbol and the feed thread in
	 * processRecordSync; wait and notifyAll need the same lock.
	 */
	private Object synk = new Object();

  /***************************************************************************
   * Constructors
  ***************************************************************************/
  public ReutersBookUtility(BrokerRTRecordService p_service) 
  {
  	MilevoLog.logDebug(this,"ReutersBookUtility costruttore START");
  	
  	// Creates the map before the service is stored; a later doStopService plus doStartService
  	// replaces it with an empty one.
  	doStartService();

	service=p_service;
	MilevoLog.logDebug(this,"ReutersBookUtility costruttore END");    
  }



  

  public void doStartService() {
    subscribedSymbols = new Hashtable();
  }

  
  public void doStopService() {
	  reset();
  }

  
  public void reset() {
    
    String key = null;
    Enumeration keys = subscribedSymbols.keys();
    while (keys.hasMoreElements()) {
      key = (String) keys.nextElement();
      symbolInfoBook = (SymbolInfoBook)subscribedSymbols.get(key);
      _record=symbolInfoBook.getRecord();
	  _record.dropClient(this);
	  _record=null;
    subscribedSymbols.remove(key);
    }
   }

	
	/**
	 * A symbol already in the map returns at once, with no new record and no wait.
	 */
	public void subscribeSymbol(String symbol) {

		// a local: the record's callbacks run on the feed's thread and must not change it meanwhile
		SymbolInfoBook symbolInfoBook = (SymbolInfoBook) subscribedSymbols.get(symbol);
		if(symbolInfoBook==null) {
              
			String[] fields = {"LONGLINK1",
		                       "LONGLINK2",
							   "LONGLINK3" };
			RTRecord _record=service.rtRecord(symbol,fields);
		  
			_record.addClient(this);
		  
			// An inactive record is dropped and never cached, so getRicBook falls back to its
			// default.
			if (_record.active()) {
				symbolInfoBook = new SymbolInfoBook();
			  	symbolInfoBook.setRecord(_record);
			    subscribedSymbols.put(symbol, symbolInfoBook);
				
			  	if (_record.hasData()) processRecordSync(_record);
			  	else processRecordInfo(_record);
				
				// attende al massimo 10 secondi che processRecordSync valorizzi i LONGLINK
				try {
					synchronized (synk){
						// For example, if woken after 3000 ms with LONGLINK2 still null, remaining
						// becomes 7000 and the loop waits again for that long; past the deadline
						// it exits with the link still null.
						long deadline = System.currentTimeMillis() + 10000;
						long remaining = 10000;
						// Re-checking the condition handles wakeups for other symbols, since
						// notifyAll on synk wakes every waiter.
						while(symbolInfoBook.getLongLink2() == null && remaining > 0){
							synk.wait(remaining);
							remaining = deadline - System.currentTimeMillis();
						}		
					}	
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else {
			  	  _record.dropClient(this);
			  	  _record=null;
			}
		}		  
	  
	}


	
	public synchronized void unsubscribeSymbol(String pSymbol) {
		symbolInfoBook = (SymbolInfoBook) subscribedSymbols.get(pSymbol);
		_record=symbolInfoBook.getRecord();
		_record.dropClient(this);
		_record=null;				    
		subscribedSymbols.remove(pSymbol);
	}

	public void unsubscribeFromReuters(String pSymbol) {
		_record.dropClient(this);
		_record=null;
	}

	/**
	 * Expects the chain symbol already prefixed, e.g. "0#" plus the code. It returns LONGLINK2
	 * once filled, or the default when the record was inactive or the ten-second wait ran out.
	 */
	public String getRicBook(String pRic){
		String retValue="BOOK_RIC_NOT_FOUND"; //valore di default
		MilevoLog.logDebug(this,"Sto cercando il ric del book per il titolo ["+ pRic+"]");
		this.subscribeSymbol(pRic);
		SymbolInfoBook symbolInfoBook = (SymbolInfoBook) subscribedSymbols.get(pRic);
		if(symbolInfoBook!=null && symbolInfoBook.getLongLink2()!=null){
			retValue = symbolInfoBook.getLongLink2();
		}
		return retValue;
	}
	
	
	  @Override
	  public void finalize() {
		  reset();
	  }


  /***************************************************************************
   * rtRecordClient implementation
  ***************************************************************************/
  public void processRecordInfo(RTRecord record) {
    Enumeration e = record.elements();

    while (e.hasMoreElements()) {
      RTField field = (RTField)e.nextElement();
      System.out.print(field.name() + "  " + field.string());
    }
  }


  /**
   * Fills the links under synk so the waiting subscriber sees them, then notifyAll releases it.
   */
  public void processRecordSync(RTRecord record) {
    String symbol = record.symbol();
	SymbolInfoBook symbolInfoBook = (SymbolInfoBook) subscribedSymbols.get(symbol);
	// data that arrives before subscribeSymbol stored the entry is read there (hasData)
	if (symbolInfoBook == null)
		return;
//	  set the book code values
    synchronized (synk){
		symbolInfoBook.setLongLink1((record.fieldByName("LONGLINK1").string()));
		symbolInfoBook.setLongLink2((record.fieldByName("LONGLINK2").string()));
		symbolInfoBook.setLongLink3((record.fieldByName("LONGLINK3").string()));
		synk.notifyAll();
	}
  }

  /**
   * These callbacks do nothing, so later updates or resyncs do not refresh the stored links.
   */
  public void processRecordStale(RTRecord record) {}

  public void processRecordNotStale(RTRecord record) {}

  public void processRecordInactive(RTRecord record) {}

  public void processUpdate(RTRecord record,int updateType) {}

  public void processUpdateComplete(RTRecord record) {}

  public void processRecordResync(RTRecord record) {}

  public void processResyncComplete(RTRecord record) {}
  /**
   * Symbol to SymbolInfoBook; null until doStartService runs, and the setter swaps in any map
   * given.
   */
  private Hashtable subscribedSymbols;
  private BrokerRTRecordService service=null;
public void setSubscribedSymbols(Hashtable newSubscribedSymbols) {
	subscribedSymbols = newSubscribedSymbols;
}
public Hashtable getSubscribedSymbols() {
	return subscribedSymbols;
}
}
