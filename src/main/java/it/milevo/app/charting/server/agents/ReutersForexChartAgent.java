/*
 * Forex variant of the Reuters agent: framed calendars come from turning the request into a
 * calendar key with a ReutersForexTranslator, and stock infos fetched by the parent get market id
 * "FRX".
 */
package it.milevo.app.charting.server.agents;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.StockInfos;
import it.milevo.app.charting.server.data.RequestTranslationException;
import it.milevo.app.charting.server.data.RequestTranslator;
import it.milevo.app.charting.server.data.Reuters.ReutersForexTranslator;
import it.milevo.util.IWException;

public class ReutersForexChartAgent extends ReutersChartAgent {

  public MarketCalendar getFramedCalendar(ChartRequest request) throws IWException{
    // The configured translator must be a ReutersForexTranslator; any other type throws an
    // uncaught ClassCastException.
    ReutersForexTranslator trans = (ReutersForexTranslator)requestTranslator;
    try {
      return getCaldendar(trans.translateCalendarRequest(request));
    } catch (RequestTranslationException e) {
      // Translation failures become IWException code 333100 carrying only the message, not the
      // cause.
      throw new IWException(e.getMessage(),333100);
    }

  }
  public StockInfos getStockInfos(String instrumentId) throws IWException{
    StockInfos stockInfos = super.getStockInfos(instrumentId);
    // A null result from the parent, meaning no entry was found, is passed through unchanged.
    if (stockInfos != null){
      stockInfos.setMarketId("FRX");
    }
    return stockInfos;
  }

  public void setRequestTranslator(RequestTranslator requestTranslator) {
    // Assigns the inherited field; getFramedCalendar casts it, so it must be set before that call.
    this.requestTranslator = requestTranslator;
  }
}
