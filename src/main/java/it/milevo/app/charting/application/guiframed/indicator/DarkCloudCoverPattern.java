/*
 * Passes the chart, price data, label font and colour along with three fixed arguments to
 * CandlestickAnalysisIndicator, and reports its name as DarkCloudCover.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;


public class DarkCloudCoverPattern extends CandlestickAnalysisIndicator {

  public DarkCloudCoverPattern(FramedChart framedChart, 
		  				StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
    super(framedChart,stockDS,
          11,
          0.0,
          4, 
          labelsFont,
          labelsColor);
  }
  
  public String getName(){
    return "DarkCloudCover";
  }
}
