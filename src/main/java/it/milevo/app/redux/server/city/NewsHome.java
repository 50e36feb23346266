/*
 * Serves news data through a NewsAgent and keeps per-instance caches of provider maps (id to
 * description). The caches cover the full provider list, the list allowed to the current user
 * (looked up by userHome's customer id), and the denied list, computed as all providers minus
 * allowed ones. Lookups for latest news and permission checks rely on the allowed map.
 * resetProvidersCache clears only the full list; the allowed and denied maps stay cached for the
 * life of the instance.
 */
package it.milevo.app.redux.server.city;

import it.milevo.app.redux.server.agents.NewsAgent;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class NewsHome extends HomesFoundations {

	NewsAgent newsAgent;
	UserHome userHome;
	

	Dictionary newsProviders;
	Dictionary allowedNewsProviders;
	Dictionary deniedNewsProviders;
	
	String deniedNewsText;
	
	
	
	/**
	 * Lazily built. When the agent returns null, nothing is cached and null is returned, so the
	 * next call retries. The description falls back to the id, entries with a null id are skipped,
	 * and a repeated id keeps the last description.
	 */
	public Dictionary getNewsProviders() throws IWException {
		if (newsProviders != null) {
			return newsProviders;
		}
		Dictionary[] dicts = getNewsAgent().getNewsProviders();
		if (LoggingService.getDefaultLogger().isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this, "Providers==> " + DataTools.arrayToString(dicts));
		}
		if (dicts == null) {
			return null;
		}
		newsProviders = new Hashtable();
		for (int i = 0; i < dicts.length; i++) {
			if (dicts[i] != null) {
				Object id = dicts[i].get("providerCod");
				Object description = dicts[i].get("description");
				if (description == null) {
					description = id;
				}
				if (id != null) {
					newsProviders.put(id, description);
				}
			}
		}
		return newsProviders;
	}
	
	
	
	
	/**
	 * Flattens the values of every returned dictionary into one array sized by their total entry
	 * count. Order follows each dictionary's key enumeration, and every value must be a String or
	 * the cast fails.
	 */
	public String[] getSegmentiMarketInsight() throws IWException{
		Dictionary[] result = getNewsAgent().getSegmentiMarketInsight();
		int n=0;
		for(int i=0; i<result.length;i++)
			n+=result[i].size();
		String[] array=new String[n];
		// conversione da Dictionary ad array di stringhe
		int j=0;
		for(int i=0; i<result.length;i++)
		{
			Enumeration e=result[i].keys();
			while (e.hasMoreElements())
				array[j++]=(String)result[i].get(e.nextElement());
	   }
		return array;
	}

	/**
	 * Same flattening as getSegmentiMarketInsight, applied to the settori dictionaries.
	 */
	public String[] getSettoriMarketInsight() throws IWException{
	Dictionary[] result = getNewsAgent().getSettoriMarketInsight();
	int n=0;
	for(int i=0; i<result.length;i++)
		n+=result[i].size();
	String[] array=new String[n];
	// conversione da Dictionary ad array di stringhe
	int j=0;
	for(int i=0; i<result.length;i++)
	{
		Enumeration e=result[i].keys();
		while (e.hasMoreElements())
			array[j++]=(String)result[i].get(e.nextElement());
   }
	
	return array;
}
	
	
	
	public Dictionary getAllowedNewsProviders() throws IWException {
		if (allowedNewsProviders != null) {
			return allowedNewsProviders;
		}
		// userHome must be set first. The agent's rows use upper-case keys, unlike the rows read
		// in getNewsProviders.
		Dictionary[] dicts = getNewsAgent().getAllowedNewsProviders(userHome.getCustomerId());
		if (LoggingService.getDefaultLogger().isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this, "Allowed Providers==> " + DataTools.arrayToString(dicts));
		}
		if (dicts == null) {
			return null;
		}
		allowedNewsProviders = new Hashtable();

		for (int i = 0; i < dicts.length; i++) {
			if (dicts[i] != null) {
				Object id = dicts[i].get("COD_PROVIDER");
				Object description = dicts[i].get("DESCRIPTION");
				if (description == null) {
					description = id;
				}
				if (id != null) {
					allowedNewsProviders.put(id, description);
				}
			}
		}
		return allowedNewsProviders;
	}
	
	
	/**
	 * Null is returned, and nothing is cached, when either source map is null.
	 */
	public Dictionary getDeniedNewsProviders() throws IWException {
		if (deniedNewsProviders != null) {
			return deniedNewsProviders;
		}
		// The cast holds because getNewsProviders only ever builds a Hashtable.
		Hashtable np = (Hashtable) getNewsProviders();
		Dictionary anp = getAllowedNewsProviders();
		
		if (np == null || anp == null) {
			return null;
		}
		// Removing from a copy leaves the cached newsProviders intact.
		Dictionary dnp = (Dictionary) np.clone();
		
		Enumeration e = anp.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			Object val = dnp.remove(key);
			if(val == null){
				LoggingService.getDefaultLogger().logWarning(this, "Found Allowed News Provider [" +key+ "] not in All Providers List");
			}
				
		}
		
		
		deniedNewsProviders = dnp;
		return deniedNewsProviders;
	}
	
	
	
	
	/**
	 * A null array gives null. A null id yields a null entry at the same index.
	 */
	public String[] getNewsContents(String[] newsIds) throws IWException {
		if (newsIds == null) {
			return null;
		}
		String[] contents = new String[newsIds.length];
		for (int i = 0; i < newsIds.length; i++) {
			contents[i] = getNewsContent(newsIds[i]);
		}
		return contents;
	}

	
	/**
	 * Le ultime news (al piu' lastNewsCount) dei provider che l'utente puo' leggere: di tutti con
	 * null o "%", altrimenti del solo provider indicato se permesso.
	 */
	public Dictionary[] retrieveLastAvailableNews(String providerCod) throws IWException {
		Dictionary allowed = getAllowedNewsProviders();
		java.util.Vector providers = new java.util.Vector();
		// A null allowed map leaves the enumeration null, so the loop is skipped and an empty
		// array is returned.
		for (Enumeration e = allowed != null ? allowed.keys() : null; e != null && e.hasMoreElements();) {
			Object id = e.nextElement();
			// Example: with allowed ids A and B, "%" or null selects both, "B" selects B, and "C"
			// selects none.
			if (providerCod == null || "%".equals(providerCod) || providerCod.equals(id)) {
				providers.add(id);
			}
		}
		if (providers.isEmpty()) {
			return new Dictionary[0];
		}
		// Provider ids must be Strings, otherwise toArray throws ArrayStoreException.
		return getNewsAgent().searchNews((String[]) providers.toArray(new String[providers.size()]), null, null, null,
				lastNewsCount, 1);
	}

	public Dictionary[] retrieveLastAvailableNews() throws IWException {
		return retrieveLastAvailableNews(null);
	}

	/**
	 * Caps how many news items retrieveLastAvailableNews requests; no setter is shown.
	 */
	int lastNewsCount = 20;

	public String getNewsContent(String newsId) throws IWException {
		if (newsId == null) {
			return null;
		}
		return newsAgent.getNewsContent(newsId);
	}

	
	@Override
	public UserHome getUserHome() {
		return userHome;
	}

	@Override
	public void setUserHome(UserHome userHome) {
		this.userHome = userHome;
	}

	
	/**
	 * True when providerId is null, when no allowed map is available, or when the id is in it.
	 * False when the id is absent or the lookup throws IWException.
	 */
	public boolean isAllowedProvider(String providerId) {
		try {
			boolean bool = providerId == null ||  getAllowedNewsProviders() == null || getAllowedNewsProviders().get(providerId) != null;
			return bool;
		} catch (IWException e) {
			internalLogError(e);
			return false;
		}
	}
	
	
	public NewsAgent getNewsAgent() {
		return newsAgent;
	}

	public void setNewsAgent(NewsAgent newsAgent) {
		this.newsAgent = newsAgent;
	}
	
	/**
	 * The next getNewsProviders call reloads from the agent. A denied map already cached is not
	 * recomputed.
	 */
	public void resetProvidersCache() {
		newsProviders = null;
	}




	public String getDeniedNewsText() {
		return deniedNewsText;
	}




	public void setDeniedNewsText(String deniedNewsText) {
		this.deniedNewsText = deniedNewsText;
	}
}
