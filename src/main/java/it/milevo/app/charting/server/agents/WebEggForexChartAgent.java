/*
 * Forex variant of the WebEgg agent: the request is translated into a calendar key by an
 * ItscForexTranslator to get the framed calendar, and stock infos from the parent receive market
 * id "FRX".
 */
package it.milevo.app.charting.server.agents;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.StockInfos;
import it.milevo.app.charting.server.data.RequestTranslationException;
import it.milevo.app.charting.server.data.RequestTranslator;
import it.milevo.app.charting.server.data.itsc.ItscForexTranslator;
import it.milevo.util.IWException;

public class WebEggForexChartAgent extends WebEggChartAgent {

  public MarketCalendar getFramedCalendar(ChartRequest request) throws IWException{
    // The translator in use must be an ItscForexTranslator, or the cast throws ClassCastException,
    // which is not caught.
    ItscForexTranslator trans = (ItscForexTranslator)requestTranslator;
    try {
      return getCaldendar(trans.translateCalendarRequest(request));
    } catch (RequestTranslationException e) {
      // A RequestTranslationException becomes IWException code 333100, keeping the message but not
      // the cause.
      throw new IWException(e.getMessage(),333100);
    }

  }
  public StockInfos getStockInfos(String instrumentId) throws IWException{
    StockInfos stockInfos = super.getStockInfos(instrumentId);
    // Skipped when the parent found no entry, so null reaches the caller.
    if (stockInfos != null){
      stockInfos.setMarketId("FRX");
    }
    return stockInfos;
    
  }
  public void setRequestTranslator(RequestTranslator requestTranslator) {
    // Sets the inherited field read and cast by getFramedCalendar.
    this.requestTranslator = requestTranslator;
  }
}
