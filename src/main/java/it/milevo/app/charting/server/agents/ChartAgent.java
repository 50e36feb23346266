/*
 * Contract for chart data sources: series and tick-by-tick data for a ChartRequest, market
 * calendars and stock information, each able to fail with IWException. Extending ServiceListener
 * makes implementations receive service start and stop events.
 */
package it.milevo.app.charting.server.agents;

import atg.nucleus.ServiceListener;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.MarketInfos;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.data.StockInfos;
import it.milevo.util.IWException;

public interface ChartAgent extends ServiceListener {
  public abstract Series getSeries(ChartRequest chartRequest) throws IWException;

  public abstract Series[] getTbTSeries(ChartRequest chartRequest) throws IWException;

  public abstract Object[][] getTbTArray(ChartRequest chartRequest) throws IWException;

  /**
   * Looks a calendar up by market key, whereas getFramedCalendar derives it from a whole request.
   */
  public MarketCalendar getCaldendar(MarketInfos.MarketInfosKey marketInfosKey) throws IWException;

  public MarketCalendar getFramedCalendar(ChartRequest chartRequest) throws IWException;

  public StockInfos getStockInfos(String instrumentId) throws IWException;

  public String getDescription();
}
