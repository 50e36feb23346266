/*
 * Lookup service for chart data. It resolves a series, market calendars by key or by request, an
 * instrument id from a symbol, and stock information; each method may throw IWException.
 */
package it.milevo.app.charting.data;

import it.milevo.util.IWException;

public interface IChartHome {
    public Series getSeries(ChartRequest request)
        throws IWException;

    public MarketCalendar getCalendar(MarketInfos.MarketInfosKey marketInfosKey)
        throws IWException;

    public MarketCalendar getFramedCalendar(ChartRequest request)
        throws IWException;

    public MarketCalendar getMarketCalendar(ChartRequest request)
        throws IWException;

    public String getInstrumentIdFromSymbol(String symbol)
        throws IWException;

    public StockInfos getStockInfos(String instrumentId)
        throws IWException;
}
