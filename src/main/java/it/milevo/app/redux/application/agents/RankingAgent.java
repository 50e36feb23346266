/*
 * Fetches the list of ranking groups from a remote component through the IWDynamoProxy of the
 * shared AgentsMap's telecom agent, casting the reply to a two-dimensional String array.
 */
package it.milevo.app.redux.application.agents;

import it.milevo.util.IWException;

public class RankingAgent  {
	
	final static String 
		RANKINGHOME_COMPONENT_PATH = "/it/milevo/app/redux/city/RankingHome";
	
	AgentsMap agentsMap;
	
	public RankingAgent(AgentsMap agentsMap) 
	{
		this.agentsMap = agentsMap;
	}
	
//*************************************************************************************************************************************************************************
//RETRIEVE
//
//*************************************************************************************************************************************************************************
	public String[][] getRankingGroupsList() throws IWException {

		// Passes null rather than an empty array as the argument list, and the method name is
		// written inline instead of as a constant.
		Object returnValue = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(RANKINGHOME_COMPONENT_PATH, "getRankingGroupsList", null);
		return (String[][]) returnValue;
	}
}
