/*
 * Holds one process-wide charting context built from a ChartConfiguration. It contains two chart
 * component builders loaded by class name, a ChartHome for data access, resolvers, a server time
 * source and a ClockManager. init builds the context only on its first call, while webInit builds
 * a new one on every call; getInstance throws until one of them has run. Each getXxxGraphic method
 * creates a new TicksLifeCycleManager that shares this home, history component and server time;
 * the managers differ in their builder and in whether they receive a delay resolver.
 */
package it.milevo.app.charting.application;

import it.milevo.app.charting.application.agents.ChartAgent;
import it.milevo.app.charting.application.city.AbstractHistoryHome;
import it.milevo.app.charting.application.city.ChartHome;
import it.milevo.app.charting.application.city.ServerInfosHome;
import it.milevo.util.IWException;

import java.awt.Frame;
import java.util.ResourceBundle;

/**
 * punto di contatto centrale tra biz e applicazione
 * informazioni da mettere a disposizione
 * - Handle per aprire nuovi grafici
 * {@link InstrumentResolver}
 * definisce un canale di risoluzione tra InstrumentID e Symbol
 */
public class ChartingSystem {
    /**
     * Null until init or webInit runs.
     */
    private static ChartingSystem ourInstance;
    
    private ChartHome chartHome;
    private ChartComponentBuilder tickByTickBuilder;
    private ChartComponentBuilder framedBuilder;
    private ServerInfosHome serverInfosHome;
    private InstrumentResolver instrumentResolver;
    private AbstractHistoryHome historyComconent;
    private DelayMarketResolver delayMarketResolver;
    private ServerTimeI serverTime;
    private ResourceBundle indicatorsLabels;
    private ClockManager clockManager;
    
    public static synchronized ChartingSystem getInstance(){
        if(ourInstance == null){
            throw new IllegalStateException("ChartSystem not yet configured");
        }
        return ourInstance;
    }
    
    /**
     * Lets callers check for an instance before calling getInstance, which throws
     * IllegalStateException when there is none.
     */
    public static boolean isInitialized() {
        return (ourInstance != null);
    }
    
    /**
     * Later calls keep the existing instance and ignore conf.
     */
    public static void init(ChartConfiguration conf) throws ConfigurationException{
	    if(ourInstance == null){
	        ourInstance = new ChartingSystem(conf);
	    }
    }
    
    // always replaces the current instance
    public static void webInit(ChartConfiguration conf) throws ConfigurationException{
        // A new system is built on every call, including a new ClockManager and its thread; the
        // replaced system's clock thread is then stopped.
        ChartingSystem previous = ourInstance;
        ourInstance = new ChartingSystem(conf);
        if (previous != null) previous.clockManager.primeThread.interrupt();
    }
    
    /**
     * Tick-by-tick charts get a null delay resolver, unlike getFramedGraphic and getGraphicFor.
     */
    public ChartingLifeCycleManager getTickByTickGraphic(){
        ChartingLifeCycleManager cm = new TicksLifeCycleManager(
                chartHome, historyComconent, tickByTickBuilder, null, serverTime);
        return cm;
    }
    
    public ChartingLifeCycleManager getFramedGraphic(){
        ChartingLifeCycleManager cm = new TicksLifeCycleManager(
                chartHome, historyComconent, framedBuilder, delayMarketResolver, serverTime);
        return cm;
    }
    
    /**
     * Unlike the two configured builders, a builder passed in here gets no frame or graphic
     * interface set by this class.
     */
    public ChartingLifeCycleManager getGraphicFor(ChartComponentBuilder builder){
        ChartingLifeCycleManager cm = new TicksLifeCycleManager(
                chartHome, historyComconent, builder, delayMarketResolver, serverTime);
        return cm;
    }
    
    /**
     * The order of steps matters. Builders and the label bundle come first, and any failure there
     * becomes a ConfigurationException. ChartHome then needs the proxy-backed agent and the server
     * offset time. ClockManager comes last because its thread reads getServerTime from this
     * object, so serverTime must already be assigned.
     */
    private ChartingSystem(ChartConfiguration conf) throws ConfigurationException{
    	try{
	        Frame applicationFrame = conf.getApplicationFrame();
	        GraphicInterface graphicInterface = conf.getGraphicComponent();
	        // The tick by tick graphic builder class.
	        tickByTickBuilder = (ChartComponentBuilder)Class.forName(conf.getTicksBuilderName()).newInstance();
	        tickByTickBuilder.setApplicationFrame(applicationFrame);
	        tickByTickBuilder.setGraphicInterface(graphicInterface);
	        // The framed graphic builder class.
	        framedBuilder = (ChartComponentBuilder)Class.forName(conf.getFramedBuilderName()).newInstance();
	        framedBuilder.setApplicationFrame(applicationFrame);
	        framedBuilder.setGraphicInterface(graphicInterface);
	        // A missing bundle throws MissingResourceException, which is caught by the same
	        // handler.
	        indicatorsLabels = ResourceBundle.getBundle("it.milevo.app.charting.application.guiframed.Indicators");
    	} catch(Exception e) {
    		throw new ConfigurationException("Unable to create the given builder classes " + e.getMessage());
    	}

    	// This call is outside any try, so an unset proxy throws ConfigurationException directly;
    	// getProxy is called a second time on the next line.
    	ChartAgent chartAgent = new ChartAgent(conf.getProxy());
    	serverInfosHome = new ServerInfosHome(conf.getProxy());
    	instrumentResolver = conf.getInstrumentResolver();
    	historyComconent = conf.getAbstractHistoryHome();
    	delayMarketResolver = conf.getDelayMarketResolver();
    	serverTime  = conf.getServerTimeI();
    	try {
			// An IWException from here is rewrapped with only its message kept.
			chartHome = new ChartHome(conf.getDataStore(),
									  chartAgent, 
									  conf.getTickerName(),
									  conf.getAnagName(),
									  conf.getStockPriceName(),
									  conf.getForexName(),
									  conf.getForexAnagName(),
									  serverInfosHome.getOffsetTime());
			// A configured resolver takes precedence; the default one looks symbols up through
			// this ChartHome.
			if (instrumentResolver == null) { 
				instrumentResolver = new DefaultInstrumentResolver(chartHome);
			}
		} catch (IWException e) {
			throw new ConfigurationException(e.getMessage());
		}
        
        // The constructor starts a background thread, which webInit interrupts when it replaces
        // this system.
        clockManager = new ClockManager(this);
    }
    
    /**
     * Punto di riferimento rispetto alle richieste di dati via 
     * strato di accesso.
     */
    public ChartHome getChartHome(){
    	return chartHome;
    }
    
    public InstrumentResolver getInstrumentResolver(){
    	return instrumentResolver;
    }

    public DelayMarketResolver getDelayMarketResolver(){
    	return delayMarketResolver;
    }
    
    public ServerTimeI getServerTime(){
    	return serverTime;
    }

	public ResourceBundle getIndicatorsLabels() {
		return indicatorsLabels;
	}
	
	/**
	 * Replaces the bundle loaded in the constructor for all later callers of getIndicatorsLabels.
	 */
	public void setIndicatorsLabels(ResourceBundle indicatorsLabels) {
		this.indicatorsLabels = indicatorsLabels;
	}
}
