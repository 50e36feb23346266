/*
 * Wraps a BasketHome so that its IWException failures are printed and turned into null results,
 * and converts the numeric id arrays it returns into decimal strings using intValue. The watchlist
 * compositions and the spread composition are fetched once and cached in fields, while rates and
 * index compositions are fetched again on every call.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.WatchlistsCompositions;
import it.milevo.app.redux.application.city.BasketHome;
import it.milevo.app.redux.sharedobjects.BasketsComposition;
import it.milevo.util.IWException;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class BasketManager {
	
	private BasketHome basketHome;
	private Application application;
	private WatchlistsCompositions defaultWatchlistCompo;
	private String[] spreadComposition;

	public BasketManager(Application app, BasketHome bh) {
		application = app;
		basketHome = bh;
	}
	
	/**
	 * Returns null when the home call fails.
	 */
	public Dictionary<String, String>[] retrieveTassi(Date date) {
		Dictionary<String, String>[] result = null;
		try {
			result = basketHome.retrieveTassi(date);
		} catch (IWException e) {
			e.printStackTrace();
		}
		return result;
	}

	public BasketsComposition getBasketcomposition() {
		BasketsComposition bc = null;
		try {
			bc = basketHome.getBasketcomposition();
		} catch (IWException e) {
			e.printStackTrace();
		}
		return bc;
	}
	
	/**
	 * The first successful call fixes the result, so the language and NumberFormat passed on later
	 * calls are ignored. If the home call throws before the object is created, the field stays
	 * null and the next call tries again.
	 */
	public WatchlistsCompositions getAllWatchlist(String language, NumberFormat nf){
		// se non esiste creo
		if (defaultWatchlistCompo == null){
			try {
				Dictionary<String, Number[]> result = null;
				result = basketHome.getAllWatchlist(language);
				defaultWatchlistCompo = new WatchlistsCompositions(nf);
				Enumeration<String> en = result.keys();
				while(en.hasMoreElements()){
					String key = en.nextElement();
					Number[] ids = result.get(key);
					String[] strIds = new String[ids.length];
					for(int i=0; i< strIds.length; i++){
						strIds[i] = ""+ids[i].intValue();
					}
					// Every watchlist is marked visible, and the visible ones are sorted once all
					// of them are added.
					defaultWatchlistCompo.setWhatcListComposition(key, strIds, true);
				}
				defaultWatchlistCompo.sortVisibleWatchlist();
			} catch (IWException e) {
				e.printStackTrace();
			}
			
		}
		
		return defaultWatchlistCompo;
	}
	
	/**
	 * Returns null when the home call fails, and an empty table when it returns no entries.
	 */
	public Hashtable<String, String[]> getAllIndexNoWLCompositions(){
		Dictionary<String, Number[]> result = null;
		Hashtable<String, String[]> retVal = null;
		try {
			result = basketHome.getAllIndexNoWL();
		} catch (IWException e) {
			e.printStackTrace();
		}
		if(result!=null){
			retVal = new Hashtable<String, String[]>(0);
			Enumeration<String> en = result.keys();
			while(en.hasMoreElements()){
				String key = en.nextElement();
				Number[] ids = result.get(key);
				String[] strIds = new String[ids.length];
				for(int i=0; i< strIds.length; i++){
					strIds[i] = ""+ids[i].intValue();
				}
				retVal.put(key, strIds);
			}
		}
		return retVal;
	}
	
	public String[] getSpreadComposition() {
		
		// Cached after the first successful fetch; a failure leaves the field null, so the next
		// call retries.
		if (spreadComposition == null)
		{
			try {
				Number[] ids = basketHome.getSpreadComposition();
				spreadComposition = new String[ids.length];
				for(int i=0; i< spreadComposition.length; i++){
					spreadComposition[i] = ""+ids[i].intValue();
				}
			} catch (IWException e) {
				e.printStackTrace();
			}
		}
		
		return spreadComposition;
	}
}
