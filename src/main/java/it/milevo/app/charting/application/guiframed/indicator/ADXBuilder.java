/*
 * Creates ADX indicators that share this builder's stock data, fonts, main-chart placement and
 * fixed visible range, with the period set to 14. Each indicator it creates is recorded, so a
 * later change of the labels colour reaches all of them.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ADXBuilder extends TechnicalIndicatorBuilder {

	/**
	 * Indicators are only ever added to this list in the code here; none are removed.
	 */
	List adxIndicators = new ArrayList();
	private FramedChart framedChart;

	public ADXBuilder(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor,double staticVisibleMax,double staticVisibleMin) {
		super(stockDS, true, labelsFont, labelsColor);
		setStaticVisibleMax(staticVisibleMax);
		setStaticVisibleMin(staticVisibleMin);
		this.framedChart = framedChart;
	}

	/**
	 * This method must be implemented by all subclasses, and should instantiate a new TechnicalIndicator instance.
	 *
	 * @return the instance describing the ADX indicator
	 */
	public TechnicalIndicator createIndicator() {
		// The period is fixed at 14, and the visible max and min are copied at creation time, so
		// later builder changes to them do not reach existing indicators.
		ADXIndicator adxIndicator = new ADXIndicator(framedChart, getStockDS(), 14, getLabelsFont(), getLabelsColor());
		adxIndicator.setPlugOnMainChart(isPlugOnMainChart());
		adxIndicator.setStaticVisibleMax(getStaticVisibleMax());
		adxIndicator.setStaticVisibleMin(getStaticVisibleMin());
		adxIndicators.add(adxIndicator);
		return adxIndicator;
	}

	public String getLabelName() {
		return "ADX";
	}

	/**
	 * Each recorded indicator gets the new colour, and its values displayer, if it has one, is
	 * told to repaint its labels.
	 */
	public void setLabelsColor(Color value) {
		super.setLabelsColor(value);
		Iterator indicatorsiter = adxIndicators.iterator();
		while (indicatorsiter.hasNext()) {
			TechnicalIndicator indicator = (TechnicalIndicator) indicatorsiter.next();
			indicator.setLabelsColor(value);
			if (indicator.getValuesDisplayer() != null)
				indicator.getValuesDisplayer().notifyChange();
		}
	}
}
