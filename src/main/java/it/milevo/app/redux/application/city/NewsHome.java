/*
 * Serves news to the client in two ways. Live updates and searches go through the NEWS datastore
 * table. Article contents, provider lists and market insight categories come from the news agent.
 * Searches are named queries run on the table with positional parameters. The table and the
 * provider list are each fetched once and then kept in fields.
 */
package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.NewsAgent;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;

import java.util.Date;
import java.util.Dictionary;

public class NewsHome extends HomesFoundations {

  private static String NEWS_TABLE_NAME = "NEWS" ;
	
	
	public NewsHome(CityHall cityHall) {
		super(cityHall);
	}

	public void subscribeNews(DataTableListener listener) throws IWException {		
		// News is not filtered per customer: the key is a one-element array holding null, and
		// unsubscribeNews passes the same shape of key so it matches.
		getNewsDataTable().subscribeFilter(new Object[] { null }, listener);		
	}

	public void unsubscribeNews(DataTableListener listener)
			throws IWException {
		getNewsDataTable().unsubscribeFilter(new Object[] { null }, listener);
	}

	public Object[][] search(String[] providers, Date dateFrom, Date dateTo,
			String idInstrument, int maxRows, int pageNumber)
			throws IWException {
		// Parameters reach the SEARCH_NEWS query by position, so their order in the array must
		// stay as listed; the int arguments are boxed as Integer.
		return getNewsDataTable().search(
				"SEARCH_NEWS",
				new Object[] { providers, dateFrom, dateTo, idInstrument,
						new Integer(maxRows), new Integer(pageNumber) });
	}

	public Object[][] search(String searchDescription, String[] providers,
			Date dateFrom, Date dateTo, String idInstrument, String catSegmento,
			String catSettore, String catSezione, String catMercato,
			String[] langs, int maxRows, int pageNumber) throws IWException {
		// Multilanguage variant run as SEARCH_NEWS_MULTILANG; again the array order is the
		// parameter order, with maxRows and pageNumber last.
		return getNewsDataTable().search(
				"SEARCH_NEWS_MULTILANG",
				new Object[] { searchDescription, providers, dateFrom, dateTo,
						idInstrument, catSegmento, catSettore, catSezione,
						catMercato, langs, new Integer(maxRows),
						new Integer(pageNumber) });
	}

	public String getNewsContent(String newsId) throws IWException {
		String result = getNewsAgent().getNewsContent(newsId);
		return result;
	}

	public String[] getNewsContents(String[] newsIds) throws IWException {
		String[] results = getNewsAgent().getNewsContents(newsIds);
		return results;
	}

	/**
	 * Returns the news providers, fetched from the agent on first use and cached.
	 */
	public Dictionary getNewsProviders() throws IWException {
		// If the agent returns null the cache stays empty, and the next call asks the agent again.
		if (newsProviders == null)
			newsProviders = getNewsAgent().getNewsProviders();
		return newsProviders;
	}

	/**
	 * Package-visible cache, null until getNewsProviders first fills it.
	 */
	Dictionary newsProviders;

	public DataTable getNewsDataTable() throws IWException {
		// The first call looks the table up by name and caches it.
		if (newsDataTable == null)
			newsDataTable = cityHall.dataStore.getDataTable(NEWS_TABLE_NAME);
		return newsDataTable;
	}

	private DataTable newsDataTable;

  /**
   * Read from the city hall's agent map on each call.
   */
  private NewsAgent getNewsAgent() {
    return cityHall.agentsCarrier.getAgentsMap().getNewsAgent() ;
  }
  
  public String[] getSettoriMarketInsight() throws IWException {
    return getNewsAgent().getSettoriMarketInsight()      ;
  }
  
  public String[] getSegmentiMarketInsight() throws IWException {
    return getNewsAgent().getSegmentiMarketInsight()      ;
  }
  
}
