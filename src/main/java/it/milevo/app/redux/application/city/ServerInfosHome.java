/*
 * Exposes server details through the server-info agent: the time-zone id is fetched once and then
 * cached, while the current time is asked of the agent on every call.
 */
package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.ServerInfosAgent;
import it.milevo.util.IWException;

public class ServerInfosHome extends HomesFoundations {
	
	String serverTimeZoneId;

	public ServerInfosHome(CityHall cityHall) {
		super(cityHall);
	}

	public String getTimeZoneId() throws IWException {
		if (serverTimeZoneId == null) {
			serverTimeZoneId = getServerInfosAgent().getTimeZoneId();
		}
		return serverTimeZoneId;
	}

	public long getCurrentTimeMillis() throws IWException {
		return getServerInfosAgent().getCurrentTimeMillis();
	}

	private ServerInfosAgent getServerInfosAgent() {
		return cityHall.agentsCarrier.getAgentsMap().getServerInfosAgent();
	}
}
