/*
 * Defines the Shooting Star candlestick pattern by naming it and passing a fixed set of settings
 * to the CandlestickAnalysisIndicator base, which does the detection.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

public class ShootingStarPattern extends CandlestickAnalysisIndicator {

	public ShootingStarPattern(FramedChart fC, StockDataFramed stockDS,Font labelsFont, Color labelsColor) {
		super(fC, stockDS, 2, 0d, 2, labelsFont, labelsColor);
	}

	@Override
	public String getName() {
		return "Shooting Star";
	}
}
