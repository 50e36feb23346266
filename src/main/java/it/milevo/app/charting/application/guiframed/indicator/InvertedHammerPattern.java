/*
 * Candlestick pattern indicator whose behavior comes entirely from CandlestickAnalysisIndicator,
 * built with fixed arguments and reporting its name as "InvertedHammer".
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

public class InvertedHammerPattern extends CandlestickAnalysisIndicator {

	public InvertedHammerPattern(FramedChart framedChart,StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
		super(framedChart, stockDS, 4, 0.0, 3, labelsFont, labelsColor);
	}

	@Override
	public String getName() {
		return "InvertedHammer";
	}
}
