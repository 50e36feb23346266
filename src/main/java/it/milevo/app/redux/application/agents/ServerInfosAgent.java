/*
 * Reads the server's time-zone ID and current time from a remote component through the telecom
 * agent's IWDynamoProxy, making one remote call per method.
 */
package it.milevo.app.redux.application.agents;

import it.milevo.util.IWException;

public class ServerInfosAgent {

	final static String
		SERVERINFO_COMPONENT_PATH = "/it/milevo/app/redux/city/ServerInfosHome",
		GET_SERVER_TIMEZONE_ID = "getTimeZoneId",
		GET_CURRENT_TIME_MILLIS = "getCurrentTimeMillis";

	AgentsMap agentsMap;

	public ServerInfosAgent(AgentsMap agentsMap)
   	{
   		this.agentsMap = agentsMap;
   	}

	public String getTimeZoneId() throws IWException {
		Object returnValue = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(SERVERINFO_COMPONENT_PATH, GET_SERVER_TIMEZONE_ID, null);
		return (String) returnValue;
	}
	
	public long getCurrentTimeMillis() throws IWException {
		Object returnValue = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(SERVERINFO_COMPONENT_PATH, GET_CURRENT_TIME_MILLIS, null);
		// The reply must be a non-null Number; longValue() truncates a fractional value, so a
		// Double of 1000.9 becomes 1000.
		return ((Number)returnValue).longValue();
	}
}
