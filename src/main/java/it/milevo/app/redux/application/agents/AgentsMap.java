/*
 * Holds one reference to each client-side agent so that agents can reach one another. The most
 * used of these is the telecom agent, whose proxy the basket, alert and forex agents use for their
 * remote calls. AgentsCarrier creates the map, passes it to each agent's constructor and then
 * fills every field through the setters. Until a field is set, its getter returns null.
 */
package it.milevo.app.redux.application.agents;

/**
 * all the agents of the application.
 */

public class AgentsMap {
	
	/**
	 * The fields have package access, so classes in this package such as AgentsCarrier can read
	 * them directly without the getters.
	 */
	UserAgent userAgent;
	ClientAlertAgent clientAlertAgent;
	BookAgent bookAgent; 
	/**
	 * Read directly by AgentsCarrier.initAgentsCarrier to reset the session, and read through
	 * getTelecomAgent by the other agents on each remote call.
	 */
	TelecomAgent telecomAgent;
	StockPriceAgent stockPriceAgent;
	StockAnagAgent stockAnagAgent;
	ForexAnagAgent forexAnagAgent;
	BasketAgent basketAgent;
	RankingAgent rankingAgent;
	ForexOrderEntryAgent forexOrderEntryAgent;
	OrderAgent orderAgent;
	PortfolioAgent portfolioAgent;
	ServerInfosAgent serverInfosAgent;
	BatchWorkAgent batchWorkAgent;
	NewsAgent newsAgent;
    HistoryAgent historyAgent;
	FideuramClientAgent fideuramClientAgent;


	public UserAgent getUserAgent() {
		return userAgent;
	}

	/**
	 * Protected setters limit replacement to this package and to subclasses. setClientAlertAgent
	 * and the last three setters in the class are public instead.
	 */
	protected void setUserAgent(UserAgent userAgent) {
		this.userAgent = userAgent;
	}


	public ClientAlertAgent getClientAlertAgent() {
		return clientAlertAgent;
	}

	/**
	 * Public, unlike most setters here, so code outside the package can swap the alert agent after
	 * construction.
	 */
	public void setClientAlertAgent(ClientAlertAgent clientAlertAgent) {
		this.clientAlertAgent = clientAlertAgent;
	}


	public BookAgent getBookAgent() {
		return bookAgent;
	}

	protected void setBookAgent(BookAgent bookAgent) {
		this.bookAgent = bookAgent;
	}


	public StockPriceAgent getStockPriceAgent() {
		return stockPriceAgent;
	}

	protected void setStockPriceAgent(StockPriceAgent stockPriceAgent) {
		this.stockPriceAgent = stockPriceAgent;
	}


	public StockAnagAgent getStockAnagAgent() {
		return stockAnagAgent;
	}

	protected void setStockAnagAgent(StockAnagAgent stockAnagAgent) {
		this.stockAnagAgent = stockAnagAgent;
	}


	public ForexAnagAgent getForexAnagAgent() {
		return forexAnagAgent;
	}

	protected void setForexAnagAgent(ForexAnagAgent forexAnagAgent) {
		this.forexAnagAgent = forexAnagAgent;
	}


	public ForexOrderEntryAgent getForexOrderEntryAgent() {
		return forexOrderEntryAgent;
	}

	protected void setForexOrderEntryAgent(
			ForexOrderEntryAgent forexOrderEntryAgent) {
		this.forexOrderEntryAgent = forexOrderEntryAgent;
	}


	/**
	 * The basket, alert and forex agents resolve the telecom agent through this getter at call
	 * time, so a replacement set later is picked up by their next calls.
	 */
	public TelecomAgent getTelecomAgent() {
		return telecomAgent;
	}

	protected void setTelecomAgent(TelecomAgent telecomAgent) {
		this.telecomAgent = telecomAgent;
	}


	public OrderAgent getOrderAgent() {
		return orderAgent;
	}

	protected void setOrderAgent(OrderAgent orderAgent) {
		this.orderAgent = orderAgent;
	}


	public PortfolioAgent getPortfolioAgent() {
		return portfolioAgent;
	}

	protected void setPortfolioAgent(PortfolioAgent portfolioAgent) {
		this.portfolioAgent = portfolioAgent;
	}


	public ServerInfosAgent getServerInfosAgent() {
		return serverInfosAgent;
	}

	protected void setServerInfosAgent(ServerInfosAgent serverInfosAgent) {
		this.serverInfosAgent = serverInfosAgent;
	}


	public BatchWorkAgent getBatchWorkAgent() {
		return batchWorkAgent;
	}

	protected void setBatchWorkAgent(BatchWorkAgent batchWorkAgent) {
		this.batchWorkAgent = batchWorkAgent;
	}


	public NewsAgent getNewsAgent() {
		return newsAgent;
	}

	protected void setNewsAgent(NewsAgent newsAgent) {
		this.newsAgent = newsAgent;
	}


    public HistoryAgent getHistoryAgent() {
        return historyAgent;
    }

    protected void setHistoryAgent(HistoryAgent historyAgent) {
        this.historyAgent = historyAgent;
    }


    public BasketAgent getBasketAgent() {
		return basketAgent;
	}
	
	/**
	 * Public setter. Replacing the agent affects every holder of this map, because all agents
	 * share the same instance.
	 */
	public void setBasketAgent(BasketAgent basketAgent) {
		this.basketAgent = basketAgent;
	}
	
	public RankingAgent getRankingAgent() {
		return rankingAgent;
	}

	public void setRankingAgent(RankingAgent rankingAgent) {
		this.rankingAgent = rankingAgent;
	}

	public FideuramClientAgent getFideuramClientAgent() {
		return fideuramClientAgent;
	}
	
	public void setFideuramClientAgent(FideuramClientAgent fideuramClientAgent) {
		this.fideuramClientAgent = fideuramClientAgent;
	}

}
