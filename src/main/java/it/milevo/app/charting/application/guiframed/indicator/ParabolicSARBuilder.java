/*
 * Creates a ParabolicSARIndicator for a stock data source each time createIndicator is called. The
 * first constructor binds the chart and a shared counter and always plugs the indicator onto the
 * main chart. The counter assigns the fall and rise colors from COLOR_CHOOSER. The second
 * constructor sets neither, so indicators it creates get a null chart and keep their default
 * colors.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.InteractorsManager;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

public class ParabolicSARBuilder extends TechnicalIndicatorBuilder {

  /**
   * Shared with other main-chart builders; each created indicator advances it by two.
   */
  InteractorsManager.Counter mainChartIndicatorCounter;
  
  private FramedChart framedChart;


      public ParabolicSARBuilder(FramedChart framedChart, StockDataFramed stockDS,Font labelsFont,Color labelsColor, InteractorsManager.Counter mainChartIndicatorCounter) {
        super(stockDS, true, labelsFont, labelsColor);
        this.mainChartIndicatorCounter = mainChartIndicatorCounter;
        this.framedChart = framedChart;
      }

      /**
       * Leaves framedChart and the counter null, so createIndicator passes a null chart and skips
       * color assignment.
       */
      public ParabolicSARBuilder(StockDataFramed stockDS,boolean plugOnMainChart,Font labelsFont,Color labelsColor) {
          super(stockDS, plugOnMainChart,labelsFont,labelsColor);
        }
      
      public TechnicalIndicator createIndicator() {        
        ParabolicSARIndicator parabolicSARIndicator = new ParabolicSARIndicator(framedChart, getStockDS(), getLabelsFont(), getLabelsColor());
        parabolicSARIndicator.setPlugOnMainChart(isPlugOnMainChart());
        // Fall and rise take two consecutive palette slots, wrapping modulo COLOR_CHOOSER.length.
        // Example: a counter of 5 with a palette of 4 gives slots 1 and 2 and leaves the counter
        // at 7. Without a counter the indicator keeps its own colors.
        if (mainChartIndicatorCounter != null) {
          parabolicSARIndicator.setFallColor(COLOR_CHOOSER[mainChartIndicatorCounter.getValue() % COLOR_CHOOSER.length]);
          mainChartIndicatorCounter.increase();
          parabolicSARIndicator.setRiseColor(COLOR_CHOOSER[mainChartIndicatorCounter.getValue() % COLOR_CHOOSER.length]);
          mainChartIndicatorCounter.increase();
        }
        return parabolicSARIndicator;
      }

	/**
	 * Returns the fixed display name for this builder.
	 */
	public String getLabelName() {
		return "Parabolic SAR";
	}

}
