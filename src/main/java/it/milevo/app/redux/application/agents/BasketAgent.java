/*
 * Wraps remote calls for basket, watchlist, index, rate and spread data. Each method sends its
 * arguments through the telecom agent's proxy, which it looks up from the shared map at call time,
 * and casts the returned object to the expected type. A result of any other type fails with
 * ClassCastException.
 */
package it.milevo.app.redux.application.agents;

import it.milevo.app.redux.sharedobjects.BasketsComposition;
import it.milevo.util.IWException;

import java.util.Date;
import java.util.Dictionary;

public class BasketAgent {

	AgentsMap agentsMap;
	static final String BASKETHOME_COMPONENT_PATH = "/it/milevo/app/redux/city/BasketHome";

	public BasketAgent(AgentsMap agentsMap) {
		this.agentsMap = agentsMap;
	}



	/**
	 * The date is sent as the only argument. The array cast is unchecked, so the element types are
	 * not verified here.
	 */
	public Dictionary<String, String>[] retriveTassi(Date giorno) throws IWException {

		Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
				BASKETHOME_COMPONENT_PATH, "retrieveTassi", new Object [] {giorno  });
		Dictionary<String, String> result []= (Dictionary [])resultObject;
		return result;
	}


	public BasketsComposition getBasketcomposition() throws IWException{
		
		// Targets the component path defined in StockAnagAgent rather than the basket path. It
		// also passes null instead of an empty argument array.
		Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
				StockAnagAgent.STOCKANAGHOME_COMPONENT_PATH, "getBasketcomposition", null);
		BasketsComposition result = (BasketsComposition )resultObject;
		return result;
	}
	
	
	public Dictionary<String, Number[]> getAllWatchlist(String langId) throws IWException{
		
		Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
				BASKETHOME_COMPONENT_PATH, "getAllWatchlist", new Object [] {langId  });
		Dictionary<String, Number[]> result = (Dictionary )resultObject;
		return result;
	}
	
	
	public Dictionary<String, Number[]> getAllIndexNoWL() throws IWException{
		
		Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
				BASKETHOME_COMPONENT_PATH, "getAllIndexNoWL",  new Object [] {  });
		Dictionary<String, Number[]> result = (Dictionary )resultObject;
		return result;
	}
	
	public Number[] getSpreadComposition() throws IWException{
		
        // The remote method name differs from this method's name, and the reply must arrive as a
        // Number array.
        Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
                        BASKETHOME_COMPONENT_PATH, "retrieveSpreads",  new Object [] {  });
        Number result[] = (Number[])resultObject;
        return result;
}
	
}
