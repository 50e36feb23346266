/*
 * Exposes forex positions and orders to the client. Searches, trading checks and order placement
 * are forwarded to the forex order entry agent. Live updates come from subscriptions on two
 * datastore tables, filtered by the signed-in customer's id. Each table is looked up by name on
 * first use and kept in a field, so searches and subscriptions share one table instance. Raw agent
 * rows are turned into DataI objects through a table's layout, which is why each search first
 * fetches the table matching the kind of row it returns.
 */
package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.ForexOrderEntryAgent;
import it.milevo.app.redux.application.bean.ForexTradingInfo;
import it.milevo.app.redux.application.bean.VerifyForexOrderResult;
import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.data.DataI;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataStoreTrojan;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.logging.LoggingService;

import java.util.Date;
import java.util.Dictionary;
import java.util.Vector;

public class ForexOrderEntryHome extends HomesFoundations {
	
	/**
	 * Names passed to the datastore lookup; positions and orders each live in their own table.
	 */
	private static String PORTFOLIO_FOREX_TABLE_NAME = "PORTFOLIO_FOREX";
	private static String ORDER_FOREX_TABLE_NAME = "ORDER_FOREX";
	
	public ForexOrderEntryHome(CityHall cityHall) {
		super(cityHall);
	}

	/**
	 * Removes every listener subscribed on the current customer's positions
	 * and returns the removed listeners.
	 */
	public DataTableListener[] unsubscribeAllPositions() throws IWException {
		// The filter key is a one-element array holding the current customer id from the user
		// home, the same key subscribeAllPositions registers with, so only that customer's
		// listeners are found.
		Object[] keys = new Object[] { cityHall.getCityMap()
				.getUserHome().getCustomerId() };
		DataStoreTrojan trojan = new DataStoreTrojan(
				getPortfolioForexDataTable());
		DataTableListener[] listeners = null;
		try {
			// A failure while listing is logged and swallowed, leaving listeners null; the method
			// then returns null rather than an empty array, so callers must check for it.
			Vector v = trojan.getChannelsGroups().getAllListeners(keys);
			if (v != null)
				listeners = (DataTableListener[]) v
						.toArray(new DataTableListener[0]);
		} catch (Throwable e) {
			LoggingService.getDefaultLogger().logError(this, e);
		}
		// Each listener is removed on its own so that one failing unsubscribe is logged and does
		// not stop the rest.
		if (listeners != null)
			for (int i = 0; i < listeners.length; i++)
				try {
					getPortfolioForexDataTable().unsubscribe(listeners[i]);
				} catch (Throwable e) {
					LoggingService.getDefaultLogger().logError(this, e);
				}
		return listeners;
	}

	/**
	 * Removes a single listener added through subscribeAllPositions; the key must be built the
	 * same way, from the current customer id, to match.
	 */
	public void unsubscribeAllPositions(DataTableListener listener)
			throws IWException {
	    Object [] keys = new Object[] { cityHall.getCityMap().getUserHome().getCustomerId() } ;
	    getPortfolioForexDataTable().unsubscribeFilter(keys, listener);
	}

	/**
	 * The listener only receives rows whose key matches the current customer id, so other
	 * customers' positions are not delivered to it.
	 */
	public void subscribeAllPositions(DataTableListener listener)
			throws IWException {
	    Object [] keys = new Object [] { cityHall.getCityMap().getUserHome().getCustomerId() };
	    getPortfolioForexDataTable().subscribeFilter(keys, listener);
	}

	/**
	 * Unlike the subscriptions, the customer id here comes from the caller, not from the user
	 * home; the agent's rows are mapped with the positions table's layout.
	 */
	public DataI[] searchPositions(String customerId, String portfolioId,
			DataFormatI dataFormat) throws IWException {
		Object[][] results = getForexOrderEntryAgent().searchPositions(
				customerId, portfolioId);
		return convertToDataIArray(dataFormat, getPortfolioForexDataTable(),
				results);
	}

	public Dictionary[] getPositionsRollOver(String customerId,
			Number position_id, String account_id, String instrument_id,
			Date from, Date to) throws IWException {
		return getForexOrderEntryAgent().getPositionsRollOver(customerId,
				position_id, account_id, instrument_id, from, to);
	}

	public Dictionary[] getParametriSwap() throws IWException {
		return getForexOrderEntryAgent().getParametriSwap();
	}

	/**
	 * Order rows are mapped with the order table's layout, not the positions table.
	 */
	public DataI[] searchOrders(String customerId, String symbol,
			Number idOrder, String statusFilterSequence, Date fromDate, Date toDate,
			String forexAccount, DataFormatI dataFormat) throws IWException {
		Object[][] results = getForexOrderEntryAgent().searchOrders(customerId,
				symbol, idOrder, statusFilterSequence, fromDate, toDate, forexAccount);
		return convertToDataIArray(dataFormat, getOrderForexDataTable(),
				results);
	}

	/**
	 * The agent's dictionary is wrapped into a ForexTradingInfo bean; agent failures surface as
	 * IWException.
	 */
	public ForexTradingInfo getForexTradingInfo(String customerId,
			String instrumentId) throws IWException {
		Dictionary result = getForexOrderEntryAgent().getForexTradingInfo(
				customerId, instrumentId);
		return new ForexTradingInfo(result);
	}
	
  /**
   * Checks an order without placing it and wraps the agent's dictionary as a
   * VerifyForexOrderResult.
   */
  public VerifyForexOrderResult verifyOrder(String customerId, String instrumentId, String sign, Number quantity, Number price, String priceParameter, String quantityParameter, String forexAccountCode, String triggerType, Number triggerPrice) throws IWException {
    Dictionary result = getForexOrderEntryAgent().verifyOrder(customerId, instrumentId, sign, quantity, price, priceParameter, quantityParameter, forexAccountCode, triggerType, triggerPrice);
    return new VerifyForexOrderResult(result);
  }
  
  /**
   * Only the customer and order id are sent, and the agent's boolean is returned unchanged.
   */
  public boolean insertOrder(String customerId, Number orderId) throws IWException {
    boolean result = getForexOrderEntryAgent().insertOrder(customerId, orderId);
    return result;
  }
  
  public boolean deleteOrder(String customerId, Number orderId) throws IWException {
    boolean result = getForexOrderEntryAgent().deleteOrder(customerId, orderId);
    return result;
  }

  /**
   * Takes the same arguments as verifyOrder but yields only the agent's boolean, not the
   * verification details.
   */
  public boolean verifyAndInsertOrder(String customerId, String instrumentId, String sign, Number quantity, Number price, String priceParameter, String quantityParameter, String forexAccountCode, String triggerType, Number triggerPrice) throws IWException {
    boolean result = getForexOrderEntryAgent().verifyAndInsertOrder(customerId, instrumentId, sign, quantity, price, priceParameter, quantityParameter, forexAccountCode, triggerType, triggerPrice);
    return result;
  }

	/**
	 * Removes every listener subscribed on the current customer's orders
	 * and returns the removed listeners.
	 */
	public DataTableListener[] unsubscribeOrders() throws IWException {
		// Mirrors unsubscribeAllPositions on the order table: listeners under the current customer
		// id key are removed one by one, errors are logged, and null is returned when none could
		// be listed.
		Object[] keys = new Object[] { cityHall.getCityMap()
				.getUserHome().getCustomerId() };
		DataStoreTrojan trojan = new DataStoreTrojan(getOrderForexDataTable());
		DataTableListener[] listeners = null;
		try {
			Vector v = trojan.getChannelsGroups().getAllListeners(keys);
			if (v != null)
				listeners = (DataTableListener[]) v
						.toArray(new DataTableListener[0]);
		} catch (Throwable e) {
			LoggingService.getDefaultLogger().logError(this, e);
		}
		if (listeners != null)
			for (int i = 0; i < listeners.length; i++)
				try {
					getOrderForexDataTable().unsubscribe(listeners[i]);
				} catch (Throwable e) {
					LoggingService.getDefaultLogger().logError(this, e);
				}
		return listeners;
	}

	public void unsubscribeOrders(DataTableListener listener)
			throws IWException {
		Object[] keys = new Object[] { cityHall.getCityMap()
				.getUserHome().getCustomerId() };
		getOrderForexDataTable().unsubscribeFilter(keys, listener);
	}

	public void subscribeOrders(DataTableListener listener) throws IWException {
		Object[] keys = new Object[] { cityHall.getCityMap()
				.getUserHome().getCustomerId() };
		getOrderForexDataTable().subscribeFilter(keys, listener);
	}

	/**
	 * The first call asks the datastore for the table by name and caches it; later calls return
	 * the cached instance without another lookup.
	 */
	public DataTable getPortfolioForexDataTable() throws IWException {
		if (pfForexDataTable == null)
			pfForexDataTable = cityHall.dataStore
					.getDataTable(PORTFOLIO_FOREX_TABLE_NAME);
		return pfForexDataTable;
	}

	public DataTable getOrderForexDataTable() throws IWException {
		if (ordForexDataTable == null)
			ordForexDataTable = cityHall.dataStore
					.getDataTable(ORDER_FOREX_TABLE_NAME);
		return ordForexDataTable;
	}

	/**
	 * Cached tables, null until the matching getter first runs.
	 */
	private DataTable ordForexDataTable;

	private DataTable pfForexDataTable;

	/**
	 * The agent is read from the city hall's agent map on every call rather than cached.
	 */
	private ForexOrderEntryAgent getForexOrderEntryAgent() {
		return cityHall.agentsCarrier.getAgentsMap()
				.getForexOrderEntryAgent();
	}
}
