/*
 * DDE server whose data store comes from a MilevoControlCenter. The parent constructor starts the
 * queue threads before iwCC is set, so the control center is assigned under IWCC_LOCK, and
 * getDataStore waits on that lock until the assignment is made. The constructor then logs the
 * store and four named tables at warning level, and logs any failure instead of throwing it.
 */
package it.milevo.app.redux.application.dde.server;

import it.milevo.app.redux.application.city.StockAnagHome;
import it.milevo.app.redux.application.dde.util.ReduxDDEUtil;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.ddesampler.MilevoControlCenter;

/**
 * Server DDE basato sulla sorgente dati <code>MilevoControlCenter</code>.
 */

public class StandAloneReduxDDEServer extends ReduxDDEServer {

	protected MilevoControlCenter iwCC;

	/**
	 * Always null, so the parent has no StockAnagHome and getIdFromSymbol returns every symbol
	 * unchanged.
	 */
	private static final StockAnagHome sah = null;

	private static final Object IWCC_LOCK = new Object();

	public StandAloneReduxDDEServer(String IN_nameService, MilevoControlCenter IN_iwCC) {
		super(IN_nameService, sah);
		String idm = "StandAloneReduxDDEServer - costruttore - ";
		try {
			synchronized (IWCC_LOCK) {
				iwCC = IN_iwCC;
				// Wakes every thread already waiting in getDataStore.
				IWCC_LOCK.notifyAll();
			}
			internalLogWarning(idm + " datastore - " + iwCC.getDataStore());
			internalLogWarning(idm + " portfolio - " + iwCC.getDataStore().getDataTable("PORTFOLIO"));
			internalLogWarning(idm + " book - " + iwCC.getDataStore().getDataTable("BOOK"));
			internalLogWarning(idm + " stock_price - " + iwCC.getDataStore().getDataTable("STOCK_PRICE"));
			internalLogWarning(idm + " liquidity - " + iwCC.getDataStore().getDataTable("LIQUIDITY"));
		} catch (Exception ex) {
			internalLogError(idm + ReduxDDEUtil.getStack(ex));
		}
	}

	@Override
	public DataStore getDataStore() {
		// iwCC is assigned after super() has started the queue threads, so a call before then
		// waits until it is assigned.
		synchronized (IWCC_LOCK) {
			while (iwCC == null) {
				try {
					IWCC_LOCK.wait();
				} catch (InterruptedException e) {
					// Restores the interrupt status so the caller can still see it, then stops
					// waiting.
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return iwCC.getDataStore();
	}
}
