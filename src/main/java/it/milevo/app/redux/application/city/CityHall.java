package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.AgentsCarrier;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.impl.IWDataStoreNetClient;
import it.milevo.util.logging.LoggingService;

/**
 * The Class CityHall.
 */
@SuppressWarnings({"deprecation"})
public class CityHall 
{	
    /** The city map. */
    protected CityMap cityMap;
    
    /** The agents carrier. */
    protected AgentsCarrier agentsCarrier;

    /** The user app conf home. */
    UserAppConfHome userAppConfHome;

    /** The data store. */
    protected DataStore dataStore;

    /**
     * Instantiates a new city hall.
     * 
     * @param userAppConfHome the user app conf home
     */
    public CityHall(UserAppConfHome userAppConfHome){
        // The map is created once and kept across inits; each init only replaces the homes inside
        // it.
        this.userAppConfHome = userAppConfHome;
        this.cityMap = new CityMap();
    }

    /**
     * Load agents carrier.
     * 
     * @throws IWException the iW exception
     */
    public void loadAgentsCarrier() throws IWException{

        // Servlet paths are derived from the host they belong to, so each path always matches its
        // host.
        agentsCarrier=new it.milevo.app.redux.application.agents.AgentsCarrier( 
                userAppConfHome.getTransactHost(),
                userAppConfHome.getWideCommHost(),
                userAppConfHome.getIWChartingHost(),
                userAppConfHome.getTransactPingHost(),
                userAppConfHome.getWideCommPingHost(),
                userAppConfHome.getIWChartPingHost(),
                userAppConfHome.getSessionName(),
                userAppConfHome.getPingPath(),
                userAppConfHome.getChartPingPath(),
                userAppConfHome.getIWDynamoServletPath(userAppConfHome.getTransactHost()),
                userAppConfHome.getWideCommServletPath(userAppConfHome.getWideCommHost()),
                userAppConfHome.getUseManagedComm(),
                userAppConfHome.getClientKeepAliveInterval(),
                userAppConfHome.getClientKeepAliveMaxRetries(),
                userAppConfHome.getWideCommStreamType(),
                userAppConfHome.isRecording()
                );
        // Must run before any agent is fetched from the carrier.
        agentsCarrier.initAgentsCarrier();
    
    }

    /**
     * New init city hall.
     * 
     * @param username the username
     * @param password the password
     * @param passcode the passcode
     * @param callId the call id
     * @return true, if init city hall
     * @throws IWException the iW exception
     */
    public boolean newInitCityHall( String username, String password,String passcode, String callId) throws IWException{
    	
    	// An existing carrier is reused; only the first init builds one.
    	if(agentsCarrier == null)
	    	this.loadAgentsCarrier();

        UserHome userHome=new UserHome(this);
        String ndgSingolo=userAppConfHome.getNdgSingolo();
        String checkChiaveStato = userAppConfHome.getCheckChiaveStato();
        String statoChiaveVerisignNew = userAppConfHome.getStatoChiaveVerisignNew();
        userHome.newLogin(username, password, passcode, callId, ndgSingolo, checkChiaveStato, statoChiaveVerisignNew);
        return completeCityHallInit(userHome);
    }
    
    /**
     * Inits the city hall.
     * 
     * @param username the username
     * @param password the password
     * @param passcode the passcode
     * @param callId the call id
     * @return true, if inits the city hall
     * @throws IWException the iW exception
     */
    public boolean initCityHall( String username, String password,String passcode, String callId) throws IWException{
    	// A null service code means login is done without one.
    	return initCityHall(username,password,passcode,callId,null);
    }
    
    /**
     * Inits the city hall.
     * 
     * @param username the username
     * @param password the password
     * @param passcode the passcode
     * @param callId the call id
     * @param cod_servizio the cod_servizio
     * @return true, if inits the city hall
     * @throws IWException the iW exception
     */
    public boolean initCityHall(String username, String password,String passcode, String callId, String cod_servizio) throws IWException
    {
        if(agentsCarrier == null)
        	this.loadAgentsCarrier();
        
        UserHome userHome=new UserHome(this);
        String ndgSingolo=userAppConfHome.getNdgSingolo();
        String checkChiaveStato=userAppConfHome.getCheckChiaveStato();
        String statoChiaveVerisignNew=userAppConfHome.getStatoChiaveVerisignNew();
        userHome.login(username, password,passcode, callId, ndgSingolo, checkChiaveStato, statoChiaveVerisignNew, cod_servizio);
        return completeCityHallInit(userHome);
    }
    
    /**
     * Inits the city hall delega.
     * 
     * @param customerIdDelegato the customer id delegato
     * @param usernameDelegante the username delegante
     * @param ccDelegante the cc delegante
     * @return true, if inits the city hall delega
     * @throws IWException the iW exception
     */
    public boolean initCityHallDelega(String customerIdDelegato, String usernameDelegante,String ccDelegante) throws IWException{

        // Unlike the other entry points, this always builds a fresh carrier, replacing any
        // existing one.
        this.loadAgentsCarrier();

        UserHome userHome=new UserHome(this);

        userHome.loginDelega(customerIdDelegato, usernameDelegante, ccDelegante);
        return completeCityHallInit(userHome);
    }
    
    
    /**
     * Inits the city hall.
     * 
     * @return true, if successful
     * @throws IWException the iW exception
     */
    public boolean initCityHall() throws IWException{

    	if(agentsCarrier == null)
    		this.loadAgentsCarrier();

        // No login step: the homes are built for whatever session the carrier already has.
        UserHome userHome=new UserHome(this);

        return completeCityHallInit(userHome);
    }
    
    /**
     * Inits the city hall autologin.
     * 
     * @param idreq the idreq
     * @return the string[]
     * @throws IWException the iW exception
     */
    public String[] initCityHallAutologin(String idreq) throws IWException{

    	if(agentsCarrier == null)
    		this.loadAgentsCarrier();

    	UserHome userHome=new UserHome(this);
    	// The login result is returned; the init result is ignored because it is always true.
    	String []result=userHome.autologin(idreq);
    	this.completeCityHallInit(userHome);

        return result;
    }
    
    /**
     * Inits the city hall by user id.
     * 
     * @param userId the user id
     * @param adminId the admin id
     * @return true, if inits the city hall by user id
     * @throws IWException the iW exception
     */
    public boolean initCityHallByUserId(String userId,String adminId) throws IWException{

    	if(agentsCarrier == null)
    		this.loadAgentsCarrier();

        UserHome userHome=new UserHome(this);

        // If login throws, the exception leaves before completeCityHallInit, so the previous homes
        // and data store stay in place.
        userHome.loginByUserId(userId,adminId);
        return completeCityHallInit(userHome);
    }

    /**
     * Inits the city hall by customer id.
     * 
     * @param customerId the customer id
     * @param provenienza the provenienza
     * @return true, if inits the city hall by customer id
     * @throws IWException the iW exception
     */
    public boolean initCityHallByCustomerId(String customerId,String provenienza) throws IWException{

        if(agentsCarrier == null)
        	this.loadAgentsCarrier();

        UserHome userHome=new UserHome(this);

        userHome.customerIdLogin(customerId,provenienza);
        return completeCityHallInit(userHome);
    }

    /**
     * Complete city hall init.
     * 
     * @param userHome the user home
     * @return true, if successful
     * @throws IWException the iW exception
     */
    private boolean  completeCityHallInit(UserHome userHome) throws IWException{

        // Reading starts before the data store is built, since the store works over the same wide
        // comm channel.
        agentsCarrier.getAgentsMap().getTelecomAgent().getWideComm().startReading();
        dataStore = new IWDataStoreNetClient(agentsCarrier.getAgentsMap().getTelecomAgent().getIWWideCommDynamoProxy(),
                                    agentsCarrier.getAgentsMap().getTelecomAgent().getWideComm(),
                                    userAppConfHome.getIwDataStoreServletBeanPath());

        // The store is started before the homes are created; homes such as BookHome read tables
        // from it lazily.
        dataStore.startDataStore();

        // Every init creates new homes, so references taken from CityMap before a re-init point to
        // the old ones.
        BookHome bookHome=new BookHome(this);
        StockPriceHome stockPriceHome=new StockPriceHome(this);
        
        StockAnagHome stockAnagHome=new StockAnagHome(this);
        TelecomHome telecomHome=new TelecomHome(this);
        OrderEntryHome orderEntryHome=new OrderEntryHome(this);
        OrderAnagHome orderAnagHome=new OrderAnagHome(this);
        PortfolioHome portfolioHome=new PortfolioHome(this);
        ServerInfosHome serverInfosHome=new ServerInfosHome(this);
        BatchWorkHome batchWorkHome=new BatchWorkHome(this);
        NewsHome newsHome=new NewsHome(this);
        StatisticsHome statisticsHome=new StatisticsHome(this);
        ResourcesHome resourcesHome=new ResourcesHome(this);
        HistoryHome historyHome=new HistoryHome(this);
        ForexAnagHome forexAnagHome=new ForexAnagHome(this);
        ForexInfoHome forexInfoHome=new ForexInfoHome(this);
        BasketHome basketHome=new BasketHome(this);
        RankingHome rankingHome=new RankingHome(this);
        ForexOrderEntryHome forexOrderEntryHome=new ForexOrderEntryHome(this);
        FideuramHome fideuramHome=new FideuramHome(this);

        cityMap.setStockPriceHome(stockPriceHome);
        cityMap.setUserHome(userHome);
        cityMap.setBookHome(bookHome);
        cityMap.setStockAnagHome(stockAnagHome);
        cityMap.setForexAnagHome(forexAnagHome);
        cityMap.setForexInfoHome(forexInfoHome);
        cityMap.setBasketHome(basketHome);
        cityMap.setRankingHome(rankingHome);
        cityMap.setForexOrderEntryHome(forexOrderEntryHome);
        cityMap.setTelecomHome(telecomHome);
        cityMap.setOrderEntryHome(orderEntryHome);
        cityMap.setOrderAnagHome(orderAnagHome);
        cityMap.setPortfolioHome(portfolioHome);
        cityMap.setServerInfosHome(serverInfosHome);
        cityMap.setBatchWorkHome(batchWorkHome);
        cityMap.setNewsHome(newsHome);
        cityMap.setStatisticsHome(statisticsHome);
        cityMap.setResourcesHome(resourcesHome);
        cityMap.setHistoryHome(historyHome);
        cityMap.setFideuramHome(fideuramHome);

        // Always true; every failure surfaces as IWException instead.
        return true;
    }

    /**
     * Terminate.
     */
    public void terminate(){
        // Each shutdown step logs its own failure and continues, so a failed stopReading still
        // lets the data store stop.
        if(agentsCarrier!=null){
            try {
                agentsCarrier.getAgentsMap().getTelecomAgent().getWideComm().stopReading(); 
            } catch (Exception e){
            	LoggingService.getDefaultLogger().logError(this, e);
            }
            // Clearing the fields makes a second terminate a no-op; homes still in CityMap then
            // fail on agent lookup.
            agentsCarrier=null;
        }
        if (dataStore != null){
            try {
                dataStore.stopDataStore();
            } catch (Exception e){
            	LoggingService.getDefaultLogger().logError(this, e);
            }
            dataStore = null;
        }
    }

    /**
     * Gets the city map.
     * 
     * @return the city map
     */
    public CityMap getCityMap() {
        return cityMap;
    }

    /**
     * Gets the agents carrier.
     * 
     * @return the agents carrier
     */
    public AgentsCarrier getAgentsCarrier() {
        // Null before the first load and after terminate.
        return agentsCarrier;
    }
    
    /**
     * Gets the data store.
     * 
     * @return the data store
     */
    public DataStore getDataStore() {
        // Null until an init completes and after terminate.
        return dataStore;
    }
}
