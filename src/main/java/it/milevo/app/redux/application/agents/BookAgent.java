package it.milevo.app.redux.application.agents;

/**
 * Agent to deal with books.
 */

public class BookAgent {
	
	/**
	 * Holds the shared map of agents, though no method of this class reads it.
	 */
	AgentsMap agentsMap;

	public BookAgent(AgentsMap agentsMap) {
		this.agentsMap = agentsMap;
	}


}
