/*
 * Builds %b indicators for one chart and stock data set. Each createIndicator call makes a
 * PercBIndicator, copies the builder's main-chart flag into it, gives it the next COLOR_CHOOSER
 * color and records it, so setLabelsColor can push a new label color to every indicator the
 * builder has made.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PercBBuilder extends TechnicalIndicatorBuilder {
	
	/**
	 * Raw list of every indicator this builder created; setLabelsColor walks it.
	 */
	List pbIndicators = new ArrayList();
	int indicatorCounter = 0;
	private FramedChart framedChart;
	
	public PercBBuilder(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
		super(stockDS, true, labelsFont, labelsColor);
		this.framedChart = framedChart;
	}

	@Override
	public TechnicalIndicator createIndicator() {
		PercBIndicator pbIndicator = new PercBIndicator(framedChart, getStockDS(), getLabelsFont(), getLabelsColor());
		pbIndicator.setPlugOnMainChart(isPlugOnMainChart());
		// Colors rotate through COLOR_CHOOSER: with three entries, indicators built with counter
		// 0, 1, 2 and 3 get indexes 0, 1, 2 and 0.
		pbIndicator.setPaintLineColor(COLOR_CHOOSER[indicatorCounter % COLOR_CHOOSER.length]);
		indicatorCounter++;
		pbIndicators.add(pbIndicator);
		return pbIndicator;
	}

	@Override
	public String getLabelName() {
		return "%b";
	}

	@Override
	public void setLabelsColor(Color labelsColor) {
		super.setLabelsColor(labelsColor);
		Iterator indicatorsiter = pbIndicators.iterator();
		while (indicatorsiter.hasNext()) {
			TechnicalIndicator indicator = (TechnicalIndicator) indicatorsiter.next();
			indicator.setLabelsColor(labelsColor);
			// Only indicators that have a values displayer are asked to redraw their labels.
			if (indicator.getValuesDisplayer() != null)
				indicator.getValuesDisplayer().notifyChange();
		}
	}
}
