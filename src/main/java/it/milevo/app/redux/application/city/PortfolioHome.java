/*
 * Gives access to portfolio positions for the city hall's current customer. Live positions sit in
 * the PORTFOLIO data table, and listeners subscribe or unsubscribe with a filter key that holds
 * only the customer id from UserHome. searchPositions fetches rows through the PortfolioAgent and
 * converts them, using the table's layout, into DataI objects. The simulated-portfolio, derivative
 * and transfer methods delegate to the agent; giroTitoli and retrieveGirotiToliSTC take the
 * customer id from UserHome, not from a parameter.
 */
package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.PortfolioAgent;
import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.sharedobjects.DerivativeDispoInfo;
import it.milevo.app.redux.sharedobjects.DerivativeFifoElement;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataStoreTrojan;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.logging.LoggingService;

import java.util.Date;
import java.util.Dictionary;
import java.util.Vector;

public class PortfolioHome extends HomesFoundations
{
	private static String PORTFOLIO_TABLE_NAME = "PORTFOLIO";

	private DataTable portfolioDataTable;

	public PortfolioHome(CityHall cityHall)
	{
		super(cityHall);
	}

	/**
	 * Unsubscribes every listener registered on the current customer's positions.
	 * @return the listeners that were registered, or null if none were found
	 */
	public DataTableListener[] unsubscribeAllPositions() throws IWException
	{
		DataTableListener[] lisArr = null;
		// The key is a one-element array holding the current customer id, the same shape
		// subscribeAllPositions uses for its filter.
		Object [] keyObj = { ((UserHome)cityHall.getCityMap().getUserHome()).getCustomerId()};
		// The listeners are reached through the channel groups exposed by DataStoreTrojan, not
		// through the table itself.
		DataStoreTrojan t = new DataStoreTrojan(getPortfolioDataTable());
		try
		{
			Vector v = t.getChannelsGroups().getAllListeners(keyObj);
			if (v != null)
			{
				lisArr = (DataTableListener[]) v.toArray(new DataTableListener[0]);
			}
		}
		catch(Throwable servException)
		{
			LoggingService.getDefaultLogger().logError(this, servException);
		}

		if (lisArr!=null)
		{
			for (int i=0; i<lisArr.length; i++)
			{
				// Each unsubscribe has its own try, so a failing listener is logged and the loop
				// goes on; the returned array still lists every listener found, including those
				// whose unsubscribe failed.
				try
				{
					// Listeners are removed here with unsubscribe and no key, whereas the
					// single-listener overload below removes one by the customer filter.
					getPortfolioDataTable().unsubscribe(lisArr[i]);
				}
				catch(Throwable servException)
				{
					LoggingService.getDefaultLogger().logError(this, servException);
				}
			}
		}
		return lisArr;
	}

	/**
	 * The customer id is read again at call time, so the key matches the one subscribeAllPositions
	 * used only while the current customer is unchanged.
	 */
	public void unsubscribeAllPositions( DataTableListener l ) throws IWException
	{
		Object [] key = {cityHall.getCityMap().getUserHome().getCustomerId()};
		getPortfolioDataTable().unsubscribeFilter(key,l);
	}

	public void subscribeAllPositions( DataTableListener l ) throws IWException
	{
		Object [] key = {cityHall.getCityMap().getUserHome().getCustomerId()};
		getPortfolioDataTable().subscribeFilter(key,l);
	}

	/**
	 * The agent returns raw rows; convertToDataIArray shapes them with the portfolio table's
	 * definition, so the table is loaded even when nothing is subscribed to it.
	 */
	public DataI[] searchPositions(String customerId, String portfolioId, DataFormatI format) throws IWException
	{
		Object [][] rows = getPortfolioAgent().searchPositions(customerId, portfolioId);
		return convertToDataIArray(format, getPortfolioDataTable(), rows);
	}

	public  DerivativeDispoInfo getDerivativeDispo(String instrumentId) throws IWException
	{
		return getPortfolioAgent().getDerivativeDispo(instrumentId);
	}

	public DerivativeFifoElement[] getDerivativeFifo (String customerId, String instrumentId, String accountId) throws IWException
	{
	    return getPortfolioAgent().getDerivativeFifo(customerId, instrumentId, accountId);
	}



	public Dictionary<String, Object> [] retrieveSingleSimPortfolio (String instrumentId, String portfolioId) throws IWException
	{
		Dictionary<String, Object> [] dictArr = getPortfolioAgent().retrieveSingleSimPortfolio(instrumentId, portfolioId);

		return dictArr;
	}

	public Dictionary<String, Object> [] retrieveSimPortfolies () throws IWException
	{
		Dictionary<String, Object> [] dictArr = getPortfolioAgent().retrieveSimPortfolies();

		return dictArr;
	}

	public Dictionary<String, Object>[] createSimPortfolio (String portfolioName) throws IWException
	{
		Dictionary<String, Object> [] dictArr = getPortfolioAgent().createSimPortfolio(portfolioName);

		return dictArr;
	}

	public void updateSimPortfolio (String searchType, String searchValue, Number qty, Number pmc, String portfolioId, String actionType)throws IWException
	{
		getPortfolioAgent().updateSimPortfolio(searchType, searchValue, qty, pmc, portfolioId, actionType);
	}

	public void removeFromSimPortfolio (String instrumentId, String portfolioId)throws IWException
	{
		getPortfolioAgent().removeFromSimPortfolio(instrumentId, portfolioId);
	}

	public Dictionary<String, Object> [] removeSimPortfolio (String portfolioId) throws IWException
	{
		Dictionary<String, Object> [] dictArr = getPortfolioAgent().removeSimPortfolio(portfolioId);

		return dictArr;
	}

	public Number giroTitoli(String instrumentId, String dossier, Number quantity, String placeRou) throws IWException
	{
		return getPortfolioAgent().giroTitoli((String)(cityHall.getCityMap().getUserHome().getCustomerId()), instrumentId, dossier, quantity, placeRou);
	}

	public Dictionary<String, Object> [] retrieveGirotiToliSTC(String dossier, String instrumentId, String isincode, String market, Date fromDate, Date toDate) throws IWException
	{
		Dictionary<String, Object> [] dictArr = getPortfolioAgent().retrieveGirotiToliSTC((String)(cityHall.getCityMap().getUserHome().getCustomerId()), dossier, instrumentId, isincode, market, fromDate, toDate);

		return dictArr;
	}


	/**
	 * Loaded lazily from the city hall's data store; a null result is not kept, so the next call
	 * tries the store again.
	 */
	public DataTable getPortfolioDataTable() throws IWException
	{
		if (portfolioDataTable == null)
		{
			portfolioDataTable = cityHall.dataStore.getDataTable(PORTFOLIO_TABLE_NAME);
		}
		return portfolioDataTable;
	}

	private PortfolioAgent getPortfolioAgent () {
    	return cityHall.agentsCarrier.getAgentsMap().getPortfolioAgent();
	}

}
