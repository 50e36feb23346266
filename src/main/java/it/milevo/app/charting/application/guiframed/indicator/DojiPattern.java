/*
 * Candlestick pattern indicator reported as "Doji". It passes zero for three numeric constructor
 * arguments to CandlestickAnalysisIndicator and otherwise relies on that class for its behavior.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

public class DojiPattern extends CandlestickAnalysisIndicator{

	public DojiPattern(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
		super(framedChart, stockDS,0,0,0,labelsFont, labelsColor);
	}


	public String getName() {
		return "Doji";
	}  
	

}
