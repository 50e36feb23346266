/*
 * Forwards chart, calendar and instrument lookups to a remote component through the shared
 * IWDynamoProxy and casts each untyped reply to the expected data type. Most methods choose
 * between the forex and the stock component path, either from ChartRequest.isForex() or from an
 * explicit flag. They then call the remote method of the same name, passing the request, key or id
 * as the only argument. No state changes after construction, so calls can be made in any order.
 * Remote failures surface as IWException, and a reply of the wrong type as a ClassCastException.
 */
package it.milevo.app.charting.application.agents;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.MarketInfos;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.data.StockInfos;
import it.milevo.net.app.IWDynamoProxy;
import it.milevo.util.IWException;

public class ChartAgent {
    /**
     * Transport for every remote call; set once in the constructor and never replaced.
     */
    private IWDynamoProxy iwDynamoProxy;

    private static final String CHARTHOME_COMPONENT_PATH = "/it/milevo/app/charting/city/ChartHome";
    private static final String FOREXCHARTHOME_COMPONENT_PATH = "/it/milevo/app/charting/city/ForexChartHome";
    /**
     * Remote method names are passed as plain strings, so each must match the method name exposed
     * by the target component exactly.
     */
    private static final String GET_SERIES_METHOD="getSeries";
    private static final String GET_TBT_SERIES_METHOD="getTbTSeries";
    private static final String GET_TBT_ARRAY_METHOD="getTbTArray";
    private static final String GET_CALENDAR_METHOD="getCalendar";
    private static final String GET_FRAMED_CALENDAR_METHOD="getFramedCalendar";
    /**
     * Never reassigned here, so each four-argument call passes false.
     */
    private boolean noZip = false;


    public ChartAgent(IWDynamoProxy iwDynamoProxy) {
        this.iwDynamoProxy = iwDynamoProxy;
    }

    public Series getSeries(ChartRequest request) throws IWException {
        Object series = null;
        if (request.isForex())
            series = iwDynamoProxy.callRemoteMethod(FOREXCHARTHOME_COMPONENT_PATH, GET_SERIES_METHOD, new Object[]{request}, noZip);
        else
            series = iwDynamoProxy.callRemoteMethod(CHARTHOME_COMPONENT_PATH, GET_SERIES_METHOD, new Object[]{request}, noZip);

        // A null reply casts to null without error, so callers may receive null.
        return (Series) series;
    }

    public Series[] getTbTSeries(ChartRequest request) throws IWException {
        Object series = null;
        if (request.isForex())
            series = iwDynamoProxy.callRemoteMethod(FOREXCHARTHOME_COMPONENT_PATH, GET_TBT_SERIES_METHOD, new Object[]{request}, noZip);
        else
            series = iwDynamoProxy.callRemoteMethod(CHARTHOME_COMPONENT_PATH, GET_TBT_SERIES_METHOD, new Object[]{request}, noZip);
        return (Series[]) series;
    }

    /**
     * Unlike its siblings, this method has no forex branch: every request goes to the stock
     * component path.
     */
    public Object[][] getTbTArray(ChartRequest request) throws IWException {
        Object arrays = null;
        arrays = iwDynamoProxy.callRemoteMethod(CHARTHOME_COMPONENT_PATH, GET_TBT_ARRAY_METHOD, new Object[]{request}, noZip);

        return (Object[][]) arrays;
    }

    /**
     * Takes the routing flag as a separate parameter because it receives only a market key, not a
     * ChartRequest.
     */
    public MarketCalendar getCalendar(MarketInfos.MarketInfosKey key, boolean isForex) throws IWException {
        Object calendar = null;

        if (isForex)
            calendar = iwDynamoProxy.callRemoteMethod(FOREXCHARTHOME_COMPONENT_PATH, GET_CALENDAR_METHOD, new Object[]{key}, noZip);
        else
            calendar = iwDynamoProxy.callRemoteMethod(CHARTHOME_COMPONENT_PATH, GET_CALENDAR_METHOD, new Object[]{key}, noZip);

        return (MarketCalendar) calendar;
    }

    public MarketCalendar getFramedCalendar(ChartRequest request) throws IWException {
        Object calendar = null;

        if (request.isForex())
            calendar = iwDynamoProxy.callRemoteMethod(FOREXCHARTHOME_COMPONENT_PATH, GET_FRAMED_CALENDAR_METHOD, new Object[]{request}, noZip);
        else
            calendar = iwDynamoProxy.callRemoteMethod(CHARTHOME_COMPONENT_PATH, GET_FRAMED_CALENDAR_METHOD, new Object[]{request}, noZip);

        return (MarketCalendar) calendar;
    }

    /**
     * Uses the three-argument overload, so no zip flag is passed for this call or for
     * getStockInfos.
     */
    public String getInstrumentIdFromSymbol(String symbol, boolean isForex) throws IWException {
        if (isForex)
            return (String) iwDynamoProxy.callRemoteMethod(FOREXCHARTHOME_COMPONENT_PATH, "getInstrumentIdFromSymbol", new Object[]{symbol});
        else
            return (String) iwDynamoProxy.callRemoteMethod(CHARTHOME_COMPONENT_PATH, "getInstrumentIdFromSymbol", new Object[]{symbol});
    }

    public StockInfos getStockInfos(String instrumentId, boolean isForex) throws IWException {
        if (isForex)
            return (StockInfos) iwDynamoProxy.callRemoteMethod(FOREXCHARTHOME_COMPONENT_PATH, "getStockInfos", new Object[]{instrumentId});
        else
            return (StockInfos) iwDynamoProxy.callRemoteMethod(CHARTHOME_COMPONENT_PATH, "getStockInfos", new Object[]{instrumentId});
    }
}
