package it.milevo.app.redux.application.agents;

/**
 * this is an agent to manage batch work (or at least to
 * request/delete/look for batch work).
 * This is not finished yet.
 */
public class BatchWorkAgent {

	/**
	 * Holds the shared map like every other agent, though no method here reads it.
	 */
	AgentsMap agentsMap;

	public BatchWorkAgent(AgentsMap agentsMap) {
		this.agentsMap = agentsMap;
	}	
	
	
}
