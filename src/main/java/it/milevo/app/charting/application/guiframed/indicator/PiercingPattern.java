/*
 * Declares a candlestick-analysis indicator that hands fixed settings, the chart, the price data
 * and the label font and colour to its base class, and reports "PiercingPattern" as its name.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

public class PiercingPattern extends CandlestickAnalysisIndicator {
    public PiercingPattern(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
        super(framedChart, stockDS, 12, 0.0, 3, labelsFont, labelsColor);
    }

    @Override
    public String getName() {
        return "PiercingPattern";
    }
}
