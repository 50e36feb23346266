/*
 * Forex variant of the Tal agent: framed calendars are built by translating the request with a
 * TalForexTraslator into a calendar key, and parent stock infos are tagged with market id "FRX".
 */
package it.milevo.app.charting.server.agents;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.StockInfos;
import it.milevo.app.charting.server.data.RequestTranslationException;
import it.milevo.app.charting.server.data.RequestTranslator;
import it.milevo.app.charting.server.data.tal.TalForexTraslator;
import it.milevo.util.IWException;

public class TalForexChartAgent extends TalChartAgent {

  public MarketCalendar getFramedCalendar(ChartRequest request) throws IWException{
    // Requires the translator set below to be a TalForexTraslator; otherwise a ClassCastException
    // escapes the method.
    TalForexTraslator trans = (TalForexTraslator)requestTranslator;
    try {
      return getCaldendar(trans.translateCalendarRequest(request));
    } catch (RequestTranslationException e) {
      // Translation errors are rethrown as IWException code 333100 with the message only.
      throw new IWException(e.getMessage(),333100);
    }

  }
  public StockInfos getStockInfos(String instrumentId) throws IWException{
    StockInfos stockInfos = super.getStockInfos(instrumentId);
    // Only a found entry is tagged; null from the parent is returned as is.
    if (stockInfos != null){
      stockInfos.setMarketId("FRX");
    }
    return stockInfos;
  }
  public void setRequestTranslator(RequestTranslator requestTranslator) {
    // Writes the inherited translator field that getFramedCalendar casts.
    this.requestTranslator = requestTranslator;
  }
}
