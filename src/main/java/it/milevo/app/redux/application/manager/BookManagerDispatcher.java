/*
 * Routes each listener's subscribe and unsubscribe requests to one of three managers, chosen by
 * the listener's subscribe type and, for the multi-level types, by whether the user manager
 * reports the instrument's market as blocked. Types 0 and 3 always go to the basic book manager.
 * Type 1 goes to the all-levels manager unless the market is blocked, in which case it falls back
 * to the basic book manager. Type 2 goes to the order-book manager only when the market is not
 * blocked; otherwise the request is logged as invalid and dropped.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.redux.table.BookUpdateListener;
import it.milevo.util.logging.LoggingService;

public class BookManagerDispatcher {
	
	public 	static final int BOOK_5_TYPE 		= 0;  // utilizzato per effattuare il subscribe al book 5.
	/**
	 * BookAllLevelsManager compares its own type with this value to pick the "BOOK" data table,
	 * and uses any other value for "ORDER_BOOK".
	 */
	public  static final int BOOK_20_TYPE 		= 1;
	public 	static final int ORDER_BOOK_TYPE 	= 2;
	
	// parametri.
	protected UserManager userManager; 
	protected BookManager 	 bookManager;
	protected BookAllLevelsManager bookAllLivelsManager;
	protected BookAllLevelsManager orderBookManager;


	// Costruttore
	public BookManagerDispatcher(UserManager um, BookManager bookManager, BookAllLevelsManager bookAllLivelsManager, BookAllLevelsManager orderBookManager){
		this.userManager = um;
		this.bookManager = bookManager;
		this.bookAllLivelsManager = bookAllLivelsManager;
		this.orderBookManager     = orderBookManager;
	}
	
	// ------------- Metodi per Dispatch dei Manager ------------
	public void subscribe(String instrumentId, BookUpdateListener tds) {
		int subscribeType = tds.getSubscribeType();
		if (subscribeType == BOOK_5_TYPE || subscribeType == 3) {  
			bookManager.subscribe(instrumentId, tds);
		} else {
			// With a null instrumentId, types other than 0 and 3 are ignored without a log entry.
			if (instrumentId != null) {
				boolean block = userManager.chekBookPlusBlockedMarket(instrumentId) ;
				if (subscribeType == BOOK_20_TYPE) {
					if (!block) bookAllLivelsManager.subscribe(instrumentId, tds);
					else bookManager.subscribe(instrumentId, tds);
				} else {
					if (subscribeType == ORDER_BOOK_TYPE && !block) {
						orderBookManager.subscribe(instrumentId, tds);
					} else {
						if (LoggingService.getDefaultLogger().isLoggingError()){
							LoggingService.getDefaultLogger().logError(this, " invalid subscribe type = " + tds.getSubscribeType());
						}	
						
					}
				}
			}
		}
	}
	
	//---
	public void unsubscribe(String instrumentId, BookUpdateListener tds) {
		
		int subscribeType = tds.getSubscribeType();
		if (subscribeType == BOOK_5_TYPE || subscribeType == 3) {  
			bookManager.unsubscribe(instrumentId, tds);  
		} else {
			// This repeats the routing in subscribe, so removal reaches the manager that got the
			// listener only while the blocked check gives the same answer as at subscribe time.
			boolean block = userManager.chekBookPlusBlockedMarket(instrumentId);
			if (subscribeType == BOOK_20_TYPE) {
				if (!block) bookAllLivelsManager.unsubscribe(instrumentId, tds);
				else bookManager.unsubscribe(instrumentId, tds);
			} else {
				if (subscribeType == ORDER_BOOK_TYPE && !block) orderBookManager.unsubscribe(instrumentId, tds);
				else {
					if (LoggingService.getDefaultLogger().isLoggingError()){
						LoggingService.getDefaultLogger().logError(this, " invalid unsubscribe type = " + tds.getSubscribeType());
					}				
				}
			}
		}
	}

	
	//---
	public synchronized void multipleSubscribe(String[] instrumentIds, BookUpdateListener tds) {
		int subscribeType = tds.getSubscribeType();
		if (subscribeType == BOOK_5_TYPE || subscribeType == 3) {
			bookManager.multipleSubscribe(instrumentIds, tds);   
		} else {
			// Batch calls are served only for types 0 and 3; every other type is logged and
			// nothing is subscribed.
			LoggingService.getDefaultLogger().logError(this, " invalid multipleSubscribe type = " + tds.getSubscribeType());
		}
	}
	
	//---
	public synchronized void multipleUnsubscribe(String[] instrumentIds, BookUpdateListener tds) {
		int subscribeType = tds.getSubscribeType();
		if (subscribeType == BOOK_5_TYPE || subscribeType == 3) {
			bookManager.multipleUnsubscribe(instrumentIds, tds);   
		} else {
			LoggingService.getDefaultLogger().logError(this, " invalid multipleUnsubscribe type = " + tds.getSubscribeType());
		}
	}
}
