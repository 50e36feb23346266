/*
 * Builds Stochastic RSI indicators for a framed chart and keeps track of those it has built. The
 * constructor wires a ButtonValueDisplayer, bound to the chart and this builder, into a
 * MultiValuesDisplayer that getMultiValuesDisplayer exposes. Each createIndicator call makes an
 * indicator with two period arguments of 14, counts it, and records it in IndicatorsAdded so that
 * later label-color changes reach it.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.ButtonValueDisplayer;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;

public class StochasticRSIBuilder extends TechnicalIndicatorBuilder {

	protected MultiValuesDisplayer multiValuesDisplayer;
	/**
	 * Counts the indicators made by createIndicator.
	 */
	int indicatorCounter = 0;
	private FramedChart framedChart;

	public StochasticRSIBuilder(FramedChart framedChart, StockDataFramed stockDS,
			Font labelsFont, Color labelsColor) {
		super(stockDS, true, labelsFont, labelsColor);
		multiValuesDisplayer = new MultiValuesDisplayer();
		// The displayer is stored in the inherited field before it is added, so the base class and
		// the multi displayer share the same instance.
		buttonValueDisplayer = new ButtonValueDisplayer(new BorderLayout(),
				framedChart, this);
		multiValuesDisplayer.addValuesDisplayer(buttonValueDisplayer);
		this.framedChart = framedChart;

	}

	public TechnicalIndicator createIndicator() {

		StochasticRSIIndicator stochasticRsiIndicator = new StochasticRSIIndicator(framedChart,
				getStockDS(), 14, 14, getLabelsFont(), getLabelsColor(), this);
		stochasticRsiIndicator.setPlugOnMainChart(isPlugOnMainChart());
		stochasticRsiIndicator.setMultiIndicatorOnSameChart(true);
		// Every indicator from this builder has Y resizing disabled and a visible range fixed from
		// 0 to 1.
		stochasticRsiIndicator.setYResizing(false);
		stochasticRsiIndicator.setStaticVisibleMax(1d);
		stochasticRsiIndicator.setStaticVisibleMin(0d);

		indicatorCounter++;
		IndicatorsAdded.add(stochasticRsiIndicator);

		return stochasticRsiIndicator;
	}

	public String getLabelName() {
		return "StochasticRSI";
	}

	public ValuesDisplayer getMultiValuesDisplayer() {
		return multiValuesDisplayer;
	}

	public void setLabelsColor(Color labelsColor) {
		super.setLabelsColor(labelsColor);
		// After the base setter runs, each recorded indicator gets the new color, and its values
		// displayer, if any, is told to refresh, so indicators created earlier follow the change.
		Iterator indicatorsiter = IndicatorsAdded.iterator();
		while (indicatorsiter.hasNext()) {
			TechnicalIndicator indicator = (TechnicalIndicator) indicatorsiter.next();
			indicator.setLabelsColor(labelsColor);
			if (indicator.getValuesDisplayer() != null)
				indicator.getValuesDisplayer().notifyChange();
		}

	}

}
