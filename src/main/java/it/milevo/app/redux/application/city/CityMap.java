package it.milevo.app.redux.application.city;

/**
 * The Class CityMap.
 */
@SuppressWarnings({"deprecation"})
public class CityMap {
    /** The user home. */
    UserHome userHome;
    
    /** The book home. */
    BookHome bookHome;
    
    /** The stock anag home. */
    StockAnagHome stockAnagHome;
    
    /** The stock price home. */
    StockPriceHome stockPriceHome;
    
    /** The telecom home. */
    TelecomHome telecomHome;
    
    /** The order entry home. */
    OrderEntryHome orderEntryHome;
    
    /** The order anag home. */
    OrderAnagHome orderAnagHome;
    
    /** The portfolio home. */
    PortfolioHome portfolioHome;
    
    /** The server infos home. */
    ServerInfosHome serverInfosHome;
    
    /** The batch work home. */
    BatchWorkHome batchWorkHome;
    
    /** The basket home */
    BasketHome basketHome;
    
    /** The forex anag home. */
    ForexAnagHome forexAnagHome;
    
    /** The forex info home. */
    ForexInfoHome forexInfoHome;
    
    /** The forex orderentry home. */
    ForexOrderEntryHome forexOrderEntryHome;
    
    /** The news home. */
    NewsHome newsHome;
    
    /** The statistics home. */
    StatisticsHome statisticsHome;
    
    /** The resources home. */
    ResourcesHome resourcesHome;

    /** The history home. */
    HistoryHome historyHome;

    /** The ranking home. */
    RankingHome rankingHome;
    
    
    // Like the other homes, null until CityHall completes an init.
    FideuramHome fideuramHome;
    
    /**
     * Gets the user home.
     * 
     * @return the user home
     */
    public UserHome getUserHome() {
        // Every getter here returns null until CityHall completes an init, and after terminate
        // still returns the last homes set.
        return userHome;
    }

    /**
     * Sets the user home.
     * 
     * @param userHome the new user home
     */
    protected void setUserHome(UserHome userHome) {
        // The user home is the one built by the init method that ran the login, so it carries that
        // session.
        this.userHome = userHome;
    }

    /**
     * Gets the book home.
     * 
     * @return the book home
     */
    public BookHome getBookHome() {
        return bookHome;
    }

    /**
     * Sets the book home.
     * 
     * @param bookHome the new book home
     */
    protected void setBookHome(BookHome bookHome) {
        // Setters are protected so that only CityHall and the rest of the package fill the map.
        this.bookHome = bookHome;
    }

    /**
     * Gets the stock anag home.
     * 
     * @return the stock anag home
     */
    public StockAnagHome getStockAnagHome() {
        return stockAnagHome;
    }

    /**
     * Sets the stock anag home.
     * 
     * @param stockAnagHome the new stock anag home
     */
    protected void setStockAnagHome(StockAnagHome stockAnagHome) {
        this.stockAnagHome = stockAnagHome;
    }

    /**
     * Gets the stock price home.
     * 
     * @return the stock price home
     */
    public StockPriceHome getStockPriceHome() {
        return stockPriceHome;
    }

    /**
     * Sets the stock price home.
     * 
     * @param stockPriceHome the new stock price home
     */
    protected void setStockPriceHome(StockPriceHome stockPriceHome) {
        this.stockPriceHome = stockPriceHome;
    }

    /**
     * Gets the telecom home.
     * 
     * @return the telecom home
     */
    public TelecomHome getTelecomHome() {
        return telecomHome;
    }

    /**
     * Sets the telecom home.
     * 
     * @param telecomHome the new telecom home
     */
    protected void setTelecomHome(TelecomHome telecomHome) {
        this.telecomHome = telecomHome;
    }

    /**
     * Gets the order entry home.
     * 
     * @return the order entry home
     */
    public OrderEntryHome getOrderEntryHome() {
        return orderEntryHome;
    }

    /**
     * Sets the order entry home.
     * 
     * @param orderEntryHome the new order entry home
     */
    protected void setOrderEntryHome(OrderEntryHome orderEntryHome) {
        this.orderEntryHome = orderEntryHome;
    }

    /**
     * Gets the order anag home.
     * 
     * @return the order anag home
     */
    public OrderAnagHome getOrderAnagHome() {
        return orderAnagHome;
    }

    /**
     * Sets the order anag home.
     * 
     * @param orderAnagHome the new order anag home
     */
    protected void setOrderAnagHome(OrderAnagHome orderAnagHome) {
        this.orderAnagHome = orderAnagHome;
    }

    /**
     * Gets the portfolio home.
     * 
     * @return the portfolio home
     */
    public PortfolioHome getPortfolioHome() {
        return portfolioHome;
    }

    /**
     * Sets the portfolio home.
     * 
     * @param portfolioHome the new portfolio home
     */
    protected void setPortfolioHome(PortfolioHome portfolioHome) {
        this.portfolioHome = portfolioHome;
    }

    /**
     * Gets the server infos home.
     * 
     * @return the server infos home
     */
    public ServerInfosHome getServerInfosHome() {
        return serverInfosHome;
    }

    /**
     * Sets the server infos home.
     * 
     * @param serverInfosHome the new server infos home
     */
    protected void setServerInfosHome(ServerInfosHome serverInfosHome) {
        this.serverInfosHome = serverInfosHome;
    }

    /**
     * Gets the batch work home.
     * 
     * @return the batch work home
     */
    public BatchWorkHome getBatchWorkHome() {
        return batchWorkHome;
    }

    /**
     * Sets the batch work home.
     * 
     * @param batchWorkHome the new batch work home
     */
    protected void setBatchWorkHome(BatchWorkHome batchWorkHome) {
        this.batchWorkHome = batchWorkHome;
    }

    /**
     * Gets the forex anag home.
     * 
     * @return the forex anag home
     */
    public ForexAnagHome getForexAnagHome() {
        return forexAnagHome;
    }

    /**
     * Sets the forex anag home.
     * 
     * @param forexAnagHome the new forex anag home
     */
    protected void setForexAnagHome(ForexAnagHome forexAnagHome) {
        this.forexAnagHome = forexAnagHome;
    }

    /**
     * Gets the forex info home.
     * 
     * @return the forex info home
     */
    public ForexInfoHome getForexInfoHome() {
        return forexInfoHome;
    }

    /**
     * Sets the forex info home.
     * 
     * @param forexInfoHome the new forex info home
     */
    protected void setForexInfoHome(ForexInfoHome forexInfoHome) {
        this.forexInfoHome = forexInfoHome;
    }
    
    /**
     * getter forexOrderEntryHome
     * @return the forex order entry home
     */
    public ForexOrderEntryHome getForexOrderEntryHome() {
		return forexOrderEntryHome;
	}	

    /**
     * setter forexOrderEntryHome
     * @param forexOrderEntryHome the new forex order entry home
     */
	protected void setForexOrderEntryHome(
			ForexOrderEntryHome forexOrderEntryHome) {
		this.forexOrderEntryHome = forexOrderEntryHome;
	}
	

    /**
     * Gets the news home.
     * 
     * @return the news home
     */
    public NewsHome getNewsHome() {
        return newsHome;
    }

    /**
     * Sets the news home.
     * 
     * @param newsHome the new news home
     */
    protected void setNewsHome(NewsHome newsHome) {
        this.newsHome = newsHome;
    }

    /**
     * Gets the resources home.
     * 
     * @return the resources home
     */
    public ResourcesHome getResourcesHome() {
        return resourcesHome;
    }

    /**
     * Sets the resources home.
     * 
     * @param resourcesHome the new resources home
     */
    protected void setResourcesHome(ResourcesHome resourcesHome) {
        this.resourcesHome = resourcesHome;
    }
    
    /**
     * Gets the history home.
     * 
     * @return the history home
     */
    public HistoryHome getHistoryHome() {
        return historyHome;
    }

    /**
     * Sets the history home.
     * 
     * @param historyHome the new history home
     */
    protected void setHistoryHome(HistoryHome historyHome) {
        this.historyHome = historyHome;
    }

	/**
	 * Getter for StatisticsHome
	 * @return the statistics home
	 */
	public StatisticsHome getStatisticsHome() {
		return statisticsHome;
	}
	
	// Public, unlike most setters here, so code outside the package can replace this home.
	public void setStatisticsHome(StatisticsHome statisticsHome) {
		this.statisticsHome = statisticsHome;
	}

    /**
     * getter for basketHome
     * @return the basket home
     */
	public BasketHome getBasketHome() {
		 return basketHome;
	}

    /**
     * setter for basket home
     * @param basketHome the new basket home
     */
	public void setBasketHome(BasketHome basketHome) {
		// Public like setStatisticsHome; CityHall overwrites this on every init.
		this.basketHome = basketHome;
	}
	
	
	public void setFideuramHome(FideuramHome fideuramHome) {
		// Public; CityHall overwrites this on every init.
		this.fideuramHome = fideuramHome;
	}
	
	public RankingHome getRankingHome() {
		return rankingHome;
	}

	protected void setRankingHome(RankingHome rankingHome) {
		this.rankingHome = rankingHome;
	}

	public FideuramHome getFideuramHome() {
		return fideuramHome;
	}
}
