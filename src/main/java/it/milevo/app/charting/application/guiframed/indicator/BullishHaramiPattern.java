/*
 * A bullish harami candlestick indicator whose detection and drawing come from
 * CandlestickAnalysisIndicator, configured here with fixed constructor arguments and given its
 * display name.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

public class BullishHaramiPattern extends CandlestickAnalysisIndicator
{
  public BullishHaramiPattern(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor)
  {
    super(framedChart, stockDS, 5, 0.0, 5, labelsFont, labelsColor);
  }

  public String getName() {
    return "Bullish Harami";
  }
}
