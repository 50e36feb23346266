/*
 * Resolves forex symbols, instrument ids and currency lists. Each request is forwarded through the
 * telecom agent's proxy, and the result is cast to a String, a String array or a Dictionary array.
 */
package it.milevo.app.redux.application.agents;

import it.milevo.util.IWException;

import java.util.Dictionary;

/**
 * forex info retriever. All methods are proxied on the server to
 * it.milevo.app.redux.city.ForexAnagHome
 */
public class ForexAnagAgent {

	AgentsMap agentsMap;
	static final String FOREXANAGHOME_COMPONENT_PATH = "/it/milevo/app/redux/city/ForexAnagHome";


	public ForexAnagAgent(AgentsMap agentsMap) {
		this.agentsMap = agentsMap;
	}


	/**
	 * The two lookups differ only in the remote method name and in which identifier is sent. A
	 * null reply passes through as null.
	 */
	public String getInstrumentIdFromSymbol(String symbol) throws IWException {

		Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
				FOREXANAGHOME_COMPONENT_PATH, "getInstrumentIdFromSymbol", new Object [] {symbol });
		String result = (String)resultObject;
		return result;
	}


	public String getSymbolFromInstrumentId(String instrumentId) throws IWException {

		Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
				FOREXANAGHOME_COMPONENT_PATH, "getSymbolFromInstrumentId", new Object [] {instrumentId });
		String result = (String)resultObject;
		return result;
	}
	
	
	
	public String [] searchAllForex() throws IWException{
		
		// Passes null as the argument list, whereas getCurrencies passes an empty array.
		Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
				FOREXANAGHOME_COMPONENT_PATH, "searchAllForex", null);
		String result [] = (String[])resultObject;
		return result;
	}


	/**
	 * The contents of the dictionaries are set by the server; nothing is checked here.
	 */
	public Dictionary [] getCurrencies() throws IWException {
		
		Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
		        FOREXANAGHOME_COMPONENT_PATH, "getCurrencies", new Object [] {});
		Dictionary result [] = (Dictionary[])resultObject;
		return result;
   }
}
