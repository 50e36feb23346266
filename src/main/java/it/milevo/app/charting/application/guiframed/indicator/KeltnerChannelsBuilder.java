/*
 * Creates Keltner Channels indicators for a framed chart from its stock data, label font and label
 * color. The first constructor always plugs the indicator onto the main chart and keeps the
 * counter it is given. For each indicator it creates, createIndicator picks a color from
 * COLOR_CHOOSER using that counter, then advances the counter. As a result, indicators built
 * against the same counter cycle through the colors.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.InteractorsManager;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

/**
 * Builder (creator) for constructing {@link KeltnerChannelsIndicator}.
 *
 */
public class KeltnerChannelsBuilder extends TechnicalIndicatorBuilder {

	/**
	 * Main chart framed chart
	 */
	private FramedChart framedChart;
	
	/**
	 * Counter for indicators on the main chart
	 */
	InteractorsManager.Counter mainChartIndicatorCounter;

	/**
	 * Build the {@link KeltnerChannelsIndicator} with the default settings
	 * @param stockDS 
	 * @param mainChartIndicatorCounter
	 */
	public KeltnerChannelsBuilder(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor, InteractorsManager.Counter mainChartIndicatorCounter) {
		super(stockDS, true, labelsFont, labelsColor);
		this.mainChartIndicatorCounter = mainChartIndicatorCounter;
		this.framedChart = framedChart;
	}

	/**
	 * Leaves mainChartIndicatorCounter null, so createIndicator sets no color and counts nothing.
	 */
	public KeltnerChannelsBuilder(FramedChart framedChart, StockDataFramed stockDS, boolean plugOnMainChart, Font labelsFont, Color labelsColor) {
		super(stockDS, plugOnMainChart, labelsFont, labelsColor);
		this.framedChart = framedChart;
	}

	@Override
	public TechnicalIndicator createIndicator() {
		KeltnerChannelsIndicator kcIndicator = new KeltnerChannelsIndicator(framedChart, getStockDS(), getLabelsFont(), getLabelsColor());
		kcIndicator.setPlugOnMainChart(isPlugOnMainChart());
		if (mainChartIndicatorCounter != null) {
			// Example: a counter at 7 with a five-entry COLOR_CHOOSER gives index 2; after the
			// increase, the next indicator gets index 3.
			kcIndicator.setColor(COLOR_CHOOSER[mainChartIndicatorCounter.getValue() % COLOR_CHOOSER.length]);
			mainChartIndicatorCounter.increase();
		}
		return kcIndicator;
	}

	@Override
	public String getLabelName() {
		return "Keltner Channels";
	}
}
