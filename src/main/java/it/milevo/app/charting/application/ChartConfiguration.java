/*
 * Holds chart start-up settings in one GenericValues store under fixed string keys: data table
 * names, the proxy, the data store, builder class names, the application frame and pluggable
 * resolver components. Setters store values with addParam, and getters read them back. Getters
 * differ in how they handle a missing or unreadable key, which shows up as a
 * GenericValuesException. Table names, proxy and data store are required, so their getters rethrow
 * it as a ConfigurationException. Builder names fall back to built-in class names, while the frame
 * and the resolver components come back as null. ChartingSystem reads these settings in its
 * constructor.
 */
package it.milevo.app.charting.application;

import it.milevo.app.charting.application.city.AbstractHistoryHome;
import it.milevo.app.charting.util.GenericValues;
import it.milevo.app.charting.util.GenericValuesException;
import it.milevo.net.app.IWDynamoProxy;
import it.milevo.util.datastore.DataStore;

import java.awt.Frame;

public class ChartConfiguration {
	
	/**
	 * Keys into genericValues; a getter and its setter must use the same constant, or the value is
	 * never found.
	 */
	private static final String PROXY_PARAM = "PROXY";
	
	private static final String TICKER_DATATABLE_PARAM = "TICKER_DATATABLE_PARAM";
	private static final String ANAG_DATATABLE_PARAM = "ANAG_DATATABLE_PARAM";
	private static final String FOREX_DATATABLE_PARAM = "FOREX_DATATABLE_PARAM";
	private static final String STOCK_PRICE_DATATABLE_PARAM = "STOCK_PRICE_DATATABLE_PARAM";
	private static final String FOREX_ANAG_DATATABLE_PARAM = "FOREX_ANAG_DATATABLE_PARAM";
	
	private static final String DATASTORE_PARAM = "DATASTORE";
	private static final String TICK_BY_TICK_BUILDER = "TICK_BY_TICK_BUILDER";
	private static final String FRAMED_BUILDER = "FRAMED_BUILDER";
	private static final String APPLICATION_FRAME = "APPLICATION_FRAME";
	/**
	 * The key string differs from the constant name, so values stored under it are reachable only
	 * through this constant.
	 */
	private static final String INSTRUMENT_RESOLVER_COMPONENT = "CHART_RESOLVER_COMPONENT";
	private static final String HISTORY_HOME_COMPONENT = "HISTORY_HOME_COMPONENT";
	private static final String DELAY_MARKET_RESOLVER = "DELAY_MARKET_RESOLVER";
	private static final String SERVER_TIME = "SERVER_TIME";
	private static final String GRAPHIC_COMPONENT = "GRAPHIC_COMPONENT";
	
	/**
	 * The only place settings are kept; the class has no other instance fields.
	 */
	private GenericValues genericValues = new GenericValues();
	
	/**
	 * These fallback names are loaded by reflection in ChartingSystem. They must name classes that
	 * implement ChartComponentBuilder and have an accessible no-argument constructor.
	 */
	private static final String TICKS_BUILDER_DEFAULT = "it.milevo.app.charting.application.gui.ILogTicksBuilder";
	private static final String FRAMED_BUILDER_DEFAULT = "it.milevo.app.charting.application.gui.ILogFramedBuilder";
	
	public String getTickerName() throws ConfigurationException{
		try {
			return genericValues.getParamAsString(TICKER_DATATABLE_PARAM);
		} catch (GenericValuesException e) {
			// Only the message survives; the original exception and its stack trace are dropped.
			throw new ConfigurationException(e.getMessage());
		}
	}
	
	public String getStockPriceName() throws ConfigurationException{
		try {
			return genericValues.getParamAsString(STOCK_PRICE_DATATABLE_PARAM);
		} catch (GenericValuesException e) {
			throw new ConfigurationException(e.getMessage());
		}
	}

	public String getAnagName() throws ConfigurationException{
		try {
			return genericValues.getParamAsString(ANAG_DATATABLE_PARAM);
		} catch (GenericValuesException e) {
			throw new ConfigurationException(e.getMessage());
		}
	}

	public String getForexName() throws ConfigurationException{
		try {
			return genericValues.getParamAsString(FOREX_DATATABLE_PARAM);
		} catch (GenericValuesException e) {
			throw new ConfigurationException(e.getMessage());
		}
	}

	public String getForexAnagName() throws ConfigurationException{
		try {
			return genericValues.getParamAsString(FOREX_ANAG_DATATABLE_PARAM);
		} catch (GenericValuesException e) {
			throw new ConfigurationException(e.getMessage());
		}
	}
	
	public IWDynamoProxy getProxy() throws ConfigurationException{
		try {
			// If something other than an IWDynamoProxy was stored here, the cast fails with
			// ClassCastException rather than ConfigurationException.
			return (IWDynamoProxy)genericValues.getParamAsObject(PROXY_PARAM);
		} catch (GenericValuesException e) {
			throw new ConfigurationException(e.getMessage());
		}
	}

	public DataStore getDataStore() throws ConfigurationException{
		try {
			return (DataStore) genericValues.getParamAsObject(DATASTORE_PARAM);
		} catch (GenericValuesException e) {
			throw new ConfigurationException(e.getMessage());
		}
	}
	
	public void setApplicationFrame(Frame appFrame){
		genericValues.addParam(APPLICATION_FRAME, appFrame);
	}
	
	public Frame getApplicationFrame(){
		try {
			return (Frame) genericValues.getParamAsObject(APPLICATION_FRAME);
		} catch (GenericValuesException e) {
			// A missing frame is tolerated, and ChartingSystem then passes null to both builders.
			return null;
		}
	}
	
	public void setTicksBuilderName(String name){
		genericValues.addParam(TICK_BY_TICK_BUILDER, name);
	}
	
	public void setFramedBuilderName(String name){
		genericValues.addParam(FRAMED_BUILDER, name);
	}
	
	public String getTicksBuilderName(){
		try {
			return genericValues.getParamAsString(TICK_BY_TICK_BUILDER);
		} catch (GenericValuesException e) {
			// Used when no ticks builder name was set or it cannot be read as a string.
			return TICKS_BUILDER_DEFAULT;
		}
	}

	public String getFramedBuilderName(){
		try {
			return genericValues.getParamAsString(FRAMED_BUILDER);
		} catch (GenericValuesException e) {
			// Same fallback rule as getTicksBuilderName, for framed charts.
			return FRAMED_BUILDER_DEFAULT;
		}
	}
	
	public void setDataStore(DataStore ds){
		genericValues.addParam(DATASTORE_PARAM, ds);
	}
	
	public DelayMarketResolver getDelayMarketResolver(){
		try {
			DelayMarketResolver delayMarketResolver = 
				(DelayMarketResolver) genericValues.getParamAsObject(DELAY_MARKET_RESOLVER);
			return delayMarketResolver;
		} catch (GenericValuesException e) {
			// A null resolver is passed on as is to the lifecycle managers created for framed
			// charts and by getGraphicFor.
			return null;
		}
	}
	
	public ServerTimeI getServerTimeI(){
		try {
			ServerTimeI serverTimeI= 
				(ServerTimeI) genericValues.getParamAsObject(SERVER_TIME);
			return serverTimeI;
		} catch (GenericValuesException e) {
			// With null here, ClockManager keeps a zero offset between client time and server
			// time.
			return null;
		}
	}
	
	public GraphicInterface getGraphicComponent(){
		try {
			GraphicInterface graphicInterface= 
				(GraphicInterface) genericValues.getParamAsObject(GRAPHIC_COMPONENT);
			return graphicInterface;
		} catch (GenericValuesException e) {
			// A null graphic interface is handed to both builders unchanged.
			return null;
		}
	}
	
	/**
	 * Each table-name setter pairs with a getter above that throws ConfigurationException when the
	 * value is unset.
	 */
	public void setTickerName(String tickerName){
		genericValues.addParam(TICKER_DATATABLE_PARAM, tickerName);
	}
	
	public void setStockPriceName(String stockName){
		genericValues.addParam(STOCK_PRICE_DATATABLE_PARAM, stockName);
	}
	
	public void setAnagName(String anagName){
		genericValues.addParam(ANAG_DATATABLE_PARAM, anagName);
	}
	
	public void setForexName(String forexName){
		genericValues.addParam(FOREX_DATATABLE_PARAM, forexName);
	}

	public void setForexAnagName(String forexAnagName){
		genericValues.addParam(FOREX_ANAG_DATATABLE_PARAM, forexAnagName);
	}
	
	public void setProxy(IWDynamoProxy proxy){
		genericValues.addParam(PROXY_PARAM, proxy);
	}
	
	public void setInstrumentResolver(InstrumentResolver instrumentResolver){
		genericValues.addParam(INSTRUMENT_RESOLVER_COMPONENT, instrumentResolver);
	}
	
	public void setDelayMarketResolver(DelayMarketResolver delayMarketResolver){
		genericValues.addParam(DELAY_MARKET_RESOLVER, delayMarketResolver);
	}

	public void setServerTimeI(ServerTimeI serverTimeI){
		genericValues.addParam(SERVER_TIME, serverTimeI);
	}
	public void setGraphicComponent(GraphicInterface graphicInterface){
		genericValues.addParam(GRAPHIC_COMPONENT, graphicInterface);
	}
	
	public InstrumentResolver getInstrumentResolver(){
		try {
			return (InstrumentResolver) genericValues.getParamAsObject(INSTRUMENT_RESOLVER_COMPONENT);
		} catch (GenericValuesException e) {
			// Null lets ChartingSystem fall back to a DefaultInstrumentResolver built on its
			// ChartHome.
			return null;
		}
	}

	public void setAbstractHistoryHome(AbstractHistoryHome historyHome){
		genericValues.addParam(HISTORY_HOME_COMPONENT, historyHome);
	}

	public AbstractHistoryHome getAbstractHistoryHome(){
		try {
			return (AbstractHistoryHome) genericValues.getParamAsObject(HISTORY_HOME_COMPONENT);
		} catch (GenericValuesException e) {
			// Null is passed unchanged to every TicksLifeCycleManager that ChartingSystem creates.
			return null;
		}
	}
}
