/*
 * Creates envelope indicators for the chart and gives them line colors. When the builder holds a
 * counter of main-chart indicators, each new indicator takes the next color from COLOR_CHOOSER and
 * then advances that shared counter, so successive indicators on the main chart get different
 * colors.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.InteractorsManager;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

public class EnvelopesBuilder extends TechnicalIndicatorBuilder {
	/**
	 * Null when the second constructor is used; createIndicator then leaves the indicator's own
	 * default color.
	 */
	InteractorsManager.Counter mainChartIndicatorCounter;
	private FramedChart framedChart;

	public EnvelopesBuilder(FramedChart framedChart ,StockDataFramed stockDS, Font labelsFont, Color labelsColor, InteractorsManager.Counter mainChartIndicatorCounter) {
		// This form always plugs the indicator on the main chart.
		super(stockDS, true, labelsFont, labelsColor);
		this.mainChartIndicatorCounter = mainChartIndicatorCounter;
		this.framedChart = framedChart;
	}

	public EnvelopesBuilder(FramedChart framedChart ,StockDataFramed stockDS, boolean plugOnMainChart, Font labelsFont, Color labelsColor) {
		super(stockDS, plugOnMainChart, labelsFont, labelsColor);
		this.framedChart = framedChart;
	}

	@Override
	public TechnicalIndicator createIndicator() {
		EnvelopesIndicator envelopesIndicator = new EnvelopesIndicator(framedChart, getStockDS(), getLabelsFont(), getLabelsColor());
		envelopesIndicator.setPlugOnMainChart(isPlugOnMainChart());
		if (mainChartIndicatorCounter != null) {
			// The counter wraps through the palette: with four colors, a count of 5 picks index 1.
			// The current value is used before it is increased.
			envelopesIndicator.setColor(COLOR_CHOOSER[mainChartIndicatorCounter.getValue() % COLOR_CHOOSER.length]);
			mainChartIndicatorCounter.increase();
		}
		return envelopesIndicator;
	}

	@Override
	public String getLabelName() {
		return "Envelopes Indicator";
	}
}
