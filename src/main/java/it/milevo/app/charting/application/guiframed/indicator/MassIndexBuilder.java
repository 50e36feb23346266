/*
 * Creates MassIndex indicators for one framed chart and keeps every one it made in
 * IndicatorsAdded, so a labels color change reaches them all. Each new indicator starts at period
 * 25 and takes the next color from COLOR_CHOOSER in turn. The combined values displayer starts out
 * holding the builder's button displayer.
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

public class MassIndexBuilder extends TechnicalIndicatorBuilder {

	protected MultiValuesDisplayer multiValuesDisplayer;
	int indicatorCounter;
	private FramedChart framedChart;

	public MassIndexBuilder(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
		super(stockDS, true, labelsFont, labelsColor);
		// Counts indicators ever created; it is never decremented, so colors keep cycling even
		// after removals.
		indicatorCounter = 0;

		multiValuesDisplayer = new MultiValuesDisplayer();
		buttonValueDisplayer = new ButtonValueDisplayer(new BorderLayout(), framedChart, this);
		multiValuesDisplayer.addValuesDisplayer(buttonValueDisplayer);
		this.framedChart = framedChart;

	}

	public TechnicalIndicator createIndicator() {
		MassIndex massIndex = new MassIndex(framedChart, getStockDS(), 25, getLabelsFont(), getLabelsColor(), this);
		massIndex.setPlugOnMainChart(isPlugOnMainChart());
		massIndex.setMultiIndicatorOnSameChart(true);
		// The counter is wrapped by the palette length: with a palette of 4, the fifth indicator
		// (counter 4) reuses index 0.
		massIndex.setPaintLineColor(COLOR_CHOOSER[indicatorCounter % COLOR_CHOOSER.length]);
		indicatorCounter++;
		IndicatorsAdded.add(massIndex);
		return massIndex;

	}

	public String getLabelName() {
		return "Mass Index";
	}

	public ValuesDisplayer getMultiValuesDisplayer() {
		return multiValuesDisplayer;
	}

	/**
	 * After storing the color, each indicator is updated and its displayer's notifyChange repaints
	 * the header label in the new color.
	 */
	public void setLabelsColor(Color labelsColor) {
		super.setLabelsColor(labelsColor);
		Iterator indicatorsiter = IndicatorsAdded.iterator();

		while (indicatorsiter.hasNext()) {
			TechnicalIndicator indicator = (TechnicalIndicator) indicatorsiter.next();
			indicator.setLabelsColor(labelsColor);
			if (indicator.getValuesDisplayer() != null) {
				indicator.getValuesDisplayer().notifyChange();
			}
		}

	}

}
