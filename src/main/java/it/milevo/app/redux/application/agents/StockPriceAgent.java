/*
 * Holds the AgentsMap passed at construction and defines no operations.
 */
package it.milevo.app.redux.application.agents;

public class StockPriceAgent {
	AgentsMap agentsMap;
	
	public StockPriceAgent(AgentsMap agentsMap) {
		super();
		this.agentsMap = agentsMap;
	}
}
