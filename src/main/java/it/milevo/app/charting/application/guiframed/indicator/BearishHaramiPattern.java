/*
 * Configures the shared candlestick pattern indicator to detect bearish harami candles under its
 * own display name.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

/**
 * Bearish harami candlestick pattern.
 */
public class BearishHaramiPattern extends CandlestickAnalysisIndicator
{ 
  
  public BearishHaramiPattern( FramedChart framedChart,StockDataFramed stockDS,Font labelsFont,Color labelsColor)
  {
    // pattern type 6, marker type 0
    super( framedChart, stockDS, 6, 0d,0,labelsFont,labelsColor);
  }
  
  public String getName()
  {
    // The name includes a space, so labels read "Bearish Harami".
    return "Bearish Harami";
  }
  
}
