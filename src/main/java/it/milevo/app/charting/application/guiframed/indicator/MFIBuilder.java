/*
 * Builds Money Flow Index indicators, each with a period of 14, and records them in the inherited
 * IndicatorsAdded list so label-color changes reach all of them. The constructor sets up a
 * MultiValuesDisplayer holding one ButtonValueDisplayer bound to the chart and this builder, which
 * getMultiValuesDisplayer exposes. Each new indicator is marked to share its chart with other
 * indicators and gets a line color chosen from COLOR_CHOOSER by a creation counter.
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

/**
 * A MFIBuilder is a builder for the Money Flow Index
 * technical indicator.
 * 
 */
public class MFIBuilder extends TechnicalIndicatorBuilder {

	protected MultiValuesDisplayer multiValuesDisplayer;
	/**
	 * Number of indicators created so far, used only to cycle line colors.
	 */
	int indicatorCounter = 0;
	private FramedChart framedChart;
	
	public MFIBuilder(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
		super(stockDS,true, labelsFont, labelsColor);
		multiValuesDisplayer	= new MultiValuesDisplayer();
		// Uses the framedChart parameter, since the field is assigned only afterwards.
		buttonValueDisplayer	= new ButtonValueDisplayer(new BorderLayout(),framedChart,this);
		multiValuesDisplayer.addValuesDisplayer(buttonValueDisplayer);
		this.framedChart=framedChart;
	}

	public TechnicalIndicator createIndicator() {

		MFIIndicator mfiIndicator = new MFIIndicator(framedChart,getStockDS(),14, getLabelsFont(), getLabelsColor(), this);
		mfiIndicator.setPlugOnMainChart(isPlugOnMainChart());
		mfiIndicator.setMultiIndicatorOnSameChart(true);
		// The modulo wraps the palette: with four colors, the fifth indicator (counter 4) reuses
		// color 0.
		mfiIndicator.setPaintLineColor(COLOR_CHOOSER[indicatorCounter
				% COLOR_CHOOSER.length]);
		indicatorCounter++;
		IndicatorsAdded.add(mfiIndicator);

		return mfiIndicator;
	}

	public String getLabelName() {
		return "MFI";
	}

	public ValuesDisplayer getMultiValuesDisplayer() {
		return multiValuesDisplayer;
	}

	public void setLabelsColor(Color labelsColor) {
		super.setLabelsColor(labelsColor);
		Iterator indicatorsiter = IndicatorsAdded.iterator();
		while (indicatorsiter.hasNext()) {
			TechnicalIndicator indicator = (TechnicalIndicator) indicatorsiter
					.next();
			indicator.setLabelsColor(labelsColor);
			// Indicators without a values displayer are recolored but not asked to refresh.
			if (indicator.getValuesDisplayer() != null) {
				indicator.getValuesDisplayer().notifyChange();
			}
		}

	}
}
