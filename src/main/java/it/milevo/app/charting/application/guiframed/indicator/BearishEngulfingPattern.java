/*
 * Configures the shared candlestick pattern indicator to detect bearish engulfing candles and
 * gives it its own display name.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

/**
 * Bearish engulfing candlestick pattern.
 */
public class BearishEngulfingPattern extends CandlestickAnalysisIndicator
{ 
    
	public BearishEngulfingPattern( FramedChart framedChart,StockDataFramed stockDS,Font labelsFont,Color labelsColor)
	{
	    // pattern type 9, marker type 4
	    super( framedChart, stockDS, 9, 0d,4,labelsFont,labelsColor);
	}
	  
	public String getName()
	{
	    // Returned to callers that label the indicator.
	    return "BearishEngulfing";
	}
  
}
