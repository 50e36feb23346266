/*
 * Routes chart requests to a ChartAgent and looks up instrument data. Most calls go straight to
 * the current chartAgent. That agent is set directly or picked by position from chartAgentArray
 * through setCurrentChartArrayIndex. getSeries alone can send a request to continuousChartAgent
 * instead. It does so when the instrument's record from stockAnagAgent has the configured stock
 * type, or a market listed in continuousAgentMarketArray. getInstrumentIdFromSymbol picks its
 * lookup method from the concrete class of stockAnagAgent.
 */
package it.milevo.app.charting.server.city;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.IChartHome;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.MarketInfos;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.data.StockInfos;
import it.milevo.app.charting.server.agents.ChartAgent;
import it.milevo.app.charting.server.agents.WebEggChartAgent;
import it.milevo.app.redux.server.agents.AbstractAnagAgent;
import it.milevo.app.redux.server.agents.ForexAnagAgent;
import it.milevo.app.redux.server.agents.StockAnagAgent;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.OrderedDictionary;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

public class ChartHome implements IChartHome {

    protected Logger log = LoggingService.getDefaultLogger();

    /**
     * Agent used by every delegating method, and by getSeries when no diversion applies; it must
     * be set before any of them is called.
     */
    protected ChartAgent chartAgent;
    
    /** Tipo di stock su cui uno si aspetta di voler visualizzare i dati 'continuATIVI' */
    protected Integer continuosStockType;

    /** Array di agent tra cui switchare tramite l'index */
    protected ChartAgent[] chartAgentArray;
    
    /** Array dei nomi dei mercati su cui effettuare le chiamate al webegg chart agent */
    protected String[] webeggAgentMarketArray;

    /** Array dei nomi dei mercati su cui effettuare le chiamate al continuos agent */
    protected String[] continuousAgentMarketArray;

    /**
     * Source of instrument records for checkContinuos and of symbol-to-id lookups; its runtime
     * class decides which lookup getInstrumentIdFromSymbol uses.
     */
    protected AbstractAnagAgent stockAnagAgent;
    
    /**
     * Stays -1 until setCurrentChartArrayIndex succeeds; setChartAgent does not update it, so
     * afterwards the index can name a different agent from chartAgent.
     */
    private int currentChartArrayIndex = -1;

    /** Agent a cui si deve rivolgere la home per i mercati che lo riguardano */
    protected WebEggChartAgent webEggChartAgent;
    
    /** Agent a cui si deve rivolgere la home per i mercati che lo riguardano */
    protected ChartAgent continuousChartAgent;
    
    /**
     * Key of the record field that holds the stock type as a String; checkContinuos parses it to
     * an Integer before comparing.
     */
    protected String stockTypeFieldName = "TYPE";
    
    /**
     * Key of the record field holding the market id, compared as a String against
     * continuousAgentMarketArray; there is no setter, so it stays "MARKET_ID".
     */
    protected String marketIdFieldName = "MARKET_ID";

    /* ------------------------------------------------------------------------

                                         IChartHome interface methods

       --------------------------------------------------------------------- */
    
    public Series getSeries(ChartRequest chartRequest) throws IWException {
        
        // Diversion is considered only when a target type and a separate continuous agent exist;
        // if continuousChartAgent is the same object as chartAgent, both paths reach one agent and
        // the record lookup is skipped.
        if(continuosStockType != null && continuousChartAgent != null && continuousChartAgent != chartAgent ) {
            // The null check comes first so that no record lookup is made for a request without an
            // instrument id.
            if( chartRequest.getInstrumentId() != null  && checkContinuos(chartRequest)){
                    return continuousChartAgent.getSeries(chartRequest);
            }
        } 
        // Fallback for every request not diverted above, including those whose record lookup
        // failed.
        return chartAgent.getSeries(chartRequest);
    }
    
    /**
     * Restituisce true se la chiamata al grafico deve essere effettuata al continuous agent
     * mentre è false se per esempio dovrà effettuare la chiamata al webegg agent
     */
    private boolean checkContinuos( ChartRequest chartRequest ) {
        
        boolean isContinuos = false;
        Object[] values=null;
        // The record agent takes Number keys, so the instrument id is turned into an Integer and
        // wrapped in a one-element array.
        Number key= Integer.valueOf(chartRequest.getInstrumentId());
        try {            
            values = stockAnagAgent.getAnag(new Number[]{key});
        } catch (IWException e) {
            values=null;
            e.printStackTrace();
        }
        if(log.isLoggingDebug()) log.logDebug(this,"checkContinuos ANAGRAFICA ----> "+DataTools.arrayToString(values));
        // Only the first returned record is examined; a null or empty result leaves isContinuos
        // false.
        if(values!=null && values.length>0){
             OrderedDictionary d= (OrderedDictionary)values[0];
             String st= (String)d.get(stockTypeFieldName);
             Integer stocktype=null;
             // new Integer throws NumberFormatException both for a non-numeric type and for a
             // missing field (null); either way only the error is logged, and only the market
             // check below can still return true.
             try {
                   stocktype=new Integer(st);
             }catch(NumberFormatException e) { 
               if(log.isLoggingError()) log.logError(this,"ERRORE stocktype is not a number stocktype = "+st );
             }
             if(stocktype != null)
                 isContinuos = (stocktype.intValue() == continuosStockType.intValue());
             
             // Second rule, used when the type does not match. For example, with TYPE "3", a
             // target type of 5, MARKET_ID "X" and continuousAgentMarketArray {"Y","X"}, the type
             // test fails but the loop matches at i=1, so the method returns true.
             if(!isContinuos){
                     String market_id = (String)d.get(marketIdFieldName);                     
                      // The loop stops at the first match, and a null market array skips it
                      // entirely; a null market id never matches because equals is called on the
                      // array element.
                      for(int i=0; !isContinuos && (continuousAgentMarketArray) != null && i<continuousAgentMarketArray.length; i++) {
                          isContinuos =  continuousAgentMarketArray[i].equals(market_id);                                 
                      }
                 }
        }
        
        if(log.isLoggingDebug()) log.logDebug(this,"isContinuos = "+isContinuos );
        return isContinuos;
    }

    public Series[] getTbTSeries(ChartRequest chartRequest) throws IWException {
        // Unlike getSeries, tick-by-tick requests always go to chartAgent, whatever the continuous
        // settings.
        return chartAgent.getTbTSeries(chartRequest);
    }

    public Object[][] getTbTArray(ChartRequest chartRequest) throws IWException {
        return chartAgent.getTbTArray(chartRequest);
    }

    /* ------------------------------------------------------------------------

                                        IChartHome properties

       --------------------------------------------------------------------- */
    
    public void setChartAgent(ChartAgent chartAgent) {
        this.chartAgent = chartAgent;
    }

    public AbstractAnagAgent getStockAnagAgent() {
        return stockAnagAgent;
    }

    public void setStockAnagAgent(AbstractAnagAgent stockAnagAgent) {
        this.stockAnagAgent = stockAnagAgent;
    }
    
    public MarketCalendar getCalendar(MarketInfos.MarketInfosKey marketInfosKey) throws IWException {
        // Forwards to the agent's getCaldendar method, using the current chartAgent only.
        return this.chartAgent.getCaldendar(marketInfosKey);
    }

    public MarketCalendar getFramedCalendar(ChartRequest chartRequest) throws IWException {
        return chartAgent.getFramedCalendar(chartRequest);
    }
    
    public MarketCalendar getMarketCalendar(ChartRequest chartRequest) throws IWException {
        //TODO:da fare
        return null;
    }

     public String getInstrumentIdFromSymbol(String symbol) throws IWException {
         String instrumentId = null;
         // A stockAnagAgent that is null or of neither class fails both instanceof tests, so the
         // method returns null.
         if(stockAnagAgent instanceof StockAnagAgent) {
             instrumentId = ((StockAnagAgent)stockAnagAgent).getInstrumentIdFromSymbol(symbol);
         } else if(stockAnagAgent instanceof ForexAnagAgent) {
             instrumentId = ((ForexAnagAgent)stockAnagAgent).getForexInstrumentIdFromSymbol(symbol);
         }
         return instrumentId;
    }

    public StockInfos getStockInfos(String instrumentId) throws IWException{
        return chartAgent.getStockInfos(instrumentId);
    }
    
    
    /* ------------------------------------------------------------------------

                                                 chartAgentArray properties

       --------------------------------------------------------------------- */

    public ChartAgent[] getChartAgentArray() {
        return chartAgentArray;
    }

    public void setChartAgentArray(ChartAgent[] chartAgentArray) {
        this.chartAgentArray = chartAgentArray;
    }

    public int getCurrentChartArrayIndex() {
        return currentChartArrayIndex;
    }

    /**
     * Selecting an agent runs three checks, and each failure throws IWException with code 111000
     * before any field changes. The array must be non-null, the index must be within bounds, and
     * the chosen element must be non-null.
     */
    public void setCurrentChartArrayIndex(int currentChartArrayIndex) throws IWException {
        // Controllo sullo stato iniziale del chartAgentArray
        if((this.chartAgentArray == null) || (this.chartAgentArray.length < 0)) {
            if(log.isLoggingInfo()) log.logInfo(this, "Nothing to switch, chartAgentArray property is empty!");
            throw new IWException("Nothing to switch, chartAgentArray property is empty!", 111000);
        }
        
        // Controllo su index
        if((currentChartArrayIndex < 0) || (currentChartArrayIndex > this.chartAgentArray.length-1)) {
            if(log.isLoggingInfo()) log.logInfo(this, "Invalid given 'current switch index'!");
            throw new IWException("Invalid given 'current switch index'!", 111000);
        }            

        // Controllo sul chart agent
        if(this.chartAgentArray[currentChartArrayIndex] == null) {
            if(log.isLoggingInfo()) log.logInfo(this, "Invalid given 'current switch index'! ChartAgent in list is null!");
            throw new IWException("Invalid given 'current switch index'! DataTable in list is null!", 111000);
        } 
        // The index and chartAgent are assigned together, after every check has passed, so a
        // failed call leaves the previous selection in effect.
        this.currentChartArrayIndex = currentChartArrayIndex;
        
        if(log.isLoggingInfo()) log.logInfo(this, "Swtiching to index: " + currentChartArrayIndex);
        chartAgent = chartAgentArray[currentChartArrayIndex];
    }

    public String getSelectedChatAgentDescription() {
        // Returns the literal text "null" rather than a null reference when no agent is set.
        return (this.chartAgent != null) ? this.chartAgent.getDescription() : "null"; 
    }
    
    public ChartAgent getChartAgent() {
        return chartAgent;
    }
    
    public Integer getContinuosStockType() {
        return continuosStockType;
    }

    public void setContinuosStockType(Integer continuosStockType) {
        this.continuosStockType = continuosStockType;
    }

    public String getStockTypeFieldName() {
        return stockTypeFieldName;
    }

    public void setStockTypeFieldName(String stockTypeFieldName) {
        this.stockTypeFieldName = stockTypeFieldName;
    }
    
    /**
     * @return the webEggChartAgent
     */
    public WebEggChartAgent getWebEggChartAgent() {
        return webEggChartAgent;
    }

    /**
     * @param webEggChartAgent the webEggChartAgent to set
     */
    public void setWebEggChartAgent(WebEggChartAgent webEggChartAgent) {
        this.webEggChartAgent = webEggChartAgent;
    }

    /**
     * @return the continuousChartAgent
     */
    public ChartAgent getContinuousChartAgent() {
        return continuousChartAgent;
    }

    /**
     * @param continuousChartAgent the continuousChartAgent to set
     */
    public void setContinuousChartAgent(ChartAgent continuousChartAgent) {
        this.continuousChartAgent = continuousChartAgent;
    }

    /**
     * @return the webeggAgentMarketArray
     */
    public String[] getWebeggAgentMarketArray() {
        return webeggAgentMarketArray;
    }

    /**
     * @param webeggAgentMarketArray the webeggAgentMarketArray to set
     */
    public void setWebeggAgentMarketArray(String[] webeggAgentMarketArray) {
        this.webeggAgentMarketArray = webeggAgentMarketArray;
    }

    /**
     * @return the continuousAgentMarketArray
     */
    public String[] getContinuousAgentMarketArray() {
        return continuousAgentMarketArray;
    }

    /**
     * @param continuousAgentMarketArray the continuousAgentMarketArray to set
     */
    public void setContinuousAgentMarketArray(String[] continuousAgentMarketArray) {
        this.continuousAgentMarketArray = continuousAgentMarketArray;
    }

}
