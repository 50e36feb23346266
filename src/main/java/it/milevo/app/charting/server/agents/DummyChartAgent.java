/*
 * ChartAgent that returns synthetic data: every series request builds a new DummySeries with the
 * fixed arguments "11", 0, 0 and 1000 and the columns ColumnsFactory gives for the request's view
 * type. The tick array, calendar and stock info methods return null, and the service lifecycle
 * methods only log.
 */
package it.milevo.app.charting.server.agents;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.DummySeries;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.MarketInfos;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.data.StockInfos;
import it.milevo.app.charting.server.data.ColumnsFactory;
import it.milevo.util.IWException;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

/**
 * This is an implementation of ChartAgent who generate dummy time series.
 *
*/

public class DummyChartAgent implements ChartAgent {
  private static final Logger  logger = LoggingService.getDefaultLogger();
  private String[] instrumentToSubscribe;
  private String description;

  public DummyChartAgent() {
    description = "DummyChartAgent";
  }

  public Series getSeries(ChartRequest request) throws IWException{
    logger.logInfo(this,"getSeries method called");
    // Only the request's view type is read, so every other request field has no effect on the
    // result.
    return new DummySeries("11",(byte) 0,(byte) 0,1000, ColumnsFactory.getColumns(request.getViewType()));
  }

  public Series[] getTbTSeries(ChartRequest request) throws IWException{
    logger.logInfo(this,"getSeries method called");
    // Three-element array: the dummy series first, then Series.EMPTY_SERIES twice.
    Series[] series = {new DummySeries("11",(byte) 0,(byte) 0,1000,
            ColumnsFactory.getColumns(request.getViewType())),Series.EMPTY_SERIES, Series.EMPTY_SERIES};
    return series;
  }

  public Object[][] getTbTArray(ChartRequest chartRequest) throws IWException {
    // Callers of the methods below receive null and must handle it.
    return null;
  }

  public MarketCalendar getCaldendar(MarketInfos.MarketInfosKey marketInfosKey) {
    return null;
  }

  public MarketCalendar getFramedCalendar(ChartRequest chartRequest) {
    return null;
  }

  public StockInfos getStockInfos(String instrumentId) throws IWException {
    return null;
  }

  public void startService(ServiceEvent serviceEvent) throws ServiceException {
    logger.logInfo(this,"starting DummyChartAgent");
  }

  public void stopService() throws ServiceException {
    logger.logInfo(this,"stopping DummyChartAgent");
  }

  public void setInstrumentToSubscribe(String[] instrumentToSubscribe) {
    this.instrumentToSubscribe = instrumentToSubscribe;
  }

  /**
   * Fixed at construction, with no setter.
   */
  public String getDescription() {
    return description;
  }
}
