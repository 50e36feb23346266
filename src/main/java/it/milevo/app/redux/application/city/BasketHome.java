/*
 * Exposes basket data by passing every call straight to the BasketAgent: rates for an expiry date,
 * the basket composition, the watchlists for a language, the indices outside the watchlists and
 * the spread composition. It keeps no state of its own, and any IWException from the agent reaches
 * the caller unchanged.
 */
package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.BasketAgent;
import it.milevo.app.redux.sharedobjects.BasketsComposition;
import it.milevo.util.IWException;

import java.util.Date;
import java.util.Dictionary;

@SuppressWarnings({"deprecation"})
public class BasketHome extends HomesFoundations {

    public BasketHome(CityHall cityHall) {
         super(cityHall);
    }

    // The agent is fetched from the CityHall's carrier on every call, so these methods only work
    // while CityHall holds a loaded carrier.
    private BasketAgent getBasketAgent() {
        return cityHall.agentsCarrier.getAgentsMap().getBasketAgent();
    }
    
    public Dictionary<String,String>[] retrieveTassi(Date expiryDate) throws IWException {
      return getBasketAgent().retriveTassi(expiryDate);

    }
    
	public BasketsComposition getBasketcomposition() throws IWException {
    	return getBasketAgent().getBasketcomposition();
    }
	
	public Dictionary<String, Number[]> getAllWatchlist(String langId) throws IWException {
	 	return getBasketAgent().getAllWatchlist(langId);
	}
    
	public Dictionary<String, Number[]>  getAllIndexNoWL() throws IWException {
		return getBasketAgent().getAllIndexNoWL();
}
	public Number[] getSpreadComposition() throws IWException {
		return getBasketAgent().getSpreadComposition();
	}
}
