/*
 * Builds and owns the one AgentsMap through which client code reaches the remote components.
 * Construction first creates the telecom agent from the host, ping and servlet settings. Any
 * failure that is not an IWException is logged and turned into an IWException. It then registers
 * one instance of each remaining agent, and all of them share the same map. After construction,
 * initAgentsCarrier resets the telecom session, and getAgentsMap hands the filled map to callers.
 */
package it.milevo.app.redux.application.agents;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

public class AgentsCarrier {

	/**
	 * Assigned only by the constructor and never replaced anywhere in this class.
	 */
	protected AgentsMap agentsMap;

	public AgentsCarrier(String transactHost, String wideCommHost, String iwChartingHost, String transactPingHost,
			String wideCommPingHost, String iwChartingPingHost, String sessionIdName, String pingPath,
			String chartPingPath, String iwDynamoServletPath, String wideCommServletPath,
			boolean useManagedComm, long clientKeepAliveInterval, int clientKeepAliveMaxRetries) throws IWException {

		// Delegates to the full constructor with no streaming type and with recording switched
		// off.
		this(transactHost,wideCommHost,iwChartingHost,transactPingHost,wideCommPingHost,iwChartingPingHost,sessionIdName,pingPath,chartPingPath,iwDynamoServletPath,wideCommServletPath
				,useManagedComm,clientKeepAliveInterval,clientKeepAliveMaxRetries,null,false);
	}



	public AgentsCarrier(String transactHost, String wideCommHost, String iwChartingHost, String transactPingHost,
			String wideCommPingHost, String iwChartingPingHost, String sessionIdName, String pingPath,
			String chartPingPath, String iwDynamoServletPath, String wideCommServletPath,
			boolean useManagedComm, long clientKeepAliveInterval, int clientKeepAliveMaxRetries, String streamingType
            , boolean recording) throws IWException {

		agentsMap = new AgentsMap();

		TelecomAgent telecomAgent;
		try {
			telecomAgent = new TelecomAgent(agentsMap, transactHost, wideCommHost, iwChartingHost, transactPingHost,
					wideCommPingHost, iwChartingPingHost,
					sessionIdName, pingPath, chartPingPath, iwDynamoServletPath, wideCommServletPath,
					useManagedComm,clientKeepAliveInterval,clientKeepAliveMaxRetries,streamingType,recording);
		} catch (Exception e) {
			// An IWException from the telecom agent passes through unchanged. Anything else is
			// logged and wrapped with a fixed error code, keeping the original as its cause, so
			// failures while building the telecom agent reach callers as IWException.
			if (e instanceof IWException) {
				throw (IWException) e;
			} else {
				IWException iwe = new IWException(e.getMessage(), 111000, e);
				LoggingService.getDefaultLogger().logError(this, e);
				throw iwe;
			}
		}
		// The telecom agent is registered before the others, so an agent that looks it up through
		// the map finds it already set. If creating it failed, none of the remaining agents is
		// built.
		agentsMap.setTelecomAgent(telecomAgent);		
		agentsMap.setUserAgent(new UserAgent(agentsMap));
		agentsMap.setClientAlertAgent(new ClientAlertAgent(agentsMap));
		agentsMap.setBookAgent(new BookAgent(agentsMap));
		agentsMap.setStockPriceAgent(new StockPriceAgent(agentsMap));
		agentsMap.setStockAnagAgent(new StockAnagAgent(agentsMap));
		agentsMap.setForexAnagAgent(new ForexAnagAgent(agentsMap));
		agentsMap.setForexOrderEntryAgent(new ForexOrderEntryAgent(agentsMap));
		agentsMap.setOrderAgent(new OrderAgent(agentsMap));
		agentsMap.setPortfolioAgent(new PortfolioAgent(agentsMap));
		agentsMap.setServerInfosAgent(new ServerInfosAgent(agentsMap));
		agentsMap.setBatchWorkAgent(new BatchWorkAgent(agentsMap));
		agentsMap.setNewsAgent(new NewsAgent(agentsMap));
		agentsMap.setBasketAgent(new BasketAgent(agentsMap));
		agentsMap.setRankingAgent(new RankingAgent(agentsMap));
		agentsMap.setFideuramClientAgent(new FideuramClientAgent(agentsMap));
        agentsMap.setHistoryAgent(new HistoryAgent(agentsMap));
	}
	
    /**
     * for other default initialization code
     */
	public boolean initAgentsCarrier() throws IWException {
		// Reads the package-level field directly rather than through the getter. Any IWException
		// from the reset propagates, so true is returned only when the reset completes.
		agentsMap.telecomAgent.resetSession();
		return true;

	}



	public AgentsMap getAgentsMap() {
		return agentsMap;
	}

}
