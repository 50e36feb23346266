/*
 * Builds MACD indicators for a framed chart and keeps every one it creates, so later label-color
 * and category-property changes reach all of them. createIndicator hands the chart, stock data,
 * label font and color and candle width to MACDIndicator.createMACD. It then copies the builder's
 * plug-on-main-chart flag and its current category property onto the result before recording it.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A MACDBuilder is a builder for the Moving Average Convergence Divergence
 * technical indicator.
 * 
 */
public class MACDBuilder extends TechnicalIndicatorBuilder {

	/**
	 * Every indicator returned by createIndicator, in creation order; the list is raw, so elements
	 * are cast to TechnicalIndicator when iterated.
	 */
	List macdIndicators = new ArrayList();
	double candleWidth;

	/**
	 * Last value passed to setCategoryProperty, applied to indicators created afterwards; null
	 * until first set.
	 */
	Double property;
	private FramedChart framedChart;
	public MACDBuilder(FramedChart framedChart,StockDataFramed stockDS, Font labelsFont, Color labelsColor, double candleWidth) {
		super(stockDS,true, labelsFont, labelsColor);
		this.candleWidth = candleWidth;
		this.framedChart=framedChart;
	}

	public TechnicalIndicator createIndicator() {
		TechnicalIndicator macdIndicator = MACDIndicator.createMACD(framedChart,getStockDS(), getLabelsFont(), getLabelsColor(), candleWidth);
		macdIndicator.setPlugOnMainChart(isPlugOnMainChart());
		macdIndicator.setCategoryProperty(property);
		macdIndicators.add(macdIndicator);
		return macdIndicator;
	}

	public String getLabelName() {
		return "MACD";
	}


	public void setLabelsColor(Color labelsColor) {
		super.setLabelsColor(labelsColor);
		Iterator indicatorsiter = macdIndicators.iterator();
		while (indicatorsiter.hasNext()) {
			TechnicalIndicator indicator = (TechnicalIndicator) indicatorsiter
					.next();
			indicator.setLabelsColor(labelsColor);
			// Only indicators that have a values displayer are asked to refresh; the others are
			// just recolored.
			if (indicator.getValuesDisplayer() != null) {
				indicator.getValuesDisplayer().notifyChange();
			}
		}

	}
	

	/**
	 * Stores the property for future indicators and pushes it to each one already created.
	 */
	public void setCategoryProperty(Double property)
	{
		this.property=property;
		Iterator indicatorsiter = macdIndicators.iterator();
		int i = 0;
		while (indicatorsiter.hasNext()) {
			TechnicalIndicator indicator = (TechnicalIndicator) indicatorsiter
					.next();
			indicator.setCategoryProperty(property);
		}
	}	
}
