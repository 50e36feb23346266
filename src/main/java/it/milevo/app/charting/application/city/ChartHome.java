/*
 * Serves chart data by combining local DataStore tables with remote calls made through ChartAgent.
 * Tables are named in the constructor and fetched from the store by name on every access. The
 * column indexes of the stock and forex anagraphic tables are resolved once, at construction, so
 * those tables must already exist then. Listeners are registered on the ticker or forex table
 * keyed by instrument id, and series, stock infos and symbol lookups are delegated to the agent.
 * getMarketCalendar derives a market key, fetches the calendar remotely and stamps it with the
 * configured offset.
 */
package it.milevo.app.charting.application.city;

import it.milevo.app.charting.application.agents.ChartAgent;
import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.MarketInfos;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.data.StockInfos;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;

import java.math.BigDecimal;

public class ChartHome {

    private DataStore dataStore;
    private ChartAgent chartAgent;
    private String tickerName;
    private String anagName;
    private String priceName;
    private String forexName;
    private String forexAnagName;


    /**
     * Column ids resolved through the anagraphic table metadata; the resulting indexes are stored
     * as bytes below.
     */
    private static final String MARKET_COLUMN_ID="104";
    private static final String SEGMENT_COLUMN_ID="105";
    private static final String TICK_COLUMN_ID="106";
    
    private final byte segmentColIndex;
    private final byte tickColIndex;
    private final byte marketColIndex;
    private final byte forexTickColIndex;

    /**
     * Applied to every calendar returned by getMarketCalendar.
     */
    private long offsetTime;

    public ChartHome(DataStore dataStore, ChartAgent chartAgent, String tickerName, String anagName, String priceName, String forexName, String forexAnagName,  long offsetTime) throws IWException {
        this.dataStore = dataStore;
        this.chartAgent = chartAgent;
        this.tickerName = tickerName;
        this.offsetTime = offsetTime;
        this.anagName = anagName;
        this.forexAnagName = forexAnagName;
        this.priceName = priceName;
        this.forexName = forexName;
        // Each getAnagDataTable() call fetches the table again from the store; a failure here
        // aborts construction with IWException.
        segmentColIndex = getAnagDataTable().getTableMetaData().getColumnIndex(SEGMENT_COLUMN_ID);
        tickColIndex = getAnagDataTable().getTableMetaData().getColumnIndex(TICK_COLUMN_ID);
        marketColIndex = getAnagDataTable().getTableMetaData().getColumnIndex(MARKET_COLUMN_ID);
        forexTickColIndex = getForexAnagDataTable().getTableMetaData().getColumnIndex(TICK_COLUMN_ID);
    }

    public void subscribe(String instrumentId, DataTableListener listener) throws IWException {
        // The instrument id is wrapped as a single-element key array, the same shape unsubscribe
        // uses to remove the listener.
        getTickerDataTable().subscribe(new Object[]{(instrumentId)}, listener);
    }

    public void subscribeForex(String instrumentId, DataTableListener listener) throws IWException {
        getForexDataTable().subscribe(new Object[]{(instrumentId)}, listener);
    }

    protected DataTable getTickerDataTable() throws IWException {
        return dataStore.getDataTable(tickerName);
    }

    protected DataTable getPriceDataTable() throws IWException {
        return dataStore.getDataTable(priceName);
    }

    public DataTable getAnagDataTable() throws IWException {
        return dataStore.getDataTable(anagName);
    }

    protected DataTable getForexDataTable() throws IWException {
        return dataStore.getDataTable(forexName);
    }

    protected DataTable getForexAnagDataTable() throws IWException {
        return dataStore.getDataTable(forexAnagName);
    }

    public Series getSeries(ChartRequest request) throws IWException {
        return chartAgent.getSeries(request);
    }

    public Series[] getTbTSeries(ChartRequest request) throws IWException {
        return chartAgent.getTbTSeries(request);
    }

    public Object [][] getTbTArray(ChartRequest request) throws IWException {
        return chartAgent.getTbTArray(request);
    }

    public void unsubscribe(String instrumentId, DataTableListener listener) throws IWException {
        getTickerDataTable().unsubscribe(new Object[]{(instrumentId)}, listener);
    }

    public void unsubscribeForex(String instrumentId, DataTableListener listener) throws IWException {
        getForexDataTable().unsubscribe(new Object[]{(instrumentId)}, listener);
    }

    public MarketCalendar getMarketCalendar(ChartRequest request) throws IWException {
        MarketCalendar marketCalendar = null;
        // View type 0 builds the calendar from the instrument's market and segment; any other view
        // type asks the remote component for a calendar framed by the request.
        if (request.getViewType() == 0) {
            String marketId = null;
            BigDecimal segmentId = null;
            if (!request.isForex()) {
                // The returned values follow the order of the index array: values[0] is the
                // market, values[1] the segment.
                Object[] values = getAnagDataTable().get(new String[]{request.getInstrumentId()}, new byte [] {marketColIndex, segmentColIndex});
                marketId = (String) values[0];
                segmentId = (BigDecimal) values[1];
            }
            else {
                marketId = "FRX"; // ovviamente il market del forex così lo deve trovare nel calendario
                segmentId = new BigDecimal(0);
            }

            // market+segment+TAH -> MarketInfosKey
            String segmentIdStr = segmentId == null ? null : "" + segmentId.intValue();
            MarketInfos.MarketInfosKey key = MarketInfos.getMarketInfosKey(marketId, segmentIdStr, request.getEnableTAH());
            marketCalendar = chartAgent.getCalendar(key, request.isForex());
            // A missing calendar for the key is reported as an error instead of being returned as
            // null.
            if (marketCalendar == null)
                throw new IWException("calendar not found for instrument id " + request.getInstrumentId());
        }
        else {
            marketCalendar = chartAgent.getFramedCalendar(request);
        }

        // Both branches end here, so framed and unframed calendars carry the same offset.
        marketCalendar.setOffsetTime(offsetTime);
        return marketCalendar;
    }

     public String getMarketId(String instrumentId) throws IWException {
        // Reads the same two columns as getMarketCalendar but returns only the market; a null row
        // yields null.
        Object[] values = getAnagDataTable().get(new String[]{instrumentId}, new byte [] {marketColIndex, segmentColIndex});
        // a forex cross has no row in the stocks' anagrafica
        String marketId = values == null ? null : (String) values[0];
        return marketId;
    }


    public StockInfos getStockInfos(ChartRequest request) throws IWException {

       StockInfos si =  chartAgent.getStockInfos(request.getInstrumentId(), request.isForex());
       return si;
    }

      public String getInstrumentIdFromSymbol(String symbol, boolean isForex)  throws IWException {
       return chartAgent.getInstrumentIdFromSymbol(symbol, isForex);
    }

    public Object[] getSymbolFromInstrumentId(String instrument, boolean isForex)  throws IWException {
      // Returns the whole row of the forex or stock anagraphic table for the id, using the
      // single-key lookup rather than selected columns.
      if (isForex)
          return getForexAnagDataTable().get(new Object [] {instrument});
      else
          return getAnagDataTable().get(new Object [] {instrument});
    }
}
