/*
 * Runs the news and message stored procedures and memoizes their results. Each procedure is looked
 * up by key in the inherited procedure map, run through BaseAgent.executeProcedure and checked
 * with checkProcedureError. Every method that calls a procedure passes IWException through
 * unchanged and wraps any other exception in an IWException with code 111000. getNewsContent
 * builds on retrieveNews and caches the joined text per news id when caching is on. The provider,
 * segment and sector lists are loaded once through getRVWList and held in fields until reset.
 * searchNewsArrayDescriptorString must be set before searchNews or insertNews(News) is called,
 * because both build array parameters with it.
 */
package it.milevo.app.redux.server.agents;

import it.milevo.app.redux.server.util.ServerUtil;
import it.milevo.app.redux.sharedobjects.News;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.cache.LRUCache;
import it.milevo.util.logging.LoggingService;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Dictionary;

import oracle.sql.ARRAY;

public class NewsAgent extends BaseAgent {

	// PROCEDURE MAP KEY FOR PROCEDURES ONLY
	private final String SEARCHNEWSKEY = "SEARCHNEWS";
	private final String RETRIEVENEWSKEY = "RETRIEVENEWS";
	private final String RETRIEVEMSGKEY = "RETRIEVEMSG";
	private final String INSNEWSKEY = "INSNEWS";
	private final String INSMSGKEY = "INSMSG";
	private final String DELMSGKEY = "DELMSG";
	/**
	 * View names passed to getRVWList, unlike the keys above, which are looked up in the procedure
	 * map.
	 */
	private final String NEWS_PROVIDERS_RVW_NAME = "NewsProvidersRVW";
	private final String SEGMENTI_MARKET_INSIGHT_RVW_NAME = "SegmentiMarketInsightRVW";
	private final String SETTORI_MARKET_INSIGHT_RVW_NAME = "SettoriMarketInsightRVW";
	/**
	 * The string value, not the constant's name, is the key that getProcedureMap must hold.
	 */
	private final String RETRIEVEALLOWEDNEWSPROVIDERS = "RETREIVEALLOWEDNEWSPROVIDERS";

	// DICTIONARY KEYS
	private String newsContentCursorKey = "DESCRIPTION";
	/**
	 * getNewsContent reads these columns in order: DESCRIPTION, then DESCRIPTION1 through
	 * DESCRIPTION7. Only the first key can be changed at runtime.
	 */
	private String newsContentCursorKey1 = "DESCRIPTION1";
	private String newsContentCursorKey2 = "DESCRIPTION2";
	private String newsContentCursorKey3 = "DESCRIPTION3";
	private String newsContentCursorKey4 = "DESCRIPTION4";
	private String newsContentCursorKey5 = "DESCRIPTION5";
	private String newsContentCursorKey6 = "DESCRIPTION6";
	private String newsContentCursorKey7 = "DESCRIPTION7";
	// CACHE
	boolean cacheEnabled = true;
	long cacheValidityMilliseconds = 0;
	/**
	 * setCacheValidityMilliseconds replaces this instance with one built from the new validity.
	 */
	LRUCache cache = new LRUCache(0);
	/**
	 * A null value means the list is not loaded yet, so the getter queries the view on its next
	 * call.
	 */
	private Dictionary[] newsProviders;
	private Dictionary[] segmentiMarketInsight;
	private Dictionary[] settoriMarketInsight;

	
	 
	 
	/**
	 * Passes null for the description text, the four categories and the languages.
	 */
	public Dictionary[] searchNews(String[] IN_providers, Date IN_dateFrom,
								   Date IN_dateTo, String IN_idInstrument, int IN_maxRows, int IN_pageNumber) throws IWException {
		return searchNews(null, IN_providers, IN_dateFrom, IN_dateTo,
						  IN_idInstrument, null, null, null, null, null,
						  IN_maxRows, IN_pageNumber);
	}
	public Dictionary[] searchNews(String IN_searchDescription,
								   String[] IN_providers, Date IN_dateFrom, Date IN_dateTo,
								   String IN_idInstrument, String IN_catSegmento, String IN_catSettore,
								   String IN_catSezione, String IN_catMercato, String[] IN_langs,
								   int IN_maxRows, int IN_pageNumber) throws IWException {
		final String idm = "NewsAgent.searchNews(String[],Date,Date,String)";
		// LOGGING
		if (isLoggingDebug()) {
			MilevoLog.logDebug(this, new String(idm 
												+ " params are  - providers " + IN_providers + " - IN_date_From " + IN_dateFrom + " - dateTo " + IN_dateTo 
												+ " - idInstrument " + IN_idInstrument + " - IN_catSegmento " + IN_catSegmento + " - IN_catSettore " + IN_catSettore 
												+ " - IN_catSezione " + IN_catSezione + " - IN_catMercato " + IN_catMercato));
		}
		// check parameters
		if (IN_providers == null && IN_dateFrom == null && IN_dateTo == null
			&& IN_idInstrument == null) {
			MilevoLog.logError(this, idm + " - all parameters are null");
			throw new IWException(idm + " - all parameters are null", 111001);
		}
		Timestamp t1 = null;
		Timestamp t2 = null;
		// Dates become java.sql.Timestamp so the procedure receives both date and time of day.
		if (IN_dateFrom != null) t1 = new Timestamp(IN_dateFrom.getTime());
		if (IN_dateTo != null) t2 = new Timestamp(IN_dateTo.getTime());
		// Positions 0 to 11 must match the procedure's parameter order. Paging values are sent as
		// BigDecimal, so maxRows 20 becomes BigDecimal 20.
		return this.searchNews(new Object[] { IN_searchDescription,IN_providers, t1, t2,IN_idInstrument, IN_catSegmento, IN_catSettore,IN_catSezione, IN_catMercato, IN_langs,new BigDecimal((double) IN_maxRows), new BigDecimal((double) IN_pageNumber) });
	}

	@SuppressWarnings( { "cast" })
	public Dictionary[] searchNews(Object[] IN_values) throws IWException {
		final String idm = "NewsAgent.searchNews(Object[]) - ";
		// LOGGING
		if (isLoggingDebug()) {
			MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
		}
		// check parameters
		if (IN_values == null) {
			MilevoLog.logError(this, idm + " input Object array is null");
			throw new IWException(idm + " input Object array is null", 111000);
		}
		try {
			// Slots 1 (providers) and 9 (languages) are turned into database arrays with the same
			// descriptor. A slot that is not an Object[] fails the cast, and the failure is
			// rethrown as IWException 111000.
			ARRAY arr1 = super.createArrayParameter((Object[]) IN_values[1],searchNewsArrayDescriptorString);
			ARRAY arr2 = super.createArrayParameter((Object[])IN_values[9],searchNewsArrayDescriptorString);
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(SEARCHNEWSKEY),new Object[] {IN_values[0],arr1,IN_values[2],IN_values[3],IN_values[4],IN_values[5],IN_values[6],IN_values[7],IN_values[8],arr2,IN_values[10], IN_values[11]});
			BaseAgent.checkProcedureError(outputParameters,this);
			// Output slot 0 carries the result rows as a Dictionary array.
			if (outputParameters[0] == null) {
				return null;
			} else {
				return (Dictionary[]) outputParameters[0];
			}
		} catch (IWException ex) {
			throw ex;
		} catch (Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}
	


	@SuppressWarnings({ "unchecked", "cast" })
	public Dictionary retrieveNews(String IN_newsId) throws IWException{
		final String idm = "NewsAgent.retrieveNews(String) ";
		// LOGGING
		if (isLoggingDebug()) {
			MilevoLog.logDebug(this, new String(idm + " params are  - newsId " + IN_newsId));
		}
		// check parameters
		if (IN_newsId == null) {
			MilevoLog.logError(this, idm + " - newsId input values is null");
			throw new IWException(idm + " - newsId input values is null", 111001);
		}
		return this.retrieveNews(new Object[] {IN_newsId});
	}

	@SuppressWarnings({ "unchecked", "cast" })
	public Dictionary retrieveNews(Object[] IN_values) throws IWException {
		final String idm = "NewsAgent.retrieveNews(Object[]) ";
		// LOGGING
		if (isLoggingDebug()) {
			MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
		}
		// check parameters
		if (IN_values == null) {
			MilevoLog.logError(this, idm + " input Object array is null");
			throw new IWException(idm + " input Object array is null",111000);
		}
		try {
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(RETRIEVENEWSKEY), IN_values);
			BaseAgent.checkProcedureError(outputParameters,this);
			// Only the first row is returned. An empty array fails on index 0, and that failure is
			// wrapped as IWException 111000.
			Dictionary[] ret = (Dictionary[]) outputParameters[0];
			if( ret == null ) 
				return null;
			else
				return ret[0];
		} catch (IWException ex) {
			throw ex;
		} catch (Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}

	protected int maxNumRows = 9999;
	
	/**
	 * @return int
	 */
	public int getMaxNumRows() {
		return maxNumRows;
	}

	/**
	 * @param value -- int -- 
	 */
	public void setMaxNumRows(int value) {
		this.maxNumRows = value;
	}

	@SuppressWarnings( { "unchecked", "cast" })
	public String getNewsContent(String newsId) throws IWException {
		// A null id gives null. A news item with no row gives an empty string instead.
		if (newsId== null) return null;

		if (cacheEnabled)
		{
			// On a cache hit the text is returned without calling the procedure.
			String content=(String)cache.get(newsId);
			if ( content!= null)
				return content;
		}

		Dictionary result = this.retrieveNews(newsId);
		
		// This empty result is not cached, so the next call queries again.
		if( result == null ) return "";
		// the news text is split across several description columns
		String text = result.get(newsContentCursorKey) != null ? (String)result
		.get(newsContentCursorKey) : "";
		String text1 = result.get(newsContentCursorKey1) != null ? (String)result
		.get(newsContentCursorKey1) : "";
		String text2 = result.get(newsContentCursorKey2) != null ? (String)result
		.get(newsContentCursorKey2) : "";
		String text3 = result.get(newsContentCursorKey3) != null ? (String)result
		.get(newsContentCursorKey3) : "";
		String text4 = result.get(newsContentCursorKey4) != null ? (String)result
		.get(newsContentCursorKey4) : "";
		String text5 = result.get(newsContentCursorKey5) != null ? (String)result
		.get(newsContentCursorKey5) : "";
		String text6 = result.get(newsContentCursorKey6) != null ? (String)result
		.get(newsContentCursorKey6) : "";
		String text7 = result.get(newsContentCursorKey7) != null ? (String)result
		.get(newsContentCursorKey7) : "";
		// Missing columns add an empty string. For example, DESCRIPTION "Ab" and DESCRIPTION1 "cd"
		// with the rest absent give "Abcd".
		String content = text + text1 + text2 + text3 + text4 + text5
		+ text6 + text7;
		if (cacheEnabled) {
			// content is never null here. Empty text is left uncached, so only news with some text
			// avoids a repeat query.
			if (content != null && !content.equals(""))
				cache.put(newsId, content);
		}
		return content;
	}

	public void insertNews(News news) throws IWException {
		// Builds the 15 procedure arguments in positional order: slot 13 is always null and slot
		// 14 holds the instrument ids as a database array. The array is built outside the try
		// block of the Object[] overload, so its errors reach the caller as createArrayParameter
		// throws them.
		this.insertNews(new Object[] { news.getNewsId(),news.getVersion(), news.getProviderCod(),news.getCategoryCod(), news.getLanguageCod(),news.getDepartment(), news.getAuthor(),news.getSectors(), news.getCompany(),news.getIssueDate(), news.getTitle(),news.getFilename(), news.getDescription(),null, super.createArrayParameter((Object[]) news.getInstrumentIds(),searchNewsArrayDescriptorString) });
	}
	
	public void insertNews(Object[] IN_values) throws IWException {
		final String idm = "NewsAgent.insertNews(Object[]) - ";
		// LOGGING
		if (isLoggingDebug()) {
			MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
		}
		// check parameters
		if (IN_values == null) {
			MilevoLog.logError(this, idm + " input Object array is null");
			throw new IWException(idm + " input Object array is null", 111000);
		}
		try {
			// Beyond the error check, the output parameters are not used.
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(INSNEWSKEY), IN_values);
			BaseAgent.checkProcedureError(outputParameters,this);
		} catch (IWException ex) {
			throw ex;
		} catch (Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}

	public void insertMsg(Object[] IN_values) throws IWException {
		final String idm = "NewsAgent.insertMsg(Object[]) - ";
		// LOGGING
		if (isLoggingDebug()) {
			MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
		}
		// check parameters
		if (IN_values == null) {
			MilevoLog.logError(this, idm + " input Object array is null");
			throw new IWException(idm + " input Object array is null", 111000);
		}
		try {
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(INSMSGKEY), IN_values);
			BaseAgent.checkProcedureError(outputParameters,this);
		} catch (IWException ex) {
			throw ex;
		} catch (Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}

	@SuppressWarnings( { "unchecked", "cast" })
	public Dictionary[] getActiveMessages(Object[] IN_values) throws IWException {
		final String idm = "NewsAgent.getActiveMessages(Object[]) ";
		// LOGGING
		if (isLoggingDebug()) {
			MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_values));
		}
		// check parameters
		if (IN_values == null) {
			MilevoLog.logError(this, idm + " input Object array is null");
			throw new IWException(idm + " input Object array is null", 111000);
		}
		try {
			// The caller's array is passed straight through, so its order must match the message
			// procedure's parameters.
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(RETRIEVEMSGKEY), IN_values);
			BaseAgent.checkProcedureError(outputParameters,this);
			Dictionary[] ret = (Dictionary[]) outputParameters[0];
			if( ret != null )
				return ret;
			else
				return null;
		} catch (IWException ex) {
			throw ex;
		} catch (Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}

	public void clearActiveMessages() throws IWException {
		final String idm = "NewsAgent.clearActiveMessages() - ";
		try {
			// The delete procedure takes no input parameters.
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(DELMSGKEY), new Object[0]);
			BaseAgent.checkProcedureError(outputParameters,this);
		} catch (IWException ex) {
			throw ex;
		} catch (Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}
	
	public String getNewsContentCursorKey() {
		return newsContentCursorKey;
	}
	
	
	/**
	 * Replaces only the key for the first description column; the seven numbered keys stay fixed.
	 */
	public void getNewsContentCursorKey(String newsContentCursorKey) {
		this.newsContentCursorKey = newsContentCursorKey;
	}
	
	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	public long getCacheValidityMilliseconds() {
		return cacheValidityMilliseconds;
	}

	public void setCacheValidityMilliseconds(long cacheValidityMilliseconds) {
		this.cacheValidityMilliseconds = cacheValidityMilliseconds;
		// Any text cached before this call is dropped. A reference taken earlier from getCache
		// then points to the old cache.
		cache = new LRUCache(cacheValidityMilliseconds);
	}

	/**
	 * Viene restituito così com'è tipo la variabile cache...va gestito l'iface
	 * Dictionary
	 */
	public Dictionary getCache() {
		// Returns the live cache, so entries a caller changes or removes affect what
		// getNewsContent returns.
		return cache;
	}

	public void resetCache() {
		// Clears the cached content and the provider list. The segment and sector lists stay
		// loaded.
		cache.clear();
		newsProviders = null;
	}

	public void resetProvidersCache() {
		newsProviders = null;
	}

	public Dictionary[] getNewsProviders() throws IWException {
		if (newsProviders == null)
		{
			// The view is queried again on a later call only while the field is still null, for
			// example after resetProvidersCache.
			newsProviders = this.getRVWList(NEWS_PROVIDERS_RVW_NAME);
		  if(isLoggingDebug()){
			LoggingService.getDefaultLogger().logDebug(this,"NewsAgent-Providers"+"==> "+DataTools.arrayToString(newsProviders));
		  }
		}

		return newsProviders;
	}

	public Dictionary[] getSegmentiMarketInsight() throws IWException {
		if (segmentiMarketInsight == null)
		{
			// Loaded once and kept, since no method here clears this field.
			segmentiMarketInsight = this.getRVWList(SEGMENTI_MARKET_INSIGHT_RVW_NAME);
		}

		return segmentiMarketInsight;
	}

	public Dictionary[] getSettoriMarketInsight() throws IWException {
		if (settoriMarketInsight == null)
		{
			settoriMarketInsight = this.getRVWList(SETTORI_MARKET_INSIGHT_RVW_NAME);
		}

		return settoriMarketInsight;
	}

	/**
	 * Il prcedureMapKey è
	 * RETReIVEALLOWEDNEWSPROVIDERS
	 * 
	 * @param customerId
	 * @return
	 * @throws IWException
	 */
	@SuppressWarnings( { "unchecked", "cast" })
	public Dictionary[] getAllowedNewsProviders(String customerId) throws IWException {
		final String idm = "NewsAgent.getAllowedNewsProviders(customerId) ";
		// LOGGING
		if (isLoggingDebug()) {
			MilevoLog.logDebug(this, idm + " params are " + customerId);
		}
		// check parameters

		String[] IN_values = new String[] { customerId };

		// The array is never null at this point, so the check comes down to customerId being null.
		if (IN_values == null || customerId==null) {
			MilevoLog.logError(this, idm + " input Object array is null");
			throw new IWException(idm + " input Object array is null",
								  111000);
		}

		try {
			// The one-element String array is passed as the procedure's input values.
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(RETRIEVEALLOWEDNEWSPROVIDERS),IN_values);
			BaseAgent.checkProcedureError(outputParameters,this);
			Dictionary[] ret = (Dictionary[]) outputParameters[0];
			if( ret != null ) 
				return ret;
			else 
				return null;

		} catch (IWException ex) {
			throw ex;
		} catch (Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000,ex);
		}
	}

	/**
	 * call rvwGenericCall with the rvw List
	 */
	protected Dictionary[] getRVWList(String rvwName) throws IWException {
		final String idm = "NewsAgent.getRVWList(String) - ";
		// LOGGING
		if (isLoggingDebug()) {
			MilevoLog.logDebug(this, idm + " param is " + rvwName);
		}
		try {
			// IWExceptions from the view call pass through unchanged; any other exception becomes
			// code 111000 with this method's prefix.
			return super.rvwGenericCall(rvwName);
		} catch (IWException ex) {
			throw ex;
		} catch (Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}
	
	/**
	 * @return String
	 */
	public String getSearchNewsArrayDescriptorString() {
		return searchNewsArrayDescriptorString;
	}

	/**
	 * @param value -- String --
	 */
	public void setSearchNewsArrayDescriptorString(String value) {
		this.searchNewsArrayDescriptorString = value;
	}
	/**
	 * The descriptor is used for all three database arrays: search providers, search languages and
	 * the instrument ids inserted with news.
	 */
	private String searchNewsArrayDescriptorString;
}
